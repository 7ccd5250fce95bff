/*
 * Shows topic advertisements as rows with a cover image, a circular author avatar, title, content,
 * participant count, author nickname and relative time. getView inflates a row once, caches its
 * child views in a MainTopicViewHolder tag, and rebinds every field from the entity at that
 * position. Tapping a row opens ShareInfoActivity for that entity's share id, flagged as coming
 * from a plate detail.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.entity.AdvertisementEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.TimeFormatUtil;

import java.util.List;

public class MainTopicAdapter extends BaseAdapter{

	private Context context;
	private List<AdvertisementEntity> advertisement;
	
	public MainTopicAdapter(Context context,List<AdvertisementEntity> advertisement){
		this.context = context;
		this.advertisement = advertisement;
	}
	
	@Override
	public int getCount() {
		// The constructor keeps the caller's list itself. Changes the caller makes appear after
		// notifyDataSetChanged.
		return advertisement.size();
	}

	@Override
	public Object getItem(int position) {
		return advertisement.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so an id follows the slot, not the entity, when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainTopicViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MainTopicViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_future_topic_new, null);
			viewHolder.topicImage = (ImageView) convertView.findViewById(R.id.id_img_topic);
			viewHolder.headImage = (ImageView) convertView.findViewById(R.id.id_head_image);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_title);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.id_desc);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.id_time);
			viewHolder.userNameView = (TextView) convertView.findViewById(R.id.id_user_name);
			viewHolder.tagView = (TextView) convertView.findViewById(R.id.id_tag);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (MainTopicViewHolder) convertView.getTag();
		}
		
		// Final so the click listener below captures this row's entity. The listener is replaced
		// on every bind, so a recycled row always opens the entity it currently shows.
		final AdvertisementEntity  mAdvertisementEntity = advertisement.get(position);
		ImageLoader.getInstance().displayImageSource(context, mAdvertisementEntity.getImg(), viewHolder.topicImage);
		ImageLoader.getInstance().displayCircleImage(context, mAdvertisementEntity.getFigure(), viewHolder.headImage);
		viewHolder.titleView.setText(mAdvertisementEntity.getTitle());
		viewHolder.descView.setText(mAdvertisementEntity.getContent());
		
		viewHolder.tagView.setBackgroundResource(R.drawable.shape_topic_pink_bg);
		// The participant label uses the comment count; for example, 12 comments shows "12人参与".
		viewHolder.tagView.setText(mAdvertisementEntity.getComment_count() + "人参与");
		
		viewHolder.userNameView.setText(mAdvertisementEntity.getNickname());// 用户名
		// The raw time value is passed through TimeFormatUtil.formatRelativeTime before display.
		viewHolder.timeView.setText(TimeFormatUtil.formatRelativeTime(mAdvertisementEntity.getTime()));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ShareInfoActivity.class);
                // These two extras are the only data the intent carries. The receiving activity
                // has just the flag and the share id to locate the share.
                i.putExtra("Boolean_From_PlateDetail", true);
                i.putExtra("share_id", mAdvertisementEntity.getShare_id());
                context.startActivity(i);
			}
		});
		return convertView;
	}
	
	class MainTopicViewHolder {
		ImageView topicImage;
		ImageView headImage;
		TextView titleView;
		TextView descView;
		TextView timeView;
		TextView userNameView;
		TextView tagView;
	}
}
