/*
 * Shows an update prompt with a tip line, update content text, a running frame animation and
 * cancel and confirm buttons. Listeners and texts are stored by the setters and applied once in
 * onCreate, so they must be set before the first show. The text setters ignore empty strings and
 * keep the earlier value. onCreate starts the animation taken from the iv_upgrade image, and
 * dismiss stops it.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;

/**
 * 更新弹窗
 *
 */
public class UpDateDialog extends Dialog {

    private View.OnClickListener cancleListener;
    private View.OnClickListener sureListener;

    private TextView mUpdateContent;
    private TextView mTipTextView;

    private AnimationDrawable upgradeAnimation;

    /**
     * Uses the caller's cancelable flag and cancel listener together with the platform's default
     * dialog theme, not loading_dialog_themes.
     */
    public UpDateDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public UpDateDialog(Context context, int theme) {
        super(context, theme);
    }

    public UpDateDialog(Context context) {
        super(context, R.style.loading_dialog_themes);
    }

    public void setCancleListener(View.OnClickListener cancleListener) {
        this.cancleListener = cancleListener;
    }

    public void setSureListener(View.OnClickListener sureListener) {
        this.sureListener = sureListener;
    }

    private String tip, content;

    /**
     * An empty or null value keeps the previous tip, so this method cannot clear a tip once it is
     * set.
     */
    public void setTip(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            this.tip = tip;
        }
    }

    /**
     * Same rule as setTip: empty input is ignored.
     */
    public void setUpdateContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            this.content = content;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mTipTextView = (TextView) findViewById(R.id.update_tip_tv);
        mUpdateContent = (TextView) findViewById(R.id.update_content);

        ImageView mUpgradeImage = (ImageView) findViewById(R.id.iv_upgrade);
        // The cast requires the layout's iv_upgrade drawable to be an AnimationDrawable. Any other
        // drawable throws ClassCastException here.
        upgradeAnimation = (AnimationDrawable) mUpgradeImage.getDrawable();
        upgradeAnimation.start();

        // A button without a listener gets no click handler here, and neither button dismisses the
        // dialog on its own.
        if (cancleListener != null) {
            findViewById(R.id.update_cancle).setOnClickListener(cancleListener);
        }
        if (sureListener != null) {
            findViewById(R.id.update_sure).setOnClickListener(sureListener);
        }
        // A null tip or content shows as empty text.
        mTipTextView.setText(tip);
        mUpdateContent.setText(content);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The isRunning check skips stop when the animation never started or has already ended.
        if (upgradeAnimation != null && upgradeAnimation.isRunning()) {
            upgradeAnimation.stop();
        }
    }
}
