/*
 * Logging facade whose methods all have empty bodies, so every call to it is discarded.
 */
package com.android.pba.util;

/**
 * 日志输出类（当前不输出任何内容）
 */
public class Logger {

    public static void logVerbose(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logWarn(String tag, String msg) {
    }
}
