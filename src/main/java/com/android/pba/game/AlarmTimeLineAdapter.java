/*
 * Binds timeline entries to two-sided rows, so alarms alternate sides down the list by position
 * parity. Each row shows the alarm icon, time and name. Entries with is_violence == 1 and a
 * positive status also get a status panel on the opposite side: uploaded, reminded with a
 * countdown, or expired with a penalty. Tapping an uploaded or reminded status records the entry's
 * clock log id on the fragment, when one is set, and opens CameraActivity.
 */
package com.android.pba.game;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.CameraActivity;
import com.android.pba.util.Logger;
import com.android.pba.entity.AlarmTimeLineEntity;
import com.android.pba.fragment.AlarmTimeLineFragment;

import java.util.List;

public class AlarmTimeLineAdapter extends BaseAdapter {

	private static final String TAG = "AlarmTimeLineAdapter";
	private Context context;
	private List<AlarmTimeLineEntity> times;
	/**
	 * Optional. When it is null, startCamera still opens the camera but records no clock log id.
	 */
	private AlarmTimeLineFragment fragment;

	/**
	 * The list is kept by reference, so changes to it show only after notifyDataSetChanged.
	 */
	public AlarmTimeLineAdapter(Context context, List<AlarmTimeLineEntity> times) {
		this.context = context;
		this.times = times;
	}

	public void setAlarmTimeLineFragment(AlarmTimeLineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return times.size();
	}

	@Override
	public Object getItem(int position) {
		return times.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimelineViewHolder holder;
		// Only a freshly inflated row builds a holder; a recycled row carries its holder in the
		// view tag that initView set.
		if (convertView == null) {
			holder = new TimelineViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_timeline, null);
			initView(convertView, holder);
		} else {
			holder = (TimelineViewHolder) convertView.getTag();
		}
		// All four side layouts have their visibility reset on every bind, because a recycled row
		// may still show the previous entry's side.
		setData(position, holder, times.get(position));
		return convertView;
	}

	private void setData(int position, TimelineViewHolder holder,
			AlarmTimeLineEntity entity) {
		// Odd positions such as 1 and 3 show the alarm in the Alt left layout, using the
		// right-hand holder fields (flag 2), and the status in leftRightLayout, using the Left
		// status views (flag 1). Even positions such as 0 and 2 use the mirrored pair.
		if (position % 2 > 0) {
			/** 将左侧的内容隐藏，同时将右侧布局隐藏，左侧内容布局设为可见 */
			holder.leftLeftLayout.setVisibility(View.GONE);
			holder.leftRightLayoutAlt.setVisibility(View.GONE);
			holder.leftLeftLayoutAlt.setVisibility(View.VISIBLE);
			// 关于提醒状态布局 只有在Status大于0且is_violence==1的情况下才需要显示出来，
			// 否则的话则不显示，这里需要注意一下
			if (entity.getIs_violence() == 1
					&& !TextUtils.isEmpty(entity.getStatus())
					&& Integer.parseInt(entity.getStatus()) > 0) {
				// Reached only when is_violence is 1 and status parses to a positive integer; an
				// empty status short-circuits to the hidden branch before any parsing.
				holder.leftRightLayout.setVisibility(View.VISIBLE);
				setTipState(holder, entity, 1);
			} else {
				holder.leftRightLayout.setVisibility(View.GONE);
			}
			setAlarm(holder, entity, 2);
		} else {
			/** 将右侧布局隐藏 */
			holder.leftRightLayout.setVisibility(View.GONE);
			holder.leftLeftLayoutAlt.setVisibility(View.GONE);
			holder.leftLeftLayout.setVisibility(View.VISIBLE);
			if (entity.getIs_violence() == 1
					&& !TextUtils.isEmpty(entity.getStatus())
					&& Integer.parseInt(entity.getStatus()) > 0) {
				holder.leftRightLayoutAlt.setVisibility(View.VISIBLE);
				setTipState(holder, entity, 2);
			} else {
				holder.leftRightLayoutAlt.setVisibility(View.GONE);
			}
			setAlarm(holder, entity, 1);
		}
	}

	/**
	 * Keeps the entry it was built for, so a click opens the camera for that entry. getView binds
	 * a new listener each time, so it matches the row's current content.
	 */
	class CameraClickListener implements View.OnClickListener {

		private AlarmTimeLineEntity entity;

		public CameraClickListener(AlarmTimeLineEntity entity) {
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			startCamera(entity);
		}

	}

	/**
	 * flag 1 fills the left-hand alarm fields; any other value fills the right-hand ones.
	 */
	private void setAlarm(TimelineViewHolder holder,
			AlarmTimeLineEntity entity, int flag) {
		if (flag == 1) {
			setAlarmImage(holder.leftAlarmImage, entity);
			holder.leftTime.setText(entity.getClock_time());
			holder.leftTypeName.setText(entity.getClock_name());
		} else {
			setAlarmImage(holder.rightAlarmImage, entity);
			holder.rightTime.setText(entity.getClock_time());
			holder.rightTypeName.setText(entity.getClock_name());
		}
	}

	private void setAlarmImage(ImageView imageView,
			AlarmTimeLineEntity entity) {
		// The system type id picks the icon: 1 to 5 map to their own icons, while 6 and any other
		// number get the generic clock. A non-numeric id throws NumberFormatException from
		// parseInt.
		int systemType = Integer.parseInt(entity.getClock_system_type_id());
		switch (systemType) {
		case 1:
			imageView.setImageResource(R.drawable.icon_getup);
			break;
		case 2:
			imageView.setImageResource(R.drawable.icon_sleep);
			break;
		case 3:
			imageView.setImageResource(R.drawable.icon_mianmo);
			break;
		case 4:
			imageView.setImageResource(R.drawable.icon_drink);
			break;
		case 5:
			imageView.setImageResource(R.drawable.icon_penwu);
			break;
		case 6:
		default:
			imageView.setImageResource(R.drawable.icon_clock);
			break;
		}
	}

	/**
	 * flag 1 uses the Left status views; any other value uses the Right ones.
	 */
	private void setTipState(TimelineViewHolder holder,
			AlarmTimeLineEntity entity, int flag) {
		if (flag == 1) {
			setTipString(holder.remindStatusLeft, holder.uploadRemindLeft,
					holder.uploadRemindTimeLeft, entity);
		} else {
			setTipString(holder.remindStatusRight, holder.uploadRemindRight,
					holder.uploadRemindTimeRight, entity);
		}
	}

	/**
	 * Computes the time left in seconds: clock timestamp plus expired_time gives the deadline, and
	 * the current time is subtracted from it. For example, timestamp 1000, expired_time 600 and
	 * now 1475 leave 125 seconds, shown as 2 minutes 5 seconds. Past the deadline, both parts come
	 * out zero or negative, since Java division and remainder keep the sign.
	 */
	private void setRemindTime(TextView uploadRemindTime,
			AlarmTimeLineEntity entity) {
		uploadRemindTime.setVisibility(View.VISIBLE);
		long clockTime = Long.parseLong(entity.getClock_timestamp());
		long endTime = clockTime + entity.getExpired_time(); // 一个截止时间
		// Converted to seconds, the unit the subtraction assumes for the timestamp and expiry.
		long nowTime = System.currentTimeMillis() / 1000;  // 现在的时间
		long remianMinutes = (endTime - nowTime) / 60;
		Logger.logDebug(TAG, "====还有多少分钟==== " + remianMinutes);
		long remianSecond = (endTime - nowTime) % 60;
		Logger.logDebug(TAG, "====还有多少秒===== " + remianSecond);
		uploadRemindTime.setText("剩余：" + remianMinutes + "分" + remianSecond
				+ "秒");
	}

	private void setTipString(TextView remindStatus, TextView uploadRemind,
			TextView uploadRemindTime, final AlarmTimeLineEntity entity) {
		// Status 1 shows uploaded, 2 reminded with time left, 3 expired, and 4 expired with points
		// deducted. Any other value leaves these views as an earlier bind set them.
		switch (Integer.parseInt(entity.getStatus())) {
		case 1:
			remindStatus.setText("已上传");
			remindStatus.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.time_icon_select, 0, 0, 0);
			uploadRemind.setText("已上传凭证");
			uploadRemindTime.setVisibility(View.GONE);
			uploadRemind.setVisibility(View.GONE);
			// An uploaded entry keeps its status clickable, so it can reopen the camera.
			remindStatus.setOnClickListener(new CameraClickListener(entity));
			break;
		case 2:
			remindStatus.setText("已提醒");
			remindStatus.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.time_icon_select, 0, 0, 0);
			uploadRemind.setText("点此上传凭证");
			uploadRemind.setVisibility(View.VISIBLE);
			// 显示剩余的上传时间
			setRemindTime(uploadRemindTime, entity);

			// -------------------- 上传凭证 start ---------------------
			remindStatus.setOnClickListener(new CameraClickListener(entity));
			// The status, the upload prompt and the countdown all open the camera for this entry.
			uploadRemind.setOnClickListener(new CameraClickListener(entity));
			uploadRemindTime.setOnClickListener(new CameraClickListener(entity));
			// -------------------- 上传凭证 end ----------------------
			break;
		case 3:
			remindStatus.setText("已过期");
			// The listener is cleared because a recycled row may still carry one from an earlier
			// reminded entry.
			remindStatus.setOnClickListener(null);
			remindStatus.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.time_icon_unselect, 0, 0, 0);
			uploadRemind.setVisibility(View.GONE);
			uploadRemindTime.setVisibility(View.GONE);
			break;
		case 4:
			remindStatus.setText("已过期");
			remindStatus.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.time_icon_unselect, 0, 0, 0);
			uploadRemind.setText("已扣除" + entity.getPunish_integral() + "积分惩罚");
			remindStatus.setOnClickListener(null);
			uploadRemind.setOnClickListener(null);
			uploadRemind.setVisibility(View.VISIBLE);
			uploadRemindTime.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/** 自动的弹出拍照界面 */
	private void startCamera(AlarmTimeLineEntity entity) {
		// Records the entry's clock log id on the fragment before the camera starts, but only when
		// a fragment was set.
		if (fragment != null) {
			fragment.setClockLogId(entity.getClock_log_id());
		}
		Intent intent = new Intent(context, CameraActivity.class);
		intent.putExtra("fromComment", "yes");
		intent.putExtra("choice", 2);
		context.startActivity(intent);
	}

	/**
	 * Holds two mirrored sets of row views; setData picks the set for each row by position parity.
	 */
	static class TimelineViewHolder {

		LinearLayout leftLeftLayout;
		LinearLayout leftRightLayout;
		ImageView leftAlarmImage;
		TextView leftTime;
		TextView leftTypeName;
		TextView leftTimeType;
		TextView remindStatusLeft;
		TextView uploadRemindLeft;
		TextView uploadRemindTimeLeft;
		LinearLayout leftLeftLayoutAlt;
		LinearLayout leftRightLayoutAlt;
		ImageView rightAlarmImage;
		TextView rightTime;
		TextView rightTypeName;
		TextView rightTimeType;
		TextView remindStatusRight;
		TextView uploadRemindRight;
		TextView uploadRemindTimeRight;

	}

	/**
	 * Looks each view up once and stores the holder as the row's tag, which getView reads back for
	 * recycled rows.
	 */
	private void initView(View convertView, TimelineViewHolder holder) {
		holder.leftLeftLayout = (LinearLayout) convertView
				.findViewById(R.id.left_left_layout);
		holder.leftRightLayout = (LinearLayout) convertView
				.findViewById(R.id.left_right_layout_);
		holder.leftAlarmImage = (ImageView) convertView
				.findViewById(R.id.left_alarm_image);
		holder.leftTime = (TextView) convertView.findViewById(R.id.left_time);
		holder.leftTimeType = (TextView) convertView
				.findViewById(R.id.left_time_type);
		holder.leftTypeName = (TextView) convertView
				.findViewById(R.id.left_type_name);
		holder.remindStatusLeft = (TextView) convertView
				.findViewById(R.id.remind_status_);
		holder.uploadRemindLeft = (TextView) convertView
				.findViewById(R.id.upload_remind_);
		holder.uploadRemindTimeLeft = (TextView) convertView
				.findViewById(R.id.upload_remind_time_);

		holder.leftLeftLayoutAlt = (LinearLayout) convertView
				.findViewById(R.id.left_left_layout_);
		holder.leftRightLayoutAlt = (LinearLayout) convertView
				.findViewById(R.id.left_right_layout);
		holder.remindStatusRight = (TextView) convertView
				.findViewById(R.id.remind_status);
		holder.uploadRemindRight = (TextView) convertView
				.findViewById(R.id.upload_remind);
		holder.uploadRemindTimeRight = (TextView) convertView
				.findViewById(R.id.upload_remind_time);
		holder.rightAlarmImage = (ImageView) convertView
				.findViewById(R.id.left_alarm_image_);
		holder.rightTime = (TextView) convertView.findViewById(R.id.left_time_);
		holder.rightTypeName = (TextView) convertView
				.findViewById(R.id.left_type_name_);
		holder.rightTimeType = (TextView) convertView
				.findViewById(R.id.left_time_type_);
		convertView.setTag(holder);
	}
}
