/*
 * Lists reminder texts, each showing who supplied it and how many people use it, and lets the user
 * pick one by tapping its row. The selection is tracked in two ways. The cache map marks the
 * selected position for rows bound later. setSelector keeps the last selected row's views so the
 * next tap can clear their highlight at once. Each tap also passes the chosen tip to the list
 * fragment when one is set.
 */
package com.android.pba.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.AlarmTipEntity;
import com.android.pba.fragment.AlarmTipListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类描述:提醒语的adpater
 * 
 */
public class AlarmTipAdapter extends BaseAdapter {
	private Context context;
	private List<AlarmTipEntity> tips;
	private AlarmTipListFragment fragment;

	public AlarmTipAdapter(Context context, List<AlarmTipEntity> tips) {
		this.context = context;
		this.tips = tips;
	}
	
	public void setAlarmTipListFragment(AlarmTipListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return tips.size();
	}

	@Override
	public Object getItem(int position) {
		return tips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Keyed by position as a string. Holds only the most recently clicked position, which shows as
	 * selected when its row is bound.
	 */
	private Map<String, AlarmTipEntity> cache = new HashMap<String, AlarmTipEntity>();
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TipViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_alarm_tip, null);
			holder = new TipViewHolder();
			initView(convertView, holder);
		} else {
			holder = (TipViewHolder) convertView.getTag();
		}
		
		holder.tipContent.setText(tips.get(position).getTip_content());
		holder.tipUse.setText("(" + tips.get(position).getMember_nickname() + "提供，已被" + tips.get(position).getUse_num() + "人使用)");
		
		// Selection is set one way or the other on every bind, since a recycled row may still be
		// highlighted from another position.
		if (cache.get(String.valueOf(position)) != null) {
			holder.tipContent.setSelected(true);
			holder.tipUse.setSelected(true);
			holder.circleView.setSelected(true);
		}else{
			holder.tipContent.setSelected(false);
			holder.tipUse.setSelected(false);
			holder.circleView.setSelected(false);
		}
		
		// Final copies let the click listener reach this row's views. A new listener replaces the
		// old one on each bind, so it always refers to the position now shown.
		final TextView content = holder.tipContent;
		final TextView use = holder.tipUse;
		final View circle = holder.circleView;
		/** 点击时选中当前提醒语并通知fragment */
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelector(content, use, circle);
				// Clearing first keeps at most one position marked.
				cache.clear();
				cache.put(String.valueOf(position), tips.get(position));
				if(fragment != null) {
					fragment.setSelectedTip(tips.get(position));
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Views of the row last highlighted by a tap; all null until the first tap.
	 */
	private TextView mLastContent;
	private TextView mLastUse;
	private View mLastView;
	
	/**
	 * Clears the previous row's highlight and highlights the tapped views. For example, tapping
	 * row 3 after row 1 unselects row 1's three views and selects row 3's.
	 */
	private void setSelector(TextView content, TextView use, View circle) {
		if (mLastContent != null) {
			mLastContent.setSelected(false);
		}
		
		if (mLastUse != null) {
			mLastUse.setSelected(false);
		}
		
		if (mLastView != null) {
			mLastView.setSelected(false);
		}
		
		circle.setSelected(true);
		content.setSelected(true);
		use.setSelected(true);
		mLastContent = content;
		mLastUse = use;
		mLastView = circle;
	}
	
	static class TipViewHolder {
		TextView tipContent;
		TextView tipUse;
		View circleView;
	}
	
	/**
	 * Stores the holder as the row's tag so getView can reuse the looked-up views for recycled
	 * rows.
	 */
	private void initView(View convertView, TipViewHolder holder) {
		holder.tipContent = (TextView) convertView.findViewById(R.id.tip_content);
		holder.tipUse = (TextView) convertView.findViewById(R.id.tip_use);
		holder.circleView = convertView.findViewById(R.id.circle);
		convertView.setTag(holder);
	}

}
