/*
 * Carries one int order status, set at construction and changeable through the setter.
 */
package com.android.pba.entity.event;

public class OrderEvent {
    private int OrderStatus;

    public OrderEvent(int orderStatus) {
        OrderStatus = orderStatus;
    }

    public int getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        OrderStatus = orderStatus;
    }
}
