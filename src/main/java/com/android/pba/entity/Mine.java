/*
 * Gathers the member's profile in twenty text fields: counts such as follows, fans and cart items,
 * identity and contact data, location ids and a city value, and several flag fields. Setters store
 * values as given. No field depends on another, so setting one leaves the rest unchanged. A reader
 * that treats a count as a number must parse it and handle null.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * The signed-in member's profile. It travels in Intents and is held by ShareInfo, so it is
 * Serializable. Counts and flags are text, as the server sends them.
 */
public class Mine implements Serializable {
	/**
	 * Fixed at 1L. Java compares it when reading back a serialized Mine. Because it stays the
	 * same, adding a field does not cause a version mismatch; a field absent from the stored data
	 * simply comes back null.
	 */
	private static final long serialVersionUID = 1L;

	private String follow_count;
	private String cart_goods_total_num;
	private String avatar;
	private String member_nickname;
	/**
	 * province_id and city_id are kept apart from the separate city field. Setting one never
	 * touches the others, so a caller changing the location must set each field it relies on.
	 */
	private String province_id;
	private String city_id;
	private String mobile;
	private String birthday;
	private String sex;
	/**
	 * integral is text like the counts. Changing it means parsing, computing and storing a new
	 * String: for example "120" plus 30 gives "150".
	 */
	private String integral;
	private String member_id;
	private String member_rank;
	private String fee_count;
	private String fans_count;
	/**
	 * is_platinum, is_honour_admin and is_beauty are text rather than boolean, so a check must
	 * compare strings. A null value has to be handled before calling equals on it.
	 */
	private String is_platinum;
	private String is_honour_admin;
	private String member_medal;
	private String signature;
	private String is_beauty;
	private String city;

	public String getFollow_count() {
		return follow_count;
	}

	public void setFollow_count(String follow_count) {
		this.follow_count = follow_count;
	}

	public String getCart_goods_total_num() {
		return cart_goods_total_num;
	}

	public void setCart_goods_total_num(String cart_goods_total_num) {
		this.cart_goods_total_num = cart_goods_total_num;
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

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_rank() {
		return member_rank;
	}

	public void setMember_rank(String member_rank) {
		this.member_rank = member_rank;
	}

	public String getFee_count() {
		return fee_count;
	}

	public void setFee_count(String fee_count) {
		this.fee_count = fee_count;
	}

	public String getFans_count() {
		return fans_count;
	}

	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}

	public String getIs_platinum() {
		return is_platinum;
	}

	public void setIs_platinum(String is_platinum) {
		this.is_platinum = is_platinum;
	}

	public String getIs_honour_admin() {
		return is_honour_admin;
	}

	public void setIs_honour_admin(String is_honour_admin) {
		this.is_honour_admin = is_honour_admin;
	}

	public String getMember_medal() {
		return member_medal;
	}

	public void setMember_medal(String member_medal) {
		this.member_medal = member_medal;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIs_beauty() {
		return is_beauty;
	}

	public void setIs_beauty(String is_beauty) {
		this.is_beauty = is_beauty;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
