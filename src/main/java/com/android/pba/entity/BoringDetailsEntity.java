/*
 * Holds a picture post's author details, its id, its favourite state and two lists: the post's
 * pictures and its labels. All scalar values are text, and the list setters store the references
 * they are given. Fields never set stay null.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * The detail of a picture post: author, pictures and labels.
 */
public class BoringDetailsEntity {
	/**
	 * faved is text, not a boolean, so callers test it by string comparison.
	 */
	private String faved;
	private String avatar;
	private String member_nickname;
	/**
	 * member_rank is text as well; ordering ranks requires parsing it.
	 */
	private String member_rank;
	private String city;
	private String member_id;
	private String look_id;
	private List<String> look_pic;
	private List<String> label_content;

	public String getFaved() {
		return faved;
	}

	public void setFaved(String faved) {
		this.faved = faved;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getMember_rank() {
		return member_rank;
	}

	public void setMember_rank(String member_rank) {
		this.member_rank = member_rank;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getLook_id() {
		return look_id;
	}

	public void setLook_id(String look_id) {
		this.look_id = look_id;
	}

	public List<String> getLook_pic() {
		return look_pic;
	}

	public void setLook_pic(List<String> look_pic) {
		// Keeps the caller's list itself; adding or removing pictures through that list changes
		// this post too.
		this.look_pic = look_pic;
	}

	public List<String> getLabel_content() {
		return label_content;
	}

	public void setLabel_content(List<String> label_content) {
		// Labels are plain strings here, unlike BroingLablesEntity, which adds a select state per
		// label.
		this.label_content = label_content;
	}
}
