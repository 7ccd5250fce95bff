package com.alibaba.android.volley.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.android.volley.Cache;
import com.alibaba.android.volley.DefaultRetryPolicy;
import com.alibaba.android.volley.NetworkResponse;
import com.alibaba.android.volley.ParseError;
import com.alibaba.android.volley.Request;
import com.alibaba.android.volley.Response;
import com.alibaba.android.volley.VolleyLog;
import com.alibaba.mobileim.utility.BitmapUtils2;

/**
 * 用于下载图片
 */
 public class ImageRequest extends Request<Bitmap> {
	/**
	 * Static, so one lock is shared by every ImageRequest and only one image is decoded at a time,
	 * which caps peak bitmap memory.
	 */
	protected static final Object sLock = new Object();
	
	/** 下载回调 */
	private final Response.Listener<Bitmap> listener;
	/** 图片编码 */
	private final Bitmap.Config decodeConfig;
	
	public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {  
		super(0, url, errorListener);
		// 图片拉取超时时间设置为30秒
		setRetryPolicy(new DefaultRetryPolicy(30000, 3, 2f));
		this.listener = listener;
		this.decodeConfig = decodeConfig;
	}
	
	@Override
	public com.alibaba.android.volley.Request.Priority getPriority() {
		return Priority.LOW;
	}

	@Override  
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		synchronized (sLock) {
			// An OutOfMemoryError becomes a ParseError, so the request fails but the thread that
			// parses it keeps running.
			try {
				return doParse(response);
			} catch (OutOfMemoryError e) {
				VolleyLog.error("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
				return Response.error(new ParseError(e));
			}
		}
	}
	
	/**
	 * The real guts of parseNetworkResponse.
	 */
	private Response<Bitmap> doParse(NetworkResponse response) {
		byte[] data = response.data;
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

		// First decode the image's size only to evaluate it against the
		// predicted size. That way, we won't take up memory for an
		// intermediate bitmap.
	
		decodeOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
		// is allocated.
		BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
		
		int actualWidth = decodeOptions.outWidth;
		int actualHeight = decodeOptions.outHeight;
		
		// calculate predicted width and height to save memory
		int[] predictSize = BitmapUtils2.calculatePredictSize(actualWidth, actualHeight);
		int predictWidth = predictSize[0];		// predicted width
		int predictHeight = predictSize[1];	// predicted height
		
		// If necessary, scale down to the predicted size.
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inPreferredConfig = decodeConfig;
		// For example, 1000x800 with a 300x300 prediction gives ratios 3.33 and 2.67; the smaller
		// one yields a sample size of 2.
		decodeOptions.inSampleSize = calculateInSampleSize(actualWidth, actualHeight, predictWidth, predictHeight);

		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
		// A null bitmap means the bytes could not be decoded, and it is reported as a ParseError
		// below.
		if (bitmap != null) {
			// 将图片进行压缩
			bitmap = BitmapUtils2.compressBitmap(bitmap, predictWidth, predictHeight, 
									predictSize[2], predictSize[3], true);
		}
		
		Response<Bitmap> result;
		if (bitmap == null) {
			result = Response.error(new ParseError());
		} else {
			Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
			// Both TTLs at Long.MAX_VALUE make the cached bitmap never expire or refresh, whatever
			// the response headers say.
			cacheEntry.ttl = Long.MAX_VALUE;
			cacheEntry.softTtl = Long.MAX_VALUE;
			result = Response.success(bitmap, cacheEntry);
		}
		return result;
	}

	@Override
	protected void deliverResponse(Bitmap response) {
		listener.onResponse(response);
	}
	
	/**
	 * Returns the largest power-of-two divisor for use in downscaling a bitmap
	 * that will not result in the scaling past the desired dimensions.
	 * 
	 * @param actualWidth
	 *            Actual width of the bitmap
	 * @param actualHeight
	 *            Actual height of the bitmap
	 * @param desiredWidth
	 *            Desired width of the bitmap
	 * @param desiredHeight
	 *            Desired height of the bitmap
	 */
	protected static int calculateInSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
		// Figure out how much to scale down by
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		// Doubles while the next power of two stays at or below the smaller ratio, so neither side
		// drops below the desired size. A ratio under 2 gives 1, meaning no subsampling.
		while ((n * 2) <= ratio) {
			n *= 2;
		}
		return (int) n;
	}
}
