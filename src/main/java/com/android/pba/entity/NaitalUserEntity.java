/*
 * Holds one ranked member as six text fields: id, avatar, nickname, rank, signature and follow
 * status. Values are stored as given.
 */
package com.android.pba.entity;

/**
 * A member of the nail art rankings.
 */
public class NaitalUserEntity {
	private String member_id;
	private String avatar;
	private String member_nickname;
	private String member_rank;
	private String signature;
	/**
	 * follow_status is text, while HomeVedioUserBean keeps its follow flag as an int is_follow.
	 * Code copying between the two must convert the type, and a null status here has no int
	 * counterpart.
	 */
	private String follow_status;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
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

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getFollow_status() {
		return follow_status;
	}

	public void setFollow_status(String follow_status) {
		this.follow_status = follow_status;
	}
}
