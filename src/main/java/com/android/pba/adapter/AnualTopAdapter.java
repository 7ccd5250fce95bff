/*
 * Binds timed snap-up items to rows of picture, start time, name and a status button, and moves
 * the button through its states with countdown timers. For each row whose status is waiting (10 or
 * 20), a start timer runs until the start time and then flips the status to 30. For each row with
 * an end time and a status other than 40, an end timer runs until the end time and then flips it
 * to 40. Timers are kept per row position in two maps, replaced on every rebind and all cancelled
 * by updateDatas; each timer's finish calls notifyDataSetChanged so getView redraws the row from
 * the new status. Tapping the button adds the item to the cart through AnnulActivity when buying
 * is open, and tapping the picture opens a special page or the product page.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.AnnulActivity;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.AnnulSnapEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.util.AppConfig;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ViewUtil;

import java.util.HashMap;
import java.util.List;

public class AnualTopAdapter extends BaseAdapter {
	private Context context;
	private List<AnnulSnapEntity> snaps;

	/**
	 * Start timers keyed by the row position as a string; a rebind of the same position cancels
	 * and replaces the entry.
	 */
	private HashMap<String, CountDownTimer> tasks = new HashMap<String, CountDownTimer>();
	/**
	 * End timers, keyed by position in the same way as tasks.
	 */
	private HashMap<String, CountDownTimer> ends = new HashMap<String, CountDownTimer>();

	/**
	 * Returns the live map itself, so callers can cancel the running timers.
	 */
	public HashMap<String, CountDownTimer> getTaskTimer() {
		return tasks;
	}

	public HashMap<String, CountDownTimer> getEndTimer() {
		return ends;
	}

	public AnualTopAdapter(Context context, List<AnnulSnapEntity> snaps) {
		this.context = context;
		this.snaps = snaps;
	}

	/**
	 * 更改绑定的适配器数据
	 */
	public void updateDatas(List<AnnulSnapEntity> snaps) {
		// Cancelling every timer before clearing the maps stops their finish callbacks from
		// writing to entities and buttons of the old list; callers still need notifyDataSetChanged
		// afterwards, as AnnulAdapter does.
		for (CountDownTimer timer : tasks.values()) {
			timer.cancel();
		}
		for (CountDownTimer timer : ends.values()) {
			timer.cancel();
		}
		tasks.clear();
		ends.clear();
		this.snaps = snaps;
	}

	@Override
	public int getCount() {
		return snaps.size();
	}

	@Override
	public Object getItem(int position) {
		return snaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TopViewHolder holder;
		if (convertView == null) {
			holder = new TopViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_annul_top, null);
			holder.image = (ImageView) convertView.findViewById(R.id.top_image);
			holder.timeText = (TextView) convertView.findViewById(R.id.top_time);
			holder.nameText = (TextView) convertView.findViewById(R.id.top_name);
			holder.button = (Button) convertView.findViewById(R.id.top_btn);
			convertView.setTag(holder);
		} else {
			holder = (TopViewHolder) convertView.getTag();
		}

		final AnnulSnapEntity snap = snaps.get(position);
		System.out.println("========snap======" + snap.toString());

		if (null != snap.getPicture() && !snap.getPicture().isEmpty()) {
			// The picture list must hold at least three entries: the URL at index 0, then width
			// and height as integer strings at 1 and 2; fewer entries or non-numeric sizes throw.
			final int width = Integer.parseInt(snap.getPicture().get(1).trim());
			final int height = Integer.parseInt(snap.getPicture().get(2).trim());
			// scale the image height by screen density or screen width
			int trueHeight = 0;
			// At 240 dpi or less the height is scaled by 540/720 (400 becomes 300). At exactly 400
			// dpi it is scaled by 3/2 (400 becomes 600). Otherwise it keeps the picture's aspect
			// ratio across the screen width minus 20dp: width 700, height 350, a 1080px screen and
			// 20dp = 60px give 350 × 1020 / 700 = 510. Multiplying before the integer division
			// keeps the ratio from truncating to zero.
			if (UIApplication.densityDpi <= 240) {
				trueHeight = height * 540 / 720;
			}
			else if (UIApplication.densityDpi == 400) {
				trueHeight = height * 3 / 2;
			}
			else
				trueHeight = height * (UIApplication.ScreenWidth - ViewUtil.dpToPx(context, 20f)) / width;
			final String url = snap.getPicture().get(0);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			params.height = trueHeight;
			holder.image.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(context, url, holder.image);
		} else {
			holder.image.setImageResource(R.color.gray);
		}
		holder.timeText.setText(TextUtils.isEmpty(snap.getStart_time()) ? "" : TimeFormatUtil.formatMinuteSecondClock(snap.getStart_time()) + "开始");
		holder.nameText.setText(TextUtils.isEmpty(snap.getText()) ? "" : snap.getText());

		// A row without a status hides the button, so it gets no click action and no timers.
		if (TextUtils.isEmpty(snap.getStatus())) {
			holder.button.setVisibility(View.GONE);
		} else {
			holder.button.setVisibility(View.VISIBLE);
			holder.button.setEnabled(true);
			String text = "";
			// A non-numeric status throws here. Statuses 10 and 20 both show the waiting label, 30
			// the buy label, and 35 and 40 the grey unavailable background; any other code leaves
			// the text empty and keeps the background from the recycled view.
			switch (Integer.parseInt(snap.getStatus())) {
			case 10:
				text = "即将开始";
				holder.button.setBackgroundResource(R.drawable.green_shape);
				break;

			case 20:
				text = "即将开始";
				holder.button.setBackgroundResource(R.drawable.green_shape);
				break;

			case 30:
				text = "立即抢购";
				holder.button.setBackgroundResource(R.drawable.pink_bg_selector);
				break;

			case 35:
				text = "已抢购";
				holder.button.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
				break;

			case 40:
				text = "全部售罄";
				holder.button.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
				break;
			}
			holder.button.setText(text);
			final Button button = holder.button;
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The status is read at tap time, so only an item currently at 30 reaches the
					// cart action; the context must be an AnnulActivity or the cast throws.
					if (snap.getStatus().equals(String.valueOf(30)))
						((AnnulActivity) context).add2Car(snap, button);
				}
			});
			if (TextUtils.isEmpty(snap.getStart_time()) == false) {
				if (snap.getStatus().equals(String.valueOf(20)) || snap.getStatus().equals(String.valueOf(10))) {
					// The cast holds because tasks only ever receives StartCountDownTimer
					// instances in this class.
					final StartCountDownTimer countDownTimer = (StartCountDownTimer) tasks.get(String.valueOf(position));
					if (null == countDownTimer) {
						StartCountDownTimer startCountDownTimer;
						if (AppConfig.lastSyncTime > 0) {
							// The duration in milliseconds is (start_time − (now in seconds +
							// lastSyncTime)) × 1000, with start_time in seconds; the else branch
							// subtracts |lastSyncTime|, which for a zero or negative offset equals
							// adding it. For start_time 1000, now 900 s and lastSyncTime 20, the
							// timer runs 80 000 ms; with lastSyncTime −20 it runs 120 000 ms. A
							// start time already passed gives a non-positive duration, and
							// CountDownTimer then calls onFinish as soon as it is started.
							startCountDownTimer = new StartCountDownTimer((Long.parseLong(snap.getStart_time()) - (System.currentTimeMillis() / 1000 + AppConfig.lastSyncTime)) * 1000, 1000);
						} else {
							startCountDownTimer = new StartCountDownTimer((Long.parseLong(snap.getStart_time()) - (System.currentTimeMillis() / 1000 - Math.abs(AppConfig.lastSyncTime))) * 1000, 1000);
						}

						startCountDownTimer.setButton(holder.button);
						startCountDownTimer.setSnap(snap);
						startCountDownTimer.start();
						tasks.put(String.valueOf(position), startCountDownTimer);
					} else {
						// Cancelling the timer already held for this position keeps repeated binds
						// of the same row from stacking timers that would each fire onFinish; the
						// replacement is bound to the current button and entity.
						countDownTimer.cancel();
						StartCountDownTimer startCountDownTimer;
						if (AppConfig.lastSyncTime > 0) {
							startCountDownTimer = new StartCountDownTimer((Long.parseLong(snap.getStart_time()) - (System.currentTimeMillis() / 1000 + AppConfig.lastSyncTime)) * 1000, 1000);
						} else {
							startCountDownTimer = new StartCountDownTimer((Long.parseLong(snap.getStart_time()) - (System.currentTimeMillis() / 1000 - Math.abs(AppConfig.lastSyncTime))) * 1000, 1000);
						}

						startCountDownTimer.setButton(holder.button);
						startCountDownTimer.setSnap(snap);
						startCountDownTimer.start();
						tasks.put(String.valueOf(position), startCountDownTimer);
					}
				}
			}

			// No end timer starts once the item is at status 40, so the redraw triggered by a
			// finished end timer does not start another one.
			if (TextUtils.isEmpty(snap.getEnd_time()) == false && snap.getStatus().equals(String.valueOf(40)) == false) {
				EndCountDownTimer countDownTimer = (EndCountDownTimer) ends.get(String.valueOf(position));
				if (null == countDownTimer) {
					EndCountDownTimer endCountDownTimer;
					if (AppConfig.lastSyncTime > 0) {
						// Uses the same duration formula as the start timer, measured to end_time
						// instead of start_time.
						endCountDownTimer = new EndCountDownTimer((Long.parseLong(snap.getEnd_time()) - (System.currentTimeMillis() / 1000 + AppConfig.lastSyncTime)) * 1000, 1000);
					} else {
						endCountDownTimer = new EndCountDownTimer((Long.parseLong(snap.getEnd_time()) - (System.currentTimeMillis() / 1000 - Math.abs(AppConfig.lastSyncTime))) * 1000, 1000);
					}
					endCountDownTimer.setButton(holder.button);
					endCountDownTimer.setSnap(snap);
					endCountDownTimer.start();
					ends.put(String.valueOf(position), endCountDownTimer);
				} else {
					countDownTimer.cancel();
					EndCountDownTimer endCountDownTimer;
					if (AppConfig.lastSyncTime > 0) {
						endCountDownTimer = new EndCountDownTimer((Long.parseLong(snap.getEnd_time()) - (System.currentTimeMillis() / 1000 + AppConfig.lastSyncTime)) * 1000, 1000);
					} else {
						endCountDownTimer = new EndCountDownTimer((Long.parseLong(snap.getEnd_time()) - (System.currentTimeMillis() / 1000 - Math.abs(AppConfig.lastSyncTime))) * 1000, 1000);
					}
					endCountDownTimer.setButton(holder.button);
					endCountDownTimer.setSnap(snap);
					endCountDownTimer.start();
					ends.put(String.valueOf(position), endCountDownTimer);
				}
			}

		}

		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A special id takes precedence over a goods id; when both are empty, the tap does
				// nothing.
				if (!TextUtils.isEmpty(snap.getSpecial_id())) {
					/* 跳转到专题详情界面 */
					Intent intent = new Intent(context, ShareInfoActivity.class);
					intent.putExtra("special_id", snap.getSpecial_id());
					intent.putExtra("special", true);
					intent.setAction("com.shareInfo_action");
					context.startActivity(intent);
				} else if (!TextUtils.isEmpty(snap.getGoods_id())) {
					Intent intent = new Intent(context, ProductInfoActivity.class);
					intent.putExtra("goods_id", snap.getGoods_id());
					intent.putExtra("special_flag", true);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static final class TopViewHolder {
		Button button;
		TextView nameText;
		TextView timeText;
		ImageView image;
	}

	/**
	 * Runs until the start time and ignores ticks; on finish it relabels the button, marks the
	 * entity as status 30 and redraws the list. setButton and setSnap must be called before start,
	 * otherwise onFinish hits null and the exception is swallowed.
	 */
	class StartCountDownTimer extends CountDownTimer {

		private Button button;
		private AnnulSnapEntity snap;

		public void setButton(Button button) {
			this.button = button;
		}

		public void setSnap(AnnulSnapEntity snap) {
			this.snap = snap;
		}

		public StartCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			System.out.println("---------初始化倒计时: " + StartCountDownTimer.this);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			try {
				button.setText("立即兑换");
				button.setBackgroundResource(R.drawable.pink_bg_selector);
				snap.setStatus(String.valueOf(30));
				notifyDataSetChanged();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Counterpart to the start timer that runs until the end time; on finish it shows the sold-out
	 * state, disables the button and marks the entity as status 40. Any exception in onFinish,
	 * such as from a missing button or entity, is ignored.
	 */
	class EndCountDownTimer extends CountDownTimer {

		private Button button;
		private AnnulSnapEntity snap;

		public void setButton(Button button) {
			this.button = button;
		}

		public void setSnap(AnnulSnapEntity snap) {
			this.snap = snap;
		}

		public EndCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			try {
				button.setText("全部售罄");
				button.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
				button.setEnabled(false);
				snap.setStatus(String.valueOf(40));
				notifyDataSetChanged();
			} catch (Exception ex) {
			}
		}
	}
}
