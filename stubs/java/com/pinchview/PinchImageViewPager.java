package com.pinchview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Stand-in for the pinchview library's PinchImageViewPager (com.pinchview; no registry serves
 * it), written from the app's calls: a ViewPager that leaves the touches to the page's picture
 * while that picture is zoomed in or being pinched.
 */
public class PinchImageViewPager extends ViewPager {

    private PinchImageView mainPinchImageView;

    public PinchImageViewPager(Context context) {
        super(context);
    }

    public PinchImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture of the page on screen. */
    public void setMainPinchImageView(PinchImageView pinchImageView) {
        mainPinchImageView = pinchImageView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mainPinchImageView != null && (mainPinchImageView.isZoomed() || event.getPointerCount() > 1)) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // ViewPager loses track of a pointer that a pinch lifted; such an event is not a swipe.
            return false;
        }
    }
}
