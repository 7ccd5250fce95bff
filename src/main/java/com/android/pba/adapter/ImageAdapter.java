/*
 * Supplies ViewPager pages for a carousel of image paths, one page per path, each an ImageView
 * filled by ImageLoader. Pages are built in instantiateItem and removed in destroyItem. Because
 * getItemPosition returns POSITION_NONE, all pages are rebuilt whenever the adapter is told of a
 * change.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.image.ImageLoader;

import java.util.List;

/** 轮播图适配器 */
public class ImageAdapter extends PagerAdapter {
	private Context context;
	private List<String> images;

	public ImageAdapter(Context context, List<String> images) {

		this.context = context;
		this.images = images;

	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {			
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The container is passed only for layout params. The page is attached by the addView call
		// below, which has to happen before the view is returned to the pager.
		View rootView = LayoutInflater.from(context).inflate(R.layout.home_pager_img, container, false);
		final ImageView imgView = (ImageView) rootView
				.findViewById(R.id.pager_imgview);
		
		imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		container.addView(rootView);
		String imagePath = this.images.get(position);
		
		ImageLoader.getInstance().displayImage(context, imagePath, imgView);
		
		return rootView;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
}
