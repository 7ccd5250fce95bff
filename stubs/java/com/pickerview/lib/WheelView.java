package com.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.pickerview.adapter.WheelAdapter;

/**
 * Stand-in for the pickerview library's WheelView (com.pickerview; no registry serves it),
 * written from the app's calls: a scrolling wheel of the adapter's items, built on the platform's
 * NumberPicker. The label follows each item's text.
 */
public class WheelView extends NumberPicker {

    private WheelAdapter adapter;
    private String label;
    private boolean cyclic;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                scrolling = scrollState != SCROLL_STATE_IDLE;
            }
        });
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        showItems();
    }

    public void setLabel(String label) {
        this.label = label;
        showItems();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    public void setCurrentItem(int index) {
        setValue(Math.max(getMinValue(), Math.min(getMaxValue(), index)));
    }

    public int getCurrentItem() {
        return getValue();
    }

    /** Whether the wheel is still moving, so that its current item is not final yet. */
    public boolean isScrolling() {
        return scrolling;
    }

    private void showItems() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int current = getValue();
        String[] texts = new String[Math.max(1, count)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            String item = adapter.getItem(i);
            texts[i] = label == null ? item : item + label;
        }
        // The shown texts must be dropped before the range shrinks below their number.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        setValue(Math.min(current, texts.length - 1));
        setWrapSelectorWheel(cyclic);
    }
}
