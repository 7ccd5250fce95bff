package com.android.pba.entity;

/**
 * A label that can be picked when sending a picture post; select is kept by the screen only.
 */
public class BroingLablesEntity {
	private String label_content;
	private boolean select;

	public String getLabel_content() {
		return label_content;
	}

	public void setLabel_content(String label_content) {
		this.label_content = label_content;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
