package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;

/**
 * Stand-in for the OpenIM SDK's YWIMCore (customer-service chat; no registry serves the SDK): an
 * account's connection to the chat service. The chat service can't be had here: a login with the
 * account the app fetched succeeds on the main thread, so the chat screen stand-in can open, and a
 * logout succeeds.
 */
public class YWIMCore {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private YWLoginState loginState = YWLoginState.idle;

    public YWLoginState getLoginState() {
        return loginState;
    }

    public void login(String userId, String password, final IWxCallback callback) {
        loginState = YWLoginState.success;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void logout(final IWxCallback callback) {
        loginState = YWLoginState.idle;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
