/*
 * Holds one picture block as four strings with plain accessors.
 */
package com.android.pba.entity;

/**
 * A picture block of a share with its text and size.
 */
public class ShareInfo_Pic {
	private String info;
	/**
	 * width and height are Strings, so layout maths must parse them first, and a missing or
	 * non-numeric size only fails at that step.
	 */
	private String width;
	private String height;
	private String pic;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
