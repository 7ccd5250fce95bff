/*
 * Shows a looping frame animation as a loading indicator. Every constructor loads the pd_loadding
 * drawable and starts it. The window-attach, window-detach and display-hint callbacks then start
 * or stop that same AnimationDrawable, stopping it when the view leaves the window or is hinted
 * invisible or gone, and restarting it otherwise.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.pba.R;

public class AnimationImageView extends ImageView {

    /**
     * Set by init() from every constructor, so the callbacks below use it without a null check.
     */
    private AnimationDrawable animationDrawable;

    public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimationImageView(Context context) {
        super(context);
        init();
    }

    public void init() {
        setImageResource(R.drawable.pd_loadding);
        // The cast needs pd_loadding to be an animation-list resource; any other drawable type
        // throws ClassCastException here.
        animationDrawable = (AnimationDrawable) getDrawable();
        animationDrawable.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    /**
     * INVISIBLE and GONE stop the frames; any other hint, such as VISIBLE, restarts them if they
     * are stopped.
     */
    @Override
    protected void onDisplayHint(int hint) {
        super.onDisplayHint(hint);
        switch (hint) {
            case INVISIBLE:
            case GONE:
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                break;
            default:
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                break;
        }
    }
}
