/*
 * Collects the payout account number and holder name, and after an explicit confirmation posts
 * them as alipay_account and alipay_name form fields. The button handler rejects an empty field,
 * then showConfirmDialog asks for confirmation, and only its confirm button calls submitSetting.
 * Any response that is not a Volley error counts as success: the screen opens the withdrawal apply
 * screen and finishes itself, so back navigation skips this form.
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

import com.android.pba.dialog.ConfirmDialog;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.net.RequestManager;
import com.android.pba.util.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class SchoolGetMoneySettingActivity extends BaseFragmentActivity_ {
	private LoadingDialog loadingDialog;
	private EditText accountInput;
	private EditText accountNameInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmoney_setting);
		initViews();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		((TextView) findViewById(R.id.header_name)).setText("提现设置");
		accountInput = (EditText) findViewById(R.id.school_account);
		accountNameInput = (EditText) findViewById(R.id.school_account_name);
		((Button) findViewById(R.id.btn_sure)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is checked before the name, so with both fields empty only the
				// account prompt appears.
				if (accountInput.getText() == null || accountInput.getText().toString().equals("")) {
					ToastUtil.showToast("请输入支付宝账号");
				} else if (accountNameInput.getText() == null || accountNameInput.getText().toString().equals("")) {
					ToastUtil.showToast("请输入支付宝真实姓名");
				} else {
					showConfirmDialog();
				}
			}
		});
	}

	private void showConfirmDialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.setTitle("重要提醒");
		confirmDialog.setMessage("请务必使用本人支付宝信息，\n提交后无法修改!");
		// Cancelling only closes the dialog; the entered values stay in the fields for another
		// attempt.
		confirmDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is queued before the dialog closes, and the loading dialog shown by
				// submitSetting then covers the screen.
				submitSetting();
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	private void submitSetting() {
		loadingDialog.show();
		StringRequest stringRequest = new StringRequest(1 /* POST */, "http://app.campus.example/api/schoolspread/setalipay/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("test", "response =" + response);
						loadingDialog.dismiss();
						// The response body is not inspected; only Volley's error callback leads
						// to the failure toast.
						ToastUtil.showToast("设置成功");
						Intent intent = new Intent(SchoolGetMoneySettingActivity.this,
								SchoolApplyGetmoneyActivity.class);
						startActivity(intent);
						// Finishing after starting the apply screen removes this form from the
						// back stack.
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();

						ToastUtil.showToast(!TextUtils.isEmpty(error.b()) ? error.b() : "设置失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Both inputs are read when Volley builds the request body, after the confirmation
				// dialog has closed.
				Log.i("test", "name = " + accountNameInput.getText().toString());
				params.put("alipay_name", accountNameInput.getText().toString());
				params.put("alipay_account", accountInput.getText().toString());
				return params;
			}
		};
		RequestManager.getRequestQueue().add(stringRequest);
	}
}
