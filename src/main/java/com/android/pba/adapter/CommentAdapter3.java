/*
 * Lists comment entries as rows showing avatar, nickname, relative time and text, and reuses
 * inflated rows through a holder stored on each row's tag. Tapping a row passes that row's entity
 * to the reply listener. Tapping the avatar opens UserActivity for the commenter. When a comment
 * replies to another one, its text becomes a coloured HTML line that names the parent comment's
 * author before the content. The list is kept by reference, so changes made to it show once the
 * adapter is notified.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UserActivity;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.view.CommentReplyListener;

import java.util.List;

public class CommentAdapter3 extends BaseAdapter {

	private Context context;

	private List<DynamicCommentEntity> list;

	/**
	 * The Activity is kept as the context for inflating rows and for starting UserActivity from
	 * avatar taps.
	 */
	public CommentAdapter3(Activity context,
			List<DynamicCommentEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Null until a setter runs; row taps do nothing while it is null.
	 */
	CommentReplyListener mListener;
	
	public void setReplyListener(CommentReplyListener listener){
		mListener = listener;
	}

	/**
	 * Same effect as setReplyListener; both write mListener.
	 */
	public void setCommentReplyListener(CommentReplyListener listener){
		setReplyListener(listener);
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
		// The position serves as the id, so ids follow list order rather than the entity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NailartCommentViewHolder holder;
		// Rows are inflated only when no recycled view is given. On reuse, the tagged holder saves
		// the findViewById calls.
		if (convertView == null) {
			holder = new NailartCommentViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_nailart_comment, null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.daily_comment_layout);
			holder.commentIcon = (ImageView) convertView
					.findViewById(R.id.comment_icon);
			holder.userHeader = (com.android.pba.view.ImageView) convertView
					.findViewById(R.id.user_header);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.daliy_comment_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.daliy_content);
			convertView.setTag(holder);
		} else {
			holder = (NailartCommentViewHolder) convertView.getTag();
		}
		final DynamicCommentEntity entity = list.get(position);
		// 使用图片加载解决
		if (!TextUtils.isEmpty(entity.getMember_figure())) {
			// The "!appavatar" suffix is appended to the figure URL before it loads as a circle
			// image. An empty figure sets no_face_circle instead, which also clears an avatar left
			// over from a recycled row.
			ImageLoader.getInstance().displayCircleImage(context, entity.getMember_figure()+"!appavatar", holder.userHeader);
		}else{
			holder.userHeader.setImageResource(R.drawable.no_face_circle);
		}
		holder.userName.setText(entity.getMember_nickname());
		holder.time.setText(TimeFormatUtil.formatRelativeTime(entity.getAdd_time()));
		holder.content.setText(entity.getComment_content());

		// 判断有没有parent_comment
		if (null != entity.getParent_comment()) {
			// Nickname and content pass through htmlEncode, so characters such as < or & appear as
			// text and are not read as tags by Html.fromHtml.
			String content = "<font color='#535353'>回复</font><font color='#ff498c'>"
					+ TextUtils.htmlEncode(String.valueOf(entity.getParent_comment().getMember_nickname()))
					+ "</font>"
					+ "<font color='#535353'>："
					+ TextUtils.htmlEncode(String.valueOf(entity.getComment_content())) + "</font>";
			holder.content.setText(Html.fromHtml(content));
		} else
			holder.content.setText(entity.getComment_content());
		
		// Both listeners are set again on every bind, so they hold the entity for this position
		// and not the one the recycled row showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mListener != null)
					mListener.onCommentReply(entity);
			}
		});
		holder.userHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "member" extra carries the commenter's member id.
				Intent intent = new Intent(context,UserActivity.class);
				intent.putExtra("member",entity.getMember_id() );
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	final class NailartCommentViewHolder {
		LinearLayout layout;
		ImageView commentIcon;
		com.android.pba.view.ImageView userHeader;
		TextView time, userName, content;
	}

}
