/*
 * Binds a list of MineListEntity entries to icon-and-label rows, one row per entry, reusing
 * recycled rows through a view holder kept in the row's tag.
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
import com.android.pba.entity.MineListEntity;

import java.util.List;

public class PlatformAdapter extends BaseAdapter {
	private List<MineListEntity> mles;
	private Context mContext;
	
	public PlatformAdapter(Context context,List<MineListEntity> mles){
		this.mContext = context;
		this.mles = mles;
	}

	@Override
	public int getCount() {
		return mles.size();
	}

	@Override
	public Object getItem(int position) {
		return mles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlatformViewHolder holder = null;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			holder = new PlatformViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_platform, null);
			holder.shareIcon = (ImageView) convertView.findViewById(R.id.share_btn);
			holder.shareText = (TextView) convertView.findViewById(R.id.share_text);
			convertView.setTag(holder);
		} else {
			holder = (PlatformViewHolder) convertView.getTag();
		}

		MineListEntity le = mles.get(position);

		// getUrl is passed to setImageResource, so it must hold a drawable resource id rather than
		// a web address.
		holder.shareIcon.setImageResource(le.getUrl());
		holder.shareText.setText(le.getName());
		return convertView;
	}

	final class PlatformViewHolder {
		ImageView shareIcon;
		TextView shareText;
	}
}
