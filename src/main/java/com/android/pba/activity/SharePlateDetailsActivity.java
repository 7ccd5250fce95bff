/*
 * Shows three tabbed detail lists for a share plate, titled through PagerSlidingTabStrip, plus a
 * write button that opens UpLoadActivity after a login check. The "category" extra supplies the id
 * and list template. When that extra is absent, the "plateid" extra supplies the id and the
 * template falls back to 0. All three pages get the same id and template and differ only in the
 * argument "1", "2" or "3" given to newInstance. Tourist login state changes are routed to a
 * listener that does nothing.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.android.pba.R;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.fragment.ShareDetailFragment;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.util.TouristLoginManager;
import com.astuetz.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SharePlateDetailsActivity extends PBABaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private List<ShareDetailFragment> fragments = new ArrayList<ShareDetailFragment>();
	private ShareCategory shareCategory;
	private PagerSlidingTabStrip slidingTabStrip;
	private String isPlateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_plate_details);
		shareCategory = (ShareCategory) getIntent().getSerializableExtra("category");
		// isPlateId stands in as the category id whenever shareCategory is null, and it also
		// decides the special case in onClick.
		isPlateId = getIntent().getExtras().getString("plateid");
		init();
		slidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator_try_center);
		mViewPager = (ViewPager) findViewById(R.id.down);
		// With a limit of 2, all three pages stay alive while switching tabs.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.requestDisallowInterceptTouchEvent(false);
		// This needs slidingTabStrip and mViewPager looked up first, because initFragments binds
		// both.
		initFragments();
	}

	private void init() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.id_toorbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.share_head_wirte).setOnClickListener(this);
	}

	private void initFragments() {
		ShareDetailFragment fragment1 = ShareDetailFragment.newInstance(String.valueOf(1));
		fragment1.setCategoryId(shareCategory != null ? shareCategory.getCategory_id()
				: isPlateId);
		// The template is the category's list_template parsed as an integer, using "0" when it is
		// empty, and 0 when there is no category. For example, "2" gives 2; a non-numeric value
		// makes Integer.valueOf throw NumberFormatException.
		fragment1.setListTemplate(shareCategory != null ? Integer.valueOf(TextUtils.isEmpty(shareCategory.getList_template()) ? "0"
				: shareCategory.getList_template()) : 0);
		fragments.add(fragment1);

		ShareDetailFragment f = ShareDetailFragment.newInstance(String.valueOf(2));
		f.setCategoryId(shareCategory != null ? shareCategory.getCategory_id() : isPlateId);
		f.setListTemplate(shareCategory != null ? Integer.valueOf(TextUtils.isEmpty(shareCategory.getList_template()) ? "0"
				: shareCategory.getList_template()) : 0);
		fragments.add(f);

		ShareDetailFragment fa = ShareDetailFragment.newInstance(String.valueOf(3));
		fa.setCategoryId(shareCategory != null ? shareCategory.getCategory_id() : isPlateId);
		fa.setListTemplate(shareCategory != null ? Integer.valueOf(TextUtils.isEmpty(shareCategory.getList_template()) ? "0"
				: shareCategory.getList_template()) : 0);
		fragments.add(fa);

		PlateDetailsPagerAdapter adapter = new PlateDetailsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// The tab strip is bound after the adapter is set, so it reads the page count and titles
		// from that adapter.
		slidingTabStrip.setViewPager(mViewPager);
	}

	class PlateDetailsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Titles are indexed by page position, so the page count, fragments.size(), must not
		 * exceed these three entries.
		 */
		private final String[] titles = { "全部", "精华", "最新" };

		public PlateDetailsPagerAdapter(FragmentManager fm) {
			super(fm);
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
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}

	@Override
	protected void onDestroy() {
		// Both references are cleared before the base class finishes tearing down.
		shareCategory = null;
		isPlateId = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_head_wirte:
			// When autoJudgeAndLogin returns false, nothing is opened.
			if (!autoJudgeAndLogin()) {
				return;
			}
			Intent intent = new Intent(SharePlateDetailsActivity.this, UpLoadActivity.class);
			Bundle bundle = new Bundle();
			// When plateid is "15", shareCategory is replaced by a new category holding that id
			// and a fixed name, so the upload page gets a category even without the extra; any
			// category passed in is overwritten.
			if (!TextUtils.isEmpty(isPlateId)&&isPlateId.equals("15")) {
				shareCategory = new ShareCategory();
				shareCategory.setCategory_id(isPlateId);
				shareCategory.setCategory_name("姨妈社区");
			}
			bundle.putSerializable("category", shareCategory);
			intent.putExtras(bundle);
			startActivity(intent);
			MobclickAgent.onEvent(this, "share_send");
			break;
		default:
			break;
		}

	}

	@Override
	protected void initTouristLoginUtil() {
		super.initTouristLoginUtil();
		setTouristLoginUtil(new TouristLoginManager(this, new TouristLoginManager.LoginStateListener() {
			@Override
			public void onLoginStateChanged(boolean isLogin, TouristLoginEvent loginEvent) {

			}
		}));
	}
}
