/*
 * Supplies the image cells for a post's nested picture grid. Each item is a list of strings, and
 * only its first element is used as the image URL, with a size suffix appended. A null item or an
 * empty first string shows a gray placeholder. ShareContentAdapter creates one per grid and, when
 * recycling a row, compares getTag with the new post's id before calling updateData and then
 * notifyDataSetChanged.
 */
package com.android.pba.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Share;
import com.android.pba.image.ImageLoader;

import java.util.List;

public class ShareImageAdapter extends BaseAdapter {
	private Context context;
	private List<List<String>> images;
	private Share share;

	public ShareImageAdapter(Context context, List<List<String>> images, Share share) {
		super();
		this.context = context;
		this.images = images;
		this.share = share;
	}

	/**
	 * Only swaps the references; the caller must call notifyDataSetChanged for the grid to redraw.
	 */
	public void updateData(List<List<String>> list, Share share) {
		this.images = list;
		this.share = share;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public List<String> getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareImageViewHolder holder;
		if (convertView == null) {
			holder = new ShareImageViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_share_iamges, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image_share);
			convertView.setTag(holder);
		} else {
			holder = (ShareImageViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
		int dimensionPixelHeight = (int) context.getResources().getDimension(R.dimen.share_image_height);
		// Multiplying before dividing keeps integer precision. For example, a 200px dimension at
		// densityDpi 480 gives 200 * 480 / 390 = 246.
		if (UIApplication.ScreenHeight == 1800 && UIApplication.ScreenWidth == 1080) {
			params.height = dimensionPixelHeight * UIApplication.densityDpi / 390;
		} else {
			params.height = dimensionPixelHeight;
		}
		holder.image.setLayoutParams(params);
		// A non-null item must hold at least one element, or get(0) throws.
		if (images.get(position) == null || TextUtils.isEmpty(images.get(position).get(0))) {
			holder.image.setImageResource(R.color.pba_color_bg_gray);
		} else {
			String url = images.get(position).get(0) + "!appsharesmall";
			ImageLoader.getInstance().displayImage(context, url, holder.image);
		}
		return convertView;
	}

	final class ShareImageViewHolder {
		ImageView image;
	}

	/**
	 * Returns the id of the share last passed to the constructor or updateData.
	 */
	public String getTag() {
		return share.getShare_id();
	}
}
