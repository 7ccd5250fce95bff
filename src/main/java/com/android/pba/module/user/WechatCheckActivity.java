/*
 * Binds a phone number to a WeChat sign-in by checking an SMS code, in one of two modes chosen by
 * the BIND_PHONE extra: merging the phone into the current account, or verifying the code with the
 * WeChat user info to log in. A click on the code button runs doGetCode, whose success starts a
 * 60-second CodeCountDownTimer that blocks resends through the shared isCanClick flag. In login
 * mode, doCheckCode stores the returned sso, optionally reports the third-party token, fires the
 * login event, then getMineInfos fetches the profile and mineQuery sends the user to
 * MineInfoActivity or MainActivity. Each network callback checks isFinishing before touching the
 * dialog or views, and every request registers its tag with addVolleyTag.
 */
package com.android.pba.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.MineInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.QqServiceHelper;
import com.android.pba.util.Logger;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Asynchroniztion;
import com.android.pba.entity.Mine;
import com.android.pba.entity.ThirdLoginEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatCheckActivity extends PBABaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read in onCreate; when true the screen runs bindPhone and asks for a
     * "mobilebin" code, and when missing it defaults to false, the login flow.
     */
    public static final String BIND_PHONE = "bind_phone";
    private EditText       mTelEditText;
    private EditText       mCodeEidtText;
    private TextView       mCustomerTextView;
    private Button         mCodeButton;
    private Button         mNextButton;
    private EditText       mRecommendEt;
    /**
     * Replaced on every successful code request and cancelled in onDestroy, so at most one timer
     * writes to the code button.
     */
    private CodeCountDownTimer mDownTimer;
    /**
     * Set false by start() and back to true by the timer's onFinish; while false, the code button
     * only shows the wait toast. Left package-private because the inner timer class writes it.
     */
    boolean isCanClick = true;

    private LoadDialog mDialog;
    /**
     * Read from the "wechat_info_class" extra; may be null, in which case doCheckCode omits the
     * wxuserinfo parameter.
     */
    private ThirdLoginEntity wechatLogin;
    boolean isFromAccount;

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from updating the button after the screen is
        // destroyed.
        if (null != mDownTimer) {
            mDownTimer.cancel();
        }
        mDownTimer = null;
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_check);
        // Must be read before initView, which uses it to decide whether the referrer row is shown.
        isFromAccount = getIntent().getBooleanExtra(BIND_PHONE, false);
        initView();
        wechatLogin = (ThirdLoginEntity) getIntent().getSerializableExtra("wechat_info_class");

    }

    private void initView() {
        initToolbar("绑定手机");
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.pba_color_red));
        ((TextView) findViewById(R.id.header_name)).setTextColor(ContextCompat.getColor(this,R.color
                .pba_color_white));
        mTelEditText = (EditText) findViewById(R.id.register_name_edit);
        mCodeEidtText = (EditText) findViewById(R.id.code_input);
        mCodeButton = (Button) findViewById(R.id.get_again);
        mNextButton = (Button) findViewById(R.id.register_btn);
        mCustomerTextView = (TextView) findViewById(R.id.register_customer_text);
        mRecommendEt = (EditText) findViewById(R.id.register_recommend_edit);

        mCodeButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mCustomerTextView.setOnClickListener(this);
        mDialog = new LoadDialog(this);

        // The referrer field is only sent by doCheckCode, so it is hidden in bind mode, where
        // bindPhone ignores it.
        if (isFromAccount) {
            findViewById(R.id.ll_recommend_people).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_recommend_people).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_again:
                // Prevents a second SMS request while the countdown from the last successful send
                // is still running.
                if(isCanClick) {
                    doGetCode();
                } else {
                    ToastUtils.showShortToast("60秒内只能发送一次短信,请稍候..");
                }
                break;
            case R.id.register_btn:
                // The same button posts to the merge endpoint in bind mode and to the code-check
                // endpoint otherwise.
                if(isFromAccount) {
                    bindPhone();
                } else {
                    doCheckCode();
                }
                break;
            case R.id.register_customer_text:
                QqServiceHelper.showQqService(this);
                break;
        }
    }



    // 绑定手机号
    private void bindPhone() {

        // Checks run in order: empty phone, phone format, empty code; the first failure shows a
        // toast and returns before the dialog is shown or any request is sent.
        if(TextUtils.isEmpty(mTelEditText.getText().toString())) {
            ToastUtils.showShortToast("请输入手机号");
            return;
        }
        if(!TextFormatUtils.isValidPhoneNumber(mTelEditText.getText().toString())) {
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }
        if(TextUtils.isEmpty(mCodeEidtText.getText().toString())) {
            ToastUtils.showShortToast("请输入验证码");
            return;
        }
        // Shown before the request; both the success and the error callback dismiss it.
        mDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mTelEditText.getText().toString());
        params.put("mobilecode", mCodeEidtText.getText().toString());

        VolleyManager.getInstance().post("https://service.example/api/weixinopenid/usermerge/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Callbacks may arrive after the user has left; the guard skips all UI work then.
                if (!isFinishing()) {
                    mDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(response);
                        String sso = object.optString("sso");
                        String member_id = object.optString("member_id");
                        // An empty sso leaves any stored value unchanged. A member_id updates the
                        // cached "mine" profile only if one is already in the object map.
                        if(!TextUtils.isEmpty(sso)) {
                            UIApplication.mSharePreference.putString("sso", sso);
                        }
                        if(!TextUtils.isEmpty(member_id)) {
                            Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
                            if(null != mine) {
                                mine.setMobile(mTelEditText.getText().toString());
                                mine.setMember_id(member_id);
                            }
                        }
                        // The activity closes only when the body parses as JSON. On a
                        // JSONException the dialog is already gone and the screen stays open with
                        // a failure message.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast("绑定手机失败！");
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (!isFinishing()) {
                    mDialog.dismiss();
                    // A null error gives the bare failure text; otherwise the server message is
                    // appended to it.
                    ToastUtils.showShortToast(error == null ? "绑定手机失败！" : "绑定手机失败！" + error.getErrMsg());
                }
            }
        }, "WechatCheckActivity_bindPhone");
        // Same tag string as the one passed to post above.
        addVolleyTag("WechatCheckActivity_bindPhone");
    }

    private void start() {
        // The flag is cleared first and any running timer is cancelled, so two timers never count
        // down on the button at once; the new one runs 60000 ms with 1000 ms ticks.
        isCanClick = false;
        if(mDownTimer != null) {
            mDownTimer.cancel();
        }
        mDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        mDownTimer.start();
        // Greyed background during the countdown; onFinish restores pink_bg_selector.
        mCodeButton.setBackgroundResource(R.drawable.check_num_bg);
    }

    // 请求验证码
    private void doGetCode() {
        if(TextUtils.isEmpty(mTelEditText.getText().toString())) {
            ToastUtils.showShortToast("请输入手机号");
            return;
        }
        if(!TextFormatUtils.isValidPhoneNumber(mTelEditText.getText().toString())) {
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }
        mDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mTelEditText.getText().toString());
        // Bind mode sends the fixed type "mobilebin"; login mode copies the type from the "entity"
        // extra and sends no type at all when that extra is missing.
        if(isFromAccount) {
            params.put("type", "mobilebin");
        } else {
            ThirdLoginEntity entity = (ThirdLoginEntity) getIntent().getSerializableExtra("entity");
            if(null != entity) {
                params.put("type", entity.getType());
            }
        }

        VolleyManager.getInstance().post("https://service.example/api/weixinopenid/getwxcode/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Any success response counts as sent; the body is not inspected. The countdown
                // starts only here, so a failed request leaves the button clickable.
                if (!isFinishing()) {
                    mDialog.dismiss();

                        ToastUtils.showShortToast("验证码已发送，请注意查收！");
                        start();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError err) {
                if (!isFinishing()) {
                    mDialog.dismiss();
                    // Shows the server's message when there is one, otherwise a generic network
                    // message.
                    ToastUtils.showShortToast(err != null && !TextUtils.isEmpty(err.getErrMsg()) ? err.getErrMsg() : "您的网络不给力");

                }
            }
        }, "WechatCheckActivity_doGetCode");

        addVolleyTag("WechatCheckActivity_doGetCode");
    }

    // 请求校验验证码
    private void doCheckCode() {
        if(TextUtils.isEmpty(mTelEditText.getText().toString())) {
            ToastUtils.showShortToast("请输入手机号");
            return;
        }
        if(!TextFormatUtils.isValidPhoneNumber(mTelEditText.getText().toString())) {
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }
        if(TextUtils.isEmpty(mCodeEidtText.getText().toString())) {
            ToastUtils.showShortToast("请输入验证码");
            return;
        }
        mDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mTelEditText.getText().toString());
        params.put("mobilecode", mCodeEidtText.getText().toString());
        // The WeChat profile is sent as a JSON string in a single form field.
        if (wechatLogin != null) {
            params.put("wxuserinfo", new Gson().toJson(wechatLogin));
        }

        // The referrer name is optional and is sent only when typed.
        if (!TextUtils.isEmpty(mRecommendEt.getText().toString())) {
            params.put("invite_name", mRecommendEt.getText().toString());
        }
        // Fixed protocol version parameter sent with every check.
        params.put("v","2");

        VolleyManager.getInstance().post("https://service.example/api/weixinopenid/checkwxcode/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isFinishing()) {
                    mDialog.dismiss();
                    // Three outcomes in order: an empty body shows a data error, the literal
                    // "false" (after trimming) means binding failed, and anything else is parsed
                    // as an Asynchroniztion.
                    if (VolleyManager.getInstance().isEmptyResponse(response)) {
                        ToastUtils.showShortToast("获取数据失败");
                    } else {
                        if (response.trim().equals("false")) {
                            ToastUtils.showShortToast("绑定失败");
                            return;
                        }

                        Asynchroniztion entity = new Gson().fromJson(response, Asynchroniztion.class);
                        if(null == entity) {
                            ToastUtils.showShortToast("验证失败,请稍后再试");
                        } else {
                            // step : 保存sso
                            UIApplication.mSharePreference.putString("sso", entity.getSso());

                            // The token report runs only when the "entity" extra is present, and
                            // its result does not block the steps below.
                            ThirdLoginEntity loginEntity = (ThirdLoginEntity) getIntent().getSerializableExtra("entity");

                            // step : 向服务器推送token
                            if(null != loginEntity) {
                                doPostTokenId(loginEntity);
                            }

                            // The login event is posted before the profile arrives, so it fires
                            // even when mineQuery later clears the sso.
                            TouristLoginManager.postLoginSuccessEvent();
                            // step : 获取个人信息
                            getMineInfos(entity);
                        }
                    }

                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError err) {
                if (!isFinishing()) {
                    mDialog.dismiss();
                    ToastUtils.showShortToast( err != null && !TextUtils.isEmpty(err.getErrMsg()) ? err.getErrMsg() : "您的网络不给力");

                }
            }
        }, "WechatCheckActivity_doCheckCode");

        addVolleyTag("WechatCheckActivity_doCheckCode");
    }

    // 获取个人信息
    private void getMineInfos(final Asynchroniztion entity) {

        // Plain GET with no parameters; the response is handed to mineQuery or mineQueryFail.
        VolleyManager.getInstance().getSimple("https://service.example/api/my/info/v/2/", new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (!isFinishing()) {
                    // An empty profile response is handled as a null profile by mineQuery.
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        Mine mine = new Gson().fromJson(response, Mine.class);
                        mineQuery(entity, mine);
                    } else {
                        mineQuery(entity, null);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError err) {
                if (!isFinishing()) {
                    // Unlike an empty response, a request error leaves the stored sso in place and
                    // keeps the screen open.
                    mineQueryFail(err);
                }
            }
        }, "WechatCheckActivity_getMineInfos");

        addVolleyTag("WechatCheckActivity_getMineInfos");
    }


    private void mineQueryFail(VolleyError err) {
        // The dialog was already dismissed in doCheckCode's callback; this dismiss runs again on
        // the error path.
        mDialog.dismiss();
        ToastUtils.showShortToast(err != null && !TextUtils.isEmpty(err.getErrMsg()) ? err.getErrMsg() : "您的网络不给力");

    }

    private void mineQuery(Asynchroniztion entity, Mine mine) {
        mDialog.dismiss();


        // An empty profile undoes the login by removing the saved sso and keeps the user on this
        // screen.
        if (mine == null) {
            Logger.logInfo(TAG, "-----在数据为空的时候-----");
            ToastUtils.showShortToast("验证失败");
            UIApplication.mSharePreference.remove("sso");
            return;
        }

        Logger.logInfo(TAG, "=== 请求个人信息成功 ===");

        // step : 弹出提示
        if (!TextUtils.isEmpty(entity.getTip()) && !TextUtils.isEmpty(entity.getPoint())) {
            ToastUtils.showLoginToast(entity);
        } else if (!TextUtils.isEmpty(entity.getTip())) {
            ToastUtils.showPointToast(entity.getTip());
        } else {
            ToastUtils.showPointToast("验证成功");
        }

        // step : 保存个人资料
        UIApplication.getInstance().getObjMap().put("mine", mine);

        // step : 成功后回传码通知其它页面
        Intent resultIntent = new Intent();
        // Result code 110 carries wechat_result_code 1 and the caller's original "entity" extra;
        // it is set before either branch calls finish.
        resultIntent.putExtra("wechat_result_code", 1);
        resultIntent.putExtra("entity", getIntent().getSerializableExtra("entity"));
        setResult(110, resultIntent);

        // step : 判断是否要先填写信息
        if (TextUtils.isEmpty(mine.getAvatar())
                || TextUtils.isEmpty(mine.getMember_nickname())
                || TextUtils.isEmpty(mine.getProvince_id()) || TextUtils.isEmpty(mine.getCity_id())
                || mine.getProvince_id().equals("0") || mine.getCity_id().equals("0")) {

            // PASS : 清除登录标记
            UIApplication.mSharePreference.remove("sso");
            // The session token leaves preferences and travels to MineInfoActivity only as the
            // "sso" extra, together with the profile.
            Intent intent = new Intent(this, MineInfoActivity.class);
            intent.putExtra("sso", entity.getSso());
            intent.putExtra("login_mine", mine);
            startActivity(intent);
            finish();

        } else {
            // PASS : 进入主页面
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void doPostTokenId(ThirdLoginEntity entity) {
        Map<String, String> params = new HashMap<>();
        // The third-party tokenId is sent as access_token and the unionid as uid.
        params.put("access_token", entity.getTokenId());
        params.put("uid", entity.getUnionid());
        params.put("type", entity.getType());

        // A null success listener means a success is ignored; only errors produce a toast.
        VolleyManager.getInstance().post("https://service.example/api/weixinopenid/insertfriendships/", params, null,new ErrorListener() {
            @Override
            public void onError(VolleyError err) {
                if (!isFinishing()) {
                    ToastUtils.showShortToast(err != null && !TextUtils.isEmpty(err.getErrMsg()) ? err.getErrMsg() : "您的网络不给力~");
                }
            }
        }, "WechatCheckActivity_doPostTokenId");

        addVolleyTag("WechatCheckActivity_doPostTokenId");
    }

    // 验证码的倒计时器
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, modulo 60, padded to two digits. Example: 59400 ms gives "59"
            // and 5300 ms gives "05". A value that yields "00" shows empty parentheses.
            String s = (millisUntilFinished / 1000 % 60) + "";
            if (s.length() == 1) {
                s = "0" + s;
            }
            mCodeButton.setText("重新获取(" + (s.equals("00") ? "" : s) + ")");
        }

        @Override
        public void onFinish() {
            mCodeButton.setText("获取验证码");
            mCodeButton.setBackgroundResource(R.drawable.pink_bg_selector);
            // Restores the label and background and re-enables requests once the 60 seconds run
            // out.
            isCanClick = true;
        }
    }
}
