/*
 * Binds after-sale application records to list rows, showing each record's status text, goods
 * count, order number, request type and formatted submission time. Rows are inflated once, and
 * their child views are cached in a holder stored in the view tag, then refilled on each bind.
 * Tapping a row opens AfterSaleOrderRecordActivity with the record's feedback id and a status
 * label derived from its feedback status.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.AfterSaleOrderRecordActivity;
import com.android.pba.entity.ApplyEntity;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.TimeFormatUtil;

import java.util.List;

public class ApplyAdapter extends BaseAdapter {

	private Context context;
	private List<ApplyEntity> applies;

	public ApplyAdapter(Context context, List<ApplyEntity> applies) {
		this.context = context;
		this.applies = applies;
	}

	@Override
	public int getCount() {
		return applies.size();
	}

	@Override
	public Object getItem(int position) {
		return applies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplyViewHolder viewHolder;
		// Only a missing recycled view triggers inflation; a reused row keeps its holder in the
		// tag, so every field set below must be set on every bind to overwrite the previous
		// record's values.
		if (convertView == null) {
			viewHolder = new ApplyViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_apply_list, null);
			viewHolder.statusView = (TextView) convertView.findViewById(R.id.order_style_);
			viewHolder.goodsImage = (ImageView) convertView.findViewById(R.id.good_image);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.functionView = (TextView) convertView.findViewById(R.id.function);
			viewHolder.moneyView = (TextView) convertView.findViewById(R.id.money);
			viewHolder.accountColorView = (TextView) convertView.findViewById(R.id.account_color);
			viewHolder.numView = (TextView) convertView.findViewById(R.id.num);
			viewHolder.typeView = (TextView) convertView.findViewById(R.id._money);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.apply_time);
			viewHolder.actionImage = (ImageView) convertView.findViewById(R.id.btn2);
			viewHolder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.applyAdapter_rl_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ApplyViewHolder) convertView.getTag();
		}

		final ApplyEntity apply = applies.get(position);
		// Each empty text field becomes an empty label, so a recycled row never keeps the previous
		// record's text.
		viewHolder.statusView.setText(TextUtils.isEmpty(apply.getFeedback_status_cn()) ? "" : apply.getFeedback_status_cn());
		// The goods count is wrapped in a fixed prefix and suffix, so a count of "3" shows as
		// 共3件商品.
		viewHolder.accountColorView.setText(TextUtils.isEmpty(apply.getGoods_total_num()) ? "" : "共" + apply.getGoods_total_num() + "件商品");
		viewHolder.numView.setText(TextUtils.isEmpty(apply.getOrder_sn()) ? "" : apply.getOrder_sn());
		viewHolder.typeView.setText(apply.getFeedback_type_cn());
		// The raw add_time is passed to TimeFormatUtil.formatFullDateTime only when it is
		// non-empty.
		viewHolder.timeView.setText(TextUtils.isEmpty(apply.getAdd_time()) ? "" : TimeFormatUtil.formatFullDateTime(apply.getAdd_time()));
		
		// A fresh listener on every bind captures this position's record, since the layout may
		// have shown another record before.
		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AfterSaleOrderRecordActivity.class);
				intent.putExtra("feedback_id", apply.getFeedback_id());//申请单id
				// The status extra is the display label that TextFormatUtils.getOrderStatusText
				// produces from feedback_status.
				intent.putExtra("status", TextFormatUtils.getOrderStatusText(apply.getFeedback_status()));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private static final class ApplyViewHolder {
		TextView statusView;
		ImageView goodsImage;
		TextView nameView;
		TextView functionView;
		TextView moneyView;
		TextView accountColorView;
		TextView numView;
		TextView typeView;
		TextView timeView;
		ImageView actionImage;
		public RelativeLayout itemLayout;
	}

	private String getTypeName(String typeId){
		String type = "";
		if(typeId.equals("10")) {
			type = "退换货";
		}else if(typeId.equals("20")) {
			type = "退款";
		}else if(typeId.equals("30")) {
			type = "产品问题";
		}else if(typeId.equals("40")) {
			type = "未收到货";
		}
		return type;
	}
}
