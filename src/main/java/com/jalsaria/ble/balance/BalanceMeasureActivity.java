/*
 * Runs a Bluetooth LE body-composition scale session: it binds the BLE service, scans for a device
 * named YouXing, connects, subscribes to its notify characteristic and turns each status packet
 * into a weight and derived body figures on screen. Once the service is bound, control runs from
 * startBleService to reStart and the scan. The broadcast receiver then drives connection, service
 * discovery, packet parsing in parseByte and a single firmware read checked by dealDeviceDate. A
 * final packet is computed by parseValue, shown, and posted for analysis. A successful analysis
 * response sets isAbleRecord, so the save button can upload the result once. A one-second timer
 * counts seconds without weight data and disconnects when the count gets high enough, while
 * SharedPreferences keep the last saved weight and the last measurement time.
 */
package com.jalsaria.ble.balance;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipBriefDialog;
import com.android.pba.entity.Mine;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.xtremeprog.sdk.ble.BleGattCharacteristic;
import com.xtremeprog.sdk.ble.BleGattService;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体重体成分蓝牙测量仪
 */

public class BalanceMeasureActivity extends BaseFragmentActivity_ implements
		View.OnClickListener {
	private String TAG = "Lee";

	/**
	 * Assigned in onServiceConnected from the bound service, so it is null until binding
	 * completes; startBleService sets it back to null when the phone lacks BLE.
	 */
	private IBle mBle;
	private BleService mService;
	
	/**
	 * Lets parseValue run once per weighing: a packet whose byte-5 bits 0x30 are zero sets it
	 * true, and showing a barefoot result clears it.
	 */
	private boolean isCanRecord = true;			//是否可以进行计算值
	private BleGattCharacteristic mBleGattCharacteristic;
	// 读取版本信息的特征值
	private BleGattCharacteristic mReadCharacteristic;
	/**
	 * -1 before any connection, 2 after a GATT connection or any data packet, 0 after a
	 * disconnect; each handleSwap call passes it on to MachineClient.
	 */
	private volatile int bleStatus = -1;
	private boolean isBleSupport = false;				//手机是否支持蓝牙
	/**
	 * The latest byte 5 of a data packet as an unsigned value, written by the receiver; the
	 * txt_again button replays it to MachineClient.
	 */
	private volatile int BYTE5 = 0x0010;
	
	/**
	 * Cleared on the first data packet, so the fff5 characteristic is read only once for each
	 * instance of this activity.
	 */
	private boolean oneShootReadVersion = true;		//只第一次读取
	public static final int BLESCANTIME = 10000; // 扫描Ble的时间

	/**
	 * Set when a matching device is asked to connect; every later GATT call, including those in
	 * onDestroy, is addressed with it.
	 */
	private String mDeviceAddress;
	private BalancePeopleListEntity peopleEntity;
	/**
	 * The most recent computed measurement; txt_again sets it to null, and txt_save uploads it.
	 */
	private BalanceMeasureEntity measure;
	/**
	 * showStateText puts this before its message; parseByte sets it to the low-battery prefix and
	 * no code here resets it.
	 */
	private String headerString = "";				//状态文字的前缀
	/**
	 * Read from the application object map when the activity is constructed; together with the
	 * person id, its member id forms the preferences key for the last weight.
	 */
	private Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
	/**
	 * The age computed from birth year in parseByte, reused by fillValues for the fat, body-age
	 * and metabolism comparisons.
	 */
	private int realAge = 0;					//真实年龄，用于比较标准

	private boolean mScanning;
	public static final int COUNT_EMPTY_MAX = 25;

	private boolean mConnected;

	private MachineClient machineClient;

	/**
	 * Incremented for each data packet whose status bits 0x30 are zero, and reset to 0 when those
	 * bits are set.
	 */
	public volatile int countEmptyNum = 0;

	// 控件
	public View measureCompletedView;
	private TextView stateTextView;
	private TextView weightTextView;
	private TextView fatTextView;
	private TextView fatStatusTextView;
	private TextView metabolismTextView;
	private TextView metaboStatusTextView;
	private TextView waterTextView;
	private TextView waterStatusTextView;
	private TextView muscleTextView;
	private TextView muscleStatusTextView;
	private TextView bmiTextView;
	private TextView bmiStatusTextView;
	private TextView boneTextView;
	private TextView boneStatusTextView;
	private TextView bodyAgeTextView;
	private TextView bodyAgeStatusTextView;
	private TextView analysisTextView;
	private TextView targetTextView;					//目标的控件
	/**
	 * Holds the value last read from or written to preferences; parseByte reloads it before
	 * comparing with the new weight.
	 */
	private float lastWeight = 0.0f;					//上次的体重值，大于两公斤做提示
	private boolean isOnlyFoot = true;					//是否光脚用户
	private int target = 0;							//目标值
	/**
	 * Cleared again when a save starts, so a second tap cannot upload the same record; it is
	 * restored if the upload fails.
	 */
	private boolean isAbleRecord = false;			//是否可以保存数据：达到正常计算值，并数据分析得到响应时改为true
	
	private TipBriefDialog tipDialog;
	
	/**
	 * 跳转到目标页面请求码
	 */
	public static final int REQUEST_TARGET = 0x65;
	/**
	 * 返回的目标更新值
	 */
	public static final int RESULT_TARGET_COMPLETED = 0x66;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both branches inflate the same layout; only a 1080x1800 screen also gets 28 dp side
		// margins on the fat and metabolism blocks.
		if (UIApplication.ScreenHeight == 1800 && UIApplication.ScreenWidth == 1080) {
			setContentView(R.layout.activity_balance_measure);
			final View layout_fat = findViewById(R.id.layout_fat);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_fat.getLayoutParams();
			params.leftMargin = ViewUtil.dpToPx(this, 28.0f);
			layout_fat.requestLayout();
			
			final View layout_metabolism = findViewById(R.id.layout_metabolism);
			params = (RelativeLayout.LayoutParams) layout_metabolism.getLayoutParams();
			params.rightMargin = ViewUtil.dpToPx(this, 28.0f);
			layout_metabolism.requestLayout();
		}
		else
			setContentView(R.layout.activity_balance_measure);

		// Required extra: later code uses peopleEntity without null checks, and it expects its sex
		// and height strings to parse as integers and its birthday to parse as yyyy-MM-dd.
		peopleEntity = (BalancePeopleListEntity) getIntent().getSerializableExtra("entity");

		initTitle();
		this.init();
		tipDialog = new TipBriefDialog(this);
		countEmptyNum = 0;
		
		// 初始化蓝牙
		Intent gattServiceIntent = new Intent(this, BleService.class);
		// Binding is asynchronous, so no BLE work happens in onCreate; scanning only begins in
		// onServiceConnected through startBleService.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		// Registered before any BLE events can arrive; onDestroy unregisters it first.
		registerReceiver(mBleReceiver, BleService.getIntentFilter());
		findViewById(R.id.layout_fat).setOnClickListener(this);
		findViewById(R.id.layout_metabolism).setOnClickListener(this);
		findViewById(R.id.tableRow_water).setOnClickListener(this);
		findViewById(R.id.tableRow_age).setOnClickListener(this);
		findViewById(R.id.tableRow_bmi).setOnClickListener(this);
		findViewById(R.id.tableRow_bone).setOnClickListener(this);
		findViewById(R.id.tableRow_muscle).setOnClickListener(this);
		
		targetTextView = (TextView) findViewById(R.id.txt_target);
		targetTextView.setOnClickListener(this);
		// Stays hidden until the target request answers with either a value or an empty result or
		// error, each of which makes it visible.
		targetTextView.setVisibility(View.INVISIBLE);
		// Only people whose type is "1" have a target fetched; other people never see the target
		// view.
		if(peopleEntity.getPeople_type().equals("1")) {
			//获取用户的目标值
			getDataTarget();
		}
		
	}

	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private volatile int timerCount = 0;
	private final static int TIME_COUNT_AMAX = 28;
	/**
	 * Runs on the main thread and acts only when the count in msg.what has reached 35, so task
	 * messages for counts 28 to 34 do nothing. Example: if no weight data arrives, the count
	 * reaches 35 about 35 seconds after scheduling, and the device is disconnected and both timer
	 * objects are cancelled.
	 */
	private Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what >= 35) {
				timerCount = 0;
				Logger.logInfo(TAG, "可以关闭蓝牙服务－－－－－－－");
				mBle.disconnect(mDeviceAddress);
				mTimer.cancel();
				mTimerTask.cancel();
			}
		}
	};

	/**
	 * Cancels and drops any previous timer and task before building fresh ones, because a
	 * cancelled Timer or TimerTask cannot be scheduled again; this method does not schedule
	 * anything itself.
	 */
	private void initTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mTimer = new Timer();
		timerCount = 0;
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG, "timer + ----" + timerCount);

				// The receiver resets this count to 0 whenever a packet carries weight bits, so it
				// measures the seconds since the last such packet.
				timerCount++;
				if ( timerCount >= TIME_COUNT_AMAX) {
					timerHandler.sendEmptyMessage(timerCount);
				}
			}
		};
	}

	public void forceStartBle() {
		reStart();
	}

	/**
	 * Order matters: a new MachineClient must exist before receiver events call handleSwap,
	 * scanLeDevice needs mBle to be set, and initTimer must run before schedule because schedule
	 * uses the fresh task. The first tick comes after one second and later ticks every second.
	 */
	public void reStart() {
		timerCount = 0;
		machineClient = new MachineClient(this);
		scanLeDevice(true);
		initTimer();
		mTimer.schedule(mTimerTask, 1000, 1000);
	}
	
	/**
	 * Sets both fields to null, so repeated calls do nothing and the next reStart builds new
	 * objects.
	 */
	private void closeTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBleReceiver);
		// Nothing BLE-specific is released when the service never bound or the phone lacks BLE;
		// notification is stopped only if a characteristic was found.
		if (mBle != null && isBleSupport) {
			if (mDeviceAddress != null && mBleGattCharacteristic != null) {
				mBle.requestStopNotification(mDeviceAddress, mBleGattCharacteristic);
			}
			mBle.stopScan();
			if (mDeviceAddress != null) {
				mBle.close(mDeviceAddress);
			}
		}
		// The timer is closed last, after the device connection has been released.
		unbindService(mServiceConnection);
		closeTimer();
	}
	
	/**
	 * 获取上一次体成分的体重值
	 * @return
	 */
	public float getLastWeight() {
		// The key is the member id followed directly by the person id; for example, member 12 and
		// person "7" give "127". The default is 0.0 when nothing has been saved yet.
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(BalanceMeasureActivity.this);
		lastWeight = defaultSharedPreferences.getFloat(String.valueOf(mine.getMember_id()) + peopleEntity.getPeople_id(), 0.0f);
		return lastWeight;
	}
	
	public void setLastWeight(float _lastWeight) {
		lastWeight= _lastWeight;
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(BalanceMeasureActivity.this);
		SharedPreferences.Editor edit = defaultSharedPreferences.edit();
		edit.putFloat(String.valueOf(mine.getMember_id()) + peopleEntity.getPeople_id(), _lastWeight);
		// commit writes synchronously, so the next getLastWeight call sees the new value.
		edit.commit();
	}

	/**
	 * 蓝牙状态
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	private boolean isBleOpen() {
		// Reads the adapter state each time it is called; the txt_again click and startBleService
		// both depend on it.
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		return mBluetoothAdapter.isEnabled();
	}

	// 绑定Ble服务
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			Logger.logInfo(TAG, "服务绑定成功  －－－－－－");
			// The binder is cast to the service's LocalBinder, which requires the service to run
			// in this process.
			mService = ((BleService.LocalBinder) service).getService();
			mBle = mService.getBle();
			Logger.logInfo(TAG, "mBle  －－－－－－" + String.valueOf(mBle));
			// Starting here means BLE work always waits until mBle is available.
			startBleService();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mService = null;
		}
	};

	private void startBleService() {
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			isBleSupport = true;
			if (!isBleOpen()) {
				stateTextView.setText("请开启蓝牙");
				// Called directly on the main thread once; after that, updateBarHandler keeps
				// posting it until the adapter is enabled.
				updateThread.run();
			} else {
				forceStartBle();
			}
		} else {
			// Ble Not Supported
			stateTextView.setText("您的手机不支持，无法使用");
			stateTextView.setTextColor(getResources()
					.getColor(R.color.red));

			// 清除点击事件
			findViewById(R.id.txt_save).setOnClickListener(null);
			findViewById(R.id.txt_again).setOnClickListener(null);
			isBleSupport = false;
			mBle = null;
		}
	}

	/**
	 * The help view starts invisible but still gets an icon and a click listener.
	 */
	private void initTitle() {
		((TextView) findViewById(R.id.txt_title)).setText("青橙体脂健康秤");

		findViewById(R.id.txt_back).setOnClickListener(this);
		TextView txt_tip = (TextView) findViewById(R.id.txt_tip);
		txt_tip.setVisibility(View.INVISIBLE);
		txt_tip.setText("");
		Drawable drawable = getResources().getDrawable(R.drawable.f_btn_richang_wenda);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		txt_tip.setCompoundDrawables(null, null, drawable, null);
		txt_tip.setOnClickListener(this);
	}

	/**
	 * All status labels start invisible and only become visible when fillValues receives a
	 * measurement.
	 */
	private void init() {
		stateTextView = (TextView) findViewById(R.id.txt_state);
		weightTextView = (TextView) findViewById(R.id.txt_weight);
		fatTextView = (TextView) findViewById(R.id.txt_fat);
		fatStatusTextView = (TextView) findViewById(R.id.txt_fats_status);
		metabolismTextView = (TextView) findViewById(R.id.txt_metabolism);
		metaboStatusTextView = (TextView) findViewById(R.id.txt_metabolism_status);
		waterTextView = (TextView) findViewById(R.id.txt_water);
		waterStatusTextView = (TextView) findViewById(R.id.txt_water_status);
		muscleTextView = (TextView) findViewById(R.id.txt_muscle);
		muscleStatusTextView = (TextView) findViewById(R.id.txt_muscle_status);
		bmiTextView = (TextView) findViewById(R.id.txt_bmi);
		bmiStatusTextView = (TextView) findViewById(R.id.txt_bmi_status);
		boneTextView = (TextView) findViewById(R.id.txt_bone);
		boneStatusTextView = (TextView) findViewById(R.id.txt_bone_status);
		bodyAgeTextView = (TextView) findViewById(R.id.txt_age);
		bodyAgeStatusTextView = (TextView) findViewById(R.id.txt_age_status);
		analysisTextView = (TextView) findViewById(R.id.txt_analysis);
		measureCompletedView = findViewById(R.id.layout_mesure_completed);
		
		findViewById(R.id.txt_save).setOnClickListener(this);
		findViewById(R.id.txt_again).setOnClickListener(this);
		
		metaboStatusTextView.setVisibility(View.INVISIBLE);
		fatStatusTextView.setVisibility(View.INVISIBLE);
		bmiStatusTextView.setVisibility(View.INVISIBLE);
		boneStatusTextView.setVisibility(View.INVISIBLE);
		bodyAgeStatusTextView.setVisibility(View.INVISIBLE);
		waterStatusTextView.setVisibility(View.INVISIBLE);
		muscleStatusTextView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Built for every click; only the detail rows use it, passing an index from 0 to 6 that
		// picks the page to show.
		Intent intent = new Intent(BalanceMeasureActivity.this, BalanceParamsViewPagerActivity.class);
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_tip:
			//帮助
			intent = new Intent(this,BalanceParamsTipsActivity.class);
			startActivity(intent);
			break;
		case R.id.txt_again:
			// A remeasure is only possible with Bluetooth on: it replays the last status byte with
			// the true flag, clears the screen and drops the pending measurement so it cannot be
			// saved.
			if (isBleOpen()) {
				machineClient.handleSwap(BYTE5, true, false, bleStatus);
				fillValues(null);
				measure = null;
				isAbleRecord = false;
			}
			break;
		case R.id.txt_save:
			// Saving needs both an analysis response (isAbleRecord) and a measurement; otherwise a
			// tip explains why nothing is sent.
			if(isAbleRecord) {
				if(measure != null) {
					isAbleRecord = false;
					postDataMesureRecord(peopleEntity.getPeople_id(), measure);
				}
			} else {
				tipDialogShow("正确测量得到数据，与分析报告后才能提交保存数据\n已经保存过的数据不能再保存");
			}
			break;
		case R.id.layout_fat:
			intent.putExtra("index", 0);
			startActivity(intent);
			break;
		case R.id.layout_metabolism:
			intent.putExtra("index", 1);
			startActivity(intent);
			break;
		case R.id.tableRow_water:
			intent.putExtra("index", 2);
			startActivity(intent);
			break;
		case R.id.tableRow_bmi:
			intent.putExtra("index", 3);
			startActivity(intent);
			break;
		case R.id.tableRow_age:
			intent.putExtra("index", 4);
			startActivity(intent);
			break;
		case R.id.tableRow_muscle:
			intent.putExtra("index", 5);
			startActivity(intent);
			break;
		case R.id.tableRow_bone:
			intent.putExtra("index", 6);
			startActivity(intent);
			break;
		case R.id.txt_target:
			// Opens the target editor for a result; the current target and the stored last weight
			// are only passed when they are non-zero.
			Intent targetIntent = new Intent(BalanceMeasureActivity.this,
					BalanceTargetActivity.class);
			targetIntent.putExtra("sex", peopleEntity.getPeople_sex());
			targetIntent.putExtra("peopleId", peopleEntity.getPeople_id());
			if (target != 0) {
				targetIntent.putExtra("target", target);
			}
			if (getLastWeight() > 0.0f) {
				targetIntent.putExtra("weight", getLastWeight());
			}
			startActivityForResult(targetIntent, REQUEST_TARGET);
			break;

		default:
			break;
		}
	}

	/**
	 * 检测蓝牙是否已开启
	 */
	Runnable updateThread = new Runnable() {

		@SuppressLint("NewApi")
		public void run() {
			// If the phone lacks BLE or has no adapter, no message is sent and the polling loop
			// stops.
			if (getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBluetoothAdapter = bluetoothManager
						.getAdapter();
				if (mBluetoothAdapter != null) {
					Message m = updateBarHandler.obtainMessage();
					if (mBluetoothAdapter.isEnabled()) {
						m.arg1 = 0;
					} else {
						m.arg1 = 1;
					}
					updateBarHandler.sendMessage(m);
				}
			}
		}
	};

	Handler updateBarHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 0 means enabled: scanning starts after a 500 ms delay on a new main-thread
			// handler.
			if (msg.arg1 == 0) {// 蓝牙已开启，延时启动扫描
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						forceStartBle();
					}
				}, 500);

			} else if (msg.arg1 == 1) {// 蓝牙未开启，继续检测
				// arg1 1 means disabled: the check is posted again, so it repeats on the main
				// thread until Bluetooth is turned on.
				updateBarHandler.post(updateThread);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Expects at least 10 bytes: bytes 0 to 2 are 0x5A, byte 3 is 0x01, byte 5 holds flags, bytes
	 * 6 and 7 hold the weight and bytes 8 and 9 hold the resistance, each pair big-endian.
	 */
	private void parseByte(byte[] data) {
		if (data.length < 10) {
			Logger.logInfo(TAG, "lenght < 10");
		} else {

			// Packets with any other header are ignored without a message.
			if (data[0] == 0x5A && data[1] == 0x5A && data[2] == 0x5A
					&& data[3] == 0x01) {

				// Byte 5 is sign-extended here, but the masks below only test its low six bits, so
				// the sign does not matter.
				int tmpByte5 = data[5];

				// As the code uses them: 0x01 is low battery, 0x02 is not barefoot, 0x04 is weight
				// overflow, and 0x30 is a two-bit state field.
				int IsSex = tmpByte5 & 0x01;
				int IsFoot = tmpByte5 & 0x02;
				int IsOmit = tmpByte5 & 0x04;
				int IsMan = tmpByte5 & 0x08;
				int IsOunce = tmpByte5 & 0x30;

				if ((IsSex) == 0x01) {
					Logger.logInfo(TAG, "Byte2 bit0 － battery low");
					headerString = "电量低： ";
					tipDialogShow("亲爱的，检测到电池电压低，有空的时候要换电池\u5676！");
				}
				if ((IsOmit) == 0x04) {
					Logger.logInfo(TAG, "Byte2 bit2 －weight overflow");
					isAbleRecord = false;
					tipDialogShow("亲爱的，我无法承受超过150kg的爱。\uD83D\uDC94");
				}

				if ((IsFoot) == 0x02) {
					// 不是光脚
					isAbleRecord = false;
					isOnlyFoot = false;
					tipDialogShow("亲爱的，你不是光脚呢，脱光光再上来哦。\uD83D\uDE18");
				}  else {
					isOnlyFoot = true;
				}

				// Unsigned 16-bit weight in tenths; for example, bytes 0x02 and 0x58 give 600,
				// which becomes 60.0. The largest value, 0xFFFF, gives 6553.5.
				int intWeight = (((data[6] & 0x000000FF) << 8 & 0x0000FF00) | (data[7] & 0x000000FF)) & 0x0000FFFF;
				double dblWeight = intWeight * 1.0f / 10.0f;

				// Used only for the 150 check below; Locale.US keeps the decimal point so that
				// Double.valueOf can parse it.
				String strWeight = String.format(Locale.US, "%03.1f", dblWeight);

				int resistance = (((data[8] & 0x000000FF) << 8 & 0x0000FF00) | (data[9] & 0x000000FF)) & 0x0000FFFF;
				Logger.logInfo(TAG, "resistance=  " + String.format("%#4x", resistance) + "  dec: " + resistance);

				// State 0x00 allows the next final packet to compute again; state 0x20 and state
				// 0x10 do nothing, and only state 0x30 computes a result.
				if (IsOunce == 0x00) {
					isCanRecord = true;
				}

				if (IsOunce == 0x20) {
					// 是斤
				} else if (IsOunce == 0x30) {
					// 去除0.0 开头字符串 转成double 然后计算最终值
					if (Double.valueOf(strWeight) > 150.0) {
						// 大于150的重量直接过滤数据,不执行接口操作
						Log.e(TAG, "单次  体重过大值过滤：" + strWeight);
					} else {
						// Weights above 150.0 are dropped without computing or posting anything.
						// Otherwise the person's gender, height and birthday come from the entity
						// strings.
						if (isCanRecord) {
							// 计算 显示
							// 年龄 身高 体重 阻抗值 性别
							int gender = Integer.parseInt(peopleEntity.getPeople_sex());
							int height = Integer.parseInt(peopleEntity.getPeople_height());
							String b = peopleEntity.getPeople_birthday();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
							int age = 1970;
							// Age counts calendar years only: a person born on 1 December is
							// already a year older from 1 January.
							try {
								Date date = sdf.parse(b);
								Calendar calendar = new GregorianCalendar();
								calendar.clear();
								calendar.setTime(date);

								Calendar calendar2 = Calendar.getInstance();
								age = calendar2.get(Calendar.YEAR)- calendar.get(Calendar.YEAR);
								Logger.logInfo("lee", "---------" + age);
							} catch (ParseException e) {
								e.printStackTrace();
								// An unparseable birthday skips this measurement entirely, and
								// isCanRecord stays true.
								return;
							}
							realAge = age;
							// 计算
							measure = parseValue(gender, height, dblWeight, age, resistance * 1.0);
							// A reading taken with shoes shows only the weight; isCanRecord stays
							// true, so a later barefoot packet can still compute a full result.
							if (!isOnlyFoot) {
								// 非光脚只显示体重
								weightTextView.setText(measure.getWeight());
							} else {
							    fillValues(measure);
							    postDataMesureAnalsy(peopleEntity.getPeople_id(), measure);
							    // Blocks recomputation until a packet with state 0x00 arrives.
							    isCanRecord = false;
							    lastWeight = getLastWeight();
							    // Stored weights below 10 kg, including the 0.0 default, skip the
							    // comparison; otherwise a change of more than 2 kg shows a
							    // warning.
							    if(lastWeight < 10.0f) {
							    		//上次的体重值异常，不作比较
							    } else {
							    		//正常值才有可对比
							    		if(Math.abs((dblWeight - lastWeight)) > 2) {
							    			tipDialogShow("亲爱的，与上次测量偏差较大，真的是本人吗？别把别人的数据保存到自己身上咯");
							    		}
							    }
							    // Compares against the stored weight, which only changes after a
							    // successful save, so repeated weighings before saving are
							    // measured against the same baseline.
							    autouShareDialog(getLastWeight(),Float.valueOf(measure.getWeight()));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @param type 性别 , 0女，1男
	 * @param height 身高
	 * @param weight 体重
	 * @param age  年龄
	 * @param resistance 阻抗值
	 * @return BalanceEntity
	 */
	private BalanceMeasureEntity parseValue(int type, double height,
			double weight, int age, double resistance) {
		// Any gender value other than 1 counts as female, which makes the water divisor 1.32
		// instead of 1.0. Traced for a man of 170 cm, 60.0 kg, age 30 and resistance 500: BMI =
		// 60/(1.7*1.7) ≈ 20.76; water = 29.6 + 33.55*28900/30000 − 1.5 ≈ 60.42; fat = 100 −
		// 60.42/0.73 ≈ 17.23; muscle ≈ 79.37; bone = 0.049*87.77 ≈ 4.30; basal = 21.6*60*0.8277 +
		// 370 ≈ 1442.7.
		int male = 0;
		if (type == 1) {
			male = 1;
		}

		// BMI = weight / (height * height)
		double bmi = weight / (height / 100 * 1.0 * (height / 100 * 1.0));

		// 水：EBM=－28.05+K·Rp…； 原：K= ht*ht/R
		double water = 29.6 + 33.55 * height * height
				/ (weight * resistance * (1.32 - 0.32 * male)) - 0.05 * age;

		// 最高水分百分比为69.5
		if (water > 69.5) {
			// A resistance or weight of zero makes the water quotient Infinity, which this cap
			// turns into 69.5. The cap also sets a floor for fat: 100 − 69.5/0.73 ≈ 4.79.
			water = 69.5;
		}

		// 脂肪：BFPEBM=(100-EBM/0.73)*W+P (共132个公式)
		double fat = 100 - water / 0.73;

		// 肌肉：96.6-fat
		double muscle = 96.6 - fat;

		// 骨骼：0.049*(105-fat)
		double bone = 0.049 * (105 - fat);

		// 基础代谢地：BMR=21.6*weight + 370 (weight 除去脂肪的体重)
		double basal = 21.6 * weight * (1 - fat / 100) + 370;

		// Below 18, body age is simply the real age; adults get a base fat value chosen by sex and
		// age band.
		double body = 18.0;
		if (age < 18) {
			body = age * 1.0;
		} else if (age >= 18) {
			int a = 0; // 年龄基数
			if (male == 1) { // 男 18-39
				if (age <= 39) {
					a = 16;
				} else if (age <= 59) {
					a = 17;
				} else {
					a = 19;
				}
			} else if (male == 0) { // 女 18-39
				if (age <= 39) {
					a = 27;
				} else if (age <= 59) {
					a = 28;
				} else {
					a = 29;
				}
			}
			// Continuing the example: base 16 gives (17.23 − 16)/2 ≈ 0.62, so body age is 30.62. A
			// BMI inside 18.5 to 24.9 adds nothing; a BMI of 28 would add (28 − 24.9)/2 = 1.55.
			double t = (fat - a) / 2;
			body = age + t;

			// bmi >= 18.5 <= 24.9正常
			double standardBmi = bmi;
			if (standardBmi > 24.9) {
				standardBmi = 24.9;
			} else if (standardBmi < 18.5) {
				standardBmi = 18.5;
			}
			double b = Math.abs(standardBmi - bmi) / 2;
			body += b;
		}

		// "#.0" with US symbols gives one decimal with a dot and drops a leading zero (0.5 becomes
		// ".5"); "#" gives a whole number. DecimalFormat rounds half-even, so 30.62 becomes "31".
		String format = "#.0";
		String fo = "#";
		BalanceMeasureEntity entity = new BalanceMeasureEntity();
		entity.setAge(new DecimalFormat(fo).format(body));
		entity.setBmi(new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US)).format(bmi));
		entity.setBmr(new DecimalFormat(fo).format(basal));
		entity.setBone(new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US)).format((bone)));
		entity.setFat(new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US)).format((fat)));
		entity.setMuscle(new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US)).format((muscle)));
		entity.setWater(new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US)).format(water));
		entity.setWeight(new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US)).format(weight));
		Logger.logInfo("lee", entity.getString());
		return entity;
	}

	/**
	 * Null resets every value to a placeholder and hides the status labels; a measurement fills
	 * the values and shows labels from BalanceParamsLogic.
	 */
	private void fillValues(BalanceMeasureEntity measure) {
		if (measure == null) {
			weightTextView.setText("00.0");
			metabolismTextView.setText("00");
			fatTextView.setText("00");
			waterTextView.setText("--");
			muscleTextView.setText("--");
			bmiTextView.setText("--");
			boneTextView.setText("--");
			bodyAgeTextView.setText("--");
			analysisTextView.setText("");
			metaboStatusTextView.setVisibility(View.INVISIBLE);
			fatStatusTextView.setVisibility(View.INVISIBLE);
			bmiStatusTextView.setVisibility(View.INVISIBLE);
			boneStatusTextView.setVisibility(View.INVISIBLE);
			bodyAgeStatusTextView.setVisibility(View.INVISIBLE);
			waterStatusTextView.setVisibility(View.INVISIBLE);
			muscleStatusTextView.setVisibility(View.INVISIBLE);
		} else {
			weightTextView.setText(measure.getWeight());
			metabolismTextView.setText(measure.getBmr());
			fatTextView.setText(measure.getFat());
			waterTextView.setText(String.valueOf(measure.getWater()) + "%");
			muscleTextView.setText(String.valueOf(measure.getMuscle()) + "%");

			bmiTextView.setText(measure.getBmi());
			boneTextView.setText(String.valueOf(measure.getBone()) + "%");
			bodyAgeTextView.setText(measure.getAge());

			// Re-parsed from the entity strings; realAge must already be set by parseByte for the
			// age-based comparisons to be meaningful.
			int sex = Integer.valueOf(peopleEntity.getPeople_sex());
			int height = Integer.valueOf(peopleEntity.getPeople_height());

			fatStatusTextView.setVisibility(View.VISIBLE);
			bmiStatusTextView.setVisibility(View.VISIBLE);
			boneStatusTextView.setVisibility(View.VISIBLE);
			bodyAgeStatusTextView.setVisibility(View.VISIBLE);
			waterStatusTextView.setVisibility(View.VISIBLE);
			muscleStatusTextView.setVisibility(View.VISIBLE);
			metaboStatusTextView.setVisibility(View.VISIBLE);
			fatStatusTextView.setText(BalanceParamsLogic.compareFat(measure, sex, realAge).getLabel());
			bmiStatusTextView.setText(BalanceParamsLogic.compareBMI(measure, sex).getLabel());
			boneStatusTextView.setText(BalanceParamsLogic.compareBone(measure, sex).getLabel());
			bodyAgeStatusTextView.setText(BalanceParamsLogic.compareAge(measure, realAge).getLabel());
			waterStatusTextView.setText(BalanceParamsLogic.compareWater(measure, sex).getLabel());
			muscleStatusTextView.setText(BalanceParamsLogic.compareMuscle(measure, sex, height).getLabel());			//肌肉量由身高比较
			metaboStatusTextView.setText(BalanceParamsLogic.compareBmr(measure, sex, height, realAge).getLabel());		//基础代谢率
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed target result is accepted; a missing target extra becomes 0, which
		// later makes a successful save open the target screen again.
		if(resultCode == RESULT_TARGET_COMPLETED && requestCode == REQUEST_TARGET){
			int resultTarget = data.getIntExtra("target", 0);
			targetTextView.setText( " " +  resultTarget + "kg");
			target = resultTarget;
		}
	}
	
	/**
	 * A POST variant that reads target_weight from the top level of the response; unlike
	 * getDataTarget, it does not update the target field.
	 */
	private void getDataTargetPost(){
		StringRequest getDataTargetRequest = new StringRequest(Method.POST, "http://api.scale.example:8002/api/target/get/", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (VolleyManager.getInstance().isEmptyResponse(response)) {
					targetTextView.setText("设置目标");
					targetTextView.setVisibility(View.VISIBLE);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String resultTarget = jsonObject.optString("target_weight");
						targetTextView.setText(resultTarget + "kg");
						targetTextView.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.logError(TAG, "获取目标失败： " + error.getErrMsg());
				targetTextView.setText("设置目标");
				targetTextView.setVisibility(View.VISIBLE);
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String , String>();
				params.put("people_id", peopleEntity.getPeople_id());
				Logger.logVerbose(TAG, "people_id"+peopleEntity.getPeople_id());
				return params;
			}
		};
		RequestManager.getQueue().add(getDataTargetRequest);
	}
	
	/**
	 * Sends a GET request whose query the shared ApiRequest instance builds from the URL and
	 * people_id; an empty response or an error shows the prompt to set a target.
	 */
	private void getDataTarget(){
		RequestQueue getDataTargetQueue = RequestManager.getQueue();
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://api.scale.example:8002/api/target/get/");
		apiRequest.addParam("people_id",peopleEntity.getPeople_id());
		StringRequest getRequest = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Logger.logInfo("lee", "------response--------" + response);
				if (VolleyManager.getInstance().isEmptyResponse(response)) {
					targetTextView.setText("设置目标");
					targetTextView.setVisibility(View.VISIBLE);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String targetString = jsonObject.optString("target");
						if(!TextUtils.isEmpty(targetString)) {
							// The "target" value is itself a JSON string, so it is parsed a second
							// time before target_weight is read.
							JSONObject targetJsonObject = new JSONObject(targetString);
							String resultTarget = targetJsonObject.optString("target_weight");
							if(!TextUtils.isEmpty(resultTarget)) {
								targetTextView.setText(resultTarget + "kg");
								targetTextView.setVisibility(View.VISIBLE);
								// The value is truncated to whole kilograms; for example, "65.8"
								// is stored as 65.
								target = (int) Float.parseFloat(resultTarget);
							} else {
								targetTextView.setText("设置目标");
								targetTextView.setVisibility(View.VISIBLE);
							}
						} else {
							targetTextView.setText("设置目标");
							targetTextView.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.logError(TAG, "json null or error");
					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.logError(TAG, "获取目标失败： " + error.getErrMsg());
				targetTextView.setText("设置目标");
				targetTextView.setVisibility(View.VISIBLE);
			}
		});
		
		getDataTargetQueue.add(getRequest);
	}

	/**
	 * Posts the computed figures with type "2"; the raw response text becomes the analysis, and
	 * only this success path enables saving.
	 */
	private void postDataMesureAnalsy(String pid,BalanceMeasureEntity m) {
		StringRequest request = new StringRequest(Method.POST,
				"https://api.scale.example:8002/api/record/analyse",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						analysisTextView.setText(response);
						isAbleRecord = true;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					     String errorMsg = TextUtils.isEmpty(error.getErrMsg()) ? "获取分析报告失败" :  error.getErrMsg();
					     ToastUtils.showShortToast(errorMsg);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("people_id", pid);
				params.put("record_weight", m.getWeight());
				params.put("record_bmi", m.getBmi());
				params.put("record_bmr", m.getBmr());
				params.put("record_water", m.getWater());
				params.put("record_fat", m.getFat());
				params.put("record_age", m.getAge());
				params.put("record_muscle", m.getMuscle());
				params.put("record_bone", m.getBone());
				params.put("type", "2");
				return params;
			}
		};
		RequestManager.getQueue().add(request);
	}

	/**
	 * Uploads the same fields without a type; the loading dialog is dismissed in both callbacks.
	 */
	private void postDataMesureRecord(String pid, BalanceMeasureEntity m) {
		// 创建一个Http请求队列
		RequestQueue queue = RequestManager.getQueue();

		LoadDialog loadingDialog = new LoadDialog(this);
		loadingDialog.show();

		// 这里指定使用post方式提交
		Request<String> stringRequest = new StringRequest(Method.POST,
				"https://api.scale.example:8002/api/record/add", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 这里来处理返回值
						loadingDialog.dismiss();
						ToastUtils.showShortToast("提交成功");
						// The baseline for later deviation checks and gain/loss dialogs moves only
						// after the server accepts the record.
						setLastWeight(Float.valueOf(m.getWeight()));
                        if(peopleEntity.getPeople_type().equals("1")) {
                        		Intent intent = new Intent(BalanceMeasureActivity.this,BalanceMoodIssueActivity.class);
                            startActivity(intent);
                            // Only when no target is known does a successful save for type "1"
                            // also open the target editor for a result.
                            if(target == 0) {
            					Intent targetIntent = new Intent(BalanceMeasureActivity.this,
            							BalanceTargetActivity.class);
            					targetIntent.putExtra("sex", peopleEntity.getPeople_sex());
            					targetIntent.putExtra("peopleId", peopleEntity.getPeople_id());
            					if (getLastWeight() > 0.0f) {
            						targetIntent.putExtra("weight", getLastWeight());
            					}
            					startActivityForResult(targetIntent, REQUEST_TARGET);
                            }
                        }
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						  loadingDialog.dismiss();
						  // Re-enables saving so the user can retry the same measurement.
						  isAbleRecord = true;
						  String msg = TextUtils.isEmpty(error.getErrMsg()) ? "提交失败" : error.getErrMsg();
						  ToastUtils.showShortToast(msg);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("people_id", pid);
				params.put("record_weight", m.getWeight());
				params.put("record_bmi", m.getBmi());
				params.put("record_bmr", m.getBmr());
				params.put("record_water", m.getWater());
				params.put("record_fat", m.getFat());
				params.put("record_age", m.getAge());
				params.put("record_muscle", m.getMuscle());
				params.put("record_bone", m.getBone());
				return params;

			}
		};
		queue.add(stringRequest);
	}
	
	/**
	 * 显示点击确定后关闭的单按钮普通对话框
	 * @param tip
	 */
	private void tipDialogShow(String tip) {
		// Shows nothing while a tip is already visible, so when one packet raises several warnings
		// only the first one appears.
		if(!tipDialog.isShowing()) {
			tipDialog.getmCancleButton().setVisibility(View.GONE);
			tipDialog.getmLineView().setVisibility(View.GONE);
			tipDialog.getmContentTextView().setText(tip);
		    tipDialog.getmSureButton().setBackgroundResource(R.drawable.round_white_selector);
		    tipDialog.getmSureButton().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
		    tipDialog.show();
		}
	}
	
	@SuppressWarnings("unused")
	private void tipIsMeDialogShow(String tip) {
		if(!tipDialog.isShowing()) {
			tipDialog.getmContentTextView().setText(tip);
			tipDialog.getmSureButton().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.getmCancleButton().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
		}
	}
	
	/**
	 * BLE运行状态显示
	 * 
	 * @param msg
	 * @param isTip
	 */
	public void showStateText(String msg , boolean isTip) {
		// With isTip false the call does nothing.
		if(isTip) {
			stateTextView.setText(headerString + msg);
		}
	}
	
	public void showStateText(String msg ) {
			stateTextView.setText(headerString + msg);
	}

	/** BLE扫描 */
	private void scanLeDevice(final boolean enable) {
		// Does nothing until the service is bound; a scan stops by itself after BLESCANTIME, even
		// if no device is found.
		if (mBle != null) {
			if (enable) {
				// Stops scanning after a pre-defined scan period.
				Handler mHandler = new Handler();
				// The delayed stop runs on a new main-thread handler and checks mBle again, since
				// startBleService can set it to null.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						mScanning = false;
						if (mBle != null) {
							mBle.stopScan();
						}
					}
				}, BLESCANTIME);

				mScanning = true;
				if (mBle != null) {
					mBle.startScan();
                    Logger.logInfo(TAG, "扫描启动－－－－");
				}
			} else {
				mScanning = false;
				if (mBle != null) {
					mBle.stopScan();
				}
			}
		}
	}

	/**
	 * Runs on the main thread; discovery actions and GATT actions are handled in two separate
	 * chains, so each broadcast is checked by both.
	 */
	private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.logDebug(TAG, "收到广播：   " + action);
			 
			if ("com.xtremeprog.sdk.ble.not_supported".equals(action)) {
				Log.w("lee", "Ble not support");
			} else if ("com.xtremeprog.sdk.ble.device_found".equals(action)) {
				Bundle bundle = intent.getExtras();
				BluetoothDevice device = bundle.getParcelable("DEVICE");
				// A missing RSSI defaults to -100, which never passes the -80 filter in
				// ble_findFilterScan.
				int rssi = bundle.getInt("RSSI", -100);
				byte[] scanRecord = bundle.getByteArray("SCAN_RECORD");
				//过滤扫描的设备
				ble_findFilterScan(device, rssi, scanRecord);
			} else if ("com.xtremeprog.sdk.ble.no_bt_adapter".equals(action)) {
				Log.w("lee", "No bluetooth adapter");
			}
 
			if ("com.xtremeprog.sdk.ble.gatt_connected".equals(action)) {
				mConnected = true;

				bleStatus = 2;
				Logger.logInfo(TAG, "BLE_GATT_CONNECTED -- 连接成功");

				// 发送连接蓝牙成功状态信息
				machineClient.handleSwap(0x0010, false, false, bleStatus);
				// Scanning stops once connected, so no second device is requested while this link
				// is up.
				mBle.stopScan();		//停止蓝牙扫描
			} else if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
				Logger.logInfo(TAG, "BLE_GATT_CONNECTED -- 连接断开");
				
				bleStatus = 0;
				mConnected = false;

				// 发送断开蓝牙状态信息
				machineClient.handleSwap(0x0010, false, false, bleStatus);
				// Without the timer, nothing disconnects for idleness until reStart runs again.
				closeTimer();			//关闭计时器
				Logger.logInfo(TAG, "断开");
			} else if ("com.xtremeprog.sdk.ble.service_discovered".equals(action)) {
				Log.d(TAG, "BLE_GATT_CONNECTED -- 发现服务");
				// The service list is read for the stored address; displayGattServices then
				// subscribes to notifications.
				displayGattServices(mBle.getServices(mDeviceAddress));
			} else if ("com.xtremeprog.sdk.ble.characteristic_changed".equals(action)) {
				bleStatus = 2;
				Bundle bundle = intent.getExtras();
				final byte[] value = bundle.getByteArray("VALUE");     
				// Packets shorter than 6 bytes are dropped before byte 5 is read; parseByte still
				// checks for 10 bytes on its own.
				if (value == null || value.length < 6) {
					Logger.logInfo(TAG, "lenght < 6");
					return;
				}
                     
				byte byte5 = value[5];
				BYTE5 = byte5 & 0x000000FF;
				// Packets with state bits set reset both the idle count and the empty count,
				// keeping the connection alive while weight data arrives.
				if((BYTE5 & 0x30) == 0) {
					countEmptyNum ++;
				} else {
					//重新开始计时
					timerCount = 0;
					countEmptyNum = 0;
				}
				machineClient.handleSwap(byte5, false, false, bleStatus);
				parseByte(value);  
				// The version read is requested after the first data packet, once both
				// characteristics are known.
				if(oneShootReadVersion) {
					
					oneShootReadVersion = false;
					mBle.requestReadCharacteristic(mDeviceAddress, mReadCharacteristic); 
				}

			} else if ("com.xtremeprog.sdk.ble.characteristic_read"
					.equals(action)) {
				// 读取版本信息完成
				final Bundle _bundle = intent.getExtras();
				final byte[] value = _bundle.getByteArray("VALUE");
				if (value == null) {
					return;
				}
				// Hex digits are parsed as a decimal integer, so bytes {0x12, 0x34} give "1234",
				// which becomes 1234; any hex letter a to f makes dealDeviceDate log an error and
				// return.
				String s = new String(org.apache.commons.codec.binary.Hex.encodeHex(value));
				Logger.logVerbose(TAG, s);
				dealDeviceDate(s);
			}
		}
	};

	/**
	 * Keeps the characteristics whose UUIDs start with fff4 (notify) and fff5 (version read) under
	 * the fff0 service; if more than one matches, the last one wins.
	 */
	public void displayGattServices(List<BleGattService> gattServices) {
		if (gattServices == null)
			return;
		for (BleGattService gattService : gattServices) {
			String uuid = null;
			uuid = gattService.getUuid().toString();
			Log.i(TAG, "uuid = " + uuid);
			if (uuid.startsWith("0000fff0")) {
				for (BleGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.startsWith("0000fff4")) {
						mBleGattCharacteristic = gattCharacteristic;
					} else if (uuid.startsWith("0000fff5")) { // 读取版本信息的UUID
						mReadCharacteristic = gattCharacteristic;
					}
				}
			}
		}
		// Runs even when no fff4 characteristic was found, passing null in that case.
		mBle.requestCharacteristicNotification(mDeviceAddress, mBleGattCharacteristic);
	}

	/**
	 * Ignores unnamed devices and connects only to a device named YouXing whose RSSI is above -80;
	 * every such advertisement found during the scan issues a connect request.
	 */
	void ble_findFilterScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (device == null) {
			return;
		}
		if (device.getName() == null) {
			return;
		}

		// 如果是目标设备且信号足够强，连接
		Logger.logDebug("lee", "Ble device " + device.getName() + "   "+ device.getAddress());
		if (device.getName().equals("YouXing")) {
			if (rssi > -80) {
				// mScanning takes the boolean result of the connect request.
				mScanning = mBle.requestConnect(device.getAddress());
				mDeviceAddress = device.getAddress();
			}
		}
	}
	
	/**
	 * A value below 2014111100 shows a dialog that cannot be cancelled, and its button finishes
	 * the activity.
	 */
	private void dealDeviceDate(String s) {
		int date;
		try {
			date = Integer.valueOf(s);
		} catch (NumberFormatException e) {
			Logger.logError(TAG, "version format error");
			return;
		}
		if(date < 2014111100) {
			//不支持版本
			TipBriefDialog dialog = new TipBriefDialog(this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getmContentTextView().setText("不支持云杉苹果特别版");
			dialog.getmCancleButton().setVisibility(View.GONE);
			dialog.getmLineView().setVisibility(View.GONE);
			dialog.getmSureButton().setBackgroundResource(R.drawable.round_white_selector);
			dialog.getmSureButton().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Only people of type "1" get this, and at most once per calendar day: a change between 0.1
	 * and 1.99 kg shows the gain or loss dialog. Example: 60.0 before and 60.5 now show a gain of
	 * "0.5".
	 */
	private void autouShareDialog(float before,float now) {
		if(peopleEntity.getPeople_type().equals("1")) {
			float weightDifferent = Math.abs(now - before);
			String tmpString = "0.0";
			String weigh_tStringDifference = new DecimalFormat(tmpString).format(weightDifferent);
			
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			//1. 查上次记录的测量时间
		    long saveSystemTime = defaultSharedPreferences.getLong("balance_mesure_date", 0L);
		    Calendar giveShakeNumberCalender = GregorianCalendar.getInstance(Locale.CHINA);
		    giveShakeNumberCalender.setTimeInMillis(saveSystemTime);
		    
		    Calendar systemCalendar = Calendar.getInstance(Locale.CHINA);
		    
		    SharedPreferences.Editor edit = defaultSharedPreferences.edit();
		    // The current time is saved before the comparison, so a later call on the same day
		    // never shows a dialog.
		    edit.putLong("balance_mesure_date", systemCalendar.getTimeInMillis());
		    edit.commit();
		    
		    // Only the day of the year is compared, so the same day number in a different year
		    // counts as the same day.
		    if(systemCalendar.get(Calendar.DAY_OF_YEAR) != giveShakeNumberCalender.get(Calendar.DAY_OF_YEAR)) {
		    	
		    	// Both bounds are strict: changes of 0.1 or less, and of 1.99 or more, show
		    	// nothing.
		    	if((now - before > 0.1) && now - before < 1.99 ) {
		    		String appendMsg = "<font color='#fcff26'>" + weigh_tStringDifference + "</font>";
		    		String content = "OMG，你胖了增重了" + appendMsg + "kg哦～";
		    		BalanceMesureInfo info = new BalanceMesureInfo();
		    		info.setWeight(weigh_tStringDifference);
		    		info.setType("1");
		    		BalanceMesureDialog dialog = new BalanceMesureDialog(this, findViewById(R.id.layout_mesure_completed), info);
		    		dialog.show();
		    		dialog.getView().setImageResource(R.drawable.icon_balance_measure_pang);
		    		dialog.getInfoTextView().setText(Html.fromHtml(content));
		    	} else if((before - now > 0.1) && before - now < 1.99) {
		    		String appendMsg = "<font color='#fcff26'>" + weigh_tStringDifference + "</font>";
		    		String content = "亲爱哒，减轻了" + appendMsg + "kg哦～";
		    		BalanceMesureInfo info = new BalanceMesureInfo();
		    		info.setWeight(weigh_tStringDifference);
		    		info.setType("2");
		    		BalanceMesureDialog dialog = new BalanceMesureDialog(this, findViewById(R.id.layout_mesure_completed), info);
		    		dialog.show();
		    		dialog.getView().setImageResource(R.drawable.icon_balance_measure_shou);
		    		dialog.getInfoTextView().setText(Html.fromHtml(content));
		    	}
		    }
		}
	}
}
