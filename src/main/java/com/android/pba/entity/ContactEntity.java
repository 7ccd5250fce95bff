/*
 * Holds one contact for a list: nickname, avatar, index letter, user id and a public pinyin field.
 * It is Serializable with a fixed version id. toString prints the four private fields but not
 * pinyin.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
  * 
  * desc:联系人列表
 */
public class ContactEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Public as well as exposed by getPinyin and setPinyin, so it can be changed without going
	 * through the setter.
	 */
	public String pinyin;
	
	private String member_nickname;//昵称
	private String member_figure;//头像
	/**
	 * Index letter as provided; nothing here derives it from the nickname or pinyin.
	 */
	private String member_indexletter;//首字母
	private String member_id;//用户ID
	
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getMember_nickname() {
		return member_nickname;
	}
	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}
	public String getMember_figure() {
		return member_figure;
	}
	public void setMember_figure(String member_figure) {
		this.member_figure = member_figure;
	}
	public String getMember_indexletter() {
		return member_indexletter;
	}
	public void setMember_indexletter(String member_indexletter) {
		this.member_indexletter = member_indexletter;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	@Override
	public String toString() {
		return "ContactEntity [member_nickname=" + member_nickname
				+ ", member_figure=" + member_figure + ", member_indexletter="
				+ member_indexletter + ", member_id=" + member_id + "]";
	}
	
	
}
