/*
 * Shows a tip with cancel and confirm buttons whose click handlers come from the caller. The
 * setters store values that onCreate applies once, so they must be called before the dialog is
 * first shown. Back presses and outside touches also close it.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;

public class RegisterDoubleDialog extends Dialog {

    private View.OnClickListener sureListener;
    private View.OnClickListener cancleListener;
    private TextView mTipTextView;

    private String tip;
    public RegisterDoubleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RegisterDoubleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public RegisterDoubleDialog(Context context) {
        super(context, R.style.loading_dialog_themes);
    }

    public void setCancleListener(View.OnClickListener listener) {
        this.cancleListener = listener;
    }

    public void setSureListener(View.OnClickListener listener) {
        this.sureListener = listener;
    }

    public void setTip(String tip) {
        // An empty tip is ignored, which keeps any tip set earlier.
        if (!TextUtils.isEmpty(tip)){
            this.tip = tip;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_register_double);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mTipTextView = (TextView) findViewById(R.id.choice_tip_tv);
        // A button with no listener gets no handler here and does not close the dialog.
        if (cancleListener != null) {
            findViewById(R.id.choice_cancle).setOnClickListener(cancleListener);
        }

        if (sureListener != null) {
            findViewById(R.id.choice_sure).setOnClickListener(sureListener);
        }
        // Written unconditionally, so a tip that was never set leaves the view blank.
        mTipTextView.setText(tip);
    }

}
