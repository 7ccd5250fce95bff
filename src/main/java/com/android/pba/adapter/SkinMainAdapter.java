/*
 * Renders the skin-care home list. Each row shows a tag name and a description, plus a moisture
 * percentage only when the entry has a moisture value. Rows come from one inflated layout, and a
 * holder keeps the three TextViews so recycled rows skip the lookups.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.SkinMainEntity;

import java.util.List;

/**
 * 肌肤管家首页列表：标签名、说明，有测试记录时显示水分
 */
public class SkinMainAdapter extends BaseAdapter {

	private Context context;
	private List<SkinMainEntity> list;

	public SkinMainAdapter(Context context, List<SkinMainEntity> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_skin_main, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.skin_main_title);
			holder.descText = (TextView) convertView.findViewById(R.id.skin_main_desc);
			holder.moistureText = (TextView) convertView.findViewById(R.id.skin_main_moisture);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SkinMainEntity entity = list.get(position);
		holder.titleText.setText(entity.getTag_name());
		// A null or empty description becomes an empty string, which clears text left in a
		// recycled row.
		holder.descText.setText(TextUtils.isEmpty(entity.getDesc()) ? "" : entity.getDesc());
		// Visibility is set in both branches because a recycled row may carry the state of another
		// entry. For example, moisture "45" shows "水分 45%", while an empty value hides the line.
		if (TextUtils.isEmpty(entity.getMoisture())) {
			holder.moistureText.setVisibility(View.GONE);
		} else {
			holder.moistureText.setVisibility(View.VISIBLE);
			holder.moistureText.setText("水分 " + entity.getMoisture() + "%");
		}
		return convertView;
	}

	final class ViewHolder {
		TextView titleText, descText, moistureText;
	}
}
