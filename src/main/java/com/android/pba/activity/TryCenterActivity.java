/*
 * Hosts two TryCenterFragment pages, indexes 0 and 1, under a two-tab header. Each tab has a
 * button, a layout and an underline. Tapping a tab moves the ViewPager, and swiping the pager
 * calls onPageSelected. Both paths go through setVisible and setButtonText, so only one underline
 * shows and only one button is selected. Fragments pass their list to the scroll-top view through
 * setListView.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.pba.R;
import com.android.pba.adapter.TabAdapter;
import com.android.pba.fragment.TryCenterFragment;
import com.android.pba.view.ScrollTopView;

import java.util.ArrayList;
import java.util.List;

public class TryCenterActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/********************HEAD VIEW*****************/
	private View leftLine, rightLine;
	private Button mLeftButton, mRightButton;
	private RelativeLayout mLeftLayout, mRightLayout;
	/**
	 * The underline shown last, remembered so setVisible can hide it before showing another.
	 */
	private View lastLine;
	/**
	 * The button selected last, remembered so setButtonText can clear it.
	 */
	private Button mLastButton;

	/********************DOWN VIEW*****************/
	private ScrollTopView mScrollTopView;
	private ViewPager mViewPager;
	private TabAdapter mTabAdapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**listView in TopView :**/
	public void setListView(ListView lv){
		this.mScrollTopView.setmListView(lv);
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try_center);
		initHeadView();
		init();
		
		mScrollTopView = (ScrollTopView) findViewById(R.id.top_view);
		mViewPager = (ViewPager) findViewById(R.id.down);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.requestDisallowInterceptTouchEvent(false);
		initFragments();
	}
	
	private void initHeadView() {
		
	}

	private void init() {
		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		mLeftButton = (Button) findViewById(R.id.share_btn);
		mRightButton = (Button) findViewById(R.id.shop_btn);
		mLeftLayout = (RelativeLayout) findViewById(R.id.left_layout_);
		mRightLayout = (RelativeLayout) findViewById(R.id.right_layout_);
		// Starts with the left tab marked, matching page 0, which a new ViewPager shows first.
		setVisible(leftLine);
		setButtonText(mLeftButton);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		mLeftLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
	}

	private void initFragments() {
		// Argument 0 is the left page and 1 the right page; the tab handlers use the same indexes
		// with setCurrentItem.
		TryCenterFragment leftFragment = TryCenterFragment.getInstance(0);
		fragments.add(leftFragment);
		TryCenterFragment rightFragment = TryCenterFragment.getInstance(1);
		fragments.add(rightFragment);
		
		mTabAdapter = new TabAdapter(this);
		mViewPager.setAdapter(mTabAdapter);
		mTabAdapter.setFragments(fragments);
	}
	
	/**
	 * ONCLICK - HEAD TAB
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
		case R.id.left_layout_:
			setVisible(leftLine);
			// setCurrentItem also calls onPageSelected when the page changes, which repeats the
			// same selection with no visible effect.
			mViewPager.setCurrentItem(0);
			setButtonText(mLeftButton);
			break;
		case R.id.shop_btn:
		case R.id.right_layout_:
			setVisible(rightLine);
			mViewPager.setCurrentItem(1);
			setButtonText(mRightButton);
			break;
		}
	}

	private void setVisible(View v) {
		// lastLine is null only on the first call, from init.
		if (lastLine != null) {
			lastLine.setVisibility(View.GONE);
		}
		v.setVisibility(View.VISIBLE);
		lastLine = v;
	}

	private void setButtonText(Button v) {
		if (mLastButton != null) {
			mLastButton.setSelected(false);
		}
		v.setSelected(true);
		mLastButton = v;
	}

	
	/**
	 * ON LISTENER FOR ViewPager !!!
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Any index other than 0 is treated as the right tab, which is correct while there are
		// exactly two pages.
		if (arg0 == 0) {
			setVisible(leftLine);
			setButtonText(mLeftButton);
		} else {
			setVisible(rightLine);
			setButtonText(mRightButton);
		}
	}
	
}
