/*
 * Feeds a picture grid: each cell is a center-cropped ImageView, 110 dp tall, showing the first
 * URL of its entry. A tap opens a details page for the id at the same index in showIds. The tag
 * string chooses which details activity opens.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.pba.BoringDetailsActivity;
import com.android.pba.NailartDetailsActivity;
import com.android.pba.image.ImageLoader;
import com.android.pba.image.ImageOptions;
import com.android.pba.util.ViewUtil;

import java.util.List;

/**
 * 我的神作/我的美甲的图片网格：每格显示一张作品的第一张图片，点击进入详情
 * （tag为"broing"时进入无聊人详情，否则进入美甲详情），showIds与图片一一对应
 */
public class BoringShenAdapter extends BaseAdapter {

	private Context context;

	/**
	 * One URL list per cell; only the first URL is shown.
	 */
	private List<List<String>> pictureUrls;

	/**
	 * Index-aligned with pictureUrls; each entry is passed as the "lookid" extra.
	 */
	private List<String> showIds;

	private String tag;

	public BoringShenAdapter(Context context, List<List<String>> pictureUrls, List<String> showIds,
			ImageOptions imageOptions, String tag) {
		this.context = context;
		this.pictureUrls = pictureUrls;
		this.showIds = showIds;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		return pictureUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return pictureUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as an ImageView; new ones get AbsListView.LayoutParams, the
		// type a grid's children need, with a fixed 110 dp height.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewUtil.dpToPx(context, 110)));
		}
		List<String> picture = pictureUrls.get(position);
		// A null or empty URL list passes null to the image loader instead of calling get(0).
		ImageLoader.getInstance().displayImage(context, picture == null || picture.isEmpty() ? null : picture.get(0), imageView);
		// The listener is set again on each bind so the captured position matches the cell's
		// current entry.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If showIds is shorter than pictureUrls, tapping a cell that has no id does
				// nothing.
				if (position >= showIds.size()) {
					return;
				}
				// Only the exact tag "broing" opens BoringDetailsActivity; any other tag,
				// including null, opens NailartDetailsActivity.
				Intent intent = new Intent(context, "broing".equals(tag) ? BoringDetailsActivity.class
						: NailartDetailsActivity.class);
				intent.putExtra("lookid", showIds.get(position));
				context.startActivity(intent);
			}
		});
		return imageView;
	}
}
