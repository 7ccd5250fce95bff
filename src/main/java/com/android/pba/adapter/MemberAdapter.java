/*
 * Lists members with an avatar, nickname, a signature or registration-date line, and a follow
 * button. It has three modes: recommended members, the user's fans, and, when neither flag is set,
 * the people the user follows. getView caches child views in a MemberViewHolder tag and picks the
 * avatar, text and button drawable from the mode flags and follow status. It also wires the button
 * to follow or unfollow requests through VolleyManager. Successful requests update the Member in
 * the list, adjust the shared Mine follow count, and call notifyDataSetChanged.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.ChoiceDialog;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Member;
import com.android.pba.entity.Mine;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Member> list;
	/**
	 * Set after construction through setIsRecommend. It is read on every bind and click, so a
	 * change shows only after the next redraw.
	 */
	private boolean isRecommend;
	private final boolean isFans;
	private Mine mine;

	public MemberAdapter(Context context, List<Member> list, boolean isfans) {
		this.mContext = context;
		this.list = list;
		this.isFans = isfans;
		// Looked up once from the application's object map. It may be null, which every
		// follow-count update below checks.
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
	}

	public void setIsRecommend(boolean is) {
		isRecommend = is;
	}

	@Override
	public int getCount() {
		return this.list.size();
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
		MemberViewHolder mMemberViewHolder = null;
		if (convertView == null) {
			mMemberViewHolder = new MemberViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_member, null);
			mMemberViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_member_img);
			mMemberViewHolder.nameView = (TextView) convertView.findViewById(R.id.member_name);
			mMemberViewHolder.signView = (TextView) convertView.findViewById(R.id.member_sign);
			mMemberViewHolder.focusButton = (ImageButton) convertView.findViewById(R.id.member_focus);
			mMemberViewHolder.focusLayout = (LinearLayout)convertView.findViewById(R.id.focus_center_layout);

			convertView.setTag(mMemberViewHolder);
		} else {
			mMemberViewHolder = (MemberViewHolder) convertView.getTag();
		}

		final Member member = list.get(position);
		// Recommended members use the avatar field as is. Other modes use member_figure with the
		// "!appavatar" suffix, and fall back to no_face_circle when that field is exactly the
		// empty string.
		if (isRecommend) {
			ImageLoader.getInstance().displayCircleImage(mContext, member.getAvatar(), mMemberViewHolder.avatarView);
		} else {
			if(member.getMember_figure() != null && member.getMember_figure().equals("")){
				mMemberViewHolder.avatarView.setImageResource(R.drawable.no_face_circle);
			}else{
				ImageLoader.getInstance().displayCircleImage(mContext, member.getMember_figure()+"!appavatar", mMemberViewHolder.avatarView);
			}
		}
		// In recommend mode the second line is the formatted register time followed by "注册";
		// otherwise it is the member's signature.
		mMemberViewHolder.signView.setText(isRecommend ? TimeFormatUtil.formatDashDate(member.getRegister_time()) + "注册"
				: member.getMember_signature());
		mMemberViewHolder.nameView.setText(member.getMember_nickname());
		mMemberViewHolder.nameView
				.setTextColor(isRecommend ? mContext.getResources().getColor(R.color.pba_color_red) : mContext.getResources().getColor(R.color.name_gray));

		// Captured at bind time, and read by the fans and following branches of the click
		// listener. It stays current because every status change calls notifyDataSetChanged, which
		// rebinds the row with a new listener.
		final String followStatus = member.getMember_follow_status();

		// Status "0" shows the unfocus drawable for recommend and fans rows, and the single-focus
		// drawable in the following list. Status "1" shows the double-focus drawable in every
		// mode.
		if (followStatus.equals("0")) {
			if (isRecommend)
				mMemberViewHolder.focusButton.setBackgroundResource(R.drawable.city_unfocus);// 未关注
			else if (isFans)
				mMemberViewHolder.focusButton.setBackgroundResource(R.drawable.city_unfocus);// 未关注
			else
				mMemberViewHolder.focusButton.setBackgroundResource(R.drawable.city_single_focus);// 加关注
		} else if (followStatus.equals("1")) {
			if (isRecommend)
				mMemberViewHolder.focusButton.setBackgroundResource(R.drawable.city_double_focus);// 已关注
			else
				mMemberViewHolder.focusButton.setBackgroundResource(R.drawable.city_double_focus);// 已关注
		}

		// One loading dialog is made per bind and shared by that row's follow callbacks, so
		// success and failure both dismiss the same dialog.
		final LoadDialog loadDialog = new LoadDialog(mContext, R.style.loading_dialog_themes);

		mMemberViewHolder.focusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shared by both follow paths. It hides the loading dialog and shows a retry
				// toast, leaving the member's status unchanged.
				final ErrorListener followFailed = new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						loadDialog.dismiss();
						ToastUtils.showShortToast("关注失败，请重试");
					}
				};
				// In the recommend list a tap sends a follow request unless the member is already
				// followed.
				if (isRecommend) {
					// Reads the member's live status rather than the bound copy, so a second tap
					// right after a successful follow does nothing.
					if ("1".equals(member.getMember_follow_status())) {
						return;
					}
					loadDialog.show();
					Map<String, String> map = new HashMap<String, String>();
					map.put("follow_member_id", member.getMember_id());
					VolleyManager.getInstance().getSigned("http://app.example/api/member/follow/", map, new ResponseListener<String>() {
						@Override
						public void onResponse(String response) {
							loadDialog.dismiss();
							ToastUtils.showShortToast("您成功关注" + member.getMember_nickname());
							member.setMember_follow_status("1");
							// The follow count is stored as a string. It is parsed, incremented
							// and written back; for example, "12" becomes "13".
							if (mine != null) {
								mine.setFollow_count(String.valueOf(Integer.parseInt(mine.getFollow_count()) + 1)); // 我的页面显示关注人数自增
							}
							notifyDataSetChanged();
						}
					}, followFailed, null);
				} else {
					// A fan not yet followed is followed back. Outside recommend mode, a followed
					// member ("1") opens the unfollow confirmation. In the following list, any
					// other status does nothing.
					if (isFans && !followStatus.equals("1")) {// 我的粉丝列表
						loadDialog.show();
						Map<String, String> map = new HashMap<String, String>();
						map.put("follow_member_id", member.getMember_id());
						VolleyManager.getInstance().getSigned("http://app.example/api/member/follow/", map, new ResponseListener<String>() {
							@Override
							public void onResponse(String response) {
								loadDialog.dismiss();
								ToastUtils.showShortToast("您成功关注" + member.getMember_nickname());
								member.setMember_follow_status("1");
								if (mine != null) {
									mine.setFollow_count(String.valueOf(Integer.parseInt(mine.getFollow_count()) + 1)); // 我的页面显示关注人数自增
								}
								notifyDataSetChanged();
							}
						}, followFailed, null);
					} else if (followStatus.equals("1")) {
						showUnfollowDialog(member.getMember_nickname());
					}
				}
			}

			private void showUnfollowDialog(final String name) {
				final ChoiceDialog dialog = new ChoiceDialog(mContext);
				dialog.setTip("您是否要取消关注" + name + "?");
				dialog.setSureListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mine != null) {
							// The count is decremented before the request is sent. The error
							// handler below adds the one back, so a failed unfollow leaves the
							// count unchanged.
							mine.setFollow_count(String.valueOf(Integer.parseInt(mine.getFollow_count()) - 1)); // 我的页面显示关注人数自减
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("follow_member_id", member.getMember_id());
						VolleyManager.getInstance().getSigned("http://app.example/api/member/unfollow/", map, new ResponseListener<String>() {

							@Override
							public void onResponse(String response) {
								dialog.dismiss();
								ToastUtils.showShortToast("您取消了对" + name + "的关注");
								// A fan stays in the list with status "0". In the following list
								// the member is removed, since they are no longer followed.
								if (isFans) {
									member.setMember_follow_status("0");
									notifyDataSetChanged();
								} else {
									list.remove(member);
									notifyDataSetChanged();
								}
							}
						}, new ErrorListener() {
							@Override
							public void onError(VolleyError error) {
								dialog.dismiss();
								if (mine != null) {
									mine.setFollow_count(String.valueOf(Integer.parseInt(mine.getFollow_count()) + 1));
								}
								ToastUtils.showShortToast("取消关注失败，请重试");
							}
						}, null);
					}
				});
				dialog.setCancleListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// After it is shown, the dialog closes only on cancel or when the unfollow request
				// returns, whether it succeeds or fails.
				dialog.show();
			}
		});
		
		// Both the avatar and the focus layout open the member's home page.
		mMemberViewHolder.avatarView.setOnClickListener(getOnClickListener(member.getMember_id()));
		mMemberViewHolder.focusLayout.setOnClickListener(getOnClickListener(member.getMember_id()));
		
		return convertView;
	}

	/**
	 * Builds a new listener on each call that captures only the member id, passed to Navigator as
	 * the "memberId" extra.
	 */
	private View.OnClickListener getOnClickListener(final String memberId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.startActivityWithExtras(mContext, UserHomePageActivity.class, "memberId", memberId);
			}
		};
	}

	private static final class MemberViewHolder {
		public ImageView avatarView;
		public TextView nameView;
		public TextView signView;
		public ImageButton focusButton;
		LinearLayout focusLayout;
	}

}
