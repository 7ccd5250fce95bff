/*
 * Runs a two-stage skin moisture test driven by Bluetooth broadcasts: a reading before skin care,
 * a timed wait, then a reading after. MeasureReceiver parses each device packet, counts on-skin
 * samples and, once a value is chosen, sets targetMoisture and starts the
 * progressRunnable/progressHandler loop that counts the display up to it before showing the save
 * controls. The first save makes the reading the baseline, resets the measurement state and starts
 * a CareCountDownTimer whose start time is kept in shared preferences. The second save shows the
 * difference from the baseline and requests an analysis text. canTest, hasBaseline and
 * testFinished are the flags that steer these phases.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.json.RecordParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.db.CartSQLiteManager;
import com.android.pba.entity.SkinMainEntity;
import com.android.pba.entity.SkinMaskAnalyzeInfo;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TextFormatUtils;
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

public class CareTestFragment extends BaseFragment implements OnClickListener {
	private TextView processText, hintText, moistureText, explainText;
	private LinearLayout saveLayout;
	private RequestQueue mQue;
	/**
	 * False while the wait between the two tests runs; measurement packets are then ignored and
	 * status hints ask the user to do skin care instead.
	 */
	private boolean canTest = true;
	/**
	 * baselineMoisture is the before-care value the after-care result is compared with;
	 * measuredMoisture is the latest reading accepted by recordMoisture.
	 */
	private double baselineMoisture, measuredMoisture;
	/**
	 * Value the progress loop counts to and the one that is saved; 0 means no value has been
	 * chosen yet for the current test.
	 */
	private volatile double targetMoisture;
	private MeasureReceiver mReceiver;
	/**
	 * hasBaseline is true once a before-care record exists, either saved here or passed in with a
	 * skin id; isUserVisible limits measurement handling to when this page is shown.
	 */
	private boolean hasBaseline = false, isUserVisible;
	/**
	 * rawImpedance follows each accepted packet; impedance is copied from it when targetMoisture
	 * is chosen and is what saveSkinData sends.
	 */
	private int rawImpedance, impedance;
	private volatile int progress;
	private Button shareButton;
	private double finalMoisture;
	/**
	 * stepDelay is the pause in milliseconds between progress steps; sampleCount counts on-skin
	 * packets since the last reset.
	 */
	private int stepDelay = 100, sampleCount;
	private boolean testFinished = false;
	/**
	 * Cycles 0 to 3 to lengthen the trailing dots of the testing hint on each packet.
	 */
	private int hintPhase = 0;
	private View rootView;
	private CartSQLiteManager dbManager;
	private String skinId;
	private CareCountDownTimer timer;
	private LoadDialog dialog;
	/**
	 * Wait in seconds between the baseline save and the after-care test, replaced by the server's
	 * min_interval when tips give a positive one.
	 */
	private int intervalSeconds = 2 * 60;
	private SkinMainEntity entity;
	private String tagId;

	public static CareTestFragment newInstance(SkinMainEntity entity) {
		final CareTestFragment f = new CareTestFragment();
		final Bundle args = new Bundle();
		args.putSerializable("info", entity);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_skin_care_test, null);
		mQue = RequestManager.getQueue();
		dbManager = new CartSQLiteManager(getActivity());
		dialog = new LoadDialog(getActivity());
		tagId = getActivity().getIntent().getStringExtra("tagid");
		if (tagId == null || tagId.equals("")) {
			tagId = "40";
		}
		// Arguments are read only when the hosting activity's intent carries extras; otherwise
		// entity stays null and the fragment starts in before-care mode.
		if (getActivity().getIntent().getExtras() != null) {
			entity = (SkinMainEntity) getArguments().getSerializable("info");
			if (entity != null) {
				skinId = entity.getSkin_id();
				baselineMoisture = TextFormatUtils.parseDoubleOrZero(entity.getMoisture());
				if (entity.getTips() != null) {
					int interval = TextFormatUtils.parseIntOrZero(entity.getTips()
							.getMin_interval());
					// A non-positive interval keeps the default of 120 seconds.
					if (interval > 0) {
						intervalSeconds = interval;
					}
				}
			}

		}
		// Registered in onCreate and removed in onDestroy, so the receiver lives as long as the
		// fragment rather than its view.
		registerBleReceiver();
		initViews();
	}

	private void registerBleReceiver() {
		mReceiver = new MeasureReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.pba.ble.sucess");
		filter.addAction("com.android.pba.ble.status");
		filter.addAction("com.android.pba.openblue");
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it; the flag constant only exists from that level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is inflated once in onCreate and reused; a view can have only one parent, so it
		// is detached from a previous container before being returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	private void initViews() {
		processText = (TextView) rootView.findViewById(R.id.skin_test_process);
		processText.setText("护肤前水分");
		rootView.findViewById(R.id.skin_test_save)
				.setOnClickListener(CareTestFragment.this);
		rootView.findViewById(R.id.skin_test_reset).setOnClickListener(this);
		hintText = (TextView) rootView.findViewById(R.id.skin_test_hint);
		if (!getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			hintText.setText("您的手机不支持蓝牙4.0 查看详情> ");
			hintText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ShareInfoActivity.class);
					intent.putExtra("share_id", "30946");
					getActivity().startActivity(intent);
				}
			});
			hintText.setTextColor(getResources().getColor(R.color.red));
		} else {
			hintText.setText("请开启蓝牙");
		}
		saveLayout = (LinearLayout) rootView.findViewById(R.id.save_layout);
		saveLayout.setVisibility(View.GONE);
		shareButton = (Button) rootView.findViewById(R.id.skin_share);
		shareButton.setOnClickListener(CareTestFragment.this);
		explainText = (TextView) rootView.findViewById(R.id.skin_test_explain);
		moistureText = (TextView) rootView.findViewById(R.id.skin_test_wet_value);

		if (entity != null && entity.getTips() != null) {
			explainText.setText(entity.getTips().getTip_defaults());
		}
		// A skin id other than "0" means the entity is a saved before-care record, so the fragment
		// opens in after-care mode and resumes any unfinished wait.
		if (skinId != null && !skinId.equals("0")) {
			processText.setText("护肤后水分");
			hasBaseline = true;
			baselineMoisture = TextFormatUtils.parseDoubleOrZero(entity.getMoisture());
			if (entity != null && entity.getTips() != null) {
				explainText.setText(entity.getTips().getResult_before());
			}
			startCountdownIfNeeded();
		}

	}

	private void startCountdownIfNeeded() {
		String starttime = UIApplication.mSharePreference.getString("carestarttime");
		long startTimeMillis = TextFormatUtils.parseLongOrZero(starttime);
		long nowTime = Calendar.getInstance().getTimeInMillis();
		// The wait is measured from the stored start time, so reopening the screen resumes it:
		// with 120 seconds and a start 30 seconds ago, remainTime is 90000 ms. 1000 *
		// intervalSeconds is computed in int, so it holds only up to 2,147,483 seconds.
		if (startTimeMillis + 1000 * intervalSeconds > nowTime) {
			canTest = false;
			long remainTime = startTimeMillis + 1000 * intervalSeconds
					- nowTime;
			timer = new CareCountDownTimer(remainTime, 1000);
			timer.start();
		} else {
			canTest = true;
		}
	}

	private class CareCountDownTimer extends CountDownTimer {

		public CareCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables testing once the wait ends; ticks do nothing.
			canTest = true;
			hintText.setText("请开启设备");
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			// Cancelling the timer after unregistering keeps onFinish from writing to the hint
			// after the fragment is gone.
			getActivity().unregisterReceiver(mReceiver);
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isUserVisible = isVisibleToUser;
	}

	private void showTestResult() {
		// Marks the test done so later packets no longer overwrite the result hint; the save
		// controls appear even when no value was obtained.
		testFinished = true;
		if (targetMoisture > 0) {
			moistureText.setText(targetMoisture + "%");
			hintText.setText("肌肤测试成功,请查看数据");
			if (entity != null && entity.getTips() != null) {
				explainText.setText(entity.getTips().getProgress_before());
			}
		} else {
			hintText.setText("测试未完成，请重新测试");
			moistureText.setText("00.0%");
		}
		saveLayout.setVisibility(View.VISIBLE);

	}

	private class MeasureReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Packets are handled only while testing is allowed and the page is visible; otherwise
			// a success packet falls through the other action checks and is dropped.
			if (canTest && isUserVisible
					&& intent.getAction().equals("com.android.pba.ble.sucess")) {
				String value = intent.getExtras().getString("value");
				Log.i("jifu", "原始数据：" + value);
				double result = BleDataParser.parseValue(value);
				String data = BleDataParser.parseStatus(value);
				String kairu = "", getData = "", dianliang = "";
				// Flags are single characters counted from the end of the status text: dianliang
				// is the last, kairu the second-to-last and getData the fifth-from-last, e.g.
				// "100010" gives dianliang "0", kairu "1", getData "0".
				if (data.length() > 1) {
					kairu = data.substring(data.length() - 2,
							data.length() - 1);
				}
				if (data.length() > 5) {
					getData = data.substring(data.length() - 5,
							data.length() - 4);
				}
				if (data.length() > 0) {
					dianliang = data.substring(data.length() - 1);
				}
				Log.i("jifu", "getData = " + getData + "kailu = "
						+ kairu + "dianliang = " + dianliang);
				if (dianliang.equals("1")) {
					hintText.setText("电池电量低，请更换电池");
				}
				if (kairu.equals("1")) {
					if (!testFinished) {
						hintText.setText("请将电极探头轻触肌肤开始测试");
					}
				} else if (kairu.equals("0")) {
					// Each kairu "0" packet counts as an on-skin sample, whichever getData branch
					// follows.
					sampleCount++;
					if (getData.equals("0")) {
						if (hasBaseline) {
							processText.setText("护肤后水分");
						} else {
							processText.setText("护肤前水分");
						}
						// With getData "0" a value is chosen only after more than five samples and
						// a positive reading; until then, or once it is chosen, the packet only
						// advances the dots hint or does nothing.
						if (sampleCount > 5 && measuredMoisture > 0) {
							if (targetMoisture == 0) {
								if (measuredMoisture > 1) {
									if (measuredMoisture > 99) {
										// Index is 0 to 9, so the moisture and impedance values
										// come from the same position of the two tables.
										int index = (int) (Math.random() * moistureLevels.length);
										measuredMoisture = moistureLevels[index];
										rawImpedance = impedanceLevels[index];
									}
									// The step delay spreads the count over about three seconds: a
									// reading of 40.5 gives 3000 / 40 = 75 ms per step.
									stepDelay = 3000 / (int) measuredMoisture;
								}
								// Posting before targetMoisture is set still works because the
								// runnable runs on this same main-thread queue only after
								// onReceive returns, by which time the target is in place.
								progressHandler.post(progressRunnable);
								targetMoisture = measuredMoisture;
								impedance = rawImpedance;
								Log.i("skintest4", "impedanceValue ="
										+ impedance);
							}
						} else {
							if (!testFinished) {
								if (hintPhase == 0) {
									hintText.setText("正在测试，请等待测试结果.");
								} else if (hintPhase == 1) {
									hintText.setText("正在测试，请等待测试结果..");
								} else if (hintPhase == 2) {
									hintText.setText("正在测试，请等待测试结果....");
								} else if (hintPhase == 3) {
									hintText.setText("正在测试，请等待测试结果......");
									hintPhase = 0;
								} else {
									hintPhase = 0;
								}
								hintPhase++;
							}
						}
					} else if (getData.equals("1")) {
						// getData "1" chooses the value on the first on-skin packet with no sample
						// threshold and a one-second budget, e.g. 1000 / 40 = 25 ms per step.
						if (targetMoisture == 0) {
							// values below 1 would truncate to a zero divisor
							if (measuredMoisture >= 1) {
								if (measuredMoisture > 99) {
									int index = (int) (Math.random() * moistureLevels.length);
									measuredMoisture = moistureLevels[index];
									rawImpedance = impedanceLevels[index];
								}
								stepDelay = 1000 / (int) measuredMoisture;
							}
							progressHandler.post(progressRunnable);
							targetMoisture = measuredMoisture;
							impedance = rawImpedance;
							Log.i("skintest4", "impedanceValue ="
									+ impedance);
						} else {
							if (!testFinished) {
								if (hintPhase == 0) {
									hintText.setText("正在测试，请等待测试结果.");
								} else if (hintPhase == 1) {
									hintText.setText("正在测试，请等待测试结果..");
								} else if (hintPhase == 2) {
									hintText.setText("正在测试，请等待测试结果....");
								} else if (hintPhase == 3) {
									hintText.setText("正在测试，请等待测试结果......");
									hintPhase = 0;
								} else {
									hintPhase = 0;
								}
								hintPhase++;
							}
						}
					}
					// The current packet updates measuredMoisture only after the branches above,
					// so a chosen value comes from earlier packets.
					recordMoisture(result, getData);
				}
			} else if (intent.getAction().equals("com.android.pba.ble.status")) {
				// A missing status extra is treated as connecting and shows the connecting hint.
				int status = intent.getIntExtra("status",
						BluetoothProfile.STATE_CONNECTING);
				if (status == BluetoothProfile.STATE_CONNECTED) {
					if (canTest) {
						hintText.setText("当前连接手机:" + Build.MODEL);
					} else {
						hintText.setText("请现在去进行基础护肤吧！");
					}
				} else if (status == BluetoothProfile.STATE_DISCONNECTED) {
					if (canTest) {
						hintText.setText("请开启设备");
					} else {
						hintText.setText("请现在去进行基础护肤吧！");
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
	 * Posts the chosen reading; a response with a skin_id is passed to onSkinSaved, while an
	 * empty, "[]" or "null" body only closes the dialog.
	 */
	private void saveSkinData() {
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://skin.example/api/skin/add/", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						Log.i("skintest3", "response = " + response);
						if (!TextUtils.isEmpty(response)
								&& !response.equals("[]")
								&& !response.equals("null")) {
							// onSkinSaved runs only when the JSON parses.
							try {
								JSONObject jsonObject = new JSONObject(response);
								// optString yields an empty string when the key is absent; the id
								// is kept to link the after-care record or to request its
								// analysis.
								skinId = jsonObject.optString("skin_id");
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showShortToast("保存失败");
								return;
							}
							onSkinSaved();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						String message = error.getErrMsg();
						ToastUtils.showShortToast(message == null || message.equals("") ? "保存失败"
								: message);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				Log.i("skintest4", "mImpedanceValue = " + impedance);
				if (targetMoisture > 0) {
					map.put("moisture", String.valueOf(targetMoisture));
				} else {
					map.put("moisture", moistureText.getText().toString()
							.replace("%", ""));
				}
				map.put("moisture", String.valueOf(targetMoisture));
				map.put("impedance", String.valueOf(impedance));
				// A current skin id means this is the after-care save, so the baseline record is
				// sent as related_skin_id with a different tag list.
				if (skinId != null && !skinId.equals("0")) {
					map.put("tag_ids", "40,50,47");
					map.put("related_skin_id", skinId);
				} else {
					map.put("tag_ids", "40,50,44");
				}
				return map;
			}
		};
		mQue.add(request);
	}

	private void onSkinSaved() {
		// After the first save the same screen is reset for the after-care test; after the second
		// the comparison is shown.
		if (hasBaseline) {
			showAfterResult();
		} else {
			// startProgress copies targetMoisture into baselineMoisture, so it must run before the
			// reset below clears the target.
			startProgress();
			hasBaseline = true;
			testFinished = false;
			targetMoisture = measuredMoisture = 0;
			sampleCount = progress = 0;
			hintText.setText("请现在去进行基础护肤吧！");
			// Stores the start time and blocks testing until the timer's onFinish.
			startCountdown();
		}
		saveLayout.setVisibility(View.GONE);
	}

	/**
	 * 开始倒计时
	 */
	private void startCountdown() {
		// Persisting the start time lets startCountdownIfNeeded resume the wait if the screen is
		// recreated.
		long time = Calendar.getInstance().getTimeInMillis();
		UIApplication.mSharePreference.putString("carestarttime",
				String.valueOf(time));
		canTest = false;
		timer = new CareCountDownTimer(1000 * intervalSeconds, 1000);
		timer.start();
	}

	/**
	 * 分析皮肤
	 */
	private void analyseSkin() {
		// Builds a GET URL from the saved skin id and the entity's tag id, falling back to "40";
		// failures are ignored and the explanation keeps its previous text.
		ApiRequest mJsonRequest = ApiRequest.getInstance();
		mJsonRequest.setUrl("http://skin.example/api/skin/analyseskin/");
		mJsonRequest.addParam("skin_id", skinId);
		if (entity != null && entity.getTag_id() != null) {
			mJsonRequest.addParam("tag_id", entity.getTag_id());
		} else {
			mJsonRequest.addParam("tag_id", "40");
		}
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				mJsonRequest.buildUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.i("skintest", "response = " + s);
						if (!TextUtils.isEmpty(s) && !s.equals("[]")
								&& !s.equals("null")) {
							SkinMaskAnalyzeInfo info = RecordParser.parseAnalyzeInfo(s);
							showAnalysis(info);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		mQue.add(stringRequest);
	}

	private void showAnalysis(SkinMaskAnalyzeInfo info) {
		// Both messages are needed; message2 carries an {above_percent} placeholder that is filled
		// and highlighted in white, larger text.
		String m1 = info.getMessage1();
		String m2 = info.getMessage2();
		if (m1 != null && m2 != null) {
			try {
				String per = info.getAbove_percent();
				// Example: message2 "beats {above_percent} of users" with "75%" yields m4 "beats
				// ", the percent wrapped in font tags, and m5 " of users", placed after message1
				// and two line breaks.
				String m3 = m2.replace("{above_percent}", per);
				int start = m3.indexOf(per);
				String per1 = "<font color='#ffffff'><big>" + per
						+ "</big></font>";
				String m4 = m3.substring(0, start);
				String m5 = m3.substring(start + per.length(), m3.length());
				m3 = m1 + "<br /><br />" + m4 + per1 + m5;
				explainText.setText(Html.fromHtml(m3));
			} catch (Exception e) {
				// Any failure, such as a null percent or a percent not found in the text, falls
				// back to the two messages joined without highlighting.
				explainText.setText(Html.fromHtml(m1 + m2));
			}
		}
	}

	private void startProgress() {
		progressHandler.post(progressRunnable);
		baselineMoisture = targetMoisture;
		if (entity != null && entity.getTips() != null) {
			explainText.setText(entity.getTips().getResult_before());
		}
	}

	private void showAfterResult() {
		// Clearing the start time stops later visits from starting a countdown for this completed
		// pair.
		UIApplication.mSharePreference.remove("carestarttime");
		finalMoisture = targetMoisture;
		processText.setText("本次测试");
		// Only gains get a "+"; a loss already carries its minus sign and an equal value shows no
		// sign.
		if (finalMoisture > baselineMoisture) {
			String mv = String.valueOf(BleDataParser.round(finalMoisture - baselineMoisture));
			moistureText.setText("+" + mv + "%");
		} else {
			moistureText.setText(BleDataParser.round(finalMoisture - baselineMoisture) + "%");
		}
		analyseSkin();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skin_test_save:
			Log.i("skintest4", "skin_test_save");
			saveSkinData();
			break;
		case R.id.skin_test_reset:
			// Clears only the current measurement; hasBaseline and canTest stay, so the same phase
			// is repeated.
			sampleCount = progress = 0;
			targetMoisture = measuredMoisture = 0;
			testFinished = false;
			saveLayout.setVisibility(View.GONE);
			moistureText.setTextColor(getResources().getColor(R.color.white));
			hintText.setText("请将电极探头离开肌肤进行数据归零");
			moistureText.setText("0.0%");
			break;
		case R.id.skin_share:
			// Shares a capture of the background view together with the current skin id and a
			// fixed tag.
			SkinShareHelper helper = new SkinShareHelper(getActivity(), skinId, "40");
			helper.share(rootView.findViewById(R.id.skin_test_bg));
			break;
		default:
			break;
		}
	}

	/**
	 * The two tables are paired by index, each holding ten entries.
	 */
	private double[] moistureLevels = { 35.1, 35.2, 35.3, 35.4,
			35.5, 35.6, 35.7, 35.8, 35.9, 35.1 };
	private int[] impedanceLevels = { 242, 242, 243, 244,
			245, 246, 247, 248, 249, 250 };

	/**
	 * 记录电容水分
	 */
	private void recordMoisture(double result, String getData) {
		// Only readings strictly between 0 and 100 are kept; others leave the previous reading and
		// impedance in place.
		double moisture = BleDataParser.round(BleDataParser.toMoisture(result));
		if (moisture > 0 && moisture < 100) {
			measuredMoisture = moisture;
			rawImpedance = (int) result;
		}
	}

	/**
	 * Each run advances one step and sends it after a delay of stepDelay. The handler reposts this
	 * runnable, which forms the counting loop that ends at the integer part of targetMoisture.
	 */
	Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			Message msg = progressHandler.obtainMessage();
			if (progress < (int) targetMoisture) {
				progress++;
				msg.arg1 = progress;
				progressHandler.sendMessageDelayed(msg, stepDelay);
			}
		}
	};
	/**
	 * Handler created with the fragment, so messages and reposts run on the thread that
	 * constructed it.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: a target of 45.6 counts 1 to 45 and at 45 shows "45.6%"; counts stop at 80,
			// so a target of 90 shows the result as soon as the count reaches 80.
			if (msg.arg1 >= (int) targetMoisture) {
				showTestResult();
			} else {
				if (msg.arg1 < 80) {
					moistureText.setText(msg.arg1 + "%");
					// Reposting here, not inside the runnable, keeps exactly one step in flight at
					// a time.
					progressHandler.post(progressRunnable);
				} else {
					showTestResult();
				}
			}
			super.handleMessage(msg);
		}
	};
}
