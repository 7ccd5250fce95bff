/*
 * Lets the user pick a start and end time of day on four wheels, hours 0 to 23 and minutes 0 to
 * 59. initContentView builds the wheels and buttons; the confirm button reports the four
 * selections to the listener and closes, while cancel and the outside area close without
 * reporting. setCurrentItem reads the wheel fields, so it needs initContentView to have run first.
 */
package com.android.pba.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.android.pba.R;
import com.pickerview.adapter.NumericWheelAdapter;
import com.pickerview.lib.WheelView;

public class TimeSlotSelectDialog extends BaseDialog {

    private WheelView wv_hour_start;
    private WheelView wv_min_start;
    private WheelView wv_hour_end;
    private WheelView wv_min_end;

    private OnTimeSlotSelectListener onTimeSelectListener;

    public TimeSlotSelectDialog(Context context) {
        super(context);
    }

    public TimeSlotSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    public TimeSlotSelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void initContentView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_time_slot_selector, null);
        wv_hour_start = (WheelView) rootView.findViewById(R.id.hour_start);
        wv_min_start = (WheelView) rootView.findViewById(R.id.min_start);
        wv_hour_end = (WheelView) rootView.findViewById(R.id.hour_end);
        wv_min_end = (WheelView) rootView.findViewById(R.id.min_end);

        // Each adapter starts at 0, so a wheel's item index equals its value: item 9 on the hour
        // wheel is 9 o'clock, which is why getCurrentItem can be reported directly.
        wv_hour_start.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hour_start.setLabel(context.getString(R.string.pickerview_hours));
        wv_min_start.setAdapter(new NumericWheelAdapter(0, 59));
        wv_min_start.setLabel(context.getString(R.string.pickerview_minutes));
        wv_hour_end.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hour_end.setLabel(context.getString(R.string.pickerview_hours));
        wv_min_end.setAdapter(new NumericWheelAdapter(0, 59));
        wv_min_end.setLabel(context.getString(R.string.pickerview_minutes));

        rootView.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        rootView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No order is checked between start and end, so a slot such as 22:00 to 06:00
                // reaches the listener as is; the dialog closes whether or not a listener is set.
                if (onTimeSelectListener != null) {
                    onTimeSelectListener.onTimeSlotSelected(wv_hour_start.getCurrentItem(), wv_min_start.getCurrentItem(), wv_hour_end.getCurrentItem(), wv_min_end.getCurrentItem());
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        setContentView(rootView);
    }

    /**
     * Arguments are item indices, which equal the hour and minute values because the adapters
     * start at 0; for example setCurrentItem(8, 30, 17, 0) selects 08:30 to 17:00.
     */
    public void setCurrentItem(int hourStart, int minStart, int hourEnd, int minEnd) {
        wv_hour_start.setCurrentItem(hourStart);
        wv_min_start.setCurrentItem(minStart);
        wv_hour_end.setCurrentItem(hourEnd);
        wv_min_end.setCurrentItem(minEnd);
    }

    public void setOnTimeSelectListener(OnTimeSlotSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    public interface OnTimeSlotSelectListener {
        void onTimeSlotSelected(int hourStart, int minStart, int hourEnd, int minEnd);
    }

}
