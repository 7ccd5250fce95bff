/*
 * Holder for a user-added broadcast tip: the member's nickname, the tip text and its use count,
 * all as Strings with get/set access; unlike the alarm entities, it is not Serializable.
 */
package com.android.pba.entity;

/**
 * 用户添加播报
 */
public class AlarmTipEntity {
	private String member_nickname;
	private String tip_content;
	private String use_num;

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getTip_content() {
		return tip_content;
	}

	public void setTip_content(String tip_content) {
		this.tip_content = tip_content;
	}

	public String getUse_num() {
		return use_num;
	}

	public void setUse_num(String use_num) {
		this.use_num = use_num;
	}

}
