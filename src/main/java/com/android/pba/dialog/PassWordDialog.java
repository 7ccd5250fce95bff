/*
 * Shows an amount to pay and a PassWordView for entering a password, with cancel, confirm and help
 * actions supplied by the caller. The setters only store the listeners and the amount, and
 * initView applies them during onCreate, so they must be set before the dialog is first shown.
 * Each time PassWordView reports input, inputComplete stores the password and switches the confirm
 * button between a selected white look and an unselected gray one. getPassword then returns what
 * was last entered.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.Logger;
import com.android.pba.view.PassWordView;

import java.text.DecimalFormat;

public class PassWordDialog extends Dialog implements PassWordView.OnInputCompleteListener{
    private static final String TAG = "PassWordDialog";
    private View.OnClickListener mCancleListener;
    private View.OnClickListener mSureListener;
    private View.OnClickListener mHelpListener;

    private ImageView mHelpImageView;
    private TextView mMoneyTextView;
    private PassWordView mPassWordView;
    private Button mCancleButton;
    private Button mSureButton;

    private String money;
    private String password;

    public PassWordDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PassWordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PassWordDialog(Context context) {
        super(context, R.style.loading_dialog_themes);
    }

    public void setCancleListener(View.OnClickListener listener) {
        this.mCancleListener = listener;
    }

    public void setSureListener(View.OnClickListener listener) {
        this.mSureListener = listener;
    }

    public void setHelpListener(View.OnClickListener listener){
        this.mHelpListener = listener;
    }

    /**
     * Returns null after an empty input and "" after setPasswordNull, so callers should test it
     * with TextUtils.isEmpty.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Uses mPassWordView, which is only assigned in onCreate, so this must be called after the
     * dialog has been shown.
     */
    public void setPasswordNull(){
        password = "";
        mPassWordView.setNull();
    }

    public void setMoney(String money) {
        this.money = money;
        if (!TextUtils.isEmpty(this.money)){
            // Normalises the amount to two decimals: "12.5" becomes "12.50" and "3" becomes
            // "3.00". Text that Double.parseDouble cannot read throws NumberFormatException.
            this.money = new DecimalFormat("0.00").format(Double.parseDouble(this.money));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pwd);
        initView();
        // Back presses and outside touches do not close the dialog, so closing is left to the
        // caller's listeners.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mPassWordView.setState(2);
        mPassWordView.setNull();
        mPassWordView.setOnEditTextListener(this);
    }

    private void initView() {
        mHelpImageView = (ImageView) findViewById(R.id.forget_icon);
        mMoneyTextView = (TextView) findViewById(R.id.money);
        mPassWordView = (PassWordView) findViewById(R.id.pwd_edit);
        mCancleButton = (Button) findViewById(R.id.cancle_id);
        mSureButton = (Button) findViewById(R.id.sure_id);
        if (mCancleListener != null) {
            mCancleButton.setOnClickListener(mCancleListener);
        }

        if (mSureListener != null) {
            mSureButton.setOnClickListener(mSureListener);
        }

        if (mHelpListener!=null){
            mHelpImageView.setOnClickListener(mHelpListener);
        }

        if (!TextUtils.isEmpty(money)){
            // This is the only place the ￥ sign is added; an empty amount clears the view.
            mMoneyTextView.setText("￥"+money);
        }else {
            mMoneyTextView.setText("");
        }
    }

    /**
     * Rewrites the view with the stored amount but without the ￥ prefix; it does nothing before
     * onCreate has found the view.
     */
    public void setMoney() {
        if (mMoneyTextView != null) {
            mMoneyTextView.setText(money);
        }
    }

    @Override
    public void inputComplete(int index, String password) {
        if (!TextUtils.isEmpty(password)){
            this.password = password;
            Logger.logError(TAG, "-----输入密码-----");
            mSureButton.setSelected(true);
            mSureButton.setTextColor(getContext().getResources().getColor(R.color.pba_color_white));
        }else {
            this.password = null;
            mSureButton.setSelected(false);
            mSureButton.setTextColor(Color.parseColor("#b9b9b9"));
        }


    }
}
