/*
 * Holds one entry as seven strings, reached through plain getters and setters: id, title, a cover
 * image with its width and height, and favorite status and count.
 */
package com.android.pba.entity;

/**
 * 美甲教程热门实体类
 * 
 */
public class NailartManulEntity {

	private String share_id;
	private String share_title;
	private String share_cover;
	/**
	 * Cover width and height are text, so both must be parsed to get an aspect ratio; for example,
	 * 300 and 400 give 0.75. A zero or null height must be handled before dividing.
	 */
	private String share_cover_width;
	private String share_cover_height;
	private String favorite_status;
	/**
	 * favorite_count is also text, so it cannot be incremented in place.
	 */
	private String favorite_count;

	public String getFavorite_count() {
		return favorite_count;
	}

	public void setFavorite_count(String favorite_count) {
		this.favorite_count = favorite_count;
	}

	public String getShare_id() {
		return share_id;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_cover() {
		return share_cover;
	}

	public void setShare_cover(String share_cover) {
		this.share_cover = share_cover;
	}

	public String getShare_cover_width() {
		return share_cover_width;
	}

	public void setShare_cover_width(String share_cover_width) {
		this.share_cover_width = share_cover_width;
	}

	public String getShare_cover_height() {
		return share_cover_height;
	}

	public void setShare_cover_height(String share_cover_height) {
		this.share_cover_height = share_cover_height;
	}

	public String getFavorite_status() {
		return favorite_status;
	}

	public void setFavorite_status(String favorite_status) {
		this.favorite_status = favorite_status;
	}
}
