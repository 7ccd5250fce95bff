package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Intent;

/**
 * Stand-in for Tinker's DefaultApplicationLike (hot-patch library; no registry serves it): the
 * ApplicationLike that applications extend.
 */
public class DefaultApplicationLike extends ApplicationLike {

    public DefaultApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
            long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }
}
