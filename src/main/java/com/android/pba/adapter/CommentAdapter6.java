/*
 * Lists the comments on a detail page as rows that show only an avatar and the comment text. It
 * reuses a comment layout and hides that layout's name and time views. Rows are recycled through a
 * ViewHolder stored in the view's tag, so child views are looked up only once, when a row is first
 * inflated.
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
import com.android.pba.entity.BoringCommentEntity;
import com.android.pba.image.ImageLoader;

import java.util.List;

/**
 * 无聊人详情的评论：头像和评论内容
 */
public class CommentAdapter6 extends BaseAdapter {

	private Context context;

	private List<BoringCommentEntity> list;

	public CommentAdapter6(Context context, List<BoringCommentEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because it is read directly with no null check.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_nailart_comment, null);
			holder.userHeader = (com.android.pba.view.ImageView) convertView.findViewById(R.id.user_header);
			holder.content = (TextView) convertView.findViewById(R.id.daliy_content);
			// 评论只带头像和内容
			convertView.findViewById(R.id.user_name).setVisibility(View.GONE);
			// Both views are hidden only at inflation. Recycled rows keep them hidden because no
			// bind step shows them again.
			convertView.findViewById(R.id.daliy_comment_time).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BoringCommentEntity entity = list.get(position);
		// A null or empty avatar shows the local round placeholder. Otherwise the "!appavatar"
		// suffix is appended to the avatar URL and the image is loaded as a circle. One branch
		// runs on every bind, which replaces the image left by the row's previous item.
		if (!TextUtils.isEmpty(entity.getAvatar())) {
			ImageLoader.getInstance().displayCircleImage(context, entity.getAvatar() + "!appavatar", holder.userHeader);
		} else {
			holder.userHeader.setImageResource(R.drawable.no_face_circle);
		}
		holder.content.setText(entity.getComment_content());
		return convertView;
	}

	final class ViewHolder {
		com.android.pba.view.ImageView userHeader;
		TextView content;
	}
}
