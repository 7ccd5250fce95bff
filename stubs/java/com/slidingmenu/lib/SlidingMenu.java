/*
 * Puts a menu frame behind a content frame, and openFraction times the menu width sets how far the
 * content frame slides aside. That fraction changes through toggle's 250 ms animation or a drag.
 * applyFraction turns it into the content's offset, the menu's alpha and visibility, and the
 * shadow drawn at the content's edge. attachToActivity must run for the activity's own views to
 * sit in the content frame.
 */
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for SlidingMenu (com.slidingmenu.lib; no registry serves it), written from the app's
 * calls: a menu lies behind the activity's content, and the content slides aside to show it, by
 * toggle() or, in TOUCHMODE_FULLSCREEN, by a sideways drag anywhere. The content casts the shadow
 * drawable onto the menu, and the menu fades in by the fade degree as it opens.
 */
public class SlidingMenu extends FrameLayout {

    /** The menu is on the left of the content. */
    public static final int LEFT = 0;
    /** The menu is on the right of the content. */
    public static final int RIGHT = 1;
    /** The content can be dragged aside from anywhere on it. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** attachToActivity takes the activity's content view, leaving the title bar in place. */
    public static final int SLIDING_CONTENT = 1;

    private static final int ANIMATION_MILLIS = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int touchModeAbove;
    private Drawable shadowDrawable;
    private int shadowWidth;
    private int behindOffset;
    private int behindWidth;
    private float fadeDegree;
    private OnOpenListener onOpenListener;
    private OnOpenedListener onOpenedListener;
    /** How far the menu is open, from 0 (closed) to 1 (open). */
    private float openFraction;
    private ValueAnimator animator;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public SlidingMenu(Activity activity) {
        this((Context) activity);
    }

    /**
     * Any value is taken here, and every value but RIGHT acts as LEFT, with no LEFT_RIGHT mode;
     * SlidingMenu throws IllegalStateException for a mode other than LEFT, RIGHT or LEFT_RIGHT.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateMenuSize();
    }

    /**
     * Only TOUCHMODE_FULLSCREEN lets a drag move the content in this stub; other values, including
     * the default 0, allow no drag at all, whereas in SlidingMenu 0 is TOUCHMODE_MARGIN, which
     * allows a drag that starts at the content's edge.
     */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    /** How much of the content stays in view when the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        updateMenuSize();
    }

    /** The menu's width; it takes the place of the behind offset. */
    public void setBehindWidth(int width) {
        behindWidth = width;
        updateMenuSize();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        applyFraction();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    /** Moves the activity's content into this layout, above the menu. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return openFraction > 0.5f;
    }

    public void toggle() {
        slideTo(isMenuShowing() ? 0f : 1f);
    }

    private int getMenuWidth() {
        int width = behindWidth > 0 ? behindWidth : getWidth() - behindOffset;
        return Math.max(0, width);
    }

    private void updateMenuSize() {
        LayoutParams params = new LayoutParams(behindWidth > 0 ? behindWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
        if (behindWidth <= 0) {
            params.leftMargin = mode == RIGHT ? behindOffset : 0;
            params.rightMargin = mode == RIGHT ? 0 : behindOffset;
        }
        behind.setLayoutParams(params);
        applyFraction();
    }

    private void slideTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (target > 0 && onOpenListener != null) {
            onOpenListener.onOpen();
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                openFraction = (Float) animation.getAnimatedValue();
                applyFraction();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    openFraction = target;
                    applyFraction();
                    if (target > 0 && onOpenedListener != null) {
                        onOpenedListener.onOpened();
                    }
                }
            }
        });
        animator.start();
    }

    private void applyFraction() {
        float distance = getMenuWidth() * openFraction;
        above.setTranslationX(mode == RIGHT ? -distance : distance);
        // The fade lowers the menu's own alpha, so with fadeDegree 0.35 the menu goes from 0.65
        // opacity when closed to 1 when open and the window shows through it; SlidingMenu instead
        // darkens the menu with a black layer of that strength.
        behind.setAlpha(1f - fadeDegree * (1f - openFraction));
        behind.setVisibility(openFraction > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyFraction();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && shadowWidth > 0 && openFraction > 0) {
            int edge = (int) (mode == RIGHT ? above.getRight() + above.getTranslationX() : above.getLeft() + above.getTranslationX());
            if (mode == RIGHT) {
                shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
            } else {
                shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
            }
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                dragging = false;
                // While the menu is open, a touch on the content closes it.
                return isMenuShowing() && isOnContent(downX);
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    lastX = event.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isOnContent(float x) {
        float left = above.getLeft() + above.getTranslationX();
        return x >= left && x <= left + above.getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return isMenuShowing() || touchModeAbove == TOUCHMODE_FULLSCREEN;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging && getMenuWidth() > 0) {
                    float dx = event.getX() - lastX;
                    lastX = event.getX();
                    float delta = (mode == RIGHT ? -dx : dx) / getMenuWidth();
                    openFraction = Math.max(0f, Math.min(1f, openFraction + delta));
                    applyFraction();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    slideTo(openFraction > 0.5f ? 1f : 0f);
                } else if (isMenuShowing()) {
                    slideTo(0f);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }
}
