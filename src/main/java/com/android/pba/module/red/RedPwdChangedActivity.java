/*
 * Runs the verification-code step of changing the red-packet wallet password. Tapping the resend
 * button starts a 60-second SendCodeTimer, locks further sends through isCanClick and asks the
 * server to send a code by SMS. Tapping the confirm button sends the typed code for checking; on
 * success it opens RedPwdActivity carrying that code. The timer unlocks the button when it
 * finishes. A success flag returned from RedPwdActivity closes this screen as well, and every
 * network callback checks isFinishing before touching views or the dialog.
 */
package com.android.pba.module.red;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pba.R;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 红包设置修改密码页面
 */
public class RedPwdChangedActivity extends PBABaseActivity implements
		View.OnClickListener {
	private EditText mEditText;
	private Button mButton;
	private SendCodeTimer mDowner;
	/**
	 * Cleared when a send starts and set back only by SendCodeTimer.onFinish, so at most one code
	 * request goes out per 60-second countdown.
	 */
	private boolean isCanClick = true;// 控制获取验证码接口在60秒内只能发送一次

	private LoadDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_find);
		// One dialog is shared by both requests, and each success or error callback dismisses it.
		mDialog = new LoadDialog(this);
		initView();
	}

	private void initView() {
		initToolbar("找回密码");

		mButton = (Button) findViewById(R.id.get_again);
		mEditText = (EditText) findViewById(R.id.code_input);

		mButton.setOnClickListener(this);
		findViewById(R.id.pwd_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_again:
			if (isCanClick) {
				/** 获取验证码 接口 **/
				isCanClick = false;
				mButton.setText("短信获取(60)");
				mButton.setBackgroundResource(R.drawable.check_num_bg);

				// Cancels any earlier timer before replacing it, so two timers never both rewrite
				// the label or both reset isCanClick.
				if (mDowner != null) {
					mDowner.cancel();
					mDowner = null;
				}
				// 60,000 ms in total, ticking once per second.
				mDowner = new SendCodeTimer(60 * 1000, 1000);
				mDowner.start();
				// The lock and timer are already running, so the button stays locked until the
				// countdown ends even if this request fails.
				doGetCode();
			} else {
				ToastUtils.showShortToast("60秒内只能发送一次短信,请稍候..");
			}
			break;
		case R.id.pwd_btn:
			// Only an empty field is rejected here; whether the code is right is decided by the
			// server.
			if (!TextUtils.isEmpty(mEditText.getText().toString())) {
				doCheckCode();
			} else {
				ToastUtils.showShortToast("请输入校验码");
			}
			break;
		default:
			break;
		}
	}

	/** 校验验证码 **/
	private void doCheckCode() {
		mDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", mEditText.getText().toString());
		VolleyManager.getInstance().getWithParams(
				"https://app.wallet.example/api/bill/findpasswordverifycode/",
				params, new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						// Skips the result if the activity is already closing, so no dialog or new
						// screen is started on a dying activity.
						if (!isFinishing()) {
							mDialog.dismiss();
							Intent intent = new Intent(
									RedPwdChangedActivity.this,
									RedPwdActivity.class);
							// The trimmed code is handed to RedPwdActivity under the key
							// Pwd_Changed_Code.
							intent.putExtra("Pwd_Changed_Code", mEditText
									.getText().toString().trim());
							// This request code is the one checked in onActivityResult below; 0XCA
							// and 0xca are the same int.
							startActivityForResult(intent, 0XCA);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (!isFinishing()) {
							mDialog.dismiss();
							// Falls back to a generic network message when the error carries no
							// text.
							ToastUtils
									.showShortToast(TextUtils.isEmpty(error
											.getErrMsg()) ? "您的网络不给力"
											: error.getErrMsg());
						}
					}
				}, "RedPwdChangedActivity_doCheckCode");
		// Records the same tag given to the request through the base activity's addVolleyTag.
		addVolleyTag("RedPwdChangedActivity_doCheckCode");
	}

	/** 获取验证码 **/
	private void doGetCode() {
		mDialog.show();
		VolleyManager.getInstance().getSimple(
				"https://app.wallet.example/api/bill/findpasswordsendcode/",
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (!isFinishing()) {
							ToastUtils.showShortToast("短信已发送，请注意查收");
							mDialog.dismiss();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (!isFinishing()) {
							ToastUtils
									.showShortToast(TextUtils.isEmpty(error
											.getErrMsg()) ? "您的网络不给力"
											: error.getErrMsg());
							mDialog.dismiss();
						}

					}
				}, "RedPwdChangedActivity_doGetCode");
		addVolleyTag("RedPwdChangedActivity_doGetCode");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen only when the result intent carries Pwd_Find_Success as true. A
		// missing extra reads as false, and a null intent is ignored.
		if (requestCode == 0xca && data != null) {
			boolean isFindByPhone = data.getBooleanExtra("Pwd_Find_Success",
					false);
			if (isFindByPhone) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick and onFinish no longer write to the button after the
		// activity is gone.
		if (mDowner != null) {
			mDowner.cancel();
			mDowner = null;
		}
	}

	/**
	 * Inner class, so each tick writes straight to this activity's mButton and isCanClick.
	 */
	class SendCodeTimer extends CountDownTimer {

		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, wrapped to 0..59 and padded to two digits. For example, 9,400 ms
			// gives 9, which becomes 09.
			String time = (millisUntilFinished / 1000) % 60 + "";
			if (time.length() == 1) {
				time = "0" + time;
			}
			// A value of 00 shows empty parentheses instead of a number.
			mButton.setText("重新获取("
					+ (time.equals("00") ? "" : time + "") + ")");
		}

		@Override
		public void onFinish() {
			// Re-enables sending and restores the button's normal text and background.
			isCanClick = true;
			mButton.setText("获取验证码");
			mButton.setBackgroundResource(R.drawable.pink_bg_selector);
		}

	}
}
