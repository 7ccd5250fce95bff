package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.ui.ChattingActivity;

/**
 * Stand-in for the OpenIM SDK's YWIMKit (customer-service chat; no registry serves the SDK): one
 * account's chat kit. Its connection is a YWIMCore; its chat intents open the chat screen stand-in
 * (ChattingActivity, by its action), and as no message arrives the notification settings have
 * nothing to act on.
 */
public class YWIMKit {

    private final YWIMCore imCore = new YWIMCore();

    public YWIMKit(String userId, String appKey) {
    }

    public YWIMCore getIMCore() {
        return imCore;
    }

    /** The intent of the chat screen with this contact. */
    public Intent getChattingActivityIntent(EServiceContact contact) {
        return new Intent(ChattingActivity.ACTION_CHATTING).putExtra(ChattingActivity.EXTRA_CONTACT, contact.toString());
    }

    public void setEnableNotification(boolean enableNotification) {
    }

    public void setAppName(String appName) {
    }

    public void setResId(int resId) {
    }
}
