/*
 * Lets a signed-in user change the account's mobile number: the current number is shown, then a
 * verification code is requested for the new number, and the code is submitted with the password.
 * Requesting a code starts a 60-second countdown on the code button, which stays unclickable until
 * the countdown ends or the request fails. A successful change is followed by a profile reload,
 * which is stored in the application object map under "mine" before returning to the main screen.
 * Each request registers its tag with addVolleyTag, and every callback returns early once the
 * activity is finishing.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.FileDigestUtil;
import com.android.pba.util.MineLoader;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Mine;
import com.android.pba.module.base.PBABaseActivity;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置-修改手机号
 */
public class SetModifyPhoneActivity extends PBABaseActivity implements View.OnClickListener {
    private TextView currentPhoneTextView;
    private EditText passwordEditText;
    private EditText targetPhoneEditText;
    private EditText checkedCodeEditText;
    private TextView getCodeView;
    private View submitView;

    private LoadDialog mLoadDialog;
    /**
     * The countdown from the latest code request; doGetCode replaces it, and onDestroy cancels it
     * so its callbacks stop touching views after the screen is gone.
     */
    private CountDownTimer mCodeTimer;

    /**
     * Filled only after a successful profile reload in doGetMineInfos; nothing in this class reads
     * it back.
     */
    Mine mine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_modify);

        initView();
        mLoadDialog = new LoadDialog(this);
    }

    @Override
    protected void onDestroy() {
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        initToolbar("修改账号");

        currentPhoneTextView = (TextView) findViewById(R.id.txt_current_phone);
        getCodeView = (TextView) findViewById(R.id.txt_get_code);
        getCodeView.setOnClickListener(this);

        passwordEditText = (EditText) findViewById(R.id.edt_password);
        targetPhoneEditText = (EditText) findViewById(R.id.edt_target_phone);
        checkedCodeEditText = (EditText) findViewById(R.id.edt_checked_code);

        submitView = findViewById(R.id.btn_submit);
        submitView.setOnClickListener(this);

        // Fills the current-number label asynchronously; until the callback runs, the label keeps
        // its layout text.
        new MineLoader().loadMine(new MineLoader.MineCallback() {
            @Override
            public void onMineLoaded(Mine mine) {
                String phone = mine.getMobile();
                currentPhoneTextView.setText("当前账号 " + phone);
            }
        });

        // Sets the pink background that marks the code button as usable, the same look that
        // onFinish and the error path restore.
        getCodeView.setBackgroundResource(R.drawable.corner_pink_shape_5);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_get_code:     // 获取验证码
                // Both fields are checked before any network call because the code request sends
                // the new number and the password digest together.
                if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    ToastUtils.showShortToast("请输入密码");
                } else if (TextUtils.isEmpty(targetPhoneEditText.getText().toString())) {
                    ToastUtils.showShortToast("请输入新手机号码");
                } else {
                    doGetCode();
                }
                break;
            case R.id.btn_submit:       // 提交按钮
                // Submission also needs the code, checked last, so the toast always names the
                // first empty field in password, number, code order.
                if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    ToastUtils.showShortToast("请输入密码");
                } else if (TextUtils.isEmpty(targetPhoneEditText.getText().toString())) {
                    ToastUtils.showShortToast("请输入新手机号码");
                } else if (TextUtils.isEmpty(checkedCodeEditText.getText().toString())) {
                    ToastUtils.showShortToast("请输入验证码");
                } else {
                    doModifyPhone();
                }
                break;
            default:
                break;
        }
    }

    private void doGetCode() {
        // The timer is built before the request but only started on success, so a failed request
        // never leaves the button locked in countdown.
        final CountDownTimer timer = mCodeTimer = new CodeCountDownTimer(60000, 1000);

        mLoadDialog.show();

        // 参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", targetPhoneEditText.getText().toString());
        // The password is sent only as the digest from FileDigestUtil.stringMd5, never as typed;
        // doModifyPhone digests it the same way.
        params.put("password", FileDigestUtil.stringMd5(passwordEditText.getText().toString()));

        final String TAG = "SetModifyPhoneActivity_doGetCode";
        VolleyManager.getInstance().postSigned("https://app.shop.example/api/user/updatemobilesendcode/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // A late response after the activity is finishing is ignored, so the dialog and
                // views of a closing screen are not touched.
                if (isFinishing()) {
                    return;
                }

                mLoadDialog.dismiss();

                // Starting the timer gives an immediate onTick, which greys the button and makes
                // it unclickable for 60 seconds.
                timer.start();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }

                // Restores the button to its ready state by hand, mirroring onFinish, because the
                // cancelled timer will not call onFinish.
                timer.cancel();
                getCodeView.setText("获取验证码");
                getCodeView.setBackgroundResource(R.drawable.corner_pink_shape_5);
                getCodeView.setClickable(true);

                mLoadDialog.dismiss();

                // A server error number means the message came from the server and is shown as is;
                // otherwise an empty message falls back to the poor-network text.
                if (!TextUtils.isEmpty(error.getErrNo())) {
                    ToastUtils.showShortToast(error.getErrMsg());
                } else {
                    ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                }
            }
        }, TAG);
        // Registering the tag with the base activity ties this request to the tag passed to
        // postSigned.
        addVolleyTag(TAG);
    }

    private void doModifyPhone() {
        mLoadDialog.show();

        // 参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", targetPhoneEditText.getText().toString());
        params.put("password", FileDigestUtil.stringMd5(passwordEditText.getText().toString()));
        params.put("code", checkedCodeEditText.getText().toString());

        final String TAG = "SetModifyPhoneActivity_doModifyPhone";
        VolleyManager.getInstance().postSigned("https://app.shop.example/api/user/updatemobile/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (isFinishing()) {
                    return;
                }

                // Records the account-change analytics event before the profile reload, so it is
                // logged even if that reload later fails.
                ZhugeAnalytics.trackEvent(R.string.zhuge_change_account);

                // The loading dialog stays open here; it is dismissed only when the profile
                // request finishes.
                doGetMineInfos();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }

                mLoadDialog.dismiss();

                if (!TextUtils.isEmpty(error.getErrNo())) {
                    ToastUtils.showShortToast(error.getErrMsg());
                } else {
                    ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                }
            }
        }, TAG);
        addVolleyTag(TAG);
    }

    private void doGetMineInfos() {
        final String TAG = "SetModifyPhoneActivity_doGetMineInfos";
        VolleyManager.getInstance().getSimple("https://app.shop.example/api/my/info/v/2/",
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }

                        mLoadDialog.dismiss();

                        // An empty response only dismisses the dialog, with no toast and no
                        // navigation, leaving the user on this screen.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            mine = new Gson().fromJson(response, Mine.class);

                            // Replaces the cached profile under "mine", so screens reading that
                            // map see the new number.
                            UIApplication.getInstance().getObjMap().put("mine", mine);

                            ToastUtils.showShortToast("账号修改成功");

                            Intent intent = new Intent(SetModifyPhoneActivity.this, MainActivity.class);
                            // The "jump2mine" extra is passed to MainActivity under the "jump"
                            // key.
                            intent.putExtra("jump", "jump2mine");
                            startActivity(intent);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }

                        mLoadDialog.dismiss();

                        ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                    }
                },
                TAG);
        addVolleyTag(TAG);
    }

    /**
     * 倒计时器
     */
    class CodeCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeView.setText("获取验证码");
            getCodeView.setBackgroundResource(R.drawable.corner_pink_shape_5);
            getCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, taken modulo 60; for example 59000 ms gives 59 and 5000 ms gives
            // 5, which the next step pads to "05".
            String sTemp = millisUntilFinished / 1000 % 60 + "";
            if (sTemp.length() == 1) {
                sTemp = "0" + sTemp;
            }
            // A count of "00" shows empty parentheses; this happens when 60000 ms gives 60 % 60 =
            // 0, or when less than a second is left.
            getCodeView.setText("重新获取(" + (sTemp.equals("00") ? "" : sTemp) + ")");
            getCodeView.setBackgroundResource(R.drawable.corner_bg_gray_shape_5);
            // Disabling the button on every tick keeps a second code request from starting while
            // the countdown runs.
            getCodeView.setClickable(false);
        }
    }
}
