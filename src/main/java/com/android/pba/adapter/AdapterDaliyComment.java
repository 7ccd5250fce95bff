/*
 * Lists daily comments with avatar, nickname, time and text; a reply is prefixed with the parent
 * commenter's nickname. Tapping a row passes its comment to DaliyCommentActivity as the reply
 * target when the context is that activity, and tapping the avatar opens the author's home page. A
 * long-press delete menu is attached when AppConfig.retryCount is 1 or the cached "mine" user has
 * is_honour_admin "1"; deleting drops the comment from the list at once and sends a delete request
 * to the server.
 */
package com.android.pba.adapter;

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
import com.android.pba.activity.DaliyCommentActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.DaliyCommentInfo;
import com.android.pba.entity.Mine;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewFinder;
import com.android.pba.view.BriefPopup;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterDaliyComment extends BaseAdapter {

	private Context context;

	private List<DaliyCommentInfo> list;

	public AdapterDaliyComment(Context context, List<DaliyCommentInfo> list) {
		super();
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
	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_daliy_comment, null);
		}
			LinearLayout layout = ViewFinder.findViewCached(view, R.id.daily_comment_layout);
			ImageView commentIcon = ViewFinder.findViewCached(view,
					R.id.comment_icon);
			ImageView userHeader = ViewFinder.findViewCached(view, R.id.user_header);
			TextView userName = ViewFinder.findViewCached(view,
					R.id.user_name_daliy_comment);
			TextView date = ViewFinder.findViewCached(view,
					R.id.daliy_comment_time);
			TextView contentDetail = ViewFinder.findViewCached(view,
					R.id.daliy_content);

			// Only the first row gets the plain comment icon; every other row gets the pressed
			// variant.
			if (position == 0) {
				commentIcon.setBackgroundResource(R.drawable.icon_daliy_comment);
			} else {
				commentIcon
						.setBackgroundResource(R.drawable.icon_daliy_comment_pressed);
			}

			// the last item gets the bottom background
			if(position == list.size() - 1) {
				layout.setBackgroundResource(R.drawable.daily_prise_down);
			}else {
				layout.setBackgroundResource(R.color.daily_comment_color);
			}

			final DaliyCommentInfo comment = list.get(position);
			if (comment != null
					&& !TextUtils.isEmpty(comment.getMember_figure())) {
				// A null comment or empty figure URL falls back to the placeholder circle avatar.
				String url = comment.getMember_figure() + "!appavatar";
				ImageLoader.getInstance().displayCircleImage(context, url,
						userHeader);
			} else {
				userHeader.setImageResource(R.drawable.no_face_circle);
			}
			if (comment != null) {
				userName.setText(comment.getMember_nickname());
				date.setText(TimeFormatUtil.formatChineseDateTime(comment
						.getAdd_time()));

				// Replies put the parent's nickname in pink before the text. The nickname and
				// content are escaped, so markup in them shows as typed.
				if (comment.getParent_comment() != null) {
					contentDetail
							.setText(Html
									.fromHtml("<font color='#535353'>回复</font><font color='#ff498c'>"
											+ TextUtils.htmlEncode(String.valueOf(comment.getParent_comment()
													.getMember_nickname()))
											+ "</font><font color='#535353'>："
											+ TextUtils.htmlEncode(String.valueOf(comment.getComment_content()))
											+ "</font>"));
				} else {
					contentDetail.setText(comment.getComment_content());
				}
				// The listener is replaced on each bind so a recycled row always refers to the
				// comment it now shows.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (context instanceof DaliyCommentActivity) {
							((DaliyCommentActivity) context)
									.setParent(comment);
						}
					}
				});

				if (AppConfig.retryCount == 1) {
					view.setOnLongClickListener(new CommentLongClickListener(comment));
				} else {
					// The current user is read from the application's object map under "mine";
					// when it is absent, no long-press menu is attached.
					Mine mine = (Mine) UIApplication.getInstance().getObjMap()
							.get("mine");
					if (mine != null && "1".equals(mine.getIs_honour_admin())) {
						view.setOnLongClickListener(new CommentLongClickListener(comment));
					}
				}

			}
			// Set even for a null comment, in which case a tap does nothing.
			userHeader.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (comment != null) {
						Navigator.startActivityWithExtras(context,
								UserHomePageActivity.class, "memberId",
								comment.getMember_id());
					}
				}
			});

		return view;
	}

	class CommentLongClickListener implements View.OnLongClickListener {
		DaliyCommentInfo comment;

		public CommentLongClickListener(DaliyCommentInfo comment) {
			this.comment = comment;
		}

		@Override
		public boolean onLongClick(View v) {
			Logger.logDebug("dev", "-----onLongClick-------");
			// The popup's txt_delte view acts as the delete action for this comment.
			final BriefPopup popup = new BriefPopup(context);
			View viewTemp = popup.getContentView().findViewById(
					R.id.txt_delte);
			viewTemp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The row is removed locally without waiting for the server; a failed request
					// only shows a toast, and the comment stays removed from the list.
					deleteComment(comment.getComent_id());
					list.remove(comment);
					notifyDataSetChanged();
					popup.dismiss();

				}
			});

			popup.show(v);

			return true;
		}
	}

	private void deleteComment(String commentId) {
		// The loading dialog stays up until either the response or the error callback dismisses
		// it.
		final LoadDialog dialog = new LoadDialog(context);
		dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("comment_id", commentId);
		VolleyManager.getInstance().getWithParams(
				"http://server.example/api/comment/admindelete/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String object) {
						dialog.dismiss();
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						dialog.dismiss();
						// Concatenating with "" turns a null message into the text "null" instead
						// of throwing.
						ToastUtils.showShortToast("" + error.getErrMsg());
					}
				}, null);

	}

}
