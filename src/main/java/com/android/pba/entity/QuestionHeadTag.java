package com.android.pba.entity;

/**
 * A tag of a question; type "skin" marks a skin tag.
 */
public class QuestionHeadTag {
	private String type;
	private String name;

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
}
