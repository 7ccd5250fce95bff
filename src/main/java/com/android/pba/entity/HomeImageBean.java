package com.android.pba.entity;

/**
 * An image with its size; width and height are numbers sent as text.
 */
public class HomeImageBean {
	private String url;
	private String width;
	private String height;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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
}
