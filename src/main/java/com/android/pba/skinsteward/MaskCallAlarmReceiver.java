/*
 * Receives the alarm broadcast and opens MaskAlarmAlertActivity, passing the "task" tag along
 * whenever the broadcast carried any tag.
 */
package com.android.pba.skinsteward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 用来接收闹钟提醒的广播
 *  
 */
public class MaskCallAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String tag="";
		tag=intent.getStringExtra("tag");
		Intent skinIntent = new Intent(context, MaskAlarmAlertActivity.class);
		// A receiver's context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		skinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Any non-null tag is forwarded as "task", whatever its value.
		if(tag!=null){
			skinIntent.putExtra("tag","task");
		}
		context.startActivity(skinIntent); 
	}
}
