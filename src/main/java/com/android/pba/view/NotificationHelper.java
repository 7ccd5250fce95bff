/*
 * Builds and posts an auto-cancelling status-bar notification from a push entity, optionally
 * opening the given Intent when tapped. Sound and vibration defaults come from two AppConfig
 * flags. An id of 0 means each call posts a fresh notification under a time-based id instead of
 * replacing one.
 */
package com.android.pba.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.android.pba.R;
import com.android.pba.entity.PushNotificationEntity;
import com.android.pba.util.AppConfig;

/**
 * 
 * @ClassName: NotificationHelper 
 * @Description: 通知栏帮助类
 */
public class NotificationHelper {
	public static void show(Context context, Intent intent, int id,
			PushNotificationEntity entity) {

		// setWhen(0) fixes the shown timestamp at the epoch rather than the posting time.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setTicker(entity.getContentText())
				.setContentTitle(entity.getContentTitle())
				.setContentText(entity.getContentText())
				.setWhen(0)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.icon);

		if (intent != null) {
			// Request code 0 is replaced by the truncated current time so separate calls do not
			// share one PendingIntent; with FLAG_UPDATE_CURRENT, a reused code would only update
			// the extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, id == 0 ? (int) System.currentTimeMillis() : id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notify = builder.build();
		// isLocationEnabled adds sound and isShareEnabled adds vibration. Both true gives both,
		// and both false leaves the defaults as built.
		if(AppConfig.isLocationEnabled && AppConfig.isShareEnabled){
			notify.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
		}else if(AppConfig.isShareEnabled&&!AppConfig.isLocationEnabled){
			notify.defaults = Notification.DEFAULT_VIBRATE;
		}else if(!AppConfig.isShareEnabled&&AppConfig.isLocationEnabled){
			notify.defaults = Notification.DEFAULT_SOUND;
		}
		if (id == 0) {
			// The time is read again here, so this id can differ from the request code above.
			notificationManager.notify((int)System.currentTimeMillis(), notify);
		} else {
			notificationManager.notify(id, notify);
		}
	}

}
