/*
 * Binds a WeChat-style third-party login to a mobile number. The user first requests an SMS code,
 * then submits the phone number, the code, an optional referrer and the serialized login entity
 * for checking. On a successful check the returned sso is stored, the token identity is posted if
 * an "entity" extra exists, and the user profile is fetched. mineQuery then sets result 110 and
 * opens either the main screen or the info-completion screen, depending on how complete the
 * profile is. Network callbacks check isFinishing before touching the dialog or the UI.
 */
package com.android.pba.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.a.ErrorListener;
import com.android.pba.a.RequestManager;
import com.android.pba.a.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.MineInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.c.CustomerServiceLauncher;
import com.android.pba.c.Logger;
import com.android.pba.c.PhoneValidator;
import com.android.pba.c.ToastUtil;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Asynchroniztion;
import com.android.pba.entity.Mine;
import com.android.pba.entity.ThirdLoginEntity;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class WechatCheckActivity extends BaseActivity implements OnClickListener {

	private Button mCodeButton;
	private Button mNextButton;

	private EditText mTelEditText;
	private EditText mCodeEidtText;
	private EditText mRecommendEt;

	private TextView mCustomerTextView;

	/**
	 * Replaced on each successful code request. Cancelled in onDestroy so no tick writes to
	 * mCodeButton after the activity is gone.
	 */
	private CodeCountDownTimer mDownTimer;

	/**
	 * One loading dialog shared by both requests. Each response path dismisses it, and the check
	 * flow keeps it up until mineQuery or mineQueryFail dismisses it.
	 */
	private LoadDialog mDialog;

	/**
	 * Read from the "wechat_info_class" extra and sent as JSON in wxuserinfo. If it is null, that
	 * parameter is left out.
	 */
	private ThirdLoginEntity wechatLogin;

	/*
	 * 判断验证码按钮重试是否可以点击
	 */
	boolean isCanClick = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancel before dropping the reference, otherwise the timer keeps firing onTick against a
		// destroyed view.
		if (mDownTimer != null) {
			mDownTimer.cancel();
		}
		mDownTimer = null;
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_check);

		initView();

		// Only doCheckCode reads this field, and it runs after a click, so setting it after
		// initView is enough.
		wechatLogin = (ThirdLoginEntity) getIntent().getSerializableExtra(
				"wechat_info_class");
	}

	private void initView() {
		findViewById(R.id.header).setBackgroundColor(
				getResources().getColor(R.color.pba_color_red));

		((TextView) findViewById(R.id.header_name)).setText("绑定手机");
		((TextView) findViewById(R.id.header_name)).setTextColor(getResources().getColor(R.color.white));
		findViewById(R.id.icon_hook).setVisibility(View.INVISIBLE);

		TextView back = (TextView) findViewById(R.id.back_btn);
		back.setTextColor(Color.WHITE);
		Drawable mDrawable = getResources().getDrawable(R.drawable.icon_back_w);
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(),
				mDrawable.getMinimumHeight());
		
		back.setCompoundDrawables(mDrawable, null, null, null);
		back.setText(" 返回");
		findViewById(R.id.sure_text).setVisibility(View.GONE);

		mTelEditText = (EditText) findViewById(R.id.register_name_edit);
		mCodeEidtText = (EditText) findViewById(R.id.code_input);
		mCodeButton = (Button) findViewById(R.id.get_again);
		mNextButton = (Button) findViewById(R.id.register_btn);
		mCustomerTextView = (TextView)findViewById(R.id.register_customer_text);
		mRecommendEt = (EditText) findViewById(R.id.register_recommend_edit);

		mCodeButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mCustomerTextView.setOnClickListener(this);
		mDialog = new LoadDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_again:
			// isCanClick is false only between a successful send and the timer's onFinish. A
			// failed send leaves the button usable.
			if (isCanClick) {
				doGetCode();
			} else {
				ToastUtil.show("60秒内只能发送一次短信,请稍候..");
			}

			break;
		case R.id.register_btn:
			doCheckCode();
			break;
		case R.id.register_customer_text:
			CustomerServiceLauncher.launch(this);
			break;
		}
	}

	/**
	 * 倒计时
	 */
	private void start() {

		// Cancelling any earlier timer keeps two timers from writing the button text at the same
		// time.
		isCanClick = false;
		if (mDownTimer != null) {
			mDownTimer.cancel();
		}

		// Runs for 60000 ms with one tick per 1000 ms, so roughly 60 ticks before onFinish.
		mDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
		mDownTimer.start();
		mCodeButton.setBackgroundResource(R.drawable.check_num_bg);
	}

	private void doGetCode() {

		if (TextUtils.isEmpty(mTelEditText.getText().toString())) {
			ToastUtil.show("请输入手机号");
		} else if (!PhoneValidator.isMobile(mTelEditText.getText().toString())) {
			ToastUtil.showWithContext(this, "请输入正确的手机号");
		} else {
			mDialog.show();

			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mTelEditText.getText().toString());

			// "type" comes from the "entity" extra, not from wechatLogin. When that extra is
			// absent, the code request is sent with the mobile number alone.
			ThirdLoginEntity entity = (ThirdLoginEntity) getIntent()
					.getSerializableExtra("entity");
			if (entity != null) {
				params.put("type", entity.getType());
			}

			RequestManager.getInstance().request(
					"https://app.shop.example/api/weixinopenid/getwxcode/",
					params,
					new ResponseListener<String>() {

						@Override
						public void onSuccess(String response) {
							if (!isFinishing()) {
								mDialog.dismiss();
								ToastUtil.show("验证码已发送，请注意查收！");
								// The countdown starts only after the server accepts the request.
								WechatCheckActivity.this.start();
							}
						}
					}, new ErrorListener() {

						@Override
						public void onError(VolleyError error) {
							if (!isFinishing()) {
								mDialog.dismiss();
								// Shows the server's error message when there is one, otherwise a
								// generic network message.
								ToastUtil.show((error != null && !TextUtils.isEmpty(error
										.getErrMsg())) ? error.getErrMsg()
										: "您的网络不给力");
							}
						}
					}, TAG);

		}
	}

	private void doCheckCode() {

		if (TextUtils.isEmpty(mTelEditText.getText().toString())) {
			ToastUtil.show("请输入手机号");
		} else if (!PhoneValidator.isMobile(mTelEditText.getText().toString())) {
			ToastUtil.showWithContext(this, "请输入正确的手机号");
		} else if (TextUtils.isEmpty(mCodeEidtText.getText().toString())) {
			ToastUtil.show("请输入验证码");
		} else {
			mDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mTelEditText.getText().toString());
			params.put("mobilecode", mCodeEidtText.getText().toString());

			if (wechatLogin != null) {
				params.put("wxuserinfo",
						new Gson().toJson(wechatLogin));
			}
			// The referrer name is sent only when the field is non-empty.
			if (!TextUtils.isEmpty(mRecommendEt.getText().toString())) {
				params.put("invite_name", mRecommendEt.getText().toString());
			}
			params.put("v", "2");

			RequestManager.getInstance().request(
					"https://app.shop.example/api/weixinopenid/checkwxcode/",
					params,
					new ResponseListener<String>() {

						@Override
						public void onSuccess(String response) {
							if (!isFinishing()) {
								mDialog.dismiss();
								// The checks run in order: a failed-response marker, then the
								// literal body "false", then a Gson parse. If Gson yields null,
								// for example on an empty body, the user sees a
								// verification-failed toast.
								if (RequestManager.getInstance().isFailedResponse(response)) {
									ToastUtil.show("获取数据失败");
								} else {
									if (response.trim().equals("false")) {
										ToastUtil.show("绑定失败");
									} else {
										Asynchroniztion asynchroniztion = new Gson().fromJson(
												response, Asynchroniztion.class);
										if (asynchroniztion != null) {

											// sso is saved before the profile request. mineQuery
											// removes it again when the profile is missing or
											// incomplete.
											UIApplication.mSharePreference.save("sso",
													asynchroniztion.getSso());

											ThirdLoginEntity entity = (ThirdLoginEntity) getIntent()
													.getSerializableExtra("entity");
											// doPostTokenId has no success handler and does not
											// gate the flow; the profile fetch starts right away.
											if (entity != null) {
												doPostTokenId(entity);
											}
											getMineInfos(asynchroniztion);
										} else {
											ToastUtil.show("验证失败,请稍后再试");
										}
									}
								}
							}
						}
					}, new ErrorListener() {

						@Override
						public void onError(VolleyError error) {
							if (!isFinishing()) {
								mDialog.dismiss();
								ToastUtil.show((error != null && !TextUtils.isEmpty(error
										.getErrMsg())) ? error.getErrMsg()
										: "您的网络不给力");
							}
						}
					}, TAG);

		}
	}

	/**
	 * Fetches the profile after binding. A failed-response body is passed on as a null Mine, which
	 * mineQuery treats as a verification failure.
	 */
	private void getMineInfos(final Asynchroniztion asynchroniztion) {
		RequestManager.getInstance().fetch("https://app.shop.example/api/my/info/v/2/",
				new ResponseListener<String>() {

					@Override
					public void onSuccess(String response) {
						if (!isFinishing()) {
							if (!RequestManager.getInstance().isFailedResponse(response)) {
								Mine mine = new Gson().fromJson(response,
										Mine.class);
								mineQuery(asynchroniztion, mine);
							} else {
								mineQuery(asynchroniztion, null);
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (!isFinishing()) {
							mineQueryFail(error);
						}
					}
				}, TAG);
	}

	/**
	 * Network error while fetching the profile: close the dialog and show the server message or
	 * the fallback. sso stays saved on this path.
	 */
	private void mineQueryFail(VolleyError error) {
		mDialog.dismiss();

		ToastUtil.show((error != null && !TextUtils.isEmpty(error.getErrMsg())) ? error
				.getErrMsg() : "您的网络不给力");

	}

	/**
	 * Decides the outcome from the profile: null means failure, and otherwise the tip toast,
	 * result and next screen are chosen.
	 */
	private void mineQuery(Asynchroniztion asynchroniztion, Mine mine) {
		mDialog.dismiss();
		if (null == mine) {
			Logger.log(TAG, "-----在数据为空的时候-----");
			ToastUtil.show("验证失败");
			UIApplication.mSharePreference.remove("sso");
		} else {
			Logger.log(TAG, "=== 请求个人信息成功 ===");
			// Tip precedence: tip and point both present shows the points toast. A tip alone shows
			// the tip. Neither shows a default success text.
			if (!TextUtils.isEmpty(asynchroniztion.getTip())
					&& !TextUtils.isEmpty(asynchroniztion.getPoint())) {
				ToastUtil.showPoints(asynchroniztion);
			} else if (!TextUtils.isEmpty(asynchroniztion.getTip())){
				ToastUtil.showTip(asynchroniztion.getTip());
			}else {
				ToastUtil.showTip("验证成功");
			}

			Intent backIntent = new Intent();
			backIntent.putExtra("wechat_result_code", 1);
			backIntent.putExtra("entity", getIntent()
					.getSerializableExtra("entity"));
			// The result is set before finish so the caller receives code 110, with
			// wechat_result_code 1 and the original "entity" extra.
			setResult(110, backIntent);

			// The profile is shared through the application object map under "mine" for later
			// screens.
			UIApplication.getInstance().getObjMap().put("mine", mine);
			// A profile counts as complete only when all four fields are non-empty and neither
			// region id is "0". For example, province_id "0" sends the user to MineInfoActivity.
			if (!TextUtils.isEmpty(mine.getAvatar())
					&& !TextUtils.isEmpty(mine.getMember_nickname())
					&& !TextUtils.isEmpty(mine.getProvince_id())
					&& !TextUtils.isEmpty(mine.getCity_id())
					&& !mine.getProvince_id().equals("0")
					&& !mine.getCity_id().equals("0")) {
				// intent + 登陆后的首页数据
				Intent loginSuccIntent = new Intent(this, MainActivity.class);
				loginSuccIntent.putExtra("is_first_login", "1");
				startActivity(loginSuccIntent);
				finish();
			} else {
				// For an incomplete profile, sso is removed from preferences and handed to
				// MineInfoActivity through the intent instead.
				UIApplication.mSharePreference.remove("sso");
				// intent + 完善信息
				Intent intent = new Intent(this, MineInfoActivity.class);
				intent.putExtra("sso", asynchroniztion.getSso());
				intent.putExtra("login_mine", mine);
				startActivity(intent);
				finish();
			}
			
		}
		
	
	}

	/**
	 * Posts the third-party token, unionid and type. The success listener is null, so only errors
	 * reach the user.
	 */
	private void doPostTokenId(ThirdLoginEntity entity) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", entity.getTokenId());
		map.put("uid", entity.getUnionid());
		map.put("type", entity.getType());
		RequestManager.getInstance().request("https://app.shop.example/api/weixinopenid/insertfriendships/", map, null,
				new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (!isFinishing()) {
							ToastUtil
									.show((error != null && !TextUtils.isEmpty(error
											.getErrMsg())) ? error.getErrMsg()
											: "您的网络不给力~");
						}
					}
				}, TAG);
	}

	/**
	 * 验证码计时
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Worked values: 59999 ms gives 59, shown as "59"; 5400 ms gives 5, padded to "05";
			// 400 ms gives 0, padded to "00", which shows empty parentheses.
			String sec = millisUntilFinished / 1000 % 60 + "";
			if (sec.length() == 1) {
				sec = "0" + sec;
			}
			mCodeButton.setText("重新获取(" + (sec.equals("00") ? "" : sec) + ")");
		}

		@Override
		public void onFinish() {
			
			// Restores the label and background and allows a new code request.
			mCodeButton.setText("获取验证码");
			mCodeButton.setBackgroundResource(R.drawable.pink_bg_selector);
			isCanClick = true;
		}

	}

}
