/*
 * Hosts three child fragments in a ViewPager under a three-button tab bar, with one underline per
 * tab, and starts on the middle page. Tab clicks and page swipes both go through selectLine and
 * selectButton, which remember the current line and button so that the previous ones can be reset;
 * onPageSelected also sets the text sizes. The firstLogin argument read in onCreate is passed to
 * the middle DynamicFragment. Views are inflated once in onCreate and reused by onCreateView.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.pba.R;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private View rootView;
	private Button dayButton, dynamicButton,communityButton;// 首页的导航栏的按钮
	private String firstLogin;
	private ViewPager pager;
	private FragmentAdapter pagerAdapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ImageView leftLine, middleLine, rightLine;// 导航栏对应位置滑动条
	private ImageView currentLine;// 放着当前的线view，用于消除
	private Button currentButton;// 放着当前层级的button

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_homepage, null);
		// Reads the fristlogin key as spelled; getArguments must be non-null here, so arguments
		// have to be set before onCreate.
		firstLogin = this.getArguments().getString("fristlogin");
		initViews();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// rootView is built once in onCreate, so any earlier parent is cleared before the view is
		// returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}
	// 初始化三个导航菜单，和viewpager
	private void initViews() {
		
		dayButton = (Button) rootView.findViewById(R.id.home_day_zhuan);
		dynamicButton = (Button) rootView.findViewById(R.id.home_dynamic);
		communityButton = (Button) rootView.findViewById(R.id.home_community_btn);

		leftLine = (ImageView) rootView.findViewById(R.id.left_line);
		middleLine = (ImageView) rootView.findViewById(R.id.midle_line);
		rightLine = (ImageView) rootView.findViewById(R.id.right_line);

		pager = (ViewPager) rootView.findViewById(R.id.down);
		// 设置预读页数为3屏，这样viewpager页面之间切换不用重新加载,防卡
		pager.setOffscreenPageLimit(3);

		// 设置viewpager默认选中第二栏动态
		selectLine(middleLine);
		selectButton(dynamicButton);
		pager.setCurrentItem(1);
		// The starting sizes put the middle tab at 20 and the others at 18, the same as case 1 of
		// onPageSelected.
		dayButton.setTextSize(18);
		dynamicButton.setTextSize(20);
		communityButton.setTextSize(18);
		rightLine.setVisibility(View.GONE);
		leftLine.setVisibility(View.GONE);
		middleLine.setVisibility(View.VISIBLE);
		// 设置viewpager相应的页面fragment
		Fragment fragment = DayMakeUpFragment.newInstance("day");
		DynamicFragment fragment1 = DynamicFragment.newInstance(firstLogin);
		Fragment fragment2 = EssenceSelectFragment.newInstance();

		// The list order fixes the page positions: 0 day, 1 dynamic, 2 essence, matching the
		// button cases in onClick and onPageSelected.
		fragments.add(fragment);
		fragments.add(fragment1);
		fragments.add(fragment2);

		// The adapter pages through this fragment's child fragment manager; the activity passed
		// here supplies the manager that setFragments uses to remove earlier fragments.
		pagerAdapter = new FragmentAdapter(getActivity());
		pager.requestDisallowInterceptTouchEvent(false);
		pagerAdapter.setFragments(fragments);
		pager.setAdapter(pagerAdapter);
		// Called after setAdapter so that page 1 is the one shown first.
		pager.setCurrentItem(1);
		// Registered only after the initial page is chosen; the starting tab state is set directly
		// above instead.
		pager.setOnPageChangeListener(this);
		dayButton.setOnClickListener(this);
		dynamicButton.setOnClickListener(this);
		communityButton.setOnClickListener(this);
	}

	/**
	 * Hides the previously shown line, if any, then shows the new one and remembers it; passing
	 * the current line leaves it visible.
	 */
	private void selectLine(ImageView view) {
		if (currentLine != null) {
			currentLine.setVisibility(View.GONE);
		}
		view.setVisibility(View.VISIBLE);
		currentLine = view;
	}

	/**
	 * Same pattern for buttons: the old one is deselected before the new one is selected and
	 * stored.
	 */
	private void selectButton(Button button) {
		if (currentButton != null) {
			currentButton.setSelected(false);
		}
		button.setSelected(true);
		currentButton = button;
	}

	@Override
	public void onClick(View v) {
		// When setCurrentItem changes the page, onPageSelected also runs, repeating the selection
		// and updating the text sizes.
		switch (v.getId()) {
		case R.id.home_day_zhuan:
			// 选择第一层
			selectLine(leftLine);
			selectButton(dayButton);
			// 一起滑动
			pager.setCurrentItem(0);
			break;

		case R.id.home_dynamic:
			// 选择第二层
			selectLine(middleLine);
			selectButton(dynamicButton);

			pager.setCurrentItem(1);
			break;
		case R.id.home_community_btn:
			// 选择第三层
			selectLine(rightLine);
			selectButton(communityButton);
			pager.setCurrentItem(2);
			break;
		}
	}

	// adapter 适配器
	class FragmentAdapter extends FragmentPagerAdapter {

		/**
		 * Starts empty, so getCount returns 0 until setFragments supplies the real list.
		 */
		private List<Fragment> fragments = new ArrayList<Fragment>();
		private FragmentManager fragmentManager;

		public FragmentAdapter(FragmentActivity activity) {
			super(getChildFragmentManager());
			fragmentManager = activity.getSupportFragmentManager();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		// 使得notifyDataSetChanged()更新数据导致映射改变 不会出现view的重复使用,
		// 需要刷新时要在更新数据后执行notifyDataSetChanged()
		@Override
		public int getItemPosition(Object object) {
			return FragmentPagerAdapter.POSITION_NONE;
		}

		/**
		 * The empty body skips the base class's detach of the page fragment, so pages leave
		 * nothing to rebuild when they scroll out of range.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,position);
			return fragment;
		}

		public void setFragments(List<Fragment> fragments) {
			// The list starts empty, so the first call commits an empty transaction; later calls
			// remove the old fragments through the activity's manager before swapping the list and
			// notifying.
			if (this.fragments != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commit();
			}
			this.fragments = fragments;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	// 滑动中
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	// 页面切换后更新导航栏
	@Override
	public void onPageSelected(int position) {
		// Runs for swipes and for the setCurrentItem calls in onClick; the selected tab gets text
		// size 20 and the other two get 18.
		switch (position) {
		case 0:
			selectLine(leftLine);
			selectButton(dayButton);
			dayButton.setTextSize(20);
			dynamicButton.setTextSize(18);
			communityButton.setTextSize(18);
			break;
		case 1:
			selectLine(middleLine);
			selectButton(dynamicButton);
			dayButton.setTextSize(18);
			dynamicButton.setTextSize(20);
			communityButton.setTextSize(18);
			break;
		case 2:
			selectLine(rightLine);
			selectButton(communityButton);
			dayButton.setTextSize(18);
			dynamicButton.setTextSize(18);
			communityButton.setTextSize(20);
			break;
		}
	}

}
