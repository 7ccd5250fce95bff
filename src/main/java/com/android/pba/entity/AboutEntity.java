package com.android.pba.entity;

/**
 * One row of the About screen, built in code: the text shown and its row type, which selects the
 * row layout.
 */
public class AboutEntity {
	private String name;
	private int type;

	public AboutEntity(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
