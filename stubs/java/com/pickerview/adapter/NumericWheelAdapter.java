package com.pickerview.adapter;

/**
 * Stand-in for the pickerview library's numeric adapter (com.pickerview; no registry serves it),
 * written from the app's calls: the whole numbers from min to max, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.valueOf(minValue + index);
    }
}
