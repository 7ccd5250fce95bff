package com.android.pba.logic;

import android.text.TextUtils;

import com.android.pba.entity.SetEntity;
import com.android.pba.util.AppConfig;

/**
 * Puts the user's saved settings (the SetEntity JSON that SetActivity writes) back into
 * AppConfig: the reverse of SetActivity.toJson.
 */
public class SysConfigLogic {

	public static void applyConfig(SetEntity setEntity) {
		if (setEntity == null) {
			return;
		}
		AppConfig.isPushEnabled = "1".equals(setEntity.getNotification());
		AppConfig.isVoiceEnabled = "1".equals(setEntity.getNotificatonAllDay());
		AppConfig.isLocationEnabled = "1".equals(setEntity.getPlaySound());
		AppConfig.isShareEnabled = "1".equals(setEntity.getVibrate());
		try {
			if (!TextUtils.isEmpty(setEntity.getGetNotificationTime())) {
				AppConfig.reminderIntervalSeconds = Integer.parseInt(setEntity.getGetNotificationTime());
			}
		} catch (NumberFormatException e) {
			// a malformed value keeps the current setting
		}
		try {
			// "HH:mm-HH:mm"
			String remindTime = setEntity.getRemindTime();
			if (!TextUtils.isEmpty(remindTime) && remindTime.matches("\\d{1,2}:\\d{1,2}-\\d{1,2}:\\d{1,2}")) {
				String[] range = remindTime.split("-");
				String[] start = range[0].split(":");
				String[] end = range[1].split(":");
				AppConfig.reminderStartHour = Integer.parseInt(start[0]);
				AppConfig.reminderStartMinute = Integer.parseInt(start[1]);
				AppConfig.reminderEndHour = Integer.parseInt(end[0]);
				AppConfig.reminderEndMinute = Integer.parseInt(end[1]);
			}
		} catch (NumberFormatException e) {
			// a malformed value keeps the current setting
		}
	}
}
