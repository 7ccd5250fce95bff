/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package com.android.pba.entity;

public class ShopLoveEntity {
}
