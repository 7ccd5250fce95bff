/*
 * Fills a list with one padded, center-cropped ImageView per nail-art work. Each view shows the
 * first URL of the work's first picture, and a click opens NailartDetailsActivity with the work's
 * show id. Every ImageView made here is kept, so the screen can release them later through
 * getBitmapList.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.pba.NailartDetailsActivity;
import com.android.pba.entity.NailartListEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 美甲排行：每行一张美甲作品的第一张图片，点击进入美甲详情
 */
public class NailartAdapter2 extends BaseAdapter {

	private Context context;

	private List<NailartListEntity> list;

	/**
	 * 已创建的图片控件，界面销毁时交给ImageRecycler释放
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	public NailartAdapter2(Context context, List<NailartListEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Returns the live list itself, so the caller also sees views added after this call.
	 */
	public List<ImageView> getBitmapList() {
		return imageViews;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setAdjustViewBounds(true);
			int padding = ViewUtil.dpToPx(context, 5);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Only newly made views are recorded; a recycled convertView is already in the list,
			// so it is not added twice.
			imageViews.add(imageView);
		}
		final NailartListEntity entity = list.get(position);
		List<List<String>> picture = entity.getPicture();
		// Any missing or empty level yields a null URL, which is passed to displayImage as is; for
		// example, a picture list of [[]] gives null instead of throwing.
		String url = picture == null || picture.isEmpty() || picture.get(0) == null || picture.get(0).isEmpty()
				? null : picture.get(0).get(0);
		ImageLoader.getInstance().displayImage(context, url, imageView);
		// The listener is replaced on every bind, so a recycled view opens the work it shows now,
		// not the one it showed before.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NailartDetailsActivity.class);
				intent.putExtra("lookid", entity.getShow_id());
				context.startActivity(intent);
			}
		});
		return imageView;
	}
}
