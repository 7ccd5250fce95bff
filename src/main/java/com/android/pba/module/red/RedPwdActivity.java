/*
 * Sets, changes or resets the wallet's balance-payment password, using a six-digit PassWordView.
 * The view reports each finished entry to inputComplete: state 1 stores firstPwd, moves the view
 * to state 2 and shows the submit button, and state 2 stores secondPwd. The button picks a request
 * from the intent extras. A non-empty Pwd_Changed_Code sends a reset; otherwise Pwd_IsSet_Data
 * chooses between a change (old password, then new) and first-time setup (entry, then
 * confirmation). The passwords are posted as FileDigestUtil.stringMd5 digests, and success sets
 * result 201 or 202 before finishing.
 */
package com.android.pba.module.red;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.FileDigestUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.PassWordView;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class RedPwdActivity extends PBABaseActivity implements View.OnClickListener, PassWordView.OnInputCompleteListener {

    private static final String TAG = "RedPwdActivity";

    private TextView mPwdTextView;
    private Button mPwdButton;

    private PassWordView mPassWordView;

    /**
     * In change mode this holds the old password; in setup and reset it is the first entry, which
     * secondPwd must match.
     */
    private String firstPwd = null;
    private String secondPwd = null;
    /**
     * Reset code from the caller; when it is non-empty it takes priority over isHaveSet and routes
     * the button to doFindPassword.
     */
    private String code;
    private boolean isHaveSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_pwd);
        isHaveSet = getIntent().getBooleanExtra("Pwd_IsSet_Data", false);
        code = getIntent().getStringExtra("Pwd_Changed_Code");

        initView();
    }

    private void initView() {
        initToolbar(isHaveSet?"修改余额支付密码":"余额支付密码");
        mPwdTextView = (TextView) findViewById(R.id.pwd_text);
        mPwdButton = (Button) findViewById(R.id.pwd_btn);


        mPassWordView = (PassWordView) findViewById(R.id.pwd_input_Edittext);

        if (isHaveSet) {
            mPwdTextView.setText("请输入6位原始密码");
        }

        // Starts at state 1; inputComplete moves the view to state 2 after the first entry.
        mPassWordView.setState(1);
        mPassWordView.setOnEditTextListener(this);

        mPwdButton.setOnClickListener(this);

        // The button stays hidden until the first entry is done, so no request can go out before
        // firstPwd is set.
        mPwdButton.setVisibility(View.GONE);
    }

    @Override
    public void inputComplete(int state, String password) {
        switch (state) {
            case 1:
                // Clears the digits so the second entry starts blank.
                mPassWordView.setNull();
                this.firstPwd = password;
                // Only a mask is logged, never the digits.
                Logger.logError(TAG, "---第一次 ： ******");
                if (isHaveSet) {
                    mPwdTextView.setText("请输入6位新密码");
                } else {
                    mPwdTextView.setText("请再次输入以确认");
                }

                // Shown after the first entry, but secondPwd is still null until state 2
                // completes; each do-method rejects empty entries.
                mPwdButton.setVisibility(View.VISIBLE);
                mPassWordView.setState(2);
                break;
            case 2:
                // State 2 only records the entry; nothing is sent until the button is pressed, and
                // a later entry overwrites it.
                this.secondPwd = password;
                Logger.logError(TAG, "---第二次 ： ******");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pwd_btn:
                // The reset code wins over isHaveSet, so a caller that passes a code always gets
                // the reset request.
                if (TextUtils.isEmpty(code)) {
                    if (isHaveSet) {
                        doChangePassWord();
                    } else {
                        doUploadPassWord();
                    }
                } else {
                    doFindPassword();
                }
                break;
        }
    }

    private void doFindPassword() {
        // Needs two equal, non-empty entries. It posts the reset code with the digest of the new
        // password and treats only the exact reply "1" as success, returning result 202 with
        // Pwd_Find_Success true.
        if (!TextUtils.isEmpty(firstPwd) && !TextUtils.isEmpty(secondPwd) && firstPwd.equals(secondPwd)) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("code", code);
            paramsMap.put("password", FileDigestUtil.stringMd5(secondPwd));
            VolleyManager.getInstance().post("https://app.wallet.example/api/bill/findpasswordeditpassword/", paramsMap, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {

                    // The reply may arrive while the activity is closing; returning early skips
                    // the toast and setResult.
                    if (isFinishing()) {
                        return;
                    }

                    if (VolleyManager.getInstance().isEmptyResponse(response) || !response.equals("1")) {
                        ToastUtils.showShortToast("数据加载失败");
                    } else {
                        ToastUtils.showShortToast("密码重置成功");
                        Intent intent = new Intent();
                        intent.putExtra("Pwd_Find_Success", true);
                        setResult(202, intent);
                        finish();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    if (isFinishing()) {
                        return;
                    }

                    ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                }
            }, "RedPwdActivity_doFindPassword");
            addVolleyTag("RedPwdActivity_doFindPassword");
        } else {
            ToastUtils.showShortToast("两次密码输入不正确!");
        }
    }

    private void doChangePassWord() {
        // Here firstPwd is the old password and secondPwd the new one, so equal entries are turned
        // down before any request. Otherwise both digests are posted, and a reply that parses to 1
        // returns result 201 with Pwd_Result_Intent 1.
        if (!TextUtils.isEmpty(firstPwd) && !TextUtils.isEmpty(secondPwd)) {
            if (firstPwd.equals(secondPwd)) {
                ToastUtils.showShortToast("新旧密码一样");
            } else {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("origin_password", FileDigestUtil.stringMd5(firstPwd));
                paramsMap.put("new_password", FileDigestUtil.stringMd5(secondPwd));
                VolleyManager.getInstance().post("http://app.wallet.example/api/bill/eidtpassword/", paramsMap, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (isFinishing()) {
                            return;
                        }

                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            ToastUtils.showShortToast("数据加载失败");
                        } else {
                            if (Integer.parseInt(response) == 1) {
                                ToastUtils.showShortToast("密码修改成功");
                                Intent intent = new Intent();
                                intent.putExtra("Pwd_Result_Intent", 1);
                                setResult(201, intent);
                                finish();
                            } else {
                                // Any other numeric reply is reported as the new password matching
                                // the old one.
                                ToastUtils.showShortToast("新旧密码一样");
                            }
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (error != null) {

                            if (isFinishing()) {
                                return;
                            }

                            ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                            // For error number "240303" the form goes back to its first step. It
                            // restores the prompt, returns the view to state 1, clears the input
                            // and both stored entries and hides the button, so both passwords must
                            // be entered again.
                            if (error.getErrNo().equals("240303")) {
                                if (isHaveSet) {
                                    mPwdTextView.setText("请输入6位原始密码");
                                }
                                mPassWordView.setState(1);
                                mPassWordView.setNull();
                                firstPwd = null;
                                secondPwd = null;
                                mPwdButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }, "RedPwdActivity_doChangePassWord");
                addVolleyTag("RedPwdActivity_doChangePassWord");
            }
        } else {
            ToastUtils.showShortToast("请输入密码");
        }
    }

    private void doUploadPassWord() {
        // First-time setup needs matching, non-empty entries and posts the digest of the password.
        // A reply that parses to 1 returns result 201 with Pwd_Result_Intent 1; any other number
        // shows a failure toast.
        if (!TextUtils.isEmpty(firstPwd) && !TextUtils.isEmpty(secondPwd) && firstPwd.equals(secondPwd)) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("password", FileDigestUtil.stringMd5(secondPwd));
            VolleyManager.getInstance().post("http://app.wallet.example/api/bill/setuppassword/", paramsMap, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {

                    if (isFinishing()) {
                        return;
                    }

                    if (VolleyManager.getInstance().isEmptyResponse(response)) {
                        ToastUtils.showShortToast("数据加载失败");
                    } else {
                        if (Integer.parseInt(response) == 1) {
                            ToastUtils.showShortToast("密码设置成功");
                            Intent intent = new Intent();
                            intent.putExtra("Pwd_Result_Intent", 1);
                            setResult(201, intent);
                            finish();
                        } else {
                            ToastUtils.showShortToast("密码设置失败");
                        }
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {

                    if (isFinishing()) {
                        return;
                    }

                    ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                }
            }, "RedPwdActivity_doUploadPassWord");
            addVolleyTag("RedPwdActivity_doUploadPassWord");
        } else {
            ToastUtils.showShortToast("两次密码输入不正确!");
        }
    }
}
