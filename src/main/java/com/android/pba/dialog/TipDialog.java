/*
 * Shows a configurable prompt dialog with content text, an optional title and one or two buttons.
 * Callers set the type, tip, title, button text and listeners before the first show, because
 * onCreate reads them once through initView to pick which buttons are visible and to wire their
 * clicks. Only setTipShow can change the content text after the dialog exists. Type 0, the
 * default, keeps the layout's own two-button arrangement.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;

/**
 * 提示框
 *
 */
public class TipDialog extends Dialog {
    /**
     * Layout variant read once in initView. Types 1 and 2 keep one of the two standard buttons,
     * types 3 and 4 switch to the one_btn view, and any other value leaves the layout as inflated.
     */
    private int type = 0;

    private String title;

    public void setType(int i) {
        type = i;
    }

    /**
     * Found in initView, so these stay null until onCreate has run.
     */
    private TextView mSureButton, mCancleButton;
    private TextView mContentTextView;
    private TextView mTitleTv;
    /**
     * Wired to the sure button, and for types 3 and 4 also to one_btn. It is only applied in
     * initView, so it must be set before the first show.
     */
    private View.OnClickListener mSureListener;
    /**
     * When left null, the cancel button falls back to a listener that just dismisses the dialog.
     */
    private View.OnClickListener mCancleListener;
    private String tip;
    /**
     * Used as the one_btn label for type 4 only. An empty or null value falls back to the default
     * text.
     */
    private String btnTip;

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setBtnTip(String btnTip) {
        this.btnTip = btnTip;
    }

    /**
     * Takes a String, so it overloads rather than overrides Dialog's setTitle(CharSequence). The
     * value is only shown for type 2.
     */
    public void setTitle(String titleText) {
        title = titleText;
    }

    public void setSureListener(View.OnClickListener mSureListener) {
        this.mSureListener = mSureListener;
    }

    public void setCancleListener(View.OnClickListener mCancleListener) {
        this.mCancleListener = mCancleListener;
    }

    public TipDialog(Context context, int theme) {
        super(context, theme);
    }

    public TipDialog(Context context) {
        // Applies the app's loading_dialog_themes style.
        super(context, R.style.loading_dialog_themes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        // Both the back key and a tap outside cancel the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Must come after setContentView, since initView looks up views in the inflated layout.
        initView();
    }

    private void initView() {
        Log.e("提示框", "提示框");
        mContentTextView = (TextView) findViewById(R.id.update_content);
        mTitleTv = (TextView) findViewById(R.id.update_title);
        mSureButton = (TextView) findViewById(R.id.update_sure);
        mCancleButton = (TextView) findViewById(R.id.update_cancle);
        /**
         * 1、单按钮：确定
         */
        if (type == 1) {
            // Type 1 hides the sure button and relabels the cancel button as the single confirm
            // action, so a click runs the cancel listener or the default dismiss.
            mSureButton.setVisibility(View.GONE);
            mCancleButton.setText("确定");
            mCancleButton.setBackgroundResource(android.R.color.transparent);
            findViewById(R.id.center).setVisibility(View.GONE);
        }
        /**
         * 2、标题 + 确定按钮
         */
        if (type == 2) {
            // Type 2 shows the sure button alone with a right-corner background, plus the title.
            mSureButton.setVisibility(View.VISIBLE);
            mCancleButton.setVisibility(View.GONE);
            mSureButton.setBackgroundResource(R.drawable.right_corner_white_selector);
            findViewById(R.id.center).setVisibility(View.GONE);
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(title);
        }
        /**
         * 3、单独的 one_btn 按钮
         */
        if (type == 3) {
            // Type 3 hides both standard buttons and shows one_btn with its layout text and the
            // sure listener.
            mSureButton.setVisibility(View.GONE);
            mCancleButton.setVisibility(View.GONE);
            findViewById(R.id.center).setVisibility(View.GONE);
            findViewById(R.id.one_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.one_btn).setOnClickListener(mSureListener);
        }
        /**
         * 4、单独的 one_btn 按钮，文字可自定义
         */
        if (type == 4) {
            // Type 4 works like type 3, but the one_btn text comes from btnTip. For example, null
            // or "" gives the default label.
            mSureButton.setVisibility(View.GONE);
            mCancleButton.setVisibility(View.GONE);
            findViewById(R.id.center).setVisibility(View.GONE);
            findViewById(R.id.one_btn).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.one_btn)).setText(TextUtils.isEmpty(btnTip)?"我知道了":btnTip);
            findViewById(R.id.one_btn).setOnClickListener(mSureListener);
        }
        // An empty tip keeps the content text that the layout already has.
        if (!TextUtils.isEmpty(tip)) {
            mContentTextView.setText(tip);
        }

        // Without a sure listener, no click handler is set on the sure button here.
        if (mSureListener != null) {
            mSureButton.setOnClickListener(mSureListener);
        }

        if (mCancleListener != null) {
            mCancleButton.setOnClickListener(mCancleListener);
        } else {
            mCancleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Can be called before or after show. It stores the tip for initView and, once the views
     * exist, updates the text at once. An empty tip leaves the displayed text unchanged.
     */
    public void setTipShow(String tip) {
        this.tip = tip;
        if (!TextUtils.isEmpty(tip) && null != mContentTextView) {
            mContentTextView.setText(tip);
        }
    }

}
