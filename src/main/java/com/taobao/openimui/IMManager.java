package com.taobao.openimui;

import android.app.Application;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Holds the IM kit of the logged-in customer-service account. init binds the chat and
 * notification advices once; login makes the kit for the account and logs it in.
 */
public class IMManager {

    private static final String APP_KEY = "YOUR_BAICHUAN_APP_KEY";

    private static IMManager instance;
    private boolean initialized;
    private YWIMKit imKit;

    private IMManager() {
    }

    public static synchronized IMManager getInstance() {
        if (instance == null) {
            instance = new IMManager();
        }
        return instance;
    }

    /**
     * Later calls do nothing, so IMSessionHelper can call it again before each login.
     */
    public void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        AdviceRegistry.getInstance().bindChattingAdvice();
        AdviceRegistry.getInstance().bindNotificationAdvice();
    }

    public void login(String userId, String password, IWxCallback callback) {
        imKit = new YWIMKit(userId, APP_KEY);
        imKit.getIMCore().login(userId, password, callback);
    }

    /**
     * Without a kit nobody is logged in, so the callback succeeds at once.
     */
    public void logout(IWxCallback callback) {
        if (imKit == null) {
            callback.onSuccess();
            return;
        }
        imKit.getIMCore().logout(callback);
    }

    /**
     * Null until the first login.
     */
    public YWIMKit getIMKit() {
        return imKit;
    }
}
