/*
 * Shows per-period points bills: each row gives the month and the year of an entry's start time,
 * and the points gained and spent. Row views are recycled through a view holder kept as the view's
 * tag.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.IntegerBillEntity;
import com.android.pba.util.TimeFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterIntegerBill extends BaseAdapter {

	private List<IntegerBillEntity> infos;

	private Context context;

	public AdapterIntegerBill(Context context, List<IntegerBillEntity> infos) {
		super();
		this.context = context;
		// A null list is replaced by a private empty list, so getCount returns 0 instead of
		// throwing.
		if (infos == null) {
			this.infos = new ArrayList<IntegerBillEntity>();
		} else {
			this.infos = infos;
		}
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IntegerBillViewHolder holder = null;
		// Views are looked up once per inflated row and reused from the tag afterwards.
		if (convertView == null) {
			holder = new IntegerBillViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_integerbill, null);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.bill_time);
			holder.processView = (TextView) convertView
					.findViewById(R.id.bill_time_process);
			holder.getNumView = (TextView) convertView
					.findViewById(R.id.bill_get_num);
			holder.useNumView = (TextView) convertView
					.findViewById(R.id.bill_use_num);
			convertView.setTag(holder);
		} else {
			holder = (IntegerBillViewHolder) convertView.getTag();
		}

		IntegerBillEntity entity = infos.get(position);
		holder.timeView.setText(TimeFormatUtil.formatMonth(entity
				.getStart_time()));
		// The year of the same start time is shown with the "年" (year) suffix, under the month
		// text above.
		holder.processView.setText(TimeFormatUtil.formatYear(entity
				.getStart_time()) + "年");
		// Gained and spent totals are shown exactly as the entity holds them, with no formatting.
		holder.getNumView.setText(entity.getGet_integral_total());
		holder.useNumView.setText(entity.getUse_integral_total());
		return convertView;
	}

	private class IntegerBillViewHolder {
		public TextView timeView;
		public TextView processView;
		public TextView getNumView;
		public TextView useNumView;
	}

}
