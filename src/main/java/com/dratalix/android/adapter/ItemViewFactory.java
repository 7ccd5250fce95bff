/*
 * Creates and removes the view for one pager page from its position and item.
 */
package com.dratalix.android.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * CommonPagerAdapter 的页面创建与回收.<br>
 * 
 */
public interface ItemViewFactory<T> {
	View createView(LayoutInflater inflater, int position, T item);

	void destroyView(View view, T item);
}
