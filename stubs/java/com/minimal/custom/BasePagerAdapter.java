package com.minimal.custom;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * Stand-in for the com.minimal.custom pager adapter base (no registry serves it), written from
 * the app's calls: a pager adapter whose pages are views.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
