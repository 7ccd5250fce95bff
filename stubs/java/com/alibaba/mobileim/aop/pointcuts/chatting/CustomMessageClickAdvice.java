package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Stand-in for the OpenIM SDK's CustomMessageClickAdvice (customer-service chat; no registry
 * serves the SDK): clicks and long clicks on messages.
 */
public interface CustomMessageClickAdvice {

    boolean onMessageClick(Fragment fragment, YWMessage message);

    void onCustomMessageClick(Fragment fragment, YWMessage message);

    void onGeoMessageClick(Fragment fragment, YWMessage message);

    boolean onMessageLongClick(Fragment fragment, YWMessage message);

    void onCustomMessageLongClick(Fragment fragment, YWMessage message);

    void onGeoMessageLongClick(Fragment fragment, YWMessage message);
}
