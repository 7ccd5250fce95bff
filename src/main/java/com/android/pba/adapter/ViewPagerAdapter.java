/*
 * Serves a fixed list of prebuilt views as ViewPager pages. A page's view is added to the
 * container when it is instantiated and removed when it is destroyed. The view itself is the
 * page's key object.
 */
package com.android.pba.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> pages;

	public ViewPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Each page is inserted at index 0 of the container, and the same view is returned as its
		// key.
		container.addView(pages.get(position),0);

		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// A page matches its key only when they are the same object, which holds because
		// instantiateItem returns the view itself.
		return arg0 == (arg1);
	}


}
