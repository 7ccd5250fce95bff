/*
 * Carries a link target and its pictures: three text fields plus a list of nested Pic items, all
 * set and read through unchecked accessors.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The start page picture with the link it opens. It is passed in an Intent, so it is Serializable.
 */
public class SprashImageEntity implements Serializable {
	/**
	 * Fixed at 1 here and in Pic, so serialised copies stay readable across builds as long as
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String bind_type;
	private String bind_source;
	private String link_title;
	private List<Pic> pics;

	public String getBind_type() {
		return bind_type;
	}

	public void setBind_type(String bind_type) {
		this.bind_type = bind_type;
	}

	public String getBind_source() {
		return bind_source;
	}

	public void setBind_source(String bind_source) {
		this.bind_source = bind_source;
	}

	public String getLink_title() {
		return link_title;
	}

	public void setLink_title(String link_title) {
		this.link_title = link_title;
	}

	public List<Pic> getPics() {
		return pics;
	}

	public void setPics(List<Pic> pics) {
		this.pics = pics;
	}

	/**
	 * Static and Serializable itself, because serialising the outer object also writes each Pic in
	 * the list; a non-serializable element would make writeObject throw NotSerializableException.
	 */
	public static class Pic implements Serializable {
		private static final long serialVersionUID = 1L;

		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
