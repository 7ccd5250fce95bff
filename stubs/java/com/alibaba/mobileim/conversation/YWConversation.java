package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the OpenIM SDK's YWConversation (customer-service chat; no registry serves the
 * SDK): a chat, as the chat screen's advice hooks receive it.
 */
public interface YWConversation {
}
