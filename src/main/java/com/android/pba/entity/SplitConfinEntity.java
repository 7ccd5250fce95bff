package com.android.pba.entity;

/**
 * The picture and rules of the split red packet page; width and height are numbers sent as text.
 */
public class SplitConfinEntity {
	private String height;
	private String width;
	private String split_image;
	private String split_rules;

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getSplit_image() {
		return split_image;
	}

	public void setSplit_image(String split_image) {
		this.split_image = split_image;
	}

	public String getSplit_rules() {
		return split_rules;
	}

	public void setSplit_rules(String split_rules) {
		this.split_rules = split_rules;
	}
}
