package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the OpenIM SDK's YWMessage (customer-service chat; no registry serves the SDK): a
 * chat message, as the chat screen's advice hooks receive it.
 */
public interface YWMessage {
}
