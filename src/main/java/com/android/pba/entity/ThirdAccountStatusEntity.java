/*
 * Holds three text fields, one per account kind, behind plain accessors; each reads null until
 * set, and nothing checks its value.
 */
package com.android.pba.entity;

/**
 * The third-party accounts bound to the member.
 */
public class ThirdAccountStatusEntity {
	private String sina;
	private String weixin;
	private String qq;

	public String getSina() {
		return sina;
	}

	public void setSina(String sina) {
		this.sina = sina;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}
}
