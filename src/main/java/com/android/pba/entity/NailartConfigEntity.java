/*
 * Carries three configuration strings, ranking_manual, manual_category_id and label_manual,
 * through plain getters and setters. There is no constructor, default or validation, so unset
 * values read as null.
 */
package com.android.pba.entity;

public class NailartConfigEntity {
	
	private String ranking_manual;
	private String manual_category_id;
	private String label_manual;

	public String getRanking_manual() {
		return ranking_manual;
	}

	public void setRanking_manual(String ranking_manual) {
		this.ranking_manual = ranking_manual;
	}

	public String getManual_category_id() {
		return manual_category_id;
	}

	public void setManual_category_id(String manual_category_id) {
		this.manual_category_id = manual_category_id;
	}

	public String getLabel_manual() {
		return label_manual;
	}

	public void setLabel_manual(String label_manual) {
		this.label_manual = label_manual;
	}

}
