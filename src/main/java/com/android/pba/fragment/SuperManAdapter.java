/*
 * A list adapter for rows of members, each with an avatar, a nickname, a signature and a follow
 * button, over a list the caller passes in. A follow tap marks the member as followed and changes
 * the button at once, then posts the follow. Only if that request fails does postDataFocus mark
 * the member as unfollowed again and redraw. Tapping an avatar opens the member's page.
 */
package com.android.pba.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.a.ApiClient;
import com.android.pba.a.ErrorListener;
import com.android.pba.activity.UserActivity;
import com.android.pba.c.ToastUtil;
import com.android.pba.entity.SuperManEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuperManAdapter extends BaseAdapter {

	private Context mContext;
	private List<SuperManEntity> mList;

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a new row stores its child views in a ViewHolder tag, and a reused
		// row reads them back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_member, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.member_head_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.member_name);
			holder.signView = (TextView) convertView.findViewById(R.id.member_sign);
			holder.focusButton = (ImageButton) convertView.findViewById(R.id.member_focus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SuperManEntity entity = mList.get(position);
		// 设置头像
		ImageLoader.getInstance().loadAvatar(mContext, entity.getAvatar(), holder.avatar);
		holder.nameView.setText(entity.getMember_nickname());
		holder.signView.setText(entity.getSignature());
		// A recycled row may still carry the listener from an unfollowed member. Clearing it first
		// leaves already-followed rows with no click action.
		holder.focusButton.setOnClickListener(null);
		if (entity.isFocuse()) {
			holder.focusButton.setBackgroundResource(R.drawable.city_single_focus);
		} else {
			holder.focusButton.setBackgroundResource(R.drawable.city_unfocus);
			holder.focusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 关注方法
					entity.setFocuse(true);
					((ImageButton) v).setBackgroundResource(R.drawable.city_single_focus);
					// The entity and the button change before the request is sent, so the row
					// shows as followed without waiting for the server.
					postDataFocus(entity.getMember_id());
				}
			});
		}

		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击头像
				Intent intent = new Intent(mContext, UserActivity.class);
				intent.putExtra("member", entity.getMember_id());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public SuperManAdapter(Context context, List<SuperManEntity> list) {
		this.mContext = context;
		this.mList = list;

	}

	protected void postDataFocus(final String user_id) {
		Map<String, String> mparams = new HashMap<String, String>();
		mparams.put("follow_member_id", user_id);
		// No success listener is passed, so only a failure triggers any handling.
		ApiClient.getInstance().submit("http://app.beauty.example/api/member/follow/", mparams, null,
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Every entry with the same member id is reset, then notifyDataSetChanged
						// redraws those rows with the unfollowed button. The toast falls back to a
						// fixed text when the error has no message.
						for (SuperManEntity item : mList) {
							if (TextUtils.equals(user_id, item.getMember_id())) {
								item.setFocuse(false);
							}
						}
						notifyDataSetChanged();
						if (TextUtils.isEmpty(error.getErrMsg())) {
							ToastUtil.show("提交失败");
						} else {
							ToastUtil.show(error.getErrMsg());
						}
					}
				}, null);
	}

	private static final class ViewHolder {
		public ImageView avatar;
		public TextView nameView;
		public TextView signView;
		public ImageButton focusButton;
	}

}
