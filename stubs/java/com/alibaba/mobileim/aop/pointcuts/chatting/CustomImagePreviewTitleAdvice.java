package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Stand-in for the OpenIM SDK's CustomImagePreviewTitleAdvice (customer-service chat; no registry
 * serves the SDK): the image preview's title button.
 */
public interface CustomImagePreviewTitleAdvice {

    boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message);
}
