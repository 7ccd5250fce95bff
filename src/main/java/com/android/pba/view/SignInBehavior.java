/*
 * CoordinatorLayout behavior that hides a SignImageView during vertical nested scrolling and shows
 * it again once scrolling stops. It acts only while the child's isHttpRequested is true and
 * isSigned is false. Hiding scales and fades the view to zero, and the hide listener sets it GONE
 * at the end. Showing runs only on a view that is not VISIBLE, so a stop that arrives mid-hide is
 * handled by onAnimationEnd through nestedScrollStopped.
 */
package com.android.pba.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.pba.util.Logger;

public class SignInBehavior extends CoordinatorLayout.Behavior<SignImageView> {

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * Only the hide animation carries the listener that sets this flag; show passes null.
     */
    private boolean isAnimating = false;
    /**
     * False on every scroll step and true after a stop, so a hide that ends after scrolling
     * stopped can bring the view back.
     */
    private boolean nestedScrollStopped;

    /**
     * The (Context, AttributeSet) constructor lets the behavior be declared in layout XML.
     */
    public SignInBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, SignImageView child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // An equality test, not a bit test: SCROLL_AXIS_VERTICAL is 2, so a combined horizontal
        // and vertical value of 3 gives false.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, SignImageView child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        Logger.logError("Verasko", "---- onNestedScroll ----");
        this.nestedScrollStopped = false;
        if (child.isHttpRequested) {
            // Both branches hide. They fire only when exactly one of the two dy values is nonzero:
            // dyConsumed=10 with dyUnconsumed=0 hides, while 5 and 3 matches neither branch.
            if ((dyConsumed > 0 && dyUnconsumed == 0) || (dyConsumed == 0 && dyUnconsumed > 0)) { //向上滚动
                if (child.getVisibility() != View.GONE && !child.isSigned) {
                    // Without this guard, every scroll event would restart the 500 ms hide
                    // animation.
                    if (!isAnimating)
                        hideSignImageView(child, animationListener);
                }
            } else if ((dyConsumed < 0 && dyUnconsumed == 0) || (dyConsumed == 0 && dyUnconsumed < 0)) {//向下滚动
                if (child.getVisibility() != View.GONE && !child.isSigned) {
                    if (!isAnimating)
                        hideSignImageView(child, animationListener);
                }
            }
        }

    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, SignImageView child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        Logger.logError("Verasko", "---- onStopNestedScroll ---- " + child.isSigned);
        // Set before the show attempt so that a hide still running sees it when it ends.
        this.nestedScrollStopped = true;
        if (child.isHttpRequested && !child.isSigned)
            showSignImageView(child, null);
    }

    private void showSignImageView(View view, ViewPropertyAnimatorListener listener) {
        Logger.logError("Verasko", "---- showSignImageView 2 ---- " + view.getVisibility());
        // During a hide the view is still VISIBLE at scale zero, so this check skips it, and
        // onAnimationEnd shows it once it is GONE.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            // Visibility is set first so the scale-up from zero is seen. The null listener
            // replaces the hide listener on the view's animator, so the end of the show does not
            // set the view GONE.
            ViewCompat.animate(view)
                    .scaleX(1.0F)
                    .scaleY(1.0F)
                    .alpha(1.0F)
                    .setDuration(500)
                    .setInterpolator(interpolator)
                    .setListener(listener)
                    .start();
        }
    }

    private void hideSignImageView(View view, ViewPropertyAnimatorListener listener) {
        ViewCompat.animate(view)
                .scaleX(0.0F)
                .scaleY(0.0F)
                .alpha(0.0F)
                .setDuration(500)
                .setInterpolator(interpolator)
                .setListener(listener)
                .start();
    }

    private ViewPropertyAnimatorListener animationListener = new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationStart(View view) {
            isAnimating = true;
        }

        @Override
        public void onAnimationEnd(View view) {
            isAnimating = false;
            // GONE takes the view out of layout and lets the visibility check in showSignImageView
            // pass later.
            view.setVisibility(View.GONE);

            // Brings the view back when scrolling ended while it was still hiding, because that
            // stop's show call was skipped.
            if (view instanceof SignImageView
                    && ((SignImageView) view).isHttpRequested
                    && !((SignImageView) view).isSigned
                    && nestedScrollStopped)
                showSignImageView(((SignImageView) view), null);
        }

        @Override
        public void onAnimationCancel(View view) {
            // A cancel only clears the flag and leaves the view visible at whatever scale it
            // reached.
            isAnimating = false;
        }
    };
}
