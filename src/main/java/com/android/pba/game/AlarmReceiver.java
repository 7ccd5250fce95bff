/*
 * Receives the alarm broadcast. When both an AlarmEntity and an AlarmTimeEntity are attached, it
 * opens AlarmAddOrTipActivity with the same two extras to show the reminder.
 */
package com.android.pba.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.pba.util.Logger;
import com.android.pba.entity.AlarmEntity;
import com.android.pba.entity.AlarmTimeEntity;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = AlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		Logger.logDebug(TAG, "------闹钟广播成功收到数据------");
		AlarmEntity entity = (AlarmEntity) intent
				.getSerializableExtra("Receiver_Intent_AlarmData");

		AlarmTimeEntity timeEntity = (AlarmTimeEntity) intent
				.getSerializableExtra("Receiver_Intent_AlarmTimeData");

		// A broadcast missing either extra is logged and otherwise ignored.
		if (entity != null && timeEntity != null) {
			Intent open = new Intent(context, AlarmAddOrTipActivity.class);
			open.putExtra("Receiver_Intent_AlarmData", entity);
			open.putExtra("Receiver_Intent_AlarmTimeData", timeEntity);
			// A receiver's Context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 弹出闹钟提醒界面
			context.startActivity(open);
		}
	}

}
