/*
 * Lets the user change their password. The screen shows the account mobile number from the cached
 * "mine" object, offers a show/hide toggle for the new-password field, and on submit validates
 * both fields in checkEdit before posting them. checkEdit stores the field contents in
 * mCurrentString and mNewString, which the submit branch passes through FileDigestUtil.stringMd5
 * and sends as origin_password and new_password in a signed POST. On success it shows a toast,
 * sets AppConfig.isFirstRun, finishes and records an analytics event; on failure it shows the
 * server message or a default one.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.Mine;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.FileDigestUtil;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码
 *
 */
public class ModifyPasswordActivity extends PBABaseActivity implements View.OnClickListener {
    private String mCurrentString;

    private String mNewString;

    private TextView mCountName;

    private EditText mCurrentPassword;

    private EditText mNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypassword);
        initView();
        initData();
    }

    private void initData() {
        // The cached object may be absent, in which case the count label keeps its layout text;
        // append adds the number after any text already in that label.
        Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");

        if (mine != null)
            mCountName.append(TextUtils.isEmpty(mine.getMobile()) ? "" : mine.getMobile());
    }

    private void initView() {
        initToolbar("修改密码");

        mCountName = (TextView) findViewById(R.id.modifypassword_tv_count);
        mCurrentPassword = (EditText) findViewById(R.id.modifypassword_tv_currentpassword);
        mNewPassword = (EditText) findViewById(R.id.modifypassword_tv_newpassword);

        findViewById(R.id.modifypassword_btn_show).setOnClickListener(this);
        findViewById(R.id.modifypassword_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modifypassword_btn_show:
                // The button's current label is the toggle state, so these label texts must match
                // the layout's initial text; only the new-password field changes its input type.
                if (((Button) v).getText().toString().equals("显示")) {
                    mNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ((Button) v).setText("隐藏");
                } else {
                    mNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ((Button) v).setText("显示");
                }
                break;
            case R.id.modifypassword_btn_submit:
                if (checkEdit()) {
                    Map<String, String> params = new HashMap<>();
                    // checkEdit has just refreshed mCurrentString and mNewString, so the values
                    // sent reflect the fields at the moment of the click.
                    params.put("origin_password", FileDigestUtil.stringMd5(mCurrentString));
                    params.put("new_password", FileDigestUtil.stringMd5(mNewString));
                    VolleyManager.getInstance().postSigned("https://app.mall.example/api/member/editpassword/v/2/", params,
                            new ResponseListener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Callbacks can arrive while the screen is closing; returning
                                    // early avoids toasting or finishing an activity that is
                                    // already going away.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    ToastUtils.showShortToast("密码修改成功");
                                    AppConfig.isFirstRun = true;
                                    finish();
                                    ZhugeAnalytics.trackEvent(R.string.zhuge_change_password);
                                }
                            },
                            new ErrorListener() {
                                @Override
                                public void onError(VolleyError error) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "密码修改失败，请重试" : error.getErrMsg());
                                }
                            }, "ModifyPasswordActivity_onClick");
                    addVolleyTag("ModifyPasswordActivity_onClick");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when both fields pass, checked in this order: current password not empty,
     * new password not empty, no CJK ideographs in the new password, and new password length 6 to
     * 16. Each failure shows one toast and stops, so the user sees only the first problem.
     */
    private boolean checkEdit() {
        mCurrentString = mCurrentPassword.getText().toString();
        mNewString = mNewPassword.getText().toString();

        if (TextUtils.isEmpty(mCurrentString)) {
            ToastUtils.showShortToast("请输入当前密码");
            return false;
        }
        if (TextUtils.isEmpty(mNewString)) {
            ToastUtils.showShortToast("请输入新的密码");
            return false;
        }
        else {
            // The range U+4E00 to U+9FA5 covers the common CJK unified ideographs; a single match
            // is enough to reject.
            String regEx = "[\u4e00-\u9fa5]";
            Pattern pat = Pattern.compile(regEx);
            Matcher matcher = pat.matcher(mNewString);
            if (matcher.find()) {
                // Strips every matched character from the field for the user, e.g. "abc中文12"
                // becomes "abc12", but still returns false, so the user must submit again.
                String newString = matcher.replaceAll("");
                mNewPassword.setText(newString);
                ToastUtils.showShortToast("密码不能为中文");
                return false;
            }
        }
        // The bounds are inclusive: 6 and 16 characters pass, while 5 or 17 fail; the length
        // counts the UTF-16 chars of the raw input.
        if (mNewString.length() < 6 || mNewString.length() > 16) {
            ToastUtils.showShortToast("密码长度为6-16位");
            return false;
        }

        return true;
    }
}
