/*
 * Holds one earlier comment as five strings for its author and text plus a nested list of picture
 * strings; the accessors only read or write the field, with no validation or copying.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The comment that a share comment answers. ShareComment is Serializable, so this is too.
 */
public class ParentComment implements Serializable {
	/**
	 * Fixed at 1L; changing it makes previously serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String member_nickname;
	private String comment_content;
	private String comment_id;
	private String member_figure;
	private String member_id;
	/**
	 * Each element is itself a list of strings, and nothing here fixes how many strings an inner
	 * list holds; serializing this object also writes these lists, so their implementations must
	 * be Serializable.
	 */
	private List<List<String>> comment_pics;

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getMember_figure() {
		return member_figure;
	}

	public void setMember_figure(String member_figure) {
		this.member_figure = member_figure;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public List<List<String>> getComment_pics() {
		return comment_pics;
	}

	public void setComment_pics(List<List<String>> comment_pics) {
		this.comment_pics = comment_pics;
	}
}
