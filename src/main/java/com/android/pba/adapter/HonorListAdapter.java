/*
 * Binds HonorListEntity items into rows showing an icon, a name and a description, and reuses
 * views through a holder stored as the row tag. Tapping a row opens HonorActivity with that
 * entry's id.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.HonorActivity;
import com.android.pba.entity.HonorListEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;

import java.util.List;

public class HonorListAdapter extends BaseAdapter {

	private List<HonorListEntity> honorLists;
	private Context context;
	
	
	public HonorListAdapter(Context context, List<HonorListEntity> entities){
		this.context = context;
		this.honorLists = entities;
	}
	
	@Override
	public int getCount() {
		return honorLists.size();
	}

	@Override
	public HonorListEntity getItem(int idx) {
		return honorLists.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		// The row position doubles as the item id.
		return idx;
	}

	@Override
	public View getView(final int idx, View v, ViewGroup container) {
		HonorListViewHolder holder = null;
		// Finds the views once per inflated row. Recycled rows take them from the tag.
		if(v == null){
			holder = new HonorListViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.adapter_honor_list, null);
			holder.icon = (ImageView)v.findViewById(R.id.honor_imageview);
			holder.nameText = (TextView)v.findViewById(R.id.honor_name);
			holder.descText = (TextView)v.findViewById(R.id.honor_desc);
			holder.itemLayout = (RelativeLayout)v.findViewById(R.id.honor_list_item);
			v.setTag(holder);
		}else{
			holder = (HonorListViewHolder) v.getTag();
		}
		final HonorListEntity entity = getItem(idx);
		ImageLoader.getInstance().displayImage(context, entity.getIcon(), holder.icon);
		holder.nameText.setText(entity.getName());
		holder.descText.setText(entity.getDesc());
		// A new listener on each bind captures this row's entity, so a recycled row opens the
		// entry it currently shows.
		holder.itemLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HonorActivity.class);
				intent.putExtra("id", entity.getId());
				context.startActivity(intent);
			}
		});	
		
		return v;
	}
	
	
	/**
	 * Caches the row's views, so findViewById runs only when a row is inflated.
	 */
	class HonorListViewHolder{
		ImageView icon;
		TextView nameText, descText;
		RelativeLayout itemLayout;
	}

}
