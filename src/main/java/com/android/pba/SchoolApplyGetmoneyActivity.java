/*
 * Lets a user request a cash withdrawal. On creation it fetches the withdrawable amount, the
 * frozen amount and the payout account details, shows them, and prefills the amount field with the
 * withdrawable amount. The confirm button posts the entered amount as a form field. A loading
 * dialog covers that request until either callback dismisses it, and success finishes the screen.
 * The header's right-hand view opens the withdrawal history screen. initViews must run before
 * loadAlipayInfo because the response callback writes into the view fields it assigns.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.SchoolAlipayInfo;
import com.android.pba.util.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SchoolApplyGetmoneyActivity extends BaseFragmentActivity_ implements View.OnClickListener {
	/**
	 * Shared queue from RequestManager, taken once in onCreate and used for the info fetch.
	 */
	private RequestQueue requestQueue;
	private LoadingDialog loadingDialog;

	private TextView useMoneyView;
	private TextView noUseMoneyView;
	private TextView alipayAccountView;
	private TextView alipayAccountNameView;
	/**
	 * Amount to withdraw; fillAlipayInfo prefills it, and it is read again when the apply request
	 * body is built.
	 */
	private EditText cashMoneyInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_getmoney);
		requestQueue = RequestManager.getRequestQueue();

		initViews();
		loadAlipayInfo();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		((TextView) findViewById(R.id.header_name)).setText("申请提现");
		TextView rightView = (TextView) findViewById(R.id.head_right);
		rightView.setVisibility(View.VISIBLE);
		rightView.setText("历史");
		// This view and the confirm button both dispatch through onClick by view id.
		rightView.setOnClickListener(this);

		((Button) findViewById(R.id.btn_sure)).setOnClickListener(this);

		useMoneyView = (TextView) findViewById(R.id.getmoney_use);
		noUseMoneyView = (TextView) findViewById(R.id.getmoney_nouse);
		alipayAccountView = (TextView) findViewById(R.id.alipay_account);
		alipayAccountNameView = (TextView) findViewById(R.id.alipay_account_name);
		cashMoneyInput = (EditText) findViewById(R.id.input_money);
	}

	private void loadAlipayInfo() {
		ApiRequest request = ApiRequest.newInstance();
		request.setUrl("http://app.campus.example/api/schoolspread/getcash/");

		StringRequest stringRequest = new StringRequest(0 /* GET */, request.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Error payloads are dropped without a message, so the views keep their
						// layout defaults.
						if (!ApiRequest.isError(response)) {
							SchoolAlipayInfo alipayInfo = new Gson().fromJson(response, SchoolAlipayInfo.class);
							fillAlipayInfo(alipayInfo);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Toasts the string taken from the error, or a fixed network fallback when
						// that string is null or empty.
						ToastUtil.showToast(!TextUtils.isEmpty(error.b()) ? error.b() : "您的网络不给力");
					}
				});
		requestQueue.add(stringRequest);
	}

	private void fillAlipayInfo(SchoolAlipayInfo info) {
		// Gson yields null for an empty body, so nothing is bound in that case.
		if (info != null) {
			useMoneyView.setText(info.getCash_money());
			noUseMoneyView.setText(info.getFrozen_money());
			alipayAccountView.setText(info.getAlipay_account());
			alipayAccountNameView.setText(info.getAlipay_name());
			// Prefilling with the withdrawable amount makes a plain tap on confirm request the
			// full amount.
			cashMoneyInput.setText(info.getCash_money());
		}
	}

	private void submitApply() {
		// Only an empty field is rejected here; any other text goes to the server unchanged.
		if (cashMoneyInput.getText() == null || cashMoneyInput.getText().toString().equals("")) {
			ToastUtil.showToast("请输入提现金额");
		} else {
			loadingDialog.show();
			StringRequest stringRequest = new StringRequest(1 /* POST */, "http://app.campus.example/api/schoolspread/applycash/",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("test", "response =" + response);
							// Dismissed before branching so the dialog closes on both the failure
							// and success outcomes.
							loadingDialog.dismiss();
							if (ApiRequest.isError(response)) {
								ToastUtil.showToast("申请失败");
								return;
							}
							ToastUtil.showToast("申请成功");
							finish();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loadingDialog.dismiss();
							ToastUtil
									.showToast(!TextUtils.isEmpty(error.b()) ? error.b() : "申请失败");
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// Volley calls getParams when it builds the POST body, so the field's value at
					// send time is what gets submitted.
					params.put("cash_money", cashMoneyInput.getText().toString());
					return params;
				}
			};
			RequestManager.getRequestQueue().add(stringRequest);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right:
			Intent intent = new Intent(SchoolApplyGetmoneyActivity.this, SchoolGetMoneyRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_sure:
			submitApply();
			break;
		default:
			break;
		}
	}
}
