/*
 * Carries the parameters of one WeChat payment as plain Strings, with one getter and setter per
 * field and no checks, signing or conversion; values come back exactly as set and stay null until
 * set.
 */
package com.android.pba.entity;

/**
 * The parameters of a WeChat payment; package_ holds the key "package", a Java keyword.
 */
public class WeixinEntity {
	private String appid;
	private String partnerid;
	private String prepayid;
	/**
	 * The nonce and the timestamp are kept as text, so the timestamp is never parsed or
	 * range-checked here and must already be in the form the payment request expects.
	 */
	private String noncestr;
	private String timestamp;
	private String package_; //JSON key "package"
	/**
	 * pba_sign, app_signature and sign_method are independent fields; nothing here computes,
	 * compares or clears them, they only hold what was set.
	 */
	private String pba_sign;
	private String traceid;
	private String app_signature;
	private String sign_method;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getPackage_() {
		return package_;
	}

	public void setPackage_(String package_) {
		this.package_ = package_;
	}

	public String getPba_sign() {
		return pba_sign;
	}

	public void setPba_sign(String pba_sign) {
		this.pba_sign = pba_sign;
	}

	public String getTraceid() {
		return traceid;
	}

	public void setTraceid(String traceid) {
		this.traceid = traceid;
	}

	public String getApp_signature() {
		return app_signature;
	}

	public void setApp_signature(String app_signature) {
		this.app_signature = app_signature;
	}

	public String getSign_method() {
		return sign_method;
	}

	public void setSign_method(String sign_method) {
		this.sign_method = sign_method;
	}
}
