package com.alibaba.mobileim.aop.pointcuts.chatting;

/**
 * Stand-in for the OpenIM SDK's CustomChattingBubbleStyleAdvice (customer-service chat; no
 * registry serves the SDK): the message bubbles.
 */
public interface CustomChattingBubbleStyleAdvice {

    int getLeftTextMsgBackgroundResId();

    int getLeftImageMsgBackgroundResId();

    int getRightTextMsgBackgroundResId();

    int getRightImageMsgBackgroundResId();

    boolean needRoundChattingImage();

    float getRoundRadiusDps();
}
