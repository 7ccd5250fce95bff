/*
 * Builds a three-wheel date picker for year, month and day and reads the chosen date back as text.
 * getView inflates or reuses a layout, fills the wheels with numeric adapters, selects 1995-1-1
 * and attaches one WheelChangeListener per wheel. getCalendar and the wheel getters depend on
 * getView having run first, since the wheels are assigned there. When the year or month changes,
 * the listener swaps the day adapter to that month's length, using the Gregorian leap-year rule
 * for February, and pulls the day back if it would fall past the new end.
 */
package com.android.pba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.android.pba.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CalendarWheelView extends View {

	private Context context;
	/**
	 * When set through setResouceLayoutId, getView looks up the wheels inside this view instead of
	 * inflating widget_calendar.
	 */
	private View resourceLayout = null;
	
	/**year start num*/
	private int minYear = 1970;
	/**year end num*/
	private int maxYear = 2100;
	
	/**
	 * Selected in getView as item defaultYear - minYear, 1995 - 1970 = 25, and used for the first
	 * February length check.
	 */
	private int defaultYear = 1995;
	
	private WheelVerticalView yearWheel;
	
	/**
	 * Tell each WheelChangeListener which wheel it watches; being constants, they can serve as
	 * switch case labels.
	 */
	private final int yearType = 0;
	private final int monthType = 1;
	private final int dayType = 2;
	
	private WheelVerticalView monthWheel;
	private WheelVerticalView dayWheel;
	
	/**
	 * Months are compared as text, so the 1-based month number is turned into a String before
	 * contains; February is in neither list and falls to the leap-year branch.
	 */
	String[] thirtyOneDayMonths = new String[]{"1","3","5","7","8","10","12"};
	String[] thirtyDayMonths = new String[]{"4","6","9","11"};
	final List<String> thirtyOneDayMonthList = Arrays.asList(thirtyOneDayMonths);
	final List<String> thirtyDayMonthList = Arrays.asList(thirtyDayMonths);

	public CalendarWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CalendarWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setResouceLayoutId(View resourceLayout){
		this.resourceLayout = resourceLayout;
	}
	
	public View getView() {
		View view = resourceLayout;
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.widget_calendar, null);
		}
		yearWheel = (WheelVerticalView) view.findViewById(R.id.year);
		
		monthWheel = (WheelVerticalView) view.findViewById(R.id.month);
		
		dayWheel = (WheelVerticalView) view.findViewById(R.id.day);
		
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		
		// year
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, minYear, year);
		// The year wheel runs from minYear up to the current year, so an item index is the year
		// minus 1970; index 25 is 1995.
		yearWheel.setViewAdapter(adapter);
		yearWheel.setCyclic(true);
		yearWheel.setCurrentItem(defaultYear - minYear);
		
		//month
		monthWheel = (WheelVerticalView) view.findViewById(R.id.month);
		NumericWheelAdapter adapter1 = new NumericWheelAdapter(context, 1, 12);
		
		monthWheel.setViewAdapter(adapter1);
		monthWheel.setCyclic(true);
		monthWheel.setCurrentItem(0);
		
		dayWheel = (WheelVerticalView) view.findViewById(R.id.day);
		dayWheel.setCyclic(true);
		
		// Month item 0 is January, so adding one gives the month number that decides the day
		// count, here 31.
		if(thirtyOneDayMonthList.contains(String.valueOf(monthWheel.getCurrentItem()+1))){
			dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
		}else if(thirtyDayMonthList.contains(String.valueOf(monthWheel.getCurrentItem()+1))){
			dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
		}else {
			// Divisible by 4 but not by 100, or divisible by 400: 2000 gives 29 days, 1900 gives
			// 28.
			if (((defaultYear%4==0 && defaultYear%100!=0) || (defaultYear%400==0))) {
				dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 29));
			} else {
				dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 28));
			}
		}
		dayWheel.setCurrentItem(0);

		yearWheel.addChangingListener(new WheelChangeListener(yearType));
		monthWheel.addChangingListener(new WheelChangeListener(monthType));
		dayWheel.addChangingListener(new WheelChangeListener(dayType));
		
		return view;
	}

	public String getCalendar() {

		// Each part is the adapter's text at the current item; with the defaults, items 25, 0 and
		// 0 give 1995-1-1.
		String year = (String) ((NumericWheelAdapter) yearWheel
				.getViewAdapter()).getItemText(yearWheel
				.getCurrentItem());
		String month = (String) ((NumericWheelAdapter) monthWheel
				.getViewAdapter()).getItemText(monthWheel.getCurrentItem());
		String day = (String) ((NumericWheelAdapter) dayWheel
				.getViewAdapter()).getItemText(dayWheel.getCurrentItem());
		String date = year + "-" + month + "-" + day;
		return date;

	}

	class WheelChangeListener implements OnWheelChangedListener {

		private int wheelType;
		
		public WheelChangeListener(int type){
			wheelType =  type;
		}
		
		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			
			// This is a 0-based index; after day++ it becomes the day number used in the checks
			// below.
			int day = dayWheel.getCurrentItem();
			
			switch (wheelType) {
			case yearType:

				int month = monthWheel.getCurrentItem();

				// newValue is the new year index, so adding minYear gives the year; only
				// February's length depends on it.
				int year = minYear + newValue;
				if (month + 1 == 2) {

					if ((year % 4 == 0 && year % 100 != 0)
							|| (year % 400 == 0)) {
						dayWheel.setViewAdapter(new NumericWheelAdapter(
								context, 1, 29));
						// Index 29 becomes day 30, which a 29-day February lacks, so the wheel
						// moves to index 28, the 29th.
						day++;
						if (day >= 30)
							dayWheel.setCurrentItem(28, true);
					} else {
						dayWheel.setViewAdapter(new NumericWheelAdapter(
								context, 1, 28));
						day++;
						if (day >= 29)
							dayWheel.setCurrentItem(27, true);
					}
				}

				break;

			case monthType:
				int smonth = newValue + 1;

				if (thirtyOneDayMonthList.contains(String.valueOf(smonth))) {
					// Indexes 0 to 30 all fit 31 days, so the day is not moved.
					dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 31));


				} else if(thirtyDayMonthList.contains(String.valueOf(smonth))){
					dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
					day++;
					// Only day 31 can overflow a 30-day month; it moves to index 29, the 30th.
					if (day == 31)
						dayWheel.setCurrentItem(29, true);
				} else {
					if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel
							.getCurrentItem() + minYear) % 100 != 0)
							|| ((yearWheel.getCurrentItem() + minYear) % 400 == 0)) {
						dayWheel.setViewAdapter(new NumericWheelAdapter(
								context, 1, 29));
						day++;
						// Day 30 or 31 moves to index 28, the 29th of a leap-year February.
						if (day >= 30)
							dayWheel.setCurrentItem(28, true);
					} else {
						dayWheel.setViewAdapter(new NumericWheelAdapter(
								context, 1, 28));
						day++;
						// Day 29 or later moves to index 27, the 28th.
						if (day >= 29)
							dayWheel.setCurrentItem(27, true);
					}
				}
				break;

			// A day change alters no other wheel, so nothing is adjusted.
			case dayType:

				break;
			}

		}
	};
	
	
	public WheelVerticalView getYearWheelView(){
		return yearWheel;
	}
	
	public WheelVerticalView getMonthWheelView(){
		return monthWheel;
	}
	
	public WheelVerticalView getDayWheelView(){
		return dayWheel;
	}
}
