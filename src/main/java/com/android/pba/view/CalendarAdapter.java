/*
 * Grid adapter for one calendar month. The shown month is worked out once from today plus the
 * offsets, then each cell maps to a day number, with leading blank cells so that the 1st falls
 * under its weekday. getView colours a cell pink when its key is in selectedDays, pink text when
 * it is today, and black otherwise.
 */
package com.android.pba.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;

import java.util.Calendar;
import java.util.List;

/**
 * 月历格子：当前年月偏移 monthOffset 个月、yearOffset 年后的那个月，周日开头，月初前补空格。
 * 选中的日期（键为 年+月+日，不补零，如 "2015315"）与今天高亮显示。
 */
public class CalendarAdapter extends BaseAdapter {

	private Context context;
	private Resources resources;
	/**
	 * Checked by contains() on each cell bind, so a caller who changes this list must refresh the
	 * grid.
	 */
	private List<String> selectedDays;
	private int shownYear;
	private int shownMonth;
	private int todayYear, todayMonth, todayDay;
	/** 月初前的空格数 */
	private int firstOffset;
	/**
	 * Derived from the shown month, so February is 28 or 29.
	 */
	private int daysInMonth;

	public CalendarAdapter(Context context, Resources resources, int monthOffset, int yearOffset,
			int currentYear, int currentMonth, int currentDay, List<String> selectedDays) {
		this.context = context;
		this.resources = resources;
		this.selectedDays = selectedDays;
		this.todayYear = currentYear;
		this.todayMonth = currentMonth;
		this.todayDay = currentDay;
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time fields. Day 1 is set so that adding months never spills over, as
		// Jan 31 plus one month would.
		calendar.clear();
		calendar.set(currentYear + yearOffset, currentMonth - 1, 1);
		// The offset may be negative or larger than 12; Calendar carries the change into the year.
		calendar.add(Calendar.MONTH, monthOffset);
		shownYear = calendar.get(Calendar.YEAR);
		shownMonth = calendar.get(Calendar.MONTH) + 1;
		// A month starting on Wednesday gives DAY_OF_WEEK 4, so 4 - 1 = 3 blank cells.
		firstOffset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public int getShownYear() {
		return shownYear;
	}

	public int getShownMonth() {
		return shownMonth;
	}

	/**
	 * @return 该格的日（"1".."31"），空格为 ""
	 */
	public String getDayAt(int position) {
		// With firstOffset 3, positions 0 to 2 are blank and position 3 is day 1.
		int day = position - firstOffset + 1;
		if (day < 1 || day > daysInMonth) {
			return "";
		}
		return String.valueOf(day);
	}

	@Override
	public int getCount() {
		// There are no trailing blanks; the last cell is the last day.
		return firstOffset + daysInMonth;
	}

	@Override
	public Object getItem(int position) {
		return getDayAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView dayText;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
			dayText = (TextView) convertView.findViewById(R.id.calendar_day);
			// The TextView is stored in the tag so recycled views skip findViewById.
			convertView.setTag(dayText);
		} else {
			dayText = (TextView) convertView.getTag();
		}
		String day = getDayAt(position);
		dayText.setText(day);
		// The key has no zero padding: 2015, 3, 15 gives "2015315". Selection wins over the today
		// highlight.
		if (!day.equals("") && selectedDays.contains("" + shownYear + shownMonth + day)) {
			dayText.setBackgroundColor(resources.getColor(R.color.pba_pink));
			dayText.setTextColor(Color.WHITE);
		} else if (shownYear == todayYear && shownMonth == todayMonth && day.equals(String.valueOf(todayDay))) {
			dayText.setBackgroundColor(Color.TRANSPARENT);
			dayText.setTextColor(resources.getColor(R.color.pba_pink));
		} else {
			// Recycled cells must be reset, or they would keep the colours of their last day.
			dayText.setBackgroundColor(Color.TRANSPARENT);
			dayText.setTextColor(Color.BLACK);
		}
		return convertView;
	}
}
