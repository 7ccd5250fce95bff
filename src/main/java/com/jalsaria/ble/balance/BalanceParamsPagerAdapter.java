/*
 * Serves one BalanceParamsFragment per body value, titled from PAGES, given the INFOS text at the
 * same index and the same background drawable; the pager reads the page count from getCount.
 */
package com.jalsaria.ble.balance;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.android.pba.R;

/**
 * 身体参数说明页；页序与测量页的 "index" 一致：脂肪、基础代谢、水分、BMI、身体年龄、肌肉、骨量
 */
public class BalanceParamsPagerAdapter extends FragmentPagerAdapter {

	public static final String[] PAGES = { "脂肪率", "基础代谢", "水分", "BMI", "身体年龄", "肌肉量", "骨量" };

	/**
	 * Read at the same index as PAGES while getCount uses PAGES.length, so both arrays must keep
	 * the same length and order, or getItem throws or shows another value's text.
	 */
	private static final String[] INFOS = {
			"脂肪率是体内脂肪重量占体重的比例。",
			"基础代谢是人体静息时维持生命所需的最低热量。",
			"水分是体内水分占体重的比例。",
			"BMI 是体重（千克）除以身高（米）的平方。",
			"身体年龄是按基础代谢等指标推算的年龄。",
			"肌肉量是体内肌肉的重量。",
			"骨量是体内骨骼中矿物质的重量。" };

	public BalanceParamsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return BalanceParamsFragment.newInstance(PAGES[position], INFOS[position], R.drawable.balance_bg);
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return PAGES[position];
	}
}
