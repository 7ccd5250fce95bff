/*
 * Shows three swipeable pages of share lists for one category, with a header row of three buttons
 * and underline views that track the current page. A swipe reaches onPageSelected and a tap
 * reaches onClick. Both then call setVisible and setButtonText, which remember the last
 * highlighted line and button so that only one of each is marked. In skin mode every page uses
 * category id "4", and refreshHeaderView replaces shareCategory with the first category from the
 * response and passes it to each page. The write button opens UpLoadActivity with whatever
 * shareCategory holds at that moment.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.pba.R;
import com.android.pba.entity.ShareCategory;
import com.android.pba.fragment.ShareHostListFragment;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHotListActivity extends PBABaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager mViewPager;
	private List<ShareHostListFragment> fragments = new ArrayList<ShareHostListFragment>();
	/**
	 * lastLine and mLastButton hold the currently highlighted underline and button; both start
	 * null, so the first highlight has nothing to clear.
	 */
	private View lastLine, leftLine, rightLine, newLine;
	private Button mLastButton, mLeftButton, mRightButton, newButton;
	private RelativeLayout mLeftLayout, mRightLayout, newLayout;
	private ShareCategory shareCategory;
	/**
	 * Read from the "iscomeskin" extra; it defaults to false when the extra is absent.
	 */
	private boolean isComeSkin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_hots_list);
		// In skin mode ("iscomeskin") every fragment and the header request use category id "4",
		// whatever this category holds.
		shareCategory = (ShareCategory) getIntent().getSerializableExtra("category");
		isComeSkin = getIntent().getBooleanExtra("iscomeskin", false);
		init();
		mViewPager = (ViewPager) findViewById(R.id.down);
		// A limit of 2 keeps all three pages alive, so switching tabs does not rebuild them.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.requestDisallowInterceptTouchEvent(false);
		// This must come after mViewPager is looked up, because initFragments sets the adapter on
		// it.
		initFragments();
	}

	/**
	 * Looks up the header views, marks the first tab as current to match the pager's starting page
	 * 0, and routes taps on each button, its layout and the write button to onClick.
	 */
	private void init() {
		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		newLine = findViewById(R.id.new_line);
		mLeftButton = (Button) findViewById(R.id.share_btn);
		mRightButton = (Button) findViewById(R.id.shop_btn);
		newButton = (Button) findViewById(R.id.new_btn);
		mLeftLayout = (RelativeLayout) findViewById(R.id.left_layout_);
		mRightLayout = (RelativeLayout) findViewById(R.id.right_layout_);
		newLayout = (RelativeLayout) findViewById(R.id.new_layout_);
		setVisible(leftLine);
		setButtonText(mLeftButton);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		newButton.setOnClickListener(this);

		mLeftLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		newLayout.setOnClickListener(this);
		findViewById(R.id.share_head_wirte).setOnClickListener(this);

	}

	private void initFragments() {
		// Pages are built with arguments "1", "2" and "3" in pager order; onPageSelected and
		// onClick assume that indexes 0, 1 and 2 map to the left, right and new tabs.
		ShareHostListFragment fragment1 = ShareHostListFragment.newInstance(String.valueOf(1));
		fragment1.setCategory(shareCategory);
		if (isComeSkin) {
			fragment1.setCategoryId("4");
		}
		fragments.add(fragment1);

		ShareHostListFragment f = ShareHostListFragment.newInstance(String.valueOf(2));
		f.setCategory(shareCategory);
		if (isComeSkin) {
			f.setCategoryId("4");
		}
		fragments.add(f);

		ShareHostListFragment newest = ShareHostListFragment.newInstance(String.valueOf(3));
		newest.setCategory(shareCategory);
		if (isComeSkin) {
			newest.setCategoryId("4");
		}
		fragments.add(newest);
		// The adapter's own list starts empty, so getCount is 0 until setFragments swaps in the
		// three pages and notifies the pager.
		HotListPagerAdapter adapter = new HotListPagerAdapter(this);
		mViewPager.setAdapter(adapter);
		adapter.setFragments(fragments);
		// The header request is started here only in skin mode; refreshHeaderView is public and
		// can also be called from elsewhere.
		if (isComeSkin) {
			refreshHeaderView();
		}
	}

	/**
	 * Serves the prebuilt fragments by index from its own list, which setFragments replaces.
	 */
	class HotListPagerAdapter extends FragmentPagerAdapter {
		private List<ShareHostListFragment> fragments = new ArrayList<ShareHostListFragment>();
		private FragmentManager fragmentManager;

		public HotListPagerAdapter(FragmentActivity activity) {
			// The activity's support FragmentManager is both passed to the base adapter and kept
			// for the removals in setFragments.
			super(getSupportFragmentManager());
			fragmentManager = activity.getSupportFragmentManager();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// pages are kept attached instead of being destroyed
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		/**
		 * Removes every fragment the adapter currently holds and commits that transaction, then
		 * swaps in the new list and notifies the pager so getCount and getItem use it; on the
		 * first call the list is empty, so nothing is removed.
		 */
		public void setFragments(List<ShareHostListFragment> theFragments) {
			if (fragments != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				for (Fragment f : fragments) {
					ft.remove(f);
				}
				ft.commit();
			}
			fragments = theFragments;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	public void onPageScrolled(int index, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Index 0 picks the left tab and 1 the right tab; any other index picks the new tab. For
	 * example, swiping to page 2 shows newLine and selects newButton.
	 */
	@Override
	public void onPageSelected(int index) {
		if (index == 0) {
			setVisible(leftLine);
			setButtonText(mLeftButton);
		} else if (index == 1) {
			setVisible(rightLine);
			setButtonText(mRightButton);
		} else {
			setVisible(newLine);
			setButtonText(newButton);
		}

	}

	@Override
	public void onClick(View v) {
		// A tap on a tab's button or on its enclosing layout has the same effect; when the page
		// actually changes, setCurrentItem also fires onPageSelected, which applies the same
		// highlight again.
		switch (v.getId()) {
		case R.id.left_layout_:
		case R.id.share_btn:
			setVisible(leftLine);
			setButtonText(mLeftButton);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.right_layout_:
		case R.id.shop_btn:
			setVisible(rightLine);
			setButtonText(mRightButton);
			mViewPager.setCurrentItem(1);
			break;
		case R.id.new_layout_:
		case R.id.new_btn:
			setVisible(newLine);
			setButtonText(newButton);
			mViewPager.setCurrentItem(2);
			break;
		// shareCategory is passed as it stands: it is whatever the "category" extra held, null if
		// that extra was absent, or the category from the header response once that has arrived.
		case R.id.share_head_wirte:
			Intent intent = new Intent(ShareHotListActivity.this, UpLoadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("category", shareCategory);
			intent.putExtras(bundle);
			startActivity(intent);
			MobclickAgent.onEvent(this, "share_send");
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the previously shown underline, then shows the given one. Passing the same line twice
	 * hides it and shows it again, so it stays visible.
	 */
	private void setVisible(View line) {
		if (lastLine != null) {
			lastLine.setVisibility(View.GONE);
		}
		line.setVisibility(View.VISIBLE);
		lastLine = line;
	}

	/**
	 * Only the selected state moves from the previous button to the given one; no text is changed.
	 */
	private void setButtonText(Button button) {
		if (mLastButton != null) {
			mLastButton.setSelected(false);
		}
		button.setSelected(true);
		mLastButton = button;
	}

	/**
	 * Hands the current shareCategory to each page in pager order.
	 */
	private void refreshFragmentHeader() {
		for (int i = 0, size = fragments.size(); i < size; i++) {
			fragments.get(i).refreshHeader(shareCategory);
		}
	}

	/**
	 * Picks the category id: "4" in skin mode, otherwise the category's own id. With no category
	 * or an empty id it returns without a request; for example, id "12" outside skin mode sends
	 * category_id=12.
	 */
	public void refreshHeaderView() {
		String categoryId = null;
		if (isComeSkin) {
			categoryId = "4";
		} else if (shareCategory == null || TextUtils.isEmpty(shareCategory.getCategory_id())) {
			return;
		} else {
			categoryId = shareCategory.getCategory_id();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("category_id", categoryId);
		VolleyManager.getInstance().getWithParams("http://app.example/api/sharecategory/list/v/2/", params, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				// A response that arrives while the activity is finishing is dropped, so no page
				// header is touched.
				if (isFinishing()) {
					return;
				}

				// Only the first parsed category is used; an empty or unparsable response leaves
				// shareCategory and the page headers unchanged.
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					List<ShareCategory> categorys = JsonParser.parseShareCategories(response);
					if (categorys != null && !categorys.isEmpty()) {
						shareCategory = categorys.get(0);
						refreshFragmentHeader();
					}
				}
			}
		}, null, "ShareHotListActivity_refreshHeaderView");
		// The tag registered with the base activity is the same string that was given to the
		// request.
		this.addVolleyTag("ShareHotListActivity_refreshHeaderView");
	}
}
