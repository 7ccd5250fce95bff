/*
 * Extends ScrollView to forward each scroll position change to an optional ScrollChangedListener.
 */
package com.android.pba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HoldScrollView extends ScrollView {

    private ScrollChangedListener mScrollChanged;
    private boolean isDrag = false;
    private int height = 0;

    public interface ScrollChangedListener {
        public void onScrollPositionChanged(int x, int y, int oldX, int oldy);
    }

    /**
     * Passing null stops the callbacks.
     */
    public void setHolderScrollChanged(ScrollChangedListener mHandler) {
        mScrollChanged = mHandler;
    }

    public HoldScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public HoldScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoldScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call runs first, then the listener gets the new and old offsets in pixels;
        // with no listener set nothing else happens.
        super.onScrollChanged(x, y, oldx, oldy);

        if (mScrollChanged != null) {
            mScrollChanged.onScrollPositionChanged(x, y, oldx, oldy);
        }
    }
}
