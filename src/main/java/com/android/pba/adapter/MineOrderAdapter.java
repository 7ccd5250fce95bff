/*
 * Pages a caller-supplied list of fragments through the activity's support fragment manager.
 * destroyItem does nothing, so pages that leave the window are never removed. getItemPosition
 * returns POSITION_NONE, so the pager treats every page as changed on notifyDataSetChanged.
 */
package com.android.pba.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class MineOrderAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public MineOrderAdapter(FragmentActivity fa, List<Fragment> fragments) {
		super(fa.getSupportFragmentManager());
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
	
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	} 
}
