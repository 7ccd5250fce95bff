/*
 * Date picker dialog for a birth date: initContentView builds the wheel picker and its buttons,
 * starting at the current date, and show(Date) or setTime move the wheels to a given date.
 * Confirming parses the picker's date, rejects any date later than now with a toast while staying
 * open, and otherwise passes year, month and day strings to the listener before closing. setTime
 * and show(Date) use wheelTime, so they need initContentView to have run first.
 */
package com.android.pba.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.android.pba.R;
import com.android.pba.util.ToastUtils;
import com.pickerview.view.WheelTimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeDialog extends BaseDialog {

    private WheelTimePicker wheelTime;

    private OnTimeSelectorListener onTimeSelectorListener;

    public TimeDialog(Context context) {
        this(context, 0);
    }

    public TimeDialog(Context context, int theme) {
        super(context, theme);
    }

    protected TimeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void initContentView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_time_selector, null);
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
                // With no listener, no date check runs and the tap only closes the dialog.
                if (onTimeSelectorListener != null) {

                    try {
                        //判断当前输入时间是否在未来
                        if(new SimpleDateFormat("yyyy-MM-dd").parse(wheelTime.getTime()).after(new Date())){
                            ToastUtils.showShortToast("您总不能在未来出生吧!");
                            return;
                        }

                        onTimeSelectorListener.onTimeSelected(wheelTime.getYear(),wheelTime.getMonth(),wheelTime.getDay());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        View v = rootView.findViewById(R.id.ll_time_picker);
        wheelTime = new WheelTimePicker(v, 1);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (March gives 2) and is passed to the picker unchanged; hour
        // and minute are passed too, though the confirm check parses only the date.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        wheelTime.setTime(year,month,day,hour,minute);
        wheelTime.setCyclic(false);
        setContentView(rootView);
    }

    public void setTime(Date date){
        Calendar calendar = Calendar.getInstance();
        // A null date falls back to the current time, the same start used by initContentView.
        if(date==null){
            calendar.setTimeInMillis(System.currentTimeMillis());
        }else{
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        wheelTime.setTime(year,month,day,hour,minute);
    }

    public void show(Date date){
        Calendar calendar = Calendar.getInstance();
        if(date==null){
            calendar.setTimeInMillis(System.currentTimeMillis());
        }else{
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        wheelTime.setTime(year,month,day,hour,minute);

        // The wheels are set before show() so the dialog opens on the given date.
        this.show();
    }

    public void setOnTimeSelectorListener(OnTimeSelectorListener onTimeSelectorListener) {
        this.onTimeSelectorListener = onTimeSelectorListener;
    }

    public interface OnTimeSelectorListener {
        void onTimeSelected(String year, String month,String day);
    }

}
