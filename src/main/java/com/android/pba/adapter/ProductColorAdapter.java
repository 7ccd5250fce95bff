/*
 * Offers product colours as a single-select list. selectPostion chooses which row is selected when
 * rows are bound, and getView remembers that row's layout in mSelectLayout. A tap moves the
 * selected state from the remembered layout to the tapped one and reports the position to the
 * listener. A change made through setSelectPostion shows only when rows are next bound.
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
import com.android.pba.entity.Goods_Color;

import java.util.List;

public class ProductColorAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Goods_Color> colors;
	private OnColorSelectListener listener;
	private LinearLayout mSelectLayout;
	
	/**
	 * An int field starts at 0, so the first row is selected until setSelectPostion sets another
	 * index.
	 */
	private int selectPostion;
	
	public interface OnColorSelectListener{
		public void onColorSelected(int position);
	}
	
	public void setSelectPostion(int selectPostion) {
		this.selectPostion = selectPostion;
	}



	public void setSelectListener(OnColorSelectListener listener){
		this.listener = listener;
	}
	
	public ProductColorAdapter(Context mContext, List<Goods_Color> colors) {
		this.mContext = mContext;
		this.colors = colors;
	}
	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public Object getItem(int position) {
		return colors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ProductColorViewHolder holder;
		if (convertView == null) {
			holder = new ProductColorViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_product_color, null);
			holder.colorName = (TextView) convertView.findViewById(R.id.color_type_name);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.adapter_product_layout);
			convertView.setTag(holder);
		}else {
			holder = (ProductColorViewHolder) convertView.getTag();
		}
		Goods_Color color = colors.get(position);
		// A null or empty colour name shows blank.
		holder.colorName.setText(TextUtils.isEmpty(color.getColor_name())?"":color.getColor_name());
		if(position == selectPostion){
			holder.layout.setSelected(true);
			// The selected row's layout is remembered so a later tap can clear its selected state
			// without rebinding the list.
			mSelectLayout = holder.layout;
		}else{
			holder.layout.setSelected(false);
		}
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the views change here. selectPostion keeps its old value, and the next bind
				// selects rows by that value.
				mSelectLayout.setSelected(false);
				v.setSelected(true);
				mSelectLayout = (LinearLayout) v;
				if(listener != null)
					listener.onColorSelected(position);
			}
		});
		return convertView;
	}
	private static class ProductColorViewHolder{
		TextView colorName;
		LinearLayout layout;
	}
}
