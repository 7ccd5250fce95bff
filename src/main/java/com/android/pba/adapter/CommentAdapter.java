/*
 * Displays share comments in a list. Each row shows the author's avatar, nickname with a level
 * badge, level text, time and content, plus an optional first picture scaled to the screen width
 * and an optional quoted parent comment. Tapping the detail icon, the top area, the text or the
 * picture passes the comment to ShareCommentActivity.setParent to start a reply, and tapping the
 * avatar opens the author's home page. Long-press opens PopupSuperuserManagerView when
 * AppConfig.retryCount is 1 or the current user's is_honour_admin is "1". A user's own comments
 * get a delete control: it asks for confirmation, calls the delete endpoint, broadcasts a refresh
 * action and removes the item from the list.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareCommentActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.ChoiceDialog;
import com.android.pba.entity.Mine;
import com.android.pba.entity.ShareComment;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.PopupSuperuserManagerView;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

	private final HashMap<String, ImageView> tempImageViews = new HashMap<String, ImageView>();

	private final Activity context;

	private final List<ShareComment> comments;
	/**
	 * Snapshot of the current user taken when the adapter is built, and used for the long-press
	 * admin checks. The delete check in getView reads a fresh copy instead.
	 */
	private Mine mine;

	public CommentAdapter(Activity context, List<ShareComment> comments) {
		this.context = context;
		this.comments = comments;
		// The object map may hold no "mine" entry. Each check that reads this field tests for null
		// first.
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");

	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are removed.
		return position;
	}

	@Override
	public View getView(final int postion, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_comment, null);

			holder.manageView = convertView.findViewById(R.id.txt_comment_manage);
			holder.deleteView = convertView.findViewById(R.id.txt_comment_delete);
			holder.headerImage = (ImageView) convertView.findViewById(R.id.comment_header_image);
			holder.detailIcon = (TextView) convertView.findViewById(R.id.comment_detail_icon);
			holder.contentText = (TextView) convertView.findViewById(R.id.comment_conent);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.comment_time);
			holder.parentName = (TextView) convertView.findViewById(R.id.parent_Name);
			holder.parentReplyLayout = (LinearLayout) convertView
					.findViewById(R.id.parent_reply_layout);
			holder.contentImage = (ImageView) convertView
					.findViewById(R.id.comment_cotent_image);
			holder.parentImage = (ImageView) convertView
					.findViewById(R.id.parent_image);
			holder.parentContentText = (TextView) convertView
					.findViewById(R.id.parent_comment_conent);
			holder.topLayout = (RelativeLayout) convertView
					.findViewById(R.id.comment_top_layout);
			holder.topImage = (ImageView) convertView
					.findViewById(R.id.top_image);
			holder.replyImage = (ImageView) convertView.findViewById(R.id.replay_imageview);
			convertView.setTag(holder);

			holder.platinumImage = (ImageView) convertView.findViewById(R.id.bai_hunyuan);
			holder.beautyImage = (ImageView) convertView.findViewById(R.id.beauty_image);
			holder.manageImage = (ImageView) convertView.findViewById(R.id.guanli_image);
			
			holder.levelText = (TextView)convertView.findViewById(R.id.comment_level);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ShareComment comment = comments.get(postion);
		// An is_top value of 1 or more shows the pin image. INVISIBLE, rather than GONE, keeps the
		// space reserved so the row layout stays the same.
		if (comment.getIs_top() >= 1) {
			holder.topImage.setVisibility(View.VISIBLE);
		} else {
			holder.topImage.setVisibility(View.INVISIBLE);
		}
		// Only the exact string "1" shows the platinum badge; a null or any other value hides it.
		if (comment.getIs_platinum() != null && comment.getIs_platinum().equals("1")) {
			holder.platinumImage.setVisibility(View.VISIBLE);
		} else {
			holder.platinumImage.setVisibility(View.GONE);
		}
		
		
		
		ViewUtil.setVisibleFlag(holder.beautyImage, comment.getIs_beauty());
		ViewUtil.setVisibleFlag(holder.manageImage, comment.getIs_honour_admin());

		holder.contentText.setText(comment.getComment_content());

		// An empty add_time shows a blank time instead of calling the formatter.
		holder.timeText
				.setText(TextUtils.isEmpty(comment.getAdd_time()) ? ""
						: TimeFormatUtil.formatDateTimeDash(comment
								.getAdd_time()));

		holder.userName.setText(comment.getMember_nickname() + " ");
		LevelBadgeUtils.setLevelIconFromString(context, holder.userName, comment.getMember_rank());
		
		// A null comment_level clears the text, so a recycled row does not keep the level of the
		// previous comment.
		if (comment.getComment_level() != null) {
			holder.levelText.setText(comment.getComment_level()+"楼");
		} else {
			holder.levelText.setText("");
		}

		// getComment_pics() must be non-null here, because its size is read without a check. Only
		// the first picture is shown.
		if (comment.getComment_pics().size() == 0) {
			holder.contentImage.setVisibility(View.GONE);
		} else {
			holder.contentImage.setVisibility(View.VISIBLE);
			LayoutParams layoutParams = (LayoutParams) holder.contentImage
					.getLayoutParams();
			int rightMargin = ViewUtil.dpToPx(context, 20.0F);
			// Each picture entry is read as [url, width, height]. The view height keeps the
			// picture's aspect ratio across the screen width minus 20dp. For example, a screen
			// width of 1080 minus 60px (20dp at density 3) leaves 1020, and an 800x600 picture
			// gives 1020*600/800 = 765. Multiplying before dividing keeps integer precision, and a
			// width of "0" throws ArithmeticException.
			int postionheight = Integer.parseInt(comment
					.getComment_pics().get(0).get(2));
			layoutParams.height = (UIApplication.ScreenWidth - rightMargin)
					* postionheight
					/ Integer.parseInt(comment.getComment_pics()
							.get(0).get(1));

			System.out.println("===before===" + layoutParams.height);
			holder.contentImage.setLayoutParams(layoutParams);
			holder.contentImage.requestLayout();
			// An empty URL shows a gray placeholder, which also replaces any image left over from
			// a recycled row.
			if (!TextUtils.isEmpty(comment.getComment_pics().get(0).get(0))) {
				ImageLoader.getInstance().displayImage(context,
						comment.getComment_pics().get(0).get(0),
						holder.contentImage);
			} else {
				holder.contentImage.setImageResource(R.color.pba_color_bg_gray);
			}

		}

		if (comment.getParent_comment() == null) {
			holder.parentReplyLayout.setVisibility(View.GONE);
		} else {
			holder.parentReplyLayout.setVisibility(View.VISIBLE);
			holder.parentName.setText(comment.getParent_comment()
					.getMember_nickname());
			holder.parentContentText.setText(comment.getParent_comment()
					.getComment_content());
			// Parent pictures are null-checked, unlike the comment's own list. The height uses the
			// same [url, width, height] rule with a 30dp margin instead of 20dp.
			if (comment.getParent_comment().getComment_pics() != null
					&& !comment.getParent_comment().getComment_pics().isEmpty()) {
				
				holder.replyImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(context,
						comment.getParent_comment().getComment_pics().get(0).get(0),
						holder.replyImage);
				
				LayoutParams layoutParams = (LayoutParams) holder.replyImage
						.getLayoutParams();
				int rightMargin = ViewUtil.dpToPx(context, 30.0F);
				int postionheight = Integer.parseInt(comment.getParent_comment().
						getComment_pics().get(0).get(2));
				layoutParams.height = (UIApplication.ScreenWidth - rightMargin)
						* postionheight
						/ Integer.parseInt(comment.getParent_comment().getComment_pics().get(0).get(1));
				holder.replyImage.setLayoutParams(layoutParams);
			}else{
				holder.replyImage.setVisibility(View.GONE);
			}

		}
		// 显示用户头像
		ImageLoader.getInstance().displayCircleImage(context, comment.getMember_figure() + "!appavatar",
				holder.headerImage);

		// All four targets route to makeReplay, so a tap almost anywhere on the comment body
		// starts a reply to that comment.
		holder.detailIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				makeReplay(comment);
			}
		});

		holder.topLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				makeReplay(comment);
			}
		});

		holder.contentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				makeReplay(comment);
			}
		});

		holder.contentImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				makeReplay(comment);
			}
		});
		
		// A new listener is made on each bind, so the avatar always opens the member of the
		// comment now in this row.
		holder.headerImage.setOnClickListener(new MemberClickListener(comment.getMember_id()));

		
		
		
		// Admin controls apply when retryCount is 1 or the stored user is flagged as honour admin.
		// In that case manageView is removed (GONE); otherwise it only becomes INVISIBLE.
		if (AppConfig.retryCount == 1 || (mine != null && !TextUtils.isEmpty(mine.getIs_honour_admin())
				&& mine.getIs_honour_admin().equals("1"))) {
			
			holder.manageView.setVisibility(View.GONE);
			
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					PopupSuperuserManagerView popupSuperuserManagerView = 
							new PopupSuperuserManagerView(context, comment, postion);
					// Options are hidden only when the user qualifies through the admin flag
					// alone. With retryCount equal to 1 the condition is false, so the full option
					// set stays.
					if(AppConfig.retryCount != 1 && mine != null && !TextUtils.isEmpty(mine.getIs_honour_admin())
							&& mine.getIs_honour_admin().equals("1")){
						popupSuperuserManagerView.hideOptions();
					}
					popupSuperuserManagerView.show2(parent);
					return true;
				}
			});
			
			// The top area gets the same long-press menu as the whole row, which handles presses
			// that the top area's own click handling would otherwise take.
			holder.topLayout.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					PopupSuperuserManagerView popupSuperuserManagerView = 
							new PopupSuperuserManagerView(context, comment, postion);
					if(AppConfig.retryCount != 1 && mine != null && !TextUtils.isEmpty(mine.getIs_honour_admin())
							&& mine.getIs_honour_admin().equals("1")){
						popupSuperuserManagerView.hideOptions();
					}
					popupSuperuserManagerView.show2(parent);
					return true;
				}
			});
		} else {
			holder.manageView.setVisibility(View.INVISIBLE);
		}
		
		// This local variable hides the field and re-reads the current user on every bind.
		// getMember_nickname() on the comment must be non-null. With no user, the nickname is "",
		// so only a comment with an empty nickname matches.
		Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		String nickName = mine == null ? "" : mine.getMember_nickname();
		if (comment.getMember_nickname().equals(nickName)) {
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.deleteView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onDelete(context, comment);
				}
			});
		} else {
			holder.deleteView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;

	}

	/**
	 * Acts only when the comment has a non-empty id and nickname and the hosting activity is a
	 * ShareCommentActivity; otherwise a tap does nothing.
	 */
	private void makeReplay(ShareComment comment) {
		if (!TextUtils.isEmpty(comment.getComent_id())
				&& !TextUtils.isEmpty(comment.getMember_nickname())
				&& context instanceof ShareCommentActivity) {
			((ShareCommentActivity) context).setParent(comment.getComent_id(),
					comment.getMember_nickname(), comment);
		}
	}

	/**
	 * 服务端删除单条分享评论
	 */
	private void deleteComment(final Context context, final ShareComment comment) {
		// Sends the comment id to the delete endpoint and, on success, only broadcasts the refresh
		// action. Unlike onDelete, it leaves the local list and the toast untouched.
		Map<String, String> params = new HashMap<String, String>();
		params.put("comment_id", comment.getComent_id());
		VolleyManager.getInstance().getWithParams("http://app.sample.example/api/comment/admindelete/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String arg0) {
						Intent intent = new Intent(
								"com.action.comment2RefreshFromManage");
						context.sendBroadcast(intent);
					}
				}, null, null);
	}

	final class ViewHolder {
		ImageView headerImage;
		TextView detailIcon;
		TextView contentText;
		TextView userName;
		TextView timeText;
		TextView parentName;
		LinearLayout parentReplyLayout;
		ImageView contentImage;
		ImageView parentImage;
		TextView parentContentText;
		RelativeLayout topLayout;
		ImageView topImage;
		ImageView replyImage;
		ImageView platinumImage;
		ImageView beautyImage;
		ImageView manageImage;
		View deleteView, manageView;
		TextView levelText;
	}

	/**
	 * Keeps the member id from bind time so the click opens UserHomePageActivity for the member in
	 * the row, with memberId as the extra.
	 */
	class MemberClickListener implements OnClickListener {

		private final String memberId;
		
		public MemberClickListener(String memberId) {
			this.memberId = memberId;
		}

		@Override
		public void onClick(View v) {
			Navigator.startActivityWithExtras(context, UserHomePageActivity.class, "memberId", memberId);
			
		}
		
	}
	
	
	/**
	 * Asks for confirmation with a ChoiceDialog before deleting. On confirm, the request is sent
	 * and the dialog is dismissed right away, without waiting for the response. Success broadcasts
	 * the refresh action, shows a toast, removes the comment and refreshes the list. Failure shows
	 * the error number and message.
	 */
	public void onDelete(final Context context, final ShareComment comment) {
		final ChoiceDialog dialog = new ChoiceDialog(context);
		dialog.setTip(context.getResources().getString(R.string.dialog_tip_delete));
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("comment_id", comment.getComent_id());
				VolleyManager.getInstance().getWithParams("http://app.sample.example/api/comment/admindelete/", 
						params, new ResponseListener<String>() {
							@Override
							public void onResponse(String arg0) {
								Intent intent = new Intent("com.action.comment2RefreshFromManage");
								context.sendBroadcast(intent);
								ToastUtils.showShortToast("删除成功");
								// Removal works on the caller's shared list and finds the item
								// through equals; notifyDataSetChanged then redraws without that
								// row.
								comments.remove(comment);
								notifyDataSetChanged();
							}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError e) {
						ToastUtils.showShortToast(e.getErrNo()+": "+e.getErrMsg());
					}
				}, null);
				
				dialog.dismiss();
			}
		});
		dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}
	
}
