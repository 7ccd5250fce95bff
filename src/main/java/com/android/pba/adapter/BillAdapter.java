/*
 * Renders a list of BillEntity records as rows, each showing an icon, a type label, a formatted
 * time and a signed, colored amount. getView reuses rows through a ViewHolder kept in the view's
 * tag. It then chooses the icon from the type code, the label from getTypeName, and the sign and
 * color from setTextColor. The adapter keeps the caller's list reference, so later changes to that
 * list show up once the adapter is notified.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.BillEntity;
import com.android.pba.util.TimeFormatUtil;

import java.util.List;

public class BillAdapter extends BaseAdapter {
	private Context context;
	private List<BillEntity> bills;

	/**
	 * Stores both arguments as given, and getCount reads the list directly, so the list must be
	 * non-null before the view asks for its size.
	 */
	public BillAdapter(Context context, List<BillEntity> bills) {
		this.context = context;
		this.bills = bills;
	}

	@Override
	public int getCount() {
		return bills.size();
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
		// A fresh row inflates adapter_bill and caches its four child views in a ViewHolder set as
		// the tag, so a recycled row skips the findViewById lookups.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_bill,
					null);
			vh = new ViewHolder();
			vh.image = (ImageView) view.findViewById(R.id.bill_image);
			vh.name = (TextView) view.findViewById(R.id.bill_name);
			vh.time = (TextView) view.findViewById(R.id.bill_time);
			vh.money = (TextView) view.findViewById(R.id.bill_money);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		BillEntity entity = bills.get(i);
		// Codes 1 and 2 get icon_money_big; every other code, including ones getTypeName does not
		// know, gets icon_hongbao.
		if (entity.getType()==1||entity.getType()==2) {
			vh.image.setImageResource(R.drawable.icon_money_big);
		}else{
			vh.image.setImageResource(R.drawable.icon_hongbao);
		}
		
		vh.name.setText(getTypeName(entity.getType()));
		vh.time.setText(TimeFormatUtil.formatDateTime(entity.getAdd_time()));
		setTextColor(entity.getType(), vh.money, entity.getMoney());
		return view;
	}

	private String getTypeName(int type) {
		// Codes outside 1–4 and 11–15 reach the default branch and leave the label blank.
		String value = "";
		switch (type) {
		case 1:
			value = "余额充值";
			break;
		case 2:
			value = "余额支付";
			break;
		case 3:
			value = "余额赠送";
			break;
		case 4:
			value = "余额退款";
			break;
		case 11:
			value = "红包兑换";
			break;
		case 12:
			value = "红包领取";
			break;
		case 13:
			value = "红包支付";
			break;
		case 14:
			value = "红包赠送";
			break;
		case 15:
			value = "红包退回";
			break;
		default:
			break;
		}
		return value;
	}

	private void setTextColor(int type, TextView moneyText, String money) {
		// Codes 1, 4, 11, 12 and 15 show red with a "+" prefix, 2, 3 and 13 show green with "-",
		// and 14 shows green with "+". For example, type 2 with money "10.00" displays "-10.00" in
		// green. Any other code changes nothing, so the view keeps the text and color it last had.
		switch (type) {
		case 1:
			moneyText.setTextColor(context.getResources().getColor(
					R.color.pba_color_red));
			moneyText.setText("+"+money);
			break;
		case 2:
			moneyText.setTextColor(context.getResources().getColor(
					R.color.pba_color_green));
			moneyText.setText("-"+money);
			break;
		case 3:
			moneyText.setTextColor(context.getResources().getColor(
					R.color.pba_color_green));
			moneyText.setText("-"+money);
			break;
		case 4:
			moneyText.setTextColor(context.getResources().getColor(
					R.color.pba_color_red));
			moneyText.setText("+"+money);
			break;
		case 11:
			moneyText.setTextColor(context.getResources().getColor(
					R.color.pba_color_red));
			moneyText.setText("+"+money);
			break;
		case 12:
			moneyText.setTextColor(context.getResources().getColor(
					R.color.pba_color_red));
			moneyText.setText("+"+money);
			break;
		case 13:
			moneyText.setTextColor(context.getResources().getColor(
					R.color.pba_color_green));
			moneyText.setText("-"+money);
			break;
		case 14:
			moneyText.setTextColor(context.getResources().getColor(
					R.color.pba_color_green));
			moneyText.setText("+"+money);
			break;
		case 15:
			moneyText.setTextColor(context.getResources().getColor(
					R.color.pba_color_red));
			moneyText.setText("+"+money);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the four child views of one row so a recycled row can be rebound without looking them
	 * up again.
	 */
	class ViewHolder {
		ImageView image;
		TextView name;
		TextView time;
		TextView money;
	}

}
