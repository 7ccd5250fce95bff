/*
 * A month calendar on which the user toggles days and then confirms to start a skin task. Arrow
 * taps or horizontal swipes change the month: each change rebuilds the grid adapter with a new
 * offset and refreshes the title, which also resets the month key used to build selection keys.
 * The one selection list is handed to every adapter, so picks survive month changes. Confirming
 * sends the task id from the launch intent to the server; a non-empty reply broadcasts a start
 * notice and closes the screen.
 */
package com.android.pba.skinsteward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.CalendarAdapter;
import com.android.pba.wheelview.SkinTimeSelectView;
import com.android.pba.wheelview.SkinWheelView;
import com.android.pba.wheelview.WheelView;
import com.android.pba.wheelview.OnWheelChangedListener;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SkinCustomCalendar extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener, AdapterView.OnItemClickListener,OnWheelChangedListener {
	private GestureDetector gestureDetector = null;
	private CalendarAdapter calendarAdapter = null;
	private GridView calendarGrid = null;
	/**
	 * Static, so the offset outlives this activity: a later launch in the same process opens on
	 * the last month shown.
	 */
	private static int monthOffset = 0;
	private static int yearOffset = 0;
	private TextView monthTextView = null;
	private int currentYear  = 0;
	private int currentMonth = 0;
	private int currentDay = 0;
	private String today = "";
	/**
	 * The shown year and month joined with no separator; updateTitle sets it, and it is prefixed
	 * to the day text to form selection keys.
	 */
	private String monthKey;
	private List<String> selectedDays = new ArrayList<String>();
	private SkinTimeSelectView timeSelectView;
	private LoadDialog loadingDialog;
	private RequestQueue requestQueue;
	private String taskId;
	
	/**
	 * Reads today's date in the constructor, before onCreate, so the adapter built there gets the
	 * current year, month and day. The pattern has no zero padding, so a month or day splits into
	 * a plain number such as 3 rather than 03.
	 */
	public SkinCustomCalendar() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		today = sdf.format(date);
		String[] days = today.split("-");
		currentYear = Integer.parseInt(days[0]);
		currentMonth = Integer.parseInt(days[1]);
		currentDay = Integer.parseInt(days[2]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_caleadar_layout);
		loadingDialog = new LoadDialog(this, R.style.loading_dialog_themes);
		requestQueue = RequestManager.getQueue();
		gestureDetector = new GestureDetector(this);
		calendarGrid = (GridView) findViewById(R.id.gridview);
		calendarAdapter = new CalendarAdapter(this, getResources(), monthOffset, yearOffset, currentYear, currentMonth, currentDay, selectedDays);
		calendarGrid.setAdapter(calendarAdapter);
		// Returning the detector's result keeps the grid's item clicks working, since onDown
		// returns false, while a recognized fling consumes the event.
		calendarGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		
		calendarGrid.setOnItemClickListener(this);
		// updateTitle writes into this view and reads the adapter's shown month, so both must
		// exist before it is called.
		monthTextView = (TextView) findViewById(R.id.tv_month);
		ImageView leftView = (ImageView) findViewById(R.id.calendar_left);
		ImageView rightView = (ImageView) findViewById(R.id.calendar_right);
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		// 初始化title
		updateTitle(monthTextView);
		Button sureButton = (Button) findViewById(R.id.skin_calendar_sure);
		sureButton.setOnClickListener(this);
		timeSelectView = (SkinTimeSelectView) findViewById(R.id.skin_time_view);
		// May be null if the launching intent has no "taskid"; the value is sent as is when the
		// confirm button is pressed.
		taskId = getIntent().getStringExtra("taskid");
	}
	
	/**
	 * Shows the loading dialog, which both callbacks dismiss. Only a reply that is not empty, "[]"
	 * or "null" counts as success; any other reply just closes the dialog and leaves the screen
	 * open with no message.
	 */
	private void startTask(String taskId) {
		loadingDialog.show();
		
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://service.example/api/skintask/inittask/");
		apiRequest.addParam("task_id", taskId);
		StringRequest stringRequest = new StringRequest(apiRequest.buildUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						if (!TextUtils.isEmpty(response) && !response.equals("[]")
								&& !response.equals("null")) {
							ToastUtils.showShortToast("开启成功");
							notifyTaskStarted();
							finish();
						} 
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						if (error == null) {
							ToastUtils.showShortToast("开启失败");
						} else {
							ToastUtils.showShortToast(error.getErrMsg());
						}
					}
				});
		requestQueue.add(stringRequest);
	}

	/**
	 * Sent on success just before finish, with only the action string and no extras.
	 */
	private void notifyTaskStarted() {
		Intent intent = new Intent("com.android.pba.task.startsuccess");
		sendBroadcast(intent);
	}
	
	
	/**
	 * Both month steps keep the same selectedDays list, so earlier picks stay in it, and both call
	 * updateTitle so that monthKey matches the month now shown.
	 */
	private void previousMonth() {
		monthOffset--;
		calendarAdapter = new CalendarAdapter(this , getResources(),  monthOffset ,  yearOffset, currentYear,  currentMonth,  currentDay, selectedDays);
		calendarGrid.setAdapter(calendarAdapter);
		updateTitle(monthTextView);
	}

	private void nextMonth() {
		monthOffset++;
		calendarAdapter = new CalendarAdapter(this , getResources(),  monthOffset ,  yearOffset, currentYear,  currentMonth,  currentDay, selectedDays);
		calendarGrid.setAdapter(calendarAdapter);
		updateTitle(monthTextView);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isFling = false;
		// Only horizontal travel over 120 px counts: dragging from x 400 to 250 gives 150 and
		// moves to the next month, while dragging from 250 to 400 gives −150 and moves back.
		// Vertical motion is ignored.
		if (e1.getX() - e2.getX() > 120) {
			nextMonth();
			isFling = true;
		} else if (e1.getX() - e2.getX() < -120) {
			previousMonth();
			isFling = true;
		}
		return isFling;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void updateTitle(TextView monthTextView) {
		StringBuffer sb = new StringBuffer();
		monthKey = String.valueOf(calendarAdapter.getShownYear()) + calendarAdapter.getShownMonth();
		sb.append(calendarAdapter.getShownYear()).append("年")
				.append(calendarAdapter.getShownMonth()).append("月").append("\t");
		monthTextView.setText(sb);
		monthTextView.setTextColor(Color.WHITE);
		monthTextView.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes reach the same detector, so a swipe outside the grid also
		// changes the month.
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Tapping a selected day again removes its key. The adapter was handed this same list, so
		// notifyDataSetChanged redraws the grid from the updated selection.
		if (!calendarAdapter.getDayAt(position).equals("")) {// 只有有日期的格子才能选择
			String key = monthKey + calendarAdapter.getDayAt(position);
			if (selectedDays.contains(key)) {
				selectedDays.remove(key);
			} else {
				selectedDays.add(key);
			}
			
			calendarAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_left:
			previousMonth();
			break;
		case R.id.calendar_right:
			nextMonth();
			break;
		case R.id.skin_calendar_sure:
			startTask(taskId);
			break;

		default:
			break;
		}
	}

	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
		
	}

	@Override
	public void onWheelChanged(SkinWheelView wheel, int oldValue, int newValue) {
		
	}
}
