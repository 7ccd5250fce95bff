/*
 * Shows an amount, an expiry period and a tip, with cancel and confirm buttons. The setters only
 * store strings and onCreate reads them once, so they take effect only if called before the dialog
 * is first shown. This class handles cancel by dismissing, while confirm is delegated to the
 * listener from setSureListener.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.TimeFormatUtil;

/**
 * 付款弹出框
 */

public class PayDialog extends Dialog implements View.OnClickListener {
    private Button cancleBtn;
    private Button sureBtn;
    private TextView mMoneyTextView;
    private TextView mTipTextView;
    private TextView mTimeTextView;
    private View.OnClickListener listener;
    private String money;
    private String time;
    private String tip;

    public PayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PayDialog(Context context) {
        super(context, R.style.loading_dialog_themes);
    }

    public void setSureListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_red);
        mMoneyTextView = (TextView) findViewById(R.id.red_right_tv);
        mTimeTextView = (TextView) findViewById(R.id.red_time_tv);
        mTipTextView = (TextView) findViewById(R.id.update_content);
        cancleBtn = (Button) findViewById(R.id.update_cancle);
        sureBtn = (Button) findViewById(R.id.update_sure);
        cancleBtn.setOnClickListener(this);
        // If no sure listener was set, this passes null and the button gets no click handler.
        sureBtn.setOnClickListener(listener);

        // Each value is written only when it is non-empty; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(tip)) {
            mTipTextView.setText(tip);
        }
        if (!TextUtils.isEmpty(time)) {
            // The raw time string goes through TimeFormatUtil.formatDaysOrHours and is shown after
            // the 有效期： label.
            String days = TimeFormatUtil.formatDaysOrHours(time);
            mTimeTextView.setText("有效期：" + days);
        }
        if (!TextUtils.isEmpty(money)) {
            mMoneyTextView.setText(money);
        }
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button is routed here; any other id is ignored.
        switch (view.getId()) {
            case R.id.update_cancle:
                dismiss();
                break;
        }
    }
}
