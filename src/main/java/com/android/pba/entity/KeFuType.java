/*
 * Describes one customer-service advisor by id, avatar, nickname and description, all Strings; it
 * is Serializable, so instances can be passed as serialized data.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * 客服类型
 */
public class KeFuType implements Serializable{

	private static final long serialVersionUID = 1L;
	private String advisor_id;
	private String avatar;
	private String nickname;
	private String desc;
	public String getAdvisor_id() {
		return advisor_id;
	}
	public String  getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setAdvisor_id(String advisor_id) {
		this.advisor_id = advisor_id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	@Override
	public String toString() {
		return "KeFuType [advisor_id=" + advisor_id + ", avatar=" + avatar
				+ ", nickname=" + nickname + ", desc=" + desc + "]";
	}
	/**
	 * Arguments are assigned by position, and all four are Strings, so a swapped pair compiles
	 * unnoticed.
	 */
	public KeFuType(String advisor_id, String avatar, String nickname,
			String desc) {
		super();
		this.advisor_id = advisor_id;
		this.avatar = avatar;
		this.nickname = nickname;
		this.desc = desc;
	}
	/**
	 * Declaring the four-argument constructor removes Java's implicit no-argument one, so this
	 * explicit constructor is what makes new KeFuType() possible; it leaves all fields null.
	 */
	public KeFuType() {
		super();
	}
	
}
