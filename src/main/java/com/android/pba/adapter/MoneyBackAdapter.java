/*
 * Lists MoneyBackEntity records, one row each, with the status, the type and a formatted update
 * time. Rows are reused through a holder stored on the row tag. Status and type strings are shown
 * exactly as the entity holds them.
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
import com.android.pba.util.CommonUtils;
import com.android.pba.entity.MoneyBackEntity;

import java.util.List;

public class MoneyBackAdapter extends BaseAdapter{
	private List<MoneyBackEntity> mbes;
	private Context context;
	
	
	public MoneyBackAdapter(Context context, List<MoneyBackEntity> mbes) {
		super();
		this.context = context;
		this.mbes = mbes;
	}

	@Override
	public int getCount() {
		return mbes.size();
	}

	@Override
	public Object getItem(int position) {
		return mbes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoneyBackViewHolder holder;
		if (convertView == null) {
			holder = new MoneyBackViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_money, null);
			holder.status = (TextView) convertView.findViewById(R.id.num);
			holder.money = (TextView) convertView.findViewById(R.id._money);
			holder.applyTime = (TextView) convertView.findViewById(R.id.apply_time);
			convertView.setTag(holder);
		}else {
			holder = (MoneyBackViewHolder) convertView.getTag();
		}
		MoneyBackEntity entity = mbes.get(position);
		// The view with id num gets the return status, and the view with id _money gets the return
		// type.
		holder.status.setText(entity.getReturn_status());
		holder.money.setText(entity.getReturn_type());
		// A null or empty update time shows blank instead of being formatted. Otherwise it is
		// formatted as "yyyy-MM-dd HH:mm:ss".
		holder.applyTime.setText(TextUtils.isEmpty(entity.getUpdate_time())?"":CommonUtils.formatTimestamp(entity.getUpdate_time(), "yyyy-MM-dd HH:mm:ss"));
		return convertView;
	}
	
	class MoneyBackViewHolder{
		TextView  money,status,applyTime;
	}

}
