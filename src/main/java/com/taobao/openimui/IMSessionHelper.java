package com.taobao.openimui;

import com.android.pba.activity.UIApplication;

/**
 * Session setup that runs before each IM login.
 */
public class IMSessionHelper {

    /**
     * Makes sure the IM manager is set up, so the advices are bound before the chat opens.
     */
    public static void prepare() {
        IMManager.getInstance().init(UIApplication.getInstance());
    }
}
