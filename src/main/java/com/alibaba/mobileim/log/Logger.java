package com.alibaba.mobileim.log;

/**
 * 日志接口。
 */
public interface Logger {
	/**
	 * 输出debug日志。
	 * @param tag 日志来源模块
	 * @param msg 日志内容
	 */
	void debug(String tag, String msg);

	/**
	 * 以info级别输出日志。
	 * @param module 日志来源模块
	 * @param msg 日志内容
	 */
    void info(String module, String msg);

    /**
     * 以指定级别输出日志。
     * @param level 日志等级
     * @param tag 日志来源模块
     * @param msg 日志内容
     */
    void log(int level, String tag, String msg);

    /**
     * 获取全部日志。
     * @return 全部日志
     */
    String dump();
}
