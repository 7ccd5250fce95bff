package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask (billing service; no registry serves it). The payment service
 * can't be had here, so every payment answers unpaid: result status 6001, cancelled.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Takes the signed order text and answers in Alipay's result format. */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={支付服务不可用};result={}";
    }
}
