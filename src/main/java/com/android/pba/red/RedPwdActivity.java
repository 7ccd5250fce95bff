/*
 * Sets, changes or resets (using a code) a six-digit balance payment password collected from a
 * PassWordView in two passes. State 1 stores the first entry, switches the view to state 2 and
 * shows the confirm button; state 2 stores the second entry. The confirm button picks a request: a
 * non-empty code resets the password, otherwise isHaveSet chooses change over first-time setup.
 * Passwords are sent encoded with PasswordEncoder, and on success the activity returns result 202
 * for a reset or 201 otherwise and finishes.
 */
package com.android.pba.red;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.BaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.Logger;
import com.android.pba.util.PasswordEncoder;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.PassWordView;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class RedPwdActivity extends BaseActivity implements View.OnClickListener,
		PassWordView.OnInputCompleteListener {
	private static final String TAG = "RedPwdActivity";
	/**
	 * In change mode this holds the original password; in set and reset modes, the first of two
	 * entries that must match.
	 */
	private String firstPwd = null;
	/**
	 * In change mode the new password; otherwise the confirmation entry.
	 */
	private String secondPwd = null;
	/**
	 * A non-empty value from the intent makes the confirm button reset the password instead of
	 * setting or changing it.
	 */
	private String code;

	private TextView mPwdTextView;
	private Button mPwdButton;
	private PassWordView mPassWordView;
	private boolean isHaveSet;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_pwd);

		isHaveSet = this.getIntent().getBooleanExtra("Pwd_IsSet_Data", false);
		code = this.getIntent().getStringExtra("Pwd_Changed_Code");

		initView();
	}

	private void initView() {
		TextView headName = (TextView) findViewById(R.id.header_name);
		headName.setText(isHaveSet ? "修改余额支付密码" : "余额支付密码");
		findViewById(R.id.sure_text).setVisibility(View.GONE);

		mPwdTextView = (TextView) findViewById(R.id.pwd_text);
		mPwdButton = (Button) findViewById(R.id.pwd_btn);
		mPassWordView = (PassWordView) findViewById(R.id.pwd_input_Edittext);

		// Only change mode rewrites the prompt; set mode keeps the layout's own text.
		if (isHaveSet) {
			mPwdTextView.setText("请输入6位原始密码");
		}

		mPassWordView.setState(1);
		mPassWordView.setOnEditTextListener(this);
		mPwdButton.setOnClickListener(this);
		// Hidden until the first entry is complete, so the confirm button cannot fire before state
		// 2.
		mPwdButton.setVisibility(View.GONE);
	}

	@Override
	public void inputComplete(int state, String pwdStr) {
		// State 1 clears the field for the second pass; state 2 overwrites secondPwd on each
		// completed entry.
		switch (state) {
		case 1:
			mPassWordView.setNull();
			firstPwd = pwdStr;
			Logger.info(TAG, "---第一次 ： ******");
			mPwdTextView.setText(isHaveSet ? "请输入6位新密码" : "请再次输入以确认");
			mPwdButton.setVisibility(View.VISIBLE);
			mPassWordView.setState(2);
			break;
		case 2:
			secondPwd = pwdStr;
			Logger.info(TAG, "---第二次 ： ******");
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_btn:
			// The reset code takes priority over isHaveSet.
			if (TextUtils.isEmpty(code)) {
				if (isHaveSet) {
					doChangePassWord();
				} else {
					doUploadPassWord();
				}
			} else {
				doFindPassword();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 点击忘记密码，重置密码
	 */
	private void doFindPassword() {
		// Both entries must be non-empty and equal before the new password is sent with the reset
		// code.
		if (TextUtils.isEmpty(firstPwd) || TextUtils.isEmpty(secondPwd)
				|| !firstPwd.equals(secondPwd)) {
			ToastUtil.show("两次密码输入不正确!");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("code", code);
			params.put("password",
					PasswordEncoder.encode(secondPwd));

			RequestManager.getInstance().post("https://app.wallet.example/api/bill/findpasswordeditpassword/",
					params, new ResponseListener<String>() {
						@Override
						public void onResponse(String errNo) {
							// Skips the toasts and the result once the activity is finishing,
							// since the reply can arrive after the user has left.
							if (!isFinishing()) {
								// Only the exact response "1" counts as success; any other
								// response shows a load failure.
								if (!RequestManager.getInstance().isError(errNo)
										&& errNo.equals("1")) {
									ToastUtil.show("密码重置成功");
									
									Intent intent = new Intent();
									intent.putExtra("Pwd_Find_Success", true);
									setResult(202, intent);

									finish();
								} else {
									ToastUtil.show("数据加载失败");
								}
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (!isFinishing()) {
								ToastUtil.show(TextUtils.isEmpty(error
										.getErrMsg()) ? "您的网络不给力" : error
										.getErrMsg());
							}
						}
					}, TAG);
		}
	}

	/**
	 * 点击修改原始密码
	 */
	private void doChangePassWord() {
		// Both entries are required, and an unchanged password is refused locally before any
		// request.
		if (TextUtils.isEmpty(firstPwd) || TextUtils.isEmpty(secondPwd)) {
			ToastUtil.show("请输入密码");
		} else {
			if (firstPwd.equals(secondPwd)) {
				ToastUtil.show("新旧密码一样");
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("origin_password",
						PasswordEncoder.encode(firstPwd));
				params.put("new_password",
						PasswordEncoder.encode(secondPwd));
				RequestManager.getInstance().post(
						"https://app.wallet.example/api/bill/eidtpassword/",
						params,
						new ResponseListener<String>() {
							@Override
							public void onResponse(String errNo) {
								if (!isFinishing()) {
									if (RequestManager.getInstance().isError(
											errNo)) {
										ToastUtil.show("数据加载失败");
									} else {
										// Any numeric code other than 1 is shown as "same
										// password".
										if (Integer.parseInt(errNo) == 1) {
											ToastUtil.show("密码修改成功");

											Intent intent = new Intent();
											intent.putExtra("Pwd_Result_Intent", 1);
											setResult(201, intent);

											finish();
										} else {
											ToastUtil.show("新旧密码一样");
										}
									}
								}
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (null != error) {
									if (!isFinishing()) {
										ToastUtil.show(TextUtils
												.isEmpty(error.getErrMsg()) ? "您的网络不给力"
												: error.getErrMsg());

										// For error number 240303 the form returns to its start:
										// state 1, empty field, both entries cleared and the
										// button hidden, so the user re-enters from the first
										// password.
										if (error.getErrNo().equals("240303")) {
											if (isHaveSet) {
												mPwdTextView
														.setText("请输入6位原始密码");
											}
											mPassWordView.setState(1);
											mPassWordView.setNull();
											firstPwd = null;
											secondPwd = null;
											mPwdButton
													.setVisibility(View.GONE);
										}
									}
								}
							}
						}, TAG);

			}
		}
	}

	/**
	 * 点击设定密码
	 */
	private void doUploadPassWord() {
		// Same matching rule as a reset, but without a code; since both entries are equal, only
		// the second is encoded and sent.
		if (TextUtils.isEmpty(firstPwd) || TextUtils.isEmpty(secondPwd)
				|| !firstPwd.equals(secondPwd)) {
			ToastUtil.show("两次密码输入不正确!");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("password",
					PasswordEncoder.encode(secondPwd));

			RequestManager.getInstance().post(
					"https://app.wallet.example/api/bill/setuppassword/", params,
					new ResponseListener<String>() {
						@Override
						public void onResponse(String errNo) {
							if (!isFinishing()) {
								if (RequestManager.getInstance().isError(errNo)) {
									ToastUtil.show("数据加载失败");
								} else {
									// Success needs the response to parse as the integer 1; other
									// numbers show a setup failure.
									if (Integer.parseInt(errNo) == 1) {
										ToastUtil.show("密码设置成功");

										Intent intent = new Intent();
										intent.putExtra("Pwd_Result_Intent", 1);
										setResult(201, intent);
										
										finish();
									} else {
										ToastUtil.show("密码设置失败");
									}
								}
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (!isFinishing()) {
								ToastUtil.show(TextUtils.isEmpty(error
										.getErrMsg()) ? "您的网络不给力" : error
										.getErrMsg());
							}
						}
					}, TAG);
		}
	}

}
