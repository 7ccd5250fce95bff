package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Stand-in for Tinker's TinkerInstaller (hot-patch library; no registry serves it). Patching
 * can't be had here: a received patch is not applied, and the log says that no patch is there.
 */
public class TinkerInstaller {

    private static final String TAG = "Tinker.TinkerInstaller";

    public static void setLogIml(TinkerLog.TinkerLogImp logImp) {
        TinkerLog.setTinkerLogImp(logImp);
    }

    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        TinkerLog.i(TAG, "no patch is there to apply: %s", patchLocation);
    }
}
