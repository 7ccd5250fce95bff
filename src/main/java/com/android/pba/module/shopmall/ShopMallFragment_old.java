/*
 * Shows the tabbed shop mall screen: a search bar with a cart badge, a tab strip and a ViewPager
 * whose pages are built from the shop home navigation data. onCreateView inflates the layout once,
 * wires the views, creates a ShopMallPresenter and starts a full load. The presenter then calls
 * back through the MallView methods to set titles, append one fragment per tab and refresh the
 * adapter and tab strip. The fragments list is shared by those add and update methods and by the
 * inner adapter, which serves pages straight from it. The cart badge is refreshed on resume, on
 * login state changes and on MineEvent.
 */
package com.android.pba.module.shopmall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShopSearchActivity;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.fragment.IntegralMallFragment;
import com.android.pba.fragment.ShopClassificationFragment;
import com.android.pba.fragment.ShopGoodsListFragment;
import com.android.pba.fragment.ShopHomeFragment;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.util.AnimationUtils2;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Navigator;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.view.BlankView;
import com.astuetz.PagerSlidingTabStrip;
import com.third.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class ShopMallFragment_old extends BaseFragmentWithCount implements View.OnClickListener,
        ShopMallContract.MallView {

    private PagerSlidingTabStrip tabStrip;       //选项卡导航
    private ViewPager viewPager;
    private ShopMallPagerAdapter pagerAdapter;
    private ShopMallContract.BannerPresenter presenter;
    /**
     * Backing list for the pager adapter; its order is the tab order, so index i must hold the
     * page type the presenter chose for nav entry i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private View rootView;
    private View loadingLayout;      // loading
    private BadgeView cartBadge;
    private BlankView blankView;
    /**
     * 购物车动画使用
     */
    private FrameLayout cartLayout;
    /**
     * Index of the selected page, set by the pager listener and read by the presenter to route a
     * partial refresh.
     */
    private int currentPage;

    /**
     * Latest vertical offset reported by the app bar listener.
     */
    private int appBarOffset;
    private AppBarLayout appBarLayout;
    private Context context;

    /**
     * The argument is cast to BannerPresenter, so any other object type throws ClassCastException;
     * null keeps the current presenter.
     */
    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((ShopMallContract.BannerPresenter) presenter);
    }

    /**
     * Must run after initViews, because it attaches listeners to the views and pager that
     * initViews looks up.
     */
    private void bindListeners() {
        rootView.findViewById(R.id.include_search)
                .findViewById(R.id.ll_search_shop).setOnClickListener(this);
        rootView.findViewById(R.id.include_search)
                .findViewById(R.id.tv_kefu_shop).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.include_search)
                .findViewById(R.id.tv_shop_cart))
                .setOnClickListener(this);
        blankView.setOnClickListener(blankClickListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                appBarOffset = i;
            }
        });
    }

    /**
     * Retry path: the blank view is shown after a failed full load, so tapping it hides the blank
     * view, shows the loading layout and starts another full load.
     */
    private View.OnClickListener blankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            blankView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            presenter.load(-1);
        }
    };

    /**
     * The adapter is built on the child fragment manager and attached to the pager before the tab
     * strip is bound, since the strip reads its tabs from the pager's adapter.
     */
    private void initViews() {
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.indicator_shop);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_shop);
        pagerAdapter = new ShopMallPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        loadingLayout = (View) rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.bv_beaty);
        cartBadge = (BadgeView) rootView.findViewById(R.id.include_search).findViewById(R.id.tv_goods_num);
        cartLayout = (FrameLayout) rootView.findViewById(R.id.include_search).findViewById(R.id.fl_cart);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.ypy.eventbus.c.a().a(this);
    }

    /**
     * The root view is kept in a field and reused: on a later call it is only detached from its
     * old parent and returned, with no new load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_shop, container, false);
            initViews();
            if (presenter == null) {
                // The ShopMallPresenter constructor calls setPresenter on this fragment, so the
                // field is also set through attachPresenter to the same object.
                presenter = new ShopMallPresenter(activity, this);
            }
            // Full load (-1): results arrive later through setPageTitles, the add methods and
            // refreshPages, so the views must already exist here.
            presenter.load(-1);
            bindListeners();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_shop:     //搜索
                getActivity().startActivity(new Intent(getActivity(), ShopSearchActivity.class));
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.tv_kefu_shop:
                // The customer service action runs only when requireLogin returns true.
                if (TouristLoginManager.requireLogin(getActivity())) {
                    com.taobao.openimui.b_2.a().b(getActivity());
                }
                break;
            case R.id.tv_shop_cart:
                Navigator.startActivity(getActivity(), ShopCartActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Null is ignored so an existing presenter is not lost.
     */
    public void attachPresenter(ShopMallContract.BannerPresenter presenter) {
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    @Override
    public void setPageTitles(List<FindEntity> findEntities) {
        pagerAdapter.setTitles(findEntities);
    }

    @Override
    public void addHomePage(List<FindEntity> images) {
        ShopHomeFragment fragment = ShopHomeFragment.newInstance();
        fragments.add(fragment);
    }

    /**
     * 添加分类页面
     *
     * @param images
     */
    @Override
    public void addClassificationPage(List<FindEntity> images) {
        ShopClassificationFragment fragment = ShopClassificationFragment.newInstance(images);
        fragments.add(fragment);
    }

    /**
     * 增加商品展示列表页面
     *
     * @param images
     */
    @Override
    public void addGoodsListPage(FindEntity findEntity, List<FindEntity> images) {
        ShopGoodsListFragment fragment = ShopGoodsListFragment.newInstance(findEntity, images);
        fragments.add(fragment);
    }


    @Override
    public void addIntegralPage(FindEntity findEntity, List<FindEntity> images) {
        // Neither argument reaches this page; it is created with the fixed argument "2".
        IntegralMallFragment fragment = IntegralMallFragment.newInstance("2");
        fragments.add(fragment);

    }

    @Override
    public void updateHomePage(List<FindEntity> images) {
        // Casts the page at currentPage, so this relies on the presenter calling it only while the
        // home page is selected; the size check skips the update before pages are built.
        if (currentPage < fragments.size()) {
            ShopHomeFragment fragment = (ShopHomeFragment) fragments.get(currentPage);
            if (fragment != null) {
                fragment.updateBanner(images);
            }
        }
    }

    @Override
    public void updateClassificationPage(List<FindEntity> images) {
        // Same rule as updateHomePage: the selected page must be a classification page for the
        // cast to hold.
        if (currentPage < fragments.size()) {
            ShopClassificationFragment fragment = (ShopClassificationFragment) fragments.get(currentPage);
            if (fragment != null) {
                fragment.updateBanner(images);
            }
        }
    }

    @Override
    public void updateGoodsPage(List<FindEntity> images) {
        // Same rule: the selected page must be a goods list page for the cast to hold.
        if (currentPage < fragments.size()) {
            ShopGoodsListFragment fragment = (ShopGoodsListFragment) fragments.get(currentPage);
            if (fragment != null) {
                fragment.updateBanner(images);
            }
        }
    }


    @Override
    public void refreshPages() {
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop its current
        // pages and ask getItem again for every position.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshTabs() {
        tabStrip.notifyDataSetChanged();
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        loadingLayout.setVisibility(visibility);
    }

    @Override
    public void setBlankVisibility(int visibility) {
        blankView.setVisibility(visibility);

    }

    /**
     * 购物车数量变化
     *
     * @param event
     */
    public void onEventMainThread(MineEvent event) {
        // Only a non-null event refreshes the badge; the shake runs only once cartLayout has been
        // looked up in initViews.
        if (event != null) {
            refreshCartCount();
            //执行动画
            if (cartLayout != null) {
                AnimationUtils2.createShakeAnimator(cartLayout, 1.0F).start();
            }
        }
    }

    public void refreshCartCount() {
        CartBadgeUtil.refreshCartBadge(cartBadge);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, so cart changes made on other screens appear.
        refreshCartCount();
    }

    @Override
    public void onDestroy() {
        com.ypy.eventbus.c.a().b(this);
        // Detaching clears the presenter's reference to this view, so later network results return
        // early instead of touching destroyed views.
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // The login manager's listener refreshes the cart badge whenever the login state changes.
        setTouristLoginUtil(new TouristLoginManager(getActivity(), new TouristLoginManager.LoginStateListener() {
            @Override
            public void onLoginStateChanged(boolean isLogined, TouristLoginEvent touristLoginEvent) {
                ShopMallFragment_old.this.refreshCartCount();
            }
        }));
    }

    /**
     * app 界面导航栏
     */
    private class ShopMallPagerAdapter extends FragmentPagerAdapter {

        /**
         * getPageTitle indexes this list by page position, so it needs at least as many entries as
         * fragments; the presenter sets titles from the same nav list it builds pages from, which
         * keeps the two counts equal.
         */
        private List<FindEntity> pageTitles = new ArrayList<FindEntity>();

        public ShopMallPagerAdapter(FragmentManager fm) {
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
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no existing item keeps its place, so each
            // notifyDataSetChanged rebuilds every page from the fragments list.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position).getName();
        }

        public void setTitles(List<FindEntity> pageTitles) {
            // Entries are copied into the adapter's own list; null leaves the previous titles.
            if (pageTitles != null) {
                this.pageTitles.clear();
                this.pageTitles.addAll(pageTitles);
            }
        }
    }
}
