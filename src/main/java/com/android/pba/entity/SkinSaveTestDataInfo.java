/*
 * Collects the values for saving one test, a time, moisture, oil and impedance readings, tag ids
 * and a related skin id, all as strings with no checks.
 */
package com.android.pba.entity;

public class SkinSaveTestDataInfo {

	private String add_time;
	private String moisture;
	private String oil;
	private String impedance;
	/**
	 * tag_ids is one string, not a list, so several ids must already be joined into it by the
	 * caller; no format is enforced here.
	 */
	private String tag_ids;
	private String related_skin_id;
	
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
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
	public String getImpedance() {
		return impedance;
	}
	public void setImpedance(String impedance) {
		this.impedance = impedance;
	}
	public String getTag_ids() {
		return tag_ids;
	}
	public void setTag_ids(String tag_ids) {
		this.tag_ids = tag_ids;
	}
	public String getRelated_skin_id() {
		return related_skin_id;
	}
	public void setRelated_skin_id(String related_skin_id) {
		this.related_skin_id = related_skin_id;
	}
	
	
}
