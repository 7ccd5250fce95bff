/*
 * Looks up process names through the ActivityManager obtained once, in the constructor, from the
 * given Context. One lookup matches the calling process's pid against the running app processes.
 * The other returns the first listed process name.
 */
package com.zhuge.analysis.process;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessInfoProvider {
    private ActivityManager mActivityManager;

    public ProcessInfoProvider(Context context) {
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        final List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case is treated like no match and returns
        // an empty string.
        if (processes == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return "";
    }

    public String getAnyProcessName() {
        String processName = null;
        try {
            List<ActivityManager.RunningAppProcessInfo> pids = mActivityManager.getRunningAppProcesses();
            // Breaks after the first entry, so only its name is returned; any exception, including
            // one from a null list, is printed and yields null.
            for (ActivityManager.RunningAppProcessInfo info : pids) {
                try {
                    processName = info.processName;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }
}
