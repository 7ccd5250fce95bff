/*
 * A Serializable record of one invitation share. It holds the target platform code, title, url and
 * inviter name, the award id and text, invite and reward counts, a receive status, and separate
 * picture, description and title strings for the WeChat, Qzone and Weibo shares. Fields are only
 * stored and returned, and no method derives one value from another.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class InviteEntity implements Serializable{

	/**
	 * With the UID fixed at 1, the class's compatibility with earlier serialized forms has to be
	 * kept by hand. Removing or retyping a field changes what can be restored, and a newly added
	 * field is left at its default.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Stored as given; nothing here checks that the value is 0 or 1.
	 */
	private int setname;	//	分享链接平台： 0：微信    1：朋友圈
	private String invite_title;	//分享链接标题
	private String invite_url;	//	分享链接内容
	private String invite_name;	//	用户昵称
	private String award_id;	//	邀请奖励ID
	private String award_info;	//	邀请奖励内容
	/**
	 * invite_num is a String while invite_total and need_invite_num are ints, so comparing "2"
	 * against an invite_total of 3 needs parsing first.
	 */
	private String invite_num;	//	已领取奖励几次
	private int invite_total;	// 回调邀请好友个数
	/**
	 * Both int counts default to 0 when they are never set.
	 */
	private int need_invite_num;	//回调点击奖励个数（同一好友忽略）
	private int receive_status;	//	是否领取奖励：0：未领取     1：已领取  
	private String invite_pic;//微信分享 图片
	private String invite_desc;//微信分享 描述
	private String invite_pic_qzone;//Qzone 图片
	private String invite_desc_qzone;//Qzone 描述
	private String invite_title_qzone;//Qzone 标题
	private String invite_pic_wb;//微博 图片
	private String invite_desc_wb;//微博 描述
	private String invite_title_wb;//微博 标题
	
	
	public String getInvite_title_wb() {
		return invite_title_wb;
	}
	public void setInvite_title_wb(String invite_title_wb) {
		this.invite_title_wb = invite_title_wb;
	}
	public String getInvite_desc_wb() {
		return invite_desc_wb;
	}
	public void setInvite_desc_wb(String invite_desc_wb) {
		this.invite_desc_wb = invite_desc_wb;
	}
	public String getInvite_pic_wb() {
		return invite_pic_wb;
	}
	public void setInvite_pic_wb(String invite_pic_wb) {
		this.invite_pic_wb = invite_pic_wb;
	}
	public String getInvite_title_qzone() {
		return invite_title_qzone;
	}
	public void setInvite_title_qzone(String invite_title_qzone) {
		this.invite_title_qzone = invite_title_qzone;
	}
	public String getInvite_desc_qzone() {
		return invite_desc_qzone;
	}
	public void setInvite_desc_qzone(String invite_desc_qzone) {
		this.invite_desc_qzone = invite_desc_qzone;
	}
	public String getInvite_pic_qzone() {
		return invite_pic_qzone;
	}
	public void setInvite_pic_qzone(String invite_pic_qzone) {
		this.invite_pic_qzone = invite_pic_qzone;
	}
	public String getInvite_desc() {
		return invite_desc;
	}
	public void setInvite_desc(String invite_desc) {
		this.invite_desc = invite_desc;
	}
	public String getInvite_pic() {
		return invite_pic;
	}
	public void setInvite_pic(String invite_pic) {
		this.invite_pic = invite_pic;
	}
	public int getInvite_total() {
		return invite_total;
	}
	public void setInvite_total(int invite_total) {
		this.invite_total = invite_total;
	}
	public int getNeed_invite_num() {
		return need_invite_num;
	}
	public void setNeed_invite_num(int need_invite_num) {
		this.need_invite_num = need_invite_num;
	}
	public int getSetname() {
		return setname;
	}
	public void setSetname(int setname) {
		this.setname = setname;
	}
	public String getInvite_title() {
		return invite_title;
	}
	public void setInvite_title(String invite_title) {
		this.invite_title = invite_title;
	}
	
	public String getInvite_url() {
		return invite_url;
	}
	public void setInvite_url(String invite_url) {
		this.invite_url = invite_url;
	}
	public String getInvite_name() {
		return invite_name;
	}
	public void setInvite_name(String invite_name) {
		this.invite_name = invite_name;
	}
	public String getAward_id() {
		return award_id;
	}
	public void setAward_id(String award_id) {
		this.award_id = award_id;
	}
	public String getAward_info() {
		return award_info;
	}
	public void setAward_info(String award_info) {
		this.award_info = award_info;
	}
	public String getInvite_num() {
		return invite_num;
	}
	public void setInvite_num(String invite_num) {
		this.invite_num = invite_num;
	}
	
	public int getReceive_status() {
		return receive_status;
	}
	public void setReceive_status(int receive_status) {
		this.receive_status = receive_status;
	}

	@Override
	public String toString() {
		// Prints eight fields: setname, invite_title, invite_url, invite_name, award_id,
		// award_info, invite_num and receive_status. It leaves out invite_total, need_invite_num
		// and every platform picture, description and title field.
		return "InviteEntity [setname=" + setname + ", invite_title="
				+ invite_title + ", invite_url=" + invite_url
				+ ", invite_name=" + invite_name + ", award_id=" + award_id
				+ ", award_info=" + award_info + ", invite_num=" + invite_num
				+ ", receive_status=" + receive_status + "]";
	}
	
}
