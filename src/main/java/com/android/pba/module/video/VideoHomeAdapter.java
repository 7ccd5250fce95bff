/*
 * Turns each video category into one list row: the category title, a link to more of that
 * category, and up to four video slots. The adapter holds the same list object the activity fills,
 * so it has no copy of its own to keep in sync. Row views are recycled, so getView sets or clears
 * every slot on each call: slots past the category's video count are cleared and their listeners
 * removed, and an empty category clears all four. Tapping a filled slot opens the detail screen
 * for that video.
 */
package com.android.pba.module.video;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.ViewFinder;
import com.android.pba.entity.VideoClassEntity;
import com.android.pba.entity.VideoEntity;
import com.android.pba.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoHomeAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * The constructor replaces this empty list with the caller's list, which is used as given and
     * is not copied.
     */
    private List<VideoClassEntity> mVideoList = new ArrayList<VideoClassEntity>();

    public VideoHomeAdapter(Context context, List<VideoClassEntity> list) {
        mContext = context;
        mVideoList = list;
    }

    @Override
    public int getCount() {
        return mVideoList.size();
    }

    @Override
    public VideoClassEntity getItem(int position) {
        return mVideoList.get(position);
    }

    /**
     * Every row reports id 0, whatever its position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view keeps the text, images and listeners of its previous row; the code below
        // overwrites all of them.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_home_list, null);
        }

        // findViewCached is given the same row view on each call, so the lookups below are
        // repeated for every bind.
        TextView videoType = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_video_type);
        TextView videoMore = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_video_type_more);

        View inView1 = ViewFinder.findViewCached(convertView, R.id.include_nomal_video_item1);
        final ImageView videoImg1 = (ImageView) ViewFinder.findViewCached(inView1, R.id.iv_video_img);
        TextView videoTitle1 = (TextView) ViewFinder.findViewCached(inView1, R.id.tv_video_title);
        TextView videoDesc1 = (TextView) ViewFinder.findViewCached(inView1, R.id.tv_video_desc);
        TextView videoTimes1 = (TextView) ViewFinder.findViewCached(inView1, R.id.tv_play_times);

        View inView2 = ViewFinder.findViewCached(convertView, R.id.include_nomal_video_item2);
        final ImageView videoImg2 = (ImageView) ViewFinder.findViewCached(inView2, R.id.iv_video_img);
        TextView videoTitle2 = (TextView) ViewFinder.findViewCached(inView2, R.id.tv_video_title);
        TextView videoDesc2 = (TextView) ViewFinder.findViewCached(inView2, R.id.tv_video_desc);
        TextView videoTimes2 = (TextView) ViewFinder.findViewCached(inView2, R.id.tv_play_times);

        View inView3 = ViewFinder.findViewCached(convertView, R.id.include_nomal_video_item3);
        final ImageView videoImg3 = (ImageView) ViewFinder.findViewCached(inView3, R.id.iv_video_img);
        TextView videoTitle3 = (TextView) ViewFinder.findViewCached(inView3, R.id.tv_video_title);
        TextView videoDesc3 = (TextView) ViewFinder.findViewCached(inView3, R.id.tv_video_desc);
        TextView videoTimes3 = (TextView) ViewFinder.findViewCached(inView3, R.id.tv_play_times);

        View inView4 = ViewFinder.findViewCached(convertView, R.id.include_nomal_video_item4);
        final ImageView videoImg4 = (ImageView) ViewFinder.findViewCached(inView4, R.id.iv_video_img);
        TextView videoTitle4 = (TextView) ViewFinder.findViewCached(inView4, R.id.tv_video_title);
        TextView videoDesc4 = (TextView) ViewFinder.findViewCached(inView4, R.id.tv_video_desc);
        TextView videoTimes4 = (TextView) ViewFinder.findViewCached(inView4, R.id.tv_play_times);

        // position comes from the adapter, after the ListView has already subtracted its header
        // row.
        final VideoClassEntity classEntity = getItem(position); // 视频类型
        videoType.setText(classEntity.getTitle());

        List<VideoEntity> list = classEntity.getList();

        if (!list.isEmpty()) {
            final VideoEntity entity = list.get(0);
            ImageLoader.getInstance().displayImage(mContext, entity.getVideo_pics(), videoImg1);
            videoTitle1.setText(entity.getVideo_title());
            videoDesc1.setText(entity.getVideo_shorttitle());
            videoTimes1.setText(entity.getSee_count());

            // Example: a category with 2 videos fills slots 1 and 2 and clears slots 3 and 4.
            final VideoEntity entity2 = list.size() > 1 ? list.get(1) : null;
            if (entity2 != null) {
                ImageLoader.getInstance().displayImage(mContext, entity2.getVideo_pics(), videoImg2);
                videoTitle2.setText(entity2.getVideo_title());
                videoDesc2.setText(entity2.getVideo_shorttitle());
                videoTimes2.setText(entity2.getSee_count());
            } else {
                // Clears the slot so a recycled row does not show a video from another category.
                clearSlot(videoImg2, videoTitle2, videoDesc2, videoTimes2);
            }

            final VideoEntity entity3 = list.size() > 2 ? list.get(2) : null;
            if (entity3 != null) {
                ImageLoader.getInstance().displayImage(mContext, entity3.getVideo_pics(), videoImg3);
                videoTitle3.setText(entity3.getVideo_title());
                videoDesc3.setText(entity3.getVideo_shorttitle());
                videoTimes3.setText(entity3.getSee_count());
            } else {
                clearSlot(videoImg3, videoTitle3, videoDesc3, videoTimes3);
            }

            final VideoEntity entity4 = list.size() > 3 ? list.get(3) : null;
            if (entity4 != null) {
                ImageLoader.getInstance().displayImage(mContext, entity4.getVideo_pics(), videoImg4);
                videoTitle4.setText(entity4.getVideo_title());
                videoDesc4.setText(entity4.getVideo_shorttitle());
                videoTimes4.setText(entity4.getSee_count());
            } else {
                clearSlot(videoImg4, videoTitle4, videoDesc4, videoTimes4);
            }

            // Opens MoreVideoActivity for this category, passing its category id as the
            // "videoType" value.
            videoMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MoreVideoActivity.class);
                    intent.putExtra("videoType", classEntity.getCategory_id());
                    intent.putExtra("type_name", classEntity.getTitle());
                    mContext.startActivity(intent);

                }
            });

            videoImg1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startDetail(entity);
                }
            });

            // Set even when entity2 is null, which undoes the clearSlot above; startDetail then
            // does nothing for the empty slot.
            videoImg2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startDetail(entity2);
                }
            });

            videoImg3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startDetail(entity3);
                }
            });

            videoImg4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startDetail(entity4);
                }
            });
        } else {
            // An empty category clears all four slots, leaving only the title.
            clearSlot(videoImg1, videoTitle1, videoDesc1, videoTimes1);
            clearSlot(videoImg2, videoTitle2, videoDesc2, videoTimes2);
            clearSlot(videoImg3, videoTitle3, videoDesc3, videoTimes3);
            clearSlot(videoImg4, videoTitle4, videoDesc4, videoTimes4);
            // Removes the "more" link so a recycled row cannot open the category shown on it
            // before.
            videoMore.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Resets one slot's image, texts and tap listener to empty.
     */
    private void clearSlot(ImageView img, TextView title, TextView desc, TextView times) {
        img.setImageDrawable(null);
        img.setOnClickListener(null);
        title.setText("");
        desc.setText("");
        times.setText("");
    }

    /**
     * Returns without action for null, which is what a tap on an empty slot passes in.
     */
    public void startDetail(VideoEntity videoEntity) {
        if (videoEntity != null) {
            Intent intent = new Intent(mContext, VideoDetailActivity.class);
            intent.putExtra("video_extra", videoEntity);
            mContext.startActivity(intent);
        }
    }
}
