/*
 * A horizontal row of three cyclic numeric wheels for year, month and day, each given an equal
 * share of the width. A wheel's current item is an offset from its minimum, so getCalendar adds
 * the minimum back and setCalendar subtracts it; getCalendar also caps the day at the chosen
 * month's length.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 生日选择：年/月/日三个滚轮（1970 年至今年，默认 1995-1-1），日期格式 "年-月-日"
 */
public class CalendarWheelView extends LinearLayout {

	private static final int MIN_YEAR = 1970;
	private static final int DEFAULT_YEAR = 1995;

	private WheelVerticalView yearWheel;
	private WheelVerticalView monthWheel;
	private WheelVerticalView dayWheel;

	public CalendarWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The year range ends at the year the view is built in, while setCalendar checks against
		// the year at call time.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		yearWheel = addWheel(context, MIN_YEAR, thisYear);
		monthWheel = addWheel(context, 1, 12);
		dayWheel = addWheel(context, 1, 31);
		// Item 25 is 1995 (1995 - 1970); month and day stay at item 0, that is 1 and 1.
		yearWheel.setCurrentItem(DEFAULT_YEAR - MIN_YEAR);
	}

	private WheelVerticalView addWheel(Context context, int min, int max) {
		WheelVerticalView wheel = new WheelVerticalView(context);
		wheel.setViewAdapter(new NumericWheelAdapter(context, min, max));
		wheel.setCyclic(true);
		wheel.setCurrentItem(0);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/**
	 * 选中的日期；日超过该月天数时取该月最后一天
	 */
	public String getCalendar() {
		int year = MIN_YEAR + yearWheel.getCurrentItem();
		int month = 1 + monthWheel.getCurrentItem();
		int day = 1 + dayWheel.getCurrentItem();
		// The day wheel always offers 31, so the month's real length caps it: year 2023, month 2,
		// day 31 gives 28 and returns "2023-2-28"; for 2024 it returns "2024-2-29".
		int maxDay = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		return year + "-" + month + "-" + Math.min(day, maxDay);
	}

	/**
	 * @param date 如 "1995-3-7" 或 "1995-03-07"；格式不对时不变
	 */
	public void setCalendar(String date) {
		String[] parts = date.trim().split("-");
		if (parts.length < 3) {
			return;
		}
		try {
			int year = Integer.parseInt(parts[0]);
			// Leading zeros parse away, so "03" becomes 3 and a later getCalendar gives
			// "1995-3-7", not the input's form.
			int month = Integer.parseInt(parts[1]);
			int day = Integer.parseInt(parts[2]);
			// Any value out of range leaves all three wheels as they were; day 31 in a 30-day
			// month passes here and is capped only when getCalendar reads it.
			if (year >= MIN_YEAR && year <= Calendar.getInstance().get(Calendar.YEAR)
					&& month >= 1 && month <= 12 && day >= 1 && day <= 31) {
				yearWheel.setCurrentItem(year - MIN_YEAR);
				monthWheel.setCurrentItem(month - 1);
				dayWheel.setCurrentItem(day - 1);
			}
		} catch (NumberFormatException e) {
			// 保持当前日期
		}
	}
}
