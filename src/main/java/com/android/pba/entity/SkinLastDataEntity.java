/*
 * Holds the latest skin record as nine string fields, from skin_id through add_time, with
 * accessors and a toString that prints every field. Nothing is parsed or checked, so readings such
 * as moisture and oil stay text and any unset field is null.
 */
package com.android.pba.entity;

public class SkinLastDataEntity {

	private String skin_id;
	private String city_id;
	private String member_id;
	private String detect_time;
	private String position;
	private String moisture;
	private String oil;
	private String skin_tag_id;
	private String add_time;

	public String getSkin_id() {
		return skin_id;
	}

	public void setSkin_id(String skin_id) {
		this.skin_id = skin_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getDetect_time() {
		return detect_time;
	}

	public void setDetect_time(String detect_time) {
		this.detect_time = detect_time;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getMoisture() {
		return moisture;
	}

	public void setMoisture(String moisture) {
		this.moisture = moisture;
	}

	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}

	public String getSkin_tag_id() {
		return skin_tag_id;
	}

	public void setSkin_tag_id(String skin_tag_id) {
		this.skin_tag_id = skin_tag_id;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	/**
	 * Builds one line from all nine fields in declaration order; concatenation prints a null field
	 * as the word null, so with only skin_id set to 7 the result starts SkinLastDataEntity
	 * [skin_id=7, city_id=null, and ends add_time=null]. A new field appears here only if added by
	 * hand.
	 */
	@Override
	public String toString() {
		return "SkinLastDataEntity [skin_id=" + skin_id + ", city_id=" + city_id + ", member_id=" + member_id + ", detect_time=" + detect_time + ", position=" + position + ", moisture=" + moisture + ", oil=" + oil + ", skin_tag_id=" + skin_tag_id + ", add_time=" + add_time + "]";
	}

}
