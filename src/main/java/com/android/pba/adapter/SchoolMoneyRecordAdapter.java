/*
 * Shows a money record table. Position 0 is a grey header row with column titles, and every later
 * position shows date, amount, balance and status from a SchoolMonerRecordEntity, with the status
 * colored by cash status. Column widths come from one width unit computed in the constructor. The
 * entry at index 0 of the list is never displayed, because the header takes its slot.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.entity.SchoolMonerRecordEntity;

import java.util.List;

public class SchoolMoneyRecordAdapter extends BaseAdapter {
	private Context context;
	private List<SchoolMonerRecordEntity> relations;
	private int width;

	public SchoolMoneyRecordAdapter(Context context, List<SchoolMonerRecordEntity> relations) {
		super();
		this.context = context;
		this.relations = relations;
		// One tenth of the screen width minus 20px, computed once; e.g. 1080px gives 106, so date
		// 318, money 162, status 172 and balance 136px.
		width = (UIApplication.ScreenWidth - 20) / 10;
	}

	@Override
	public int getCount() {
		return relations.size();
	}

	@Override
	public Object getItem(int position) {
		return relations.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the header view, whose background and text colors data rows never
		// reset, from being recycled into a data row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		SchoolMoneyRecordViewHolder holder;
		if(convertView == null){
			holder = new SchoolMoneyRecordViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_school_money_record, null);
			holder.container = (LinearLayout)convertView.findViewById(R.id.main);
			holder.date = (TextView)convertView.findViewById(R.id.record_date);
			holder.money = (TextView)convertView.findViewById(R.id.record_money);
			holder.balance = (TextView)convertView.findViewById(R.id.record_remoney);
			holder.status = (TextView)convertView.findViewById(R.id.record_status);
			convertView.setTag(holder);
		}else{
			holder = (SchoolMoneyRecordViewHolder)convertView.getTag();
		}
		// Widths are set on every bind, so recycled rows stay the same size as new ones.
		holder.date.setWidth(width * 3);
		holder.money.setWidth(width * 2 - 50);
		holder.status.setWidth(width * 2 - 40);
		holder.balance.setWidth(width * 1 +30);
		Log.i("test", "width = " + width);
		if(arg0 == 0){
			// The first row is the table header
			holder.container.setBackgroundColor(0xffe2e2e2);
			holder.date.setText("日期");
			holder.money.setText("金额");
			holder.status.setText("状态");
			holder.balance.setText("余额");
			holder.date.setTextColor(0xff535353);
			holder.money.setTextColor(0xff535353);
			holder.status.setTextColor(0xff535353);
			holder.balance.setTextColor(0xff535353);
		}else{
			// Data rows read the same index as the position, so display starts at the list's
			// second entry.
			SchoolMonerRecordEntity relation = relations.get(arg0);
			holder.date.setText(TimeFormatUtil.formatDate(relation.getAdd_time()));
			holder.money.setText(relation.getMoney());
			holder.balance.setText(relation.getBalance());
			holder.status.setText(relation.getStatus_content());
			// The status string is parsed with Integer.valueOf; 0 and 1 give green, 2 pink and 3 a
			// deeper pink, while any other number keeps the text color left over from the previous
			// bind, and a null or non-numeric value throws NumberFormatException.
			switch (Integer.valueOf(relation.getCash_status())){
				case 0:
					holder.status.setTextColor(0xff3ad755);
					break;
				case 1:
					holder.status.setTextColor(0xff3ad755);
					break;
				case 2:
					holder.status.setTextColor(0xffff82ab);
					break;
				case 3:
					holder.status.setTextColor(0xffff498c);
					break;
			}
		}
		return convertView;
	}

	class SchoolMoneyRecordViewHolder {
		LinearLayout container;
		TextView date;
		TextView money;
		TextView status;
		TextView balance;
	}
}
