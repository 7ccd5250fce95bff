package com.android.pba.entity;

import java.util.List;

/**
 * The start page configuration: its text and picture lists.
 */
public class SprashEntity {
	private String content;
	private List<List<String>> pics;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<List<String>> getPics() {
		return pics;
	}

	public void setPics(List<List<String>> pics) {
		this.pics = pics;
	}
}
