/*
 * Static logging front end. Each info, debug or log2 call with a non-null tag and message is
 * stored in a shared in-memory logger and then passed to the registered listener, if one is set.
 * dump returns the stored text.
 */
package com.alibaba.mobileim.log;

import android.util.Log;

/**
 * 日志工具类。<br/>
 * 将log信息保存在内存中。
 * 如果通过<link>setListener</link>设置了{@link LogListener}，则将log传递给
 * 监听者。
 */
public class Log2 {
	// 允许注册监听器，外部可通过监听器获取日志信息
	public static interface LogListener {
		void log(int level, String tag, String message);
	};

    private static LogListener listener;

    private static Logger logger = new MemoryLogger();

    public static void setListener(LogListener logListener) {
    	// Only one listener is kept, so a new one replaces the old, and null stops forwarding.
    	listener = logListener;
    }

    public static void info(String tag, String message) {
    	if (message == null || tag == null) return;
    	logger.info(tag, message);
    	if (listener != null) {
        	listener.log(Log.INFO, tag, message);
    	}
    }

    public static void debug(String tag, String message) {
    	if (message == null || tag == null) {
    		return;
    	}
    	logger.debug(tag, message);
    	if (listener != null) {
        	listener.log(Log.DEBUG, tag, message);
    	}
    }

    /**
     * The level is chosen by the caller, like the android.util.Log constants that info and debug
     * pass.
     */
    public static void log2(int level,String tag, String message) {
    	if (message == null || tag == null) {
    		return;
    	}
    	logger.log(level, tag, message);
    	if (listener != null) {
        	listener.log(level, tag, message);
    	}
    }

    public static String dump(){
    	return logger.dump();
    }
}
