/*
 * Binds a list of Member rows for one of three modes (fans, focus, recommend) chosen in the
 * constructor, and runs follow, unfollow and special-follow requests from each row's button.
 * getView picks the avatar, subtitle, name colour and button background from the mode flags and
 * the member's follow status. It then attaches FollowClickListener or, in focus mode,
 * FocusClickListener, whose popup hands off to ActionClickListener and the do* request methods.
 * Each successful request changes the shared Member objects or the list itself and calls
 * notifyDataSetChanged, so getView redraws from that state. The shared Mine follow count is
 * adjusted alongside follow and unfollow requests when Mine is present.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.SharePopup;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberFocusAdapter extends BaseAdapter {
	/**
	 * Mode codes passed to the constructor: FANS is 1, FOCUS 2 and RECOMMEND 3.
	 */
	public static final int FANS = 1;
	public static final int FOCUS = FANS + 1;
	public static final int RECOMMEND = FOCUS + 1;

	private final List<Member> list;
	private final Context mContext;
	/**
	 * The constructor sets at most one of these flags; an unknown type leaves all three false, so
	 * rows take the non-recommend, non-fans branches in getView.
	 */
	private boolean isFocus;
	private boolean isFans;
	private boolean isRecommend;
	/**
	 * Current user's profile, read from the application-wide object map under the key "mine"; it
	 * may be null, and every count update checks for that first.
	 */
	private Mine mine;
	/**
	 * Last row view returned by getView; FocusClickListener uses it as the anchor view for its
	 * popup.
	 */
	private View mView;
	private int type;

	public MemberFocusAdapter(Context context, List<Member> list, int type) {
		mContext = context;
		this.list = list;
		this.type = type;
		switch (type) {
		case FANS:
			isFans = true;
			break;
		case FOCUS:
			isFocus = true;
			break;
		case RECOMMEND:
			isRecommend = true;
			break;
		default:
			break;
		}

		this.mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
	}

	/**
	 * Switches recommend rendering independently of the type flags; rows already on screen change
	 * only on their next getView pass.
	 */
	public void setIsRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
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
		// The position doubles as the id, so ids shift when the unfollow callbacks remove a member
		// from the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only for newly inflated rows; recycled views reuse the holder
		// kept in the tag. Each property below is reassigned per row because a recycled view still
		// shows the previous row's values.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_member, null);
			holder.avatarImage = (ImageView) convertView
					.findViewById(R.id.iv_member_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.member_name);
			holder.signText = (TextView) convertView
					.findViewById(R.id.member_sign);
			holder.focusButton = (ImageButton) convertView
					.findViewById(R.id.member_focus);
			holder.centerLayout = (LinearLayout) convertView
					.findViewById(R.id.focus_center_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Member member = list.get(position);
		// Recommend rows load getAvatar as it is; other modes append "!appavatar" to the member
		// figure, or show a placeholder drawable when the figure is empty.
		if (isRecommend) {
			ImageLoader.getInstance().displayCircleImage(mContext,
					member.getAvatar(), holder.avatarImage);
		} else {
			if (TextUtils.isEmpty(member.getMember_figure())) {
				holder.avatarImage.setImageResource(R.drawable.no_face_circle);
			} else {
				ImageLoader.getInstance().displayCircleImage(mContext,
						member.getMember_figure() + "!appavatar",
						holder.avatarImage);
			}
		}
		// In recommend mode the subtitle is the formatted register time followed by a fixed
		// suffix; otherwise it is the member's signature.
		holder.signText.setText(isRecommend ? TimeFormatUtil
				.formatDashDate(member.getRegister_time()) + "注册"
				: member.getMember_signature());
		holder.nameText.setText(member.getMember_nickname());
		holder.nameText.setTextColor(isRecommend ? mContext.getResources()
				.getColor(R.color.pba_color_red) : mContext.getResources()
				.getColor(R.color.name_gray));
		// Status "0" shows the unfocus drawable for recommend and fans rows and the single-focus
		// drawable otherwise; status "1" shows the double-focus drawable in every mode.
		String member_follow_status = member.getMember_follow_status();
		if (member_follow_status.equals("0")) {
			if (isRecommend) {
				holder.focusButton.setBackgroundResource(R.drawable.city_unfocus);
			} else {
				if (isFans) {
					holder.focusButton
							.setBackgroundResource(R.drawable.city_unfocus);
				} else {
					holder.focusButton
							.setBackgroundResource(R.drawable.city_single_focus);
				}
			}
		} else if (member_follow_status.equals("1")) {
			if (isRecommend) {
				holder.focusButton
						.setBackgroundResource(R.drawable.city_double_focus);
			} else {
				holder.focusButton
						.setBackgroundResource(R.drawable.city_double_focus);
			}
		}
		// This is the default click handler; in focus mode the call below replaces it, because
		// only the last setOnClickListener call takes effect.
		holder.focusButton.setOnClickListener(new FollowClickListener(member));
		// Focus mode colours special-followed names (is_special ending in "1") pink and others
		// black, overriding the colour set above, and routes the button to the action popup.
		if (isFocus) {
			String is_special = member.getIs_special();
			if (!TextUtils.isEmpty(is_special) && is_special.endsWith("1")) {
				holder.nameText.setTextColor(mContext.getResources().getColor(
						R.color.pba_pink));
			} else {
				holder.nameText.setTextColor(mContext.getResources().getColor(
						R.color.black));
			}
			holder.focusButton.setOnClickListener(new FocusClickListener(
					member, position));

			Logger.logDebug("dev", "----------isFocus-----------");
		}
		// Both the avatar and the centre text block open the member's home page with that member's
		// id.
		holder.avatarImage.setOnClickListener(getOnClickListener(member
				.getMember_id()));
		holder.centerLayout.setOnClickListener(getOnClickListener(member
				.getMember_id()));
		mView = convertView;
		return convertView;
	}

	private OnClickListener getOnClickListener(final String memberId) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				Navigator.startActivityWithExtras(mContext,
						UserHomePageActivity.class, "memberId", memberId);
			}
		};
	}

	/**
	 * Caches the child views of one inflated row; it is stored with setTag and read back with
	 * getTag.
	 */
	private static final class ViewHolder {
		public ImageView avatarImage;
		public TextView nameText;
		public TextView signText;
		public ImageButton focusButton;
		LinearLayout centerLayout;
	}

	/**
	 * 关注点击监听
	 * 
	 */
	class FollowClickListener implements OnClickListener {
		private Member member;
		String followStatus;

		public FollowClickListener(Member member) {
			this.member = member;
			// The status is captured when getView creates the listener, so onClick uses the value
			// from the last bind, not later changes to the Member.
			followStatus = member.getMember_follow_status();
		}

		@Override
		public void onClick(View v) {
			// One loading dialog per click, shared by the success and the error callbacks that
			// both dismiss it.
			final LoadDialog loadDialog = new LoadDialog(mContext,
					R.style.loading_dialog_themes);
			final ErrorListener followFailed = new ErrorListener() {
				@Override
				public void onError(VolleyError error) {
					loadDialog.dismiss();
					ToastUtils.showShortToast("关注失败，请重试");
				}
			};
			// Recommend rows always send a follow request, whatever the status. Fans rows send it
			// only when not already following. Any row that reaches the last branch with status
			// "1" gets the unfollow confirmation, while a non-recommend, non-fans row with status
			// "0" does nothing.
			if (isRecommend) {
				loadDialog.show();
				Map<String, String> params = new HashMap<String, String>();
				params.put("follow_member_id", member.getMember_id());
				VolleyManager.getInstance().getSigned(
						"http://app.mobile-host.example/api/member/follow/",
						params, new ResponseListener<String>() {
							@Override
							public void onResponse(String response) {
								loadDialog.dismiss();
								ToastUtils.showShortToast("您成功关注"
										+ member.getMember_nickname());
								// The local state mirrors the server: status becomes "1" and the
								// follow count, stored as a decimal string, goes up by one, e.g.
								// "12" becomes "13"; the list then redraws.
								member.setMember_follow_status("1");
								if (mine != null) {
									mine.setFollow_count(String
											.valueOf(Integer.parseInt(mine
													.getFollow_count()) + 1));
								}
								notifyDataSetChanged();
							}
						}, followFailed, null);
			} else if (isFans && !followStatus.equals("1")) {
				loadDialog.show();
				Map<String, String> params = new HashMap<String, String>();
				params.put("follow_member_id", member.getMember_id());
				VolleyManager.getInstance().getSigned(
						"http://app.mobile-host.example/api/member/follow/",
						params, new ResponseListener<String>() {
							@Override
							public void onResponse(String response) {
								loadDialog.dismiss();
								ToastUtils.showShortToast("您成功关注"
										+ member.getMember_nickname());
								member.setMember_follow_status("1");
								if (mine != null) {
									mine.setFollow_count(String
											.valueOf(Integer.parseInt(mine
													.getFollow_count()) + 1));
								}
								notifyDataSetChanged();
							}
						}, followFailed, null);
			} else if (followStatus.equals("1")) {
				showdDisFollowDialog(member);
			}

		}

	}

	/**
	 * 显示取消关注弹出对话框
	 */
	private void showdDisFollowDialog(final Member member) {
		final String nickname = member.getMember_nickname();
		final ChoiceDialog dialog = new ChoiceDialog(mContext);
		dialog.setTip("您是否要取消关注" + nickname + "?");
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is decremented before the request is sent and restored in the error
				// callback, e.g. "13" drops to "12" at once and returns to "13" if the request
				// fails.
				if (mine != null) {
					mine.setFollow_count(String.valueOf(Integer
							.parseInt(mine.getFollow_count()) - 1));
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("follow_member_id", member.getMember_id());
				VolleyManager.getInstance().getSigned(
						"http://app.mobile-host.example/api/member/unfollow/", params,
						new ResponseListener<String>() {
							@Override
							public void onResponse(String response) {
								dialog.dismiss();
								ToastUtils.showShortToast("您取消了对" + nickname
										+ "的关注");
								// Fans rows stay and only flip their status to "0"; in other modes
								// the member is removed from the backing list, so its row
								// disappears.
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
								ToastUtils.showShortToast("取消关注失败，请重试");
								if (mine != null) {
									mine.setFollow_count(String.valueOf(Integer
											.parseInt(mine.getFollow_count()) + 1));
								}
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
		dialog.show();
	}

	/**
	 * Runs the same unfollow flow as the confirmation dialog, without asking and without a success
	 * toast; the focus-mode popup calls it for action code 0.
	 */
	private void doCancelFocus(final Member member) {
		final LoadDialog loadDialog = new LoadDialog(mContext);
		if (mine != null) {
			mine.setFollow_count(String.valueOf(Integer.parseInt(mine
					.getFollow_count()) - 1));
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("follow_member_id", member.getMember_id());
		VolleyManager.getInstance().getSigned(
				"http://app.mobile-host.example/api/member/unfollow/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						loadDialog.dismiss();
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
						loadDialog.dismiss();
						ToastUtils.showShortToast("取消关注失败，请重试");
						if (mine != null) {
							mine.setFollow_count(String.valueOf(Integer.parseInt(mine
									.getFollow_count()) + 1));
						}
					}
				}, null);
	}

	/**
	 * On success, sets is_special to "0" so the next bind shows the name in black; on failure it
	 * only dismisses the loading dialog and leaves state unchanged.
	 */
	private void doCancelSpecialFocus(final Member member) {
		final LoadDialog loadDialog = new LoadDialog(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("follow_member_id", member.getMember_id());
		VolleyManager.getInstance().getSigned(
				"http://app.mobile-host.example/api/member/unspecialfollow/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						loadDialog.dismiss();
						member.setIs_special("0");
						notifyDataSetChanged();
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						loadDialog.dismiss();
					}
				}, null);
	}

	/**
	 * On success, sets is_special to "1", which getView shows as a pink name and
	 * FocusClickListener turns into the cancel-special option.
	 */
	private void doSpecialFocus(final Member member) {
		final LoadDialog loadDialog = new LoadDialog(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("follow_member_id", member.getMember_id());
		VolleyManager.getInstance().getSigned(
				"http://app.mobile-host.example/api/member/specialfollow/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						loadDialog.dismiss();
						member.setIs_special("1");
						notifyDataSetChanged();
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						loadDialog.dismiss();
					}
				}, null);
	}

	/**
	 * 关注点击监听
	 * 
	 * 
	 */
	class FocusClickListener implements OnClickListener {
		private Member member;
		String followStatus;
		private int position;
		private Button positiveButton;
		private Button negativeButton;

		public FocusClickListener(Member member, int position) {
			this.member = member;
			followStatus = member.getMember_follow_status();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The popup's two buttons are reused for follow actions: the first toggles special
			// follow based on is_special, the second unfollows. When is_special is empty or is
			// neither "0" nor "1", neither button gets text or a listener here.
			SharePopup sharePopup = new SharePopup(mContext, mView);
			String is_special = member.getIs_special();
			positiveButton = sharePopup.getPhotoButton();
			negativeButton = sharePopup.getCameraButton();
			if (!TextUtils.isEmpty(is_special) && is_special.equals("0")) {
				positiveButton.setText("特别关注");
				positiveButton.setOnClickListener(new ActionClickListener(
						member, 2, sharePopup));
				negativeButton.setText("取消关注");
				negativeButton.setOnClickListener(new ActionClickListener(member,
						0, sharePopup));
			} else if (!TextUtils.isEmpty(is_special)
					&& is_special.equals("1")) {
				positiveButton.setText("取消特别关注");
				positiveButton.setOnClickListener(new ActionClickListener(
						member, 1, sharePopup));
				negativeButton.setText("取消关注");
				negativeButton.setOnClickListener(new ActionClickListener(member,
						0, sharePopup));
			}
			sharePopup.show();
		}
	}

	/**
	 * Dispatches a popup choice by the code stored in position: 0 unfollows, 1 cancels special
	 * follow and 2 special-follows; the popup is dismissed before each request, and other codes do
	 * nothing.
	 */
	class ActionClickListener implements OnClickListener {
		int position;
		Member member;
		private SharePopup dialog;

		public ActionClickListener(Member member, int i, SharePopup dialog1) {
			this.member = member;
			position = i;
			this.dialog = dialog1;
		}

		@Override
		public void onClick(View v) {
			switch (position) {
			case 0:
				dialog.dismiss();
				doCancelFocus(member);
				break;
			case 1:
				dialog.dismiss();
				doCancelSpecialFocus(member);
				break;
			case 2:
				dialog.dismiss();
				doSpecialFocus(member);
				break;

			default:
				break;
			}

		}

	}
}
