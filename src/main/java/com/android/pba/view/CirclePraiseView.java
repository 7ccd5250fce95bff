/*
 * Shows a praise icon and a text label from view_praise_layout and plays a short pulse on the
 * icon. startAnimation scales the icon on both axes from 1 to 2 and back in 400 ms. The
 * isAnimation flag, set and cleared by the animator's listener, makes calls during a running pulse
 * do nothing. Detaching the view cancels the current pulse.
 */
package com.android.pba.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;

public class CirclePraiseView extends LinearLayout {

    private static final int ANIMATION_TIME = 400;
    private AnimatorSet animatorSet;
    private ImageView mImageView;
    private TextView mTextView;
    /**
     * True between the animator's start callback and its end or cancel callback; guards against
     * overlapping pulses.
     */
    private boolean isAnimation;

    public CirclePraiseView(Context context) {
        super(context);
        init();
    }

    public CirclePraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirclePraiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated with attachToRoot true, so the layout's children become children of this
        // LinearLayout and the returned view is this layout itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_praise_layout, this, true);
        mImageView = (ImageView) view.findViewById(R.id.praise_img);
        mTextView = (TextView) view.findViewById(R.id.praise_tv);
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // A new AnimatorSet is built on each accepted call; the field keeps only the latest, which
        // onDetachedFromWindow cancels.
        if (!isAnimation) {
            ObjectAnimator yUp = ObjectAnimator
                    .ofFloat(mImageView, "scaleY", 1.0f, 2.0f, 1.0f);
            ObjectAnimator xUp = ObjectAnimator
                    .ofFloat(mImageView, "scaleX", 1.0f, 2.0f, 1.0f);
            animatorSet = new AnimatorSet();
            // play(...).with(...) runs both scale animators together, so the icon grows and
            // shrinks evenly.
            animatorSet.play(xUp).with(yUp);
            animatorSet.setDuration(ANIMATION_TIME);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimation = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    isAnimation = false;
                }
            });
            animatorSet.start();
        }
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setText(String content) {
        mTextView.setText(content);
    }

    /**
     * 当View从window上移除时，取消动画
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // animatorSet stays null until the first startAnimation call. Cancelling fires
        // onAnimationCancel, which clears isAnimation so a later call can start a new pulse.
        if (animatorSet != null) {
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
        }
    }
}
