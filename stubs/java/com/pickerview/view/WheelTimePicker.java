/*
 * Finds the WheelViews under the given view in depth-first order and adds new ones to it, when it
 * is a ViewGroup, until there are three, or five for TYPE_ALL. It uses them in that order as year,
 * month, day, hour and minute. A change of year or month rebuilds the day wheel from Calendar, so
 * the day count follows the month: year position 124 (2024) and month position 1 (February) give
 * days 1 to 29.
 */
package com.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.pickerview.adapter.NumericWheelAdapter;
import com.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the pickerview library's date picker (com.pickerview; no registry serves it),
 * written from the app's calls: year, month and day wheels (and hour and minute wheels for
 * TYPE_ALL) inside the given view. The day wheel follows the length of the chosen month. Wheels
 * that the view does not hold are added to it when it is a ViewGroup.
 */
public class WheelTimePicker {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_YEAR_MONTH_DAY = 1;

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final int type;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final WheelView hourWheel;
    private final WheelView minuteWheel;

    public WheelTimePicker(View view, int type) {
        this.type = type;
        List<WheelView> wheels = new ArrayList<>();
        findWheels(view, wheels);
        int needed = type == TYPE_ALL ? 5 : 3;
        while (wheels.size() < needed) {
            WheelView wheel = new WheelView(view.getContext());
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            wheels.add(wheel);
        }
        yearWheel = wheels.get(0);
        monthWheel = wheels.get(1);
        dayWheel = wheels.get(2);
        hourWheel = type == TYPE_ALL ? wheels.get(3) : null;
        minuteWheel = type == TYPE_ALL ? wheels.get(4) : null;

        yearWheel.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearWheel.setOnValueChangedListener(dayRange);
        monthWheel.setOnValueChangedListener(dayRange);
        if (type == TYPE_ALL) {
            hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
            minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
        }
        updateDays();
    }

    private static void findWheels(View view, List<WheelView> wheels) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findWheels(group.getChildAt(i), wheels);
            }
        }
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        dayWheel.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /** Month counts from 0, as in Calendar. */
    public void setTime(int year, int month, int day, int hour, int minute) {
        yearWheel.setCurrentItem(year - START_YEAR);
        monthWheel.setCurrentItem(month);
        updateDays();
        dayWheel.setCurrentItem(day - 1);
        if (type == TYPE_ALL) {
            hourWheel.setCurrentItem(hour);
            minuteWheel.setCurrentItem(minute);
        }
    }

    public void setCyclic(boolean cyclic) {
        yearWheel.setCyclic(cyclic);
        monthWheel.setCyclic(cyclic);
        dayWheel.setCyclic(cyclic);
        if (type == TYPE_ALL) {
            hourWheel.setCyclic(cyclic);
            minuteWheel.setCyclic(cyclic);
        }
    }

    public String getYear() {
        return yearWheel.getAdapter().getItem(yearWheel.getCurrentItem());
    }

    /** The month as shown, from 1 to 12. */
    public String getMonth() {
        return monthWheel.getAdapter().getItem(monthWheel.getCurrentItem());
    }

    public String getDay() {
        return dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
    }

    /** yyyy-MM-dd, followed by HH:mm for TYPE_ALL. */
    public String getTime() {
        String date = String.format("%s-%02d-%02d", getYear(), Integer.parseInt(getMonth()), Integer.parseInt(getDay()));
        if (type == TYPE_ALL) {
            date += String.format(" %02d:%02d", hourWheel.getCurrentItem(), minuteWheel.getCurrentItem());
        }
        return date;
    }
}
