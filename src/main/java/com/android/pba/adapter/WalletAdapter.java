/*
 * Shows wallet entries in a ListView, each with an amount, a validity period and an order-price
 * limit; the period and limit rows are hidden when empty. total is compared with the number of
 * loaded entries. While it is larger, the last row shows a load-more layout whose tap calls
 * RedActivity.getMoreWallets and then hides itself. setTotal changes that count without redrawing
 * the rows.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.WalletEntity;
import com.android.pba.module.red.RedActivity;
import com.android.pba.util.TimeFormatUtil;

import java.util.List;

public class WalletAdapter extends BaseAdapter{

	private Context context;
	private List<WalletEntity> wallets;
	private int total;
	
	public WalletAdapter(Context context,List<WalletEntity> wallets,int total){
		this.context = context;
		this.wallets = wallets;
		this.total = total;
	}
	
	public void setTotal(int total){
		this.total = total;
	}
	
	@Override
	public int getCount() {
		return wallets.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Unlike getItem, which returns null, the id here is the position.
		return position;
	}

	@Override
	public View getView(int i, View v, ViewGroup parent) {
		WalletHolder holder = null;
		if(v == null){
			v = LayoutInflater.from(context).inflate(R.layout.adapter_red, null);
			holder = new WalletHolder();
			holder.amountText = (TextView) v.findViewById(R.id.red_right_tv);
			holder.timeText = (TextView) v.findViewById(R.id.red_time);
			holder.explainText = (TextView) v.findViewById(R.id.red_use_explain);
			
			holder.loadMoreLayout = (LinearLayout) v.findViewById(R.id.red_load_more_layout);
			v.setTag(holder);
		}else{
			holder = (WalletHolder) v.getTag();
		}
		
		// With total 25 and 20 loaded, row 19 shows load-more; with total 20 no row does. Every
		// other row hides it, since recycled views may still show it.
		if(total > wallets.size() && (i+1)==wallets.size()){
			holder.loadMoreLayout.setVisibility(View.VISIBLE);
			final LinearLayout loadMore = holder.loadMoreLayout;
			holder.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cast comes before the instanceof check, so a context that is not a
					// RedActivity throws ClassCastException instead of skipping.
					if((RedActivity)context instanceof RedActivity){
						((RedActivity)context).getMoreWallets();
						// Hidden right after the request, it stays hidden until a later bind of
						// the last row shows it again.
						loadMore.setVisibility(View.GONE);
					}
				}
			});
		}else{
			holder.loadMoreLayout.setVisibility(View.GONE);
		}
		
		WalletEntity wallet = wallets.get(i);
		// An empty or null amount shows "0"; any other amount goes through
		// TimeFormatUtil.toIntString.
		holder.amountText.setText(TextUtils.isEmpty(wallet.getAmount())?"0":TimeFormatUtil.toIntString(wallet.getAmount()));
		String validPeriod = TimeFormatUtil.formatValidPeriod(wallet.getEffective_start_time(), wallet.getEffective_end_time());
		// An empty period from formatValidPeriod hides the time row, and a non-empty one shows it.
		if(TextUtils.isEmpty(validPeriod)){
			holder.timeText.setVisibility(View.GONE);
		}else{
			holder.timeText.setVisibility(View.VISIBLE);
			holder.timeText.setText(validPeriod);
		}
		
		// A missing order-price limit hides the explanation row; any other value is shown as text.
		if(TextUtils.isEmpty(wallet.getLimit_order_price())){
			holder.explainText.setVisibility(View.GONE);
		}else{
			holder.explainText.setVisibility(View.VISIBLE);
			holder.explainText.setText(""+wallet.getLimit_order_price()+"");
		}
		return v;
	}
	
	public class WalletHolder{
		TextView amountText;
		TextView timeText;
		TextView explainText;
		
		LinearLayout loadMoreLayout;
	}

}
