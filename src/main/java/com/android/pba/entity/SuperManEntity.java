/*
 * Holds four text fields and one boolean for a member entry, each behind a plain getter and setter
 * with no checks.
 */
package com.android.pba.entity;

/**
 * A recommended member; focuse is kept by the screen only.
 */
public class SuperManEntity {
	private String avatar;
	private String member_nickname;
	private String signature;
	private String member_id;
	/**
	 * A primitive, so it starts false on every new instance and isFocuse never returns null; only
	 * setFocuse changes it.
	 */
	private boolean focuse;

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

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public boolean isFocuse() {
		return focuse;
	}

	public void setFocuse(boolean focuse) {
		this.focuse = focuse;
	}
}
