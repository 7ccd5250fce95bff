/*
 * Wrap-content dropdown menu with two entries, each opening a posting screen for a logged-in user.
 * The context must be an Activity. Both handlers check login through AppUtils and start their
 * activity and dismiss only on success, so otherwise the menu stays open.
 */
package com.android.pba.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.android.pba.R;
import com.android.pba.activity.SendDynamicActivity;
import com.android.pba.activity.UpLoadActivity;
import com.android.pba.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class SendDynamicPopup {

	PopupWindow popupWindow;
	View contentView ;

	public SendDynamicPopup(Context context) {
		final Activity activity = (Activity)context;
		contentView = LayoutInflater.from(context).inflate(R.layout.main_pw_layout, null);
		// Focusable through the constructor flag, with an empty background so outside taps dismiss
		// it.
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		contentView.findViewById(R.id.tv_pw_send_dy).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AppUtils.checkLoggedIn(activity)){
					Intent intent = new Intent(activity, SendDynamicActivity.class);
					activity.startActivity(intent);
					dismiss();
				}
			}
		});
		
		contentView.findViewById(R.id.tv_pw_send_share).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AppUtils.checkLoggedIn(activity)){
					Intent intent = new Intent(activity,UpLoadActivity.class);
					activity.startActivity(intent);
					// Records the share_send analytics event with Umeng, on this entry only.
					MobclickAgent.onEvent(activity,"share_send");
					dismiss();
				}
				
			}
		});
		
	}

	public void show(View anchor) {
		// Shown below the anchor view rather than at a fixed screen position.
		popupWindow.showAsDropDown(anchor);
	
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
}
