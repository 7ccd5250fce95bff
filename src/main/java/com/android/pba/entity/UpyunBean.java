package com.android.pba.entity;

/**
 * An uploaded image, built by image.PhotoUploadTask from the upload reply (keys image-width, image-
 * height, image-type).
 */
public class UpyunBean {
	private String url;
	private String image_width; //upload reply key image-width
	private String image_height; //upload reply key image-height
	private String matchContent;
	private String image_type; //upload reply key image-type

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage_width() {
		return image_width;
	}

	public void setImage_width(String image_width) {
		this.image_width = image_width;
	}

	public String getImage_height() {
		return image_height;
	}

	public void setImage_height(String image_height) {
		this.image_height = image_height;
	}

	public String getMatchContent() {
		return matchContent;
	}

	public void setMatchContent(String matchContent) {
		this.matchContent = matchContent;
	}

	public String getImage_type() {
		return image_type;
	}

	public void setImage_type(String image_type) {
		this.image_type = image_type;
	}
}
