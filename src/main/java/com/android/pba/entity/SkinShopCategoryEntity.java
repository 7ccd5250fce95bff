package com.android.pba.entity;

/**
 * A category of the goods that can be picked for a skin test.
 */
public class SkinShopCategoryEntity {
	private String category_name;
	private String category_id;

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
}
