/*
 * Feeds a row of circular avatars for the users who praised an item. Each row is one PriseUserInfo
 * from the list given at construction, and getView inflates or reuses a row and then loads that
 * user's avatar or a default face.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.image.ImageLoader;

import java.util.List;

public class DaliyHeadPriseAdapter extends BaseAdapter
{
	/**
	 * Kept as passed in, and getCount reads its size on every call, so the caller's edits show up
	 * after notifyDataSetChanged.
	 */
	private List<DailyMakeUpEntity.PriseUserInfo> praises;
	private Context context;
	
	public DaliyHeadPriseAdapter(Context context , List<DailyMakeUpEntity.PriseUserInfo> praises)
	{
		this.context = context;
		this.praises = praises;
	}

	@Override
	public int getCount()
	{
		return praises.size();
	}

	@Override
	public Object getItem(int position)
	{
		return praises.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AvatarViewHolder holder;
		if (convertView == null)
		{
			holder = new AvatarViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_comment_prise, null);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.user_prise_header);
			convertView.setTag(holder);
		}
		else
		{
			holder = (AvatarViewHolder) convertView.getTag();
		}
		// A blank avatar URL gets the default face. Setting that face explicitly also replaces
		// whatever image a reused row still shows.
		if (!TextUtils.isEmpty(praises.get(position).getAvatar())) {
			ImageLoader.getInstance().displayCircleImage(context, praises.get(position).getAvatar() + "!appavatar", holder.avatarView);
		} else {
			holder.avatarView.setImageResource(R.drawable.no_face_circle);
		}

		return convertView;
	}
	private static class AvatarViewHolder
	{
		ImageView avatarView;
	}

}
