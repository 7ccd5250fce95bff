/*
 * Shows AuntAvgListEntity records one row each: a date formatted from getAdvent_time and two
 * numbers from getJq_day and getZq_day. Rows are recycled through a view holder that initView
 * fills and stores as the view's tag, and getView reads that holder back to bind each position.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.entity.AuntAvgListEntity;

import java.util.List;

public class AuntAnalyzeAdapter extends BaseAdapter {
	private Context context;
	private List<AuntAvgListEntity> aunts;

	public AuntAnalyzeAdapter(Context context, List<AuntAvgListEntity> aunts) {
		super();
		this.context = context;
		this.aunts = aunts;
	}

	@Override
	public int getCount() {
		// The count is read live from the list passed to the constructor, which is kept by
		// reference. After changing that list, calling notifyDataSetChanged refreshes the rows.
		return aunts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AnalyzeViewHolder analyzeViewHolder;
		if (convertView == null) {
			analyzeViewHolder = new AnalyzeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_analyze, null);
			initView(analyzeViewHolder, convertView);
		} else {
			// A recycled view already carries its holder, so findViewById runs only once per
			// inflated row.
			analyzeViewHolder = (AnalyzeViewHolder) convertView.getTag();
		}
		analyzeViewHolder.timeView.setText(TimeFormatUtil.formatDate(aunts.get(position).getAdvent_time()));
		analyzeViewHolder.dayView.setText(String.valueOf(aunts.get(position).getJq_day()));
		analyzeViewHolder.cycleView.setText(String.valueOf(aunts.get(position).getZq_day()));

		return convertView;
	}
    /**
     * 
     * @Description 初始化控件
     * @param convertView
     */
	private void initView(AnalyzeViewHolder analyzeViewHolder, View convertView) {
		analyzeViewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
		analyzeViewHolder.dayView = (TextView) convertView.findViewById(R.id.day);
		analyzeViewHolder.cycleView = (TextView) convertView.findViewById(R.id.cycle);
		// getView depends on this tag to get the holder back when the view is recycled.
		convertView.setTag(analyzeViewHolder);

	}

	class AnalyzeViewHolder {
		TextView timeView, dayView, cycleView;
	}

}
