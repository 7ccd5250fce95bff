/*
 * Shows two cyclic numeric wheels, one for hours 0 to 23 and one for minutes 0 to 59, and both
 * start at the current time. Each adapter's range begins at 0, so a wheel's item index equals the
 * value it shows. The getters return that index as the value, and the setters use the parsed
 * numbers directly as indexes.
 */
package com.android.pba.game;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.android.pba.R;

import java.util.Calendar;

public class AlarmWheelView extends LinearLayout {

    private WheelVerticalView hourWheel;
    private WheelVerticalView minuteWheel;

    private NumericWheelAdapter hourAdapter;
    private NumericWheelAdapter minuteAdapter;

    public AlarmWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlarmWheelView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alarm_wheel_layout,
                null);

        hourWheel = (WheelVerticalView) view.findViewById(R.id.hour);
        minuteWheel = (WheelVerticalView) view.findViewById(R.id.minute);

        Calendar calendar = Calendar.getInstance();
        int currentH = calendar.get(Calendar.HOUR_OF_DAY);
        int currentM = calendar.get(Calendar.MINUTE);
        
        // The format pads single digits, so hour 7 is shown as 07.
        hourAdapter = new NumericWheelAdapter(getContext(), 0, 23, "%02d");
        hourAdapter.setItemResource(R.layout.adapter_alarm_wheel_text);
        hourAdapter.setItemTextResource(R.id.textView1);
        hourAdapter.setTextSize(60);
        hourAdapter.setTextTypeface(Typeface.DEFAULT);
        hourWheel.setViewAdapter(hourAdapter);
        // Cyclic wheels let scrolling past 23 wrap back to 0, and past 59 for minutes.
        hourWheel.setCyclic(true);
        hourWheel.setCurrentItem(currentH);
        

        minuteAdapter = new NumericWheelAdapter(getContext(), 0, 59, "%02d");
        minuteAdapter.setItemResource(R.layout.adapter_alarm_wheel_text);
        minuteAdapter.setItemTextResource(R.id.textView1);
        minuteAdapter.setTextTypeface(Typeface.DEFAULT);
        minuteAdapter.setTextSize(60);
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.setCyclic(true);
        minuteWheel.setCurrentItem(currentM);

        this.addView(view);
    }

    /**
     * Returns the hour in 24-hour form, from 0 to 23.
     */
    public int getCurrentHour() {
        return hourWheel.getCurrentItem();
    }

    public int getCurrentMinute() {
        return minuteWheel.getCurrentItem();
    }
    
    /**
     * Accepts zero-padded text such as "08", which Integer.parseInt reads as 8; non-numeric text
     * throws NumberFormatException.
     */
    public void setCurrentHour(String h) {
        int hour = Integer.parseInt(h);
        hourWheel.setCurrentItem(hour); 
    }
    
    public void setCurrentMinute(String m) {
        int minute = Integer.parseInt(m);
        minuteWheel.setCurrentItem(minute);
    }
}
