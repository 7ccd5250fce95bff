/*
 * Extends the tab strip with an indicator of fixed width, tabs inflated from layouts and red
 * circles on chosen tabs. The constructor takes the library's page listener slot for itself. It
 * records position and offset for onDraw and passes every callback on to the listener given
 * through setOnPageChangeListener. notifyDataSetChanged lets the library build its tabs, swaps
 * each for an inflated layout when the adapter implements TabLayoutProvider, then reapplies the
 * circles; steps needing the pager are skipped until setViewPager is called. While a fixed width
 * is set, the library's indicator height is held at 0 and the real height is kept in
 * fixedIndicatorHeight.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.List;

/**
 * PagerSlidingTabStrip with what the app's tab strips use beyond the served library: an indicator
 * of fixed width centred under the tab, tabs made from a layout, and a red circle on the tabs that
 * are told to show one. A tab's title goes into the first text view of its layout; a layout with
 * no text view leaves the library's text tab in place.
 */
public class PBAPagerSlidingTabStrip extends PagerSlidingTabStrip {

    /**
     * Implemented by a pager adapter whose tabs are made from a layout.
     */
    public interface TabLayoutProvider {
        /**
         * Called once for each tab the library built, with that tab's index.
         */
        int getPageTabLayoutResId(int position);
    }

    /**
     * Null until setViewPager; until then, notifyDataSetChanged skips the position reset and the
     * layout tabs.
     */
    private ViewPager pager;
    private ViewPager.OnPageChangeListener userPageListener;
    /**
     * Index of the page at the left of the current scroll, from onPageScrolled.
     */
    private int position;
    private float positionOffset;
    /**
     * 0 leaves the library's indicator, as wide as the tab.
     */
    private int indicatorWidth;
    /**
     * Height of this class's own indicator; used only while indicatorWidth is positive.
     */
    private int fixedIndicatorHeight;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept so the circles can be put back after notifyDataSetChanged rebuilds the tabs.
     */
    private List<Integer> circleVisibilities;

    public PBAPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PBAPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes through super because the override below only stores the caller's listener.
        super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                PBAPagerSlidingTabStrip.this.position = position;
                PBAPagerSlidingTabStrip.this.positionOffset = positionOffset;
                // Redrawn on every scroll step so the indicator follows the finger.
                invalidate();
                if (userPageListener != null) {
                    userPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (userPageListener != null) {
                    userPageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (userPageListener != null) {
                    userPageListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only stored; the listener installed in the constructor forwards every callback to it.
        userPageListener = listener;
    }

    @Override
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Assigned first, so the overridden notifyDataSetChanged already sees the pager if the
        // library calls it from here.
        super.setViewPager(pager);
    }

    private LinearLayout getTabsContainer() {
        // The library's row of tabs is expected as the first child; any other child gives null.
        return getChildCount() > 0 && getChildAt(0) instanceof LinearLayout ? (LinearLayout) getChildAt(0) : null;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (pager != null) {
            // The tabs were rebuilt, so the position is taken from the pager and the offset starts
            // at 0.
            position = pager.getCurrentItem();
            positionOffset = 0f;
            invalidate();
        }
        LinearLayout tabs = getTabsContainer();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (tabs != null && adapter instanceof TabLayoutProvider) {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                // Inflated against tabs without attaching; its params are replaced by the old
                // tab's just below.
                View tab = LayoutInflater.from(getContext()).inflate(((TabLayoutProvider) adapter).getPageTabLayoutResId(i), tabs, false);
                TextView title = findTextView(tab);
                // A layout with no text view is dropped and the library's tab stays.
                if (title == null) {
                    continue;
                }
                title.setText(adapter.getPageTitle(i));
                // Taking the old tab's params keeps each tab's width and weight unchanged.
                tab.setLayoutParams(tabs.getChildAt(i).getLayoutParams());
                final int index = i;
                // The new view replaces the library's tab, so it needs its own click that selects
                // the page.
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(index);
                    }
                });
                // Removing and adding at the same index keeps the child count, so the loop index
                // stays valid.
                tabs.removeViewAt(i);
                tabs.addView(tab, i);
            }
        }
        // The circles go onto the title views of the tabs as they now stand.
        showCircles();
    }

    /**
     * Depth-first search that returns the first TextView in child order, or the view itself if it
     * is one.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * One entry per tab, View.VISIBLE or View.GONE; tabs past the list's end show no circle.
     */
    public void notifyTabCircleVisibility(List<Integer> circleVisibilities) {
        this.circleVisibilities = circleVisibilities;
        showCircles();
    }

    private void showCircles() {
        LinearLayout tabs = getTabsContainer();
        if (tabs == null) {
            return;
        }
        // Six density-independent pixels; at density 2 this is 12 pixels.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = findTextView(tabs.getChildAt(i));
            if (title == null) {
                continue;
            }
            GradientDrawable circle = null;
            // Only VISIBLE gets a circle; GONE, a missing entry or no list at all give null.
            if (circleVisibilities != null && i < circleVisibilities.size() && circleVisibilities.get(i) == View.VISIBLE) {
                circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(Color.RED);
                circle.setSize(size, size);
            }
            // Sets the right-hand drawable; null removes a circle shown before and any other right
            // drawable.
            title.setCompoundDrawablesWithIntrinsicBounds(null, null, circle, null);
        }
    }

    public void setIndicatorWidth(int indicatorWidth) {
        // Turning the fixed width on saves the library's height and zeroes it; turning it off
        // restores it. A change between two positive widths leaves both heights alone.
        if (this.indicatorWidth <= 0 && indicatorWidth > 0) {
            // The library draws no indicator of its own from here on.
            fixedIndicatorHeight = getIndicatorHeight();
            super.setIndicatorHeight(0);
        } else if (this.indicatorWidth > 0 && indicatorWidth <= 0) {
            super.setIndicatorHeight(fixedIndicatorHeight);
        }
        this.indicatorWidth = indicatorWidth;
        invalidate();
    }

    @Override
    public void setIndicatorHeight(int indicatorHeight) {
        // While the fixed width is on, a new height goes to this class's indicator and the
        // library's height stays 0.
        if (indicatorWidth > 0) {
            fixedIndicatorHeight = indicatorHeight;
            invalidate();
        } else {
            super.setIndicatorHeight(indicatorHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The library draws first, so this indicator is painted on top.
        super.onDraw(canvas);
        LinearLayout tabs = getTabsContainer();
        if (indicatorWidth <= 0 || isInEditMode() || tabs == null || tabs.getChildCount() == 0) {
            return;
        }
        // Clamped because position can be past the last tab after the tabs change.
        int current = Math.min(position, tabs.getChildCount() - 1);
        View tab = tabs.getChildAt(current);
        // Tab spanning 0 to 100 and next tab 100 to 200 with offset 0.25: 50 + 100 * 0.25 = 75.
        float center = (tab.getLeft() + tab.getRight()) / 2f;
        // While the pager moves, the indicator slides toward the next tab's centre.
        if (positionOffset > 0f && current < tabs.getChildCount() - 1) {
            View next = tabs.getChildAt(current + 1);
            float nextCenter = (next.getLeft() + next.getRight()) / 2f;
            center += (nextCenter - center) * positionOffset;
        }
        indicatorPaint.setColor(getIndicatorColor());
        int height = getHeight();
        // The bar sits on the bottom edge; width 40 around centre 75 spans 55 to 95.
        canvas.drawRect(center - indicatorWidth / 2f, height - fixedIndicatorHeight, center + indicatorWidth / 2f, height, indicatorPaint);
    }
}
