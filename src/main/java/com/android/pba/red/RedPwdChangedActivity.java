/*
 * Handles the verification-code step of password recovery. One button asks for an SMS code and
 * starts a 60-second lockout; the other posts the typed code for checking. A successful check
 * opens RedPwdActivity with the code under "Pwd_Changed_Code" and request code 202. This screen
 * finishes once that activity returns "Pwd_Find_Success" as true. isCanClick and ResendTimer
 * together gate resends: the click clears the flag and the timer's onFinish sets it again.
 */
package com.android.pba.red;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.a.ErrorListener;
import com.android.pba.a.RequestManager;
import com.android.pba.a.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.c.ToastUtil;
import com.android.pba.dialog.LoadDialog;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 */
public class RedPwdChangedActivity extends BaseActivity implements View.OnClickListener {

	private Button mButton;
	private EditText mEditText;
	/**
	 * False while the 60-second resend countdown runs.
	 */
	private boolean isCanClick = true;
	private LoadDialog mDialog;
	private ResendTimer mDowner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_find);
		mDialog = new LoadDialog(this);

		initView();
	}

	private void initView() {

		TextView title = (TextView) findViewById(R.id.header_name);
		title.setText("找回密码");

		findViewById(R.id.sure_text).setVisibility(View.GONE);
		mButton = (Button) findViewById(R.id.get_again);
		mEditText = (EditText) findViewById(R.id.code_input);
		mButton.setOnClickListener(this);
		findViewById(R.id.pwd_btn).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_again:
			
			// The flag is cleared before the request is sent, so a second tap inside the window
			// only shows a toast, even if the first request failed.
			if(isCanClick == true) {
				isCanClick = false;
				mButton.setText("短信获取(60)");
				mButton.setBackgroundResource(R.drawable.check_num_bg);				
				// Any earlier timer is cancelled before a new one starts, so two timers never
				// update the button at once.
				if(mDowner != null){
					mDowner.cancel();
					mDowner = null;
				}
				mDowner = new ResendTimer(60*1000, 1000);
				mDowner.start();	
				doGetCode();
			}else {
				ToastUtil.show("60秒内只能发送一次短信,请稍候..");
			}

			break;
		case R.id.pwd_btn:
			// Only empty input is rejected here; any other text is posted as it is.
			if (!TextUtils.isEmpty(mEditText.getText().toString())) {
				doCheckCode();
			} else {
				ToastUtil.show("请输入校验码");
			}
			break;
		default:
			break;
		}

	}

	// 60秒倒计时
	class ResendTimer extends CountDownTimer {
		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			isCanClick = true;
			mButton.setText("获取验证码");
			mButton.setBackgroundResource(R.drawable.pink_bg_selector);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Seconds left modulo 60, padded to two digits. For example, 59400 ms gives "59" and
			// 5000 ms gives "05". Under 1000 ms it gives "00", which is shown as empty
			// parentheses.
			String sec = millisUntilFinished / 1000 %60 + "";
            if (sec.length()==1) {
            	sec = "0"+sec;
			}
            	mButton.setText("重新获取("+(sec.equals("00")? "":sec)+")");
         }
	}
	
	/**
	 * 检验验证码
	 */
	private void doCheckCode() {
		mDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", mEditText.getText().toString());
		String url = "https://api.store.example/api/bill/findpasswordverifycode/";
		RequestManager.getInstance().post(url, params, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				// Responses can arrive after the activity has begun finishing, so in that case the
				// dialog and navigation are skipped.
				if (!isFinishing()) {
					mDialog.dismiss();
					Intent intent1 = new Intent(
							RedPwdChangedActivity.this, RedPwdActivity.class);
					intent1
							.putExtra("Pwd_Changed_Code", mEditText.getText().toString().trim());
					startActivityForResult(intent1, 202);
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isFinishing()) {
					mDialog.dismiss();
					// Falls back to a generic network message when the error carries no message.
					ToastUtil.show(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力"
							: error.getErrMsg());
				}
			}
		}, TAG);

	}

	/**
	 * 获取验证码
	 */
	private void doGetCode() {
		mDialog.show();
		RequestManager.getInstance().get(
				"https://api.store.example/api/bill/findpasswordsendcode/",
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						if (!isFinishing()) {
							ToastUtil.show("短信已发送，请注意查收");
							mDialog.dismiss();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isFinishing()) {
							ToastUtil.show(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力"
									: error.getErrMsg());
						mDialog.dismiss();
						}
					}
				}, TAG);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request 202 with a returned intent is checked; the screen closes when the next step
		// reports success.
		if(requestCode == 202 && intent != null) {
			if(intent.getBooleanExtra("Pwd_Find_Success", false)){
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button once the activity is
		// destroyed.
		if(mDowner != null){
			mDowner.cancel();
			mDowner = null;
		}
		System.gc();
	}

}
