package com.android.pba.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pba.entity.AlarmTimeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom chooser popup over the anchor's window: a column of choices and a cancel row. A tap on
 * a choice dismisses the popup and reports the choice's code (0 first choice, 1 second choice,
 * 2 second choice while the alarm set by setAlarmTime is off, that is "reopen").
 * The photo chooser that takes the same (context, key, value, anchor) arguments is
 * dialog.PhotoSelectDialog; this form only shows the choices it is given.
 */
public class ChoicePopupView {

	private final Context context;
	private final View anchor;
	private final PopupWindow popupWindow;
	private final LinearLayout choiceLayout;
	private final List<String> choices = new ArrayList<String>();
	private AlarmTimeEntity alarmTime;
	private OnItemSelectListener listener;

	public ChoicePopupView(Context context, String key, String value, View anchor) {
		this.context = context;
		this.anchor = anchor;
		choiceLayout = new LinearLayout(context);
		choiceLayout.setOrientation(LinearLayout.VERTICAL);
		choiceLayout.setBackgroundColor(Color.WHITE);
		popupWindow = new PopupWindow(choiceLayout, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Sets the two choices of the alarm-time menu (type 1), shown in the order given.
	 */
	public void setChoices(int type, String first, String second) {
		choices.clear();
		choices.add(first);
		choices.add(second);
		refreshChoices();
	}

	/**
	 * Type 1 is the single "删除" choice of a user-made alarm type.
	 */
	public void setChoiceType(int type) {
		choices.clear();
		choices.add("删除");
		if (type != 1) {
			choices.add("关闭");
		}
		refreshChoices();
	}

	/**
	 * The second choice closes an alarm that is on and reopens one that is off.
	 */
	public void setAlarmTime(AlarmTimeEntity alarmTime) {
		this.alarmTime = alarmTime;
		if (choices.size() > 1) {
			choices.set(1, alarmTime != null && alarmTime.getOnOrOff() == 0 ? "开启" : "关闭");
		}
		refreshChoices();
	}

	public void refreshChoices() {
		choiceLayout.removeAllViews();
		for (int i = 0; i < choices.size(); i++) {
			final int index = i;
			addRow(choices.get(i), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if (listener != null) {
						int code = index;
						if (index == 1 && alarmTime != null && alarmTime.getOnOrOff() == 0) {
							code = 2;
						}
						listener.onItemSelected(code);
					}
				}
			});
		}
		addRow("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private void addRow(String text, View.OnClickListener clickListener) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		row.setTextColor(Color.DKGRAY);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				context.getResources().getDisplayMetrics());
		row.setOnClickListener(clickListener);
		choiceLayout.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	public void show() {
		if (choiceLayout.getChildCount() == 0) {
			refreshChoices();
		}
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	public interface OnItemSelectListener {
		void onItemSelected(int sel);
	}
}
