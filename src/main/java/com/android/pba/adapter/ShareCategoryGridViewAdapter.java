/*
 * Binds a list of ShareCategory entries into grid cells, reusing each inflated cell through a
 * holder kept in the view's tag. For every position, getView hides the bottom separator on the
 * final row and shows a discussion count only for entries whose image id is -1, abbreviating large
 * daily counts. It also loads the category icon as a circular image. The isInit flag is cleared
 * once position 0 has been bound; setInit can re-arm it before the next bind.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.ShareCategory;
import com.android.pba.image.ImageLoader;

import java.util.List;

public class ShareCategoryGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<ShareCategory> scs;
	private boolean isInit = true;
	private RelativeLayout mLastLayout;

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	public ShareCategoryGridViewAdapter(Context context, List<ShareCategory> list) {
		mContext = context;
		scs = list;
	}

	@Override
	public int getCount() {
		return scs.size();
	}

	@Override
	public Object getItem(int arg0) {
		return scs.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CategoryViewHolder holder;
		if (convertView == null) {
			holder = new CategoryViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_plate_gridview, null);
			holder.image = (ImageView) convertView.findViewById(R.id.plate_gridview_image);
			holder.title = (TextView) convertView.findViewById(R.id.plate_gridview_title);
			holder.number = (TextView) convertView.findViewById(R.id.plate_gridview_number);
			holder.selectedLayout = (RelativeLayout) convertView.findViewById(R.id.selected_layout);
			holder.bottom = convertView.findViewById(R.id.plate_gridview_bottom);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		
		// 隐藏最后一行条目下面的虚线
		int num = scs.size();
		// The final row is taken to be the last two positions when the count is even and only the
		// last one when it is odd. For example, 6 entries hide the separator at positions 4 and 5,
		// and 5 entries hide it only at 4. Both branches set visibility because a recycled cell
		// may still carry GONE from an earlier position.
		if (num % 2 == 0) {
			if (num - 1 == position || num - 2 == position) {
				holder.bottom.setVisibility(View.GONE);
			} else {
				holder.bottom.setVisibility(View.VISIBLE);

			}
		} else {
			if (num - 1 == position) {
				holder.bottom.setVisibility(View.GONE);
			} else {
				holder.bottom.setVisibility(View.VISIBLE);

			}
		}

		final ShareCategory sc = scs.get(position);
		// Only entries with image id -1 show the count line; any other value hides it.
		if (sc.getImage_id() != -1) { // 非普通条目时不显示"几条主题"字样
			holder.number.setVisibility(View.GONE);
		} else {
			holder.number.setVisibility(View.VISIBLE);
			// A day count above 100000 is shown in units of ten thousand. Non-numeric text falls
			// through to the topic count.
			if ((sc.getTopic_day_count() != null && !TextUtils.isEmpty(sc.getTopic_day_count().trim()) && isOverLimit(sc.getTopic_day_count()))) { // 超过10万的主题显示为xx万
				holder.number.setText("讨论:" + setNum(sc.getTopic_day_count()));
			} else { // 显示多少条
				// A null or blank topic count leaves just the "讨论:" prefix with nothing after it.
				String topic_count = (sc.getTopic_count() != null && !TextUtils.isEmpty(sc.getTopic_count().trim())) ? sc.getTopic_count() : "";
				holder.number.setText("讨论:" + topic_count);
			}
		}
		holder.title.setText(sc.getCategory_name());
		ImageLoader.getInstance().displayCircleImage(mContext, scs.get(position).getCategory_icon(), holder.image);
		
		// Clearing isInit here means later rebinds of position 0, for example after scrolling,
		// skip this block.
		if (isInit && position == 0) {//第一次初始化默认第一个板块图片高亮显示
			mLastLayout = holder.selectedLayout;
			setSelected(holder.selectedLayout);
			isInit = false;
		}
		return convertView;
	}

	/**
	 * 设置主题讨论条数
	 */
	private String setNum(String num) {
		// Integer division truncates, so "123456" becomes 12 and then "12万". This is only reached
		// after isOverLimit has parsed the same string, so the parse succeeds here.
		int count = Integer.parseInt(num) / 10000;
		return String.valueOf(count) + "万";
	}

	/**
	 * The string is parsed untrimmed, so surrounding spaces or any non-numeric text yield false.
	 * Only values strictly above 100000 count, so "100000" itself stays unabbreviated.
	 */
	private boolean isOverLimit(String num) {
		try {
			return Integer.parseInt(num) > 100000;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * mLastLayout is replaced only when it already holds a layout.
	 */
	private void setSelected(RelativeLayout layout) {
		if (mLastLayout != null) {
			mLastLayout = layout;
		}
	}

	class CategoryViewHolder {
		ImageView image;
		TextView title;
		TextView number;
		RelativeLayout selectedLayout;
		View bottom;
	}

}
