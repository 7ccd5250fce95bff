package com.android.pba.entity;

/**
 * A nail art post of the ranking lists. No built code reads its fields, so it holds none.
 */
public class NailartListEntity {
}
