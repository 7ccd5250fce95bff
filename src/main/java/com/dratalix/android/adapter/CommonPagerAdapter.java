package com.dratalix.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器，简化自定义Adapter流程.<br>
 * 
 */
public class CommonPagerAdapter<T> extends PagerAdapter {
	private ItemViewFactory<T> itemHelper;
	private LayoutInflater inflater;
	private List<T> items;
	private boolean needsRefresh;

	public CommonPagerAdapter(LayoutInflater inflater, List<T> items, ItemViewFactory<T> itemHelper) {
		this.inflater = inflater;
		this.items = items;
		this.itemHelper = itemHelper;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// Clamping keeps the lookup inside the list when it has shrunk since the page was created.
		// An empty list has no item to look up, so the item callback is skipped.
		if (items.isEmpty()) {
			return;
		}
		final int index = Math.max(0, Math.min(position, items.size() - 1));
		itemHelper.destroyView(view, items.get(index));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// position must be a valid index into items.
		final T item = items.get(position);
		final View itemview = itemHelper.createView(inflater, position, item);
		container.addView(itemview);
		return itemview;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself, so identity is the key.
		return view == obj;
	}
	
	/*
	 * needsRefresh 为 true 时返回 POSITION_NONE，使 ViewPager 重新创建所有子View
	 */
	@Override
	public int getItemPosition(Object object) {
		return needsRefresh ? PagerAdapter.POSITION_NONE : super
				.getItemPosition(object);
	}
}
