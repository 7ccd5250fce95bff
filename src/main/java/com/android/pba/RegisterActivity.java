/*
 * Drives two phone-verification flows, chosen by the intent's "tag" extra and both using the
 * number passed as "tel": tag 0 activates an account or sets its password, and tag 1 registers a
 * new one. One submit button dispatches on its current label. In the activation flow, verifyCode
 * relabels that button after the code is accepted, so the next tap goes to resetPassword;
 * registration calls register directly. Each network step posts form fields through the shared
 * Volley queue, showing a loading dialog and dismissing it in both callbacks. A 60-second
 * VerifyCodeTimer gates the resend button through timerFinished. startCountDown creates every
 * timer and cancels any earlier one, so only one timer updates the button at a time.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.dialog.ConfirmDialog2;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.listener.ClearButtonWatcher;
import com.android.pba.listener.PasswordToggleListener;
import com.android.pba.request.RequestManager;
import com.android.pba.util.NumberUtils;
import com.android.pba.util.PasswordUtil;
import com.android.pba.util.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册和设置密码页面
 */
public class RegisterActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button registerButton;
	private static final String TAG = RegisterActivity.class.getSimpleName();
	private EditText nameInput;// 验证码
	private EditText pwdInput;// 密码
	private LinearLayout pwdLayout;// 密码布局
	private LinearLayout telLayout;
	private TextView telText;// 手机号码
	private View line;

	private Button showPwdButton;// 显示密码
	private Button getAgainButton;// 重新获取验证码

	/**
	 * Context for toasts and intents inside anonymous callbacks, where this would refer to the
	 * callback.
	 */
	RegisterActivity active;// 本页面
	private RequestQueue requestQueue;// 请求队列
	/**
	 * Used only by register; the other requests use loadingDialog.
	 */
	private LoadingDialog progressDialog;// 对话框
	/**
	 * Becomes true only in VerifyCodeTimer.onFinish. While it is false, tapping resend only shows
	 * a wait toast.
	 */
	private boolean timerFinished = false;
	private VerifyCodeTimer verifyTimer;
	/**
	 * 0 for activation or password setup, 1 for registration; it defaults to 0 when the extra is
	 * missing.
	 */
	private int tag = 0;
	private String tel;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getRequestQueue();
		active = this;
		setContentView(R.layout.activity_register);
		tag = getIntent().getIntExtra("tag", 0);
		tel = getIntent().getStringExtra("tel");
		initViews();
	}

	/**
	 * 加载控件和初始化值
	 */
	private void initViews() {

		// Both known tags start the countdown at once. Any other value starts none, so
		// timerFinished stays false and resend is always refused.
		if (tag == 0) {
			((TextView) findViewById(R.id.header_name)).setText("激活/设置密码");
			startCountDown();
		} else if (tag == 1) {
			((TextView) findViewById(R.id.header_name)).setText("注册");
			startCountDown();
		}

		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		findViewById(R.id.back_btn).setVisibility(View.GONE);

		showPwdButton = (Button) findViewById(R.id.show_pwd);
		getAgainButton = (Button) findViewById(R.id.get_again);
		registerButton = (Button) findViewById(R.id.register);
		nameInput = (EditText) findViewById(R.id.name_input);
		pwdInput = (EditText) findViewById(R.id.pwd_input);
		pwdLayout = (LinearLayout) findViewById(R.id.pwd_layout);
		telLayout = (LinearLayout) findViewById(R.id.tel_layout);
		telText = (TextView) findViewById(R.id.tel);
		line = (View) findViewById(R.id.line);
		//如果是激活或者设置密码则不需要显示密码输入框
		if (tag == 0) {
			line.setVisibility(View.GONE);
			pwdLayout.setVisibility(View.GONE);
			registerButton.setText("下一步");
		}
		telText.setText(tel);

		registerButton.setOnClickListener(this);
		getAgainButton.setOnClickListener(this);

		pwdInput.addTextChangedListener(new ClearButtonWatcher(pwdInput,
				showPwdButton));
		showPwdButton.setOnClickListener(new PasswordToggleListener(
				showPwdButton, pwdInput));
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
		progressDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register:// 点击注册按钮
			// Dispatch depends on the exact label strings. If a label is renamed in code or layout
			// without changing these comparisons, the button does nothing.
			String buttonText = registerButton.getText().toString();//获取按钮上的文本
			if (buttonText.trim().equals("下一步")) {//如果是下一步则校验验证码
				verifyCode();
			} else if (buttonText.trim().equals("提交")) {//如果是提交,则向网络重置密码
				resetPassword();
			} else if (buttonText.trim().equals("提交注册")) {//如果是注册按钮，则注册
				register();
			}
			break;
		case R.id.get_again:// 点击重新获取
			if (timerFinished) {
				// Cleared first so taps during the new countdown are refused; the label set here
				// is replaced by the first tick.
				timerFinished = false;
				getAgainButton.setText("重新获取59秒");
				getAgainButton.setBackgroundResource(R.drawable.check_num_bg);
				sendCode();// 发送验证码
				startCountDown();// 开始倒计时
			} else {
				ToastUtil.show("正在获取中,请稍候");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 注册方法
	 */
	void register() {
		// The phone number comes from the intent, not from an input field; nameInput holds the
		// verification code.
		final String name = tel;
		final String pwd = pwdInput.getText().toString();
		String code = nameInput.getText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show("请输入验证码");
			return;
		}

		if (TextUtils.isEmpty(name)) {
			ToastUtil.showWithContext(active, "请输入手机号");
			return;
		}
		if (!NumberUtils.isMobileNumber(name)) {
			ToastUtil.showWithContext(active, "请输入正确的手机号");
			return;
		}

		// Length limits are inclusive: 6 and 16 characters pass, 5 and 17 fail.
		if (TextUtils.isEmpty(pwd)
				|| pwd.length() < 6
				|| pwd.length() > 16) {
			ToastUtil.showWithContext(active, "请输入6~16位密码");
			return;
		}
		progressDialog.show();

		String url = "https://app.service.example/api/member/register/v/4/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						// Sets the first-login flag before moving on. The raw password goes into
						// the intent extras, while only the encoded form is sent to the server.
						UIApplication.utils.putString("first_login", "1");
						Intent intent = new Intent(active, MineInfoActivity.class);
						intent.putExtra("name", name);
						intent.putExtra("pwd", pwd);
						startActivity(intent);
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						String errMsg = "网络不给力,注册失败";
						if (!TextUtils.isEmpty(error.b())) {
							errMsg = error.b();
						}
						
						// Two known server codes turn into dialogs that lead to the activation
						// flow; any other code, or none, shows the toast text.
						if (error != null
								&& !TextUtils.isEmpty(error.a())) {
							String errorCode = error.a();
							if (errorCode.equals("100607")) {//该手机号未激活				
								showNotActivatedDialog();
							} else if (errorCode.equals("100606")) {//该手机号已存在
								showRegisteredDialog();
							} else {
								ToastUtil.show(errMsg);
							}
						} else {
							ToastUtil.show(errMsg);
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("mobile", name);
				// The password passes through PasswordUtil.encode here. Volley calls getParams
				// when it builds the request body, after register has returned.
				hashMap.put("password", PasswordUtil.encode(pwd));
				hashMap.put("code", code);
				return hashMap;
			}
		};

		requestQueue.add(stringRequest);
	}

	/**
	 * 该手机号未激活
	 */
	private TipDialog tipDialog;

	private void showNotActivatedDialog() {
		// A new dialog is created on each call and stored in the field so its click listener can
		// dismiss it. Confirming opens SearchPwdActivity with tag 0 and the same number.
		tipDialog = new TipDialog(this);
		tipDialog.setMessage("该手机号尚未激活");
		tipDialog.setOnConfirmClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				tipDialog.dismiss();
				Intent intent = new Intent(active, SearchPwdActivity.class);
				intent.putExtra("tag", 0);
				intent.putExtra("name", tel);
				startActivity(intent);
			}
		});
		tipDialog.show();
	}

	/**
	 * 该手机号已存在
	 */
	private ConfirmDialog2 confirmDialog;

	private void showRegisteredDialog() {
		// Confirm takes the same SearchPwdActivity route as the not-activated dialog; cancel only
		// dismisses the dialog and sets the first-login flag.
		confirmDialog = new ConfirmDialog2(this);
		confirmDialog.setMessage("该手机号已存在");
		confirmDialog.setOnConfirmClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				confirmDialog.dismiss();
				Intent intent = new Intent(active, SearchPwdActivity.class);
				intent.putExtra("tag", 0);
				intent.putExtra("name", tel);
				startActivity(intent);
			}
		});
		confirmDialog.setOnCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				confirmDialog.dismiss();
				UIApplication.utils.putString("first_login", "1");
			}
		});
		confirmDialog.show();
	}

	/**
	 * 校验验证码
	 */
	private void verifyCode() {
		// The code is checked against the number without a password. Success reveals the password
		// field, hides the number row and relabels the button so the next tap goes to
		// resetPassword.
		if (TextUtils.isEmpty(tel)) {
			ToastUtil.show("手机号码错误");
			return;
		}
		
		final String name = nameInput.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show("请输入验证码");
			return;
		}
		loadingDialog.show();
		String url = "https://app.service.example/api/member/findpasswordvalidatecode/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						pwdLayout.setVisibility(View.VISIBLE);
						telLayout.setVisibility(View.GONE);
						registerButton.setText("提交");
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						String errMsg = "提交失败";
						if (!TextUtils.isEmpty(error.b())) {
							errMsg = error.b();
						}
						ToastUtil.show(errMsg);
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("mobile", tel);
				hashMap.put("code", name);
				return hashMap;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * 重置用户密码
	 */
	private void resetPassword() {
		// Sends the same code together with the new password. Only emptiness is checked here; no
		// length rule like register's applies.
		if (TextUtils.isEmpty(tel)) {
			ToastUtil.show("手机号码错误");
			return;
		}
		
		final String name = nameInput.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show("请输入验证码");
			return;
		}

		final String pwd = pwdInput.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.show("请输入密码");
			return;
		}		
		loadingDialog.show();
		String url = "https://app.service.example/api/member/findpasswordmodifypassword/v/2/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						ToastUtil.show("密码修改成功");
						// Finishing returns to the screen that launched this one.
						finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						String errMsg = "密码修改失败";
						if (!TextUtils.isEmpty(error.b())) {
							errMsg = error.b();
						}
						ToastUtil.show(errMsg);
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("mobile", tel);
				hashMap.put("password", PasswordUtil.encode(pwd));
				hashMap.put("code", name);
				return hashMap;
			}
		};
		requestQueue.add(stringRequest);

	}


	/**
	 * 重新发送验证码
	 */
	private void sendCode() {
		loadingDialog.show();
		String url = "https://app.service.example/api/member/findpasswordsendcode/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						String errMsg = "发送验证码出错";
						if (!TextUtils.isEmpty(error.b())) {
							errMsg = error.b();
						}
						ToastUtil.show(errMsg);
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> hash = new HashMap<String, String>();
				// An empty tel is sent as an empty mobile value rather than null.
				hash.put(
						"mobile",
						TextUtils.isEmpty(RegisterActivity.this.tel) ? ""
								: RegisterActivity.this.tel);
				return hash;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * 开始倒计时
	 */
	private void startCountDown() {
		// Cancelling first keeps two timers from writing to the button at once.
		if (verifyTimer != null) {
			verifyTimer.cancel();
		}
		// Runs for 60 seconds with one tick per second.
		verifyTimer = new VerifyCodeTimer(60 * 1000, 1000);
		verifyTimer.start();
	}

	/**
	 * 自定义计时器
	 */
	class VerifyCodeTimer extends CountDownTimer {

		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, wrapped at 60 and padded to two digits: 8500 ms gives 8, shown
			// as 08, and the first tick near 59999 ms gives 59.
			long second = millisUntilFinished / 1000;
			second %= 60;
			String sec = new StringBuilder(String.valueOf(second)).toString();
			if (sec.length() == 1) {
				sec = "0" + sec;
			}
			getAgainButton.setText("重新获取(" + sec + ")");
		}

		@Override
		public void onFinish() {
			// Restores the resend label and background and reopens the resend gate.
			getAgainButton.setText("重新获取");
			getAgainButton.setBackgroundResource(R.drawable.pink_bg_selector);
			timerFinished = true;
		}
	}

	@Override
	public void refreshViewAfterLogin() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer keeps ticks from updating the button after the activity is destroyed.
		if (verifyTimer != null) {
			verifyTimer.cancel();
		}
		verifyTimer = null;
		System.gc();
	}

}
