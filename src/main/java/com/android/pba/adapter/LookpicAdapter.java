/*
 * Feeds a waterfall list of works. Each row is built in code as a vertical layout holding an image
 * and a title. The image is the work's first picture, scaled to the screen width by that picture's
 * own aspect ratio. A tap opens BoringDetailsActivity for the work's id. Every image view created
 * is kept in imageList so the page can hand them over for recycling on exit.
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

import com.android.pba.BoringDetailsActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.LookpicListEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流：每条显示作品的第一张图片（按图片宽高比缩放到屏幕宽度）和标题，点击进入无聊人详情
 */
public class LookpicAdapter extends BaseAdapter {

	private Context context;

	private List<LookpicListEntity> entities;

	/** 创建过的图片控件，退出时交给ImageRecycler回收 */
	private List<ImageView> imageList = new ArrayList<ImageView>();

	public LookpicAdapter(Context context, List<LookpicListEntity> entities) {
		this.context = context;
		this.entities = entities;
	}

	public List<ImageView> getImageList() {
		return imageList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return entities == null ? 0 : entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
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
			holder.title = new TextView(context);
			// 8dp of padding around the title, converted to pixels for this screen.
			int padding = ViewUtil.dpToPx(context, 8);
			holder.title.setPadding(padding, padding, padding, padding);
			layout.addView(holder.image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(holder.title);
			// Added once per created row view, not once per bind.
			imageList.add(holder.image);
			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LookpicListEntity entity = entities.get(position);
		// 图片信息依次为 url、宽、高
		List<String> picture = entity.getLook_pic() == null || entity.getLook_pic().isEmpty() ? null
				: entity.getLook_pic().get(0);
		// The default height is 200dp. It is used when the picture entry is missing, has fewer
		// than three values, has a width of zero or less, or holds non-numeric width or height.
		int height = ViewUtil.dpToPx(context, 200);
		if (picture != null && picture.size() > 2) {
			try {
				int width = Integer.parseInt(picture.get(1).trim());
				if (width > 0) {
					// Scales the picture's height to the screen width; a 600x900 picture on a
					// 1080-pixel screen gives 900*1080/600 = 1620 pixels. Multiplying before
					// dividing keeps integer division from truncating the ratio first.
					height = Integer.parseInt(picture.get(2).trim()) * UIApplication.ScreenWidth / width;
				}
			} catch (NumberFormatException e) {
				// 没有宽高时用默认高度
			}
		}
		// Set on every bind because a recycled row still has the previous work's height. The
		// params exist because addView attached LinearLayout params when the row was built.
		holder.image.getLayoutParams().height = height;
		// A null URL is passed when the work has no picture.
		ImageLoader.getInstance().displayImage(context, picture == null || picture.isEmpty() ? null : picture.get(0),
				holder.image);
		holder.title.setText(TextUtils.isEmpty(entity.getLook_title()) ? "" : entity.getLook_title());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BoringDetailsActivity.class);
				// The work id is passed under the "lookid" extra.
				intent.putExtra("lookid", entity.getLook_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView title;
	}
}
