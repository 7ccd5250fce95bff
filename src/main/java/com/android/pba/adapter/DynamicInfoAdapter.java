/*
 * Lists the comments on a dynamic post as one joined pink block. getView picks backgrounds by
 * position so the rows form shared rounded corners, then fills each commenter's avatar, name,
 * formatted time and text. It wires two taps: the row reports its comment to an
 * OnCommentClickListener, and the avatar opens that user's home page.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ViewFinder;

import java.util.List;

public class DynamicInfoAdapter extends BaseAdapter {
	/**
	 * Held as passed in; the caller owns it and should call notifyDataSetChanged after changing
	 * it.
	 */
	private List<DynamicCommentEntity> list;
	private Context context;
	private OnCommentClickListener listener;

	public OnCommentClickListener getListener() {
		return listener;
	}


	public void setListener(OnCommentClickListener listener) {
		this.listener = listener;
	}


	public DynamicInfoAdapter(Activity context, List<DynamicCommentEntity> list) {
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
		// Views are looked up through ViewFinder.findViewCached on each bind instead of through a
		// holder object.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_dynamicinfo_comment, null);
		LinearLayout commentLayout = ViewFinder.findViewCached(convertView,
				R.id.daily_comment_layout);
		ImageView commentIcon = ViewFinder.findViewCached(convertView,
				R.id.comment_icon);
		ImageView userHeader = ViewFinder.findViewCached(convertView,
				R.id.user_header);
		TextView userName = ViewFinder.findViewCached(convertView, R.id.user_name);
		TextView commentTime = ViewFinder.findViewCached(convertView,
				R.id.daliy_comment_time);
		TextView commentContent = ViewFinder.findViewCached(convertView,
				R.id.daliy_content);
		View lineView = ViewFinder.findViewCached(convertView, R.id.lineView);
		// A lone comment is a fully rounded block with no divider. With three comments, row 0 gets
		// the top corners, the plain icon and a divider, row 1 gets the flat colour, the pressed
		// icon and a divider, and row 2 gets the bottom corners, the pressed icon and no divider.
		if (list.size() == 1) {
			commentIcon.setBackgroundResource(R.drawable.icon_daliy_comment);
			commentLayout.setBackgroundResource(R.drawable.corner_pink);
			lineView.setVisibility(View.GONE);
		} else {
			if (position == 0) {
				commentIcon.setBackgroundResource(R.drawable.icon_daliy_comment);
				commentLayout
						.setBackgroundResource(R.drawable.corner_pink_up);
				lineView.setVisibility(View.VISIBLE);
			} else if (position == list.size() - 1) {
				commentIcon
						.setBackgroundResource(R.drawable.icon_daliy_comment_pressed);
				commentLayout
						.setBackgroundResource(R.drawable.corner_pink_down);
				lineView.setVisibility(View.GONE);
			} else {
				commentIcon
						.setBackgroundResource(R.drawable.icon_daliy_comment_pressed);
				commentLayout
						.setBackgroundResource(R.color.daily_comment_color);
				lineView.setVisibility(View.VISIBLE);
			}
		}
		final DynamicCommentEntity entity = list.get(position);
		// Appends the avatar size suffix to the figure URL. An empty URL shows the default face
		// instead, which also replaces a reused row's old avatar.
		if (!TextUtils.isEmpty(entity.getMember_figure())) {
			ImageLoader.getInstance().displayCircleImage(context,
					entity.getMember_figure()+ "!appavatar", userHeader);
		} else {
			userHeader.setImageResource(R.drawable.no_face_circle);
		}

		userName.setText(entity.getMember_nickname());
		commentTime.setText(TimeFormatUtil.formatChineseDateTime(entity.getAdd_time()));

		// A reply is built as escaped HTML showing 回复 and the parent's nickname. A top-level
		// comment is set as plain text, so any markup in it is never parsed.
		if(entity.getParent_comment()!=null){
			commentContent.setText(Html.fromHtml("<font color='#535353'>回复</font><font color='#ff498c'>"+htmlText(entity.getParent_comment().getMember_nickname())+"</font><font color='#535353'>："+
					htmlText(entity.getComment_content())+"</font>"));
		}
		else{
			commentContent.setText(entity.getComment_content());
		}

		// Both listeners are replaced on every bind, so a reused view always acts on its current
		// entity.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCommentClick(entity);
				}
			}
		});
		userHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Navigator.startActivityWithExtras(context,
						UserHomePageActivity.class,
						"memberId", entity.getMember_id());
			}
		});
		return convertView;
	}

	/**
	 * Callback for a tap on a whole comment row; the adapter calls it only when one has been set.
	 */
	public interface OnCommentClickListener {
		void onCommentClick(DynamicCommentEntity entity);
	}

	private static String htmlText(String text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}

}
