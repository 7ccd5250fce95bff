/*
 * Hosts a three-page pager of HotAndNewFragment pages (hot, lasted, mine) and keeps each tab's
 * underline and selected button in step with the pager, whether the user taps a tab or swipes. On
 * creation it makes each fragment observe the other two and registers all three in
 * DailyMakeUpInfoActivity's static observer list, which onDestroy clears. Two Volley requests fill
 * headerEntity and shareToday, exposed through getters, and each result is announced to every
 * fragment through a callback. A result for request code 9 with a true upload flag marks today as
 * shared, reloads the header, refreshes every fragment and moves to page 1.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.pba.entity.DailyHeaderEntity;
import com.android.pba.fragment.HotAndNewFragment;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日美妆Activity
 */
public class DailyMakeUpActivity extends BaseFragmentActivity_ implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = DailyMakeUpActivity.class.getSimpleName();
	
	/**
	 * Same instance as this, assigned in onCreate before setupFragments passes it as the
	 * page-change and click listener.
	 */
	DailyMakeUpActivity self;
	private Button hotButton;
	private Button newButton;
	private View leftLine;
	private View rightLine;
	private Button mineButton;
	private View lastLine;
	private ViewPager viewPager;
	private RelativeLayout rightLayout;
	private RelativeLayout leftLayout;
	private RelativeLayout lastLayout;
	
	private MakeUpPagerAdapter adapter;
	
	private RequestQueue requestQueue;
	/**
	 * The current highlight, kept so showLine and selectButton can undo only the previous choice
	 * instead of resetting every tab.
	 */
	private View selectedLine;
	private Button selectedButton;
	
	private DailyHeaderEntity headerEntity;
	private String shareToday;

	/**
	 * Index order is a contract: 0 hot, 1 lasted, 2 mine, matching the setCurrentItem indexes in
	 * onClick and the cases in onPageSelected.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_daily_makeup);
		self = this;
		// Must be set before setupFragments, because that method ends by calling loadHeader and
		// loadShareToday, which add requests to this queue.
		requestQueue = RequestManager.getRequestQueue();
		initViews();
		setupFragments();
	}

	private void initViews() {
		hotButton = ((Button) findViewById(R.id.hot_btn));
		newButton = ((Button) findViewById(R.id.new_btn));
		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		viewPager = (ViewPager) findViewById(R.id.down);
		rightLayout = ((RelativeLayout) findViewById(R.id.right_layout_));
		leftLayout = ((RelativeLayout) findViewById(R.id.left_layout_));
		mineButton = (Button) findViewById(R.id.mine_btn);
		lastLine = findViewById(R.id.last_line);
		lastLayout = ((RelativeLayout) findViewById(R.id.last_layout));
	}

	private void setupFragments() {
		// Nothing is selected yet, so showLine hides no earlier line; rightLine and lastLine are
		// hidden explicitly, leaving only the hot tab marked.
		showLine(leftLine);
		selectButton(hotButton);
		rightLine.setVisibility(View.GONE);
		lastLine.setVisibility(View.GONE);
		
		HotAndNewFragment fragment1 = HotAndNewFragment.newInstance("hot");
		HotAndNewFragment fragment2 = HotAndNewFragment.newInstance("lasted");
		HotAndNewFragment fragment3 = HotAndNewFragment.newInstance("mine");
		
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);
		
		// Each fragment observes the other two, and all three also join the static list in
		// DailyMakeUpInfoActivity, so a praise sent from that screen reaches every page.
		fragment1.addObserver(fragment3);
		fragment1.addObserver(fragment2);
		
		fragment3.addObserver(fragment1);
		fragment3.addObserver(fragment2);
		
		fragment2.addObserver(fragment1);
		fragment2.addObserver(fragment3);
		
		DailyMakeUpInfoActivity.addObserver(fragment3);
		DailyMakeUpInfoActivity.addObserver(fragment2);
		DailyMakeUpInfoActivity.addObserver(fragment1);
		
		adapter = new MakeUpPagerAdapter(this);
		// Lets the pager's parent intercept touches again, so the pager does not block its
		// parent's gestures.
		viewPager.requestDisallowInterceptTouchEvent(false);
		adapter.setFragments(fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(self);
		
		hotButton.setOnClickListener(self);
		newButton.setOnClickListener(self);
		mineButton.setOnClickListener(self);
		leftLayout.setOnClickListener(self);
		rightLayout.setOnClickListener(self);
		lastLayout.setOnClickListener(self);
		
		loadHeader();
		loadShareToday();
	}
	
	private void showLine(View line) {
		if ( null != selectedLine ) {
			selectedLine.setVisibility(View.GONE);
		}
		line.setVisibility(View.VISIBLE);
		selectedLine = line;
	}
	
	private void selectButton(Button button) {
		if ( null != selectedButton ) {
			selectedButton.setSelected(false);
		}
		button.setSelected(true);
		selectedButton = button;
	}

	class MakeUpPagerAdapter extends FragmentPagerAdapter {

        /**
         * Starts empty, so the first setFragments commits a transaction with nothing to remove.
         */
        private List<Fragment> _fragments = new ArrayList<Fragment>();
        private FragmentManager fragmentManager;

        public MakeUpPagerAdapter(FragmentActivity activity) {
            super(DailyMakeUpActivity.this.getSupportFragmentManager());
            fragmentManager = activity.getSupportFragmentManager();
        }

        @Override
        public Fragment getItem(int position) {
            return _fragments.get(position);
        }

        @Override
        public int getCount() {
            return _fragments.size();
        }
        
        @Override
        public int getItemPosition(Object object) {
        	// Reports every page as changed, so after setFragments calls notifyDataSetChanged the
        	// pager re-instantiates each page from the new list.
        	return PagerAdapter.POSITION_NONE;
        }
        
        /**
         * Left empty, so a page scrolled beyond the pager's range keeps its fragment attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	return (Fragment) super.instantiateItem(container, position);
        }

		/**
		 * Removes the old fragments in one transaction, swaps in the new list by reference and
		 * tells the pager to rebuild its pages.
		 */
		public void setFragments(List<Fragment> fragments) {
			if (_fragments != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				for (Fragment f : _fragments) {
					ft.remove(f);
				}
				ft.commit();
			}
			_fragments = fragments;
			notifyDataSetChanged();
		}
    }	
	
	public int getPageType(int position) {
		// Returns the fragment's own page type, or 1 when the slot holds null; a position outside
		// 0..2 throws from List.get.
		if ( null != fragments.get(position) ) {
			return ((HotAndNewFragment)fragments.get(position)).getPageType();
		}
		return 1;
	}

	@Override
	public void onClick(View view) {

		// Each tab answers to both its layout and its button, so tapping either area selects the
		// same page.
		switch (view.getId()) {
		case R.id.left_layout_:
		case R.id.hot_btn:
			showLine(leftLine);
			selectButton(hotButton);
			// When the page changes, setCurrentItem also leads to onPageSelected, which repeats
			// the same two calls with the same views and leaves the same state.
			viewPager.setCurrentItem(0);
			break;
			
		case R.id.right_layout_:
		case R.id.new_btn:
			showLine(rightLine);
			selectButton(newButton);
			viewPager.setCurrentItem(1);
			break;
			
		case R.id.last_layout:
		case R.id.mine_btn:
			showLine(lastLine);
			selectButton(mineButton);
			viewPager.setCurrentItem(2);
			break;
			
		case R.id.header_image:
			ToastUtil.show("更换头像");
			break;

		case R.id.upload_makeup:
			startActivity(new Intent(self, UploadMakeUpActivity.class));
			break;
			
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		
		// Swiping goes through here, so the tab highlight follows the pager without a tap.
		switch (position) {
		case 0:
			showLine(leftLine);
			selectButton(hotButton);
			break;
			
		case 1:
			showLine(rightLine);
			selectButton(newButton);
			break;
			
		case 2:
			showLine(lastLine);
			selectButton(mineButton);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Get my header entity
	 */
	public DailyHeaderEntity getHeaderEntity() {
		return headerEntity;
	}
	
	/**
	 * Called after headerEntity is assigned, so a fragment reading getHeaderEntity inside
	 * onHeaderLoaded sees the new value; null slots are skipped.
	 */
	private void notifyHeaderLoaded() {
		HotAndNewFragment fragment = null;
		int size = fragments.size();
		for ( int i = 0 ; i < size ; ++ i ) {
			fragment = (HotAndNewFragment) fragments.get(i);
			if ( null != fragment ) {
				fragment.onHeaderLoaded();
			}
		}
	}
	
	private void notifyLoadFailed() {
		HotAndNewFragment fragment = null;
		
		int size = fragments.size();
		for ( int i = 0 ; i < size ; ++ i ) {
			fragment = (HotAndNewFragment) fragments.get(i);
			if ( null != fragment ) {
				fragment.onHeaderLoadFailed();
			}
		}
	}

	/**
	 * Load my header status
	 */
	public void loadHeader() {

		String url = "http://app.makeup.example/api/makeup/index/";
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A non-empty body is parsed with Gson into headerEntity; an empty body and a
				// network error both end in notifyLoadFailed.
				if (!ApiRequest.isEmptyResponse(response)) {
					Gson gson = new Gson();
					headerEntity = gson.fromJson(response, DailyHeaderEntity.class);
					notifyHeaderLoaded();
				} else { 
					LogUtil.i(TAG, "---数据为空---");
					notifyLoadFailed();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Logs error.b() when it is non-empty, otherwise a fixed failure message.
				String info = ( TextUtils.isEmpty( error.b() ) ? "---获取头部信息失败---" : error.b() );
				LogUtil.i(TAG, info);
				notifyLoadFailed();
			}
		});

		requestQueue.add(request);
	}
	
	public String getShareToday() {
		return shareToday;
	}
	
	/**
	 * Runs on success, on an empty body and on error, so fragments always hear back, even when
	 * shareToday keeps its earlier value, which is null before any reply.
	 */
	private void notifyShareChecked() {
		HotAndNewFragment fragment = null;
		int size = fragments.size();
		for ( int i = 0 ; i < size ; ++ i ) {
			fragment = (HotAndNewFragment) fragments.get(i);
			if ( null != fragment ) {
				fragment.onShareTodayChecked();
			}
		}
	}
	
	/**
	 * Check whether already shared today
	 */
	public void loadShareToday() {
		String url = "http://app.makeup.example/api/makeup/issharetoday/";
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!ApiRequest.isEmptyResponse(response)) {
					// Stores the raw response body as is; onActivityResult later sets the same
					// field to "1".
					shareToday = response;
					LogUtil.i(TAG, "---isShareToday---" + shareToday);
				}
				notifyShareChecked();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				notifyShareChecked();
			}
		});

		requestQueue.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 9 is handled, and only when the returned intent carries
		// isUploadSuccess true.
		switch (requestCode) {
		case 9:
			LogUtil.w(TAG, "---onActivityResult---");
			// 分享成功
			if ( null != data ) {
				boolean isUploadSuccess = data.getBooleanExtra("isUploadSuccess", false);
				if ( isUploadSuccess ) {
					// Marks today as shared locally without waiting for loadShareToday, then tells
					// the fragments straight away.
					shareToday = String.valueOf( 1 );
					notifyShareChecked();
					
					loadHeader();
					
					HotAndNewFragment fragment = null;
					// Each entry is cast to HotAndNewFragment, so the list must hold only that
					// type.
					for ( Fragment frag : fragments ) {
						fragment = (HotAndNewFragment) frag;
						fragment.refresh();
					}
					
					// 跳转到一定位置去
					viewPager.setCurrentItem(1);
				}
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer list is static and outlives this activity, so it is emptied here to stop it
		// holding these fragments.
		DailyMakeUpInfoActivity.clearObservers();
	}
}
