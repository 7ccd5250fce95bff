/*
 * Shows an after-sale conversation log, one remark per row. The user's own remarks appear as pink
 * bubbles and the after-sale center's as gray ones. The member id on each remark picks the style.
 * Center remarks have their time wrapped in gray HTML with a service label by makeUpPbaTime.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.RemarkEntity;
import com.android.pba.util.CommonUtils;

import java.util.List;

/**
 * 售后记录
 * 
 */
public class AfterSaleLogAdapter extends BaseAdapter {
	private Activity context;
	private List<RemarkEntity> list;

	public AfterSaleLogAdapter(Activity context, List<RemarkEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AfterSaleLogViewHolder holder = null;
		if (convertView == null) {
			holder = new AfterSaleLogViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_aftersalelog, null);
			holder.contentText = (TextView) convertView.findViewById(R.id.user_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.user_time);
			holder.remarkLayout = (LinearLayout) convertView.findViewById(R.id.user_remark);
			convertView.setTag(holder);
		} else {
			holder = (AfterSaleLogViewHolder) convertView.getTag();
		}
		// A null remark, an empty member id or a negative one matches neither branch, so a
		// recycled row keeps its previous text and background; a non-numeric member id makes
		// parseInt throw NumberFormatException.
		final RemarkEntity info = list.get(position);
		// memberId为0 为售后中心 大于0则为自己
		if (info != null && !TextUtils.isEmpty(info.getMember_id()) && Integer.parseInt(info.getMember_id()) > 0) {
			holder.contentText.setText(info.getRemark());
			// Own remarks show the formatted timestamp alone, and an empty time shows an empty
			// string.
			holder.timeText.setText(TextUtils.isEmpty(info.getAdd_time()) ? "" : CommonUtils.formatTimestamp(info.getAdd_time(), "yyyy-MM-dd HH:mm:ss"));
			holder.remarkLayout.setBackgroundResource(R.drawable.dialog_pink);
		} else if (info != null && !TextUtils.isEmpty(info.getMember_id()) && Integer.parseInt(info.getMember_id()) == 0) {
			holder.contentText.setText(info.getRemark());
			holder.timeText.setText(TextUtils.isEmpty(info.getAdd_time()) ? "" : makeUpPbaTime(info.getAdd_time()));
			holder.remarkLayout.setBackgroundResource(R.drawable.dialog_gray);
		}	
		return convertView;
	}

	/**
	 * Appends the after-sale center label to the formatted timestamp inside a gray font tag;
	 * Html.fromHtml turns the tag into a color span.
	 */
	private Spanned makeUpPbaTime(String time) {
		return Html.fromHtml("<font color='#b9b9b9'>" + CommonUtils.formatTimestamp(time, "yyyy-MM-dd HH:mm:ss") + " Shopbox售后中心" + "</font>");
	}

	final class AfterSaleLogViewHolder {
		TextView contentText;
		TextView timeText;
		LinearLayout remarkLayout;

	}
}
