package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Stand-in for the PLA (Pinterest-like adapter view) library's MultiColumnListView
 * (com.huewu.pla; no registry serves it), written from the app's calls: the list is shown in a
 * single column.
 */
public class MultiColumnListView extends PLA_AbsListView {

    public MultiColumnListView(Context context) {
        super(context);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the item at position with its top offset pixels below the list's top. */
    public void scrollToPosition(int position, int offset) {
        setSelectionFromTop(position, offset);
    }

    /**
     * Called when a page load has ended. The list itself keeps no loading state; a subclass with
     * a load-more footer puts the footer back here.
     */
    public void onLoadMoreComplete() {
    }
}
