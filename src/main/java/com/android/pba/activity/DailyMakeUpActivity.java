/*
 * Shows a three-tab makeup screen whose tabs (hot, latest and the user's own) are
 * HotAndNewFragment pages in a ViewPager. Each tab has a button, a surrounding layout and an
 * indicator line under it. Tab clicks move the pager and pager swipes move the indicator, both
 * through setVisible and setButtonText, which remember the last line and button so only one of
 * each is active. On start the three fragments are wired to observe each other and the detail
 * screen's static observer list, then two requests fetch header data and the share-today flag and
 * push the results into every fragment. A successful upload result refreshes all fragments and
 * jumps to the latest tab.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.DailyHeaderEntity;
import com.android.pba.fragment.HotAndNewFragment;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 美妆首页>>美妆主界面
 * 
 */
public class DailyMakeUpActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Request code checked in onActivityResult; a result arriving with this code and a successful
     * upload flag refreshes the fragments.
     */
    public static final int UPLOAD_CODE = 9;

	private static final String TAG = DailyMakeUpActivity.class.getSimpleName();
	private Button mHotBtn;// 上面最热按钮
	private Button mNewBtn;// 上面最新按钮
	private Button mineBtn;// 上面我的按钮
	private RelativeLayout rightLayout;// 右边父布局
	private RelativeLayout leftLayout;// 左边父布局
	private RelativeLayout lastLayout; // 我的父布局
	private ViewPager downPager;// 下面部分的ViewPager
	private View leftLine;// 最上面的左边指示线
	private View rightLine;// 最上面的右边指示线
	private View lastLine;//最上面我的那条指示线
	/**
	 * Button and line currently selected; setButtonText and setVisible deselect these before
	 * selecting a new one, so they start null and the first call only selects.
	 */
	private Button mLastButton;
	private View mLastLine;
    private DailyFragmentAdapter fragmentAdapter;// fragment适配器
    /**
     * Held in tab order (index 0 hot, 1 latest, 2 mine), matching the pager positions used by
     * onClick and onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<>();// fragment数据结果
    private DailyHeaderEntity mDailyHeaderEntity;
    /**
     * Raw body of the share-today request, or "1" after a successful upload; stays null until
     * either sets it.
     */
    private String isShareToday;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_daily_makeup);
		initView();
		initData();
	}
	private void initView() {
		mHotBtn = (Button) findViewById(R.id.hot_btn);
		mNewBtn = (Button) findViewById(R.id.new_btn);
		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		downPager = (ViewPager) findViewById(R.id.down);
		rightLayout = (RelativeLayout) findViewById(R.id.right_layout_);
		leftLayout = (RelativeLayout) findViewById(R.id.left_layout_);
		mineBtn = (Button) findViewById(R.id.mine_btn);
		lastLine = findViewById(R.id.last_line);
		lastLayout = (RelativeLayout) findViewById(R.id.last_layout);
	}
	private void initData() {
		// setVisible only hides the previously tracked line, and none is tracked yet, so the other
		// two lines are hidden explicitly below.
		setVisible(leftLine);
		setButtonText(mHotBtn);
		rightLine.setVisibility(View.GONE);
		lastLine.setVisibility(View.GONE);
		HotAndNewFragment leftFragment = HotAndNewFragment.newInstance("hot");
		HotAndNewFragment middleFragment = HotAndNewFragment.newInstance("lasted");
		HotAndNewFragment lastFragment = HotAndNewFragment.newInstance("mine");
		fragments.add(leftFragment);
		fragments.add(middleFragment);
		fragments.add(lastFragment);
		// Each fragment observes the other two, and all three also join the detail screen's static
		// list, which onDestroy clears.
		leftFragment.addObserver(lastFragment);
		leftFragment.addObserver(middleFragment);
		lastFragment.addObserver(leftFragment); 
		lastFragment.addObserver(middleFragment);
		middleFragment.addObserver(leftFragment);// fragment之间互相观察
		middleFragment.addObserver(lastFragment);
		DailyMakeUpInfoActivity.addObserver(lastFragment);//查看美妆点赞回刷
		DailyMakeUpInfoActivity.addObserver(middleFragment);//查看美妆点赞回刷
		DailyMakeUpInfoActivity.addObserver(leftFragment);//查看美妆点赞回刷
		fragmentAdapter = new DailyFragmentAdapter(this);
		downPager.requestDisallowInterceptTouchEvent(false);
		fragmentAdapter.setFragments(fragments);
		downPager.setAdapter(fragmentAdapter);
		downPager.setOnPageChangeListener(this);
		// 按钮监听事件
		mHotBtn.setOnClickListener(this);
		mNewBtn.setOnClickListener(this);
		mineBtn.setOnClickListener(this);
		// 父布局监听事件，左面和右面的空白处，也可以点击
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		lastLayout.setOnClickListener(this);
		// Both requests run asynchronously; each callback updates the fragments whenever its
		// answer arrives, in no fixed order.
		doGetMakeUpIndex();
		doIsShareToday();
	}
	
	
	/**
	 * Shows line and hides the one shown before, so only the line tracked by mLastLine is visible.
	 */
	private void setVisible(View line) {
		if (mLastLine != null) {
			mLastLine.setVisibility(View.GONE);
		}
		line.setVisibility(View.VISIBLE);
		mLastLine = line;
	}
	
	private void setButtonText(Button button) {
		if (mLastButton != null) {
			mLastButton.setSelected(false);
		}
		button.setSelected(true);
		mLastButton = button;
	}

	/**
	 * Returns the paging counter of the fragment at position, falling back to 1 when that slot
	 * holds null.
	 */
	public int getPage(int position) {
		int page = 1;
		if (fragments.get(position) != null) {
			page = ((HotAndNewFragment) fragments.get(position)).getPage();
		}
		return page;
	}
	
	@Override
	public void onClick(View v) {
		// A tab's button and its surrounding layout share a case, so tapping the empty space
		// around a label switches tabs too. When the page actually changes, setCurrentItem also
		// fires onPageSelected, which repeats the same indicator update.
		switch (v.getId()) {
		case R.id.hot_btn:
		case R.id.left_layout_:// 左面的空白处
			setVisible(leftLine);
			setButtonText(mHotBtn);
			downPager.setCurrentItem(0);
			break;
		case R.id.new_btn:
		case R.id.right_layout_:// 右面的空白处
			setVisible(rightLine);
			setButtonText(mNewBtn);
			downPager.setCurrentItem(1);
			break;
		case R.id.mine_btn:
		case R.id.last_layout:// 我的空白处
			setVisible(lastLine);
			setButtonText(mineBtn);
			downPager.setCurrentItem(2);
			break;
		case R.id.header_image:
			ToastUtils.showShortToast("更换头像");
			break;
		case R.id.upload_makeup:
			Intent makeup_intent = new Intent(this,UploadMakeUpActivity.class);
			startActivity(makeup_intent);
			break;
        default:
            break;
		}
	}
	
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Keeps the indicator in step with swipes; positions other than 0 to 2 change nothing.
		switch (position) {
		case 0:
			setVisible(leftLine);
			setButtonText(mHotBtn);
			break;
		case 1:
			setVisible(rightLine);
			setButtonText(mNewBtn);
			break;
		case 2:
			setVisible(lastLine);
			setButtonText(mineBtn);
			break;
		}
	}

	/**
	 * Returns the header data parsed by doGetMakeUpIndex, null until a non-empty response arrives.
	 */
	public DailyHeaderEntity getDailyHeaderEnity() {
		return mDailyHeaderEntity;
	}
	
	// 刷新各Fragement头部标题
	private void refreshFragmentHeaderView() {
		int size = fragments.size();
		for (int i = 0; i < size; i++) {
			HotAndNewFragment fragment = (HotAndNewFragment) fragments.get(i);
			if (fragment != null) {
				fragment.updateHeader();
			}
		}
	}
	
	// 移除Fragement头部标题
	private void removeFragmentHeaderView() {
		int size = fragments.size();
		for (int i = 0; i < size; i++) {
			HotAndNewFragment fragment = (HotAndNewFragment) fragments.get(i);
			if (fragment != null) {
				fragment.removeHeader();
			}
		}
	}

	/**
	 * Fetches header data. A non-empty body is parsed with Gson and every fragment updates its
	 * header, while an empty body or a network error makes every fragment remove its header
	 * instead.
	 */
	public void doGetMakeUpIndex() {
		String url = "http://app.beautyservice.example/api/makeup/index/";
		VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// Stops here once the activity is finishing, so no fragment is touched after the
				// screen starts closing.
				if (isFinishing()) return;
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					mDailyHeaderEntity = new Gson().fromJson(
							response, DailyHeaderEntity.class);
					refreshFragmentHeaderView();
				} else {
					removeFragmentHeaderView();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				removeFragmentHeaderView();
			}
		}, TAG);
	}
	
	public String getIsShareToday() {
		return isShareToday;
	}

	private void refreshFragmentButton() {
		int size = fragments.size();
		for (int i = 0; i < size; i++) {
			HotAndNewFragment fragment = (HotAndNewFragment) fragments.get(i);
			if (fragment != null) {
				fragment.updateShareButton();
			}
		}
	}

	/**
	 * Fetches whether the user has shared today. The share buttons are refreshed on success, empty
	 * body and error alike, and only a non-empty body replaces isShareToday, so it can stay null.
	 */
	public void doIsShareToday() {
		String url = "http://app.beautyservice.example/api/makeup/issharetoday/";
		VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (isFinishing()) return;
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					isShareToday = response;
				}
				refreshFragmentButton();
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (isFinishing()) return;
				refreshFragmentButton();
			}
		}, TAG);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 以请求码来区分不同的分享返回
		switch (requestCode) {
		// Only this request code is handled, and data must carry isUploadSuccess true; otherwise
		// nothing changes.
		case UPLOAD_CODE:
			Logger.logDebug(TAG,"---onActivityResult---");
			if (null != data) {
				boolean isUploadSuccess = data.getBooleanExtra("isUploadSuccess", false);
				if (isUploadSuccess) {
					isShareToday = String.valueOf(1);//上传成功，今天已上传，则更新按钮正常状态
					refreshFragmentButton();
					doGetMakeUpIndex();//上传成功后，重新拉取美妆信息
					// Each fragment reloads its list so the new upload appears; the cast expects
					// every entry to be a HotAndNewFragment.
					for (Fragment fragment:fragments) {
						((HotAndNewFragment)fragment).onRefresh();
					}
					downPager.setCurrentItem(1);//切换到最新美妆界面
				}
			}
			break;
		}
	}
	
	@Override
    protected void onDestroy() {
	    // The detail screen's observer list is static, so clearing it here stops it holding these
	    // fragments after this screen is gone; it also drops any other observers in that list.
	    super.onDestroy();
	    //美妆详情页美妆观察者
	    DailyMakeUpInfoActivity.deleteObservers();
    }

	/**
	 * Serves the fragments list as pages. Returning POSITION_NONE from getItemPosition makes
	 * notifyDataSetChanged treat every page as changed, and the empty destroyItem keeps pages from
	 * being destroyed when they scroll out of range.
	 */
	class DailyFragmentAdapter extends FragmentPagerAdapter {
		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Fragment getItem(int index) {
			return fragmentList.get(index);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		/**
		 * Manager used by setFragments to remove old fragments; with this activity as the argument
		 * it is the same manager passed to the superclass.
		 */
		private FragmentManager fragmentManager;
		private List<Fragment> fragmentList = new ArrayList<Fragment>();

		public DailyFragmentAdapter(FragmentActivity activity) {
			super(getSupportFragmentManager());
			fragmentManager = activity.getSupportFragmentManager();
		}

		/**
		 * Removes the previously held fragments in one committed transaction, then adopts the new
		 * list by reference and notifies the pager.
		 */
		public void setFragments(List<Fragment> fragments) {
			if (fragmentList != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				for (Fragment f : fragmentList) {
					ft.remove(f);
				}
				ft.commit();
			}
			fragmentList = fragments;
			notifyDataSetChanged();
		}
	}
}
