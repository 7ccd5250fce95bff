/*
 * Marker event with no fields: its type alone is the whole signal.
 */
package com.android.pba.entity.event;

public class ShopCartEvent {
}
