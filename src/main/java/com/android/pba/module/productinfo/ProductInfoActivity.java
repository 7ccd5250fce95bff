/*
 * Hosts the product detail screen. It reads goods_id from the intent, adds a ProductDetailFragment
 * for it, and manages the toolbar cart badge and a blank view for goods that can't be shown. The
 * badge is refreshed on every resume, on each MerchantInfoEvent from EventBus, and when a fragment
 * calls setCarNumChanged. Taps on the cart area open the shop cart only after the login check
 * passes. Back presses go to a listener a fragment can install, and onRotationScreen lets
 * fragments hide the header and status views.
 */
package com.android.pba.module.productinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.event.MerchantInfoEvent;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.util.AnimationUtils2;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.view.BlankView;
import com.third.widget.BadgeView;
import de.greenrobot.event.EventBus;

public class ProductInfoActivity extends PBABaseActivity implements View.OnClickListener {
    public static final String TAG = ProductInfoActivity.class.getSimpleName();
    private BadgeView mNumTextView;
    private View mLayout;
    private BlankView mBlankView;

    private View headerLayout;
    private String goods_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentLibEnabled(false);

        setStatusBarTranslucent();
        setContentView(R.layout.activity_product);
        // goods_id may be null or empty. init then shows the blank view, although the detail
        // fragment is still added.
        goods_id = getIntent().getStringExtra("goods_id");
        init();
        // Registered here and unregistered in onDestroy. EventBus delivers events to
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
        // statusView is set only after init, so onRotationScreen must not run before onCreate
        // completes.
        statusView = findViewById(R.id.view_status);
    }


    /**
     * 初始化
     */
    private void init() {
        initToolbar("商品详情");
        headerLayout = findViewById(R.id.header);

        mLayout = findViewById(R.id.car_num_layout);
        mLayout.setVisibility(View.VISIBLE);
        mLayout.setOnClickListener(this);


        TextView imageBtn = (TextView) findViewById(R.id.image_btn);
        imageBtn.setVisibility(View.VISIBLE);
        //购物车数字
        mNumTextView = (BadgeView) findViewById(R.id.tip_mine);
        // The badge starts hidden until a count is known.
        mNumTextView.setVisibility(View.GONE);
        imageBtn.setOnClickListener(this);
        mNumTextView.setOnClickListener(this);

        String html = "<font color='#e2e2e2'>别伤心,你还可以 </font>" + "<font color='#ff3881'>去商品区逛逛</font>";

        mBlankView = (BlankView) findViewById(R.id.blank_view);
        mBlankView.setImageResource(R.drawable.down_shop_bg);
        mBlankView.setTipText("您查看的商品暂时下架啦...");
        mBlankView.setActionGone();
        mBlankView.setHtmlText(html);
        // The blank view's button and its action both close the screen.
        mBlankView.setOnBtnClickListener(blankListener);
        mBlankView.setOnActionClickListener(blankListener);

        initMechandiseInfoFragment();
        if (TextUtils.isEmpty(goods_id)) {
            showBlankView();
        }

    }

    private View statusView;

    public void setCarNum() {
        CartBadgeUtil.refreshCartBadge(mNumTextView);
    }

    public void onRotationScreen(int visibility) {
        headerLayout.setVisibility(visibility);
        statusView.setVisibility(visibility);
    }

    /**
     * 初始化碎片
     */
    private void initMechandiseInfoFragment() {
        ProductDetailFragment fragment = (ProductDetailFragment) getSupportFragmentManager().findFragmentById(R.id.merchandise_info_layout);
        // After a recreation the fragment manager may already hold the fragment, so a new one is
        // added only when none is found.
        if (fragment == null) {
            fragment = ProductDetailFragment.newInstance(goods_id);
            Navigator.addFragment(getSupportFragmentManager(), fragment, R.id.merchandise_info_layout);
        }
    }

    public void showBlankView() {
        mBlankView.setVisibility(View.VISIBLE);
    }

    /**
     * Type 1 trusts car_number and shows it directly, hiding the badge at 0. Any other type hides
     * the badge for counts of 0 or less and otherwise reloads it through CartBadgeUtil. The cart
     * layout shakes in every case.
     */
    public void setCarNumChanged(int car_number, int type) {
        Logger.logError(TAG, "---setCarNumChanged---");
        CartBadgeUtil.updateCartCount(null);
        if (type == 1) {
            if (car_number == 0) {
                mNumTextView.setVisibility(View.GONE);
            } else {
                mNumTextView.setVisibility(View.VISIBLE);
                mNumTextView.setText(String.valueOf(car_number));
            }
        } else {
            if (car_number <= 0) {
                mNumTextView.setVisibility(View.GONE);
            } else {
                CartBadgeUtil.refreshCartBadge(mNumTextView);
            }
        }
        if (mLayout != null) {
            AnimationUtils2.createShakeAnimator(mLayout, 1.0f).start();
        }
    }

    private final View.OnClickListener blankListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ProductInfoActivity.this.finish();

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        setCarNum();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_num_layout:
            case R.id.image_btn:
            case R.id.tip_mine:
                // Navigates only when doIsLogin returns true.
                if (doIsLogin()) {
                    Navigator.startActivity(ProductInfoActivity.this, ShopCartActivity.class);
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(MerchantInfoEvent event) {
        CartBadgeUtil.refreshCartBadge(mNumTextView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 登录校验
     */
    public boolean doIsLogin() {
        return autoJudgeAndLogin();
    }

    @Override
    protected void initTouristLoginUtil() {
        super.initTouristLoginUtil();
        setTouristLoginUtil(new TouristLoginManager(this, null));
    }

    @Override
    public void onBackPressed() {
        // Only one listener is held, so the last fragment to call setBackPressedListener decides.
        // Without one, the default back handling runs.
        if (onBackPressedListener != null) {
            onBackPressedListener.handle();
        } else {
            super.onBackPressed();
        }
    }

    private BackPressedListener onBackPressedListener;

    public void setBackPressedListener(BackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    public interface BackPressedListener {
        void handle();
    }
}
