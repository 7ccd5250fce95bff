/*
 * Caches bitmaps in memory by URL string: a looks one up and b stores one, and the least recently
 * used entries are evicted once their byte total passes the limit.
 */
package com.android.pba.net;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片缓存基类
 */
@SuppressWarnings("rawtypes")
public class BitmapLruCache extends LruCache implements com.android.volley.toolbox.g.b_2 {

	@Override
	protected int sizeOf(Object key, Object value) {
		return sizeOfBitmap((String) key, (Bitmap) value);
	}

	protected int sizeOfBitmap(String key, Bitmap value) {
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap a(String url) {
		return (Bitmap) get(url);
	}

	@Override
	public void b(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

	protected BitmapLruCache() {
		// The limit is in bytes, to match sizeOfBitmap; for example, a 256 MB heap ceiling gives a
		// 32 MB cache.
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}
}
