/*
 * Wraps the system AlarmManager behind one shared instance. Each call to getAlarManagerInstance
 * reloads the static AlarmManager from the given Context, and the instance methods then cancel or
 * schedule PendingIntents through it. getAlarManagerInstance must run before either instance
 * method, because both read the static field it sets.
 */
package com.android.pba.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.android.pba.util.Logger;

/**
 * 
 * 类描述:AlarmManager的单例模式
 * 
 */
public class AlarmManagerInstance {

	private static final String TAG = "AlarmManagerInstance";
	private static AlarmManagerInstance mAlarManagerInstance = new AlarmManagerInstance();
	private static AlarmManager mAlarmManager;

	public static AlarmManagerInstance getAlarManagerInstance(Context context) {
		if (mAlarManagerInstance == null) {
			mAlarManagerInstance = new AlarmManagerInstance();
		}
		mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		return mAlarManagerInstance;
	}

	public void cancleAlarmByPendingIntent(PendingIntent pendingIntent) {
		Logger.logDebug(TAG, "---取消一个闹钟---");
		mAlarmManager.cancel(pendingIntent);
	}

	public void addAlarm(String tag, PendingIntent pendingIntent,
			long timestartMillis, long timeRepeat) {
		Logger.logDebug(TAG, "----加入一个闹钟 === ");

		// Cancelling first clears any alarm already registered for an equal PendingIntent. A
		// timeRepeat of zero or less then schedules a single RTC_WAKEUP alarm at timestartMillis,
		// in wall-clock milliseconds.
		mAlarmManager.cancel(pendingIntent);
		if (timeRepeat > 0) {
			mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timestartMillis,
					timeRepeat, pendingIntent);
		} else {
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, timestartMillis,
					pendingIntent);
		}
	}
}
