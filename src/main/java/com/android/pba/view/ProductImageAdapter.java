/*
 * Binds a list of image URLs to rows, one image each, and loads every image through the app's
 * ImageLoader. The caller's list is held by reference, so count and items follow it.
 */
package com.android.pba.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.image.ImageLoader;

import java.util.List;

public class ProductImageAdapter extends BaseAdapter{

	private List<String> mImages;
	private Context mContext;
	
	public ProductImageAdapter(Context context, List<String> images){
		mContext = context;
		mImages = images;
	}
	
	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are recycled through a ViewHolder tag, so inflation and the size setup below run
		// once per view, not once per position.
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_product_image, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.adapter_product_image);
			// When densityDpi is 400, the image gets a fixed 1012 by 380 size, stretched to fill
			// and centred; recycled views keep that size.
			if (UIApplication.densityDpi == 400) {
				android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1012, 380);
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				params.gravity = Gravity.CENTER;
				holder.imageView.setLayoutParams(params);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		String tempUrl = mImages.get(position);
		// Carriage returns are removed before loading, so a URL made only of them becomes empty
		// and takes the white fallback.
		if (tempUrl.contains("\r")) {
			tempUrl = tempUrl.replace("\r", "");
		}
		if (!TextUtils.isEmpty(tempUrl)) {
			ImageLoader.getInstance().displayImage(mContext, tempUrl, holder.imageView);
		}else{
			// The placeholder replaces whatever image a recycled view still shows.
			holder.imageView.setImageResource(R.color.pba_color_white);
		}
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView imageView;
	}
	
}
