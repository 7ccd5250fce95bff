/*
 * Shows usage records as a four-column table: date, moisture before, moisture after and the change
 * between them. A record with no add_time is treated as the header row and gets the fixed column
 * titles. The after value comes from the record's related skin reading; when that is missing or
 * empty, the last two columns show "--".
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
import com.android.pba.entity.SkinMaskRecordInfo;
import com.android.pba.util.TimeFormatUtil;

import java.util.List;

/**
 * 面膜/喷雾/护肤记录：日期、使用前水分、使用后水分、变化。
 * 没有 add_time 的记录是表头行（MoreRecordActivity 放在首位）
 */
public class SkinRecordAdapter extends BaseAdapter {

	private Context context;
	private List<SkinMaskRecordInfo> list;

	public SkinRecordAdapter(Context context, List<SkinMaskRecordInfo> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_skin_record, null);
			holder.timeText = (TextView) convertView.findViewById(R.id.record_time);
			holder.beforeText = (TextView) convertView.findViewById(R.id.record_before);
			holder.afterText = (TextView) convertView.findViewById(R.id.record_after);
			holder.changeText = (TextView) convertView.findViewById(R.id.record_change);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SkinMaskRecordInfo record = list.get(position);
		// Returns early, so header rows never reach the date formatter or the moisture fields.
		if (TextUtils.isEmpty(record.getAdd_time())) {
			holder.timeText.setText("日期");
			holder.beforeText.setText("使用前");
			holder.afterText.setText("使用后");
			holder.changeText.setText("变化");
			return convertView;
		}
		holder.timeText.setText(TimeFormatUtil.formatDate(record.getAdd_time()));
		// The before value is shown as given, with a percent sign added; it is not parsed here.
		holder.beforeText.setText(record.getMoisture() + "%");
		if (record.getRelated_skin() == null || TextUtils.isEmpty(record.getRelated_skin().getMoisture())) {
			holder.afterText.setText("--");
			holder.changeText.setText("--");
		} else {
			holder.afterText.setText(record.getRelated_skin().getMoisture() + "%");
			try {
				// The change is after minus before. For example, 52.5 after and 40 before give
				// "+12.5%", a drop of 3 gives "-3.0%" because the minus comes from the number, and
				// no change gives "0.0%" since only positive values get a plus.
				double change = Double.parseDouble(record.getRelated_skin().getMoisture())
						- Double.parseDouble(record.getMoisture());
				holder.changeText.setText((change > 0 ? "+" : "") + String.format("%.1f", change) + "%");
			} catch (NumberFormatException e) {
				// If either value fails to parse, the change column shows "--", while the after
				// column keeps its raw text.
				holder.changeText.setText("--");
			}
		}
		return convertView;
	}

	final class ViewHolder {
		TextView timeText, beforeText, afterText, changeText;
	}
}
