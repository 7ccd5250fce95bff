/*
 * Runs a daily skin-moisture test for the current hourly slot: on create it inflates its layout
 * once, fetches this slot's record from the server and registers a receiver for Bluetooth
 * broadcasts from the probe. The receiver parses each reading and, once a reading is stable or
 * enough readings have arrived, fixes finalValue. It then starts a Handler/Runnable chain that
 * counts the shown percentage up towards that value. When the count ends, showTestComplete offers
 * either save or reset. A successful save posts moisture and impedance, resets the test fields and
 * calls requestAnalysis, which shows the server's comment and drives MoistureAnimator. The
 * receiver, the count-up chain, the save callbacks and the reset click all share testValue,
 * finalValue, progress, sendCount and testFinished.
 */
package com.android.pba.skinsteward;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.SkinSaveDataDialog;
import com.android.pba.adapter.MaskAreaAdapter;
import com.android.pba.json.RecordParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.SkinDayTestEntity;
import com.android.pba.entity.SkinMainEntity;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.skinsteward.ble.BleDataParser;
import com.android.pba.view.UnScrollGridView;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DayTestFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private RequestQueue requestQueue;
	private boolean userVisible;
	private LoadDialog loadingDialog;
	private SkinDayTestEntity dayTestEntity;
	private TextView timeText;
	private TextView planText;
	private TextView istestText;
	private TextView hintText;
	private View processView;
	private TextView resetOneText;
	private LinearLayout saveLayout;
	private TextView saveText;
	private TextView wetValueText;
	private TextView explainText;
	private TextView resetText;
	private Button shareButton;
	private SkinMainEntity mainEntity;
	/**
	 * Stays true until a save succeeds; showTestComplete offers saving only while it is true, and
	 * reset does not set it back.
	 */
	private boolean firstTest = true;
	private boolean testFinished = false;
	private double testValue;
	/**
	 * Zero means no result has been fixed yet: the receiver fixes a result only while this is 0,
	 * and both reset paths and onSaveSuccess set it back to 0.
	 */
	private volatile double finalValue;
	private int impedance;
	private int impedanceTemp;
	private volatile int progress;
	private int sendCount;
	/**
	 * Milliseconds between count-up steps; the receiver sets it to 1000 divided by the whole part
	 * of testValue so the count-up takes about one second.
	 */
	private int delay = 100;
	private BluetoothReceiver receiver;
	private String skinId;
	private int dotCount = 0;
	/**
	 * Parallel to impedances: one random index picks a moisture value and its matching impedance
	 * together.
	 */
	private double[] values = { 35.1, 35.2, 35.3, 35.4, 35.5, 35.6, 35.7, 35.8, 35.9, 35.1 };
	private int[] impedances = { 242, 242, 243, 244, 245, 246, 247, 248, 249, 250 };

	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			Message message = progressHandler.obtainMessage();
			// Each run advances progress by one and sends it after delay. Once progress reaches
			// the whole part of finalValue, nothing is sent and the chain stops.
			if (progress < (int) finalValue) {
				progress++;
				message.arg1 = progress;
				progressHandler.sendMessageDelayed(message, delay);
			}
		}
	};
	/**
	 * arg1 carries the count. At or above the whole part of finalValue the test completes; below
	 * 80 the count is shown and the next step is queued; at 80 it completes early. For finalValue
	 * 85.2, counts 1 to 79 are shown, and the message carrying 80 calls showTestComplete, which
	 * shows 85.2%.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 >= (int) finalValue) {
				showTestComplete();
			} else {
				if (msg.arg1 < 80) {
					wetValueText.setText(msg.arg1 + "%");
					progressHandler.post(progressRunnable);
				} else {
					showTestComplete();
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * onCreate reads the entity back from the "info" key and calls getArguments() without a null
	 * check, so the fragment needs these arguments.
	 */
	public static DayTestFragment newInstance(SkinMainEntity mainEntity) {
		DayTestFragment fragment = new DayTestFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", mainEntity);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view is inflated once here rather than in onCreateView, so the same view and its
		// state are reused each time the view is recreated.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_skin_day_test, null);
		requestQueue = RequestManager.getQueue();
		loadingDialog = new LoadDialog(getActivity());
		mainEntity = (SkinMainEntity) getArguments().getSerializable("info");

		initViews();
		// Registered on the activity here and unregistered in onDestroy, so the receiver lasts for
		// the fragment's whole life, not just its view's.
		registerReceiver4();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
	}

	private void registerReceiver4() {
		receiver = new BluetoothReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.pba.ble.sucess");
		filter.addAction("com.android.pba.ble.status");
		filter.addAction("com.android.pba.openblue");
		// From Android 13, a receiver registered at runtime must state whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps apps outside this one from sending to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}

	// 初始化View
	private void initViews() {
		UnScrollGridView gridView = (UnScrollGridView) rootView.findViewById(R.id.skin_test_mask_area_grid);
		gridView.setNumColumns(5);
		gridView.setAdapter(new MaskAreaAdapter(getActivity()));

		hintText = (TextView) rootView.findViewById(R.id.skin_test_hint);
		// Without Bluetooth LE the hint turns red and says the phone is unsupported; otherwise it
		// asks the user to turn on Bluetooth.
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			hintText.setText("请打开蓝牙");
		} else {
			hintText.setText("您的手机不支持，无法使用");
			hintText.setTextColor(getResources().getColor(R.color.red));
		}

		istestText = (TextView) rootView.findViewById(R.id.skin_istest);
		istestText.setText("未测试");
		timeText = (TextView) rootView.findViewById(R.id.skin_day_time);
		processView = rootView.findViewById(R.id.skin_process);
		processView.setVisibility(View.GONE);
		planText = (TextView) rootView.findViewById(R.id.skin_day_plan);

		resetOneText = (TextView) rootView.findViewById(R.id.skin_test_reset_one);
		saveLayout = (LinearLayout) rootView.findViewById(R.id.save_layout);
		saveText = (TextView) rootView.findViewById(R.id.skin_test_save);
		resetText = (TextView) rootView.findViewById(R.id.skin_test_reset);
		shareButton = (Button) rootView.findViewById(R.id.skin_share);

		wetValueText = (TextView) rootView.findViewById(R.id.skin_test_wet_value);
		resetOneText.setVisibility(View.GONE);
		saveLayout.setVisibility(View.GONE);
		saveText.setOnClickListener(this);
		resetText.setOnClickListener(this);
		resetOneText.setOnClickListener(this);

		// Must come after timeText and planText are looked up; requestDayData comes last because
		// its callbacks write to explainText.
		setDefaultTime();
		explainText = (TextView) rootView.findViewById(R.id.skin_test_explain);
		requestDayData();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view that still has a parent cannot be returned again, so rootView's old parent is
		// emptied first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	// 请求日测信息
	private void requestDayData() {
		// Method 0 is a Volley GET.
		StringRequest request = new StringRequest(0, "http://service.example/api/skin/daily/", new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.i("skinlog", "response = " + result);
				// An empty body, "[]" or "null" counts as no record for this slot: the default
				// hour slot and the default tip are shown.
				if (TextUtils.isEmpty(result) || result.equals("[]") || result.equals("null")) {
					setDefaultTime();
					if (mainEntity != null && mainEntity.getTips() != null) {
						explainText.setText(mainEntity.getTips().getTip_defaults());
					}
					return;
				}
				dayTestEntity = RecordParser.parseSkinDayTest(result);
				showDayData(dayTestEntity);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setDefaultTime();
				if (mainEntity != null && mainEntity.getTips() != null) {
					explainText.setText(mainEntity.getTips().getTip_defaults());
				}
			}
		});
		requestQueue.add(request);
	}

	// 显示日测信息
	private void showDayData(SkinDayTestEntity dayTestEntity) {
		timeText.setText(dayTestEntity.getTime_quantum());
		Log.i("skinlog4", "duoshao = " + dayTestEntity.getProgress());
		// The first part of the progress string is shown as the count, so "3/24" shows "3次";
		// onSaveSuccess adds one to the same first part.
		String[] temps = dayTestEntity.getProgress().split("/");
		planText.setText(temps[0] + "次");
		// If the record already has moisture, the slot has been tested: its value is shown and its
		// skin id is kept for requestAnalysis.
		if (dayTestEntity.getSkin() != null && dayTestEntity.getSkin().getMoisture() != null) {
			istestText.setText("水份:" + dayTestEntity.getSkin().getMoisture() + "%");
			skinId = dayTestEntity.getSkin().getSkin_id();
			requestAnalysis();
		} else {
			if (mainEntity != null && mainEntity.getTips() != null) {
				explainText.setText(mainEntity.getTips().getTip_defaults());
			}
		}
	}

	// 设置默认时间
	private void setDefaultTime() {
		// At 14:35 this shows "14:00-15:00"; at hour 23 it shows "23:00-24:00".
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		timeText.setText(hour + ":00-" + (hour + 1) + ":00");
		planText.setText("0次");
	}

	// 处理测试数据
	private void handleBleValue(double bleValue, String stableValue) {
		// Only converted values strictly between 0 and 100 are kept. Any other reading leaves
		// testValue and impedanceTemp at the last accepted reading, and impedanceTemp holds the
		// raw reading truncated to an int.
		if (BleDataParser.toDisplayValue(BleDataParser.toMoisture(bleValue)) > 0 && BleDataParser.toDisplayValue(BleDataParser.toMoisture(bleValue)) < 100) {
			testValue = BleDataParser.toDisplayValue(BleDataParser.toMoisture(bleValue));
			impedanceTemp = (int) bleValue;
		}
	}

	// 显示测试完成
	private void showTestComplete() {
		// With testFinished set, the receiver stops replacing the hint with the touch and waiting
		// prompts.
		testFinished = true;
		wetValueText.setText(String.valueOf(finalValue) + "%");
		hintText.setText("当前测试完成，请查看数据");
		// 第一次测试并且没有日测信息，显示保存按钮
		if (dayTestEntity != null) {
			if (firstTest && (dayTestEntity.getSkin() == null || dayTestEntity.getSkin().getMoisture() == null)) {
				saveLayout.setVisibility(View.VISIBLE);
				resetOneText.setVisibility(View.GONE);
				if (mainEntity != null && mainEntity.getTips() != null) {
					explainText.setText(mainEntity.getTips().getProgress());
				}
			} else {
				resetOneText.setVisibility(View.VISIBLE);
				saveLayout.setVisibility(View.GONE);
			}
		} else {
			resetOneText.setVisibility(View.VISIBLE);
			saveLayout.setVisibility(View.GONE);
		}
	}

	// 显示保存弹框
	private void showSaveDialog() {
		final SkinSaveDataDialog dialog = new SkinSaveDataDialog(getActivity());
		dialog.setTip("每个时段只能保存一次数据\n是否确定保存?");
		dialog.setCancleListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				wetValueText.setTextColor(getResources().getColor(R.color.white));
				// Save stays unclickable until a response or an error arrives, which stops a
				// second tap from posting twice; both callbacks make it clickable again.
				saveText.setClickable(false);
				submitSave();
			}
		});
		dialog.show();
	}

	// 提交数据到服务器
	private void submitSave() {
		loadingDialog.show();
		// Method 1 is a Volley POST; getParams builds the form body when the request is sent, so
		// the values held then are the ones posted.
		StringRequest request = new StringRequest(1, "http://service.example/api/skin/add/", new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.i("skinlog4", "response = " + result);
				saveText.setClickable(true);
				if (TextUtils.isEmpty(result) || result.equals("[]") || result.equals("null")) {
					loadingDialog.dismiss();
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// The new record's skin id is kept for the requestAnalysis call in
					// onSaveSuccess.
					skinId = json.optString("skin_id");
				} catch (JSONException e) {
					e.printStackTrace();
					loadingDialog.dismiss();
					ToastUtils.showShortToast("保存失败");
					return;
				}
				onSaveSuccess();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("skinlog4", "response = " + error.getErrMsg());
				loadingDialog.dismiss();
				saveText.setClickable(true);
				String errorInfo = error.getErrMsg();
				// Shows the server's error message if it has one, otherwise the generic "save
				// failed" toast.
				ToastUtils.showShortToast((errorInfo == null || errorInfo.equals("")) ? "保存失败" : errorInfo);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				Log.i("skinlog1", "mTestValue =" + finalValue + "mImpedanceValue =" + impedance);
				if (finalValue > 0) {
					params.put("moisture", String.valueOf(finalValue));
				} else {
					params.put("moisture", wetValueText.getText().toString().replace("%", ""));
				}
				params.put("moisture", String.valueOf(finalValue));
				params.put("impedance", String.valueOf(impedance));
				params.put("tag_ids", "10,50");
				return params;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * Called with either the analysed moisture or, if analysis fails, the value saved before it;
	 * the animator moves the two images to that value.
	 */
	private void showProgress(double shuiValue) {
		Log.i("test", "shuiValue = " + shuiValue);
		processView.setVisibility(View.VISIBLE);
		ImageView groundView = (ImageView) rootView.findViewById(R.id.progess);
		ImageView animView = (ImageView) rootView.findViewById(R.id.image2);
		MoistureAnimator animator = new MoistureAnimator(groundView, animView);
		animator.animate(shuiValue);
	}

	// 当保存成功的时候调用
	private void onSaveSuccess() {
		UIApplication.SkinDayTestData = null;
		// Called before finalValue is zeroed below, so requestAnalysis captures the saved value as
		// its fallback.
		requestAnalysis();
		firstTest = false;
		testFinished = false;
		testValue = 0;
		progress = 0;
		sendCount = 0;
		finalValue = 0;

		// Copies the shown text, such as "41.2%", and shows the next count out of 24: "3/24"
		// becomes "4/24".
		istestText.setText("水分:" + wetValueText.getText().toString());
		String numText = dayTestEntity.getProgress().split("/")[0];
		int nextNum = Integer.valueOf(numText) + 1;
		planText.setText(String.valueOf(nextNum) + "/24");
		resetOneText.setVisibility(View.VISIBLE);
		saveLayout.setVisibility(View.GONE);
		hintText.setText("请将电极探头离开肌肤进行数据归零");
	}

	// 请求分析结果
	private void requestAnalysis() {
		// Captured now, so the error callback can still animate the tested value after
		// onSaveSuccess has zeroed finalValue.
		final double savedValue = finalValue;
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://service.example/api/skin/analysedaily/");
		request.addParam("skin_id", skinId);
		// The tag id defaults to "10" when the entity has none.
		if (mainEntity != null && mainEntity.getTag_id() != null) {
			request.addParam("tag_id", mainEntity.getTag_id());
		} else {
			request.addParam("tag_id", "10");
		}

		StringRequest stringRequest = new StringRequest(0, request.buildUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				loadingDialog.dismiss();
				Log.i("test", "response = " + result);
				if (TextUtils.isEmpty(result) || result.equals("[]") || result.equals("null")) {
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// A null default leaves explainText unchanged when "message1" is absent.
					String cmtWord = json.optString("message1", null);
					String temp = json.optString("moisture");
					showProgress(TextFormatUtils.parseDoubleOrZero(temp));
					if (cmtWord != null) {
						explainText.setText(cmtWord);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				showProgress(savedValue);
			}
		});
		requestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 保存数据
		case R.id.skin_test_save:
			showSaveDialog();
			break;
		// 归零
		case R.id.skin_test_reset_one:
		// Both reset links share one handler. Zeroing finalValue lets the receiver fix a new
		// result, and zeroing sendCount restarts the count of readings in contact with the skin.
		case R.id.skin_test_reset:
			testFinished = false;
			progress = 0;
			testValue = 0;
			finalValue = 0;
			sendCount = 0;
			resetOneText.setVisibility(View.GONE);
			saveLayout.setVisibility(View.GONE);
			wetValueText.setTextColor(getResources().getColor(R.color.white));
			hintText.setText("请将电极探头离开肌肤进行数据归零");
			wetValueText.setText("0.0%");
			break;
		}

	}

	// 接收广播类
	private class BluetoothReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The raw device string arrives in the "value" extra and yields both a numeric reading
			// and a status string.
			if (intent.getAction().equals("com.android.pba.ble.sucess")) {
				String blueValue = intent.getExtras().getString("value");
				Log.i("jifu", "原始数据：" + blueValue);
				double bleValue = BleDataParser.parseValue(blueValue);
				String data = BleDataParser.parseStatus(blueValue);
				String empty = "";
				String flag = "";
				String stable = "";
				// Status flags are read from the end of the string: last character is battery,
				// second-to-last is contact, fifth-from-last is stability. For "100110": power
				// "0", flag "1", stable "0". Shorter strings leave these empty, and an empty flag
				// matches neither branch.
				if (data.length() > 1) {
					flag = data.substring(data.length() - 2, data.length() - 1);
				}
				if (data.length() > 5) {
					stable = data.substring(data.length() - 5, data.length() - 4);
				}
				String power = (data.length() > 0) ? data.substring(data.length() - 1) : empty;
				if (power.equals("1")) {
					hintText.setText("电池电量低，请更换电池");
				}
				Log.i("skinlog4", "稳定数据: " + stable + "发送次数 ： " + sendCount + "mTestValue = " + testValue);
				// Flag "1" only prompts the user to touch the probe to the skin, unless a result
				// is already on screen; flag "0" counts the reading.
				if (flag.equals("1")) {
					if (!testFinished) {
						hintText.setText("请将电极探头轻触肌肤开始测试");
					}
				} else if (flag.equals("0")) {
					sendCount = sendCount + 1;
					if (stable.equals("0")) {
						// On unstable readings a result is fixed only after more than five
						// readings in contact and a positive testValue. testValue comes from
						// earlier broadcasts, because handleBleValue runs after these checks.
						if (sendCount > 5 && testValue > 0) {// 不稳定测试
							Log.i("skinlog4", "mTestValue1 = " + testValue);// 仅作参考
							if (finalValue == 0) {
								if (testValue > 99) {// 随机赋值
									int arrayIndex = (int) (Math.random() * values.length);
									testValue = values[arrayIndex];
									impedanceTemp = impedances[arrayIndex];
								}
								if (testValue > 1) {
									// For testValue 40.3, delay is 1000 / 40 = 25 ms per step.
									delay = 1000 / (int) testValue;
								}
								// post only queues the runnable, and this receiver runs on the
								// main thread, so the runnable reads finalValue after the
								// assignment below.
								progressHandler.post(progressRunnable);
								finalValue = testValue;
								// Below 1 the whole part is 0, so the runnable sends no message
								// and completion is called directly.
								if (finalValue < 1) {
									showTestComplete();
								}
								impedance = impedanceTemp;
								Log.i("skinlog4", "mImpedanceValue = " + impedance);
							}
						} else if (!testFinished) {
							// Trace: from 0 the hint shows 1, 2, 4 and then 6 dots, after which
							// dotCount is reset and incremented to 1. Later rounds therefore cycle
							// through 2, 4 and 6 dots.
							if (dotCount == 0) {
								hintText.setText("正在测试，请等待测试结果.");
							} else if (dotCount == 1) {
								hintText.setText("正在测试，请等待测试结果..");
							} else if (dotCount == 2) {
								hintText.setText("正在测试，请等待测试结果....");
							} else if (dotCount == 3) {
								hintText.setText("正在测试，请等待测试结果......");
								dotCount = 0;
							} else {
								dotCount = 0;
							}
							dotCount++;
						}
					} else if (stable.equals("1")) {// 稳定测试
						Log.i("skinlog4", "mTestValue2 = " + testValue);
						if (finalValue == 0) {
							if (testValue > 1) {
								if (testValue > 99) {// 随机赋值
									int arrayIndex = (int) (Math.random() * values.length);
									testValue = values[arrayIndex];
									impedanceTemp = impedances[arrayIndex];
								}
								delay = 1000 / (int) testValue;
							}
							progressHandler.post(progressRunnable);
							finalValue = testValue;
							if (finalValue > 0 && finalValue < 1) {
								showTestComplete();
							}
							impedance = impedanceTemp;
							Log.i("skinlog4", "mImpedanceValue = " + impedance);
						} else if (!testFinished) {
							if (dotCount == 0) {
								hintText.setText("正在测试，请等待测试结果.");
							} else if (dotCount == 1) {
								hintText.setText("正在测试，请等待测试结果..");
							} else if (dotCount == 2) {
								hintText.setText("正在测试，请等待测试结果....");
							} else if (dotCount == 3) {
								hintText.setText("正在测试，请等待测试结果......");
								dotCount = 0;
							} else {
								dotCount = 0;
							}
							dotCount++;
						}
					}
					// Runs after the checks above, so the value it stores is used only by later
					// broadcasts.
					handleBleValue(bleValue, stable);
				}

			} else if (intent.getAction().equals("com.android.pba.ble.status")) {// 状态发生变化
				// A missing extra defaults to CONNECTING, so it shows the "connecting, please
				// wait" hint.
				int status = intent.getIntExtra("status", BluetoothProfile.STATE_CONNECTING);
				Log.i("skinlog2", "status = " + status);
				if (status == BluetoothProfile.STATE_CONNECTED) {// 已连接
					// The connected hint names this phone's model from Build.MODEL.
					hintText.setText("当前连接手机:" + android.os.Build.MODEL);
				} else if (status == BluetoothProfile.STATE_DISCONNECTED) {
					hintText.setText("请开启设备");
				} else {
					hintText.setText("正在连接设备，请稍后");// 搜索或连接中
				}
			} else if (intent.getAction().equals("com.android.pba.openblue")) {
				hintText.setText("请开启设备");
			}
		}
	}
}
