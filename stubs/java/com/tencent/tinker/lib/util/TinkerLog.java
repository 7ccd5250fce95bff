package com.tencent.tinker.lib.util;

/**
 * Stand-in for Tinker's TinkerLog (hot-patch library; no registry serves it): the library's log,
 * written through the implementation the app installs.
 */
public class TinkerLog {

    /** Where the library's log lines go. */
    public interface TinkerLogImp {

        void i(String tag, String msg, Object... objects);

        void w(String tag, String msg, Object... objects);

        void e(String tag, String msg, Object... objects);

        void printErrStackTrace(String tag, Throwable throwable, String msg, Object... objects);
    }

    private static TinkerLogImp imp;

    public static void setTinkerLogImp(TinkerLogImp logImp) {
        imp = logImp;
    }

    public static void i(String tag, String msg, Object... objects) {
        if (imp != null) {
            imp.i(tag, msg, objects);
        }
    }
}
