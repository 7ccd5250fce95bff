/*
 * Holds the four strings a web-special share needs: a picture, a title, a text and a link. Each
 * field has one getter and one setter, with no checks. Every field stays null until it is set.
 */
package com.android.pba.entity;

/**
 * The share texts of a web special for one platform.
 */
public class WebShareEntity {
	private String share_pic;
	private String share_title;
	private String share_content;
	private String url;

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

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
