package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Stand-in for the OpenIM SDK's CustomMessageAdvice (customer-service chat; no registry serves the
 * SDK): the views of custom and location messages.
 */
public interface CustomMessageAdvice {

    View getCustomMessageView(Fragment fragment, YWMessage message);

    View getCustomGeoMessageView(Fragment fragment, YWMessage message);
}
