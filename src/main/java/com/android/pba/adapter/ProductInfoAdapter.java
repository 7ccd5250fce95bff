/*
 * Shows product attribute pairs, with a name and a value in two text views per row. A null list is
 * replaced by an empty one. Both text views are looked up through ViewFinder on every bind instead
 * of through a stored holder.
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
import com.android.pba.c.ViewFinder;
import com.android.pba.entity.Goods_Index;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Goods_Index>  mIndex;
	
	
	
	public ProductInfoAdapter(Context mContext, List<Goods_Index> mIndex) {
		this.mContext = mContext;
		// A null list becomes a new empty ArrayList, so getCount returns 0 instead of failing.
		if (mIndex == null)
			this.mIndex = new ArrayList<Goods_Index>();
		else
			this.mIndex = mIndex;
	}

	@Override
	public int getCount() {
		return mIndex.size();
	}

	@Override
	public Object getItem(int position) {
		return mIndex.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_product_info, null);
		}
		TextView infoType = ViewFinder.findView(convertView,R.id.info_type);
		TextView infoName = ViewFinder.findView(convertView,R.id.info_type_name);
		Goods_Index index = mIndex.get(position);
		// A null or empty name or value shows as blank text.
		infoType.setText(TextUtils.isEmpty(index.getName())?"":index.getName());
		infoName.setText(TextUtils.isEmpty(index.getValue())?"":index.getValue());
		return convertView;
	}

}
