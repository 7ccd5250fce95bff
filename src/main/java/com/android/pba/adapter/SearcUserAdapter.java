/*
 * Binds a list of Member search results to adapter_member rows, showing each member's avatar,
 * signature and nickname with the search key highlighted, plus a follow button. setKey must be
 * called before rows are drawn, because getView reads the key for every row whose nickname is not
 * empty. The logged-in user is read once from the application's object map under "mine" in the
 * constructor. It decides whether the follow button is hidden on the user's own row. A follow tap
 * posts to the follow endpoint, then marks the member followed, redraws the list and raises the
 * cached follow count. For the first five positions it also sends a broadcast.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UserActivity;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Member;
import com.android.pba.entity.Mine;
import com.android.pba.image.ImageLoader;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearcUserAdapter extends BaseAdapter {

	private Context mContext;
	private String key;
	/**
	 * Snapshot of the logged-in user, taken once at construction and not read again from the map.
	 * While it is null, every row shows the follow button.
	 */
	private Mine       mine;

	/**
	 * Search text used for highlighting. getView calls contains and toLowerCase on it, so it has
	 * to be non-null before any named member is bound.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Backing list held by reference: getCount and getItem read it directly, and follow callbacks
	 * change its Member objects in place.
	 */
	private List<Member> list;

	public SearcUserAdapter(Context context, List<Member> list) {
		super();
		this.mContext = context;
		this.list = list;
		mine   = (Mine) UIApplication.getInstance().getObjMap().get("mine");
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
		// Row ids are plain positions, so an id follows the slot, not the member, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserViewHolder viewHolder;
		// Only a freshly inflated row looks up its child views. A recycled row gets them back from
		// the holder stored in its tag.
		if(convertView == null){
			viewHolder = new UserViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_member, null);
			viewHolder.memberHeadImage = (ImageView)convertView.findViewById(R.id.member_head_image); //头像
			viewHolder.memberName      = (TextView)convertView.findViewById(R.id.member_name);
			viewHolder.memberSign      = (TextView)convertView.findViewById(R.id.member_sign);                       //简介
			viewHolder.memberFocus     = (ImageButton)convertView.findViewById(R.id.member_focus);                   //关注
			((com.android.pba.view.ImageView) viewHolder.memberHeadImage).setOptionType(3);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (UserViewHolder)convertView.getTag();
		}

		final Member member = list.get(position);

		//头像
		if (TextUtils.isEmpty(member.getAvatar())) {
			// Rows are recycled, so the placeholder is set explicitly. Otherwise a previous
			// member's avatar would stay in the view.
			viewHolder.memberHeadImage.setImageResource(R.drawable.no_face_circle);
		} else {
			ImageLoader.getInstance().displayCircleImage(mContext, member.getAvatar()+ "!appavatar", viewHolder.memberHeadImage);
		}
		//个人简介
		viewHolder.memberSign.setText(member.getSignature());
		//名字高亮显示
		if (TextUtils.isEmpty(member.getMember_nickname())) {
			viewHolder.memberName.setText("");
		} else if(key.contains(" ")) {
			// A key containing a space is handled as several words: the nickname and key are
			// trimmed, and the key is lower-cased, before TextFormatUtils.highlightKeywords builds
			// the styled text.
			SpannableStringBuilder memberNameStyle = TextFormatUtils.highlightKeywords(mContext,member.getMember_nickname().trim(),key.trim().toLowerCase());
			viewHolder.memberName.setText(memberNameStyle);
		} else {
			// For a single-word key, only the first case-insensitive match is coloured red.
			// Example: nickname "AnnaLee" and key "lee" give lower-case index 4, so the span
			// covers 4 to 7.
			ForegroundColorSpan memberNameSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.pba_color_red));  
            SpannableStringBuilder memberNameStyle = new SpannableStringBuilder(member.getMember_nickname());  
            int index = member.getMember_nickname().toLowerCase().indexOf(key.toLowerCase());  
            // With no match, the plain nickname is set. This also replaces any styled text left
            // over from a recycled row.
            if(index != -1){
            	memberNameStyle.setSpan(memberNameSpan, index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                viewHolder.memberName.setText(memberNameStyle);
            }else{
            	viewHolder.memberName.setText(member.getMember_nickname());
            }
		}
		//关注
		final LoadDialog loadDialog = new LoadDialog(mContext, R.style.loading_dialog_themes);

		// The user's own row gets no follow button. Ids are compared with equals, starting from
		// the logged-in user's id.
		if(mine != null && mine.getMember_id().equals(member.getMember_id()))
		{
			viewHolder.memberFocus.setVisibility(View.GONE);
		} else{
			viewHolder.memberFocus.setVisibility(View.VISIBLE);
			// For an already-followed member the listener is cleared, so a recycled row cannot
			// keep a follow action from the member it showed before.
			if (member.isIs_follow()) {
				viewHolder.memberFocus.setBackgroundResource(R.drawable.city_single_focus);
				viewHolder.memberFocus.setOnClickListener(null);
			} else {
				viewHolder.memberFocus.setBackgroundResource(R.drawable.city_unfocus);
				viewHolder.memberFocus.setOnClickListener(new View.OnClickListener() {
					

					@Override
					public void onClick(View v) {
						// The dialog is created on each bind and stays up until the success or
						// error callback dismisses it.
						loadDialog.show();
						Map<String, String> params = new HashMap<String, String>();
						params.put("follow_member_id", member.getMember_id());
						VolleyManager.getInstance().post("http://app.example/api/member/follow/", params,
								new ResponseListener<String>() {
							@Override
							public void onResponse(String arg0) {
								loadDialog.dismiss();
								ToastUtils.showShortToast("您成功关注" + member.getMember_nickname());
								// Changing the Member in place and calling notifyDataSetChanged
								// redraws this row with the followed background and no listener.
								member.setIs_follow(true);
								notifyDataSetChanged();
								// 更新用户
								Mine mine = (Mine) UIApplication
										.getInstance().getObjMap().get("mine");
								if (mine != null) {
									// The cached follow count is stored as a string, so it is
									// parsed, incremented and stored again. For example "12"
									// becomes "13".
									mine.setFollow_count(String.valueOf(Integer.parseInt(mine.getFollow_count()) + 1));
									UIApplication.getInstance().getObjMap().put("mine", mine);
								}
								// Only positions 0 to 4 send the broadcast, which carries the row
								// index as item and 1 as focus. Later rows change only locally.
								if(position<5)
								{
									Intent intent = new Intent();
									intent.setAction("com.search_direct.action");
									intent.putExtra("item", position);
									intent.putExtra("focus", 1);
									mContext.sendBroadcast(intent);
								}
							}
						}, new ErrorListener() {
							@Override
							public void onError(VolleyError e) {
								loadDialog.dismiss();
								// Shows the error's own message when it has one, otherwise a
								// generic failure toast.
								ToastUtils.showShortToast(!TextUtils.isEmpty(e.getErrMsg()) ? e.getErrMsg() : "关注失败");
							}
						}, null);
					}
				});
			}
		}
		//点击头像进入用户详情
		viewHolder.memberHeadImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the member's profile with search set to 1 and this row's position.
				// SearchAdapter opens the same screen with search set to 0.
				Intent intent = new Intent(mContext,UserActivity.class);
				intent.putExtra("member", member.getMember_id());
				intent.putExtra("search",1);
				intent.putExtra("search_position", position);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the four child views of one row, so binding a recycled row needs no findViewById.
	 */
	private static final class UserViewHolder{
		public ImageView  memberHeadImage;
		public TextView   memberName;
		public TextView   memberSign;
		public ImageButton memberFocus;
	}
}
