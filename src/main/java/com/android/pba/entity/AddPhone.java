package com.android.pba.entity;

/**
 * Type of DefineAddress.phone. No member of it is read anywhere, so it holds no fields.
 */
public class AddPhone {
}
