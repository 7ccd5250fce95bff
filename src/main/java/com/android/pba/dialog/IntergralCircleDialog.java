/*
 * Shows a small, translucent, centred dialog with one line of text. The text view exists only
 * after onCreate, which runs on the first show, so setText must come after that; earlier calls are
 * only logged. showDialog sets the window animation and placement first and then shows the dialog.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.Logger;

public class IntergralCircleDialog extends Dialog {

    private View mView;

    private Context mContext;

    private TextView titleTextView;

    private Window window = null;

    public IntergralCircleDialog(Context context) {
        super(context, R.style.dialog_transparent);

        mContext = context;

    }

    public IntergralCircleDialog(Context context, int defStyle) {
        super(context, defStyle);

        mContext = context;
    }

    protected IntergralCircleDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mView = LayoutInflater.from(mContext).inflate(R.layout.module_circle, null);

        setContentView(mView);

        titleTextView = (TextView) findViewById(R.id.txt_title);
    }

    /**
     * Before onCreate the text is dropped, not kept for later, and a debug line is written
     * instead.
     */
    public void setText(String str) {
        if (null != titleTextView) {
            titleTextView.setText(str);
        } else {
            Logger.logDebug("IntergralCircleDialog", "titleTextView is null");
        }
    }

    public void showDialog() {
        windowDeploy(0, 0);
        this.setCanceledOnTouchOutside(true);
        this.show();
    }

    /**
     * With CENTER gravity, x and y are pixel offsets from the centre, so showDialog's 0, 0 keeps
     * the dialog exactly centred.
     */
    public void windowDeploy(int x, int y) {

        window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);

        // 获得窗口属性
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = x;
        wl.y = y;
        // Makes the whole window, content included, 60 percent opaque.
        wl.alpha = 0.6f;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);

    }

}
