/*
 * Edits the daily reminder window stored in AppConfig. A checkbox bound to
 * AppConfig.isVoiceEnabled switches between two views. When checked, the tip text is shown and the
 * time-range row is hidden; when unchecked, the range row is shown and can be tapped to open
 * TimeSlotSelectDialog. A chosen range is validated and, if accepted, written into the four
 * AppConfig reminder fields and shown on the label. The checkbox state is also stored in the
 * "remind_all" preference. The range only reaches preferences through SetActivity's upload when
 * that screen is destroyed.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.AppConfig;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.TimeSlotSelectDialog;
import com.android.pba.module.base.PBABaseActivity;

/**
 * 消息推送设置
 * 
 * 
 */
public class SetInfoActivity extends PBABaseActivity implements View.OnClickListener {

	/** 时间选择Dialog */
	private TimeSlotSelectDialog timeDialog;

	/** 每天提醒时间段布局 */
	private LinearLayout mRemindLayout;

	private TextView mTipTextView;

	private TextView mRemindTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_remind);
		init();
	}

	private void init() {
		initToolbar("系统设置");

		mRemindTextView = (TextView) findViewById(R.id.set_now_msg);
		mTipTextView = (TextView) findViewById(R.id.tip);

		// The checked state is set before the listener is attached, so the initial state is not
		// written back to preferences. The visibility block at the end of init handles the first
		// display.
		CheckBox mRemindCheckBox = (CheckBox) findViewById(R.id.set_shake_box);
		mRemindLayout = (LinearLayout) findViewById(R.id.close_layout);
		mRemindLayout.setOnClickListener(this);

		mRemindCheckBox.setChecked(AppConfig.isVoiceEnabled);
		mRemindCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mTipTextView.setVisibility(View.VISIBLE);
							mRemindLayout.setVisibility(View.GONE);
						} else {
							mTipTextView.setVisibility(View.GONE);
							mRemindLayout.setVisibility(View.VISIBLE);
						}
						// The preference and AppConfig.isVoiceEnabled are updated together, so the
						// next visit starts from the same state.
						UIApplication.mSharePreference.putBoolean("remind_all", isChecked);
						AppConfig.isVoiceEnabled = isChecked;

					}

				});

		// The hours are not zero-padded but the minutes are, so 7:05 to 23:59 shows as
		// "7:05-23:59". The dialog callback below uses the same format.
		mRemindTextView.setText(""
				+ AppConfig.reminderStartHour
				+ ":"
				+ (AppConfig.reminderStartMinute < 10 ? ("0" + AppConfig.reminderStartMinute) : AppConfig.reminderStartMinute)
				+ "-"
				+ AppConfig.reminderEndHour
				+ ":"
				+ (AppConfig.reminderEndMinute < 10 ? ("0" + AppConfig.reminderEndMinute) : AppConfig.reminderEndMinute));

		if (AppConfig.isVoiceEnabled) {
			mTipTextView.setVisibility(View.VISIBLE);
			mRemindLayout.setVisibility(View.GONE);
		} else {
			mTipTextView.setVisibility(View.GONE);
			mRemindLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 时间推送时间段 */
		case R.id.close_layout:
			setTimeSlotDialog();
			break;
		}
	}

	private void setTimeSlotDialog() {
		// The dialog is created once. Before each show it is reset to the values currently in
		// AppConfig, so an earlier rejected choice does not stay selected.
		if (timeDialog == null) {
			timeDialog = new TimeSlotSelectDialog(this);
			timeDialog
					.setOnTimeSelectListener(new TimeSlotSelectDialog.OnTimeSlotSelectListener() {

						@Override
						public void onTimeSlotSelected(int startHour,
								int startMinute, int endHour, int endMinute) {
							// Equal start and end times are rejected. Otherwise both are compared
							// in minutes since midnight, so a range that crosses midnight is
							// refused: 22:00 to 06:00 gives 1320 > 360. In both rejected cases
							// AppConfig and the label stay unchanged.
							if (startHour == endHour
									&& startMinute == endMinute) {
								ToastUtils.showShortToast("你不可以设置两个相同的时间!");
							} else if (startHour * 60 + startMinute > endHour
									* 60 + endMinute) {
								ToastUtils.showShortToast("开始时间不能大于结束时间!");
							} else {

								// The new range takes effect only in memory here. SetActivity
								// serializes it when that screen is destroyed.
								AppConfig.reminderStartHour = startHour;
								AppConfig.reminderStartMinute = startMinute;
								AppConfig.reminderEndHour = endHour;
								AppConfig.reminderEndMinute = endMinute;

								StringBuffer sb = new StringBuffer();
								sb.append(startHour).append(":")
										.append(startMinute < 10 ? ("0" + String
												.valueOf(startMinute))
												: startMinute).append("-")
										.append(endHour).append(":")
										.append(endMinute < 10 ? ("0" + String
												.valueOf(endMinute))
												: endMinute);
								mRemindTextView.setText(sb.toString());

							}
						}
					});
		}
		timeDialog.setCurrentItem(AppConfig.reminderStartHour,
				AppConfig.reminderStartMinute, AppConfig.reminderEndHour,
				AppConfig.reminderEndMinute);
		timeDialog.show();
	}
}
