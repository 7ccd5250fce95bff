/*
 * Holds one service entry with two address fields, titles, description, show time and type, all as
 * text with plain accessors; nothing is parsed or checked.
 */
package com.android.pba.entity;

/**
 * A service offered on the beauty consultation pages; type is a number sent as text.
 */
public class BeauticianService {
	private String link;
	private String url;
	private String title;
	private String desc;
	/**
	 * Show time stays raw text; no date handling is done here.
	 */
	private String showtime;
	/**
	 * Being text, a type such as "1" matches only by string comparison; callers that need a number
	 * must parse it.
	 */
	private String type;
	private String shorttitle;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getShowtime() {
		return showtime;
	}

	public void setShowtime(String showtime) {
		this.showtime = showtime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShorttitle() {
		return shorttitle;
	}

	public void setShorttitle(String shorttitle) {
		this.shorttitle = shorttitle;
	}
}
