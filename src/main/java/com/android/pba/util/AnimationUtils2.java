/*
 * Builds ready-made view animations: legacy view Animation objects for a fade and a scale-out, and
 * property animators for a shake and a spinning entrance. Each static factory returns a fresh,
 * configured object without starting it, and no state is kept between calls.
 */
package com.android.pba.util;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class AnimationUtils2 {

    /**
     * 透明度 alpha由Anim结构实现
     * @param startAlpha 0=透明
     * @param endAlpha 1=不透明
     * @param duration 时间
     */
    public static AlphaAnimation createFadeAnimation(float startAlpha,float endAlpha,int duration){
        AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setDuration(duration);
        // Fill-after keeps the view at endAlpha once the animation ends; without it the view snaps
        // back to its own alpha.
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * 放大 并设置成透明
     */
    public static AnimationSet createScaleFadeSet(){
        // Scales from 1x to 2.2x on both axes, pivoting at the view's centre (0.5 of its own
        // size), so the view grows outward evenly.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.2f, 1.0f, 2.2f,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);

        // Passing true makes the set share one interpolator across its children.
        AnimationSet set = new AnimationSet(true);

        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnimation);

        // A duration on the set is applied to both children, so the fade and the scale run
        // together over 200 ms.
        set.setDuration(200);
        return set;
    }

    /**
     * Keyframe fractions run from 0 to 1 over the 1000 ms duration. The view shrinks to 0.9 for
     * the first 20%, swells to 1.1 from 30% to 90%, and returns to 1 at the end. Rotation swings
     * between -3 and +3 times shakeFactor degrees and ends at 0, so with shakeFactor 2 the swing
     * is 6 degrees each way. The animator is returned unstarted.
     */
    public static ObjectAnimator createShakeAnimator(View scrollableView,float shakeFactor){
        /*
         * rotation:相对旋转角度
         * 　　scaleX.scaleY:x,y轴缩放量
         */
        return ObjectAnimator.ofPropertyValuesHolder(scrollableView,
                PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0,1),
                        Keyframe.ofFloat(.1f,0.9f),Keyframe.ofFloat(.2f,0.9f),
                        Keyframe.ofFloat(.3f,1.1f),Keyframe.ofFloat(.4f,1.1f),
                        Keyframe.ofFloat(.5f,1.1f),Keyframe.ofFloat(.6f,1.1f),
                        Keyframe.ofFloat(.7f,1.1f),Keyframe.ofFloat(.8f,1.1f),
                        Keyframe.ofFloat(.9f,1.1f),Keyframe.ofFloat(1,1)),
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0,1),
                        Keyframe.ofFloat(.1f,0.9f),Keyframe.ofFloat(.2f,0.9f),
                        Keyframe.ofFloat(.3f,1.1f),Keyframe.ofFloat(.4f,1.1f),
                        Keyframe.ofFloat(.5f,1.1f),Keyframe.ofFloat(.6f,1.1f),
                        Keyframe.ofFloat(.7f,1.1f),Keyframe.ofFloat(.8f,1.1f),
                        Keyframe.ofFloat(.9f,1.1f),Keyframe.ofFloat(1,1)),
                PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0, 0),
                        Keyframe.ofFloat(.1f, -3 * shakeFactor),
                        Keyframe.ofFloat(.2f, -3 * shakeFactor),
                        Keyframe.ofFloat(.3f, 3 * shakeFactor),
                        Keyframe.ofFloat(.4f, -3 * shakeFactor),
                        Keyframe.ofFloat(.5f, 3 * shakeFactor),
                        Keyframe.ofFloat(.6f, -3 * shakeFactor),
                        Keyframe.ofFloat(.7f, 3 * shakeFactor),
                        Keyframe.ofFloat(.8f, -3 * shakeFactor),
                        Keyframe.ofFloat(.9f, 3 * shakeFactor),
                        Keyframe.ofFloat(1, 0))
        ).setDuration(1000);
    }

    public static AnimatorSet createEntranceAnimatorSet(View target){
        // All four animators start at once. Rotation unwinds 720→360→180→0 degrees and scale grows
        // 0.1→0.5→1 within 500 ms, while the fade from 0 to 1 runs 750 ms, so the view finishes
        // turning and growing before it is fully opaque.
        AnimatorSet animSet = new AnimatorSet();
        /*
         * rotation:相对旋转角度
         * 　　scaleX.scaleY:x,y轴缩放量
         */
        animSet.playTogether(
                ObjectAnimator.ofFloat(target, "rotation", 720, 360, 180, 0).setDuration(500),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(750),
                ObjectAnimator.ofFloat(target, "scaleX", .1f, 0.5f, 1).setDuration(500),
                ObjectAnimator.ofFloat(target, "scaleY", .1f, 0.5f, 1).setDuration(500)
        );
        // Returned unstarted; the caller must call start().
        return animSet;
    }

}
