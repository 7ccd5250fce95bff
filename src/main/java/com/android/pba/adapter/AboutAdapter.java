/*
 * Binds a list of AboutEntity items to single-line rows, showing each item's name and coloring the
 * text by its type. Row views are recycled through a small view holder.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.AboutEntity;

import java.util.List;

/**
 * 关于  adapter
 * 
 */
public class AboutAdapter extends BaseAdapter {

	private List<AboutEntity> abouts;
	private Context context;
	
	public AboutAdapter(Context context,List<AboutEntity> abouts) {
		super();
		this.context = context;
		this.abouts = abouts;
	}

	@Override
	public int getCount() {
		return abouts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AboutViewHolder holder = null;
		// A new row is inflated and its name view looked up once; the holder is stored as the tag
		// so recycled rows skip the lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_about_item, null);
			holder = new AboutViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}else {
			holder = (AboutViewHolder) convertView.getTag();
		}
		
		AboutEntity aboutEntity = abouts.get(position);
		holder.nameView.setText(aboutEntity.getName());
		// Only types 0, 1 and 2 set a color; for any other type the text keeps whatever color the
		// layout or an earlier bind of this recycled view gave it.
		if(aboutEntity.getType() == 0) {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.new_share_type));
		}else if(aboutEntity.getType() == 1) {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.blue_));
		}else if(aboutEntity.getType() == 2) {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
		}
		
		return convertView;
	}

	static class AboutViewHolder {
		TextView nameView;
	}
}
