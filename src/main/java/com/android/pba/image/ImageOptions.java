package com.android.pba.image;

import android.graphics.Bitmap;

/**
 * Display options a screen hands to its list adapter: the display type (1 shows the image
 * cropped to fill its view) and the bitmap shown until an image is loaded (null: none).
 */
public class ImageOptions {

	private int type;
	private Bitmap placeholder;

	public ImageOptions() {
	}

	public ImageOptions(int type, Bitmap placeholder) {
		this.type = type;
		this.placeholder = placeholder;
	}
}
