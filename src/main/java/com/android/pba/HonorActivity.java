/*
 * Shows a two-tab ranking screen whose tab labels and pair of HonorFragment pages are chosen by
 * the "id" extra. Buttons, their surrounding layouts and swipes all move the pager, and showLine
 * and selectButton keep exactly one underline and one selected button in step with the current
 * page by remembering the previous one. Public getters expose the rank type and the current page.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.pba.adapter.FragmentViewPagerAdapter;
import com.android.pba.fragment.HonorFragment;

import java.util.ArrayList;
import java.util.List;

public class HonorActivity extends BaseFragmentActivity_ implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	// 排行版类型ID
	private String rankType;

	// 当前页的变量
	private View mCurrLine;

	// 当前页的点击按钮的变量
	private Button mCurrBtn;

	// 热门button
	private Button hotButton;

	// 最新 button
	private Button newButton;

	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;

	// 热门页面的底部标识线
	private View hotLine;

	// 最新 页面的底部标识线
	private View newLine;

	// 可以左右翻阅的ViewPage
	private ViewPager downpage;

	private FragmentViewPagerAdapter adapter;

	/**
	 * Holds the two pages: index 0 is the left (hot) tab and index 1 is the right (new) tab, as
	 * onClick and onPageSelected assume.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honor);
		rankType = getIntent().getStringExtra("id");
		this.initViews();
		this.setupPages();
	}

	/**
	 * Returns the raw string from the intent, which is null if the extra was not given.
	 */
	public String getRankType() {
		return rankType;
	}

	/**
	 * Only valid after initViews has set downpage.
	 */
	public int getCurrentPage(){
		return this.downpage.getCurrentItem();
	}

	// 控件对象初始化
	private void initViews() {
		hotButton = (Button) findViewById(R.id.hot_btn);
		newButton = (Button) findViewById(R.id.new_btn);
		hotLine = (View) findViewById(R.id.left_line);
		newLine = (View) findViewById(R.id.right_line);
		downpage = (ViewPager) findViewById(R.id.down);
		rightLayout = (RelativeLayout) findViewById(R.id.right_layout_);
		leftLayout = (RelativeLayout) findViewById(R.id.left_layout_);
	}

	// 初始化分页与分页控制标识
	private void setupPages() {

		HonorFragment frgeFragment = null;
		
		HonorFragment yuFragment = null;

		// The initial state highlights the left tab and hides the right underline, matching the
		// pager's start on page 0.
		showLine(hotLine);
		this.selectButton(hotButton);
		newLine.setVisibility(View.GONE);
		// Integer.parseInt throws NumberFormatException unless the extra is numeric. Case n
		// creates fragments 2n-1 and 2n, e.g. id "3" gives newInstance(5) and newInstance(6); any
		// other number leaves both as null.
		switch (Integer.parseInt(rankType)) {
		case 1:{
		
			hotButton.setText("今日排行");
			newButton.setText("本周排行");

			frgeFragment = HonorFragment.newInstance(1);
			yuFragment = HonorFragment.newInstance(2);
			break;
		}
		case 2:{
			hotButton.setText("本月排行");
			newButton.setText("总排行");
			
			frgeFragment = HonorFragment.newInstance(3);
			yuFragment = HonorFragment.newInstance(4);
			
			break;
		}
		case 3:{
			hotButton.setText("本月排行");
			newButton.setText("总排行");
			
			frgeFragment = HonorFragment.newInstance(5);
			yuFragment = HonorFragment.newInstance(6);
			break;
		}
		case 4:{
			hotButton.setText("本周排行");
			newButton.setText("本月排行");
			
			frgeFragment = HonorFragment.newInstance(7);
			yuFragment = HonorFragment.newInstance(8);
			break;	
		}

		default:
			break;
		}
		
		list.add(frgeFragment);
		list.add(yuFragment);

		adapter = new FragmentViewPagerAdapter(this);
		// Passing false lets parent views go on intercepting touch events.
		this.downpage.requestDisallowInterceptTouchEvent(false);
		adapter.setFragments(list);
		this.downpage.setAdapter(adapter);
		this.downpage.setOnPageChangeListener(this);

		hotButton.setOnClickListener(this);
		newButton.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}

	/**
	 * Hides the previously shown line before showing the new one; on the first call mCurrLine is
	 * null, so nothing is hidden.
	 */
	private void showLine(View v) {
		if (mCurrLine != null) {
			mCurrLine.setVisibility(View.GONE);
		}
		v.setVisibility(View.VISIBLE);
		mCurrLine = v;
	}

	/**
	 * Same pattern as showLine, applied to the selected state of the buttons.
	 */
	private void selectButton(Button btn) {
		if (mCurrBtn != null) {
			mCurrBtn.setSelected(false);
		}
		btn.setSelected(true);
		mCurrBtn = btn;
	}

	@Override
	public void onClick(View v) {
		// Each layout shares a branch with its button, so a tap anywhere in a tab's area switches
		// pages. setCurrentItem then fires onPageSelected, which repeats the same highlight and
		// leaves the final state unchanged.
		switch (v.getId()) {
		case R.id.left_layout_:
		case R.id.hot_btn: {
			showLine(hotLine);
			this.selectButton(hotButton);
			downpage.setCurrentItem(0);
			break;
		}

		case R.id.right_layout_:
		case R.id.new_btn: {
			showLine(newLine);
			this.selectButton(newButton);
			downpage.setCurrentItem(1);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 滚动状态改变

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position :当前页面，及你点击滑动的页面 positionOffset:当前页面偏移的百分比 positionOffsetPixels:当前页面偏移的像素位置

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab highlight in step when the user swipes; with two fragments only positions
		// 0 and 1 occur.
		switch (position) {
		case 0:
			this.showLine(hotLine);
			this.selectButton(hotButton);
			break;
		case 1:
			this.showLine(newLine);
			this.selectButton(newButton);
			break;
		default:
			break;
		}

	}

}
