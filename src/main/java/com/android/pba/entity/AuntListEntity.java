package com.android.pba.entity;

/**
 * A help article of the period help pages.
 */
public class AuntListEntity {
	private String title;
	private String help_id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHelp_id() {
		return help_id;
	}

	public void setHelp_id(String help_id) {
		this.help_id = help_id;
	}
}
