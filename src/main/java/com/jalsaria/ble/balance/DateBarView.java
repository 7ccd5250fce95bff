/*
 * Shows a date range between back and forward arrows and lets the user step that range by week,
 * month or quarter. A single Calendar, mCalendar, holds the selected date: onClick sends each
 * arrow press to getLastDate or getNextDate, which move a clone and commit it only if it is not
 * before a lower bound and not after now. setShow then turns the date into the start and end of
 * the period chosen by index, writes the label and passes both ends to the listener as epoch
 * seconds.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 日期选择
 */

public class DateBarView extends LinearLayout implements OnClickListener{
	
	/**
	 * Selected date read by every navigation and display method; it is reset to now wherever it is
	 * found after the current time, and getmCalendar returns this same instance.
	 */
	private Calendar mCalendar;
	/**
	 * Lower bound for backward steps: the construction time with the year set to 2014 and the
	 * month to index 1, which Calendar counts from zero as February.
	 */
	private Calendar mMinCalendar;
	
	private TextView showTextView;
	private ImageView upImageView;
	private ImageView nextImageView;
	
	private static final int INDEX_WEEK = 0;//按周
	private static final int INDEX_MONTH = 1;//按月
	private static final int INDEX_SEASON = 2;//按季度
	/**
	 * Only the three INDEX constants are handled; any other value makes the arrows do nothing and
	 * makes setShow show the same date at both ends.
	 */
	private int index = INDEX_WEEK;//选择的时间段
	
	
	public DateBarView(Context context) {
		super(context);
		init();
	}
	
	public DateBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// Filled by setShow before any listener can be set, so this first draw only writes the
		// label.
		View rootView = layoutInflater.inflate(R.layout.widget_datebar, null);
		 
		showTextView = (TextView)rootView.findViewById(R.id.txt_show);
		upImageView = (ImageView)rootView.findViewById(R.id.imageView_before);
		nextImageView = (ImageView)rootView.findViewById(R.id.imageView_next);
		
		upImageView.setOnClickListener(this);
		nextImageView.setOnClickListener(this);
		
		mCalendar = Calendar.getInstance(Locale.CHINA);
		setShow(mCalendar);
		addView(rootView);
		
		
		mMinCalendar = Calendar.getInstance(Locale.CHINA);
		mMinCalendar.set(Calendar.YEAR, 2014);
		mMinCalendar.set(Calendar.MONTH, 1);
	}
	
	/**
	 * 向前滚动
	 * @param type
	 * @param value
	 */
	private boolean getLastDate(int type,int value){
		
		Logger.logDebug("", "mCalendar: "+mCalendar.get(Calendar.MONTH)+" : "+mCalendar.get(Calendar.DATE));
		// Works on a clone so mCalendar changes only after the result passes the bound; the sign
		// of value is ignored, so -7 and 7 both move seven days back.
		Calendar calendar = (Calendar) mCalendar.clone();
		Logger.logDebug("", "calendar: "+calendar.get(Calendar.MONTH)+" : "+calendar.get(Calendar.DATE));
		// Other types leave the clone unchanged, so the call succeeds without moving.
		switch (type) {
		case Calendar.YEAR:
			calendar.add(Calendar.YEAR,Math.abs(value)*-1);
			break;
		case Calendar.MONTH:
			calendar.add(Calendar.MONTH,Math.abs(value)*-1);
			break;
		case Calendar.DAY_OF_YEAR:
			calendar.add(Calendar.DAY_OF_YEAR,Math.abs(value)*-1);
			break;
		default:
			break;
		}
		
		Logger.logDebug("", "calendar: "+calendar.get(Calendar.MONTH)+" : "+calendar.get(Calendar.DATE));
		// A rejected result leaves mCalendar untouched, and onClick shows a toast instead of
		// redrawing.
		if(calendar.before(mMinCalendar)){
			return false;
		}
		mCalendar.setTime(calendar.getTime());
		return true;
		
	}
	
	/**
	 * 向后滚动
	 * @param type
	 * @param value
	 */
	private boolean getNextDate(int type,int value){
		// Mirror of getLastDate that always moves forward, whatever the sign of value.
		Calendar calendar = (Calendar) mCalendar.clone();
		switch (type) {
		case Calendar.YEAR:
			calendar.add(Calendar.YEAR,Math.abs(value)*1);
			break;
		case Calendar.MONTH:
			calendar.add(Calendar.MONTH,Math.abs(value)*1);
			break;
		case Calendar.DAY_OF_YEAR:
			calendar.add(Calendar.DAY_OF_YEAR,Math.abs(value)*1);
			break;
		default:
			break;
		}
		
		// Past now, mCalendar jumps to today and false is returned, so onClick skips setShow and
		// the label keeps the old range.
		if(calendar.after(Calendar.getInstance(Locale.CHINA))){
			mCalendar = Calendar.getInstance(Locale.CHINA);
			ToastUtils.showShortToast("不支持查看未来体重");
			return false;
		}
		
		mCalendar.setTime(calendar.getTime());
		return true;
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_before:
			switch (index) {
			case INDEX_WEEK:
				if(getLastDate(Calendar.DAY_OF_YEAR, -1*7)){
					setShow(mCalendar);
				}else{
					ToastUtils.showShortToast("之前都还没创建账号呢");
				}
				break;
			case INDEX_MONTH:
				if(getLastDate(Calendar.MONTH, -1)){
					setShow(mCalendar);
				}else{
					ToastUtils.showShortToast("之前都还没创建账号呢");
				}
				break;
			case INDEX_SEASON:
				// A quarter step is three months, so 15 May goes back to 15 Feb before the quarter
				// bounds are computed.
				if(getLastDate(Calendar.MONTH, -1*3)){
					setShow(mCalendar);
				}else{
					ToastUtils.showShortToast("之前都还没创建账号呢");
				}
				break;

			default:
				break;
			}
			
			break;
		case R.id.imageView_next:
			switch (index) {
			case INDEX_WEEK:
				// No toast on failure here, because getNextDate has already shown one.
				if(getNextDate(Calendar.DAY_OF_YEAR, 1*7)){
					setShow(mCalendar);
				}
				break;
			case INDEX_MONTH:
				if(getNextDate(Calendar.MONTH, 1)){
					setShow(mCalendar);
				}
				break;
			case INDEX_SEASON:
				if(getNextDate(Calendar.MONTH, 1*3)){
					setShow(mCalendar);
				}
				break;

			default:
				break;
			}
			
			
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 在windgt中显示日期
	 * @param calendar
	 */
	private void setShow(Calendar calendar){
		Date dateStart = calendar.getTime();
		Date dateEnd = calendar.getTime();
		
		// A future date resets mCalendar to now and returns without updating the label or
		// notifying the listener.
		if(calendar.after(Calendar.getInstance(Locale.CHINA))){
			mCalendar = Calendar.getInstance(Locale.CHINA);
		}else{
			
			switch (index) {
			case INDEX_WEEK:
				dateStart = PbaDateUtil.getFirstDayOfWeek(dateStart);
				dateEnd = PbaDateUtil.getLastDayOfWeek(dateEnd);
				break;
			case INDEX_MONTH:
				dateStart = PbaDateUtil.getFirstDayOfMonth(dateStart);
				dateEnd = PbaDateUtil.getLastDayOfMonth(dateEnd);
			
				break;
			case INDEX_SEASON:
				dateStart = PbaDateUtil.getFirstDayOfSeason(dateStart);
				dateEnd = PbaDateUtil.getLastDayOfSeason(dateEnd);
				
				break;

			default:
				break;
			}
			
			
			showTextView.setText(PbaDateUtil.getDateString(dateStart, "")
					+" - "
					+PbaDateUtil.getDateString(dateEnd, ""));
			
			if(onDateBarChangeListener != null){
				// Bounds are milliseconds divided by 1000 and cast to int, e.g. 1400000000123 ms
				// gives 1400000000.
				onDateBarChangeListener.onDateBarChange(getIndex(),calendar, (int)(dateStart.getTime()/1000), (int)(dateEnd.getTime()/1000));
			}
			
		}
	}
	
	
	private OnDateBarChangeListener onDateBarChangeListener;
	
	/**
	 * @return the onDateBarChangeListener
	 */
	public OnDateBarChangeListener getOnDateBarChangeListener() {
		return onDateBarChangeListener;
	}

	/**
	 * @param onDateBarChangeListener the onDateBarChangeListener to set
	 */
	public void setOnDateBarChangeListener(
			OnDateBarChangeListener onDateBarChangeListener) {
		this.onDateBarChangeListener = onDateBarChangeListener;
	}

	public static interface OnDateBarChangeListener{
		public void onDateBarChange(int index,Calendar mCalendar,int statrtTime,int endTime);
	}

	/**
	 * @Description 获取当前周的起始时间戳
	 * @return 返回开始时间，结束时间。int[]{statrTime,endTime}
	 */
	public int[] getStatrtEndTime() {
		// Clamps a future date to now, then always uses week bounds whatever index holds; it
		// neither redraws nor notifies.
		if(mCalendar.after(Calendar.getInstance(Locale.CHINA))){
			mCalendar = Calendar.getInstance(Locale.CHINA);
		}
		Date date0 = PbaDateUtil.getFirstDayOfWeek(mCalendar.getTime());
		Date date1 = PbaDateUtil.getLastDayOfWeek(mCalendar.getTime());
		int[] statrtEndTime = new int[]{(int)(date0.getTime()/1000),(int)(date1.getTime()/1000)};
		return statrtEndTime;
	}

	/**
	 * @return the upImageView
	 */
	public ImageView getUpImageView() {
		return upImageView;
	}

	/**
	 * @param upImageView the upImageView to set
	 */
	public void setUpImageView(ImageView upImageView) {
		this.upImageView = upImageView;
	}

	/**
	 * @return the nextImageView
	 */
	public ImageView getNextImageView() {
		return nextImageView;
	}

	/**
	 * @param nextImageView the nextImageView to set
	 */
	public void setNextImageView(ImageView nextImageView) {
		this.nextImageView = nextImageView;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		// Redraws at once for the known periods and keeps the stored date, so switching from week
		// to month shows the month that contains the same day.
		this.index = index;
		switch (index) {
		case INDEX_WEEK:
			setShow(mCalendar);
			break;
		case INDEX_MONTH:
			setShow(mCalendar);
			break;
		case INDEX_SEASON:
			setShow(mCalendar);
			break;

		default:
			break;
		}
	}

	/**
	 * @return the mCalendar
	 */
	public Calendar getmCalendar() {
		return mCalendar;
	}

	/**
	 * @param mCalendar the mCalendar to set
	 */
	public void setmCalendar(Calendar mCalendar) {
		// Replaces the date without redrawing or notifying; the new value shows on the next
		// setShow.
		this.mCalendar = mCalendar;
	}
	
}
