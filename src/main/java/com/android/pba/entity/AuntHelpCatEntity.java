package com.android.pba.entity;

/**
 * A category of the period help pages.
 */
public class AuntHelpCatEntity {
	private String cat_id;

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
}
