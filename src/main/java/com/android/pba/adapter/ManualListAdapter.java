/*
 * Lists nail-art tutorials as rows built in code. Each row is a padded vertical layout with a
 * cover image, a title and a like count. On every bind, the cover's height is recomputed from the
 * entity's cover width and height against the screen width. A tap opens ShareInfoActivity with the
 * share id.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.NailartManulEntity;
import com.android.pba.image.ImageLoader;

import java.util.List;

/**
 * 美甲教程列表：封面（按封面宽高比显示）、标题、喜欢数，点击进入分享详情
 */
public class ManualListAdapter extends BaseAdapter {

	private Context context;

	private List<NailartManulEntity> list;

	public ManualListAdapter(Context context, List<NailartManulEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// 10dp converted to pixels using the display density, for example 30 pixels at density
			// 3.
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.cover = new ImageView(context);
			holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The cover starts at zero height; every bind sets its real height.
			row.addView(holder.cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			holder.title = new TextView(context);
			row.addView(holder.title);
			holder.favorite = new TextView(context);
			row.addView(holder.favorite);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NailartManulEntity entity = list.get(position);
		// 封面高度按宽高比，宽高缺失或不是数字时显示为正方形
		int width = UIApplication.ScreenWidth > 0 ? UIApplication.ScreenWidth
				: context.getResources().getDisplayMetrics().widthPixels;
		// Example: a cover 400 wide and 600 high gives a ratio of 1.5, so on a 1080-pixel screen
		// the cover is 1620 pixels high. A side of zero or less keeps the ratio at 1. A null or
		// non-numeric value throws, which also leaves the ratio at 1.
		double ratio = 1;
		try {
			double w = Double.parseDouble(entity.getShare_cover_width());
			double h = Double.parseDouble(entity.getShare_cover_height());
			if (w > 0 && h > 0) {
				ratio = h / w;
			}
		} catch (Exception e) {
			ratio = 1;
		}
		// The cast truncates toward zero; for example, 1080 * 0.7 = 756.0 becomes 756.
		holder.cover.getLayoutParams().height = (int) (width * ratio);
		ImageLoader.getInstance().displayImage(context, entity.getShare_cover(), holder.cover);
		holder.title.setText(TextUtils.isEmpty(entity.getShare_title()) ? "" : entity.getShare_title());
		// An empty count shows as 0, giving "0人喜欢".
		holder.favorite.setText((TextUtils.isEmpty(entity.getFavorite_count()) ? "0" : entity.getFavorite_count()) + "人喜欢");
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShareInfoActivity.class);
				// A missing id is sent as an empty string rather than null.
				intent.putExtra("share_id", TextUtils.isEmpty(entity.getShare_id()) ? "" : entity.getShare_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	final class ViewHolder {
		ImageView cover;
		TextView title, favorite;
	}
}
