package com.cundong.recyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Stand-in for the cundong HeaderAndFooterRecyclerView library's span lookup (no registry serves
 * it), written from the app's calls: header and footer rows take every span, items take one.
 */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final HeaderAndFooterRecyclerViewAdapter adapter;
    private final int spanCount;

    public HeaderSpanSizeLookup(HeaderAndFooterRecyclerViewAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isHeader(position) || adapter.isFooter(position) ? spanCount : 1;
    }
}
