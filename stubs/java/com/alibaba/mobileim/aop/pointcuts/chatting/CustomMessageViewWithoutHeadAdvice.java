package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Stand-in for the OpenIM SDK's CustomMessageViewWithoutHeadAdvice (customer-service chat; no
 * registry serves the SDK): custom message views shown without the sender's head.
 */
public interface CustomMessageViewWithoutHeadAdvice {

    View getCustomMessageViewWithoutHead(Fragment fragment, YWMessage message,
            YWConversation conversation);
}
