package com.alibaba.mobileim.aop.pointcuts.chatting;

/**
 * Stand-in for the OpenIM SDK's CustomChattingBackgroundAdvice (customer-service chat; no registry
 * serves the SDK): the chat screen's background.
 */
public interface CustomChattingBackgroundAdvice {

    int getChattingBackgroundResId();
}
