/*
 * Holds eleven text fields describing one sign-in profile, each behind a plain getter and setter
 * that neither checks nor converts values. Every field is a String, so the whole object serialises
 * without extra work.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * The profile of a third-party sign-in. It is passed in Intents, so it is Serializable.
 */
public class ThirdLoginEntity implements Serializable {
	/**
	 * Fixed at 1, so a stream written by one build still reads in another when fields change
	 * compatibly; fields missing from the stream come back null.
	 */
	private static final long serialVersionUID = 1L;

	private String unionid;
	private String type;
	/**
	 * Named in camelCase, unlike the other fields; its accessors are getTokenId and setTokenId.
	 */
	private String tokenId;
	private String openid;
	private String nickname;
	private String sex;
	private String province;
	private String city;
	private String headimgurl;
	private String language;
	private String country;

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
