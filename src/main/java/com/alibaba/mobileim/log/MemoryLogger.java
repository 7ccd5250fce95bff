/*
 * Keeps log entries in a BoundedQueue created with capacity 5000 and turns them into text on
 * demand. dumpFiltered renders each entry, keeps the lines the filter finds a match in, and ends
 * each with a newline.
 */
package com.alibaba.mobileim.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 将log信息保存在一个队列中。
 */
 public class MemoryLogger implements Logger {
	
	private BoundedQueue<LogEntry> buffer = new BoundedQueue<LogEntry>(5000);

	@Override
	public void info(String module, String msg) {
		append2(Log.INFO, module, msg);
	}

	@Override
	public void debug(String tag, String msg) {
		append2(Log.DEBUG, tag, msg);
	}

	@Override
	public void log(int level, String tag, String msg) {
		append2(level, tag, msg);
	}

	@Override
	public String dump() {
		// ".*" is non-empty, so LogFilter uses it directly and every line matches.
		return dumpMatching(".*");
	}

	public String dumpMatching(String regex) {
		return dumpFiltered(new LogFilter(regex));
	}

	public String dumpFiltered(LogFilter filter) {
		StringBuffer sb = new StringBuffer();
		
		// filter entries
        List<String> filtered = new ArrayList<String>();
        // A 5000-slot array goes to toArray, and slots left null are skipped in the loop.
        LogEntry[] logEntries = new LogEntry[5000];
        LogEntry[] array = buffer.toArray(logEntries);
		
		for(LogEntry entry : array) {
			if (entry == null) continue;
			// Filtering runs on the rendered text, so patterns can use the time and level@tag
			// parts.
			String desc = entry.toString();
			if (filter.matches(desc)) {
				filtered.add(desc);
			}
		}

        // dump message
		for(String msg: filtered){
			sb.append(msg).append("\n");
		}
		return sb.toString();
	}
	
	private void append2(int level, String tag, String message) {
		LogEntry entry = new LogEntry(level, tag, message);
		buffer.offer(entry);
	}
}
