/*
 * Holds the text and title returned when the period gift is claimed, plus four share values, all
 * as plain text with simple accessors.
 */
package com.android.pba.entity;

/**
 * The reply to claiming the period gift, with its share texts.
 */
public class AuntGetGiftEntity {
	private String text;
	private String title;
	/**
	 * These four share fields have the same names as those in AutnGiftConfigEntity, so the share
	 * data of either object can be copied field by field.
	 */
	private String share_pic;
	private String share_title;
	private String share_desc;
	private String share_link;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShare_pic() {
		return share_pic;
	}

	public void setShare_pic(String share_pic) {
		this.share_pic = share_pic;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_desc() {
		return share_desc;
	}

	public void setShare_desc(String share_desc) {
		this.share_desc = share_desc;
	}

	public String getShare_link() {
		return share_link;
	}

	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}
}
