/*
 * Describes one snap-up session with its ids, text, pictures and start and end times, all kept as
 * text. No method compares or parses the times, so deciding a session's state from them is left to
 * the caller.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * A snap-up session of the anniversary page. status is set by the page as the session's time
 * passes.
 */
public class AnnulSnapEntity {
	private String snap_up_id;
	/**
	 * Start and end times are raw text, so ordering or comparing them needs parsing by the caller
	 * first.
	 */
	private String start_time;
	private String text;
	/**
	 * A String, so callers compare it with equals rather than ==.
	 */
	private String status;
	private String end_time;
	private String special_id;
	private String goods_id;
	private List<String> picture;

	public String getSnap_up_id() {
		return snap_up_id;
	}

	public void setSnap_up_id(String snap_up_id) {
		this.snap_up_id = snap_up_id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getSpecial_id() {
		return special_id;
	}

	public void setSpecial_id(String special_id) {
		this.special_id = special_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public List<String> getPicture() {
		return picture;
	}

	/**
	 * Keeps the given list reference, so later changes made through that list show up here.
	 */
	public void setPicture(List<String> picture) {
		this.picture = picture;
	}
}
