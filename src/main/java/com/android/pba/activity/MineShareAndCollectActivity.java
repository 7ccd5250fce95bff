/*
 * Shows two pages, shares and favorites, in a ViewPager backed by two MineShareCollectFragment
 * instances created with the arguments "0" and "1", with a tab button and an underline view for
 * each. Tab clicks and page swipes both go through setVisible and setButtonText. These keep one
 * underline shown and one button selected by remembering the previous ones in mLastLine and
 * mLastButton. The intent extra "select" picks the opening tab: 0 opens shares, and any other
 * value opens favorites and sets the matching title. initView must run before initData, which must
 * run before the initial performClick, because each step uses the views or adapter set by the one
 * before.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.pba.R;
import com.android.pba.fragment.MineShareCollectFragment;
import com.android.pba.module.base.PBABaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的分享/收藏
 */
public class MineShareAndCollectActivity extends PBABaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private Button mShareBtn;
	private Button mCollectBtn;
	private View mLastLine;
	private View leftLine;
	private View rightLine;
	private Button mLastButton;
	private ViewPager downPager;
	
	private SharePagerAdapter fragmentAdapter;
	private RelativeLayout rightLayout;
	private RelativeLayout leftLayout;

	private HashMap<String, MineShareCollectFragment> frags = new HashMap<String, MineShareCollectFragment>();

	private MineShareCollectFragment mLastFragment;

	/** 装载所有Fragment */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_share_collect);
		initView();
		initData();

		// A missing extra defaults to 0, so the share tab is the default; performClick goes
		// through onClick, so the pager page, underline and button state all follow.
		int select = getIntent().getIntExtra("select", 0);
		if (select == 0) {
			mShareBtn.performClick();
			initTitle("我的分享");
		} else {
			mCollectBtn.performClick();
			initTitle("我的收藏");
		}
	}

	private void initTitle(String name) {
		initToolbar(name);
	}

	private void initView() {
		mShareBtn = (Button) findViewById(R.id.mine_share_btn);
		mCollectBtn = (Button) findViewById(R.id.mine_collect_btn);
		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		downPager = (ViewPager) findViewById(R.id.down);
		rightLayout = (RelativeLayout) findViewById(R.id.right_layout_);
		leftLayout = (RelativeLayout) findViewById(R.id.left_layout_);
	}

	private void initData() {
		// Starts with the share tab marked; rightLine is hidden directly because it has never been
		// passed to setVisible, so mLastLine cannot hide it yet.
		setVisible(leftLine);
		setButtonText(mShareBtn);
		rightLine.setVisibility(View.GONE);
		MineShareCollectFragment shareFragment = MineShareCollectFragment.newInstance("0");
		MineShareCollectFragment collectFragment = MineShareCollectFragment.newInstance("1");
		// The order in this list sets the pager positions: share is page 0 and collect is page 1,
		// matching the indexes used in onClick and onPageSelected.
		fragments.add(shareFragment);
		fragments.add(collectFragment);
		fragmentAdapter = new SharePagerAdapter(this);
		downPager.requestDisallowInterceptTouchEvent(false);
		fragmentAdapter.setFragments(fragments);
		downPager.setAdapter(fragmentAdapter);
		downPager.setOnPageChangeListener(this);
		mShareBtn.setOnClickListener(this);
		mCollectBtn.setOnClickListener(this);
	}

	/**
	 * 显示指定的线条并隐藏上一条
	 */
	private void setVisible(View v) {
		// mLastLine is null only on the first call, made from initData.
		if (mLastLine != null) {
			mLastLine.setVisibility(View.GONE);
		}
		v.setVisibility(View.VISIBLE);
		mLastLine = v;
	}

	/**
	 * 选中指定按钮并取消上一个按钮的选中
	 */
	private void setButtonText(Button button) {
		if (mLastButton != null) {
			mLastButton.setSelected(false);
		}
		button.setSelected(true);
		mLastButton = button;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout_:
		case R.id.mine_share_btn:
			setVisible(leftLine);
			setButtonText(mShareBtn);
			// When the page actually changes, setCurrentItem also triggers onPageSelected, which
			// repeats the same marking with the same result.
			downPager.setCurrentItem(0);
			break;
		case R.id.right_layout_:
		case R.id.mine_collect_btn:
			setVisible(rightLine);
			setButtonText(mCollectBtn);
			downPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tabs in step with swipes; positions other than 0 and 1 change nothing.
		switch (position) {
		case 0:
			setVisible(leftLine);
			setButtonText(mShareBtn);
			break;
		case 1:
			setVisible(rightLine);
			setButtonText(mCollectBtn);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the fragments list by position; getItemPosition returns POSITION_NONE so that
	 * notifyDataSetChanged makes the pager re-create every page.
	 */
	class SharePagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fragmentManager;
		private List<Fragment> fragments = new ArrayList<Fragment>();

		public SharePagerAdapter(FragmentActivity fragmentActivity) {
			// The superclass and the stored fragmentManager both use the activity's support
			// manager; setFragments uses the stored one to drop old fragments.
			super(getSupportFragmentManager());
			this.fragmentManager = fragmentActivity.getSupportFragmentManager();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// 这样做是为了每次都刷新fragment
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			return fragment;
		}

		public void setFragments(List<Fragment> fragments) {
			// On the first call this.fragments is still the initial empty list, so the transaction
			// removes nothing; on later calls it removes the previous fragments before the new
			// list is installed.
			if (this.fragments != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commit();
			}
			this.fragments = fragments;

			// Needed so the pager picks up the new count and, together with POSITION_NONE,
			// rebuilds its pages.
			notifyDataSetChanged();
		}

	}

}
