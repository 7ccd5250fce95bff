/*
 * Hosts GoodsListFragment under a toolbar with a shopping-cart button and its count badge.
 * onCreate sets up the views, reuses or adds the fragment, and ties it to a ListPresenter over a
 * GoodsListModel. The activity then registers on the default EventBus. The cart badge is refreshed
 * on resume, after a tourist login and when a MineEvent arrives, and a MineEvent also shakes the
 * cart. Opening the cart first requires the tourist login manager to confirm a login.
 */
package com.android.pba.module.newgoods;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.module.base.ListPresenter;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.util.AnimationUtils2;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Navigator;
import com.android.pba.util.TouristLoginManager;
import com.third.widget.BadgeView;
import de.greenrobot.event.EventBus;

public class NewGoodsActivity extends PBABaseActivity {

    private BadgeView goodsNum;
    private View mCartLayout;

    /**
     * Refreshes the cart badge once a login succeeds. A logout changes nothing here.
     */
    private TouristLoginManager touristLoginUtil = new TouristLoginManager(this, new TouristLoginManager.LoginStateListener() {
        @Override
        public void onLoginStateChanged(boolean isLoggedIn, TouristLoginEvent event) {
            if (isLoggedIn) {
                setGoodsNum();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_new_recommend);
        initView();
        // Must follow initView, which assigns mCartLayout.
        setListenter();
    }

    private void setListenter() {
        mCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when ensureLoggedIn returns true.
                if (touristLoginUtil.ensureLoggedIn()) {
                    Navigator.startActivity(NewGoodsActivity.this, ShopCartActivity.class);
                }
            }
        });
    }

    private void initView() {
        Toolbar topTool = (Toolbar) findViewById(R.id.id_toorbar);
        topTool.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewGoodsActivity.this.finish();
            }
        });
        ((TextView)findViewById(R.id.header_name)).setText(R.string.new_recommend_shop);
        findViewById(R.id.txt_back).setVisibility(View.GONE);
        mCartLayout=findViewById(R.id.car_num_layout);
        mCartLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.image_btn).setVisibility(View.VISIBLE);
        goodsNum = (BadgeView) findViewById(R.id.tip_mine);
        goodsNum.setVisibility(View.GONE);

        // After recreation the existing fragment in the container is reused, so no second copy is
        // added.
        GoodsListFragment fragment = (GoodsListFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        if (fragment == null) {
            fragment = GoodsListFragment.newInstance(0);
            Navigator.addFragment(getSupportFragmentManager(), fragment, R.id.layout_fragment);

        }
        // Created on every onCreate, including when the fragment was reused, so each new activity
        // pairs the fragment with a fresh presenter.
        new ListPresenter(this, fragment, new GoodsListModel());

        EventBus.getDefault().register(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart badge each time the screen returns to the foreground.
        setGoodsNum();
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so the animation and
     * badge update here run on the UI thread.
     */
    public void onEventMainThread(MineEvent event) {
        if (null != mCartLayout && event != null) {
            AnimationUtils2.createShakeAnimator(mCartLayout, 1.0f).start();
            setGoodsNum();
        }
    }

    public void setGoodsNum(){

        Mine mine = (Mine) UIApplication.getInstance()
                .getObjMap().get("mine");
        // With no user object under "mine", the badge is hidden; otherwise CartBadgeUtil refreshes
        // it.
        if(mine==null){
            goodsNum.setVisibility(View.GONE);
        }else{
            //设置购物车红点
            CartBadgeUtil.refreshCartBadge(goodsNum);
        }
    }
    @Override
    protected void onDestroy() {
        // Pairs with the EventBus.getDefault().register(this) call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initTouristLoginUtil() {
        // Hands this activity's login manager to the base class.
        setTouristLoginUtil(touristLoginUtil);
    }
}
