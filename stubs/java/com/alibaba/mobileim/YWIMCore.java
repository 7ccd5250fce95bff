package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;

/**
 * Stand-in for the OpenIM SDK's YWIMCore (customer-service chat; no registry serves the SDK): an
 * account's connection to the chat service. The chat service can't be reached here: a login
 * answers, on the main thread, with an error that says so, and a logout succeeds.
 */
public class YWIMCore {

    /** The error code of a login that could not reach the chat service. */
    public static final int ERROR_SERVICE_UNREACHABLE = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private YWLoginState loginState = YWLoginState.idle;

    public YWLoginState getLoginState() {
        return loginState;
    }

    public void login(String userId, String password, final IWxCallback callback) {
        loginState = YWLoginState.fail;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ERROR_SERVICE_UNREACHABLE, "客服服务连接不上，请稍后再试");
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
