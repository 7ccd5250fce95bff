package com.android.pba.entity;

/**
 * Type of UserInfo.addon. No member of it is read anywhere, so it holds no fields.
 */
public class AddOn {
}
