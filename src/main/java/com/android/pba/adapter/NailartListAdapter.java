/*
 * Feeds a waterfall list of nail-art works. Each cell is a vertical LinearLayout holding one
 * ImageView whose height is fitted to the picture's aspect ratio at screen width. The first
 * picture entry of a work is read as URL, width and height strings; when these can't be used, the
 * cell falls back to 200 dp. Created ImageViews are collected for later release through
 * getRecycleItems, and a click on a cell opens NailartDetailsActivity with the work's show id.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pba.NailartDetailsActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.common.PageListener;
import com.android.pba.entity.NailartListEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 美甲瀑布流：每条显示作品的第一张图片（按图片宽高比缩放到屏幕宽度），点击进入美甲详情
 */
public class NailartListAdapter extends BaseAdapter {

	private Context context;

	private List<NailartListEntity> nailartList;

	/** 创建过的图片控件，退出时交给ImageRecycler回收 */
	private List<ImageView> imageList = new ArrayList<ImageView>();

	public NailartListAdapter(Context context, List<NailartListEntity> nailartList) {
		this.context = context;
		this.nailartList = nailartList;
	}

	private PageListener pageListener;

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public List<ImageView> getRecycleItems() {
		return imageList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero items.
		return nailartList == null ? 0 : nailartList.size();
	}

	@Override
	public Object getItem(int position) {
		return nailartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.image = new ImageView(context);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(holder.image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Recorded once, when the cell is made; recycled cells reuse the same ImageView.
			imageList.add(holder.image);
			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NailartListEntity entity = nailartList.get(position);
		// 图片信息依次为 url、宽、高
		List<String> picture = entity.getPicture() == null || entity.getPicture().isEmpty() ? null
				: entity.getPicture().get(0);
		// Default height. It is used when the picture entry has fewer than three fields, when the
		// width or height is not a number, or when the width is zero or less.
		int height = ViewUtil.dpToPx(context, 200);
		if (picture != null && picture.size() > 2) {
			try {
				int width = Integer.parseInt(picture.get(1).trim());
				if (width > 0) {
					// Scales the stated height by screen width over stated width in integer
					// arithmetic, multiplying before dividing to keep precision; for example,
					// width 600, height 800 and screen 1080 give 800 × 1080 / 600 = 1440 px.
					height = Integer.parseInt(picture.get(2).trim()) * UIApplication.ScreenWidth / width;
				}
			} catch (NumberFormatException e) {
				// 没有宽高时用默认高度
			}
		}
		// The height is set on every bind because a recycled cell would otherwise keep the height
		// of the picture it showed last.
		holder.image.getLayoutParams().height = height;
		ImageLoader.getInstance().displayImage(context, picture == null || picture.isEmpty() ? null : picture.get(0),
				holder.image);

		// Replaced on each bind, so the click follows the work now in the cell.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NailartDetailsActivity.class);
				intent.putExtra("lookid", entity.getShow_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView image;
	}
}
