/*
 * Holds four text fields for one friend entry behind plain getters and setters; nothing is checked
 * or defaulted, so each field reads null until it is set.
 */
package com.android.pba.entity;

/**
 * A friend from a third-party account who is a member.
 */
public class SuperManThirdEntity {
	private String member_id;
	private String headimgurl;
	/**
	 * Kept apart from member_nickname; each has its own accessor, and setting one leaves the other
	 * untouched.
	 */
	private String nickname;
	private String member_nickname;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}
}
