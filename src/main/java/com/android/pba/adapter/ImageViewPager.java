/*
 * Pager adapter with one image page per URL. Each page is inflated from a layout, added to the
 * container and returned as its own key, so isViewFromObject can compare by identity and
 * destroyItem can remove it directly.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.image.ImageLoader;

import java.util.List;

/**
 * 商品信息页面
 */
public class ImageViewPager extends PagerAdapter{
        private Context context;
	private List<String> imageUrls;
	
	public ImageViewPager(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged,
		// so changes to the URL list take effect.
		return POSITION_NONE;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View)object;
		container.removeView(v);
	}
	
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imgView = null;
		View view = null;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.product_info_vp_item, container,false);
		}
		imgView = (ImageView) view.findViewById(R.id.pager_imgview);
		// Index 0 puts the page first among the container's children.
		container.addView(view,0);
		// An empty URL leaves the page's image view without an image load.
		if(!TextUtils.isEmpty(imageUrls.get(position))){
			ImageLoader.getInstance().displayImage(context, imageUrls.get(position), imgView);
			
		}
		return view;
	}
}
