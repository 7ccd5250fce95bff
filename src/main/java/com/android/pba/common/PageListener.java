package com.android.pba.common;

/**
 * Told by a list adapter when a page of its items has been handled; obj is the adapter's result.
 */
public interface PageListener {

	void onResult(Object obj);
}
