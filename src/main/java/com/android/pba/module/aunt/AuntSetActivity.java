/*
 * Lets the user enter period length, cycle length and the start date of the last period, then
 * uploads them through AuntDao. onCreate reads intent extras that choose the header text and
 * button label and decide whether the date row is hidden. initView fills the three text views from
 * a passed AuntIndexEntity, or sets the date to today. Tapping a row opens a number wheel or a
 * time wheel, and the wheel callbacks write the chosen value back into the text views. The confirm
 * button uploads those texts; on result "1", doUploadAuntData passes the same texts plus timeC to
 * AuntWeekActivity and closes this screen.
 */
package com.android.pba.module.aunt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.BaseActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.AuntIndexEntity;
import com.android.pba.logic.TimeWheelView;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 经期设置界面
 */
public class AuntSetActivity extends BaseActivity implements View.OnClickListener, TimeWheelView.TimeWheelListener,
													 		 AuntNumWheelView.AuntNumWheelListener, AuntUploadListener {
	private static final String TAG = AuntSetActivity.class.getSimpleName();
	/**
	 * Only the value "1" selects set/modify mode; getStringExtra gives null when the extra is
	 * absent, which replaces this default, so initView checks isEmpty before equals.
	 */
	private String set_intent_data = "0";
	/**
	 * The value 1 marks first-time setup.
	 */
	private int set_life_data = 0;
	private LoadDialog mLoadDialog;
	private AuntNumWheelView mAuntNumWheelView;
	private LinearLayout mDayLayout;
	private LinearLayout mCycleLayout;
	private LinearLayout mTimeLayout;
	private TextView mDayTextView;
	private TextView mCycleTextView;
	private TextView mTimeTextView;
	private TimeWheelView mTimeWheelView;
	private AuntDao dao;
	private Button mButton;
	/**
	 * When true, the date row is hidden and the upload carries no timestamp.
	 */
	private boolean set_visible_data;
	private AuntIndexEntity mIndexEntity;
	/**
	 * Seconds since the epoch, parsed from the date text on confirm; when the date row is hidden
	 * it is not reassigned and keeps its last value (0 if never set).
	 */
	long timeC;	//时间戳
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.set_intent_data = getIntent().getStringExtra("set_intent_data");
		this.set_life_data = getIntent().getIntExtra("set_life_data", 0);
		this.set_visible_data = getIntent().getBooleanExtra("set_visible_data", false);
		this.mIndexEntity = (AuntIndexEntity) getIntent().getSerializableExtra("aunt_index_data");
		setContentView(R.layout.activity_aunt_set);
		initView();
	}

	private void initView() {
		this.mButton= (Button) findViewById(R.id.aunt_sure);
		this.mDayLayout= (LinearLayout) findViewById(R.id.aunt_day_layout);
		this.mCycleLayout= (LinearLayout) findViewById(R.id.aunt_cycle_layout);
		this.mTimeLayout= (LinearLayout) findViewById(R.id.aunt_time_layout);
		this.mDayTextView= (TextView) findViewById(R.id.day_num);
		this.mCycleTextView= (TextView) findViewById(R.id.cicle_num);
		this.mTimeTextView= (TextView) findViewById(R.id.aunt_time);
		// Set/modify mode hides the tip and relabels the header and button.
		if(!TextUtils.isEmpty(set_intent_data) && set_intent_data.equals(String.valueOf(1))){	// 设置/修改
			findViewById(R.id.tip_text_view).setVisibility(View.GONE);
			((TextView) findViewById(R.id.header_name)).setText("设置");
			mButton.setText("确定");
		}else{
			((TextView) findViewById(R.id.header_name)).setText("欢迎你");
		}
		// Runs after the block above, so first-time setup wins when both extras are sent, as
		// AuntWeekActivity.doGetIndex does.
		if(set_life_data == 1){				// 首次设置
			findViewById(R.id.tip_text_view).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.header_name)).setText("欢迎你");
			mButton.setText("立即体验");
		}
		if(this.set_visible_data){
			mTimeLayout.setVisibility(View.GONE);
		}
		this.mButton.setOnClickListener(this);
		this.mDayLayout.setOnClickListener(this);
		this.mCycleLayout.setOnClickListener(this);
		this.mTimeLayout.setOnClickListener(this);
		initTimeWheelView();
		initNumWheelView();

		this.mLoadDialog = new LoadDialog(this);
		this.dao = new AuntDao();
		this.dao.setListener(this);
		if(mIndexEntity != null){					// 请求到的本地数据
			Logger.logDebug(TAG, "----当前非空状态----");
			mDayTextView.setText(String.valueOf(mIndexEntity.getJq_day()));
			mCycleTextView.setText(String.valueOf(mIndexEntity.getZq_day()));
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			// prefix_time holds seconds, so it is scaled to milliseconds for Date, e.g.
			// "1500000000" becomes 1500000000000L; a non-numeric string makes parseLong throw.
			mTimeTextView.setText(sdf.format(new Date(Long.parseLong(mIndexEntity.getPrefix_time()) * 1000)));
		}else{													// 设置默认
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			mTimeTextView.setText(sdf.format(new Date(System.currentTimeMillis())));
		}
	}

	private void initTimeWheelView() {
		mTimeWheelView = TimeWheelView.create(this);
		mTimeWheelView.setCyclic(true);
		mTimeWheelView.setShowHour(true);
		mTimeWheelView.init();
		mTimeWheelView.setTimeWheelListener(this);
		if(mIndexEntity != null){
			// Presets the wheel to the same stored time that the text view shows.
			mTimeWheelView.setTime(mIndexEntity.getPrefix_time());
		}
	}
	private void initNumWheelView() {
		mAuntNumWheelView = new AuntNumWheelView(this);
		mAuntNumWheelView.setListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.aunt_day_layout:
				mAuntNumWheelView.setType(1);
				mAuntNumWheelView.show();
				mAuntNumWheelView.showAt(findViewById(R.id.main));
				if(mIndexEntity != null){
					// The stored day count is shifted by 3 before it is passed to the wheel, e.g.
					// 5 days passes 2.
					mAuntNumWheelView.setCurrentValue(mIndexEntity.getJq_day() - 3);
				}
				break;
			case R.id.aunt_cycle_layout:
				mAuntNumWheelView.setType(2);
				mAuntNumWheelView.show();
				mAuntNumWheelView.showAt(findViewById(R.id.main));
				if(mIndexEntity != null){
					// The cycle length is shifted by 21, e.g. a stored 28 passes 7.
					mAuntNumWheelView.setCurrentValue(mIndexEntity.getZq_day() - 21);
				}
				break;
			case R.id.aunt_time_layout:
				this.mTimeWheelView.show();
				break;
			case R.id.aunt_sure:
				try {
					if(this.set_visible_data){
						// Hidden-date mode sends nulls for the time and last arguments and shows
						// no load dialog.
						dao.uploadAuntData(mDayTextView.getText().toString(), mCycleTextView.getText().toString(),null,null);
					}else{
						// parseTime returns milliseconds, divided here to seconds; a
						// ParseException skips the upload and only prints the stack trace.
						timeC = dao.parseTime(mTimeTextView.getText().toString()) / 1000;
						Logger.logDebug(TAG, "时间戳 = " + timeC);
						// A non-positive timestamp blocks the upload and prompts the user to set
						// the date.
						if(timeC <= 0){
							ToastUtils.showShortToast("请设置上次经期时间");
						}else{
							mLoadDialog.show();
							dao.uploadAuntData(mDayTextView.getText().toString(), mCycleTextView.getText().toString(), String.valueOf(timeC),null);
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 获取选择的日期
	 */
	@Override
	public void getTimeFromWheel(String date) {
		// An empty date is ignored, so the text view keeps its previous value.
		if(!TextUtils.isEmpty(date)){
			mTimeTextView.setText(date);
		}
	}

	/**
	 * 获取经期和间隔期
	 */
	@Override
	public void genderIs(String gender, int type) {
		Logger.logDebug(TAG, "type" + type + "gender" + gender);
		// type matches the setType call in onClick: 1 fills the period-days view, 2 the cycle
		// view, and any other value is dropped.
		if(!TextUtils.isEmpty(gender)){
			switch (type) {
				case 1:
					this.mDayTextView.setText(gender);
					break;
				case 2:
					this.mCycleTextView.setText(gender);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void doUploadAuntData(String result, VolleyError error) {
		// Dismissed on every reply, including the hidden-date path where it was never shown.
		this.mLoadDialog.dismiss();
		if(error != null){
			ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
		}else{
			// Only the exact string "1" counts as success.
			if(!TextUtils.isEmpty(result) && result.equals("1")){
				ToastUtils.showShortToast("提交成功");
				Intent intent = new Intent(this, AuntWeekActivity.class);
				AuntIndexEntity indexEntity = new AuntIndexEntity();
				// The entity is built from the displayed texts and timeC, not from the server
				// reply.
				indexEntity.setJq_day(Integer.parseInt(mDayTextView.getText().toString()));
				indexEntity.setZq_day(Integer.parseInt(mCycleTextView.getText().toString()));
				indexEntity.setPrefix_time(String.valueOf(timeC));
				// AuntWeekActivity.onNewIntent reads this extra key.
				intent.putExtra("aunt_set_data", indexEntity);
				startActivity(intent);
				finish();
			}else{
				ToastUtils.showShortToast("数据加载失败");
			}

		}
	}
}
