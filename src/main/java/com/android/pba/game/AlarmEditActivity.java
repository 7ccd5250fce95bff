/*
 * Screen for creating, editing or returning one alarm time inside an alarm category. onCreate
 * reads the category, operation type and list position from the intent, or, when a server alarm id
 * is given, fetches the entry and fills the views once the response arrives. The tip and force
 * toggles change alarmTime directly. Confirming runs keepData, which copies the week and wheel
 * selections into alarmTime and a fresh AlarmDBEntity, posts them to the server, and on success
 * setData2Sqlite writes the local database, sets a result code and finishes. alarm, alarmTime, db,
 * doType and timePosition are shared by all of these steps.
 */
package com.android.pba.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.AlarmDBEntity;
import com.android.pba.entity.AlarmEntity;
import com.android.pba.entity.AlarmTimeEntity;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Operation codes read from the "Intent_Type_Data" extra into doType, which falls back to ADD
	 * when the extra is absent.
	 */
	public final static int DELETE = 1;
	public final static int UPADTE = 2;
	public final static int ADD = 3;
	public final static int ADD_MORE = 4;

	/**
	 * 20 * 1000 = 20000 milliseconds, i.e. 20 seconds.
	 */
	public final static long ALARM_REPEAT_TIME = 20 * 1000;

	private static final String TAG = AlarmEditActivity.class.getSimpleName();

	/**
	 * Request code used to start AlarmTipActivity and matched again in onActivityResult.
	 */
	public final static int ALARM_TIP_REQUEST = 8001;

	private Button mSureButtton;

	/**
	 * The value 3 equals ADD, the same default onCreate uses.
	 */
	private int doType = 3;
	/**
	 * Server id of an existing alarm; when non-empty, the entry is loaded from the server instead
	 * of from intent extras.
	 */
	private String alarmId;

	private CheckBox mAlarmCheckBox;

	private ImageView mImageView;

	private TextView mAlarmTypeTextView;

	private TextView mAlarmTipTextView;

	private AlarmWeekLayout mWeekView;

	private AlarmWheelView mWheelView;

	private ImageButton mTipImageButton;

	private ImageButton mForceImageButton;

	private AlarmEntity alarm;

	/**
	 * The single time entry being edited; the toggles, keepData and the server callbacks all write
	 * into it, and it is returned in the result intent.
	 */
	private AlarmTimeEntity alarmTime;

	/**
	 * Flat row for the local database, rebuilt on each confirm; its weeks, time and force also
	 * feed the request parameters.
	 */
	private AlarmDBEntity db;

	/**
	 * Index into alarm.getTimes(), -1 when the extra is missing; it is returned to the caller for
	 * update and delete.
	 */
	private int timePosition;

	private DataBaseSQLiteManager sqliteManager;

	private LoadDialog mLoadDialog;

	private TipDialog mTipDialog;

	private String clock_tip_id;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database manager opened in onCreate.
		sqliteManager.colos();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_edit);
		sqliteManager = new DataBaseSQLiteManager(this);
		mLoadDialog = new LoadDialog(this);

		alarmId = getIntent().getStringExtra("Intent_Alarm_Id");
		alarm = (AlarmEntity) getIntent().getSerializableExtra(
				"Intent_AlarmEntity_Data");
		doType = getIntent().getIntExtra("Intent_Type_Data",
				ADD);

		// Without a server id everything comes from the intent; otherwise alarmTime stays null
		// until doGetAlarmInfo's response arrives.
		if (TextUtils.isEmpty(alarmId)) {
			timePosition = getIntent().getIntExtra(
					"Intent_AlarmTimeEntity_Position", -1);
			if (doType == ADD) {
				// An ADD without a category entity becomes a custom alarm of type 0 with the clock
				// icon and default texts.
				if (alarm == null) {
					alarm = new AlarmEntity();
					alarm.setType(0);
					alarm.setTypeImage(R.drawable.alarm_icon_clock);
					alarm.setTypeName("自定义");
					alarm.setTypeDefaultTip("自定义闹钟");
				}
				alarmTime = new AlarmTimeEntity();
			} else if (doType == ADD_MORE) {
				alarmTime = new AlarmTimeEntity();
			} else if (doType == UPADTE || doType == DELETE) {
				// For update or delete the entry at timePosition is the same object held in
				// alarm's list, so later edits also show up in the alarm sent back.
				if (timePosition != -1 && alarm.getTimes() != null
						&& !alarm.getTimes().isEmpty()) {
					alarmTime = alarm.getTimes().get(timePosition);
				} else {
					// Falls back to an empty entry when the position or the list is missing.
					alarmTime = new AlarmTimeEntity();
				}
			}

			Logger.logDebug(TAG, "=== 闹钟类别 === " + alarm.getTypeName());
			Logger.logDebug(TAG, "=== 处理类别 === " + doType);
			Logger.logDebug(TAG, "=== 闹钟位置 === " + timePosition);
		} else {
			// 从后台拿数据
			doGetAlarmInfo();
		}

		initView();
		// Asynchronous; a non-empty config_content from the response replaces the default prompt
		// set below.
		doGetForceTip();

		mTipDialog = new TipDialog(this);
		mTipDialog.setTip("你确定打开暴力模式？");
		mTipDialog.setType(3);
		mTipDialog.setSureListener(mSureListener);
	}

	private void initView() {
		((TextView) findViewById(R.id.header_name)).setText("美丽闹钟");

		mImageView = (ImageView) findViewById(R.id.alarm_image);

		mAlarmTypeTextView = (TextView) findViewById(R.id.alarm_tip_text);
		mAlarmTipTextView = (TextView) findViewById(R.id.alarm_remind_string);

		mWeekView = (AlarmWeekLayout) findViewById(R.id.alarm_week_layout);
		mWheelView = (AlarmWheelView) findViewById(R.id.alarm_wheel_view);

		mAlarmCheckBox = (CheckBox) findViewById(R.id.alarm_check);

		mTipImageButton = (ImageButton) findViewById(R.id.set_tip_check);
		mForceImageButton = (ImageButton) findViewById(R.id.set_baoli_check);

		mTipImageButton.setOnClickListener(this);
		mForceImageButton.setOnClickListener(this);

		mSureButtton = (Button) findViewById(R.id.alarm_sure);
		mSureButtton.setOnClickListener(this);

		// Type 0 is the custom category built in onCreate; the force option and its layout are
		// hidden for it.
		if (alarm.getType() == 0) {
			mForceImageButton.setVisibility(View.GONE);
			findViewById(R.id.baoli_layout_).setVisibility(View.GONE);
			findViewById(R.id.view_5).setVisibility(View.GONE);
		}

		// alarmTime is null here only on the server-fetch path, where doGetAlarmInfo calls
		// setInitData after the response.
		if (alarmTime != null) {
			setInitData();
		}
	}

	private void setInitData() {
		mImageView.setImageResource(alarm.getTypeImage());
		mAlarmTypeTextView.setText(alarm.getTypeName());
		if (TextUtils.isEmpty(alarm.getDescription())) {
			mAlarmTipTextView.setVisibility(View.GONE);
			findViewById(R.id.view_2).setVisibility(View.GONE);
		} else {
			mAlarmTipTextView.setText(alarm.getDescription());
		}

		// New alarms start switched on, updates mirror the stored state, and the checkbox is then
		// hidden, so the on/off state cannot be changed on this screen.
		if (doType == ADD) {
			mAlarmCheckBox.setChecked(true);
			alarmTime.setOnOrOff(1);
		} else if (doType == UPADTE) {
			mAlarmCheckBox.setChecked(alarmTime.getOnOrOff() == 1);
		}
		mAlarmCheckBox.setVisibility(View.GONE);

		if (alarm.getTimes() != null && !alarm.getTimes().isEmpty()
				&& timePosition != -1
				&& (doType == UPADTE || doType == DELETE)) {
			AlarmTimeEntity mEntity;
			if (alarmTime == null) {
				mEntity = alarm.getTimes().get(timePosition);
			} else {
				mEntity = alarmTime;
			}

			if (mEntity != null) {
				if (mEntity.getIsTip() == 1) {
					mTipImageButton
							.setBackgroundResource(R.drawable.icon_on);
				} else {
					mTipImageButton
							.setBackgroundResource(R.drawable.icon_off);
				}
				if (mEntity.getForce() == 1) {
					mForceImageButton
							.setBackgroundResource(R.drawable.icon_on);
				} else {
					mForceImageButton
							.setBackgroundResource(R.drawable.icon_off);
				}
				List<String> mStringList = mEntity.getWeeks();
				mWeekView.setSelectByWeeks(mStringList);

				String mTime = mEntity.getTime();
				if (!TextUtils.isEmpty(mTime)) {
					// Expects "hour:minute", e.g. "07:30" gives hour "07" and minute "30"; a value
					// without a colon would fail at mStrings[1].
					String[] mStrings = mTime.split(":");
					mWheelView.setCurrentHour(mStrings[0]);
					mWheelView.setCurrentMinute(mStrings[1]);
				}
			}
		}

		// default time for each alarm type
		if (doType == ADD) {
			switch (alarm.getType()) {
			case 1:
				setWheelViewItem(7, 30);
				break;

			case 2:
				setWheelViewItem(22, 30);
				break;

			case 3:
				setWheelViewItem(21, 30);
				break;

			case 4:
				setWheelViewItem(10, 30);
				break;

			case 5:
				setWheelViewItem(14, 30);
				break;
			}
		}
	}

	private void setWheelViewItem(int hour, int minute) {
		// Values are passed unpadded, e.g. 7 becomes "7", not "07".
		mWheelView.setCurrentHour(String.valueOf(hour));
		mWheelView.setCurrentMinute(String.valueOf(minute));
	}

	/**
	 * Confirm handler. It needs at least one selected weekday, then builds the weeks, fills
	 * alarmTime and db, and sends the server request; a DELETE operation sends nothing from here.
	 */
	private void keepData() {

		Logger.logDebug(TAG,
				"=== 天数选中了 ===" + mWeekView.getSelectWeeks().size());

		Logger.logDebug(TAG,
				"=== 时间 ===" + mWheelView.getCurrentHour() + "/"
						+ mWheelView.getCurrentMinute());

		// A fresh row on each press keeps values from an earlier failed attempt out of the new
		// request.
		db = new AlarmDBEntity();

		if (!mWeekView.getSelectWeeks().isEmpty()) {

			// Must run before the request builders, which read db.getWeeks().
			makeSelectWeeks();
			setSQLiteData();

			if (doType == ADD) {
				uploadAlarm();
			} else if (doType == UPADTE) {
				changeAlarm();
			}
		} else {
			ToastUtils.showShortToast("请为时间设定个星期几");
		}
	}

	/**
	 * Joins the wheel values, e.g. "7" and "30" become "7:30".
	 */
	private void setSQLiteData() {
		// 设置时间
		alarmTime
				.setTime(mWheelView.getCurrentHour() + ":"
						+ mWheelView.getCurrentMinute());

		// 设置alarmID
		if (doType == ADD) {
			// Provisional id in whole seconds, e.g. 123456789 ms gives 123456; it also becomes the
			// pending-intent request code, while uploadAlarm later replaces only the alarm id with
			// the server's clock_data_id.
			long alarmID = System.currentTimeMillis() / (long) (1000);

			alarmTime.setAlarmID(String.valueOf(alarmID));
			alarmTime.setPiRequestCode(String.valueOf(alarmID));
		}

		// An empty remind text falls back to the category's default tip.
		if (TextUtils.isEmpty(alarmTime.getRemindString())) {
			alarmTime.setRemindString(alarm.getTypeDefaultTip());
		}

		db.setAlarmID(alarmTime.getAlarmID());
		db.setForce(alarmTime.getForce());
		db.setPiRequestCode(alarmTime.getPiRequestCode());
		db.setRemindString(alarmTime.getRemindString());
		db.setTime(alarmTime.getTime());
		db.setType(alarm.getType());
		db.setTypeName(alarm.getTypeName());
		db.setOnOrOff(alarmTime.getOnOrOff());
		db.setTypeSwitch(alarm.getTypeSwitch());

		db.setIsSystem(alarm.getIsSystem());
		db.setIsTip(alarmTime.getIsTip());
		db.setClock_type_id(alarm.getClock_type_id());
	}

	/**
	 * Joins the selected weekday keys with commas, e.g. keys "1" and "3" become "1,3" in the order
	 * the map's key iterator yields; the list goes into alarmTime and the string into db.
	 */
	private void makeSelectWeeks() {
		StringBuilder mStringBuilder = new StringBuilder();
		List<String> mStrings = new ArrayList<String>();
		Iterator<String> iterator = mWeekView.getSelectWeeks().keySet()
				.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Logger.logDebug(TAG, "=== 所选的天 ===" + key);
			mStrings.add(key);

			mStringBuilder.append(key);
			// The comma goes only between keys, so the string has no trailing comma; the request
			// builders add the outer commas.
			if (iterator.hasNext()) {
				mStringBuilder.append(",");
			}
			Logger.logDebug(TAG,
					"=== StringBuilder ===" + mStringBuilder.toString());
		}
		alarmTime.setWeeks(mStrings);

		if (!TextUtils.isEmpty(mStringBuilder.toString())) {
			db.setWeeks(mStringBuilder.toString());
		}
	}

	/**
	 * Called only from the server success callbacks. It writes or updates the row and returns 901
	 * for add, 903 for update or 902 for delete, with the list position for the last two.
	 */
	private void setData2Sqlite() {
		if (doType == ADD) {
			sqliteManager.addAlarm(db);
		} else if (doType == UPADTE) {
			sqliteManager.updateAlarmByAlarmId(db);
		}

		Intent intent = new Intent();
		intent.putExtra("Intent_Alarm_Result_Data", alarm);

		intent.putExtra("Intent_AlarmEntity_Result_Data",
				alarmTime);

		// This path sends the server category id, while the back button sends alarm.getType()
		// under the same key.
		intent.putExtra("Intent_AlarmEntity_Result_Type",
				alarm.getClock_type_id());
		if (doType == ADD) {
			setResult(901, intent);
		} else if (doType == UPADTE) {

			intent.putExtra(
					"Intent_AlarmEntity_Result_position",
					timePosition);

			setResult(903, intent);
		} else if (doType == DELETE) {

			intent.putExtra(
					"Intent_AlarmEntity_Result_position",
					timePosition);

			setResult(902, intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back returns the current state without touching the database; for DELETE no result is
		// set before finishing.
		case R.id.back_layout:
		case R.id.back_btn:
			Intent intent = new Intent();
			intent.putExtra("Intent_Alarm_Result_Data", alarm);

			intent.putExtra("Intent_AlarmEntity_Result_Data",
					alarmTime);

			intent.putExtra("Intent_AlarmEntity_Result_Type",
					alarm.getType());
			if (doType == ADD) {
				setResult(901, intent);
			} else if (doType == UPADTE) {

				intent.putExtra(
						"Intent_AlarmEntity_Result_position",
						timePosition);

				setResult(903, intent);
			}
			finish();
			break;

		case R.id.set_tip_check:
			// Turning the tip off restores the default text at once, while turning it on waits for
			// a valid result from the picker.
			if (alarmTime.getIsTip() == 1) {
				alarmTime.setIsTip(0);
				alarmTime.setRemindString(alarm.getTypeDefaultTip());
				mTipImageButton.setBackgroundResource(R.drawable.icon_off);
			} else {
				startActivityForResult(new Intent(this, AlarmTipActivity.class),
						ALARM_TIP_REQUEST);
			}
			break;

		case R.id.set_baoli_check:
			// Turning force on needs confirmation through mTipDialog, which calls mSureListener;
			// turning it off applies at once.
			if (alarmTime.getForce() == 1) {
				alarmTime.setForce(0);
				mForceImageButton.setBackgroundResource(R.drawable.icon_off);
			} else {
				mTipDialog.show();
			}
			break;

		case R.id.alarm_sure:
			keepData();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == ALARM_TIP_REQUEST) {
				String result = data.getStringExtra("Alarm_Tip_Result");
				clock_tip_id = data.getStringExtra("Alarm_Tip_Id");

				Logger.logInfo(TAG, "===得到的result=== " + result + "/" + clock_tip_id);
				// Both the text and the tip id must be non-empty, so a cancelled or partial pick
				// leaves the tip off.
				if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(clock_tip_id)) {
					alarmTime.setIsTip(1);
					alarmTime.setRemindString(result);
					alarmTime.setTipId(clock_tip_id);
					mTipImageButton.setBackgroundResource(R.drawable.icon_on);
				}
			}
		}
	}

	/**
	 * Posts a new alarm time. The week parameter is wrapped in commas, e.g. "1,3" becomes ",1,3,",
	 * and the tip id is "0" when none was picked. The returned clock_data_id replaces the
	 * provisional id before the local save.
	 */
	private void uploadAlarm() {
		mLoadDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("clock_type_id", String.valueOf(db.getClock_type_id()));
		map.put("week", "," + db.getWeeks() + ",");
		map.put("clock_time", db.getTime());
		map.put("clock_tip_id", TextUtils.isEmpty(alarmTime.getTipId()) ? "0" : alarmTime.getTipId());
		map.put("is_violence", String.valueOf(db.getForce()));

		VolleyManager.getInstance().post("http://app.example/api/clock/addtime/", map,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (!isFinishing()) {
							if (!VolleyManager.getInstance().isEmptyResponse(arg0)) {
								String clockDataId = AlarmJsonDao.parseJsonByKey(arg0,
										"clock_data_id");
								// Without a returned id the dialog is closed here, and the return
								// skips the local save.
								if (TextUtils.isEmpty(clockDataId)) {
									ToastUtils.showShortToast("数据加载失败");
									mLoadDialog.dismiss();
									return;
								}

								alarmTime.setAlarmID(clockDataId);
								db.setAlarmID(clockDataId);

								setData2Sqlite();
							} else {
								ToastUtils.showShortToast("数据加载失败");
							}

							// By this point setData2Sqlite may already have called finish; the
							// dialog is still dismissed.
							mLoadDialog.dismiss();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError arg0) {
						if (!isFinishing()) {
							mLoadDialog.dismiss();
							ToastUtils.showShortToast(TextUtils.isEmpty(arg0.getErrMsg()) ? "您的网络不给力" :
								arg0.getErrMsg());
						}
					}
				}, TAG);
	}

	/**
	 * Same parameters as uploadAlarm plus the existing clock_data_id. The response body is not
	 * inspected, so any success callback saves locally and finishes.
	 */
	private void changeAlarm() {
		mLoadDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("clock_type_id", String.valueOf(db.getClock_type_id()));
		map.put("week", "," + db.getWeeks() + ",");
		map.put("clock_time", db.getTime());
		map.put("clock_tip_id", TextUtils.isEmpty(alarmTime.getTipId()) ? "0" : alarmTime.getTipId());
		map.put("is_violence", String.valueOf(db.getForce()));
		map.put("clock_data_id", alarmTime.getAlarmID());

		VolleyManager.getInstance().post("http://app.example/api/clock/edittime/", map,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (!isFinishing()) {
							setData2Sqlite();

							mLoadDialog.dismiss();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError arg0) {
						if (!isFinishing()) {
							mLoadDialog.dismiss();
							ToastUtils.showShortToast(TextUtils.isEmpty(arg0.getErrMsg()) ? "您的网络不给力" :
								arg0.getErrMsg());
						}
					}
				}, TAG);
	}

	/**
	 * Loads one alarm time by alarmId and makes it the new alarmTime. The parser does not read an
	 * id, so alarmId is set here before setInitData fills the views. An empty reply or an error
	 * closes the screen.
	 */
	private void doGetAlarmInfo() {
		mLoadDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", alarmId);
		VolleyManager.getInstance().getWithParams("http://app.example/api/clock/clockdetail/", map,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (!isFinishing()) {
							mLoadDialog.dismiss();
							if (!VolleyManager.getInstance().isEmptyResponse(arg0)) {
								alarmTime = AlarmJsonDao.parseJson2AlarmEntity(arg0);
								
								alarmTime.setAlarmID(alarmId);
								setInitData();
							} else {
								ToastUtils.showShortToast("数据加载失败");
								finish();
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError arg0) {
						if (!isFinishing()) {
							mLoadDialog.dismiss();
							ToastUtils.showShortToast(TextUtils.isEmpty(arg0.getErrMsg()) ? "您得网络不给力" :
								arg0.getErrMsg());
							finish();
						}
					}
				}, TAG);
	}

	/**
	 * Reads one config entry for the force confirmation prompt. The error listener is null, and
	 * the response is handled without an isFinishing check.
	 */
	private void doGetForceTip() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("config_id", "320040");
		VolleyManager.getInstance().getWithParams("http://app.example/api/config/read/", map,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String arg0) {
						if (!VolleyManager.getInstance().isEmptyResponse(arg0)) {
							try {
								JSONObject jsonObject = new JSONObject(arg0);
								String tipString = jsonObject.optString("config_content");
								if (!TextUtils.isEmpty(tipString)) {
									mTipDialog.setTip(tipString);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, null, TAG);
	}

	/**
	 * Confirmation path of the force toggle; this is the only place that sets force to 1.
	 */
	private View.OnClickListener mSureListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mTipDialog.dismiss();
			mForceImageButton.setBackgroundResource(R.drawable.icon_on);
			alarmTime.setForce(1);
		}
	};
}
