/*
 * Tests log lines against a regular expression compiled on first use. It uses the given regex when
 * that is non-empty, otherwise a pattern built as level@tag.
 */
package com.alibaba.mobileim.log;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 用于日志内容过滤
 */
 public class LogFilter {	
	
	private String regex;
	private int level;
	private String tag;
	
	private Pattern pattern;

	public LogFilter(String regex) {
		this.regex = regex;
	}
	
    private String buildRegex() {
		// build filter pattern string: {level}@{tag}
		String ret = null;
		
		// use given pattern string, if it's not empty.
		if (!TextUtils.isEmpty(regex)) {
			ret = regex;
		} else {
			StringBuffer pattern = new StringBuffer();
			
			if (level > 0) {
				pattern.append(level).append("@");
			} else {
				// With no positive level any single digit matches, so "[0-9]{1}@net" finds
				// "3@net".
				pattern.append("[0-9]{1}").append("@");
			}
			
			if (!TextUtils.isEmpty(tag)) {
				pattern.append(tag);
			}

			ret = pattern.toString();
		}
		
		return ret;
	}
	
	public boolean matches(String s) {
		if (pattern == null) {
			// The compiled pattern is cached, so later calls skip buildRegex.
			pattern = Pattern.compile(buildRegex());
		}
		// find lets the pattern match anywhere in the line, not only the whole line.
		return pattern.matcher(s).find();
	}
}
