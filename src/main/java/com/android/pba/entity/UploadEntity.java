/*
 * Pairs one Photo with one GoodsList entry, both null until set. Because it is Serializable,
 * writing it out requires both of those types to be serializable too.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class UploadEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Photo photo;
	private GoodsList good;

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public GoodsList getGood() {
		return good;
	}

	public void setGood(GoodsList good) {
		this.good = good;
	}

	@Override
	public String toString() {
		return "UploadEntity [photo=" + photo + ", good=" + good + "]";
	}
}
