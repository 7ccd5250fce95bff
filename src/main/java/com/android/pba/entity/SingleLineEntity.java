package com.android.pba.entity;

/**
 * A line of the order page, built in code; tag (1 to 4) selects how StringAdapter lays it out.
 */
public class SingleLineEntity {
	private String type;
	private String name;
	private int tag;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
