/*
 * Shows a tip with a single confirm button whose handler comes from setSureListener. onCreate
 * reads the tip and listener once, so both must be set before the dialog is first shown. The
 * dialog can be closed by a back press or an outside touch.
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

public class RegisterSingleDialog extends Dialog {

    private Button mButton;
    private TextView mTipTextView;
    private View.OnClickListener listener;
    private String tip;

    public RegisterSingleDialog(Context context, boolean cancelable,
                                DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RegisterSingleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public RegisterSingleDialog(Context context) {
        super(context, R.style.loading_dialog_themes);
    }

    /**
     * Unlike RegisterDoubleDialog, any value is stored here, but onCreate writes only a non-empty
     * tip.
     */
    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setSureListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_register_single);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mTipTextView = (TextView) findViewById(R.id.choice_tip_tv);
        mButton = (Button) findViewById(R.id.sure_register);
        if (!TextUtils.isEmpty(tip)) {
            mTipTextView.setText(tip);
        }
        // Without a listener the button gets no click handler.
        if (listener != null) {
            mButton.setOnClickListener(listener);
        }
    }
}
