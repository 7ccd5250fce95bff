/*
 * Holds one log record with its creation time and renders it as "time level@tag   message".
 * LogFilter patterns match against that level@tag part.
 */
package com.alibaba.mobileim.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 封装一条log记录
 */
 public class LogEntry {
	private int level;
	private String tag;
	private String message;
	public long timestamp = System.currentTimeMillis();

	/**
	 * The pattern gives two-digit years and millisecond precision.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");

	public LogEntry(int level, String tag, String message) {
		this.level = level;
		this.tag = tag;
		this.message = message;
	}

	public int getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		String time = dateFormat.format(new Date(timestamp));

		// 拼接日志成员tag，方便过滤
		StringBuffer sb = new StringBuffer();
		sb.append(time).append(" ");
		sb.append(level).append("@").append(tag).append("   ").append(message);
		return sb.toString();
	}
}
