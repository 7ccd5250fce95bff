/*
 * ImageView used for the sign-in animation, carrying two public flags that SignInBehavior reads to
 * decide whether to hide or show it.
 */
package com.android.pba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 签到动画用的图片
 */
public class
SignImageView extends ImageView {
    public boolean isSigned=true;
    public boolean isHttpRequested=false;
    public SignImageView(Context context) {
        super(context);
    }

    public SignImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
