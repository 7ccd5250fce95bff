/*
 * Drives a plug-in skin sensor and turns its readings into check screens. onCreate binds the
 * views, registers the headset receiver, builds dataHandler and then starts the sensor; the order
 * matters because the sensor's listener posts into dataHandler. Raw data arrives as hex text and
 * is posted to the main thread, where parseHex splits it into bytes. When the bytes hold a new,
 * non-zero moisture value, SkinCheckActivity is started with oil, water and isFace. The started
 * flag links startSensor, onPause and onResume, so sampling is released on pause and started again
 * on resume.
 */
package com.android.pba;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.device.SensorReader;
import com.android.pba.device.SignalTimer;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;

public class SkinMainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public void refreshViewAfterLogin() {

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skinmain);

		bindViews();
		initHandler();

		startSensor();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {

		IntentFilter i = new IntentFilter();
		i.addAction("android.intent.action.HEADSET_PLUG");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(headsetReceiver, i);

		dataHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				// Each message carries one hex string from the sensor; null or empty strings are
				// dropped.
				String datas = (String) msg.obj;
				Logger.logDebug(TAG, "info value" + datas);

				if (datas == null || datas.length() < 1) {
					return;
				}

				int[] infoValue = parseHex(datas);

				// This exact code parses to fewer than five bytes, so it only shows the
				// low-battery toast and never reaches the measurement step.
				if (datas.equals("03fd")) {
					// 电量不足
					ToastUtils.showShortToast("电池电量不足，请更换电池哟");
				}

				if (infoValue.length >= 5) {
					try {

						// Bytes 1-2 and 3-4 are big-endian values in tenths; for example, bytes 1
						// and 44 give (1*256+44)/10 = 30.0. Byte 0 is not used.
						float water = (infoValue[1] * 256 + infoValue[2]) / 10f;
						float oil = (infoValue[3] * 256 + infoValue[4]) / 10f;

						// A repeat of the previous pair is ignored, so one steady measurement does
						// not open the check screen again and again.
						if (oilValue == oil && waterValue == water) {

							return;
						}

						oilValue = oil;
						waterValue = water;

						// Zero moisture opens nothing, but the values are still stored for the
						// repeat check.
						if (waterValue > 0) {

							Intent checkIntent = new Intent(
									SkinMainActivity.this,
									SkinCheckActivity.class);
							checkIntent.putExtra("oil", oilValue);
							checkIntent.putExtra("water", waterValue);
							checkIntent.putExtra("isFace", isFace);

							startActivity(checkIntent);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		};
	}

	private void bindViews() {

		statusView = (TextView) findViewById(R.id.skinmain_tv_status);
		TextView backBtn = (TextView) findViewById(R.id.skinmain_tv_back);
		TextView historyBtn = (TextView) findViewById(R.id.skinmain_tv_history);
		RadioButton faceRadio = (RadioButton) findViewById(R.id.skinmain_rd_face);
		RadioButton tRadio = (RadioButton) findViewById(R.id.skinmain_rd_t);

		backBtn.setOnClickListener(this);
		historyBtn.setOnClickListener(this);
		faceRadio.setOnClickListener(this);
		tRadio.setOnClickListener(this);

		// This click comes after the listener is set, so onClick runs and isFace starts as true.
		faceRadio.performClick();

		statusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the check screen with no extras, which shows 0.0% for both values and
				// treats the reading as face.
				Intent intent = new Intent(SkinMainActivity.this,
						SkinCheckActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * These hold the last accepted reading, which each new one is compared with to skip repeats.
	 */
	public float oilValue;
	public float waterValue;
	private boolean isFace;
	private Handler dataHandler;
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// Sampling resumes only when a plug with a microphone is reported; any other state
				// pauses it.
				boolean headPhone = intent.getIntExtra("state", 0) == 1;
				boolean hasMic = intent.getIntExtra("microphone", 0) == 1;

				if (headPhone && hasMic) {
					statusView.setText("请将设备的触点轻贴于肌肤表面");

					if (null != sensor) {

						sensor.resume();
						runTimedCapture();
						checkEnabled = true;
					}

					onHeadsetConnected();
				} else {
					// 检测不到设备
					statusView.setText("请插入设备");
					if (null != sensor) {
						sensor.pause();
					}

				}

			}
		}

	};

	private TextView statusView;
	private SensorReader sensor;
	private boolean checkEnabled = true;

	private boolean started;

	private void onHeadsetConnected() {

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skinmain_tv_back:
			finish();
			break;

		case R.id.skinmain_rd_face:
			isFace = true;
			break;

		case R.id.skinmain_rd_t:
			isFace = false;
			break;

		case R.id.skinmain_tv_history:

			Intent intent = new Intent(SkinMainActivity.this,
					SkinHistoryActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	private int[] parseHex(String hex) {
		// Two characters make one byte, so an odd trailing character is ignored; for example,
		// "0a1f" gives [10, 31].
		int[] result = new int[hex.length() / 2];
		int idx = 0;
		for (int index = 0; index < result.length; index++) {

			// 得到数据 转换成int
			int value = 0;
			value += (hexDigitValue(hex.charAt(idx)) * 0x10);
			idx++;
			value += hexDigitValue(hex.charAt(idx));
			idx++;

			result[index] = value;
		}
		return result;
	}

	/**
	 * The letter checks assume a hex digit: 'f' gives 15, 'B' gives 11 and '7' gives 7.
	 */
	private static int hexDigitValue(char nibble) {
		if (nibble >= 'a') {
			return nibble - 'a' + 0xa;
		}
		if (nibble >= 'A') {
			return nibble - 'A' + 0xa;
		}
		return nibble - '0';
	}

	private void startSensor() {
		sensor = SensorReader.getInstance();
		sensor.setDataListener(new SensorReader.DataListener() {

			@Override
			public void onData(String data) {

				Message m = dataHandler.obtainMessage();
				m.obj = data;
				dataHandler.sendMessage(m);
			}
		});
		sensor.start();

		// Keeps sampling from starting twice when onResume follows onCreate, since tryStartSensor
		// has already set started.
		if (!started) {
			ensureStarted();
		}
	}

	private boolean ensureStarted() {

		return tryStartSensor();
	}

	private boolean tryStartSensor() {
		boolean ret = true;
		if (null != sensor) {
			sensor.startSampling();
			started = true;
		} else {
			ret = false;
		}
		return ret;
	}

	protected void onDestroy() {

		unregisterReceiver(headsetReceiver);
		sensor.release();

		sensor = null;
		super.onDestroy();
	}

	private void runTimedCapture() {

		final SignalTimer timer = new SignalTimer();
		timer.start();

		// Posted on dataHandler, so the timer stops on the main thread about 500 ms after it
		// started.
		dataHandler.postDelayed(new Runnable() {
			public void run() {
				timer.stop();

			}
		}, 500);
	}

	@Override
	protected void onResume() {

		if (!started) {
			startSensor();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {

		// A released sensor is marked not started, so the next onResume calls startSensor again,
		// which fetches the reader, sets its listener and starts sampling.
		if (sensor.isRunning()) {
			sensor.release();
			started = false;
		}

		super.onPause();
	}

}
