package com.cundong.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Stand-in for the cundong HeaderAndFooterRecyclerView library's scroll listener (no registry
 * serves it), written from the app's calls: when the list comes to rest with its last item on
 * screen, onLoadNextPage is called with the RecyclerView.
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private int lastVisibleItemPosition;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager || manager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            int max = last.length > 0 ? last[0] : 0;
            for (int position : last) {
                max = Math.max(max, position);
            }
            lastVisibleItemPosition = max;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) {
            return;
        }
        int itemCount = manager.getItemCount();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && manager.getChildCount() > 0
                && lastVisibleItemPosition >= itemCount - 1) {
            onLoadNextPage(recyclerView);
        }
    }

    /** The adapter position of the last item on screen, as of the latest scroll. */
    public int getLastVisibleItemPosition() {
        return lastVisibleItemPosition;
    }

    /** Called when the end of the list is reached; callers override it to load the next page. */
    public void onLoadNextPage(View view) {
    }
}
