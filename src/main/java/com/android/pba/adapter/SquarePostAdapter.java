/*
 * Lists posts of the evaluation square with the author's avatar, nickname, level and post time,
 * the title and content, an optional first picture and at most one badge. Rows come from one
 * inflated layout with a holder caching all eight views. Every view is rewritten or hidden on each
 * bind, so recycled rows don't show stale data. A click hands the post entity to
 * SkinEvaluateDetailsActivity as the "postinfo" extra.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.SkinSquarePostEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.skinsteward.SkinEvaluateDetailsActivity;
import com.android.pba.util.TimeFormatUtil;

import java.util.List;

/**
 * 测评广场的帖子：头像、昵称、等级、时间、标题、内容、首图、置顶/精华；点击打开帖子详情
 */
public class SquarePostAdapter extends BaseAdapter {

	private Context context;
	private List<SkinSquarePostEntity> list;

	public SquarePostAdapter(Context context, List<SkinSquarePostEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_skin_square_post, null);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.post_avatar);
			holder.nicknameText = (TextView) convertView.findViewById(R.id.post_nickname);
			holder.rankText = (TextView) convertView.findViewById(R.id.post_rank);
			holder.timeText = (TextView) convertView.findViewById(R.id.post_time);
			holder.titleText = (TextView) convertView.findViewById(R.id.post_title);
			holder.contentText = (TextView) convertView.findViewById(R.id.post_content);
			holder.picImage = (ImageView) convertView.findViewById(R.id.post_picture);
			holder.flagText = (TextView) convertView.findViewById(R.id.post_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SkinSquarePostEntity entity = list.get(position);
		// The avatar goes through the loader's circular variant, while the post picture below uses
		// the plain one.
		ImageLoader.getInstance().displayCircleImage(context, entity.getAvatar(), holder.avatarImage);
		holder.nicknameText.setText(entity.getMember_nickname());
		// The level gets an "LV" prefix only when present; for example, rank "3" shows "LV3", and
		// an empty rank shows nothing.
		holder.rankText.setText(TextUtils.isEmpty(entity.getMember_rank()) ? "" : "LV" + entity.getMember_rank());
		holder.timeText.setText(TimeFormatUtil.formatDateTime(entity.getAdd_time()));
		holder.titleText.setText(TextUtils.isEmpty(entity.getShare_title()) ? "" : entity.getShare_title());
		holder.contentText.setText(TextUtils.isEmpty(entity.getShare_content()) ? "" : entity.getShare_content());
		// The picture is shown only when share_pics has a non-empty first list, and then that
		// list's first string is the URL; every other case hides the view.
		if (entity.getShare_pics() != null && !entity.getShare_pics().isEmpty()
				&& entity.getShare_pics().get(0) != null && !entity.getShare_pics().get(0).isEmpty()) {
			holder.picImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(context, entity.getShare_pics().get(0).get(0), holder.picImage);
		} else {
			holder.picImage.setVisibility(View.GONE);
		}
		// Only one badge is shown: a pinned post shows 置顶 even if it is also marked as essence.
		// The flags are compared with "1" constant-first, so a null flag falls through to hiding
		// the badge.
		if ("1".equals(entity.getIs_top())) {
			holder.flagText.setVisibility(View.VISIBLE);
			holder.flagText.setText("置顶");
		} else if ("1".equals(entity.getIs_essence())) {
			holder.flagText.setVisibility(View.VISIBLE);
			holder.flagText.setText("精华");
		} else {
			holder.flagText.setVisibility(View.GONE);
		}
		// Replaced on every bind, so a recycled row opens the post it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SkinEvaluateDetailsActivity.class);
				intent.putExtra("postinfo", entity);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	final class ViewHolder {
		ImageView avatarImage, picImage;
		TextView nicknameText, rankText, timeText, titleText, contentText, flagText;
	}
}
