package com.mob.tools.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Stand-in for MobTools' DeviceHelper (no registry serves it): whether a process is the app's
 * main process.
 */
public class DeviceHelper {

    private static DeviceHelper instance;

    public static synchronized DeviceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceHelper();
        }
        return instance;
    }

    /** pid 0 means the calling process. */
    public boolean isMainProcess(Context context, int pid) {
        int wanted = pid == 0 ? android.os.Process.myPid() : pid;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == wanted) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
