/*
 * Holds the return address, consignee, phone and notice as text fields with plain accessors; any
 * field never set stays null.
 */
package com.android.pba.entity;

/**
 * The return address and notice shown after an after-sale application.
 */
public class ApplySucessEntity {
	private String address;
	/**
	 * Post code and phone are kept as text, so leading zeros and separators survive unchanged.
	 */
	private String post_code;
	private String consignee;
	private String phone;
	private String notice;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPost_code() {
		return post_code;
	}

	public void setPost_code(String post_code) {
		this.post_code = post_code;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}
}
