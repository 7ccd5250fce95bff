package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Stand-in for the OpenIM SDK's OnUrlClickChattingAdvice (customer-service chat; no registry
 * serves the SDK): clicks on links in messages.
 */
public interface OnUrlClickChattingAdvice {

    boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation);
}
