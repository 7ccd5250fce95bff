/*
 * Reminder-time screen. A check box switches all-day reminders on or off, storing the choice under
 * "remind_all" and in Constants.remindAllDay. When it is off, a row opens a bottom popup with four
 * cyclic wheels for the start and end hour and minute. Wheel changes go into working fields
 * through WheelListener. "Sure" checks the range and copies it into Constants, and any dismissal
 * resets the wheels and working fields to Constants. onDestroy copies the working fields into
 * Constants as well.
 */
package com.android.pba;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pba.util.ToastUtil;
import com.android.pba.util.Constants;
import com.android.pba.wheelview.SkinWheelView;
import com.android.pba.wheelview.WheelView;
import com.android.pba.wheelview.NumericWheelAdapter;
import com.android.pba.wheelview.OnWheelChangedListener;

public class SetInfoActivity extends BaseFragmentActivity implements
View.OnClickListener {
	SetInfoActivity activity;
	private TextView tipText,timeText;
	private LinearLayout closeLayout;
	private PopupWindow remindPopup;

	private WheelView startHourWheel, startMinuteWheel, endHourWheel, endMinuteWheel;
	/**
	 * Working copies of the range being picked; WheelListener and the popup dismiss listener
	 * update them, and only the "sure" button and onDestroy write them into Constants.
	 */
	private int startHour,startMinute,endHour,endMinute;
	private String timeRange;
	private CheckBox shakeBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_time_remind);
		initViews();
        // Must follow initViews; the popup inflates its own layout, and its wheels are set up from
        // Constants.
        initPopup();
	}

	private void initViews() {
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_name)).setText("系统设置");
		timeText = (TextView) findViewById(R.id.set_now_msg);
		tipText = (TextView)findViewById(R.id.tip);
		shakeBox = (CheckBox)findViewById(R.id.set_shake_box);
		closeLayout = (LinearLayout)findViewById(R.id.close_layout);
		closeLayout.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);

		// The initial state is set before the listener is attached, so opening the screen does not
		// write "remind_all".
		shakeBox.setChecked(Constants.remindAllDay);
		shakeBox.setOnCheckedChangeListener(remindSwitchListener);
		if (Constants.remindAllDay) {
			tipText.setVisibility(View.VISIBLE);
			closeLayout.setVisibility(View.GONE);
		} else {
			tipText.setVisibility(View.GONE);
			closeLayout.setVisibility(View.VISIBLE);
		}

	}

    private void initPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_remind_time_picker, null);
        startHourWheel = (WheelView) view.findViewById(R.id.hour);
        startMinuteWheel = (WheelView) view.findViewById(R.id.minute);
        endHourWheel = (WheelView) view.findViewById(R.id.hour_);
        endMinuteWheel = (WheelView) view.findViewById(R.id.minute_);
        view.findViewById(R.id.share_choice).setOnClickListener(this);
        view.findViewById(R.id.canle).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);

        // Fills the whole window and is focusable and touchable outside, so a tap outside the
        // picker or the back key can dismiss it.
        remindPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        remindPopup.setFocusable(true);
        remindPopup.setOutsideTouchable(true);
        remindPopup.setBackgroundDrawable(new BitmapDrawable());
        remindPopup.setAnimationStyle(R.style.PopupWindow_share);
        remindPopup.update();
        // Runs on every dismissal, whether by cancel, sure or an outside tap. Because "sure"
        // updates Constants before calling dismiss, the reset keeps the newly confirmed range,
        // while a cancel discards the unconfirmed wheel positions.
        remindPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                startHourWheel.setCurrentItem(Constants.remindStartHour);
                startMinuteWheel.setCurrentItem(Constants.remindStartMinute);
                endHourWheel.setCurrentItem(Constants.remindEndHour);
                endMinuteWheel.setCurrentItem(Constants.remindEndMinute);
                startHour = Constants.remindStartHour;
                startMinute = Constants.remindStartMinute;
                endHour = Constants.remindEndHour;
                endMinute = Constants.remindEndMinute;
            }
        });
        setupWheels();
    }

    /**
     * Hours run 0–23 and minutes 0–59, wrapping around. The index passed to each WheelListener
     * picks the working field it updates.
     */
    private void setupWheels() {

        startHourWheel.setAdapter(new NumericWheelAdapter(0, 23));
        startHourWheel.setCyclic(true);
        startHourWheel.setLabel("点");

        endHourWheel.setAdapter(new NumericWheelAdapter(0, 23));
        endHourWheel.setCyclic(true);
        endHourWheel.setLabel("点");

        startMinuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
        startMinuteWheel.setCyclic(true);
        startMinuteWheel.setLabel("分");

        endMinuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
        endMinuteWheel.setCyclic(true);
        endMinuteWheel.setLabel("分");

        startHourWheel.addOnChangedListener(new WheelListener(0));
        startMinuteWheel.addOnChangedListener(new WheelListener(1));
        endHourWheel.addOnChangedListener(new WheelListener(2));
        endMinuteWheel.addOnChangedListener(new WheelListener(3));

        String syear = String.valueOf(Constants.remindStartHour);
        String smonth = String.valueOf(Constants.remindStartMinute);
        String syear2 = String.valueOf(Constants.remindEndHour);
        String smonth2 = String.valueOf(Constants.remindEndMinute);

        boolean check = Constants.remindAllDay;
        System.out.println("----check--- " + check);
        System.out.println("----Year--- " + syear);
        System.out.println("----Month--- " + smonth);
        System.out.println("----Year2--- " + syear2);
        System.out.println("----Month2--- " + smonth2);

        if (!TextUtils.isEmpty(syear) && !TextUtils.isEmpty(smonth)
                && !TextUtils.isEmpty(syear2) && !TextUtils.isEmpty(smonth2)) {
            startHourWheel.setCurrentItem(Integer.valueOf(syear));
            startMinuteWheel.setCurrentItem(Integer.valueOf(smonth));
            endHourWheel.setCurrentItem(Integer.valueOf(syear2));
            endMinuteWheel.setCurrentItem(Integer.valueOf(smonth2));

            // Zero-pads every part, so start 7:05 and end 23:00 give "07:05-23:00".
            timeRange = new StringBuilder()
                    .append((startHour < 10 ? "0" + String.valueOf(startHour) : String.valueOf(startHour))).append(":")
                    .append((startMinute < 10 ? "0" + String.valueOf(startMinute) : String.valueOf(startMinute)))
                    .append("-")
                    .append((endHour < 10 ? "0" + String.valueOf(endHour) : String.valueOf(endHour))).append(":")
                    .append((endMinute < 10 ? "0" + String.valueOf(endMinute) : String.valueOf(endMinute)))
                    .toString();
            if (!TextUtils.isEmpty(timeRange)) {
                timeText.setText(timeRange);
            }
        } else {
            startHourWheel.setCurrentItem(7);
            startMinuteWheel.setCurrentItem(0);
            endHourWheel.setCurrentItem(23);
            endMinuteWheel.setCurrentItem(0);

            startHour = 7;
            startMinute = 0;

            endHour = 23;
            endMinute = 0;

        }

    }
	
	/**
	 * Index 0 sets startHour, 1 startMinute, 2 endHour and 3 endMinute; any other index is
	 * ignored. The SkinWheelView overload does nothing.
	 */
	class WheelListener implements OnWheelChangedListener{
		
		private int index;
		
		public WheelListener(int index){
			this.index=index;
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		    switch (index) {
                case 0:

                    startHour = newValue;
                    System.out.println("----Year--- " + startHour);

                    break;

                case 1:
                    startMinute = newValue;
                    System.out.println("----Month--- " + startMinute);
                    break;
                case 2:

                    endHour = newValue;
                    System.out.println("----Year2--- " + endHour);

                    break;

                case 3:
                    endMinute = newValue;
                    System.out.println("----Month2--- " + endMinute);
                    break;


                default:
                    break;
            }
			
		}

		@Override
		public void onChanged(SkinWheelView wheel, int oldValue, int newValue) {
			
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.close_layout:
            remindPopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			break;
		// Both controls only dismiss, and the dismiss listener then restores the saved range.
		case R.id.share_choice:
	    case R.id.canle:
			remindPopup.dismiss();
			break;
		case R.id.sure:
			// An identical start and end is rejected first. Then both times are compared as hhmm
			// numbers: 22:30 gives 2230 against 08:00 giving 800, so the start is later and the
			// range is refused, which means a range cannot wrap past midnight.
			if (startHour == endHour && startMinute == endMinute) {
				ToastUtil.show( "你不可以设置两个相同的时间");
			} else  if (Integer.valueOf(startHour) * 100 + Integer.valueOf(startMinute)  > Integer.valueOf(endHour) * 100
					+ Integer.valueOf(endMinute) ) {
				ToastUtil.show( "开始时间不能大于结束时间");

			} else {
				// Unlike setupWheels, hours are not padded here: 7:05 to 23:00 shows as
				// "7:05-23:00".
				timeRange = new StringBuilder()
				.append(String.valueOf(startHour)).append(":")
				.append((startMinute < 10 ? "0" + String.valueOf(startMinute) : String.valueOf(startMinute)))
				.append("-")
				.append(String.valueOf(endHour)).append(":")
				.append((endMinute < 10 ? "0" + String.valueOf(endMinute) : String.valueOf(endMinute)))
				.toString();
				if (!TextUtils.isEmpty(timeRange)) {
					timeText.setText(timeRange);
				}
				Constants.remindStartHour=startHour;
				Constants.remindStartMinute=startMinute;
				Constants.remindEndHour=endHour;
				Constants.remindEndMinute=endMinute;
				remindPopup.dismiss();

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles between the all-day tip and the time-range row, then stores the choice both under
	 * "remind_all" and in Constants.remindAllDay.
	 */
	CompoundButton.OnCheckedChangeListener remindSwitchListener= new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				tipText.setVisibility(View.VISIBLE);
				closeLayout.setVisibility(View.GONE);

			} else {
				tipText.setVisibility(View.GONE);
				closeLayout.setVisibility(View.VISIBLE);

			}
			UIApplication.utils.putBoolean("remind_all", isChecked);
			Constants.remindAllDay=isChecked;
			
		}

        
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	      // If the screen is destroyed while the popup is showing, these lines write the
	      // unconfirmed wheel values into Constants. Otherwise the last dismissal has already
	      // reset the fields to Constants, so the same values are written back.
	      Constants.remindStartHour=startHour;
          Constants.remindStartMinute=startMinute;
          Constants.remindEndHour=endHour;
          Constants.remindEndMinute=endMinute;
		
	}

    @Override
    public void refreshViewAfterLogin() {

    }
}
