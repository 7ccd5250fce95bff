/*
 * Carries one int payment result code, set at construction and replaceable through the setter.
 */
package com.android.pba.entity.event;

/**
 * 支付结果的Event
 */
public class PayResultEvent {
    private int resultCode;

    public PayResultEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
