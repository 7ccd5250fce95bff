/*
 * Holds one shipping address as plain string fields with getters and setters: address id,
 * consignee, mobile number, address line, province, city, district, default flag, phone, zip code
 * and email. Each field is stored and returned unchanged, with no checks or defaults, so an unset
 * field stays null.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * A shipping address of the signed-in member. It travels in Intents, so it is Serializable.
 */
public class AddressList implements Serializable {
	/**
	 * Fixed version id for Java serialization; a serialized instance whose stored id differs from
	 * this value fails to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String address_id;
	private String consignee;
	private String mobile;
	private String address;
	private String province;
	private String city;
	private String district;
	/**
	 * Kept as a string, not a boolean; this class does not interpret which value marks the default
	 * address.
	 */
	private String is_default;
	private String tel;
	private String zipcode;
	private String email;

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
