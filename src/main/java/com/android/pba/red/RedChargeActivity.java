/*
 * Runs a wallet screen in one of two modes chosen by the launching intent: recharging a balance,
 * or activating the wallet with an SMS code. The mode decides which header layout is inflated and
 * which of its views get wired up. A RechargeDao does the network work and reports back through
 * the RechargeView callbacks getCheckCode, doActPackage, doPay and doGetImages. A paid recharge,
 * reported by the Alipay listener or by the static WeChatPay.payResult flag checked in onResume,
 * returns result 111 with the amount entered and the new total, then finishes.
 */
package com.android.pba.red;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.BaseActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.RedImageAdapter;
import com.android.pba.entity.Advertiste;
import com.android.pba.entity.Mine;
import com.android.pba.executive.AlipayPay;
import com.android.pba.executive.WeChatPay;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class RedChargeActivity extends BaseActivity implements
		View.OnClickListener, RechargeView {
	static final String TAG = RedChargeActivity.class.getSimpleName();

	/**
	 * Intent key that picks the mode; if it is absent, getIntExtra falls back to CHARGE_MONEY.
	 */
	public final static String ACTIVITY_HEADER_NAME = "activity_header_name";
	public final static int CHARGE_MONEY = 1;
	/**
	 * Any value other than CHARGE_MONEY selects the activation layout, not only this one.
	 */
	public final static int ACCOUNT_ENABLE = 2;

	private int type;
	/**
	 * True when this screen follows a successful activation; it shows the success text and picks
	 * the first ad instead of the second.
	 */
	private boolean is_enable_charge;
	private String exchangeOrder;
	/**
	 * The earlier total as a string, replaced by "0" whenever RequestManager.isError flags the
	 * extra.
	 */
	private String recharge_total;
	private Mine mine;

	private LoadMoreListView mListView;
	private View mHeaderView;

	private Button actBtn;
	private Button codeBtn;
	private Button alipayBtn;
	private View marginView;
	private TextView mSuccessTextView;
	private TextView mTelTextView;
	private TextView mRechargeTextView;
	private EditText mCodeEditText;
	private EditText mChargeEditText;

	private CodeCountDownTimer mDownTimer;
	private RedImageAdapter adapter;
	/**
	 * Owned by this activity but shared with the adapter; doGetImages appends to it and then calls
	 * notifyDataSetChanged.
	 */
	private List<Advertiste> ads = new ArrayList<Advertiste>();

	private RechargeDao dao;
	private WeChatPay weChatPayDao;
	public IWXAPI api;// 微信api

	/**
	 * Guards code_btn so only one code request is sent per cooldown; start() clears it and the
	 * timer's onFinish sets it again.
	 */
	boolean isCanClick = true;

	/**
	 * Cancels any running timer before creating a new one, so only one countdown ever writes to
	 * codeBtn; it runs 60000 ms with 1000 ms ticks.
	 */
	private void start() {
		isCanClick = false;
		if (mDownTimer != null) {
			mDownTimer.cancel();
		}
		mDownTimer = new CodeCountDownTimer(60000, 1000);
		mDownTimer.start();
		codeBtn.setBackgroundResource(R.drawable.check_num_bg);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_image);

		type = getIntent().getIntExtra(ACTIVITY_HEADER_NAME, CHARGE_MONEY);
		is_enable_charge = getIntent().getBooleanExtra("is_enable_charge",
				false);
		recharge_total = getIntent().getStringExtra("charge_total_money");
		recharge_total = RequestManager.getInstance().isError(recharge_total) ? "0"
				: recharge_total;

		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");

		// Must run before initView, which adds mHeaderView to the list as its header.
		initHeaderView();
		initView();

		// Created after the views exist, because its callbacks write to the header views and the
		// adapter.
		dao = new RechargeDao(this);
		dao.setRechargeView(this);
		dao.loadAds();

		/************************** 微信支付 *************************************/
		// 重置微信支付结果
		WeChatPay.payResult = false;
		// 获取api
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
		// 注册到微信
		api.registerApp("WECHAT_APP_ID");
		/************************** 微信支付 *************************************/
	}

	private void initView() {
		TextView headName = (TextView) findViewById(R.id.header_name);
		headName.setText(type == CHARGE_MONEY ? "充值" : "激活钱包");
		findViewById(R.id.sure_text).setVisibility(View.GONE);

		mListView = (LoadMoreListView) findViewById(R.id.red_lv);
		mListView.addHeaderView(mHeaderView);

		adapter = new RedImageAdapter(this, ads);
		mListView.setAdapter(adapter);
	}

	private void initHeaderView() {
		mHeaderView = LayoutInflater.from(this).inflate(
				type == CHARGE_MONEY ? R.layout.header_red_charged
						: R.layout.header_red_enable, null);

		// Only the current mode's views are looked up and given listeners; the other mode's fields
		// stay null, so onClick only receives ids registered here.
		if (type == CHARGE_MONEY) {
			mSuccessTextView = (TextView) mHeaderView
					.findViewById(R.id.success_tv);
			mChargeEditText = (EditText) mHeaderView.findViewById(R.id.code_et);
			alipayBtn = (Button) mHeaderView.findViewById(R.id.alipay_btn);
			marginView = mHeaderView.findViewById(R.id.mar_top_view);

			mRechargeTextView = (TextView) mHeaderView
					.findViewById(R.id.recharge_money);

			alipayBtn.setOnClickListener(this);

			if (is_enable_charge) {
				mSuccessTextView.setVisibility(View.VISIBLE);
				marginView.setVisibility(View.GONE);
			} else {
				marginView.setVisibility(View.VISIBLE);
				mSuccessTextView.setVisibility(View.GONE);
			}

			mRechargeTextView.setText("您累计充值了" + recharge_total + "元");
		} else {
			mCodeEditText = (EditText) mHeaderView.findViewById(R.id.code_et);
			codeBtn = (Button) mHeaderView.findViewById(R.id.code_btn);
			actBtn = (Button) mHeaderView.findViewById(R.id.act_btn);
			mTelTextView = (TextView) mHeaderView.findViewById(R.id.code_send_tv);

			codeBtn.setOnClickListener(this);
			actBtn.setOnClickListener(this);
		}
	}

	/**
	 * action 1获取验证码的callback
	 */
	@Override
	public void getCheckCode(String errNo, VolleyError error) {
		// On success the 60-second cooldown starts and the notice names the member's mobile, with
		// a generic notice when no Mine object was cached.
		if (error != null) {
			ToastUtil.show(!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg()
					: "网络不给力,获取验证码失败");

		} else {
			start();

			mTelTextView.setVisibility(View.VISIBLE);
			mTelTextView
					.setText(mine != null ? "已发送短信验证码到" + mine.getMobile()
							: "短信验证码已发送");
		}
	}

	/**
	 * action 2激活钱包的callback
	 */
	@Override
	public void doActPackage(boolean activateStatus, VolleyError error) {
		if (error != null) {
			ToastUtil.show(!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg()
					: "网络不给力,激活Acme钱包失败");

		} else {
			ToastUtil.show("激活Acme钱包成功");
			
			// Tells the caller that activation succeeded (request result 119, result_code 1)
			// before this instance is replaced.
			Intent intent = new Intent();
			intent.putExtra("result_code", 1);
			setResult(119, intent);

			// Reopens this activity in recharge mode with is_enable_charge set, then finishes the
			// activation instance.
			Intent activityIntent = new Intent(this, RedChargeActivity.class);
			activityIntent.putExtra(RedChargeActivity.ACTIVITY_HEADER_NAME,
					RedChargeActivity.CHARGE_MONEY);
			activityIntent.putExtra("is_enable_charge", true);
			startActivity(activityIntent);
			finish();
		}
	}

	/**
	 * Adds the typed amount to recharge_total as floats and returns the sum as text, for example
	 * "50" and "100" give "150.0"; it returns "" when either string is empty.
	 */
	private String rechargeMoney() {
		String recharge = "";
		if (!TextUtils.isEmpty(mChargeEditText.getText().toString())
				&& !TextUtils.isEmpty(recharge_total)) {

			Float newFloat = Float.parseFloat(mChargeEditText.getText()
					.toString());
			Float oldFloat = Float.parseFloat(recharge_total);

			recharge = String.valueOf(newFloat + oldFloat);
		}
		return recharge;
	}

	/**
	 * action 3点击充值的callback
	 */
	@Override
	public void doPay(String orderId, String paymentType, VolleyError error) {
		if (error != null) {
			ToastUtil.show(TextUtils.isEmpty(error.getErrMsg()) ? "网络不给力,充值失败" : error
					.getErrMsg());
		} else {
			exchangeOrder = orderId;

			// Does nothing if the type or the order id is empty; type "4" goes to Alipay and any
			// other type goes to WeChat with the member id.
			if (!TextUtils.isEmpty(paymentType)
					&& !TextUtils.isEmpty(exchangeOrder)) {
				// 判断是否用支付宝支付
				if (paymentType.equals("4")) {
					// 支付宝支付
					AlipayPay pay = new AlipayPay(this, exchangeOrder);
					pay.setPayResultListener(alipayListener);
					pay.pay();
				} else {
					// 微信支付
					weChatPayDao = new WeChatPay(this, exchangeOrder,
							mine.getMember_id());
					weChatPayDao.pay();
				}
			}
		}
	}

	/**
	 * activity激活界面获取广告图,成功后返回
	 */
	@Override
	public void doGetImages(List<Advertiste> images) {
		// Shows at most one image per call: index 0 after activation, otherwise index 1 only when
		// at least two arrive. Results are appended without clearing earlier ones.
		if (images != null && !images.isEmpty()) {

			if (is_enable_charge) {
				ads.add(images.get(0));
			} else if (images.size() > 1) {
				ads.add(images.get(1));
			}

			Logger.debug(TAG, "－－－－长度 = " + ads.size());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Accepts any text that Float.parseFloat parses, so signs and exponents count as numbers too.
	 */
	private boolean isNumber(String text) {
		try {
			Float.parseFloat(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alipay_btn:
			// Checks run in order: empty, not a number, below 1, for example "0.5" is refused and
			// "1" passes. Only then does it request an order, always with payment type "4".
			if (TextUtils.isEmpty(mChargeEditText.getText().toString())) {
				ToastUtil.show("请输入充值金额");
			} else if (!isNumber(mChargeEditText.getText().toString())) {
				ToastUtil.show("请输入充值金额");
			} else if (Float.parseFloat(mChargeEditText.getText().toString()) < 1) {
				ToastUtil.show("充值金额至少要大于1元嗝！");
			} else {
				dao.recharge(mChargeEditText.getText().toString(), "4");
			}
			break;
		case R.id.code_btn:
			// While the cooldown runs, taps only show a toast and no request is sent.
			if (isCanClick) {
				dao.sendCheckCode();
			} else {
				ToastUtil.show("60秒内只能发送一次短信,请稍候..");
			}
			break;
		case R.id.act_btn:
			if (TextUtils.isEmpty(mCodeEditText.getText().toString())) {
				ToastUtil.show("请先输入验证码");
			} else {
				dao.activatePackage(mCodeEditText.getText().toString());
			}
			break;

		default:
			break;
		}
	}

	class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeBtn.setText("获取验证码");
			codeBtn.setBackgroundResource(R.drawable.pink_bg_selector);
			isCanClick = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, taken mod 60 and padded to two digits. For example 59000 ms
			// gives "59", and 60000 ms gives 0, which becomes "00" and shows as empty brackets.
			String msecond = millisUntilFinished / 1000 % 60 + "";
			if (msecond.length() == 1) {
				msecond = "0" + msecond;
			}
			codeBtn.setText("重新获取("
					+ (msecond.equals("00") ? "" : msecond) + ")");
		}
	}

	/**
	 * A failed Alipay result is ignored, so the user stays on the screen and can try again.
	 */
	AlipayPay.PayResultListener alipayListener = new AlipayPay.PayResultListener() {

		@Override
		public void onResult(boolean isSuccess) {
			if (isSuccess) {

				Intent intent = new Intent();
				intent.putExtra("charge_money_num", mChargeEditText.getText()
						.toString());
				intent.putExtra("total_money_now", rechargeMoney());
				setResult(111, intent);
				finish();
			}

		}

	};

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer touch codeBtn once the activity is gone.
		if (mDownTimer != null) {
			mDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info(TAG, "---微信支付结果 ＝ " + WeChatPay.payResult);
		// The flag is static and is cleared in onCreate and here before finishing, so one WeChat
		// payment ends only one recharge screen.
		if (WeChatPay.payResult) {
			// 重置支付结果
			WeChatPay.payResult = false;

			Intent intent = new Intent();
			intent.putExtra("charge_money_num", mChargeEditText.getText()
					.toString());
			intent.putExtra("total_money_now", rechargeMoney());
			setResult(111, intent);
			finish();
		}
	}

}
