package com.android.pba.entity;

/**
 * Whether the signed-in member counts as new or old; "1" when set, and the main page then shows the
 * matching dialog.
 */
public class NewOrOldEntity {
	private String is_new;
	private String is_old;

	public String getIs_new() {
		return is_new;
	}

	public void setIs_new(String is_new) {
		this.is_new = is_new;
	}

	public String getIs_old() {
		return is_old;
	}

	public void setIs_old(String is_old) {
		this.is_old = is_old;
	}
}
