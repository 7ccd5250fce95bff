/*
 * Binds point log records into rows showing the formatted add time, the content and the remark.
 * Each inflated row stores a holder as its tag, so recycled rows skip the view lookups.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.CommonUtils;
import com.android.pba.entity.IntegralEntity;

import java.util.List;

public class IntegralAdapter extends BaseAdapter {
	private Activity context;
	private List<IntegralEntity.point_log> list;

	/**
	 * The list is kept by reference, so the caller's later changes show once notifyDataSetChanged
	 * is called.
	 */
	public IntegralAdapter(Activity context, List<IntegralEntity.point_log> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int idx) {
		return list.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		// The row position doubles as the item id.
		return idx;
	}

	@Override
	public View getView(int idx, View v, ViewGroup arg2) {	
		IntegralViewHolder holder=null;
		//实例化
		if(null==v){
			holder=new IntegralViewHolder();
			v=LayoutInflater.from(context).inflate(R.layout.adapter_integral, null);
			holder.timeText=(TextView) v.findViewById(R.id.integraladapter_tv_time);
			holder.contentText=(TextView) v.findViewById(R.id.integraladapter_tv_content);
			holder.logText=(TextView) v.findViewById(R.id.integraladapter_tv_log);
			v.setTag(holder);
		}else{
			holder=(IntegralViewHolder) v.getTag();
		}
		//内容绑定
		IntegralEntity.point_log entity=list.get(idx);
		// The add time is shown with the pattern year.month.day hour:minute.
		holder.timeText.setText(CommonUtils.formatTimestamp(entity.getAdd_time(), "yyyy.MM.dd HH:mm"));
		holder.contentText.setText(entity.getContent());
		holder.logText.setText(entity.getRemark());

		return v;
	}
	
	/**
	 * Static, so it holds no reference to the adapter.
	 */
	private static class IntegralViewHolder{
	        public TextView timeText;
	        public TextView contentText;
	        public TextView logText;
	}

}
