/*
 * Binds redemption code records to rows showing an advertising image, the goods name, the code in
 * a ScrollTextView and an expiry line, caching each row's child views in a tag holder so recycled
 * rows are only refilled.
 */
package com.android.pba.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.BeanCode;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.view.ScrollTextView;

import java.util.List;

public class BeanCodeAdapter extends BaseAdapter {
	private List<BeanCode> beanCodes;
	private Context context;

	public BeanCodeAdapter(Context context, List<BeanCode> beanCodes) {
		this.context = context;
		this.beanCodes = beanCodes;
	}
	
	@Override
	public int getCount() {
		return beanCodes.size();
	}

	@Override
	public BeanCode getItem(int position) {
		return beanCodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Values are passed through without empty checks; the expiry is formatted by
	 * TimeFormatUtil.formatDateTimeDash and prefixed with a fixed validity label.
	 */
	@SuppressLint("DefaultLocale") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BeanCodeViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new BeanCodeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bean_code, null);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.good_iamge);
			viewHolder.goodsStatus = (TextView)convertView.findViewById(R.id.good_status);
			viewHolder.codeView = (ScrollTextView)convertView.findViewById(R.id.bean_code_num);
			viewHolder.validityText = (TextView)convertView.findViewById(R.id.validity);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (BeanCodeViewHolder)convertView.getTag();
		}
		
		BeanCode beanCode = beanCodes.get(position);
		// The image is requested on every bind, so a recycled row replaces the previous record's
		// picture.
		ImageLoader.getInstance().displayImage(context, beanCode.getAdvertising_photo(), viewHolder.image);
		viewHolder.goodsStatus.setText(beanCode.getGoods_name());
		viewHolder.codeView.setText(beanCode.getMa());
		viewHolder.validityText.setText("有效期至："+TimeFormatUtil.formatDateTimeDash(beanCode.getExpires()));
		
		return convertView;
	}

	class BeanCodeViewHolder {
		ImageView image;
		TextView goodsStatus;
		ScrollTextView codeView;
		TextView validityText;
	}
}
