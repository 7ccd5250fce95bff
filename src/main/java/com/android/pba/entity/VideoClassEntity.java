/*
 * Groups a category's id, title and icon with its list of videos, filled through the constructor
 * and changeable later through setters.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * A category of the video home with its videos, built in code.
 */
public class VideoClassEntity {
	private String title;
	private String category_id;
	private String icon;
	private List<VideoEntity> list;

	/**
	 * Arguments run id, title, icon, list, which differs from the field order. Id, title and icon
	 * are all Strings, so swapped arguments still compile. The list is kept by reference.
	 */
	public VideoClassEntity(String category_id, String title, String icon, List<VideoEntity> list) {
		this.category_id = category_id;
		this.title = title;
		this.icon = icon;
		this.list = list;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<VideoEntity> getList() {
		return list;
	}

	public void setList(List<VideoEntity> list) {
		this.list = list;
	}
}
