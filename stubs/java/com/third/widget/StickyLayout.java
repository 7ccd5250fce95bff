package com.third.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the com.third.widget StickyLayout (no registry serves it), written from the app's
 * calls: a vertical layout whose first child is a header that folds away as the content below it
 * is dragged up, and unfolds again when the content is dragged down while the listener says the
 * content is at its top.
 */
public class StickyLayout extends LinearLayout {

    private OnGiveUpTouchEventListener giveUpTouchEventListener;
    private int originalHeaderHeight;
    private int headerHeight = -1;
    private float lastY;
    private float downX;
    private float downY;
    private final int touchSlop;

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        giveUpTouchEventListener = listener;
    }

    /** The header's full height, to which it unfolds. */
    public void setOriginalHeaderHeight(int originalHeaderHeight) {
        this.originalHeaderHeight = originalHeaderHeight;
        if (headerHeight < 0 || headerHeight > originalHeaderHeight) {
            headerHeight = originalHeaderHeight;
        }
    }

    private View getHeader() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - downY;
                if (getHeader() == null || originalHeaderHeight <= 0
                        || Math.abs(deltaY) <= touchSlop || Math.abs(deltaY) < Math.abs(event.getX() - downX)) {
                    break;
                }
                if (deltaY < 0 && headerHeight > 0) {
                    return true;
                }
                if (deltaY > 0 && headerHeight < originalHeaderHeight && giveUpTouchEventListener != null
                        && giveUpTouchEventListener.giveUpTouchEvent(event)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(headerHeight + (int) (event.getY() - lastY));
                lastY = event.getY();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setHeaderHeight(int height) {
        View header = getHeader();
        if (header == null) {
            return;
        }
        headerHeight = Math.max(0, Math.min(originalHeaderHeight, height));
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = headerHeight;
        header.setLayoutParams(params);
    }

    public interface OnGiveUpTouchEventListener {
        /** Whether the content is at its top, so that a downward drag may unfold the header. */
        boolean giveUpTouchEvent(MotionEvent event);
    }
}
