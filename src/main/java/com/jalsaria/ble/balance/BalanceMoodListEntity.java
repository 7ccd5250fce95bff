/*
 * One mood-diary entry with its note text and add_time, both strings; add_time counts seconds, so
 * it must be parsed and multiplied by 1000 to get milliseconds.
 */
package com.jalsaria.ble.balance;

/**
 * 心情日记列表项（api/note/list/），add_time 为秒
 */
public class BalanceMoodListEntity {
	private String note_content;
	private String add_time;

	public String getNote_content() {
		return note_content;
	}

	public void setNote_content(String note_content) {
		this.note_content = note_content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}
