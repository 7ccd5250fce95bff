/*
 * Lets a staggered RecyclerView size itself to wrap its content. onMeasure builds every item
 * through the recycler with measureChild. It adds each item's main-axis size to the currently
 * shortest span, which findMinIndex picks. The tallest span, from findMaxValue, becomes the
 * content size. The columnHeights and childSize arrays are scratch state that each measure pass
 * overwrites.
 */
package com.android.pba.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 拓展StaggeredGridLayoutManager，重写onMeasure，支持WrapContent（wrap_content）属性
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    /**
     * Scratch output of measureChild: index 0 holds width plus horizontal margins, index 1 holds
     * height plus vertical margins.
     */
    private int[] childSize = new int[2];
    private int[] columnHeights;

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        int itemCount = getItemCount();
        // Rebuilt on every pass so totals from an earlier measure never carry over.
        columnHeights = new int[getSpanCount()];

        for (int i = 0; i < itemCount; i++) {
            // Each child gets an equal share of the parent's cross-axis size in the parent's mode,
            // and an UNSPECIFIED main axis so it reports its natural length.
            measureChild(recycler, i,
                    getOrientation() == VERTICAL ? View.MeasureSpec.makeMeasureSpec(widthSize / getSpanCount(), widthMode) : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    getOrientation() == VERTICAL ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) : View.MeasureSpec.makeMeasureSpec(heightSize / getSpanCount(), heightMode),
                    childSize);
            if (getOrientation() == VERTICAL) {
                // Greedy fill: with two spans and item heights 100, 60, 50 the totals go [100,0],
                // [100,60], [100,110], giving a height of 110.
                columnHeights[findMinIndex(columnHeights)] += childSize[1];
            } else {
                columnHeights[findMinIndex(columnHeights)] += childSize[0];
            }
        }

        if (getOrientation() == VERTICAL) {
            height = findMaxValue(columnHeights);
        } else {
            width = findMaxValue(columnHeights);
        }

        switch (widthMode) {
            // Only EXACTLY replaces the computed value; AT_MOST and UNSPECIFIED keep the content
            // size, and the cross-axis size stays 0 unless its mode is EXACTLY.
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] sizes) {

        // Out-of-range positions return before touching sizes.
        if (position >= getItemCount()) {
            return;
        }

        try {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                view.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), layoutParams.width),
                        ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), layoutParams.height));
                sizes[0] = view.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                sizes[1] = view.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                // Hands the measured view back to the recycler so layout can reuse it instead of
                // binding a new one.
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            // A failure is only logged, so sizes keeps the values left by the previous item.
            e.printStackTrace();
        }
    }

    private int findMaxValue(int[] src) {
        int max = src[0];
        for (int i : src) {
            max = i > max ? i : max;
        }
        return max;
    }

    /**
     * Uses strict less-than, so among equal totals the lowest index wins and empty spans fill from
     * left to right.
     */
    private int findMinIndex(int[] src) {
        int min = src[0];
        int minIndex = 0;
        for (int i = 0; i < src.length; i++) {
            if (src[i] < min) {
                min = src[i];
                minIndex = i;
            }
        }

        return minIndex;
    }
}
