/*
 * Lets the user change the account phone number by entering a password, a new number and a
 * verification code. The "get code" view validates the password and new number, then posts them to
 * the send-code endpoint and runs a 60-second SendCodeTimer that keeps that view disabled.
 * Submitting validates all three fields, posts them to the update endpoint, then reloads the
 * profile, stores it in the application attributes under "mine" and opens MainActivity. The
 * sendCodeTimer field is shared between the request callbacks and onDestroy, so a late response
 * cannot start a countdown for a stale or destroyed screen.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.a.LoadingDialog;
import com.android.pba.d.ApiRequest;
import com.android.pba.d.RequestManager;
import com.android.pba.entity.Mine;
import com.android.pba.g.LogUtil;
import com.android.pba.g.PasswordUtil;
import com.android.pba.g.ToastUtil;
import com.android.pba.g.UserInfoLoader;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SetModifyPhoneActivity extends BaseFragmentActivity_ implements View.OnClickListener {
    private TextView           getCodeView;
    private LoadingDialog      loadingDialog;
    private EditText           passwordInput;
    private EditText           targetPhoneInput;
    private EditText           checkedCodeInput;
    private TextView           currentPhoneView;
    private View               submitButton;
    /**
     * Set only after a successful profile reload in fetchUserInfo; the loader callback in
     * initViews gets its own parameter and leaves this field untouched.
     */
    Mine                       mine;
    /**
     * Holds the timer created by the most recent send-code request, or null once the activity is
     * destroyed.
     */
    private SendCodeTimer      sendCodeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_modfy_phone);
        initViews();
        // Created after initViews, so it must exist before any click can reach requestSendCode or
        // submitModifyPhone, both of which show it.
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so onTick and onFinish no longer touch the views of a finished
        // activity; clearing the field also stops a pending send-code response from starting its
        // timer.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
            sendCodeTimer = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_title)).setText("修改账号");
        currentPhoneView = (TextView) findViewById(R.id.txt_current_phone);
        getCodeView = (TextView) findViewById(R.id.txt_get_code);
        getCodeView.setOnClickListener(this);
        passwordInput = (EditText) findViewById(R.id.edt_password);
        targetPhoneInput = (EditText) findViewById(R.id.edt_target_phone);
        checkedCodeInput = (EditText) findViewById(R.id.edt_checked_code);

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        UserInfoLoader userInfoLoader = new UserInfoLoader();
        // The loaded Mine is used only to show the current number.
        userInfoLoader.load(new UserInfoLoader.UserInfoCallback() {

            @Override
            public void onLoaded(Mine mine) {
                String mobile = mine.getMobile();
                currentPhoneView.setText("当前账号 " + mobile);
            }
        });
        // Starts the code view in its enabled pink style, the same style onFinish and the
        // send-code error path restore.
        getCodeView.setBackgroundResource(R.drawable.corner_pink_shape_5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;

            case R.id.txt_get_code:
                // Only the password and new number are checked here; the code field is required
                // only on submit.
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    ToastUtil.show("请输入密码");
                } else if (TextUtils.isEmpty(targetPhoneInput.getText().toString())) {
                    ToastUtil.show("请输入新手机号码");
                } else {
                    requestSendCode();
                }
                break;

            case R.id.btn_submit:
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    ToastUtil.show("请输入密码");
                } else if (TextUtils.isEmpty(targetPhoneInput.getText().toString())) {
                    ToastUtil.show("请输入新手机号码");
                } else if (TextUtils.isEmpty(checkedCodeInput.getText().toString())) {
                    ToastUtil.show("请输入验证码");
                } else {
                    submitModifyPhone();
                }

                break;

            default:
                break;
        }

    }

    private void requestSendCode() {
        // 60 * 1000 ms total with 1000 ms ticks gives a countdown of about sixty once-per-second
        // updates.
        final SendCodeTimer timer = new SendCodeTimer(60 * 1000, 1000);
        // The view is not disabled until the first tick, so a second click while the request is
        // pending replaces this field; only the newest timer then passes the identity check in
        // onResponse.
        sendCodeTimer = timer;
        loadingDialog.show();
        // method 1 = POST
        StringRequest request = new StringRequest(1, "https://user.service.example/api/user/updatemobilesendcode/", new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                loadingDialog.dismiss();
                // Starts the countdown only if no newer request replaced this timer and onDestroy
                // has not cleared the field.
                if (sendCodeTimer == timer) {
                    timer.start();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Restores the enabled look and clickability directly, since a cancelled timer
                // never calls onFinish.
                timer.cancel();
                getCodeView.setText("获取验证码");
                getCodeView.setBackgroundResource(R.drawable.corner_pink_shape_5);
                getCodeView.setClickable(true);
                loadingDialog.dismiss();

                if (!TextUtils.isEmpty(volleyError.a())) {
                    ToastUtil.show(volleyError.b());
                } else {
                    ToastUtil.show(TextUtils.isEmpty(volleyError.b()) ? "您的网络不给力" : volleyError.b());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", targetPhoneInput.getText().toString());
                map.put("password", PasswordUtil.encrypt(passwordInput.getText().toString()));

                return map;
            }
        };

        RequestManager.getInstance().add(request);
    }

    private void submitModifyPhone() {
        // The dialog stays up after a successful update and is dismissed only when fetchUserInfo
        // completes, so the user waits through both requests.
        loadingDialog.show();
        // method 1 = POST
        StringRequest request = new StringRequest(1, "https://user.service.example/api/user/updatemobile/", new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                fetchUserInfo();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(volleyError.a())) {
                    ToastUtil.show(volleyError.b());
                } else {
                    ToastUtil.show(TextUtils.isEmpty(volleyError.b()) ? "您的网络不给力" : volleyError.b());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", targetPhoneInput.getText().toString());
                map.put("password", PasswordUtil.encrypt(passwordInput.getText().toString()));
                map.put("code", checkedCodeInput.getText().toString());
                return map;
            }
        };

        RequestManager.getInstance().add(request);
    }

    private void fetchUserInfo() {
        RequestQueue mQueue = RequestManager.getInstance();
        ApiRequest apiRequest = ApiRequest.getInstance();
        // ApiRequest is a shared instance, so the URL is set right before build() reads it in the
        // constructor below.
        apiRequest.setUrl("https://app.service.example/api/my/info/v/2/");

        // The three-argument Volley StringRequest constructor sends a GET.
        StringRequest stringRequest = new StringRequest(apiRequest.build(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                // With an empty response nothing is stored and no navigation happens; only a log
                // line is written.
                if (ApiRequest.isEmpty(response)) {
                    LogUtil.log("BaseFragmentActivity_", "data is empty");

                } else {
                    mine = new Gson().fromJson(response, Mine.class);
                    UIApplication.getInstance().getAttributes().put("mine", mine);
                    ToastUtil.show("账号修改成功");
                    Intent intent = new Intent(SetModifyPhoneActivity.this, MainActivity.class);
                    // The "jump2mine" extra is passed so MainActivity can react to it on arrival.
                    intent.putExtra("jump", "jump2mine");
                    startActivity(intent);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.show(TextUtils.isEmpty(error.b()) ? "您的网络不给力" : error.b());
            }
        });
        mQueue.add(stringRequest);
    }

    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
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
            // Whole seconds left, despite the name; for 45300 ms it gives 45.
            long mins = millisUntilFinished / 1000;
            // Two-digit padding: 5200 ms gives 5, shown as "05"; a value of 60000 ms gives 60 % 60
            // = 0, padded to "00", which the next line shows as empty parentheses.
            String str_count_down = mins % 60 + "";
            if (str_count_down.length() == 1) {
                str_count_down = "0" + str_count_down;
            }
            getCodeView.setText("重新获取(" + (str_count_down.equals("00") ? "" : str_count_down) + ")");
            getCodeView.setBackgroundResource(R.drawable.corner_bg_gray_shape_5);
            // Disabled on every tick, and re-enabled only by onFinish or the send-code error path.
            getCodeView.setClickable(false);
        }
    }

}
