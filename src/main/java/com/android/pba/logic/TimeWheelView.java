/*
 * The factory and the two option setters only record values, and init() reads them when it builds
 * the dialog and the wheel. Changing cyclic or showHour after init() does not affect the wheels
 * already built. show() needs init() to have run first, because dialog is only assigned there.
 */
package com.android.pba.logic;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.pba.R;
import com.pickerview.view.WheelTimePicker;

import java.util.Calendar;

/**
 * Date wheels in a bottom dialog (with hour and minute wheels after setShowHour(true)). "确定"
 * hands the chosen date to the listener as "yyyy-MM-dd" ("yyyy-MM-dd HH:mm" with the hour
 * wheels). Call init() after the options and before show().
 */
public class TimeWheelView {

	private final Context context;
	private boolean cyclic;
	private boolean showHour;
	private Dialog dialog;
	private WheelTimePicker wheelTime;
	private TimeWheelListener listener;

	private TimeWheelView(Context context) {
		this.context = context;
	}

	public static TimeWheelView create(Context context) {
		return new TimeWheelView(context);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setShowHour(boolean showHour) {
		this.showHour = showHour;
	}

	public void init() {
		dialog = new Dialog(context, R.style.loading_dialog_themes);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_time_selector, null);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The outside area and the cancel button share this listener, so both close the
				// dialog without notifying anyone.
				dialog.dismiss();
			}
		};
		rootView.findViewById(R.id.touch_outside).setOnClickListener(close);
		rootView.findViewById(R.id.tv_cancel).setOnClickListener(close);
		rootView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets whatever string WheelTimePicker.getTime() returns; with no
				// listener set, the dialog only closes.
				dialog.dismiss();
				if (listener != null) {
					listener.getTimeFromWheel(wheelTime.getTime());
				}
			}
		});
		// TYPE_ALL is used only when setShowHour(true) was called before init().
		wheelTime = new WheelTimePicker(rootView.findViewById(R.id.ll_time_picker),
				showHour ? WheelTimePicker.TYPE_ALL : WheelTimePicker.TYPE_YEAR_MONTH_DAY);
		wheelTime.setCyclic(cyclic);
		// Starts the wheels at the current moment; setCurrentTime can move them later.
		setCalendar(Calendar.getInstance());
		dialog.setContentView(rootView);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private void setCalendar(Calendar calendar) {
		// Calendar.MONTH is zero-based, so January reaches the wheel as 0; hour and minute are
		// passed even when only the date wheels exist.
		wheelTime.setTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
	}

	/**
	 * This setter and setTimeWheelListener assign the same field, so whichever is called last
	 * wins.
	 */
	public void setListener(TimeWheelListener listener) {
		this.listener = listener;
	}

	public void setTimeWheelListener(TimeWheelListener listener) {
		this.listener = listener;
	}

	/**
	 * Puts the wheels on a time given in seconds; text that is no number is ignored.
	 */
	public void setCurrentTime(String seconds) {
		// Before init() wheelTime is null, so a call made that early is ignored rather than
		// remembered.
		if (TextUtils.isEmpty(seconds) || wheelTime == null) {
			return;
		}
		try {
			Calendar calendar = Calendar.getInstance();
			// Spaces are trimmed, and the seconds are multiplied as a long: "1500000000" becomes
			// 1500000000000 ms.
			calendar.setTimeInMillis(Long.parseLong(seconds.trim()) * 1000);
			setCalendar(calendar);
		} catch (NumberFormatException e) {
			// keeps the wheels where they are
		}
	}

	/**
	 * Behaves exactly like setCurrentTime.
	 */
	public void setTime(String seconds) {
		setCurrentTime(seconds);
	}

	public void show() {
		dialog.show();
	}

	public interface TimeWheelListener {
		void getTimeFromWheel(String time);
	}
}
