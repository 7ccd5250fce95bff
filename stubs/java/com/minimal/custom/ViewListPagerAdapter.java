package com.minimal.custom;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the com.minimal.custom list pager adapter (no registry serves it), written from
 * the app's calls: one page for each view of the given list.
 */
public class ViewListPagerAdapter extends BasePagerAdapter {

    private final List<View> views;

    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
