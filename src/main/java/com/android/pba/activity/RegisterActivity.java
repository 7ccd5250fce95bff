/*
 * Drives the SMS-code screen that either registers a phone number or resets its password, using
 * the "tag" and phone extras from the launching intent. A tag of 0 hides the password row, so the
 * user first verifies the code and then sets a new password. Other tags show it, so code and
 * password go in together. The main button's label picks which request to send, and a successful
 * code check relabels it to move the flow on. Every request is a signed Volley POST shown with a
 * loading dialog, and each callback returns early once the activity is finishing. Resending a code
 * is locked by isCanClick, which only CodeCountDownTimer's onFinish sets back to true.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.RegisterDoubleDialog;
import com.android.pba.dialog.RegisterSingleDialog;
import com.android.pba.logic.ClearTextWatcher;
import com.android.pba.logic.PasswordToggleListener;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.FileDigestUtil;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends PBABaseActivity implements View.OnClickListener{
    /**
     * Screen mode read from the intent extra "tag", defaulting to 0; 0 hides the password row in
     * init, and only 0 and 1 start the countdown on entry.
     */
    private int tag = 0;
    private Button mAgainBtn;
    private Button mButton;
    private RegisterDoubleDialog mDoubleDialog;
    private RegisterSingleDialog mSingleDialog;
    private RequestQueue queue;
    private TextView mTelTextView;
    /**
     * Phone number the code was sent to; overwritten in onCreate by the TEL extra, which may be
     * null, and every emptiness check uses TextUtils.isEmpty, which treats null as empty.
     */
    private String tel = "";
    private EditText mCheckEditText;
    private EditText mPwdEditText;
    private LinearLayout mCheckLayout;
    private View line;
    private LoadDialog mLoadingDialog;
    private CodeCountDownTimer mDownTimer;
    /**
     * Starts false, so the resend button refuses taps until the first countdown's onFinish; it is
     * cleared again on every accepted resend tap.
     */
    private boolean isCanClick = false;
    private Button mShowButton;
    private LinearLayout mPwdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue = RequestManager.getQueue();
        setContentView(R.layout.activity_register);
        // Both extras must be read before init(), since init branches on tag and shows tel.
        tag = getIntent().getIntExtra("tag", 0);
        tel = getIntent().getStringExtra(TEL);
        init();
    }

    private void init() {
        // start() runs before mAgainBtn is looked up further down; CountDownTimer delivers onTick
        // through the main thread's Handler, so the first tick only runs after init has returned
        // and the button field is set.
        if (tag == 0) {
            initToolbar("");
            start();
        }else if (tag == 1) {
            initToolbar("");
            start();
        }
        mShowButton = (Button) findViewById(R.id.show_pwd);
        mAgainBtn = (Button) findViewById(R.id.get_again);
        mButton = (Button) findViewById(R.id.register);
        mCheckEditText = (EditText)findViewById(R.id.name_input);
        mPwdEditText= (EditText)findViewById(R.id.pwd_input);
        mPwdLayout = (LinearLayout)findViewById(R.id.pwd_layout);
        mCheckLayout = (LinearLayout)findViewById(R.id.tel_layout);
        mTelTextView = (TextView) findViewById(R.id.tel);
        line = findViewById(R.id.line);
        // In mode 0 only the code input is visible at first; doComfirmCheckNum later swaps the
        // code row for the password row.
        if (tag == 0) {
            line.setVisibility(View.GONE);
            mPwdLayout.setVisibility(View.GONE);
            mButton.setText("");
        }
        mTelTextView.setText(tel);
        mButton.setOnClickListener(this);
        mAgainBtn.setOnClickListener(this);
        // The watcher and the toggle listener share mShowButton, which toggles password visibility
        // for mPwdEditText.
        mPwdEditText.addTextChangedListener(new ClearTextWatcher(mPwdEditText, mShowButton));
        mShowButton.setOnClickListener(new PasswordToggleListener(mShowButton, mPwdEditText));
        mLoadingDialog = new LoadDialog(this, R.style.loading_dialog_themes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                // The button's current label, not a separate state field, decides the action; the
                // comparisons run in order and the first match wins, and doComfirmCheckNum changes
                // the label after a successful check.
                String position = mButton.getText().toString();
                if (position.trim().equals("")) {
                    doComfirmCheckNum();
                }else if (position.trim().equals("")) {
                    doSearchPassword();
                }else if (position.trim().equals("")) {
                    doRegister();
                }
                break;
            case R.id.get_again:
                // Blocked while a countdown is running or before the first one ends; the toast
                // asks the user to wait.
                if (!isCanClick) {
                    ToastUtils.showShortToast("正在获取中,请稍候");
                    return;
                }
                // Clearing the flag before the request makes a second tap hit the guard above
                // until the restarted timer finishes, 60 seconds later.
                isCanClick = false;
                mAgainBtn.setText("");
                mAgainBtn.setBackgroundResource(R.drawable.check_num_bg);
                doRegisterCheck();
                start();
                break;
        }
    }

    /***
     * 注册
     */
    void doRegister() {
        // Checks run in a fixed order and only the first failure is reported: code empty, phone
        // empty, phone format, then password length.
        final String phone = tel,code;
        final String pwd = mPwdEditText.getText().toString();
        code = mCheckEditText.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShortToast("");
        }
        else if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, "请输入手机号");
        }
        else if (!TextFormatUtils.isValidPhoneNumber(phone)) {
            ToastUtils.showToast(this, "请输入正确的手机号");
        }
        else if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 16) {
            ToastUtils.showToast(this, "");
        }else {

            mLoadingDialog.show();

            Map<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            // Only the digest from FileDigestUtil.stringMd5 is sent as "password"; the raw pwd is
            // kept for the next screen.
            params.put("password", FileDigestUtil.stringMd5(pwd));
            params.put("code", code);

            String url = "https://mobile.example/api/member/register/v/4/";
            VolleyManager.getInstance().postSigned(url, params, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    // A response can arrive after the user has left, so all UI work is skipped
                    // once the activity is finishing.
                    if (isFinishing()) return;
                    mLoadingDialog.dismiss();
                    // Stores first_login as "1" before leaving. The new MineInfoActivity gets the
                    // phone and the plain password, and this screen finishes so Back does not
                    // return to it.
                    UIApplication.mSharePreference.putString("first_login", String.valueOf(1));
                    Intent intent = new Intent(RegisterActivity.this, MineInfoActivity.class);
                    intent.putExtra("name", phone);
                    intent.putExtra("", pwd);
                    startActivity(intent);
                    finish();
                    ZhugeAnalytics.trackEventWithProps(R.string.zhuge_register, "", TimeFormatUtil.formatDateTimeMillis(System.currentTimeMillis()));
                }
            }, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    if (isFinishing()) return;
                    mLoadingDialog.dismiss();
                    // Stays empty when the server gave no message, so the fallback toast then has
                    // no text from the error.
                    String tips = "";
                    if (!TextUtils.isEmpty(error.getErrMsg())) {
                        tips = error.getErrMsg();
                    }
                    // The server error number picks a follow-up: one code opens the not-activated
                    // dialog, another the account-exists dialog, and any other code or no code
                    // shows the message toast.
                    if (error != null && !TextUtils.isEmpty(error.getErrNo())) {
                        String errno = error.getErrNo();
                        if (errno.equals("")) {
                            activatePwd();
                        } else if (errno.equals("")) {
                            accountHad();
                        } else {
                            ToastUtils.showShortToast(tips);
                        }
                    } else {
                        ToastUtils.showShortToast(tips);
                    }
                }
            }, TAG);
        }
    }

    /**
     * The one-button dialog's confirm sends the user to SearchPwdActivity with tag 0 and the same
     * phone; this activity stays open underneath.
     */
    private void activatePwd() {
        mSingleDialog = new RegisterSingleDialog(RegisterActivity.this);
        mSingleDialog.setTip("该手机号尚未激活");
        mSingleDialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSingleDialog.dismiss();
                Intent intent = new Intent(RegisterActivity.this, SearchPwdActivity.class);
                intent.putExtra("tag", 0);
                intent.putExtra("name", tel);
                startActivity(intent);
            }
        });
        mSingleDialog.show();
    }

    /**
     * The two-button dialog's cancel side leads to SearchPwdActivity with tag 0 and the phone,
     * like activatePwd.
     */
    private void accountHad() {
        mDoubleDialog =new RegisterDoubleDialog(RegisterActivity.this);
        mDoubleDialog.setTip("该手机号已存在");
        mDoubleDialog.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDoubleDialog.dismiss();
                Intent intent = new Intent(RegisterActivity.this, SearchPwdActivity.class);
                intent.putExtra("tag", 0);
                intent.putExtra("name", tel);
                startActivity(intent);
            }
        });

        // The confirm side only closes the dialog and stores first_login as "1"; the user stays on
        // this screen.
        mDoubleDialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDoubleDialog.dismiss();
                UIApplication.mSharePreference.putString("first_login", String.valueOf(1));
            }
        });
        mDoubleDialog.show();
    }

    /**
     * 校验验证码
     */
    private void doComfirmCheckNum() {
        // Runs the first step of the two-step flow: it sends phone and code for checking without a
        // password.
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.showShortToast("手机号码错误");
        }else {
            String authNum = mCheckEditText.getText().toString();
            if (TextUtils.isEmpty(authNum)) {
                ToastUtils.showShortToast("");
            }else {
                mLoadingDialog.show();
                Map<String, String> params = new HashMap<>();
                params.put("mobile", tel);
                params.put("code", authNum);
                String url = "https://mobile.example/api/member/findpasswordvalidatecode/";
                VolleyManager.getInstance().postSigned(url, params, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) return;
                        mLoadingDialog.dismiss();
                        // On success the code row is hidden and the password row shown, and the
                        // new label routes the next tap of the same button to another action.
                        mPwdLayout.setVisibility(View.VISIBLE);
                        mCheckLayout.setVisibility(View.GONE);
                        mButton.setText("");
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (isFinishing()) return;
                        mLoadingDialog.dismiss();
                        String tips = "";
                        if (!TextUtils.isEmpty(error.getErrMsg())) {
                            tips = error.getErrMsg();
                        }
                        ToastUtils.showShortToast(tips);
                    }
                }, "RegisterActivity_doComfirmCheckNum");
            }
        }
    }

    /**
     * 提交密码找回
     */
    private void doSearchPassword() {
        // Final reset step: the same code field plus the new password, whose digest is sent like
        // doRegister's, but only emptiness is checked here.
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.showShortToast("手机号码错误");
        } else {
            String code = mCheckEditText.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showShortToast("");
            } else {
                final  String password = mPwdEditText.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showShortToast("");
                }else {
                    mLoadingDialog.show();
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", tel);
                    params.put("password", FileDigestUtil.stringMd5(password));
                    params.put("code",code);
                    VolleyManager.getInstance().postSigned("https://mobile.example/api/member/findpasswordmodifypassword/v/2/", params, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (isFinishing()) return;
                            mLoadingDialog.dismiss();
                            ToastUtils.showShortToast("密码修改成功");
                            // Finishing after a successful reset returns the user to the previous
                            // screen.
                            finish();
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(VolleyError error) {
                            if (isFinishing()) return;
                            mLoadingDialog.dismiss();
                            String tips = "";
                            if (!TextUtils.isEmpty(error.getErrMsg())) {
                                tips = error.getErrMsg();
                            }
                            ToastUtils.showShortToast(tips);
                        }
                    }, "RegisterActivity_doSearchPassword");
                }
            }
        }
    }

    /**
     * 发送验证码
     */
    private void doRegisterCheck() {
        // Asks the server to send a new code to tel; success only closes the dialog, and the
        // countdown itself is restarted by the caller.
        mLoadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", tel);
        VolleyManager.getInstance().postSigned("https://mobile.example/api/member/findpasswordsendcode/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (isFinishing()) return;
                mLoadingDialog.dismiss();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) return;
                mLoadingDialog.dismiss();
                // Default text, replaced by the server's message when one is present.
                String tips = "发送验证码出错";
                if (!TextUtils.isEmpty(error.getErrMsg())) {
                    tips = error.getErrMsg();
                }
                ToastUtils.showShortToast(tips);
            }
        }, "RegisterActivity_doRegisterCheck");
    }

    //开始计时
    private void start() {
        // Cancelling any earlier timer keeps a single countdown writing to the resend button and
        // toggling isCanClick.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }

        // Counts down 60 000 ms total with one tick per 1 000 ms.
        mDownTimer = new CodeCountDownTimer(60000, 1000);
        mDownTimer.start();
    }

    /**
     * Inner class, so its callbacks write straight into the activity's resend button and
     * isCanClick.
     */
    class CodeCountDownTimer extends CountDownTimer {


        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String str = "";
            // Whole seconds left, padded to two digits: 8 700 ms gives 8, shown as "08"; 42 300 ms
            // gives "42".
            str = millisUntilFinished / 1000 % 60 + "";
            if (str.length() == 1) {
                str = "0" + str;
            }
            mAgainBtn.setText("" + str + ")");
        }

        @Override
        public void onFinish() {
            mAgainBtn.setText("");
            mAgainBtn.setBackgroundResource(R.drawable.pink_bg_selector);
            // Only here does resend become allowed again, together with the restored pink
            // background.
            isCanClick = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops further onTick/onFinish calls that would touch views of a destroyed
        // activity.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        mDownTimer = null;
    }

    /**
     * Intent extra key under which callers pass the phone number read in onCreate.
     */
    public static final String TEL= "";

}
