/*
 * Lists conditions, where index splits rows into two groups. Row 0 always shows a heading, and row
 * index shows a second heading. Rows before index show a completion label taken from
 * getIs_complete. setIndex changes the split, and callers must then call notifyDataSetChanged for
 * rows to redraw.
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
import com.android.pba.entity.BeautyApplyEntity.BeaultyApplyItem;

import java.util.List;

public class BeautyApplyAdapter extends BaseAdapter {
	private Context context;
	private List<BeaultyApplyItem> bills;
	/**选中的**/
	private int index;
	
	public BeautyApplyAdapter(Context context, List<BeaultyApplyItem> bills, int index) {
		super();
		this.context = context;
		this.bills = bills;
		this.index = index;
	}
	
	@Override
	public int getCount() {
		return bills.size();
	}

	public void setIndex(int i) {
		index = i;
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
		ApplyViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_beauty_apply, null);
			holder = new ApplyViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
			holder.finishView = (TextView) convertView.findViewById(R.id.item_isfinish);
			holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
			holder.tipView = (TextView) convertView.findViewById(R.id.tiao);
			convertView.setTag(holder);
		} else {
			holder = (ApplyViewHolder) convertView.getTag();
		}
		BeaultyApplyItem bill = bills.get(position);
		Log.i("test", "test = " + index + "bills = " + position);
		holder.titleView.setText(bill.getCondition_name());
		// Example: with index 3, rows 0 and 3 get headings and rows 0 to 2 get labels. With index
		// 0, row 0 takes the first branch, so the second heading never appears.
		if (position == 0) {
			holder.titleLayout.setVisibility(View.VISIBLE);
			holder.tipView.setText("您需要满足以下条件:");
		} else {
			if (position == index) {
				holder.titleLayout.setVisibility(View.VISIBLE);
				holder.tipView.setText("您还需要满足以下条件:");
			} else {
				holder.titleLayout.setVisibility(View.GONE);
			}
		}

		// A value of "1" gives the achieved text in one colour. Any other non-null value gives the
		// not-achieved text in another colour. Null leaves a visible but empty label.
		if (position < index) {
			holder.finishView.setVisibility(View.VISIBLE);
			if (bill.getIs_complete() != null && bill.getIs_complete().equals("1")) {
				holder.finishView.setText("已达成");
				holder.finishView.setTextColor(0xffff82ab);
			} else {
				if (bill.getIs_complete() != null) {
					holder.finishView.setText("未达成");
					holder.finishView.setTextColor(0xff3ab755);
				} else {
					// Clearing the text stops a recycled row from showing the label of a row it
					// displayed earlier.
					holder.finishView.setText("");
				}
			}
		} else {
			// Visibility is set on every path because recycled rows keep their previous state.
			holder.finishView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ApplyViewHolder {
		TextView titleView, finishView, tipView;
		LinearLayout titleLayout;
	}

}
