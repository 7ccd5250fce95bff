/*
 * Runs a two-phase skin moisture test driven by Bluetooth LE broadcasts. BleReceiver splits each
 * packet into status bits and a raw reading, and handleMoisture keeps the latest in-range value as
 * pending. Once a reading is accepted it is committed to moisture, and progressRunnable with
 * progressHandler count the display up until showResult shows it. The first successful save stores
 * the returned skin_id, copies the value into beforeMoisture and rearms the state for a second
 * reading. The second save shows the before/after difference and fetches an analysis text; a
 * non-"0" skin id in the arguments starts directly in that second phase.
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
import android.view.View.OnClickListener;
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
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.SkinMainEntity;
import com.android.pba.entity.SkinMaskAnalyzeInfo;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.skinsteward.ble.BleDataParser;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinEvaluateFragment extends BaseFragment implements OnClickListener {
	private View rootView;
	private TextView hintText;
	private TextView wetValueText;
	private TextView processText;
	private TextView explainText;
	private TextView shareTipsText;
	private TextView shopNameText;
	private LinearLayout saveLayout;
	private LinearLayout evaluateLayout;
	private String tagId;
	private String skinId;
	private Button shareButton;
	private RequestQueue requestQueue;
	private BleReceiver bleReceiver;
	private CartSQLiteManager cartManager;
	/**
	 * impedanceValue and pendingMoisture hold the latest in-range reading written by
	 * handleMoisture; impedance and moisture hold the committed result that is displayed and
	 * submitted, with moisture 0 meaning nothing committed yet.
	 */
	private int impedanceValue;
	private int impedance;
	private double pendingMoisture;
	private volatile double moisture;
	/**
	 * Cycles through 0 to 3 to pick how many waiting dots the hint shows.
	 */
	private int dotIndex = 0;
	/**
	 * False during the first (before) measurement, true once a before value exists, either from
	 * the arguments or after the first save.
	 */
	private boolean hasBeforeTest = false;
	private volatile int progress;
	private int progressInterval = 100;
	private boolean testDone = false;// 是否完成皮肤测试
	private LoadDialog loadingDialog;
	private SkinMainEntity skinInfo;
	private int minInterval = 30;
	private boolean showStatusHint = true;// 用于判断ble连接状态是否显示状态
	private double afterMoisture;// 使用后水分
	private double beforeMoisture;// 使用前测试值
	private int sampleCount;// 样本数量记录
	private boolean userVisible;
	/**
	 * The two tables are paired by index, so a substituted moisture always comes with the
	 * impedance at the same position.
	 */
	private double[] moistureTable = new double[] { 35.1, 35.2, 35.3, 35.4,
			35.5, 35.6, 35.7, 35.8, 35.9, 35.1 };
	private int[] impedanceTable = new int[] { 242, 242, 243, 244, 245, 246,
			247, 248, 249, 250 };

	/**
	 * The entity is stored under "info", the key onCreate reads back from the arguments.
	 */
	public static SkinEvaluateFragment newInstance(SkinMainEntity skinInfo) {
		SkinEvaluateFragment fragment = new SkinEvaluateFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", skinInfo);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated once here rather than in onCreateView, so initViews can bind it now
		// and the same view is returned on every onCreateView call.
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_skin_evaluate_test, null);
		requestQueue = RequestManager.getQueue();
		cartManager = new CartSQLiteManager(getActivity());
		tagId = getActivity().getIntent().getStringExtra("tagid");
		loadingDialog = new LoadDialog(getActivity());
		if (tagId == null || tagId.equals("")) {
			tagId = "20";
		}
		// Arguments are read only when the host activity's intent has extras; otherwise skinInfo
		// stays null, skinId stays null and the fragment starts in the before phase with
		// minInterval left at 30.
		if (getActivity().getIntent().getExtras() != null) {
			skinInfo = (SkinMainEntity) getArguments().getSerializable("info");
			if (skinInfo != null) {
				skinId = skinInfo.getSkin_id();
				beforeMoisture = TextFormatUtils.parseDoubleOrZero(skinInfo.getMoisture());
				if (skinInfo.getTips() != null) {
					minInterval = TextFormatUtils.parseIntOrZero(skinInfo.getTips()
							.getMin_interval());
				}
			}
		}
		// 注册监听
		registerBleReceiver();
		// Runs after skinInfo and skinId are read, because initViews uses skinId to choose the
		// starting phase.
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The reused view may still be attached to a parent from an earlier onCreateView;
		// detaching it avoids adding a child that already has a parent.
		ViewGroup vg = (ViewGroup) rootView.getParent();
		if (vg != null) {
			vg.removeAllViewsInLayout();
		}
		return rootView;
	}

	private void initViews() {
		processText = (TextView) rootView.findViewById(R.id.skin_test_process);
		processText.setText("使用前水分");
		rootView.findViewById(R.id.skin_test_save).setOnClickListener(this);
		rootView.findViewById(R.id.skin_test_reset).setOnClickListener(this);
		hintText = (TextView) rootView.findViewById(R.id.skin_test_hint);
		// Without BLE support the hint turns red and stays as the only message until a broadcast
		// overwrites it.
		if (getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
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
		wetValueText = (TextView) rootView
				.findViewById(R.id.skin_test_wet_value);
		shareTipsText = (TextView) rootView.findViewById(R.id.share_tips);
		shopNameText = (TextView) rootView.findViewById(R.id.shop_name);
		// A shop name set on the application takes priority; otherwise the first cached goods name
		// is shown, and an empty cache leaves the label unchanged.
		if (UIApplication.mSkinInputShopName != null
				&& !UIApplication.mSkinInputShopName.equals("")) {
			shopNameText.setText("当前测试:" + UIApplication.mSkinInputShopName);
		} else {
			if (UIApplication.getGoodsCache() != null) {
				List<GoodsList> list = UIApplication.getGoodsCache();
				Log.i("test", "size = " + list.size());
				if (list.size() > 0) {
					shopNameText.setText("当前测试:"+list.get(0).getGoods_name());
				}
			}
		}
		if (skinInfo != null) {
			if (skinInfo.getTips() != null && skinInfo.getTips().getShare_tip() != null) {
				shareTipsText.setText(skinInfo.getTips().getShare_tip());
			}
		}

		evaluateLayout = (LinearLayout) rootView
				.findViewById(R.id.evaluate_layout);
		evaluateLayout.setOnClickListener(this);
		if (skinInfo != null) {
			if (skinInfo.getTips() != null) {
				explainText.setText(skinInfo.getTips().getTip_defaults());
			}
		}
		// A skin id other than "0" means a before value was already saved, so the screen opens in
		// the after phase with that saved moisture as the baseline.
		if (skinId != null && !skinId.equals("0")) {
			processText.setText("使用后水分");
			hasBeforeTest = true;
			beforeMoisture = TextFormatUtils.parseDoubleOrZero(skinInfo.getMoisture());
			if (skinInfo != null) {
				if (skinInfo.getTips() != null) {
					explainText.setText(skinInfo.getTips().getResult_before());
				}
			}
			resumeTimer();
		}
	}

	// 恢复计时器
	private void resumeTimer() {
		TextFormatUtils.parseLongOrZero(UIApplication.mSharePreference.getString("miststarttime"));
		Calendar.getInstance().getTimeInMillis();
		// While true, connected and disconnected broadcasts may write their messages into the
		// hint.
		showStatusHint = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerBleReceiver in onCreate, so the receiver lives exactly as long as the
		// fragment.
		if (bleReceiver != null) {
			getActivity().unregisterReceiver(bleReceiver);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;

	}

	private void showResult() {
		if (hasBeforeTest) {
			processText.setText("使用后水分");
			
		} else {
			processText.setText("使用前水分");
			
		}
		// Setting testDone keeps the receiver's touch and waiting hints from overwriting the
		// result until reset or the first save clears it.
		testDone = true;
		// A moisture of 0 means no reading was committed, so the failure hint and "00.0%" are
		// shown instead.
		if (moisture > 0) {
			wetValueText.setText(moisture + "%");
			hintText.setText("肌肤测试成功,请查看数据");
			if (skinInfo != null) {
				if (skinInfo.getTips() != null) {
					explainText.setText(skinInfo.getTips()
							.getProgress_before());
				}
			}
		} else {
			hintText.setText("测试未完成，请重新测试");
			wetValueText.setText("00.0%");
		}
		saveLayout.setVisibility(View.VISIBLE);
	}

	// 保存到服务器
	private void submitSkin() {
		loadingDialog.show();
		// Method 1 is a Volley POST; the body comes from getParams below.
		StringRequest stringRequest = new StringRequest(1,
				"http://skin.example/api/skin/add/", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("evaluate3", "response = " + response);
						loadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)
								&& !response.equals("[]")
								&& !response.equals("null")) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// The returned id replaces skinId, so the next save sends it as
								// related_skin_id and picks the second tag set.
								skinId = jsonObject.optString("skin_id");
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showShortToast("保存失败");
								return;
							}
							// This runs only when parsing succeeds. An empty, "[]" or "null"
							// response only dismisses the dialog
							// and leaves the save layout shown.
							onSaveSuccess();

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						// Falls back to the save-failed text when the error carries no message.
						String msg = error.getErrMsg();
						{
							if (msg == null || msg.equals("")) {
								msg = "保存失败";
							}
							ToastUtils.showShortToast(msg);
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Without a committed value the displayed text is sent with "%" removed, so
				// "00.0%" is posted as "00.0".
				if (moisture > 0) {
					map.put("moisture", String.valueOf(moisture));
				} else {
					map.put("moisture",
							wetValueText.getText().toString().replace("%", ""));
				}
				map.put("impedance", String.valueOf(impedance));
				// No id or "0" marks a before-phase record; any other id marks an after-phase
				// record linked to the earlier one.
				if (skinId == null || skinId.equals("0")) {
					map.put("tag_ids", "110,50,114");
				} else {
					map.put("tag_ids", "110,50,117");
					map.put("related_skin_id", skinId);
				}
				return map;
			}
		};
		requestQueue.add(stringRequest);

	}

	private void onSaveSuccess() {
		if (hasBeforeTest) {// 进入测后
			showComparison();// 完成测后，显示上升百分比
		} else {
			// startMeasure copies moisture into beforeMoisture, so it must run before the lines
			// below zero moisture.
			startMeasure();
			// 标记第一次测试完成
			hasBeforeTest = true;
			testDone = false;
			pendingMoisture = 0;
			progress = 0;
			moisture = 0;
			sampleCount = 0;
			// Also turns off the connection hints so they no longer replace the save and test
			// messages.
			recordStartTime();
		}
		saveLayout.setVisibility(View.GONE);
	}

	// 记录开始时间
	private void recordStartTime() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// Stored as a millisecond string under the key resumeTimer reads.
		UIApplication.mSharePreference
				.putString("miststarttime", String.valueOf(currentTime));
		showStatusHint = false;
	}

	// 分析肌肤
	private void analyseSkin() {
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://skin.example/api/skin/analyseskin/");
		request.addParam("skin_id", skinId);
		// Uses "110" as the tag when the entity carries none.
		if (skinInfo != null && skinInfo.getTag_id() != null) {
			request.addParam("tag_id", skinInfo.getTag_id());
		} else {
			request.addParam("tag_id", "110");
		}
		// Method 0 is a GET, with skin_id and tag_id added to the URL by buildUrl.
		StringRequest stringRequest = new StringRequest(0,request.buildUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("evaluate", "response = " + response);
						if (!TextUtils.isEmpty(response)
								&& !response.equals("[]")
								&& !response.equals("null")) {
							SkinMaskAnalyzeInfo data = RecordParser.parseAnalyzeInfo(response);
							showAnalyzeResult(data);
						}

					}
				}, new Response.ErrorListener() {

					// Errors are ignored, so the explanation text simply keeps its previous
					// content.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		requestQueue.add(stringRequest);
	}

	private void showAnalyzeResult(SkinMaskAnalyzeInfo info) {
		String message = info.getMessage2();
		explainText.setText(message);

	}


	// 开始测试
	private void startMeasure() {
		// progress already matches the saved value here, so this post usually sends no message and
		// the display is left as is.
		progressHandler.post(progressRunnable);
		hintText.setText("保存成功");
		// The just-saved reading becomes the baseline for the later comparison.
		beforeMoisture = moisture;
		if (skinInfo != null) {
			if (skinInfo.getTips() != null) {
				explainText.setText(skinInfo.getTips().getResult_before());
			}
		}
	}

	
	// 显示肌肤测试对比结果
	private void showComparison() {
		// With before 35.2 and after 41.7 the value reads "+" followed by the rounded difference
		// of about 6.5; a drop keeps the minus sign from the number itself.
		afterMoisture = moisture;
		processText.setText("本次测试");
		if (afterMoisture > beforeMoisture) {
			wetValueText.setText("+"
					+ BleDataParser.round(afterMoisture
							- beforeMoisture) + "%");
		} else {

			wetValueText.setText(BleDataParser.round(afterMoisture
					- beforeMoisture)
					+ "%");
		}
		evaluateLayout.setVisibility(View.VISIBLE);
		// The analysis request uses the skinId just returned by the second save.
		analyseSkin();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skin_test_reset:
			// Reset clears only the current reading; hasBeforeTest and beforeMoisture stay, so in
			// the after phase only the after value is measured again.
			testDone = false;
			progress = 0;
			pendingMoisture = 0;
			moisture = 0;
			sampleCount = 0;
			saveLayout.setVisibility(View.GONE);
			wetValueText.setTextColor(getResources().getColor(R.color.white));
			hintText.setText("请将电极探头离开肌肤进行数据归零");
			wetValueText.setText("0.0%");
			break;
		case R.id.skin_share:// 弹出分享对话框
			new SkinShareHelper(getActivity(), skinId, "30")
					.show(rootView.findViewById(R.id.skin_test_bg));
			break;

		case R.id.evaluate_layout:
			Intent intent = new Intent(getActivity(),
					SendEvaluateActivity.class);
			// Passes both moisture values to the next screen and closes this one, ending the test
			// flow.
			intent.putExtra("beforeshui", beforeMoisture);
			intent.putExtra("aftershui", afterMoisture);
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		case R.id.skin_test_save:// 保存到服务器
			submitSkin();
			break;
		default:
			break;
		}

	}

	private class BleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 蓝牙数据广播
			if (intent.getAction().equals("com.android.pba.ble.sucess")) {

				// The packet string is read from the "value" extra and decoded twice, once as a
				// raw reading and once as a status-bit string.
				String value = intent.getExtras()
						.getString("value");
				Log.i("jifu", "原始数据：" + value);
				double rawValue = BleDataParser.parseRawValue(value);
				String getData = BleDataParser.parseStatusBits(value);
				String kailu = "";
				String status = "";
				String dianliang = "";

				// Characters are taken from the end: for "010010", dianliang is the last '0',
				// kailu the second-to-last '1' and status the fifth-from-last '1'; strings too
				// short leave them empty so no branch below matches.
				if (getData.length() > 1) {
					kailu = getData.substring(getData.length() - 2,
							getData.length() - 1);
				}
				if (getData.length() > 5) {
					status = getData.substring(getData.length() - 5,
							getData.length() - 4);
				}
				if (getData.length() > 0) {
					dianliang = getData.substring(getData.length() - 1);
				}
				Log.i("jifu", "getData = " + status + "kailu = " + kailu
						+ "dianliang = " + dianliang);
				// A last bit of "1" shows the low-battery hint, which later texts in the same
				// packet may replace.
				if (dianliang.equals("1")) {
					hintText.setText("电池电量低，请更换电池");
				}
				// kailu "1" prompts the user to touch the skin; kailu "0" counts a sample and runs
				// the measurement logic.
				if (kailu.equals("1")) {
					if (!testDone) {
						hintText.setText("请将电极探头轻触肌肤开始测试");
					}
				} else if (kailu.equals("0")) {
					sampleCount += 1;
					if (status.equals("0")) {
						if (!hasBeforeTest) {
							processText.setText("使用前水分");
						}
						// With status "0" the first five samples are skipped, so commitment can
						// happen from the sixth sample on, and only once a pending value exists;
						// the moisture == 0 check commits only once per test.
						if (sampleCount > 5 && pendingMoisture > 0) {// 跳过前五组数据
							if (moisture == 0) {
								// The > 1 check keeps (int) pendingMoisture at least 1, so the
								// interval division below cannot divide by zero.
								if (pendingMoisture > 1) {
									// 超出范围时取表中的替代值
									if (pendingMoisture > 99) {
										// Picks index 0 to 9 from Math.random, which is in [0, 1).
										int index = (int) (Math.random() * moistureTable.length);
										pendingMoisture = moistureTable[index];
										impedanceValue = impedanceTable[index];
										
									}
									// Spreads the count-up over about one second: for 40.3 the
									// step is 1000 / 40 = 25 ms, and 40 steps take 1000 ms.
									progressInterval = 1000 / (int) pendingMoisture;
									
								}
								// post only queues the runnable; it runs after onReceive returns,
								// by which time moisture has been set on the next line.
								progressHandler.post(progressRunnable);
								moisture = pendingMoisture;
								impedance = impedanceValue;
								Log.i("evaluate4", "mImpedanceValue1 = " + impedance);
							}
						} else {
							if (!testDone) {
								// Trace from 0: one dot, then two, four and six; at 3 the index
								// resets to 0 and is then incremented, so later cycles run two,
								// four, six dots.
								if (dotIndex == 0) {
									hintText.setText("正在测试，请等待测试结果.");
								} else if (dotIndex == 1) {
									hintText.setText("正在测试，请等待测试结果..");
								} else if (dotIndex == 2) {
									hintText.setText("正在测试，请等待测试结果....");
								} else if (dotIndex == 3) {
									hintText.setText("正在测试，请等待测试结果......");
									dotIndex = 0;
								} else {
									dotIndex = 0;
								}
								dotIndex++;
							}
						}
						
					} else if (status.equals("1")) {
						// Status "1" commits the pending value right away, without the five-sample
						// skip.
						if (moisture == 0) {
							if (pendingMoisture > 1) {
								if (pendingMoisture > 99) {
									int index = (int) (Math.random() * moistureTable.length);
									pendingMoisture = moistureTable[index];
									impedanceValue = impedanceTable[index];
									
								}
								progressInterval = 1000 / (int) pendingMoisture;
								
							}
							progressHandler.post(progressRunnable);
							moisture = pendingMoisture;
							impedance = impedanceValue;
							Log.i("evaluate4", "mImpedanceValue12 = " + impedance);
						}else{
							if (!testDone) {
								if (dotIndex == 0) {
									hintText.setText("正在测试，请等待测试结果.");
								} else if (dotIndex == 1) {
									hintText.setText("正在测试，请等待测试结果..");
								} else if (dotIndex == 2) {
									hintText.setText("正在测试，请等待测试结果....");
								} else if (dotIndex == 3) {
									hintText.setText("正在测试，请等待测试结果......");
									dotIndex = 0;
								} else {
									dotIndex = 0;
								}
								dotIndex++;
							}
						}
					}
					// Called after the decision above, so a commit uses the pending value from an
					// earlier packet, not this one.
					handleMoisture(rawValue, status);

				}

			} else if (intent.getAction().equals(
					"com.android.pba.ble.status")) {// 获取状态
				// A missing status extra counts as connecting and falls through to the connecting
				// hint.
				int status = intent.getIntExtra("status", BluetoothProfile.STATE_CONNECTING);
				Log
						.i("evaluate2", "status = "
								+ status);
				if (status == BluetoothProfile.STATE_CONNECTED) {
					if (showStatusHint) {
						hintText.setText("当前连接手机:" + android.os.Build.MODEL);
					}
				} else if (status == BluetoothProfile.STATE_DISCONNECTED) {
					if (showStatusHint) {
						hintText.setText("请开启设备");
					}
				} else {
					// This hint is shown whatever showStatusHint says.
					hintText.setText("正在连接设备，请稍后");
				}

			}else if(intent.getAction().equals("com.android.pba.openblue")){
				hintText.setText("请开启设备");
			}
		}
	}

	// 换算水分值并记录阻抗
	private void handleMoisture(double m, String kaifu) {

		// Only rounded values strictly between 0 and 100 are kept; anything else leaves the
		// previous pending pair unchanged.
		if (BleDataParser.round(BleDataParser.toMoisture(m)) > 0
				&& BleDataParser.round(BleDataParser.toMoisture(m)) < 100) {
			pendingMoisture = BleDataParser.round(BleDataParser
					.toMoisture(m));
			// The raw reading is truncated toward zero to get the impedance.
			impedanceValue = (int) m;
		}

	}

	private void registerBleReceiver() {
		bleReceiver = new BleReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.pba.ble.sucess");
		filter.addAction("com.android.pba.ble.status");
		filter.addAction("com.android.pba.openblue");
		// On Android 13 and later the receiver is registered as not exported, so other apps cannot
		// send it these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(bleReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(bleReceiver, filter);
		}
	}

	
	
	/**
	 * Each run advances the displayed percentage by one step and hands it to progressHandler
	 * after progressInterval milliseconds. It sends nothing once progress has
	 * reached (int) moisture, so the loop stops by itself.
	 */
	Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			Message msg = progressHandler.obtainMessage();
			if (progress < (int) moisture) {
				progress++;
				msg.arg1 = progress;
				progressHandler.sendMessageDelayed(msg, progressInterval);
			}
		}
	};

	Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// For moisture 45.6 the count reaches 45 and showResult prints 45.6%; for 88.2 the
			// count stops at 80, so the display jumps from 79% to 88.2%.
			if(msg.arg1 >= (int) moisture){
				showResult();
			}else if (msg.arg1 < 80) {
				wetValueText.setText(msg.arg1 + "%");
				progressHandler.post(progressRunnable);
			}else{
				showResult();
			}
			super.handleMessage(msg);
		}
	};
}
