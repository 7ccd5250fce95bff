package com.android.pba.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Frees the images a list screen holds when it is destroyed: image views get their Glide load
 * cleared (the bitmap goes back to Glide's pool) and bitmaps of the app's own are recycled.
 */
public class ImageRecycler {

	private List<?> images;

	public ImageRecycler(List<?> images) {
		this.images = images;
	}

	public void recycle() {
		if (images == null) {
			return;
		}
		for (Object image : images) {
			if (image instanceof ImageView) {
				Glide.clear((ImageView) image);
				((ImageView) image).setImageDrawable(null);
			} else if (image instanceof Bitmap && !((Bitmap) image).isRecycled()) {
				((Bitmap) image).recycle();
			}
		}
		images.clear();
	}
}
