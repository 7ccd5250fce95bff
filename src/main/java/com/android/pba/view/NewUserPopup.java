/*
 * Full-screen, top-anchored promo popup whose image depends on userType: 1 shows the new-user
 * picture and any other value the old-user one. Tapping the image dismisses the popup and calls
 * the NewUserListener; the pb_new_user view only dismisses.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.pba.R;

public class NewUserPopup {

	public void setListener(NewUserListener listener) {
		this.listener = listener;
	}

	PopupWindow popupWindow;
	View contentView;
	private NewUserListener listener;
	private ImageView newUserImage;
	
	public NewUserPopup(Context context,int userType){
		contentView = LayoutInflater.from(context).inflate(R.layout.popub_new_user, null);
		// The fourth argument makes the window focusable so back presses reach it, and the empty
		// background lets outside taps close it.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		newUserImage = (ImageView) contentView.findViewById(R.id.iv_new_user);
		if (userType==1) {
			newUserImage.setImageResource(R.drawable.bg_new_user);
		}else {
			newUserImage.setImageResource(R.drawable.bg_old_user);
		}
		
		newUserImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Expects setListener to have been called before show. The window is dismissed
				// before this callback runs.
				listener.onNewUserClick();
				
			}
		});
		
		contentView.findViewById(R.id.pb_new_user).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}
		});
	}
	
	public void show(View anchor) {
		popupWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
	}
	public interface NewUserListener{
		void onNewUserClick();
	}
}
