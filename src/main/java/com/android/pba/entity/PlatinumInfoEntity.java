/*
 * Flat holder for a detail response: a status id and status text, an open flag, a banner picture
 * with its height and width, member id, avatar, nickname and rank, several is_ prefixed flags,
 * promotion and benifits text, a benifits log and display text. Every field is a String, including
 * the flags and the banner size, so callers must compare or parse the text themselves. Nothing
 * here validates, converts or defaults any value.
 */
package com.android.pba.entity;

/**
 * 黑金顾问相关 详情数据
 */
public class PlatinumInfoEntity{
	private String status_id;
	private String is_open;
	/**
	 * The banner height and width are strings. A caller sizing the banner must parse both and
	 * handle null or non-numeric text.
	 */
	private String height;
	private String width;
	private String banner_picture;
	private String member_id;
	private String avatar;
	private String member_nickname;
	private String member_rank;
	/**
	 * Like is_open, is_beauty and is_honourAdmin, this flag is a string. Testing it is a string
	 * comparison, and null means it was never set.
	 */
	private String is_platinum;
	private String status;
	/**
	 * A plain String here, unlike the GoodPriceEntity promotion used in MainGoodListBean.
	 */
	private String promotion;
	private String benifits;
	/**
	 * The benifits spelling is used as it stands in both fields and in their getter and setter
	 * names.
	 */
	private String benifits_log;
	/**
	 * 展示的文字
	 */
	private String show_text;
	/**
	 * 是否是黑金管理员
	 */
	private String is_honourAdmin;
	/**
	 * 是否是美容顾问
	 */
	private String is_beauty;
	
	public String getShow_text() {
		return show_text;
	}
	public void setShow_text(String show_text) {
		this.show_text = show_text;
	}
	public String getIs_honourAdmin() {
		return is_honourAdmin;
	}
	public void setIs_honourAdmin(String is_honourAdmin) {
		this.is_honourAdmin = is_honourAdmin;
	}
	public String getStatus_id() {
		return status_id;
	}
	public void setStatus_id(String status_id) {
		this.status_id = status_id;
	}
	public String getIs_beauty() {
		return is_beauty;
	}
	public void setIs_beauty(String is_beauty) {
		this.is_beauty = is_beauty;
	}
	public String getPromotion() {
		return promotion;
	}
	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}
	public String getIs_open() {
		return is_open;
	}
	public void setIs_open(String is_open) {
		this.is_open = is_open;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getBanner_picture() {
		return banner_picture;
	}
	public void setBanner_picture(String banner_picture) {
		this.banner_picture = banner_picture;
	}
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
	public String getIs_platinum() {
		return is_platinum;
	}
	public void setIs_platinum(String is_platinum) {
		this.is_platinum = is_platinum;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getBenifits() {
		return benifits;
	}
	public void setBenifits(String benifits) {
		this.benifits = benifits;
	}
	public String getBenifits_log() {
		return benifits_log;
	}
	public void setBenifits_log(String benifits_log) {
		this.benifits_log = benifits_log;
	}
	
	
	
}
