/*
 * Holds three text fields for one category behind plain getters and setters; nothing is checked,
 * and each reads null until set.
 */
package com.android.pba.entity;

/**
 * A category of the video classification.
 */
public class VideoTagEntity {
	private String icon;
	private String title;
	private String category_id;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
}
