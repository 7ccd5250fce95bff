/*
 * Hosts two tabs in a ViewPager with a sliding tab strip: a CircleFragment and a
 * DynamicMainFragment, with titles taken from string resources. The pager, pages and titles are
 * built once in onCreate on a root view inflated from the host activity. onCreateView detaches
 * that same view and returns it.
 */
package com.android.pba.module.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.fragment.DynamicMainFragment;
import com.android.pba.module.base.BaseFragment;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区App Home
 */

public class CircleMainFragment extends BaseFragment {
    private Activity hostActivity;

    private View rootView;
    private ViewPager viewPager;

    /**
     * Runs in step with titles: index i in one list belongs with index i in the other, and
     * TabPagerAdapter reads both by position.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private List<String> titles = new ArrayList<>();

    private DynamicMainFragment dynamicFragment;

    public static CircleMainFragment newInstance(String type) {
        CircleMainFragment fragment = new CircleMainFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreate, so hostActivity is already set when onCreate inflates the
        // layout.
        hostActivity = (Activity)context;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.fragment_circle_main, null);
        viewPager = (ViewPager)rootView.findViewById(R.id.vp_circle);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip)rootView.findViewById(R.id.indicator_circle);
        CircleFragment circleFragment = CircleFragment.newInstance("circle");
        fragments.add(circleFragment);

        dynamicFragment = DynamicMainFragment.newInstance("1");
        fragments.add(dynamicFragment);

        // A limit of 2 with only two pages keeps both pages alive while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        titles.add(hostActivity.getResources().getString(R.string.main_tab8));
        titles.add(hostActivity.getResources().getString(R.string.mine_focus));

        // The pages are nested inside this fragment, so they use the child fragment manager.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Bound after setAdapter because the strip reads its tab titles from the pager's adapter.
        tabs.setViewPager(viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same reuse of the root view as in CircleFragment: empty any old parent before returning
        // the view.
        ViewGroup viewParent = (ViewGroup)rootView.getParent();
        if(viewParent != null) {
            viewParent.removeAllViewsInLayout();
        }
        return rootView;
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
