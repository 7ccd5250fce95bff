/*
 * Shows a titled tip with one confirm button, filled from fields set before the dialog is first
 * shown. initView copies the title, tip and listener into the views once during onCreate, so later
 * setter calls do not change a dialog already created.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;

public class AutoTipDialog extends Dialog {
    private TextView mContentTextView;
    private TextView mTitleTv;
    private Button mSureButton;

    private String tip;
    private String title;
    private int type = 0;
    private View.OnClickListener mSureListener;

    public AutoTipDialog(Context context, int defStyle) {
        super(context, defStyle);
    }

    public AutoTipDialog(Context context) {
        super(context, R.style.loading_dialog_themes);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Takes a String, so calls with a String pick this overload over Dialog's window-title setter;
     * the text is shown in the layout's update_title view instead.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 默认的方法
     * 
     * @param sureListener
     */
    public void setSureListener(View.OnClickListener sureListener) {

        this.mSureListener = sureListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.auto_tip_dialog);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        initView();
    }

    private void initView() {
        mContentTextView = (TextView) findViewById(R.id.update_content);
        mTitleTv = (TextView) findViewById(R.id.update_title);
        mSureButton = (Button) findViewById(R.id.update_sure);
        mSureButton.setBackgroundResource(R.drawable.right_corner_white_selector);

        // The title view is always made visible; a null title leaves it empty.
        mTitleTv.setVisibility(View.VISIBLE);
        mTitleTv.setText(title);
        
        // A null or empty tip keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(tip)) {
            mContentTextView.setText(tip);
        }
        

        // Without a listener the button does nothing on tap, but the back key and outside touches
        // still close the dialog.
        if (mSureListener != null)
            mSureButton.setOnClickListener(mSureListener);

    }
}
