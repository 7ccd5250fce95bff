/*
 * Holds one item's review: goods id, level and content as text, and pictures as a list of lists of
 * strings. Setters store values without checks.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * The review of one goods item of an order, sent to the server as JSON.
 */
public class OrderCommentEntity {
	private String goods_id;
	private String comment_level;
	private String comment_content;
	/**
	 * Each picture is an inner list of strings rather than one string, which gives nested arrays
	 * when written as JSON. The outer list may be empty or null, and readers must allow both.
	 */
	private List<List<String>> comment_pic;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getComment_level() {
		return comment_level;
	}

	public void setComment_level(String comment_level) {
		this.comment_level = comment_level;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public List<List<String>> getComment_pic() {
		return comment_pic;
	}

	public void setComment_pic(List<List<String>> comment_pic) {
		this.comment_pic = comment_pic;
	}
}
