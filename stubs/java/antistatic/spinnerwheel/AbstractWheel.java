package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

/**
 * Stand-in for android-spinnerwheel's wheel (antistatic.spinnerwheel; no registry serves it),
 * written from the app's calls: shows the current item between its neighbours, each row made by
 * the adapter, and steps through the items as it is dragged up or down.
 */
public abstract class AbstractWheel extends LinearLayout {

    private static final int VISIBLE_ITEMS = 3;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final int touchSlop;
    private float lastY;
    private float dragged;
    private boolean scrolling;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        showItems();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = (index % count + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        if (index != currentItem) {
            currentItem = index;
            showItems();
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void showItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            int index = currentItem - VISIBLE_ITEMS / 2 + i;
            if (cyclic && count > 0) {
                index = (index % count + count) % count;
            }
            View row = index >= 0 && index < count
                    ? viewAdapter.getItem(index, null, this)
                    : viewAdapter.getEmptyItem(null, this);
            // The current item is shown in full, its neighbours faded.
            row.setAlpha(i == VISIBLE_ITEMS / 2 ? 1f : 0.4f);
            addView(row);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                if (!scrolling && Math.abs(dragged) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                int itemHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
                // Dragging down brings the earlier items into the middle.
                while (scrolling && Math.abs(dragged) >= itemHeight) {
                    int step = dragged > 0 ? -1 : 1;
                    dragged += step * itemHeight;
                    setCurrentItem(currentItem + step);
                }
                return true;
            // On release this stub just stops on the item already in the middle, with no fling or
            // settling animation, unlike android-spinnerwheel, whose wheel keeps scrolling after a
            // fling.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
