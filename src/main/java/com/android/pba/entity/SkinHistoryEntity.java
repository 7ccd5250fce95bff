/*
 * Holds one history point: a detect_time, a skin_tag, and moisture and oil readings, all stored as
 * strings. The accessors do no parsing or validation, so unset fields read as null.
 */
package com.android.pba.entity;

public class SkinHistoryEntity {

	private String detect_time;

	private String skin_tag;

	private String moisture;

	private String oil;

	public String getDetect_time() {
		return detect_time;
	}

	public void setDetect_time(String detect_time) {
		this.detect_time = detect_time;
	}

	public String getSkin_tag() {
		return skin_tag;
	}

	public void setSkin_tag(String skin_tag) {
		this.skin_tag = skin_tag;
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

	
}
