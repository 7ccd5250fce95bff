/*
 * Lists skin test history, one row per entry: the formatted test time, the tag, and moisture and
 * oil as percentages. Row views are recycled through a ViewHolder kept in the view's tag.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.SkinHistoryEntity;
import com.android.pba.util.TimeFormatUtil;

import java.util.List;

/**
 * 肌肤检测历史：检测时间、部位标签、水分、油分
 */
public class HistoryListAdapter extends BaseAdapter {

	private Context context;
	private List<SkinHistoryEntity> list;

	public HistoryListAdapter(Context context, List<SkinHistoryEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_skin_history, null);
			holder.timeText = (TextView) convertView.findViewById(R.id.history_time);
			holder.tagText = (TextView) convertView.findViewById(R.id.history_tag);
			holder.moistureText = (TextView) convertView.findViewById(R.id.history_moisture);
			holder.oilText = (TextView) convertView.findViewById(R.id.history_oil);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SkinHistoryEntity entity = list.get(position);
		// The raw detect time is passed through TimeFormatUtil.formatDateTime, which decides which
		// formats it accepts.
		holder.timeText.setText(TimeFormatUtil.formatDateTime(entity.getDetect_time()));
		holder.tagText.setText(entity.getSkin_tag());
		// Each value is appended as given, followed by a percent sign; for example, a moisture of
		// 45 shows as "水分 45%".
		holder.moistureText.setText("水分 " + entity.getMoisture() + "%");
		holder.oilText.setText("油分 " + entity.getOil() + "%");
		return convertView;
	}

	final class ViewHolder {
		TextView timeText, tagText, moistureText, oilText;
	}
}
