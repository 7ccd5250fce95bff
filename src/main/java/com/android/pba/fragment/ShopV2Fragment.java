/*
 * Builds the shop screen: a tab strip over a ViewPager whose pages are created from a navigation
 * list fetched from the server, plus a search bar with search, customer-service and cart buttons
 * and a cart-count badge. onCreate inflates the view, starts the home request and wires the
 * buttons. A successful response replaces the page list, raises a generation counter and tells the
 * adapter and tab strip to redraw. Child pages call back into loadShopHome to refresh only their
 * own banners. The badge is recomputed on resume, after login and on each CartEvent, which arrives
 * through EventBus registered in initViews and unregistered in onDestroy.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.ShopSearchActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.ViewAnimator;
import com.android.pba.util.TouristLoginUtil;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.ShopMarkEntity;
import com.android.pba.entity.event.CartEvent;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.view.BlankView;
import com.android.pba.wxapi.WXPayEntryActivity;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.taobao.openimui.b_2;
import com.third.widget.BadgeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城
 */
public class ShopV2Fragment extends BaseFragmentWithCount implements
		View.OnClickListener {
	private ViewPager viewPager;
	private ShopPagerAdapter pagerAdapter;
	private BlankView blankView;
	private View loadingLayout;
	private PagerSlidingTabStrip tabStrip;
	private View rootView;
	private BadgeView cartBadge;
	/**
	 * Latest parsed home response; both loadData and loadShopHome replace it whole.
	 */
	private ShopMarkEntity shopMark = new ShopMarkEntity();
	/**
	 * Pages in tab order; entry i pairs with navList entry i, and the adapter reads both lists, so
	 * loadData rebuilds them together.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<FindEntity> navList = new ArrayList<FindEntity>();
	/**
	 * Raised on each page rebuild and folded into adapter item ids, so new pages get fragment tags
	 * that differ from the old ones.
	 */
	private int pageGeneration;
	private FrameLayout cartLayout;
	private TextView cartText;

	public static ShopV2Fragment newInstance(String type) {
		ShopV2Fragment fragment = new ShopV2Fragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		loadData();
		bindListeners();
	}

	/**
	 * Pushes one banner list into an already built page; position picks both the cast and the list
	 * and must match the layout loadData built: 0 is the home page with htompic, 1 the
	 * classification page with catpic, 2 to 4 goods lists with onepic, twopic and threepic, and
	 * any higher index also gets threepic. Position must be below fragments.size() or get throws.
	 */
	public void setPageData(int position, ShopMarkEntity shopMark) {
		Fragment fragment = fragments.get(position);
		if (position == 0) {
			ShopV2HomeFragment shopHomeLaout = (ShopV2HomeFragment) fragment;
			if (null != shopHomeLaout)
				shopHomeLaout.setBanners(shopMark.getHtompic());
		} else if (position == 1) {
			ShopClassificationFragment shopHomeLaout = (ShopClassificationFragment) fragment;
			if (null != shopHomeLaout)
				shopHomeLaout.setBanners(shopMark.getCatpic());
		} else if (position == 2) {
			ShopGoodsListFragment shopHomeLaout = (ShopGoodsListFragment) fragment;
			if (null != shopHomeLaout)
				shopHomeLaout.setBanners(shopMark.getOnepic());
		} else if (position == 3) {
			ShopGoodsListFragment shopHomeLaout = (ShopGoodsListFragment) fragment;
			if (null != shopHomeLaout)
				shopHomeLaout.setBanners(shopMark.getTwopic());
		} else if (position == 4) {
			ShopGoodsListFragment shopHomeLaout = (ShopGoodsListFragment) fragment;
			if (null != shopHomeLaout)
				shopHomeLaout.setBanners(shopMark.getThreepic());
		} else {
			ShopGoodsListFragment shopHomeLaout = (ShopGoodsListFragment) fragment;
			if (null != shopHomeLaout)
				shopHomeLaout.setBanners(shopMark.getThreepic());
		}
	}

	/**
	 * All three search-bar buttons go to onClick, which dispatches by view id; the blank view
	 * retries the full load.
	 */
	private void bindListeners() {
		rootView.findViewById(R.id.include_search).findViewById(R.id.ll_search_shop)
				.setOnClickListener(this);
		rootView.findViewById(R.id.include_search).findViewById(R.id.tv_kefu_shop)
		.setOnClickListener(this);
		cartText = (TextView)rootView.findViewById(R.id.include_search).findViewById(R.id.tv_shop_cart);
				cartText.setOnClickListener(this);
		blankView.setOnClickListener(retryListener);
	}
	
	/**
	 * Requests the same home data as loadData but only refreshes the banners of the page at
	 * position, leaving pages and tabs untouched; child pages call it from pull-to-refresh and
	 * retry. On failure the blank view covers the pager.
	 */
	public void loadShopHome(final int position) {
		RequestManager.getInstance().sendRequest("http://app.mall.example/api/shop/shophome/",
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						// A response can arrive after the fragment is detached, when its views are
						// no longer shown, so the result is dropped.
						if (!isAdded())
							return;

						loadingLayout.setVisibility(View.GONE);
						blankView.setVisibility(View.GONE);
						if (!RequestManager.getInstance().isEmptyResponse(result)) {
							Gson gson = new Gson();
							shopMark = gson.fromJson(result,
									ShopMarkEntity.class);
							setPageData(position, shopMark);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAdded())
							return;

						loadingLayout.setVisibility(View.GONE);
						blankView.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 重新加载数据按钮监听器
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The loading view replaces the error view before reloading and stays until the
			// response or error handler hides it.
			blankView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadData();
		}
	};

	/**
	 * 请求后台，加载商城首页数据
	 */
	private void loadData() {
		RequestManager.getInstance().sendRequest("http://app.mall.example/api/shop/shophome/",
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						if (!isAdded())
							return;

						loadingLayout.setVisibility(View.GONE);
						blankView.setVisibility(View.GONE);
						if (!RequestManager.getInstance().isEmptyResponse(result)) {
							Gson gson = new Gson();
							shopMark = gson.fromJson(result,
									ShopMarkEntity.class);

							// Old pages are dropped and the generation raised before new ones are
							// added; with POSITION_NONE and generation-keyed ids, the pager
							// discards every old page instead of reattaching a cached fragment
							// under a reused tag.
							fragments.clear();
							pageGeneration++;

							// This local list shadows the field; copying it into the field keeps
							// tab titles one to one with the pages built below. An empty nav list
							// gives zero pages and no tabs.
							List<FindEntity> navList = shopMark.getNavbanner();

							ShopV2Fragment.this.navList.clear();
							ShopV2Fragment.this.navList.addAll(navList);
							for (int i = 0; i < ShopV2Fragment.this.navList
									.size(); i++) {
								// Page type follows the index only: each page gets this fragment
								// as parent so its refresh can call loadShopHome, and goods-list
								// pages also receive their nav entry.
								if (i == 0) {
									ShopV2HomeFragment fragment = ShopV2HomeFragment
											.newInstance(i, shopMark.getHtompic());
									fragment.setParentFragment(ShopV2Fragment.this);
									fragments
											.add(fragment);
								}  else if (i == 1) {
									ShopClassificationFragment fragment = ShopClassificationFragment.newInstance(i, shopMark.getCatpic());
									fragment.setParentFragment(ShopV2Fragment.this);
									fragments.add(fragment);
								} else if (i == 2) {
									ShopGoodsListFragment fragment = ShopGoodsListFragment.newInstance(i, ShopV2Fragment.this.navList.get(i), shopMark.getOnepic());
									fragment.setParentFragment(ShopV2Fragment.this);
									fragments
											.add(fragment);
								} else if (i == 3) {
									ShopGoodsListFragment fragment = ShopGoodsListFragment.newInstance(i, ShopV2Fragment.this.navList.get(i), shopMark.getTwopic());
									fragment.setParentFragment(ShopV2Fragment.this);
									fragments
											.add(fragment);
								} else if (i == 4) {
									ShopGoodsListFragment fragment = ShopGoodsListFragment.newInstance(i, ShopV2Fragment.this.navList.get(i), shopMark.getThreepic());
									fragment.setParentFragment(ShopV2Fragment.this);
									fragments
											.add(fragment);
								} else {
									ShopGoodsListFragment fragment = ShopGoodsListFragment.newInstance(i, ShopV2Fragment.this.navList.get(i), shopMark.getThreepic());
									fragment.setParentFragment(ShopV2Fragment.this);
									fragments
											.add(fragment);
								}
							}
							// The adapter rebuilds the pages, and the tab strip redraws its titles
							// from navList.
							pagerAdapter.notifyDataSetChanged();
							tabStrip.notifyDataSetChanged();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAdded())
							return;

						loadingLayout.setVisibility(View.GONE);
						blankView.setVisibility(View.VISIBLE);
					}
				});

	}

	/**
	 * 初始化视图方法
	 */
	private void initViews() {
		// Runs from onCreate, before onCreateView, so the views exist before the first request
		// returns.
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_shop_v2, null);
		tabStrip = (PagerSlidingTabStrip) rootView
				.findViewById(R.id.indicator_shop);
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_shop);
		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		pagerAdapter = new ShopPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		tabStrip.setViewPager(viewPager);
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		blankView = (BlankView) rootView.findViewById(R.id.bv_beaty);

		cartBadge = (BadgeView) rootView.findViewById(R.id.include_search)
				.findViewById(R.id.tv_goods_num);

		cartLayout = (FrameLayout) rootView.findViewById(R.id.include_search)
				.findViewById(R.id.fl_cart);
		
		// 注册eventbus
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same rootView is returned on every call; if it is still attached from an earlier
		// view creation, all children of that old parent are removed first, since a view can have
		// only one parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	private class ShopPagerAdapter extends FragmentPagerAdapter {

		public ShopPagerAdapter(FragmentManager fm) {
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

		/**
		 * Example: generation 2 and position 3 give (2 << 32) | 3 = 8589934595; after the next
		 * rebuild position 3 becomes 12884901891.
		 */
		@Override
		public long getItemId(int position) {
			// Each rebuild of the pages gets its own ids, so new pages are not matched to old tags.
			return ((long) pageGeneration << 32) | position;
		}

		/**
		 * POSITION_NONE for every page makes notifyDataSetChanged remove and recreate all pages.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Titles come from navList, so it must be at least as long as fragments.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return navList.get(position).getName();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_search_shop:
			getActivity().startActivity(
					new Intent(getActivity(), ShopSearchActivity.class));
			// Passing 0, 0 opens the search screen without a transition animation.
			getActivity().overridePendingTransition(0, 0);
			break;
		case R.id.tv_shop_cart:
			// The cart and customer-service actions run only when checkLogin returns true.
			if(TouristLoginUtil.checkLogin(getActivity())){
				Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
				intent.putExtra("weixinpay", true);
				startActivity(intent);
			}
			break;
		case R.id.tv_kefu_shop:
			if(TouristLoginUtil.checkLogin(getActivity())){
				b_2.a().b(getActivity());
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * EventBus delivers each posted CartEvent here on the main thread; the count is refreshed
	 * first, then the cart icon is animated if its view was found.
	 */
	public void onEventMainThread(CartEvent cartEvent) {
		updateCartBadge();
		if (cartLayout != null) {
			ViewAnimator.createAnimator(cartLayout, 1.0f).start();
		}
	}

	/**
	 * With no cached user the badge is hidden. A Car_Num of -1 marks a count not yet loaded, so it
	 * is seeded from the user's cart total: an empty value gives 0, "3" gives 3 and a badge
	 * reading 3. Any count of zero or less hides the badge.
	 */
	public void updateCartBadge() {
		Mine mine = (Mine) UIApplication.getInstance().getObjMap()
				.get("mine");
		if (mine == null) {
			cartBadge.setVisibility(View.GONE);
		} else {
			if (mine != null && UIApplication.Car_Num == -1) {
				// 第一次进入app首先从本地获取购物车数量
				UIApplication.Car_Num = TextUtils.isEmpty(mine
						.getCart_goods_total_num()) ? 0 : Integer
						.parseInt(mine.getCart_goods_total_num());
			}
			if (UIApplication.Car_Num > 0) {
				cartBadge.setVisibility(View.VISIBLE);
				cartBadge.setText(String.valueOf(UIApplication.Car_Num));
			} else {
				cartBadge.setVisibility(View.GONE);
				cartBadge.setText(String.valueOf(UIApplication.Car_Num));
			}
		}
	}
	
	/**
	 * Shows the shared count without reading or seeding it from the user; a count of -1 or 0 just
	 * hides the badge.
	 */
	public void refreshBadge() {
		if (UIApplication.Car_Num > 0) {
			cartBadge.setVisibility(View.VISIBLE);
			cartBadge.setText(String.valueOf(UIApplication.Car_Num));
		} else {
			cartBadge.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Car_Num is a static shared value, so the badge is recomputed each time this screen
		// resumes.
		updateCartBadge();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with register in initViews so events stop reaching a destroyed fragment.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initTouristLoginUtil() {
		super.initTouristLoginUtil();
		// After a login through this flow, the badge is recomputed for the logged-in user.
		setTouristLoginUtil(new TouristLoginUtil(getActivity(),
				new TouristLoginUtil.LoginCallback() {
					@Override
					public void onLogin(boolean isLogin,
							TouristLoginEvent event) {
						updateCartBadge();
					}
				}));
	}
}
