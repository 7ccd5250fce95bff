package com.android.pba.entity.event;

import com.android.pba.entity.Photo;

/**
 * Posted when a photo was taken or picked; key is its uri, photo may be null.
 */
public class PhotoEvent {
	private Photo photo;
	private String key;

	public PhotoEvent(String key, Photo photo) {
		this.key = key;
		this.photo = photo;
	}

	public Photo getPhoto() {
		return photo;
	}

	public String getKey() {
		return key;
	}
}
