/*
 * Feeds a list of WalletEntity entries, one row each, showing the amount with a 元 suffix and, when
 * both dates exist, a validity range. getView reuses the row views through a ViewHolder, and
 * setTime turns the second-based start and end timestamps into yyyy-MM-dd dates.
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
import com.android.pba.entity.WalletEntity;
import com.android.pba.util.TimeFormatUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CartSpinnerAdapter extends BaseAdapter {

	private Context context;
	private List<WalletEntity> wallets;

	public CartSpinnerAdapter(Context context, List<WalletEntity> wallets) {
		this.context = context;
		this.wallets = wallets;
	}

	@Override
	public int getCount() {
		return wallets.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder vh;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_spinner, null);
			vh = new ViewHolder();
			vh.amount = (TextView) view.findViewById(R.id.money_tv);
			vh.time = (TextView) view.findViewById(R.id.money_time);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// The amount goes through TimeFormatUtil.toIntString before the suffix is added. The list
		// is read by position, so the position must be within wallets.
		vh.amount.setText(TimeFormatUtil.toIntString(wallets.get(i)
				.getAmount()) + "元");
		
		setTime(vh.time, wallets.get(i));
		return view;
	}
	
	private void setTime(TextView time, WalletEntity entity) {
		// The text is cleared first because rows are recycled. Without this, an entry with no
		// dates would still show the previous row's range.
		time.setText("");
		if (entity == null) {
			return;
		}
		if (!TextUtils.isEmpty(entity.getStart_time()) && !TextUtils.isEmpty(entity.getEnd_time())) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Start and end are Unix seconds stored as strings, and multiplying by 1000 gives the
			// milliseconds Date expects. For example, "1700000000" becomes 1700000000000 ms. Dates
			// use the device's default time zone, and a non-numeric value makes Long.parseLong
			// throw NumberFormatException.
			String start = sdf.format(new Date(Long.parseLong(entity.getStart_time())*1000));
			String end = sdf.format(new Date(Long.parseLong(entity.getEnd_time())*1000));
			time.setText("有效期：" + start + " 至 " + end);
		}
	}

	static class ViewHolder {
		TextView amount;
		TextView time;
	}
}
