/*
 * Callback interface reporting visibility, scroll offset and a total count.
 */
package com.android.pba.module.homepage;

public interface PageLoadListener {
	void onScrollChanged2(boolean visibility, int scrollY, int lastTotalNum);
}
