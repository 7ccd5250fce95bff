/*
 * Lists collected items by date: each row is a date label above a three-column grid of that day's
 * pictures, and the grid gets its own BoringShenAdapter. createDateGridRow builds the row in code
 * and bindDateGridRow fills it, relying on the date TextView being child 0 and the grid child 1.
 * Both helpers are package-level, so another list can share this row layout.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.entity.BoringCollectEntity;
import com.android.pba.entity.BoringCollectEntity.BoringCollectItemEntity;
import com.android.pba.view.UnScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏（无聊人）：每行一个日期，下面是当天收藏的图片，点击进入无聊人详情
 */
public class BoringCollectAdapter extends BaseAdapter {

	private Context context;

	private List<BoringCollectEntity> list;

	public BoringCollectAdapter(Context context, List<BoringCollectEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// size() is called directly, so the list passed in must not be null.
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
		// Every row comes from createDateGridRow, so a recycled convertView always has the date
		// and grid children that bindDateGridRow expects.
		if (convertView == null) {
			convertView = createDateGridRow(context);
		}
		BoringCollectEntity entity = list.get(position);
		// pictures and ids stay index-aligned, one entry per item; null data gives an empty grid.
		List<List<String>> pictures = new ArrayList<List<String>>();
		List<String> ids = new ArrayList<String>();
		if (entity.getData() != null) {
			for (BoringCollectItemEntity item : entity.getData()) {
				pictures.add(item.getLook_pic());
				ids.add(item.getLook_id());
			}
		}
		// A new grid adapter is built on each bind; the "broing" tag makes its clicks open
		// BoringDetailsActivity.
		bindDateGridRow(convertView, entity.getDate(), new BoringShenAdapter(context, pictures, ids, null, "broing"));
		return convertView;
	}

	/**
	 * 日期加图片网格的一行（我的收藏两种列表共用）
	 */
	static View createDateGridRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		TextView dateView = new TextView(context);
		// 10 dp in pixels: at density 2.0 this is 20 px, with 10 px grid spacing.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		dateView.setPadding(padding, padding, padding, padding / 2);
		row.addView(dateView);
		UnScrollGridView gridView = new UnScrollGridView(context);
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(padding / 2);
		gridView.setVerticalSpacing(padding / 2);
		gridView.setPadding(padding, 0, padding, padding);
		row.addView(gridView);
		return row;
	}

	static void bindDateGridRow(View row, String date, BoringShenAdapter adapter) {
		// The casts assume the row was built by createDateGridRow.
		ViewGroup group = (ViewGroup) row;
		((TextView) group.getChildAt(0)).setText(date);
		((GridView) group.getChildAt(1)).setAdapter(adapter);
	}
}
