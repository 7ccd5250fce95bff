/*
 * Hosts two DynamicCommunityFragment pages in a ViewPager under a sliding tab strip: type "0"
 * under the all_dynamic title and type "1" under follow_dynamic. The view, pages and adapter are
 * all built once in onCreate, and onCreateView only returns that same root view. The pages are
 * child fragments, so they live inside this fragment, and getCurrentPosition reports which of the
 * two tabs is showing.
 */
package com.android.pba.fragment;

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
import com.android.pba.util.ViewUtil;
import com.android.pba.module.base.BaseFragment;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class DynamicMainFragment extends BaseFragment {

	private Activity hostActivity;
	private View rootView;
	private ViewPager viewPager;

	/**
	 * Both lists share index order: position 0 is the all-posts page and position 1 the followed
	 * page.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private List<String> titles = new ArrayList<>();

	public static DynamicMainFragment newInstance(String type) {

		DynamicMainFragment fragment = new DynamicMainFragment();
		Bundle args = new Bundle();
		args.putString("type", type);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		hostActivity = (Activity) activity;
	}

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(hostActivity).inflate(R.layout.fragment_circle_main, null);
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_circle);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.indicator_circle);
		DynamicCommunityFragment fragmentOne = DynamicCommunityFragment.newInstance("0");
		fragments.add(fragmentOne);
		DynamicCommunityFragment fragmentTwo = DynamicCommunityFragment.newInstance("1");
		fragments.add(fragmentTwo);

		// With only two pages, a limit of 2 keeps both pages attached, so switching tabs keeps
		// each list's loaded rows.
		viewPager.setOffscreenPageLimit(2);
		tabs.setTextSize(ViewUtil.spToPx(hostActivity,13));

		titles.add(hostActivity.getResources().getString(R.string.all_dynamic));
		titles.add(hostActivity.getResources().getString(R.string.follow_dynamic));
		DynamicPagerAdapter pagerAdapter = new DynamicPagerAdapter(getChildFragmentManager(),fragments,titles);
		viewPager.setAdapter(pagerAdapter);
		tabs.setViewPager(viewPager);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The persistent root may still be attached to an old container, and adding it again while
		// it has a parent would throw.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	/**
	 * Returns 0 for the all-posts tab and 1 for the followed tab.
	 */
	public int getCurrentPosition() {
		return viewPager.getCurrentItem();
	}


	/**
	 * Hands out the pre-built fragments by position and looks up titles by the same index, so both
	 * lists must be the same length.
	 */
	private static class DynamicPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;
		private List<String> titles ;

		DynamicPagerAdapter(FragmentManager fragmentManager,List<Fragment> fragments,List<String> titles) {
			super(fragmentManager);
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
