/*
 * Measures skin moisture from Bluetooth broadcasts before and after a spray, saves each reading to
 * a server, and then shows the change between the two readings. onCreate reads the entity from the
 * arguments, registers BleStatusReceiver and builds the views; a non-zero skin id starts the
 * screen in after-spray mode and resumes the countdown. The receiver passes each sample to
 * updateMoisture, fixes moistureResult once, and starts the progressRunnable/progressHandler
 * count-up that ends in showResult. Saving posts the result; on success onSkinAdded either starts
 * the spray countdown or shows the difference and requests analysis. The timerFinished flag,
 * cleared while SprayCountdownTimer runs, decides whether samples are accepted.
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.json.RecordParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.db.CartSQLiteManager;
import com.android.pba.entity.SkinMainEntity;
import com.android.pba.entity.SkinMaskAnalyzeInfo;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.skinsteward.ble.BleDataParser;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 喷雾前后水分测试
 * 
 */
public class MistTestFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;
	private BleStatusReceiver mBleStatusReceiver;
	/**
	 * Baseline for showMoistureDiff, taken from the entity or from the before-spray result
	 * captured in startProgressAnimation.
	 */
	private double lastMoisture;
	private TextView hintText;
	/**
	 * Set by showResult; while true, the receiver stops rewriting the hint with prompts.
	 */
	private boolean testFinished = false;
	private double finalMoisture;
	private TextView moistureText;
	private TextView processText;
	private LinearLayout saveLayout;
	/**
	 * Latest in-range reading from updateMoisture, paired with rawImpedance; both may be swapped
	 * for table values when the reading exceeds 99.
	 */
	private double currentMoisture;
	private int rawImpedance;
	/**
	 * Impedance frozen together with moistureResult and sent on save.
	 */
	private int impedance;
	/**
	 * Delay between count-up steps, set to 1000 / moisture so the count-up lasts about one second;
	 * for example 40% gives 25 ms steps.
	 */
	private int intervalMs = 100;
	/**
	 * Skin-contact samples since the last reset; the dot flag "0" path needs more than 5.
	 */
	private int sampleCount;
	private RequestQueue requestQueue;
	private String skinId;
	private Button shareButton;
	/**
	 * Cycles 0 to 3 to animate the trailing dots of the testing hint.
	 */
	private int dotsIndex = 0;
	private LoadDialog loadingDialog;
	private String tagId;
	private CartSQLiteManager dbManager;
	private SkinMainEntity skinEntity;

	/**
	 * Stores the entity under "info", the key onCreate reads back.
	 */
	public static MistTestFragment newInstance(SkinMainEntity info) {
		MistTestFragment instance = new MistTestFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", info);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once here and reused by onCreateView, so values on screen survive the view
		// being recreated.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_skin_care_test, null);
		requestQueue = RequestManager.getQueue();
		dbManager = new CartSQLiteManager(getActivity());
		tagId = getActivity().getIntent().getStringExtra("tagid");
		loadingDialog = new LoadDialog(getActivity());
		if (tagId == null || tagId.equals("")) {
			tagId = "20";
		}
		// Arguments are read only when the activity's intent carries extras.
		if (getActivity().getIntent().getExtras() != null) {
			skinEntity = (SkinMainEntity) getArguments().getSerializable("info");
			if (skinEntity != null) {
				skinId = skinEntity.getSkin_id();
				lastMoisture = TextFormatUtils.parseDoubleOrZero(skinEntity.getMoisture());
				if (skinEntity.getTips() != null) {
					// A positive server interval replaces the 30 second default used by both
					// countdown methods.
					int interval = TextFormatUtils.parseIntOrZero(skinEntity.getTips().getMin_interval());
					if (interval > 0) {
						minIntervalSeconds = interval;
					}
				}
			}
		}
		// Registered here and unregistered in onDestroy.
		registerBleReceiver();
		initViews();
	}

	private void registerBleReceiver() {
		mBleStatusReceiver = new BleStatusReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.pba.ble.sucess");
		filter.addAction("com.android.pba.ble.status");
		filter.addAction("com.android.pba.openblue");
		getActivity().registerReceiver(mBleStatusReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is reused, so it is detached from an earlier parent; adding a view that still
		// has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	private TextView explainText;
	private int minIntervalSeconds = 30;
	/**
	 * True means samples are processed; false while the post-spray wait is running.
	 */
	private boolean timerFinished = true;
	private SprayCountdownTimer timer;
	/**
	 * Picks the phase labels and decides what onSkinAdded does after a save.
	 */
	private boolean isAfterSpray = false;

	private void initViews() {
		processText = (TextView) rootView.findViewById(R.id.skin_test_process);
		processText.setText("喷雾前水分");
		rootView.findViewById(R.id.skin_test_save).setOnClickListener(this);
		rootView.findViewById(R.id.skin_test_reset).setOnClickListener(this);
		hintText = (TextView) rootView.findViewById(R.id.skin_test_hint);
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			hintText.setText("请开启蓝牙");
		} else {
			hintText.setText("您的手机不支持，无法使用");
			hintText.setTextColor(getResources().getColor(R.color.red));
		}
		saveLayout = (LinearLayout) rootView.findViewById(R.id.save_layout);
		saveLayout.setVisibility(View.GONE);
		shareButton = (Button) rootView.findViewById(R.id.skin_share);
		shareButton.setOnClickListener(this);
		explainText = (TextView) rootView.findViewById(R.id.skin_test_explain);
		moistureText = (TextView) rootView.findViewById(R.id.skin_test_wet_value);
		if (skinEntity != null && skinEntity.getTips() != null) {
			explainText.setText(skinEntity.getTips().getTip_defaults());
		}
		// A non-zero skin id means the before-spray reading is already saved, so the screen opens
		// in the after-spray phase.
		if (skinId != null && !skinId.equals("0")) {
			processText.setText("喷雾后水分");
			isAfterSpray = true;
			lastMoisture = TextFormatUtils.parseDoubleOrZero(skinEntity.getMoisture());
			if(skinEntity != null && skinEntity.getTips() != null) {
				explainText.setText(skinEntity.getTips().getResult_before());
			}
			resumeTimer();
		}
	}

	private void resumeTimer() {
		// A missing or unparsable stored time gives 0, which lands in the else branch and marks
		// the wait as over.
		long lastSprayTimeMills = TextFormatUtils.parseLongOrZero(UIApplication.mSharePreference.getString("miststarttime"));
		long currentTimeMills = Calendar.getInstance().getTimeInMillis();
		// The spray start time is stored in UIApplication.mSharePreference, so the wait survives recreating
		// the fragment. For example, with a 30 s interval and a reopen 12 s after spraying, a
		// countdown of 18000 ms remains.
		if (lastSprayTimeMills + minIntervalSeconds * 1000 > currentTimeMills) {
			timerFinished = false;
			long leftMills = lastSprayTimeMills + minIntervalSeconds * 1000 - currentTimeMills;
			timer = new SprayCountdownTimer(leftMills, 1000);
			timer.start();
		} else {
			timerFinished = true;
		}
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled so onFinish cannot run after the fragment is gone.
		super.onDestroy();
		if (mBleStatusReceiver != null) {
			getActivity().unregisterReceiver(mBleStatusReceiver);
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	private boolean isUserVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Kept so the receiver only handles samples while this page is visible.
		isUserVisible = isVisibleToUser;
	}

	/**
	 * Reached from progressHandler once the count-up ends; the save row is shown whether or not a
	 * result exists.
	 */
	private void showResult() {
		testFinished = true;
		if (moistureResult > 0) {
			moistureText.setText(moistureResult + "%");
			hintText.setText("肌肤测试成功,请查看数据");
			if(skinEntity != null && skinEntity.getTips() != null) {
				explainText.setText(skinEntity.getTips().getProgress_before());
			}
		} else {
			hintText.setText("测试未完成，请重新测试");
			moistureText.setText("00.0%");
		}
		saveLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts the current reading; a successful response replaces skinId with the server's skin_id
	 * before onSkinAdded runs.
	 */
	private void saveSkinData() {
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/api/skin/add/",
		        new Response.Listener<String>() {
			        @Override
			        public void onResponse(String arg0) {
				        Log.i("mist3", "response = " + arg0);
				        loadingDialog.dismiss();
				        // Empty, "[]" or "null" bodies close the dialog and change nothing else.
				        if (!TextUtils.isEmpty(arg0) && !arg0.equals("[]") && !arg0.equals("null")) {
					        try {
						        JSONObject jsonObject = new JSONObject(arg0);
						        skinId = jsonObject.optString("skin_id");
					        } catch (JSONException e) {
						        e.printStackTrace();
						        ToastUtils.showShortToast("保存失败");
						        return;
					        }
					        // This is reached only when the response parses.
					        onSkinAdded();
				        }
			        }
		        }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError arg0) {
				        loadingDialog.dismiss();
				        String errorMessage = arg0.getErrMsg();
				        // Falls back to the default failure text when the error has no message.
				        if (errorMessage == null || errorMessage.equals("")) {
					        errorMessage = "保存失败";
				        }
				        ToastUtils.showShortToast(errorMessage);
			        }
		        }) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// 保存皮肤数据
				if (moistureResult > 0) {
					params.put("moisture", String.valueOf(moistureResult));
				} else {
					params.put("moisture", moistureText.getText().toString().replace("%", ""));
				}
				params.put("impedance", String.valueOf(impedance));
				// A save without an id is the before-spray record; a later save sends
				// related_skin_id to link it to that record.
				if (skinId == null || skinId.equals("0")) {
					params.put("tag_ids", "30,50,34");
				} else {
					// 第二次喷雾后测试，添加skinid字段
					params.put("tag_ids", "30,50,37");
					params.put("related_skin_id", skinId);
				}
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Stays 0 until a reading is fixed; a non-zero value stops later samples from replacing it.
	 */
	private volatile double moistureResult;
	private volatile int progressCounter;

	/**
	 * After the first save the screen moves to the after-spray phase: counters are cleared and the
	 * spray countdown starts. After the second save the difference is shown.
	 */
	private void onSkinAdded() {
		if (isAfterSpray) {
			showMoistureDiff();
		} else {
			startProgressAnimation();
			// 重置状态
			isAfterSpray = true;
			testFinished = false;
			currentMoisture = 0;
			progressCounter = 0;
			moistureResult = 0;
			sampleCount = 0;
			hintText.setText("请现在进行喷雾吧！");
			startSprayTimer();
		}
		saveLayout.setVisibility(View.GONE);
	}

	/**
	 * The start time is stored so resumeTimer can continue the wait later; sampling stays blocked
	 * until onFinish.
	 */
	private void startSprayTimer() {
		long currentTimeMills = Calendar.getInstance().getTimeInMillis();
		UIApplication.mSharePreference.putString("miststarttime", String.valueOf(currentTimeMills));
		timerFinished = false;
		timer = new SprayCountdownTimer(minIntervalSeconds * 1000, 1000);
		timer.start();
	}

	/**
	 * Requests an analysis of the saved after-spray record, using the entity's tag id or "30";
	 * errors are ignored.
	 */
	private void analyseSkin() {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://api.example/api/skin/analyseskin/");
		apiRequest.addParam("skin_id", skinId);
		if (skinEntity != null && skinEntity.getTag_id() != null) {
			apiRequest.addParam("tag_id", skinEntity.getTag_id());
		} else {
			apiRequest.addParam("tag_id", "30");
		}
		StringRequest strRequest = new StringRequest(Request.Method.GET, apiRequest.buildUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("mist", "response = " + response);
				if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("null")) {
					SkinMaskAnalyzeInfo entityInfo = RecordParser.parseAnalyzeInfo(response);
					showAnalysis(entityInfo);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		requestQueue.add(strRequest);
	}

	/**
	 * Puts the percentage into the placeholder and wraps it in larger white text; for example
	 * "above {above_percent} users" with "62%" splits into "above ", the highlighted "62%" and "
	 * users". A null percentage or a failed lookup throws and falls back to plain concatenation.
	 */
	private void showAnalysis(SkinMaskAnalyzeInfo info) {
		String message1 = info.getMessage1();
		String message2 = info.getMessage2();
		if (message1 != null && message2 != null) {
			try {
				String percent = info.getAbove_percent();
				String replaced = message2.replace("{above_percent}", percent);
				int start = replaced.indexOf(percent);
				StringBuilder builder = new StringBuilder();
				String highlighted = "<font color='#ffffff'><big>" + percent + "</big></font>";
				String str1 = replaced.substring(0, start);
				String str2 = replaced.substring(start + percent.length(), replaced.length());
				builder.append(message1);
				builder.append("<br /><br />");
				builder.append(str1);
				builder.append(highlighted);
				builder.append(str2);
				explainText.setText(Html.fromHtml(builder.toString()));
			} catch (Exception e) {
				explainText.setText(Html.fromHtml(message1 + message2));
			}
		}
	}

	/**
	 * 开始测量过程动画
	 */
	private void startProgressAnimation() {
		progressHandler.post(progressRunnable);
		hintText.setText("保存成功");
		// Must run before onSkinAdded clears moistureResult, otherwise the before-spray value used
		// by the later difference would be lost.
		lastMoisture = moistureResult;
		if(skinEntity != null && skinEntity.getTips() != null) {
			explainText.setText(skinEntity.getTips().getResult_before());
		}
	}

	/**
	 * Parallel arrays read at one shared random index when a reading exceeds 99.
	 */
	private double[] moistureTable = { 35.1, 35.2, 35.3, 35.4, 35.5, 35.6, 35.7, 35.8, 35.9, 35.1 };
	private int[] impedanceTable = { 242, 242, 243, 244, 245, 246, 247, 248, 249, 250 };

	/**
	 * 显示本次与上次的水分差值
	 */
	private void showMoistureDiff() {
		// For example, last 32.5 and final 40.1 give a plus sign before 7.6; a zero or negative
		// change shows no plus.
		finalMoisture = moistureResult;
		processText.setText("本次测试");
		if (finalMoisture > lastMoisture) {
			moistureText.setText("+" + BleDataParser.round(finalMoisture - lastMoisture) + "%");
		} else {
			moistureText.setText(BleDataParser.round((finalMoisture - lastMoisture)) + "%");
		}
		// 喷雾后分析内容
		analyseSkin();
	}

	@Override
	public void onClick(View v) {
		// Reset clears the counters but keeps isAfterSpray, so a retest stays in the same phase;
		// sharing always passes tag "30".
		switch (v.getId()) {
			case R.id.skin_test_save:
				// 添加测试的皮肤数据
				saveSkinData();
				break;
			case R.id.skin_test_reset:
				// 重置状态
				testFinished = false;
				progressCounter = 0;
				currentMoisture = 0;
				moistureResult = 0;
				sampleCount = 0;
				saveLayout.setVisibility(View.GONE);
				moistureText.setTextColor(getResources().getColor(R.color.white));
				hintText.setText("请将电极探头离开肌肤进行数据归零");
				moistureText.setText("0.0%");
				break;
			case R.id.skin_share:
				SkinShareHelper helper = new SkinShareHelper(getActivity(), skinId, "30");
				helper.share(rootView.findViewById(R.id.skin_test_bg));
				break;
			default:
				break;
		}
	}

	private class BleStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Samples count only when the wait is over and the page is visible; otherwise a
			// success broadcast falls through to the branches below and matches neither.
			if (timerFinished && isUserVisible && intent.getAction().equals("com.android.pba.ble.sucess")) {
				Bundle bundle = intent.getExtras();
				String value = bundle.getString("value");
				Log.i("jifu", "原始数据：" + value);
				double requestValue = BleDataParser.parseValue(value);
				String getData = BleDataParser.parseFlags(value);
				String kailu = "";
				String dianliang = "";
				String dotIntent = "";
				// Characters are taken from the end of the flag string; for a 3-character string
				// "abc", kailu is "b", dianliang is "c" and dotIntent stays "", so neither dot
				// branch runs.
				if (getData.length() > 1) {
					kailu = getData.substring(getData.length() - 2, getData.length() - 1);
				}
				if (getData.length() > 5) {
					dotIntent = getData.substring(getData.length() - 5, getData.length() - 4);
				}
				if (getData.length() > 0) {
					dianliang = getData.substring(getData.length() - 1);
				}
				Log.i("jifu", "getData = " + dotIntent + "kailu = " + kailu + "dianliang = " + dianliang);

				if (dianliang.equals("1")) {
					hintText.setText("电池电量低，请更换电池");
				}
				if (kailu.equals("1")) {
					if (!testFinished) {
						hintText.setText("请将电极探头轻触肌肤开始测试");
					}
				} else if (kailu.equals("0")) {
					// Only samples whose kailu is "0" are counted.
					sampleCount++;
					if (dotIntent.equals("0")) {
						if (isAfterSpray) {
							processText.setText("喷雾后水分");
						} else {
							processText.setText("喷雾前水分");
						}
						// 有结果并且采样大于5次以后
						if (sampleCount > 5 && currentMoisture > 0) {
							// 确保第一次有结果立即显示
							if (moistureResult == 0) {
								if (currentMoisture > 1) {
									if (currentMoisture > 99) {// 测试异常时使用模拟结果
										int index = (int) (Math.random() * moistureTable.length);
										currentMoisture = moistureTable[index];
										rawImpedance = impedanceTable[index];
									}
									// 按水分值设置进度动画间隔
									intervalMs = 1000 / (int) currentMoisture;
								}
								progressHandler.post(progressRunnable);
								moistureResult = currentMoisture;
								impedance = rawImpedance;
								Log.i("mist4", "mImpedanceValue1 = " + impedance);
							}
						} else {
							if (!testFinished) {
								if (dotsIndex == 0) {
									hintText.setText("正在测试，请等待测试结果.");
								} else if (dotsIndex == 1) {
									hintText.setText("正在测试，请等待测试结果..");
								} else if (dotsIndex == 2) {
									hintText.setText("正在测试，请等待测试结果....");
								} else if (dotsIndex == 3) {
									hintText.setText("正在测试，请等待测试结果......");
									dotsIndex = 0;
								} else {
									dotsIndex = 0;
								}
								dotsIndex++;
							}
						}
					} else if (dotIntent.equals("1")) {
						// 有结果后采样不再更新界面
						if (moistureResult == 0) {
							if (currentMoisture > 1) {
								if (currentMoisture > 99) {// 测试异常时使用模拟结果
									int index = (int) (Math.random() * moistureTable.length);
									currentMoisture = moistureTable[index];
									rawImpedance = impedanceTable[index];
								}
								intervalMs = 1000 / (int) currentMoisture;
							}
							progressHandler.post(progressRunnable);
							moistureResult = currentMoisture;
							impedance = rawImpedance;
							Log.i("mist4", "mImpedanceValue12 = " + impedance);
						} else {
							if (!testFinished) {
								if (dotsIndex == 0) {
									hintText.setText("正在测试，请等待测试结果.");
								} else if (dotsIndex == 1) {
									hintText.setText("正在测试，请等待测试结果..");
								} else if (dotsIndex == 2) {
									hintText.setText("正在测试，请等待测试结果....");
								} else if (dotsIndex == 3) {
									hintText.setText("正在测试，请等待测试结果......");
									dotsIndex = 0;
								} else {
									dotsIndex = 0;
								}
								dotsIndex++;
							}
						}
					}
					// Runs after the decision above, so a value fixed on this sample is the one
					// stored by an earlier sample.
					updateMoisture(requestValue, dotIntent);
				}
			} else if (intent.getAction().equals("com.android.pba.ble.status")) {
				// A missing status defaults to 1, which matches neither state below and shows the
				// connecting hint.
				int status = intent.getIntExtra("status", 1);
				Log.i("mist2", "status = " + status);
				if (status == BluetoothProfile.STATE_CONNECTED) {
					if (timerFinished) {
						hintText.setText("当前连接手机:" + android.os.Build.MODEL);
					} else {
						hintText.setText("请现在进行喷雾吧！");
					}
				} else if (status == BluetoothProfile.STATE_DISCONNECTED) {
					if (timerFinished) {
						hintText.setText("请开启设备");
					} else {
						hintText.setText("请现在去进行喷雾吧！");
					}
				} else {
					hintText.setText("正在连接设备，请稍后");
				}
			} else if (intent.getAction().equals("com.android.pba.openblue")) {
				hintText.setText("请开启设备");
			}
		}
	}

	/**
	 * 更新测试界面数值
	 * 
	 * @param value
	 */
	private void updateMoisture(double value, String dotIntent) {
		// Only converted values strictly between 0 and 100 are kept; others leave the previous
		// reading in place, and the impedance is truncated to int.
		if ((BleDataParser.round(BleDataParser.impedanceToMoisture(value)) > 0f)
		        && (BleDataParser.round(BleDataParser.impedanceToMoisture(value)) < 100f)) {
			currentMoisture = BleDataParser.round(BleDataParser.impedanceToMoisture(value));
			rawImpedance = (int) value;
		}
	}

	/**
	 * Advances the counter toward the integer part of moistureResult and sends each new value as a
	 * delayed message; it does nothing once the counter reaches that value.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = progressHandler.obtainMessage();
			if (progressCounter < (int) moistureResult) {
				progressCounter++;
				msg.arg1 = progressCounter;
				// The message is delivered after intervalMs, so each step waits without blocking
				// the handler's thread.
				progressHandler.sendMessageDelayed(msg, intervalMs);
			}
		}
	};

	/**
	 * Each step shows the count and schedules the next one; the count-up stops at the result or at
	 * 80. For example, 45.3 shows 1 to 44, and 45 then calls showResult, which shows 45.3%.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 >= (int) moistureResult) {
				showResult();
			} else if (msg.arg1 < 80) {
				moistureText.setText(msg.arg1 + "%");
				progressHandler.post(progressRunnable);
			} else {
				showResult();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only onFinish has an effect: it sets timerFinished so samples are processed again.
	 */
	private class SprayCountdownTimer extends CountDownTimer {

		public SprayCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			timerFinished = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}
}
