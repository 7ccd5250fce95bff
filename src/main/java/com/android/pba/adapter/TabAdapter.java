/*
 * Pages through a replaceable list of fragments with optional tab titles, using the activity's
 * support FragmentManager. setFragments first removes the old fragments from that manager in one
 * committed transaction. Only then does it swap in the new list and call notifyDataSetChanged, so
 * the pager rebuilds from the new fragments.
 */
package com.android.pba.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends FragmentPagerAdapter {

    private List<String> titles;

    /**
     * Starts empty so getCount returns 0 before setFragments is called.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private FragmentManager fragmentManager;

    public TabAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public void setFragments(List<Fragment> fragments) {
        // Remove the outgoing fragments so the manager does not keep showing them. commit
        // schedules the transaction; it does not run at once.
        if (this.fragments != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
        }

        // The new list is kept by reference and must be non-null, because getCount and getItem
        // read it directly.
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    /**
     * No notify here; the new titles are read the next time getPageTitle is called.
     */
    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing titles give "". For example, with two titles, positions 0 and 1 get their titles
        // and position 3 gets "".
        return (titles == null || titles.isEmpty()) ? "" : position < titles.size() ? titles.get(position) : "";
    }

}
