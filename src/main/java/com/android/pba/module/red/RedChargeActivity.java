/*
 * Serves two modes chosen by the int extra under ACTIVITY_HEADER_NAME: topping up the wallet
 * through Alipay, or activating it with an SMS code. onCreate reads the intent extras, inflates
 * the matching header and list, then gives a WalletBalanceDao this activity as its
 * WalletActionListener and asks it for images. The dao's callbacks (getCheckCode, doActPackage,
 * doPay, doGetImages) then drive the UI. A successful activation reopens this same activity in
 * charge mode with is_enable_charge set and closes the current one. A successful payment in charge
 * mode returns result 111 with the entered amount and the new running total.
 */
package com.android.pba.module.red;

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
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.RedImageAdapter;
import com.android.pba.entity.Advertiste;
import com.android.pba.entity.Mine;
import com.android.pba.executive.AlipayPayer;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class RedChargeActivity extends PBABaseActivity implements View.OnClickListener, WalletActionListener {
    static final String TAG = RedChargeActivity.class.getSimpleName();
    /**
     * Values of the ACTIVITY_HEADER_NAME extra; every branch tests only type == CHARGE_MONEY, so
     * any other value gets the activation layout.
     */
    public static final int CHARGE_MONEY = 1;       // 充值
    public static final int ACCOUNT_ENABLE = 2;     // 激活钱包
    public static final String ACTIVITY_HEADER_NAME = "activity_header_name";

    private RedImageAdapter adapter;
    private LoadMoreListView mListView;
    /**
     * Backing list shared with RedImageAdapter; doGetImages appends at most one entry per call and
     * then notifies the adapter.
     */
    private List<Advertiste> ads = new ArrayList<Advertiste>();

    private View mHeaderView;
    private EditText mCodeEditText;
    private EditText mChargeEditText;
    private Button codeBtn;
    private Button alipayBtn;
    private Button actBtn;
    private TextView mTelTextView;
    private TextView mSuccessTextView;
    private View marginView;
    private TextView mRechargeTextView; // 累计充值金额总多少元

    private Mine mine;
    /**
     * True when the caller arrives right after activation; it shows the success text in place of
     * the top spacer and picks the first image instead of the second.
     */
    private boolean is_enable_charge;

    private WalletBalanceDao dao;
    private int type;
    /**
     * Total already recharged, as a decimal string; onCreate sets it to "0" when
     * VolleyManager.isEmptyResponse reports the extra empty.
     */
    private String recharge_total;
    private String exchangeOrder;
    private SmsCodeTimer mDownTimer;

    /**
     * Drives the cooldown text on codeBtn; codeBtn is only inflated in activation mode, so the
     * timer is only started there.
     */
    class SmsCodeTimer extends CountDownTimer {

        public SmsCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds left modulo 60, zero-padded to two digits: 59400 ms gives 59 and "59", while
            // 5200 ms gives 5 and "05"; "00" shows as empty parentheses.
            String sec = (millisUntilFinished / 1000L % 60L) + "";
            if (sec.length() == 1)
                sec = "0" + sec;
            codeBtn.setText("重新获取(" + (sec.equals("00")?"":sec) + ")");
        }

        @Override
        public void onFinish() {
            codeBtn.setText("获取验证码");
            codeBtn.setBackgroundResource(R.drawable.pink_bg_selector);
            // Re-enables sending; onClick checks this flag before calling fetchCheckCode.
            isCanClick = true;
        }
    }

    /**
     * Allows one SMS request per cooldown: start() clears it and the timer's onFinish sets it
     * again.
     */
    boolean isCanClick = true;

    private void start() {
        isCanClick = false;
        // Cancelling the earlier timer keeps two countdowns from writing to codeBtn at once.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }

        // Sixty seconds in one-second ticks.
        mDownTimer = new SmsCodeTimer(1000 * 60L, 1000L);
        mDownTimer.start();
        codeBtn.setBackgroundResource(R.drawable.check_num_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_image);

        type = getIntent().getIntExtra(ACTIVITY_HEADER_NAME, CHARGE_MONEY);
        is_enable_charge = getIntent().getBooleanExtra("is_enable_charge", false);
        recharge_total = getIntent().getStringExtra("charge_total_money");
        recharge_total = VolleyManager.getInstance().isEmptyResponse(recharge_total) ? "0" : recharge_total;
        // Current user from the application's shared object map; it may be null, and getCheckCode
        // then shows a message without a phone number.
        mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");

        // The header must exist before initView, which adds it to the list view.
        initHeaderView();
        initView();
        // The listener is set before loadWalletImages so the result reaches doGetImages.
        dao = new WalletBalanceDao(this);
        dao.setActionListener(this);
        dao.loadWalletImages();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish do not change the button after the screen is
        // destroyed.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        initToolbar(type == CHARGE_MONEY ? "充值" : "激活钱包");
        mListView = (LoadMoreListView) findViewById(R.id.red_lv);
        mListView.addHeaderView(mHeaderView);
        adapter = new RedImageAdapter(RedChargeActivity.this, ads);
        mListView.setAdapter(adapter);
    }

    private void initHeaderView() {
        mHeaderView = LayoutInflater.from(this).inflate(
                type == CHARGE_MONEY ? R.layout.header_red_charged : R.layout.header_red_enable, null);
        // Only the views of the inflated layout are looked up; the other mode's fields stay null,
        // so each callback reads only the views of its own mode.
        if (type == CHARGE_MONEY) {
            mSuccessTextView = (TextView) mHeaderView.findViewById(R.id.success_tv);
            mChargeEditText = (EditText) mHeaderView.findViewById(R.id.code_et);
            alipayBtn = (Button) mHeaderView.findViewById(R.id.alipay_btn);
            marginView = mHeaderView.findViewById(R.id.mar_top_view);
            mRechargeTextView = (TextView) mHeaderView.findViewById(R.id.recharge_money);
            alipayBtn.setOnClickListener(this);
            if (is_enable_charge) {
                mSuccessTextView.setVisibility(View.VISIBLE);
                marginView.setVisibility(View.GONE);
            } else {
                marginView.setVisibility(View.VISIBLE);
                mSuccessTextView.setVisibility(View.GONE);
            }
            mRechargeTextView.setText("您累计充值了"+recharge_total+"元");
        } else {
            mCodeEditText = (EditText) mHeaderView.findViewById(R.id.code_et);
            codeBtn = (Button) mHeaderView.findViewById(R.id.code_btn);
            actBtn = (Button) mHeaderView.findViewById(R.id.act_btn);
            mTelTextView = (TextView) mHeaderView.findViewById(R.id.code_send_tv);
            codeBtn.setOnClickListener(this);
            actBtn.setOnClickListener(this);
        }
    }

    @Override
    public void getCheckCode(String json, VolleyError error) {
        // On failure, shows the server's message or a fallback. On success, starts the cooldown
        // and reveals the "sent" notice, naming the user's mobile when mine is known.
        if (error != null) {
            ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ?
                    "网络不给力,获取验证码失败" : error.getErrMsg());
        } else {
            start();
            mTelTextView.setVisibility(View.VISIBLE);
            mTelTextView.setText(mine != null ?
                    "已发送短信验证码到" + mine.getMobile() :
                    "短信验证码已发送");
        }
    }

    @Override
    public void doActPackage(boolean b, VolleyError error) {
        if (error != null) {
            // On success, sets result 119 with result_code 1 for the caller. It then starts this
            // activity again in charge mode with is_enable_charge true and finishes this instance.
            ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ?
                    "网络不给力,激活Lumo钱包失败" : error.getErrMsg());
        } else {
            ToastUtils.showShortToast("激活Lumo钱包成功");
            Intent intent = new Intent();
            intent.putExtra("result_code", 1);
            setResult(119, intent);
            Intent intent1 = new Intent(RedChargeActivity.this, RedChargeActivity.class);
            intent1.putExtra(RedChargeActivity.ACTIVITY_HEADER_NAME, CHARGE_MONEY);
            intent1.putExtra("is_enable_charge", true);
            startActivity(intent1);
            finish();
        }
    }

    /**
     * @return 获取充值金额总数
     */
    private String rechargeMoney() {
        // Adds the entered amount to recharge_total as floats and returns the sum as a string, or
        // "" when either is empty. For example, "50" plus "120.5" gives "170.5", and "50" plus "0"
        // gives "50.0".
        Float modifyMoney;
        String totalMoneyNow = "";
        if (!TextUtils.isEmpty(mChargeEditText.getText().toString()) &&
                !TextUtils.isEmpty(recharge_total)) {
            modifyMoney = Float.parseFloat(mChargeEditText.getText().toString());
            Float totalChargeMoney = Float.parseFloat(recharge_total);
            totalMoneyNow = String.valueOf(modifyMoney + totalChargeMoney);
        }
        return totalMoneyNow;
    }

    @Override
    public void doPay(String exchangeOrder, String payType, VolleyError error) {
        // Stores the order id from the dao. Alipay is launched with alipayListener only when the
        // order is non-empty and the pay type is "4", the type onClick sends.
        if (error != null) {
            ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ?
                    "网络不给力,充值失败" : error.getErrMsg());
        } else {
            this.exchangeOrder = exchangeOrder;
            if (!TextUtils.isEmpty(payType) && !TextUtils.isEmpty(this.exchangeOrder) && payType.equals("4")) {
                AlipayPayer alipayPayer = new AlipayPayer(this, this.exchangeOrder);
                alipayPayer.setListener(alipayListener);
                alipayPayer.pay2();
            }
        }
    }

    @Override
    public void doGetImages(List<Advertiste> imageList) {
        if (imageList != null && !imageList.isEmpty()) {
            // Picks the image for the mode: the first after activation, otherwise the second. A
            // one-image list adds nothing in the second case.
            if (is_enable_charge) {
                ads.add(imageList.get(0));
            } else if (imageList.size() > 1) {
                ads.add(imageList.get(1));
            }
            Logger.logDebug(TAG, "－－－－长度 = " + ads.size() + "");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.alipay_btn:
                // Empty or non-numeric text gets the same prompt, and amounts below 1 are refused.
                // Otherwise the raw text goes to the dao with pay type "4", so "0.5" is refused
                // and "1" is sent.
                if (TextUtils.isEmpty(mChargeEditText.getText().toString())) {
                    ToastUtils.showShortToast("请输入充值金额");
                } else {
                    Float chargeMoney;
                    try {
                        chargeMoney = Float.parseFloat(mChargeEditText.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtils.showShortToast("请输入充值金额");
                        // Leaves the switch at once, so the recharge call is skipped.
                        break;
                    }
                    if (chargeMoney < 1f) {
                        ToastUtils.showShortToast("充值金额至少要大于1元嗝！");
                    } else {
                        dao.recharge(mChargeEditText.getText().toString(), "4");
                    }
                }
                break;
            case R.id.code_btn:
                // While the cooldown runs, a press only shows the wait message and sends no
                // request.
                if (isCanClick)
                    dao.fetchCheckCode();
                else
                    ToastUtils.showShortToast("60秒内只能发送一次短信,请稍候..");
                break;
            case R.id.act_btn:
                if (TextUtils.isEmpty(mCodeEditText.getText().toString())) {
                    ToastUtils.showShortToast("请先输入验证码");
                } else {
                    dao.activatePackage(mCodeEditText.getText().toString());
                }
                break;
        }
    }

    /**
     * Runs when Alipay returns. On success it sets result 111 with the entered amount and
     * rechargeMoney's new total, then closes; on failure the screen stays open with no message.
     */
    AlipayPayer.PayResultListener alipayListener = new AlipayPayer.PayResultListener() {
        @Override
        public void onPayResult(boolean isSuccess) {
            if (isSuccess) {
                Intent intent = new Intent();
                intent.putExtra("charge_money_num", mChargeEditText.getText().toString());
                intent.putExtra("total_money_now", rechargeMoney());
                setResult(111, intent);
                finish();
            }
        }
    };
}
