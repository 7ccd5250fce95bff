/*
 * Hosts the share tab: a two-page ViewPager with a home page and a recommendation page under a tab
 * indicator, plus an upload button. The layout and both pages are built once in onCreate, and
 * onCreateView returns that same view each time. showPage flags the recommendation page for
 * refresh and then switches the pager.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.activity.UpLoadActivity;
import com.android.pba.view.TabPageIndicator;
import com.umeng.analytics.b_2;

import java.util.ArrayList;
import java.util.List;

public class NewShareFragment_ extends BaseFragmentWithCount implements OnClickListener {

    private View contentView;

    /**
     * Tab titles; their count is the adapter's page count, so it has to match fragments, which
     * holds two entries here.
     */
    private List<String> titles = new ArrayList<String>();

    private List<Fragment> fragments = new ArrayList<Fragment>();

    private MainShareContentFragment contentFragment;

    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_share_main, null);

        // Added by the same index as the pages: 0 for the home page, 1 for recommendations.
        titles.add("首页");
        titles.add("今日推荐");
        ((ImageView)contentView.findViewById(R.id.sure_text)).setOnClickListener(this);

        initPager();
    }

    private void initPager() {

        viewPager = (ViewPager)contentView.findViewById(R.id.share_down);
        // Asks parent views not to intercept touch events.
        viewPager.requestDisallowInterceptTouchEvent(true);
        // A limit of 2 keeps both pages alive while either one is shown.
        viewPager.setOffscreenPageLimit(2);
        TabPageIndicator indicator = (TabPageIndicator)contentView.findViewById(R.id.share_main_centor);
        // The indicator receives the same list object that is filled below.
        indicator.setFragments(fragments);
        indicator.setFragmentType(2);
        fragments.clear();
        // 首页
        ShareHomePageFragment shareHomePageFragment = ShareHomePageFragment.newInstance(String.valueOf(0));
        // The home page keeps a reference back to this fragment.
        shareHomePageFragment.setShareFragment(this);
        fragments.add(shareHomePageFragment);
        // 今日推荐
        contentFragment = MainShareContentFragment.newInstance(String.valueOf(0));
        fragments.add(contentFragment);
        viewPager.setAdapter(new SharePagerAdapter(getChildFragmentManager()));
        indicator.setViewPager(viewPager);

    }

    private class SharePagerAdapter extends FragmentPagerAdapter {

        public SharePagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {

            return fragments.get(arg0);
        }

        @Override
        public int getCount() {

            return titles.size();
        }

        @Override
        public int getItemPosition(Object object) {

            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titles.get(position);
        }
    }

    /**
     * Flags the recommendation page for refresh, then moves the pager to index; relies on
     * initPager having set contentFragment.
     */
    public void showPage(int index) {

        contentFragment.setNeedRefresh(true);
        viewPager.setCurrentItem(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Detaches the reused view from any old parent before returning it, as a view with a
        // parent cannot be added again.
        ViewGroup parent = (ViewGroup)contentView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {

        // Only sure_text has this listener, so any click opens the upload screen and then passes
        // "share_send" to b_2.b.
        Intent intent = new Intent(getActivity(), UpLoadActivity.class);
        startActivity(intent);
        b_2.b(getActivity(), "share_send");
    }
}
