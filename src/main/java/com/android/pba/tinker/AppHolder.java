package com.android.pba.tinker;

import android.app.Application;
import android.content.Context;

/**
 * Application对象管理
 */

public class AppHolder {
    //app context 对象
    public static Context context = null;
    //app对象
    public static Application application = null;
}
