package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

/**
 * Stand-in for the OpenIM SDK's CustomChattingReplyBarItemAdvice2 (customer-service chat; no
 * registry serves the SDK): the reply bar's extra buttons.
 */
public interface CustomChattingReplyBarItemAdvice2 {

    List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation);

    void onReplyBarItemClick(Fragment fragment, ReplyBarItem item, YWConversation conversation);
}
