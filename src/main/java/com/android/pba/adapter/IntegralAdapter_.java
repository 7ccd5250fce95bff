/*
 * Lists point log entries, each showing a formatted time, a remark, the signed amount and an add
 * or reduce icon. Rows are recycled through a view holder kept in the view's tag. Child views are
 * therefore looked up only when a row is first inflated.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.IntegralEntity;
import com.android.pba.util.CommonUtils;

import java.util.List;

/**适配器***/

public class IntegralAdapter_ extends BaseAdapter {
	private List<IntegralEntity.point_log> list;
	private Activity context;

	public IntegralAdapter_(Activity context,List<IntegralEntity.point_log> list){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		IntegralViewHolder holder;
		if(view == null){
			holder = new IntegralViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_integral_, null);
			holder.timeView = (TextView) view.findViewById(R.id.integeral_time);
			holder.contentView = (TextView) view.findViewById(R.id.integral_content);
			holder.numberView = (TextView) view.findViewById(R.id.integernal_number);
			holder.iconView = (ImageView) view.findViewById(R.id.integral_image);
			view.setTag(holder);
		}else{
			holder = (IntegralViewHolder) view.getTag();
		}
		
		IntegralEntity.point_log log = list.get(i);
		// The add time is formatted as year.month.day hour:minute by CommonUtils.formatTimestamp.
		holder.timeView.setText(CommonUtils.formatTimestamp(log.getAdd_time(),"yyyy.MM.dd HH:mm"));
		holder.numberView.setText(log.getContent());
		holder.contentView.setText(log.getRemark());
		
		// An amount string that starts with "+" gets the add icon and the first color. A null
		// amount, or any other prefix such as "-20", gets the reduce icon and the second color.
		if(log.getContent() != null && log.getContent().startsWith("+")){
			holder.iconView.setBackgroundResource(R.drawable.icon_integral_add);
			holder.numberView.setTextColor(0xFFFF498C);
		}else{
			holder.iconView.setBackgroundResource(R.drawable.icon_integral_reduce);
			holder.numberView.setTextColor(0xFF3AD755);
		}

		return view;
	}
	
	private static class IntegralViewHolder{
		public TextView timeView;
		public TextView contentView;
		public TextView numberView;
		private ImageView iconView;
	}
	
}
