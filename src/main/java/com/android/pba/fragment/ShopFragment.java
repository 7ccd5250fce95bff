/*
 * Hosts the shop screen: a banner child fragment, a tab strip, and a ViewPager holding one
 * ShopContentFragment per category loaded from the category list endpoint. onCreate builds the
 * view once, wires the listeners, starts loading categories, adds the banner and registers with
 * EventBus, which onDestroy undoes. When categories arrive, the pages are rebuilt and the pager
 * adapter and tab indicator are notified; pages and page selection call bindListView so
 * scrollTopView follows the list on screen. Cart badges come from UIApplication.Car_Num on resume
 * and on each CartEvent, and the scroll-top listener switches between the top cart button and the
 * bottom cart layout.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.RequestManager;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.util.Logger;
import com.android.pba.entity.MerchantTypeEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.CartEvent;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ScrollTopView;
import com.android.pba.view.TabPageIndicator;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城fragment
 */
public class ShopFragment extends BaseFragmentWithCount implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Used for logging and also passed as the tag of the category request.
	 */
	private static final String LOG_TAG = ShopFragment.class.getSimpleName();
	/**
	 * 根视图
	 */
	private View rootView;

	/**
	 * 分类页ViewPager
	 */
	private ViewPager viewPager;

	/**
	 * 顶部滚动视图
	 */
	private ScrollTopView scrollTopView;

	/**
	 * TabPageIndicator居中类别布局
	 */
	private TabPageIndicator tabIndicator;

	/**
	 * 从网络获取数据时的进度条
	 * 
	 */
	private LinearLayout loadingLayout;
	/**
	 * 从网络获取数据失败时的提示视图
	 */
	private BlankView blankView;

	/**
	 * ViewPager适配器
	 */
	private ShopPagerAdapter pagerAdapter;

	/**
	 * 各分类页
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * 所有的分类别
	 */
	List<MerchantTypeEntity> categories = new ArrayList<MerchantTypeEntity>();

	/**
	 * 刷新点击监听
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {

		// Delegates the retry to the host activity; the cast requires that host to be a
		// MainActivity.
		@Override
		public void onClick(View v) {
			Logger.logDebug(LOG_TAG, "do 4 refresh");
			((MainActivity)getActivity()).refreshViewById(5);
		}
	};

	/**
	 * 购物车按钮
	 */
	private ImageButton writeShareButton;

	/**
	 * 显示购物车商品数量
	 */
	private TextView cartCountView;
	/**
	 * Badge on the bottom cart layout; unlike the top badge it is shown whenever Car_Num is
	 * positive, whatever the scroll state.
	 */
	private TextView bottomCartCountView;

	/**
	 * Called by the content pages; relies on onCreate having already set scrollTopView.
	 */
	public void bindListView(LoadMoreListView listView) {
		scrollTopView.setmListView(listView);
	}

	/**
	 * 封装用户信息
	 */
	private Mine mine;
	/**
	 * 购物车布局
	 */
	private RelativeLayout carLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once with no parent and returned by every onCreateView, so pages and state
		// survive view recreation.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_shop, null);
		// 出错提示
		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		blankView.setTipText("无法获取到数据");
		blankView.setActionText("请点此刷新");
		blankView.setOnActionClickListener(refreshClickListener);
		blankView.setOnBtnClickListener(refreshClickListener);

		viewPager = (ViewPager) rootView.findViewById(R.id.down);
		scrollTopView = (ScrollTopView) rootView.findViewById(R.id.top_view);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		// Stays visible until the category request answers, in either callback.
		loadingLayout.setVisibility(View.VISIBLE);
		scrollTopView.setVisibility(View.GONE);

		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.center);

		writeShareButton = (ImageButton) rootView.findViewById(R.id.write_share_btn_);
		cartCountView = (TextView) rootView.findViewById(R.id.sure_text_);
		writeShareButton.setVisibility(View.VISIBLE);
		cartCountView.setVisibility(View.GONE);
		writeShareButton.setOnClickListener(this);

		carLayout = (RelativeLayout) this.rootView.findViewById(R.id.car_layout);
		bottomCartCountView = (TextView) this.rootView.findViewById(R.id._sure_text_);
		bottomCartCountView.setVisibility(View.GONE);
		carLayout.setOnClickListener(this);
		bottomCartCountView.setOnClickListener(this);

		// Keeps the pages within two of the current one alive, so their views and loaded goods are
		// kept across swipes.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(this);
		// The child fragment manager is used because the pages are nested inside this fragment.
		pagerAdapter = new ShopPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);

		// touchInterceptor returns true, so every touch on this layout is consumed and does not
		// reach the views beneath it.
		rootView.findViewById(R.id.btn_layout_).setOnTouchListener(touchInterceptor);
		//加载各个分类
		loadCategories();
		// 添加轮播条
		addBannerFragment();
		scrollTopView.setScrollTopListener(new MyScrollTopListener());
		// Registration lets onEventMainThread receive CartEvent posts on the main thread;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	/**
	 * 购物车———更新Car_num事件
	 * 
	 * @param cartEvent
	 */
	public void onEventMainThread(CartEvent cartEvent) {

		// Car_Num of -1 means not yet known; it is seeded from the stored user's cart total, with
		// empty text counting as 0 and "3" becoming 3. The top badge copies the cart button's
		// visibility, so it stays hidden while the bottom layout is in use.
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		if (mine != null && UIApplication.Car_Num == -1) {
			UIApplication.Car_Num = TextUtils.isEmpty(mine.getCart_goods_total_num()) ? 0
					: Integer.parseInt(mine.getCart_goods_total_num());
		}
		Logger.logDebug(LOG_TAG, "---修改数量---");
		if (UIApplication.Car_Num > 0) {
			Logger.logDebug(LOG_TAG, "---setCarNumVisible---");
			cartCountView.setVisibility(writeShareButton.getVisibility());
			cartCountView.setText(String.valueOf(UIApplication.Car_Num));

			bottomCartCountView.setVisibility(View.VISIBLE);
			bottomCartCountView.setText(String.valueOf(UIApplication.Car_Num));
		} else {
			cartCountView.setVisibility(View.GONE);
			cartCountView.setText(String.valueOf(UIApplication.Car_Num));

			bottomCartCountView.setVisibility(View.GONE);
			bottomCartCountView.setText(String.valueOf(UIApplication.Car_Num));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 添加轮播条
	 */
	private void addBannerFragment() {
		// The banner is added to the top_layout_ container under a tag equal to its argument.
		BannerFragment bannerFragment = BannerFragment.newInstance(String.valueOf(1));
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(R.id.top_layout_, bannerFragment, String.valueOf(1));
		transaction.commit();
	}

	/**
	 * 初始化所有的分类页，并为它们加类别属性
	 */
	private void initCategoryFragments() {
		Logger.logVerbose(LOG_TAG, "-----初始化类别-----");
		// Rebuilt on each successful category response; every page gets this parent before the
		// pager creates its view.
		fragments.clear();
		for (int i = 0; i < categories.size(); i++) {
			ShopContentFragment fragment = ShopContentFragment.newInstance(categories.get(i).getCategory_id());
			fragment.setShopFragment(this);
			fragments.add(fragment);
		}
	}

	private void loadCategories() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("parent_id", String.valueOf(0));
		VolleyManager.getInstance().getWithParams("http://app.mall.example/api/goods/categorylist/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						loadingLayout.setVisibility(View.GONE);
						scrollTopView.setVisibility(View.VISIBLE);
						// An empty category list shows the blank view and hides the scrolling
						// area, leaving the pager empty.
						if (VolleyManager.getInstance().isEmptyResponse(result)) {
							blankView.setTipText("获取数据为空");
							blankView.setVisibility(View.VISIBLE);
							scrollTopView.setVisibility(View.GONE);
						} else {
							Type type = new TypeToken<List<MerchantTypeEntity>>() {

							}.getType();
							List<MerchantTypeEntity> typeList = new Gson().fromJson(result, type);
							categories.clear();
							categories.addAll(typeList);
							// Pages are built from the categories list just filled, so page titles
							// and fragments stay aligned by index.
							initCategoryFragments();
							tabIndicator.setScrollTopView(scrollTopView);
							tabIndicator.setFragments(fragments);
							// The pager adapter is notified before the indicator, so the tabs read
							// the new count and titles.
							pagerAdapter.notifyDataSetChanged();
							tabIndicator.notifyDataSetChanged();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						loadingLayout.setVisibility(View.GONE);
						scrollTopView.setVisibility(View.VISIBLE);
						String msg = "获取数据失败";
						if (!TextUtils.isEmpty(error.getErrMsg())) {
							msg = error.getErrMsg();
						}
						blankView.setTipText(msg);
						blankView.setVisibility(View.VISIBLE);
						scrollTopView.setVisibility(View.GONE);
					}
				}, LOG_TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Detaches the reused rootView from its previous parent before handing it back.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {// 当滚动状态改变时调用

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {// 当页面被滚动时调用
	}

	@Override
	public void onPageSelected(int arg0) {// 当新的页面被选中时调用
		// Points scroll-to-top at the selected page's list; the cast holds because
		// initCategoryFragments adds only ShopContentFragment pages.
		scrollTopView.setmListView(((ShopContentFragment) fragments.get(arg0)).getListView());
	}

	class ShopPagerAdapter extends FragmentPagerAdapter {

		public ShopPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// Treating every page as gone makes notifyDataSetChanged re-read the whole rebuilt
			// fragment list.
			return POSITION_NONE;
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
		public CharSequence getPageTitle(int arg0) {
			// Titles come from categories, aligned by index with fragments because both are built
			// from the same list.
			return categories.get(arg0).getCategory_name();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Same badge logic as onEventMainThread, so counts changed while this screen was away are
		// shown on return.
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		if (mine != null && UIApplication.Car_Num == -1) {
			UIApplication.Car_Num = TextUtils.isEmpty(mine.getCart_goods_total_num()) ? 0
					: Integer.parseInt(mine.getCart_goods_total_num());
		}
		Logger.logDebug(LOG_TAG, "---修改数量---");
		if (UIApplication.Car_Num > 0) {
			Logger.logDebug(LOG_TAG, "---setCarNumVisible---");
			cartCountView.setVisibility(writeShareButton.getVisibility());
			cartCountView.setText(String.valueOf(UIApplication.Car_Num));

			bottomCartCountView.setVisibility(View.VISIBLE);
			bottomCartCountView.setText(String.valueOf(UIApplication.Car_Num));
		} else {
			cartCountView.setVisibility(View.GONE);
			cartCountView.setText(String.valueOf(UIApplication.Car_Num));

			bottomCartCountView.setVisibility(View.GONE);
			bottomCartCountView.setText(String.valueOf(UIApplication.Car_Num));
		}

	}

	@Override
	public void onClick(View v) {
		// All three cart views open the cart screen with the weixinpay extra set to true, but only
		// when the login check passes.
		switch (v.getId()) {
		case R.id.car_layout:
		case R.id._sure_text_:
		case R.id.write_share_btn_:

			if (TouristLoginManager.requireLogin(getActivity())) {
				Intent intent = new Intent(getActivity(), ShopCartActivity.class);
				intent.putExtra("weixinpay", true);
				startActivity(intent);
			}

			break;
		}
	}
	View.OnTouchListener touchInterceptor = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	public class MyScrollTopListener implements ScrollTopView.ScrollTopListener {

		@Override
		public void onScrollTopChanged(boolean scrollTopState) {
			// True shows the bottom cart layout and hides the top button and its badge; false
			// reverses this, showing the top badge only when Car_Num is positive.
			if (scrollTopState) {
				carLayout.setVisibility(View.VISIBLE);
				writeShareButton.setVisibility(View.GONE);
				cartCountView.setVisibility(View.GONE);
			} else {
				carLayout.setVisibility(View.GONE);
				writeShareButton.setVisibility(View.VISIBLE);
				if (UIApplication.Car_Num > 0) {
					cartCountView.setVisibility(View.VISIBLE);
				} else {
					cartCountView.setVisibility(View.GONE);
				}
			}
		}

	}
}
