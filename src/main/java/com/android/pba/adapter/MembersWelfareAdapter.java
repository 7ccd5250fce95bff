/*
 * Shows welfare offers with a group icon, a collected count, a title, a status button and a live
 * countdown, and lets users claim an offer with a POST request. Each bound row keeps its item in
 * timeText's tag. Countdown timers sit in the timers map, keyed by welfare id. startCountDownTime
 * cancels the timer of the item a recycled row showed before, then starts a new timer for the
 * row's current item. A timer writes only into a view whose tag still matches its item, and when
 * it finishes it sends a broadcast. A successful claim opens a screen chosen by offer type, marks
 * the item as status "5" and redraws the list.
 */
package com.android.pba.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.IntegralActivity_;
import com.android.pba.activity.MembersWelfareDetailsActivity;
import com.android.pba.util.AppConfig;
import com.android.pba.util.Logger;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.MembersWelfareInfo;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.red.RedActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: MembersWelfareAdapter
 * @Description: 会员福利列表
 */
@SuppressLint("InflateParams")
public class MembersWelfareAdapter extends BaseAdapter {

	private static final String TAG = "MembersWelfareAdapter";

	private Context mContext;
	private List<MembersWelfareInfo> mListInfo;
	/**
	 * One loading dialog, created in the constructor and reused for every claim request.
	 */
	private LoadDialog mDialog;
	/**
	 * Keyed by welfare id, so each item has at most one entry. Restarting a timer replaces its
	 * entry, and this class never removes entries.
	 */
	private Map<String, WelfareCountDownTimer> timers = new HashMap<String, WelfareCountDownTimer>();

	public MembersWelfareAdapter(Context mContext, List<MembersWelfareInfo> mListInfo) {
		this.mContext = mContext;
		this.mListInfo = mListInfo;
		mDialog = new LoadDialog(mContext);
	}

	/**
	 * Returns the live map, not a copy, so a caller that cancels or changes entries acts on this
	 * adapter's timers.
	 */
	public Map<String, WelfareCountDownTimer> getCountDownTimers() {
		return timers;
	}

	@Override
	public int getCount() {
		return mListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MembersWelfareViewHolder holder = null;
		if (convertView == null) {
			holder = new MembersWelfareViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_members_welfare, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.members_name);
			holder.numberText = (TextView) convertView.findViewById(R.id.members_number);
			holder.titleText = (TextView) convertView.findViewById(R.id.members_title);
			holder.timeText = (TextView) convertView.findViewById(R.id.members_time);
			holder.timeTitleText = (TextView) convertView.findViewById(R.id.members_time_title);
			holder.actionButton = (Button) convertView.findViewById(R.id.members_btn);
			holder.icon = (ImageView) convertView.findViewById(R.id.members_image);
			holder.backgroundImage = (ImageView) convertView.findViewById(R.id.members_bg);
			convertView.setTag(holder);
		} else {
			holder = (MembersWelfareViewHolder) convertView.getTag();
		}
		final MembersWelfareInfo info = mListInfo.get(position);
		if (info != null) {
			holder.nameText.setText(info.getGroup_cn());
			// Group codes "1", "2" and "3" pick the icon; any other code sets no icon here.
			if (info.getGroup().equals("1")) {
				holder.icon.setBackgroundResource(R.drawable.icon_daren);
			} else if (info.getGroup().equals("2")) {
				holder.icon.setBackgroundResource(R.drawable.icon_baijin);
			} else if (info.getGroup().equals("3")) {
				holder.icon.setBackgroundResource(R.drawable.icon_fuli);
			}
			ImageLoader.getInstance().displayImage(mContext, info.getPicture(), holder.backgroundImage);
			setButton(holder.actionButton, info.getStatus());
			// Status "1" hides the count. Other statuses show it as collected/total, for example
			// "12/50".
			if (info.getStatus().equals("1")) {
				holder.numberText.setVisibility(View.GONE);
			} else {
				holder.numberText.setVisibility(View.VISIBLE);
				holder.numberText.setText(info.getCollect_num() + "/" + info.getTotal_num());
			}
			holder.titleText.setText(info.getTitle());
			startCountDownTime(holder, position, info);
		}
		// The button reacts only to status "2", which claims the offer, and status "1", which
		// shows a toast. The listener is reassigned on each bind so it holds this position's info.
		holder.actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info.getStatus().equals("2")) {
					// 可领取
					doReceive(info.getType(), info.getWelfare_id(), position);
				} else if (info.getStatus().equals("1")) {
					ToastUtils.showShortToast("还没到领取时间哦 稍后再来~");
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MembersWelfareDetailsActivity.class);
				intent.putExtra("welfare_id", info.getWelfare_id());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * timeText's tag holds the item the row last showed. If its id differs from the new item's id,
	 * the old item's timer is cancelled so it stops counting for a row it no longer owns. Status
	 * "1" counts down to start_time and status "2" to end_time. Status "3" shows ended text and
	 * cancels nothing. Statuses "4" and "5" clear the texts and cancel this item's timer.
	 */
	private void startCountDownTime(MembersWelfareViewHolder holder, int position, MembersWelfareInfo info) {
		MembersWelfareInfo tempInfo = (MembersWelfareInfo) holder.timeText.getTag();
		Logger.logInfo(TAG, "--- startCountDownTime ---");
		if (tempInfo != null && !tempInfo.getWelfare_id().equalsIgnoreCase(info.getWelfare_id())) {
			Logger.logInfo(TAG, "tempInfo.getWelfare_id() === " + tempInfo.getWelfare_id());
			Logger.logInfo(TAG, "info.getWelfare_id() === " + info.getWelfare_id());
			WelfareCountDownTimer timer = timers.get(tempInfo.getWelfare_id());
			if (timer != null) {
				timer.cancel();
				Logger.logInfo(TAG, "---cancle---");
			}
		}
		// The tag must be set before the timer starts, because onTick and onFinish touch timeText
		// only while its tag carries the same welfare id.
		holder.timeText.setTag(info);
		if (info.getStatus().equals("1")) {
			// 未开始
			holder.timeTitleText.setText("距开始");
			putAndStartCountDownTimer(holder, position, info, Long.parseLong(info.getStart_time()));
		} else if (info.getStatus().equals("2")) {
			// 进行中
			holder.timeTitleText.setText("还剩");
			putAndStartCountDownTimer(holder, position, info, Long.parseLong(info.getEnd_time()));
		} else if (info.getStatus().equals("3")) {
			holder.timeTitleText.setText("    已结束");
			holder.timeText.setText("");
		} else if (info.getStatus().equals("4") || info.getStatus().equals("5")) {
			holder.timeTitleText.setText("");
			holder.timeText.setText("");
			WelfareCountDownTimer timer = timers.get(info.getWelfare_id());
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	/**
	 * Any timer already stored for this id is cancelled first, so rebinding the same item leaves
	 * only one timer counting into the view.
	 */
	private void putAndStartCountDownTimer(MembersWelfareViewHolder holder, int position, MembersWelfareInfo info,
			long millisInFuture) {
		WelfareCountDownTimer timer = timers.get(info.getWelfare_id());
		if (timer != null) {
			Logger.logInfo(TAG, "---仍然继续后台倒计时着---");
			timer.cancel();
		}
		// Remaining time is (target seconds - local seconds - AppConfig.lastSyncTime) * 1000,
		// with local seconds truncated. Example: end 1000100, now 1000000, offset 40 gives
		// (1000100 - 1000000 - 40) * 1000 = 60000 ms. A result of zero or less makes the timer
		// finish at once. Ticks come every 1000 ms.
		timer = new WelfareCountDownTimer(1000 * (millisInFuture - System.currentTimeMillis() / 1000 - AppConfig.lastSyncTime),
				1000);
		// The timer is stored before it starts, so a later bind or a holder of getCountDownTimers
		// can find and cancel it.
		timers.put(info.getWelfare_id(), timer);
		timer.setTimeView(holder.timeText);
		timer.setInfo(info);
		timer.setPosition(position);
		timer.start();
	}

	/**
	 * 设置按钮显示状态
	 */
	private void setButton(Button button, String str) {
		// Maps the status string, parsed as an integer, to a button text and background. Status 1
		// gets member_nostart and status 2 gets member_lingqu. Statuses 3, 4 and 5 keep the
		// member_over default with their own texts. Any other number gives empty text and
		// background 0, which removes the background.
		String btnTitle = "";
		int btnbg = R.drawable.member_over;
		switch (Integer.valueOf(str)) {
		case 1: // 未开始
			btnTitle = "即将开始";
			btnbg = R.drawable.member_nostart;
			break;
		case 2: // 进行中
			btnTitle = "点击领取";
			btnbg = R.drawable.member_lingqu;
			break;
		case 3:
			btnTitle = "领取结束";
			break;
		case 4:
			btnTitle = "领取完了";
			break;
		case 5: // 已领取
			btnTitle = "已领取";
			break;
		default:
			btnbg = 0;
			btnTitle = "";
			break;
		}
		button.setText(btnTitle);
		button.setBackgroundResource(btnbg);
	}

	/**
	 * 领取福利
	 */
	private void doReceive(final String type, String welfare_id, final int position) {
		// The dialog is shown before the request and dismissed in both the success and the error
		// callback.
		mDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("welfare_id", welfare_id);
		VolleyManager.getInstance().post("http://app.example/api/welfare/collect/", params, new ResponseListener<String>() {
			@Override
			public void onResponse(String result) {
				// The type picks the screen opened after a claim: "1" opens IntegralActivity_, "3"
				// opens ShopCartActivity and "2" opens RedActivity. Any other type opens nothing
				// and only updates the list.
				if (type.equals("1")) {
					ToastUtils.showShortToast("已成功领取 快去积分日志查收哦~");
					Intent intent = new Intent(mContext, IntegralActivity_.class);
					mContext.startActivity(intent);
				} else if (type.equals("3")) {
					ToastUtils.showShortToast("已成功领取 快去购物车查看哦~");
					Intent intent = new Intent(mContext, ShopCartActivity.class);
					mContext.startActivity(intent);
				} else if (type.equals("2")) {
					ToastUtils.showShortToast("已成功领取 快去我的钱包查收哦~");
					Intent intent = new Intent(mContext, RedActivity.class);
					mContext.startActivity(intent);
				}
				mDialog.dismiss();
				// Setting status "5" changes the next bind of this row. The button reads "已领取"
				// with member_over, the time texts are cleared, and startCountDownTime cancels
				// this item's timer.
				mListInfo.get(position).setStatus("5");
				notifyDataSetChanged();
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				mDialog.dismiss();
				// Shows the error's own message when it has one, and "领取失败" when it does not.
				ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "领取失败");
			}
		}, null);
	}

	private class MembersWelfareViewHolder {
		TextView nameText, numberText, titleText, timeText, timeTitleText;
		Button actionButton;
		ImageView backgroundImage, icon;
	}

	/**
	 * 福利倒计时
	 */
	public class WelfareCountDownTimer extends CountDownTimer {

		/**
		 * These are filled through the setters after construction. onTick and onFinish read
		 * timeView and info, so both must be set before start is called.
		 */
		private TextView timeView;
		private MembersWelfareInfo info;
		private int position;

		public void setInfo(MembersWelfareInfo info) {
			this.info = info;
		}

		public void setTimeView(TextView timeView) {
			this.timeView = timeView;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public WelfareCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(final long millisUntilFinished) {
			Log.i("devlog", WelfareCountDownTimer.this.toString() + "  time == " + millisUntilFinished);
			// Once the row has been recycled for another item, the tag check stops this timer from
			// writing into it, although the timer keeps counting.
			MembersWelfareInfo tempInfo = (MembersWelfareInfo) timeView.getTag();
			if (tempInfo != null && tempInfo.getWelfare_id().equals(info.getWelfare_id()))
				timeView.setText(TimeFormatUtil.formatCountdown(millisUntilFinished));
		}

		@Override
		public void onFinish() {
			MembersWelfareInfo tempInfo = (MembersWelfareInfo) timeView.getTag();
			// The broadcast goes out only if the row still shows this item. A timer whose row
			// moved on to another item finishes without sending it.
			if (tempInfo != null && tempInfo.getWelfare_id().equals(info.getWelfare_id())) {
				Intent intent = new Intent();
				intent.setAction("com.jalsaria.welfare.time.finish");
				mContext.sendBroadcast(intent);
			}
		}
	}
}
