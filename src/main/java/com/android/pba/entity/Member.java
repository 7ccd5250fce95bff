/*
 * Data holder for a member profile: ids, nickname, figure and avatar, two signature fields, follow
 * state, fans count and registration time, plus the int markers first and last. Follow state is
 * held twice, as the string member_follow_status and as the boolean is_follow, and nothing here
 * keeps the two in step.
 */
package com.android.pba.entity;

public class Member {
	private String member_id;
	private String member_figure;
	private String member_nickname;
	/**
	 * 会员个人签名
	 */
	private String member_signature;
	/**
	 * 当前用户的关注状态
	 */
	private String member_follow_status;
	private String is_special;
	private String fans_count;
	/**
	 * first and last start at 0. Only their own getter and setter touch them, so any other value
	 * comes from callers.
	 */
	private int first = 0;
	/**
	 * 当前用户对该会员的关注状态
	 */
	private boolean is_follow;
	private int last = 0;
	/**
	 * Reads the same field as isIs_follow, so the two getters always agree.
	 */
	public boolean is_follow() {
		return is_follow;
	}
	private String register_time;
	
	public String getFans_count() {
		return fans_count;
	}
	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}
	public String getRegister_time() {
		return register_time;
	}
	public void setRegister_time(String register_time) {
		this.register_time = register_time;
	}
	
	public int getFirst() {
		return first;
	}
	public void setFirst(int first) {
		this.first = first;
	}
	public int getLast() {
		return last;
	}
	public void setLast(int last) {
		this.last = last;
	}


	/**
	 * avatar and signature sit beside member_figure and member_signature. Each setter writes only
	 * its own field, so filling one pair leaves the other null.
	 */
	private String avatar;
	private String signature;
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public boolean isIs_follow() {
		return is_follow;
	}
	public void setIs_follow(boolean is_follow) {
		this.is_follow = is_follow;
	}
	public String getMember_signature() {
		return member_signature;
	}
	public void setMember_signature(String member_signature) {
		this.member_signature = member_signature;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getMember_figure() {
		return member_figure;
	}
	public void setMember_figure(String member_figure) {
		this.member_figure = member_figure;
	}
	public String getMember_nickname() {
		return member_nickname;
	}
	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}
	public String getMember_follow_status() {
		return member_follow_status;
	}
	public void setMember_follow_status(String member_follow_status) {
		this.member_follow_status = member_follow_status;
	}
	
	
	public String getIs_special() {
		return is_special;
	}
	public void setIs_special(String is_special) {
		this.is_special = is_special;
	}
	@Override
	public String toString() {
		// Covers member_id through signature only. is_special, fans_count, register_time, first
		// and last are left out of the output.
		return "Member [member_id=" + member_id + ", member_figure=" + member_figure + ", member_nickname="
				+ member_nickname + ", member_signature=" + member_signature + ", member_follow_status="
				+ member_follow_status + ", is_follow=" + is_follow + ", avatar=" + avatar + ", signature=" + signature
				+ "]";
	}
}
