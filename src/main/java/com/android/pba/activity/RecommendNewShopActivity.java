/*
 * New-product recommendation page. It shows a ShopContentFragment built with "newShop" under a
 * header whose right button is a cart icon with a goods-count badge. setGoodsNum refreshes the
 * badge in three cases: on each resume, on each CartEvent that EventBus delivers on the main
 * thread, and after a successful tourist login reported through TouristLoginManager's listener.
 * Tapping the cart opens ShopCartActivity only when ensureLoggedIn returns true. EventBus
 * registration in initView is paired with unregistration in onDestroy.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.CartEvent;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.fragment.ShopContentFragment;
import com.android.pba.module.shopcart.ShopCartActivity;
import de.greenrobot.event.EventBus;

/**
 * 新品推荐
 *
 */
public class RecommendNewShopActivity extends BaseFragmentActivity {

    private TextView cartIcon;
    private TextView goodsNum;

    /**
     * Built in a field initializer with this activity. Its listener refreshes the badge only when
     * the login succeeded; a failed login leaves the badge as it is.
     */
    private TouristLoginManager touristLoginUtil = new TouristLoginManager(this, new TouristLoginManager.LoginStateListener() {
        @Override
        public void onLoginStateChanged(boolean isSuccess, TouristLoginEvent event) {
            if (isSuccess) {
                setGoodsNum();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_new_recommend);
        initView();
        // Must run after initView, since cartIcon is assigned there and would be null before it.
        setListenter();
    }

    private void setListenter() {
        findViewById(R.id.txt_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cartIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touristLoginUtil.ensureLoggedIn()) {
                    Intent intent = new Intent(RecommendNewShopActivity.this,
                            ShopCartActivity.class);
                    // Tells ShopCartActivity, through the "weixinpay" extra, that this launch came
                    // with the flag set to true.
                    intent.putExtra("weixinpay", true);
                    startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        ((TextView) findViewById(R.id.txt_title)).setText(R.string.new_recommend_shop);
        cartIcon = (TextView) findViewById(R.id.txt_tip);
        cartIcon.setVisibility(View.VISIBLE);
        // Clears the text so that only the cart drawable, set on the left, is shown.
        cartIcon.setText("");
        cartIcon.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                R.drawable.ic_shop_cart), null, null, null);
        goodsNum = (TextView) findViewById(R.id.tv_goods_num);
        goodsNum.setVisibility(View.VISIBLE);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.layout_fragment, ShopContentFragment.newInstance("newShop"));
        transaction.commit();
        // While registered, onEventMainThread receives CartEvent posts. This registration is
        // undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setGoodsNum();
    }

    /**
     * 使用EventBus的使用方法 处理CartEvent事件
     * 
     * @param cartEvent
     */
    public void onEventMainThread(CartEvent cartEvent) {
        setGoodsNum();
    }

    /**
     * 设置购物车数量
     */
    public void setGoodsNum() {
        // Reads the cached Mine object from the application's object map. If it is absent, the
        // badge is simply hidden.
        Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        if (mine == null) {
            goodsNum.setVisibility(View.GONE);
        } else {
            // A Car_Num of -1 marks the shared count as not yet set, so it is seeded once from
            // cart_goods_total_num: an empty string gives 0 and "3" gives 3. After that the shared
            // value is used as it stands. Non-numeric text would make Integer.parseInt throw
            // NumberFormatException.
            if (mine != null && UIApplication.Car_Num == -1) {
                UIApplication.Car_Num = TextUtils.isEmpty(mine.getCart_goods_total_num()) ? 0
                        : Integer.parseInt(mine.getCart_goods_total_num());
            }
            // For example, a Car_Num of 5 shows the badge with "5", while 0 hides it. The text is
            // still written while hidden.
            if (UIApplication.Car_Num > 0) {
                goodsNum.setVisibility(View.VISIBLE);
                goodsNum.setText(String.valueOf(UIApplication.Car_Num));
            } else {
                goodsNum.setVisibility(View.GONE);
                goodsNum.setText(String.valueOf(UIApplication.Car_Num));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initTouristLoginUtil() {
        // Hands this activity's login manager to the base class through setTouristLoginUtil.
        setTouristLoginUtil(touristLoginUtil);
    }
}
