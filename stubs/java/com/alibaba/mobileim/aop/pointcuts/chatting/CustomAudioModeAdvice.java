package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Stand-in for the OpenIM SDK's CustomAudioModeAdvice (customer-service chat; no registry serves
 * the SDK): whether a voice message plays through the earpiece.
 */
public interface CustomAudioModeAdvice {

    boolean useInCallMode(Fragment fragment, YWMessage message);
}
