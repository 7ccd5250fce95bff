package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Stand-in for the OpenIM SDK's CustomChattingTitleAdvice (customer-service chat; no registry
 * serves the SDK): the chat screen's title bar.
 */
public interface CustomChattingTitleAdvice {

    View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater,
            YWConversation conversation);
}
