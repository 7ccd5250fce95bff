/*
 * Holds a header with an icon path, title, intro, description, a today total and an overall total,
 * all Strings with plain accessors and a toString for logging.
 */
package com.android.pba.entity;

public class DailyHeaderEntity {

	/**
	 * 图标路径
	 */
	private String makeup_ico;

	/**
	 * 标题
	 */
	private String makeup_title;

	/**
	 * 简介
	 */
	private String makeup_intro;

	/**
	 * 描述
	 */
	private String description;

	/**
	 * 今日榜 总数
	 */
	private String total_today;

	/**
	 * 总榜 总数
	 */
	private String total;

	public String getMakeup_ico() {
		return makeup_ico;
	}

	public void setMakeup_ico(String makeup_ico) {
		this.makeup_ico = makeup_ico;
	}

	public String getMakeup_title() {
		return makeup_title;
	}

	public void setMakeup_title(String makeup_title) {
		this.makeup_title = makeup_title;
	}

	public String getMakeup_intro() {
		return makeup_intro;
	}

	public void setMakeup_intro(String makeup_intro) {
		this.makeup_intro = makeup_intro;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Both totals are Strings, so comparing them needs parsing first; compared as text, "9" sorts
	 * after "10".
	 */
	public String getTotal_today() {
		return total_today;
	}

	public void setTotal_today(String total_today) {
		this.total_today = total_today;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	@Override
	public String toString() {
		// Prints every field, with null for any that was never set.
		return "DailyHeaderEntity [makeup_ico=" + makeup_ico
				+ ", makeup_title=" + makeup_title + ", makeup_intro="
				+ makeup_intro + ", description=" + description
				+ ", total_today=" + total_today + ", total=" + total + "]";
	}

}
