/*
 * Hosts the shop tab: a search bar with a cart badge, and a ShopHomeFragment placed in a child
 * container. The fragment registers with the default EventBus in onCreate and unregisters in
 * onDestroy. Between those two calls, a MineEvent refreshes the badge and shakes the cart icon.
 * The badge is also refreshed in onResume and whenever the login state changes. The root view is
 * inflated once and reused, so the child fragment and the click listeners are set up only on the
 * first view creation.
 */
package com.android.pba.module.shopmall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShopSearchActivity;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.util.AnimationUtils2;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Navigator;
import com.android.pba.util.TouristLoginManager;
import com.third.widget.BadgeView;

public class ShopMallFragment extends BaseFragmentWithCount implements View.OnClickListener {

    private View rootView;
    private ShopHomeFragment homeFragment;
    private Context context;
    private BadgeView cartBadge;
    private FrameLayout cartLayout;

    public static ShopMallFragment newInstance(String from) {
        ShopMallFragment fragment = new ShopMallFragment();
        Bundle bundle = new Bundle();
        // The caller's value is stored under the key "type".
        bundle.putString("type", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBadge();
    }

    /**
     * EventBus calls this on the main thread for each posted MineEvent, because of the
     * onEventMainThread name. The shake runs only once cartLayout exists.
     */
    public void onEventMainThread(MineEvent mineEvent) {

        if (mineEvent != null) {
            refreshBadge();
            if (cartLayout != null) {
                AnimationUtils2.createShakeAnimator(cartLayout, 1.0F).start();
            }
        }
    }

    public void refreshBadge() {
        CartBadgeUtil.refreshCartBadge(cartBadge);
    }

    @Override
    public void onDestroy() {
        // Unregistering happens before super.onDestroy, which ends the registration made in
        // onCreate.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // Any change of login state, in either direction, refreshes the badge. The arguments are
        // ignored.
        this.setTouristLoginUtil(new TouristLoginManager(getActivity(), new TouristLoginManager.LoginStateListener() {
            @Override
            public void onLoginStateChanged(boolean isLogin, TouristLoginEvent event) {
                refreshBadge();
            }

        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if (rootView != null) {

            // A reused root view is removed from its old parent, because a view can be attached to
            // only one parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = getActivity().getLayoutInflater().inflate(
                    R.layout.fragment_shop, container, false);
            initSearchViews();
            bindClickListeners();
        }
        return rootView;
    }

    private void initSearchViews() {
        cartBadge = (BadgeView) rootView.findViewById(R.id.include_search).findViewById(R.id.tv_goods_num);
        cartLayout = (FrameLayout) rootView.findViewById(R.id.include_search).findViewById(R.id.fl_cart);
        showHomeFragment();
    }

    private void showHomeFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        homeFragment = ShopHomeFragment.newInstance();
        // replace swaps out any fragment already in fl_home_shop. commitAllowingStateLoss lets the
        // commit go ahead even after state is saved, but the change may then be lost on restore.
        transaction.replace(R.id.fl_home_shop, homeFragment,
                "home_shop");
        transaction.commitAllowingStateLoss();
    }



    public void onEmptyUpdate() {

    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.include_search).findViewById(R.id.ll_search_shop).setOnClickListener(this);
        rootView.findViewById(R.id.include_search).findViewById(R.id.tv_kefu_shop).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.include_search).findViewById(R.id.tv_shop_cart)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_shop:
                getActivity().startActivity(new Intent(getActivity(), ShopSearchActivity.class));
                getActivity().overridePendingTransition(0, 0);//无渐变效果
                break;
            case R.id.tv_kefu_shop:
                // Customer service chat opens only when requireLogin returns true. Otherwise the
                // click does nothing more here.
                if (TouristLoginManager.requireLogin(getActivity())) {
                    com.taobao.openimui.CustomerServiceLauncher.getInstance().startDefaultChat(getActivity());
                }

                break;
            case R.id.tv_shop_cart:
                Navigator.startActivity(getActivity(), ShopCartActivity.class);
                break;
        }
    }
}
