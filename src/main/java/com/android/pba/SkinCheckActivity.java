/*
 * Shows one oil and moisture reading passed in an Intent, lets the user attach a tag, and posts
 * the reading to the skin-data service. readIntent is the single entry point for incoming data,
 * used both at creation and for later intents. It fills the fields, fixes the detection time and
 * starts a request for the previous result. The fields oilValue, waterValue, isFace and detectTime
 * are shared with submit, whose request body reads them when Volley builds it. bindViews must run
 * before readIntent, because readIntent writes into the text views that bindViews looks up.
 */
package com.android.pba;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.entity.SkinLastDataEntity;
import com.android.pba.net.RequestManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SkinCheckActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skincheck);

		bindViews();
		readIntent(getIntent());
	};

	@Override
	protected void onNewIntent(Intent intent) {

		// Each new intent replaces the previous values and refreshes the last-result line, so the
		// screen shows the newest reading.
		readIntent(intent);
		super.onNewIntent(intent);
	}

	private void readIntent(Intent intent) {

		// Missing extras fall back to 0 and face, so an intent with no extras shows 0.0% for both
		// values and submits position 1.
		oilValue = intent.getFloatExtra("oil", 0);
		waterValue = intent.getFloatExtra("water", 0);
		isFace = intent.getBooleanExtra("isFace", true);
		Logger.logDebug(TAG, "isFace Value" + isFace);
		// Floats print with a decimal, so a value of 30 shows as 30.0%.
		oilView.setText(oilValue + "%");
		waterView.setText(waterValue + "%");

		computeDetectTime();

		loadLastResult();
	}

	private void loadLastResult() {

		StringRequest grequest = new StringRequest(
				"http://app.skinlab.example/api/skin/get/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						// An empty body or an empty JSON array means there is no earlier result,
						// and the line keeps its layout text; any other body is parsed as a single
						// object.
						if (!TextUtils.isEmpty(response)
								&& !response.equals("[]")) {

							Gson gson = new Gson();
							SkinLastDataEntity entity = gson.fromJson(response,
									SkinLastDataEntity.class);

							// The line puts moisture first and oil second, with no separator
							// between the two parts.
							String moistureStr = "上次测试：水分" + entity.getMoisture()
									+ "%";
							String oilStr = "油分" + entity.getOil() + "%";

							lastResultView.setText(moistureStr + oilStr);
						}
					}
				}, new Response.ErrorListener() {

					// A failed lookup is dropped, and the screen stays usable for submitting.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

		RequestManager.getQueue().add(grequest);
	}

	/**
	 * Both branches give local seconds plus AppConfig.lastSyncTime, so an offset of -30 gives now - 30.
	 * The value is fixed when the intent is read, not at submit.
	 */
	private void computeDetectTime() {
		if (AppConfig.lastSyncTime > 0) {
			detectTime = System.currentTimeMillis() / 1000
					+ AppConfig.lastSyncTime;
		} else {
			detectTime = System.currentTimeMillis() / 1000
					- Math.abs(AppConfig.lastSyncTime);
		}
	}

	private void bindViews() {

		oilView = (TextView) findViewById(R.id.skincheck_tv_oil);
		labelInput = (EditText) findViewById(R.id.skincheck_ed_lable);

		waterView = (TextView) findViewById(R.id.skincheck_tv_water);
		statusView = (TextView) findViewById(R.id.skincheck_tv_status);
		TextView backBtn = (TextView) findViewById(R.id.skincheck_tv_back);

		lastResultView = (TextView) findViewById(R.id.skincheck_tv_lasterResult);

		TextView submitBtn = (TextView) findViewById(R.id.skincheck_tv_submit);

		TextView tag1 = (TextView) findViewById(R.id.skincheck_tv_MMQ);
		TextView tag2 = (TextView) findViewById(R.id.skincheck_tv_MMH);
		TextView tag3 = (TextView) findViewById(R.id.skincheck_tv_PWQ);
		TextView tag4 = (TextView) findViewById(R.id.skincheck_tv_PWH);
		TextView tag5 = (TextView) findViewById(R.id.skincheck_tv_HFQ);
		TextView tag6 = (TextView) findViewById(R.id.skincheck_tv_HFH);

		tag1.setOnClickListener(tagClickListener);
		tag2.setOnClickListener(tagClickListener);
		tag3.setOnClickListener(tagClickListener);
		tag4.setOnClickListener(tagClickListener);
		tag5.setOnClickListener(tagClickListener);
		tag6.setOnClickListener(tagClickListener);

		backBtn.setOnClickListener(this);

		submitBtn.setOnClickListener(this);

	}

	View.OnClickListener tagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tapped tag's own text becomes the input, so submit sends that text as skin_tag
			// unless the user edits it afterwards.
			labelInput.setText("");
			labelInput.setText(((TextView) v).getText().toString());
		}
	};

	private float oilValue;
	private float waterValue;
	private long detectTime;
	private boolean isFace;

	private TextView statusView;
	private EditText labelInput;
	private TextView lastResultView;

	private TextView waterView;

	private TextView oilView;

	public void refreshViewAfterLogin() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skincheck_tv_back:
			finish();
			break;

		case R.id.skincheck_tv_submit:
			// 添加皮肤测试数据

			submit();
			break;
		default:
			break;
		}

	}

	private void submit() {

		// The label is trimmed, so a label of only spaces counts as empty and no request is sent.
		final String tag = labelInput.getText().toString().trim();
		if (TextUtils.isEmpty(tag)) {

			ToastUtils.showShortToast("请选择（输入）标签");
			return;
		}

		StringRequest pRequest = new StringRequest(
				Request.Method.POST,
				"http://app.skinlab.example/api/skin/add/",
				new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						ToastUtils.showShortToast("数据提交成功");
						// The screen closes only after the server answers; on error it stays open
						// so the user can submit again.
						finish();
					}

				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Logger.logDebug(TAG, error.getErrMsg());
						ToastUtils.showShortToast("提交数据失败，请重试");
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Volley calls this when it builds the POST body, so the fields are read at send
				// time.
				Map<String, String> params = new HashMap<String, String>();
				params.put("detect_time", detectTime + "");
				// Position 1 means face and 2 the other area; these are the same codes the history
				// screen sends.
				params.put("position", isFace ? "1" : "2");
				// moisture comes from waterValue, and float-to-string conversion gives text such
				// as 30.0.
				params.put("moisture", waterValue + "");
				params.put("oil", oilValue + "");
				params.put("skin_tag", tag);

				return params;
			}

		};

		RequestManager.getQueue().add(pRequest);

	}

}
