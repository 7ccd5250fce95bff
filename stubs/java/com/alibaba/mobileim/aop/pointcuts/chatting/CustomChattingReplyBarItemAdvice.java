package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Stand-in for the OpenIM SDK's CustomChattingReplyBarItemAdvice (customer-service chat; no
 * registry serves the SDK): the reply bar's fast-reply and record buttons.
 */
public interface CustomChattingReplyBarItemAdvice {

    int getFastReplyResId(YWConversation conversation);

    int getRecordResId(YWConversation conversation);

    boolean onFastReplyClick(Fragment fragment, YWConversation conversation);

    boolean onRecordItemClick(Fragment fragment, YWConversation conversation);
}
