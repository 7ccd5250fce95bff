package com.android.pba.entity.event;

/**
 * Posted when a member's share or dynamic was deleted (type 0) or edited (type 1), so that the
 * lists showing it follow.
 */
public class DynamicEvent {
	private int type;
	private String dynamicId;
	private String title;
	private String content;

	public DynamicEvent(int type, String dynamicId) {
		this.type = type;
		this.dynamicId = dynamicId;
	}

	public int getType() {
		return type;
	}

	public String getDynamicId() {
		return dynamicId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
