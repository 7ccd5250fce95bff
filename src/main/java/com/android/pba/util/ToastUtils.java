/*
 * Shows short toasts with custom layouts. The first two methods inflate toast_layout and place it
 * near the bottom; the last three inflate toast_layout_login, dim its background and center it
 * vertically, taking the application instance from UIApplication instead of a caller context, as
 * showShortToast does for a plain system toast.
 */
package com.android.pba.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Asynchroniztion;

/**
 * Toast管理的类
 * 
 */
public class ToastUtils {

	/**
	 * 显示提示Tosat
	 * 
	 * @param context
	 */
	public static void showToast(Context context, String str) {

		// A null context shows nothing; the layout is inflated with the application context while
		// the Toast itself uses the given context.
		if (context != null) {
			LayoutInflater mInflater = LayoutInflater.from(context
					.getApplicationContext());
			View mView = mInflater.inflate(R.layout.toast_layout, null);

			TextView count = (TextView) mView.findViewById(R.id.toast_name);

			count.setText(str);

			// Toast

			Toast toast = new Toast(context);

			toast.setView(mView);

			// Anchored to the bottom edge, 140 pixels up.
			toast.setGravity(Gravity.BOTTOM, 0, 140);

			toast.setDuration(Toast.LENGTH_SHORT);

			toast.show();
		}
	}

	/**
	 * 显示提示Tosat
	 * 
	 * @param context
	 */
	public static void showToastResource(Context context, int str) {

		if (context != null) {
			LayoutInflater mInflater = LayoutInflater.from(context
					.getApplicationContext());
			View mView = mInflater.inflate(R.layout.toast_layout, null);

			TextView count = (TextView) mView.findViewById(R.id.toast_name);

			// TextView.setText(int) takes the int as a string resource id, so a plain number that
			// is not a resource id throws Resources.NotFoundException.
			count.setText(str);

			Toast toast = new Toast(context);

			toast.setView(mView);

			toast.setGravity(Gravity.BOTTOM, 0, 140);

			toast.setDuration(Toast.LENGTH_SHORT);

			toast.show();
		}
	}

	public static void showShortToast(String c) {
		// Null or empty text shows nothing.
		if (!TextUtils.isEmpty(c)) {
			Toast.makeText(UIApplication.getInstance(), c, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public static void showLoginToast(Asynchroniztion async) {

		LayoutInflater mInflater = LayoutInflater.from(UIApplication
				.getInstance());
		View mView = mInflater.inflate(R.layout.toast_layout_login, null);

		// An alpha of 160 out of 255 leaves the background about 63% opaque.
		mView.getBackground().setAlpha(160);
		TextView toast_name = (TextView) mView.findViewById(R.id.toast_tip);
		TextView toast_point = (TextView) mView
				.findViewById(R.id.toast_point_);

		toast_name.setText(async.getTip());
		// A points value of "0" hides the points line, while "5" shows "积分：+5"; a null point
		// throws NullPointerException here.
		if (!async.getPoint().equals("0")) {
			toast_point.setVisibility(View.VISIBLE);
			toast_point.setText("积分：+" + async.getPoint());
		} else {
			toast_point.setVisibility(View.GONE);
		}
		// Toast
		Toast toast = new Toast(UIApplication.getInstance());

		toast.setView(mView);

		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

		toast.setDuration(Toast.LENGTH_SHORT);

		toast.show();
	}

	public static void showPointToast(String point) {

		LayoutInflater mInflater = LayoutInflater.from(UIApplication
				.getInstance());
		View mView = mInflater.inflate(R.layout.toast_layout_login, null);

		mView.getBackground().setAlpha(160);
		TextView toast_point = (TextView) mView
				.findViewById(R.id.toast_point_);

		// Only the points line is set; the tip TextView keeps the layout's text, and the point
		// string is shown as passed, without the "积分：+" prefix.
		toast_point.setText(point);

		// Toast
		Toast toast = new Toast(UIApplication.getInstance());

		toast.setView(mView);

		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

		toast.setDuration(Toast.LENGTH_SHORT);

		toast.show();
	}

	public static void showPointAndTipToast(String point, String tip) {
		LayoutInflater mInflater = LayoutInflater.from(UIApplication
				.getInstance());
		View mView = mInflater.inflate(R.layout.toast_layout_login, null);

		mView.getBackground().setAlpha(160);
		TextView toast_point = (TextView) mView
				.findViewById(R.id.toast_point_);
		TextView toast_name = (TextView) mView.findViewById(R.id.toast_tip);

		toast_point.setText(point);
		toast_name.setText(tip);
		// Toast
		Toast toast = new Toast(UIApplication.getInstance());

		toast.setView(mView);

		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

		toast.setDuration(Toast.LENGTH_SHORT);

		toast.show();
	}
}
