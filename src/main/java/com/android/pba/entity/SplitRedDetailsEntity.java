/*
 * Holds nine text fields for one split red packet, each behind a plain getter and setter that
 * store and return the given reference unchanged. Nothing is parsed, checked or defaulted, so
 * every field reads null until its setter runs. Callers that treat a value as a number or a time
 * must convert it and handle null or bad text themselves.
 */
package com.android.pba.entity;

/**
 * The state of a split red packet, built by logic.JsonParser.
 */
public class SplitRedDetailsEntity {
	/**
	 * Kept as text like every other field, so branching on it needs equals on a non-null value,
	 * since == on strings compares references.
	 */
	private String status;
	private String msg;
	private String tip;
	private String face_value;
	private String split_people;
	private String split_wallet_id;
	private String wallet_end_time;
	private String wallet_id;
	private String need_split_num;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getFace_value() {
		return face_value;
	}

	public void setFace_value(String face_value) {
		this.face_value = face_value;
	}

	public String getSplit_people() {
		return split_people;
	}

	public void setSplit_people(String split_people) {
		this.split_people = split_people;
	}

	public String getSplit_wallet_id() {
		return split_wallet_id;
	}

	public void setSplit_wallet_id(String split_wallet_id) {
		this.split_wallet_id = split_wallet_id;
	}

	public String getWallet_end_time() {
		return wallet_end_time;
	}

	public void setWallet_end_time(String wallet_end_time) {
		this.wallet_end_time = wallet_end_time;
	}

	public String getWallet_id() {
		return wallet_id;
	}

	public void setWallet_id(String wallet_id) {
		this.wallet_id = wallet_id;
	}

	public String getNeed_split_num() {
		return need_split_num;
	}

	public void setNeed_split_num(String need_split_num) {
		this.need_split_num = need_split_num;
	}
}
