/*
 * Turns a list of VideoEntity items into rows that show a cover image, title, short title and play
 * count; tapping a row opens that video's detail screen. The list passed to the constructor is
 * kept by reference, so the owning screen changes it and calls notifyDataSetChanged to refresh the
 * rows.
 */
package com.android.pba.module.video;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.ViewFinder;
import com.android.pba.entity.VideoEntity;
import com.android.pba.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * MoreVideos 适配器
 * 
 */
public class MoreVideoAdapter extends BaseAdapter {

	private Context mContext;
	private List<VideoEntity> mVideos = new ArrayList<VideoEntity>();

	/**
	 * Stores the caller's own list in place of the empty default, so the list the activities fill
	 * is the list shown here.
	 */
	public MoreVideoAdapter(Context context, List<VideoEntity> shops) {
		this.mContext = context;
		this.mVideos = shops;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is and only a missing row is inflated. Child views are then
		// looked up by id through ViewFinder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.include_hot_video_itme, null);
		}

		ImageView iv_video_img = ViewFinder.findViewCached(convertView, R.id.iv_video_img);
		TextView tv_video_title = ViewFinder.findViewCached(convertView, R.id.tv_video_title);
		TextView tv_video_desc = ViewFinder.findViewCached(convertView, R.id.tv_video_desc);
		TextView tv_play_times = ViewFinder.findViewCached(convertView, R.id.tv_play_times);

		final VideoEntity video = getItem(position);
		ImageLoader.getInstance().displayImage(mContext, video.getVideo_pics(), iv_video_img);
		tv_video_title.setText(video.getVideo_title());
		tv_video_desc.setText(video.getVideo_shorttitle());
		tv_play_times.setText(video.getSee_count());

		// A new listener is set on every bind, so a recycled row opens the video it now shows
		// rather than the one it was created for.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VideoDetailActivity.class);
				// The whole entity is passed as an extra, so VideoEntity must be Serializable or
				// Parcelable for this putExtra overload to compile.
				intent.putExtra("video_extra", video);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return mVideos.size();
	}

	@Override
	public VideoEntity getItem(int position) {
		return mVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
