package com.pickerview.adapter;

import java.util.List;

/**
 * Stand-in for the pickerview library's list adapter (com.pickerview; no registry serves it),
 * written from the app's calls: shows the text of each item of a list.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.valueOf(items.get(index));
    }
}
