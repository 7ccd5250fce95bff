/*
 * Login tab of LoginAndRegisterActivity. A phone number and password are checked on the device,
 * then posted with the password's MD5 digest and the device id. A non-empty answer stores its sso
 * value in shared preferences, and finishLogin closes the screen. The WeChat, QQ and Weibo buttons
 * obtain a ThirdLoginEntity from their SDKs and pass it to checkThirdAccount, which starts
 * WechatCheckActivity for a result. The fragment casts its host to LoginAndRegisterActivity to
 * read name and isFromSubUi, so any other host throws ClassCastException.
 */
package com.android.pba.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.SearchPwdActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Asynchroniztion;
import com.android.pba.entity.ThirdLoginEntity;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.share.ThirdLoginListener;
import com.android.pba.share.ThirdPartyLogin;
import com.android.pba.share.WechatLogin;
import com.android.pba.share.WechatLoginListener;
import com.android.pba.util.AppUtils;
import com.android.pba.util.FileDigestUtil;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TouristLoginManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录: phone and password, or a third-party account that is then checked against a phone number.
 */
public class LoginFragment extends BaseFragmentWithCount implements OnClickListener {

    View rootView;
    EditText nameEdit;
    EditText pwdEdit;

    private LoadDialog loadDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused on later onCreateView calls, so views and
        // listeners are set up only once and typed text is kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login, null);
            initViews();
        }
        // A view that still has a parent cannot be added to the new container; Android throws
        // IllegalStateException if it is added without being detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    void initViews() {
        nameEdit = (EditText) rootView.findViewById(R.id.login_name_edit);
        pwdEdit = (EditText) rootView.findViewById(R.id.login_pwd_edit);
        rootView.findViewById(R.id.login_btn).setOnClickListener(this);
        rootView.findViewById(R.id.login_forget_text).setOnClickListener(this);
        rootView.findViewById(R.id.login_weixin).setOnClickListener(this);
        rootView.findViewById(R.id.login_qq).setOnClickListener(this);
        rootView.findViewById(R.id.login_weibo).setOnClickListener(this);
        loadDialog = new LoadDialog(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The register tab hands back the phone number it found already registered.
        String name = ((LoginAndRegisterActivity) activity).name;
        // Only a non-empty name replaces the field, so text already typed here is kept when the
        // host holds none.
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
        }
    }

    /**
     * 账号密码登录
     */
    private void doLogin() {
        String name = nameEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        // Checks run in order: empty phone, phone format, empty password. The first failure shows
        // one toast and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(activity, "请输入手机号");
            return;
        }
        if (!TextFormatUtils.isValidPhoneNumber(name)) {
            ToastUtils.showToast(activity, "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(activity, "请输入密码");
            return;
        }
        loadDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", name);
        // Only the MD5 digest of the password is sent, not the typed text.
        params.put("password", FileDigestUtil.stringMd5(pwd));
        params.put("deviceId", AppUtils.getDeviceId2(getActivity()));
        params.put("source", "android");
        VolleyManager.getInstance().postSigned("https://app.shop.example/api/member/login/v/3/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // The answer can arrive after the fragment has left its activity. Returning then
                // avoids touching the dialog and the screen.
                if (!LoginFragment.this.isAdded()) {
                    return;
                }
                loadDialog.dismiss();
                // The login event is tracked for every answer, before the empty check.
                ZhugeAnalytics.trackEventWithProps(R.string.zhuge_login, "", TimeFormatUtil.formatDateTimeMillis(System.currentTimeMillis()));
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    ToastUtils.showShortToast("登录失败");
                    return;
                }
                // finishLogin runs for every non-empty answer; the sso value is stored only when
                // the answer parses to an object.
                Asynchroniztion asyns = new Gson().fromJson(response, Asynchroniztion.class);
                if (asyns != null) {
                    UIApplication.mSharePreference.putString("sso", asyns.getSso());
                }
                finishLogin();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (!LoginFragment.this.isAdded()) {
                    return;
                }
                loadDialog.dismiss();
                // The server's message is shown when there is one; otherwise a generic
                // login-failed text is used.
                ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "登录失败" : error.getErrMsg());
            }
        }, "LoginFragment_doLogin");
        activity.addVolleyTag("LoginFragment_doLogin");
    }

    /**
     * 关闭登录界面
     */
    private void finishLogin() {
        // When login was opened from another screen, it just closes back to that screen. Otherwise
        // MainActivity opens with the mine-info action before this screen closes.
        if (((LoginAndRegisterActivity) activity).isFromSubUi()) {
            activity.finish();
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setAction("intent.action.mineinfo");
            startActivity(intent);
            activity.finish();
        }
        // Posted after either path.
        TouristLoginManager.postLoginSuccessEvent();
    }

    /**
     * A third-party account logs in through the phone check; LoginAndRegisterActivity closes when
     * that screen answers 110 with wechat_result_code 1.
     */
    private void checkThirdAccount(ThirdLoginEntity entity) {
        // WechatCheckActivity is used for all three platforms, and the same entity is sent under
        // two extra keys.
        Intent intent = new Intent(activity, WechatCheckActivity.class);
        intent.putExtra("entity", entity);
        intent.putExtra("wechat_info_class", entity);
        // Because it is started through the activity rather than the fragment, result 110 is
        // delivered to LoginAndRegisterActivity.onActivityResult.
        activity.startActivityForResult(intent, 110);
    }

    private void thirdPartyLogin(String platformName) {
        // Any authorization already held for the platform is removed first, so the login asks for
        // an account again instead of reusing the last one.
        if (ShareSDK.getPlatform(platformName).isValid()) {
            ShareSDK.getPlatform(platformName).removeAccount();
        }
        ThirdPartyLogin login = new ThirdPartyLogin(activity);
        login.setLoginListener(new ThirdLoginListener() {
            @Override
            public void onLogin(ThirdLoginEntity entity) {
                checkThirdAccount(entity);
            }
        });
        login.login(ShareSDK.getPlatform(platformName));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                doLogin();
                break;
            case R.id.login_forget_text:
                Intent intent = new Intent(activity, SearchPwdActivity.class);
                intent.putExtra(SearchPwdActivity.CHECK, SearchPwdActivity.SEARCH_PWD);
                // The phone number typed so far is passed on, and may be empty.
                intent.putExtra("name", nameEdit.getText().toString());
                startActivity(intent);
                break;
            case R.id.login_weixin:
                // The API object is created and registered on every tap, before WechatLogin uses
                // it.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                api.registerApp("YOUR_WECHAT_APP_ID");
                WechatLogin wechatLogin = new WechatLogin(activity, api);
                wechatLogin.setLoginListener(new WechatLoginListener() {
                    @Override
                    public void onLogin(ThirdLoginEntity entity) {
                        checkThirdAccount(entity);
                    }
                });
                wechatLogin.login();
                break;
            case R.id.login_qq:
                thirdPartyLogin(QQ.NAME);
                break;
            case R.id.login_weibo:
                thirdPartyLogin(SinaWeibo.NAME);
                break;
        }
    }
}
