package com.alibaba.mobileim.aop.pointcuts.notification;

import android.content.Context;

/**
 * Stand-in for the OpenIM SDK's CustomerNotificationAdvice (customer-service chat; no registry
 * serves the SDK): how a new message is announced.
 */
public interface CustomerNotificationAdvice {

    boolean needQuiet(Context context);

    boolean needVibrator();

    boolean needSound();
}
