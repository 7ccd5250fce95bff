package com.pickerview.adapter;

/**
 * Stand-in for the pickerview library's wheel adapter (com.pickerview; no registry serves it):
 * the items a WheelView shows.
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);
}
