package com.android.pba.tinker;

import android.util.Log;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * 实现日志接口，将日志输出到logcat
 *
 * @see TinkerLog.TinkerLogImp
 */
public class TinkerLogImpl implements TinkerLog.TinkerLogImp {
    //控制日志级别
    private static int logLevel = 0;

    /**
     * With logLevel 0 all three levels print. Raising it above 2, 3 or 4 silences i, w or e in
     * turn, and the throwable variant always prints. Empty varargs are still non-null, so msg goes
     * through String.format and a literal % must be escaped.
     */
    @Override
    public void i(String tag, String msg, Object... objects) {
        if(logLevel<= 2){
            Log.i(tag, objects != null? String.format(msg, objects): msg);
        }
    }

    @Override
    public void w(String tag, String msg, Object... objects) {
        if(logLevel<= 3){
            Log.w(tag, objects != null? String.format(msg, objects): msg);
        }
    }

    @Override
    public void e(String tag, String msg, Object... objects) {
        if(logLevel<= 4){
            Log.e(tag, objects != null? String.format(msg, objects): msg);
        }
    }

    @Override
    public void printErrStackTrace(String tag, Throwable throwable, String msg, Object... objects) {
        msg = objects == null? msg: String.format(msg, objects);
        Log.e(tag, (msg == null ? "" : msg) + "  " + Log.getStackTraceString(throwable));
    }
}
