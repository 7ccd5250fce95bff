package com.android.pba.entity.event;

/**
 * 购物车事件
 */
public class CartEvent {
}
