/*
 * Runs a phone-number registration screen: the user enters a phone number, requests an SMS
 * verification code, types a password and an optional referrer, then submits. A successful
 * registration immediately starts a login request with the same phone number and raw password,
 * stores the returned sso value and closes the host screen through finishLogin. The canSendCode
 * flag and SmsCountDownTimer work together so that a new code can only be requested once the
 * 60-second countdown has ended. The host activity must implement BackListener, which receives the
 * phone number when the user chooses to log in with an existing number.
 */
package com.android.pba.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.SearchPwdActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.AppUtils;
import com.android.pba.util.FileDigestUtil;
import com.android.pba.util.QqServiceHelper;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.RegisterDoubleDialog;
import com.android.pba.dialog.RegisterSingleDialog;
import com.android.pba.entity.Asynchroniztion;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterFragment extends BaseFragmentWithCount implements OnClickListener {

    EditText nameEdit;
    EditText codeEdit;
    EditText pwdEdit;
    EditText recommendEdit;
    View rootView;
    TextView protocolText;
    Button pwdShowButton;
    Button getAgainButton;
    TextView registerStateText;
    Button registerButton;
    TextView activateText;

    private RegisterSingleDialog singleDialog;
    private RegisterDoubleDialog doubleDialog;
    private LoadDialog loadDialog;

    /**
     * True while the password is masked: the toggle in onClick reveals the text when this is true
     * and masks it again when it is false.
     */
    boolean pwdVisible = true;

    /**
     * At most one countdown is kept here; startCountDown cancels the previous timer before
     * replacing it.
     */
    private SmsCountDownTimer countDownTimer;
    /**
     * Cleared when a code request succeeds and set again in SmsCountDownTimer.onFinish; the
     * get_again click checks it before sending another request.
     */
    boolean canSendCode = true;// 是否可以发送验证码

    /**
     * Assigned in onAttach from the host activity and used by the "log in instead" button of the
     * double dialog.
     */
    BackListener backListener;  //监听返回事件

    public interface BackListener {
        void backEvent(String loginName);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement BackListener fails here, so this fragment can only be
            // attached to activities that do.
            backListener = (BackListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBackListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the phone number field takes focus each time the screen comes
        // back.
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initViews and the config request run only on the first
        // onCreateView, not on each view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register, null);
            initViews();
        }
        // A reused view may still be attached to its old container, and a view that already has a
        // parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    void initViews() {
        recommendEdit = (EditText) rootView.findViewById(R.id.register_recommend_edit);
        nameEdit = (EditText) rootView.findViewById(R.id.register_name_edit);
        pwdEdit = (EditText) rootView.findViewById(R.id.register_pwd_edit);
        codeEdit = (EditText) rootView.findViewById(R.id.code_input);
        registerStateText = (TextView) rootView.findViewById(R.id.register_state);
        getAgainButton = (Button) rootView.findViewById(R.id.get_again);

        activateText = (TextView) rootView.findViewById(R.id.register_activate_text);
        activateText.setText(Html.fromHtml("<font color=#444444>在Lumi天猫店、淘宝店、京东店等平台购买过的顾客首次登录需</font><font color=#ff498c><u>激活账号>></u></font>"));
        protocolText = (TextView) rootView.findViewById(R.id.register_protocol_text);
        String html = "";
        protocolText.setText(Html.fromHtml(html));
        pwdShowButton = (Button) rootView.findViewById(R.id.register_pwd_show_btn);
        pwdShowButton.setOnClickListener(this);
        registerButton = (Button) rootView.findViewById(R.id.register_btn);
        registerButton.setOnClickListener(this);
        activateText.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        getAgainButton.setOnClickListener(this);
        rootView.findViewById(R.id.register_customer_text).setOnClickListener(this);
        // One loading dialog is shared by the code, register and login requests; each request
        // shows it and its callbacks dismiss it.
        loadDialog = new LoadDialog(activity, R.style.loading_dialog_themes);
        // Fills registerStateText from a server config entry as soon as the views exist.
        doGetRegisterState();
    }

    private void doGetRegisterState() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("config_id", "20030");
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/config/read/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        // optString returns an empty string when the key is missing, so an absent
                        // field clears the text instead of throwing.
                        String content = jsonObject.optString("config_content");
                        registerStateText.setText(TextUtils.isEmpty(content) ? "" : content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null, "RegisterFragment_doGetResgisterState");
        activity.addVolleyTag("RegisterFragment_doGetResgisterState");
    }

    private void showSingleDialog() {
        // A new dialog is built on every call; its confirm button opens SearchPwdActivity in
        // SEARCH_PWD mode with the typed phone number prefilled.
        singleDialog = new RegisterSingleDialog(activity);
        singleDialog.setTip("该手机号尚未激活");
        singleDialog.setSureListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                singleDialog.dismiss();
                Intent intent = new Intent(activity, SearchPwdActivity.class);
                intent.putExtra("tag", SearchPwdActivity.SEARCH_PWD);
                intent.putExtra("name", nameEdit.getText().toString());
                startActivity(intent);
            }
        });
        singleDialog.show();
    }

    private void showDoubleDialog() {
        doubleDialog = new RegisterDoubleDialog(activity);
        doubleDialog.setTip("该手机号已存在");
        doubleDialog.setCancleListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doubleDialog.dismiss();
                // Here the cancel button does the same as the single dialog's confirm: it opens
                // SearchPwdActivity with the typed number.
                Intent intent = new Intent(activity, SearchPwdActivity.class);
                intent.putExtra("tag", SearchPwdActivity.SEARCH_PWD);
                intent.putExtra("name", nameEdit.getText().toString());
                startActivity(intent);
            }
        });
        doubleDialog.setSureListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doubleDialog.dismiss();
                // 登录标志由注册转到登录界面
                UIApplication.mSharePreference.putString("first_login", String.valueOf(1));
                if (backListener != null) {
                    // Passes the typed number to the host, then the phone and password fields are
                    // cleared so a later return to this screen starts empty.
                    backListener.backEvent(nameEdit.getText().toString());
                }
                nameEdit.setText("");
                pwdEdit.setText("");
            }
        });
        doubleDialog.show();
    }

    /**
     * 点击注册按钮
     */
    private void doRegister() {
        //获取名字
        String name = nameEdit.getText().toString();
        // Checks run in this order: empty phone, empty code, phone format, password length. The
        // first failing check shows a toast and returns without any request. A 5-character
        // password is rejected, while 6 or 16 characters pass.
        String pwd = pwdEdit.getText().toString();
        String codeVerify = codeEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(activity, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(codeVerify)) {
            ToastUtils.showShortToast("");
            return;
        }
        if (!TextFormatUtils.isValidPhoneNumber(name)) {
            ToastUtils.showToast(activity, "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 16) {
            ToastUtils.showToast(activity, "");
            return;
        }

        // The device id is read only after every check has passed, just before the request is
        // built.
        String deviceId = AppUtils.getDeviceId2(getActivity());
        loadDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", name);
        // The password is sent as its MD5 digest. doLogin digests the same raw text again, so
        // registration and login send the same value.
        params.put("password", FileDigestUtil.stringMd5(pwd));
        params.put("code", codeVerify);
        params.put("deviceid", deviceId);
        params.put("source", "android");
        // invite_name is added only when the referrer field is non-empty; otherwise the key is
        // left out.
        if (!TextUtils.isEmpty(recommendEdit.getText().toString())) {
            params.put("invite_name", recommendEdit.getText().toString());
        }

        VolleyManager.getInstance().postSigned("https://app.shop.example/api/member/register/v/4/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has been detached; returning here
                // avoids touching views and dialogs that no longer belong to a live screen.
                if (!RegisterFragment.this.isAdded()) {
                    return;
                }
                loadDialog.dismiss();
                ZhugeAnalytics.trackEventWithProps(R.string.zhuge_register, "", TimeFormatUtil.formatDateTimeMillis(System
                        .currentTimeMillis()));
                // Success does not parse the response; it goes straight to doLogin, which shows
                // the loading dialog again right after it was dismissed above.
                doLogin(name, pwd);
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (!RegisterFragment.this.isAdded()) {
                    return;
                }
                loadDialog.dismiss();
                String errMsg = "";
                if (!TextUtils.isEmpty(error.getErrMsg())) {
                    errMsg = error.getErrMsg();
                }
                // A non-empty errNo chooses between the "not activated" dialog, the "already
                // exists" dialog or a toast of errMsg; without an errNo only the toast is shown.
                if (error != null && !TextUtils.isEmpty(error.getErrNo())) {
                    String errNo = error.getErrNo();
                    if (errNo.equals("")) {
                        showSingleDialog();
                    } else if (errNo.equals("")) {
                        showDoubleDialog();
                    } else {
                        ToastUtils.showShortToast(errMsg);
                    }
                } else {
                    ToastUtils.showShortToast(errMsg);
                }
            }
        }, "RegisterFragment_doRegister");
        activity.addVolleyTag("RegisterFragment_doRegister");
    }

    /**
     * 关闭登录界面
     */
    private void finishLogin() {
        // Casts the host to LoginAndRegisterActivity. When it was opened from a sub screen it just
        // finishes; otherwise it first opens MainActivity with the mineinfo action. The login
        // success event is posted in both cases.
        if (((LoginAndRegisterActivity) activity).isFromSubUi()) {
            activity.finish();
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setAction("intent.action.mineinfo");
            startActivity(intent);
            activity.finish();
        }
        TouristLoginManager.postLoginSuccessEvent();
    }

    //注册成功后登录接口
    private void doLogin(final String name, String pwd) {
        // Receives the raw password from doRegister and digests it here, as the registration
        // request did.
        loadDialog.show();

        String deviceId = AppUtils.getDeviceId2(getActivity());

        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", name);
        params.put("password", FileDigestUtil.stringMd5(pwd));
        params.put("deviceId", deviceId);
        params.put("source", "android");
        VolleyManager.getInstance().postSigned("https://app.shop.example/api/member/login/v/3/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!RegisterFragment.this.isAdded()) {
                    return;
                }
                ZhugeAnalytics.trackEventWithProps(R.string.zhuge_login, "", TimeFormatUtil.formatDateTimeMillis(System.currentTimeMillis()));
                // A non-empty response is parsed with Gson and its sso value is stored.
                // finishLogin runs even when parsing yields null, so the screen closes either way.
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    Asynchroniztion asyns = new Gson().fromJson(response, Asynchroniztion.class);
                    if (asyns != null) {
                        UIApplication.mSharePreference.putString("", asyns.getSso());
                    }
                    finishLogin();
                } else {
                    // On an empty response this path checks the activity instead of isAdded, then
                    // dismisses the loader and shows a toast.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    loadDialog.dismiss();
                    ToastUtils.showShortToast("");
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (!RegisterFragment.this.isAdded()) {
                    return;
                }
                loadDialog.dismiss();
                String errMsg = "";
                if (!TextUtils.isEmpty(error.getErrMsg())) {
                    errMsg = error.getErrMsg();
                }
                ToastUtils.showShortToast(errMsg);
            }
        }, "RegisterFragment_doLogin");
        activity.addVolleyTag("RegisterFragment_doLogin");
    }

    private void startCountDown() {
        // Cancelling first keeps only one timer ticking, so two timers cannot both write to
        // getAgainButton.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Counts down for 60 seconds and ticks once per second.
        countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
        countDownTimer.start();
    }

    /**
     * Sends only the phone number. The caller has already checked that it is non-empty, but its
     * format is not checked before the code is requested.
     */
    private void doGetCode() {
        loadDialog.show();
        String name = nameEdit.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", name);
        VolleyManager.getInstance().postSigned("http://app.shop.example/api/member/findregistercode/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!RegisterFragment.this.isAdded()) {
                    return;
                }
                loadDialog.dismiss();
                // Only a successful send changes the button background, blocks further requests
                // through canSendCode and starts the 60-second countdown.
                getAgainButton.setBackgroundResource(R.drawable.check_num_bg);
                canSendCode = false;
                startCountDown();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // This error callback checks the activity rather than isAdded before dismissing
                // the loader.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                loadDialog.dismiss();
                // A known errNo maps to a fixed message or, for an existing number, to the double
                // dialog; any other code, or no code, shows the server errMsg.
                if (!TextUtils.isEmpty(error.getErrNo())) {
                    if (error.getErrNo().equals("")) {
                        ToastUtils.showShortToast("60秒内只能发送一次短信");
                    } else if (error.getErrNo().equals("")) {
                        ToastUtils.showShortToast("短信发送失败");
                    } else if (error.getErrNo().equals("")) {
                        ToastUtils.showShortToast("验证码不匹配");
                    } else if (error.getErrNo().equals("")) { // 该手机号存在
                        showDoubleDialog();
                    } else {
                        String errMsg = TextUtils.isEmpty(error.getErrMsg()) ? "" : error.getErrMsg();
                        ToastUtils.showShortToast(errMsg);
                    }
                } else {
                    String errMsg = TextUtils.isEmpty(error.getErrMsg()) ? "" : error.getErrMsg();
                    ToastUtils.showShortToast(errMsg);
                }
            }
        }, "RegisterFragment_doGetCode");
        activity.addVolleyTag("RegisterFragment_doGetCode");
    }

    @Override
    public void onClick(View v) {
        // Every clickable view registered in initViews is dispatched through this switch by its
        // view id.
        switch (v.getId()) {
            case R.id.register_btn:
                MobclickAgent.onEvent(activity, "register");
                doRegister();
                break;
            case R.id.register_customer_text:
                QqServiceHelper.showQqService(activity);
                break;
            case R.id.register_pwd_show_btn:
                // Each click flips between showing and masking the password and updates the button
                // background to match.
                if (pwdVisible) {
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdShowButton.setBackgroundResource(R.drawable.bg_code_shape_un);
                    pwdShowButton.setText("");
                    pwdVisible = false;
                } else {
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdShowButton.setBackgroundResource(R.drawable.bg_code_shape);
                    pwdShowButton.setText("");
                    pwdVisible = true;
                }
                break;
            case R.id.register_protocol_text:
            // The protocol text and the activation text lead to the same place: SearchPwdActivity
            // in SEARCH_PWD mode, without a prefilled phone number.
            case R.id.register_activate_text:
                Intent intent = new Intent(activity, SearchPwdActivity.class);
                intent.putExtra("tag", SearchPwdActivity.SEARCH_PWD);
                startActivity(intent);
                break;
            case R.id.get_again:
                // A code can be requested only with a non-empty phone number and only while no
                // countdown is running.
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    ToastUtils.showShortToast("请输入手机号");
                    return;
                }
                if (canSendCode) {
                    doGetCode();
                } else {
                    ToastUtils.showShortToast("60秒内只能发送一次短信,请稍候..");
                }
                break;
        }
    }


    /**
     * Non-static inner class, so its callbacks write directly to the fragment's getAgainButton and
     * canSendCode.
     */
    class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Turns the remaining time into whole seconds and pads them to two digits. For
            // example, 59000 ms gives "59" and 5000 ms gives "5", which becomes "05". Because of
            // the modulo, exactly 60000 ms gives 0, or "00".
            String time = "" + millisUntilFinished / 1000 % 60;
            if (time.length() == 1) {
                time = "0" + time;
            }
            // At "00" the seconds part is left blank, so a tick that lands on a whole minute shows
            // no number.
            getAgainButton.setText("" + (time.equals("00") ? "" : time) + ")");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button text and pink background are restored and
            // canSendCode is set again, so the next get_again click can send a code.
            getAgainButton.setText("");
            getAgainButton.setBackgroundResource(R.drawable.pink_bg_selector);
            canSendCode = true;
        }
    }
}
