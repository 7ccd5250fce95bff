/*
 * Hosts the order tabs: a ViewPager holds one OrderFragment for each of the states 0 to 4, reusing
 * fragments the manager restored, and the tab strip is bound to it. The opening tab comes from the
 * SELECT_POSITION extra. Page changes update orderState, which back handling reads. The activity
 * is registered on EventBus from initView until onDestroy: OrderEvent refreshes the fragment for
 * that state, and PayResultEvent acts on the page currently shown.
 */
package com.android.pba.module.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.entity.event.OrderEvent;
import com.android.pba.entity.event.PayResultEvent;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.pay.PayResultActivity;
import com.android.pba.util.Navigator;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.PBAPagerSlidingTabStrip;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends PBABaseActivity {

    public static final String SELECT_POSITION = "select_position";

    /**
     * These values serve as tab indexes and as OrderFragment statuses; only 0 to 4 have pages in
     * this pager.
     */
    public static final int ALL = 0;
    public static final int NO_PAYMENT = 1;
    public static final int TO_BE_SHIPPED = 2;
    public static final int RECEIPT_OF_GOODS = 3;
    public static final int TO_BE_EVALUATED = 4;
    public static final int AFTER_SALE = 5;
    public static final int RECYCLE = 6;
    public static final int MERGE_ORDER = 7;


    private ViewPager orderViewPager;
    //切换标签以后做判断，回收站到全部直接，finish，不然去以前的保持显示
    private int orderState;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
        setListener();
    }

    private void setListener() {
        orderViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                orderState = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView() {
        initToolbar(getString(R.string.my_order));

        orderViewPager = (ViewPager) findViewById(R.id.view_pager_order);
        PBAPagerSlidingTabStrip tabLayout = (PBAPagerSlidingTabStrip) findViewById(R.id.tab_order);

        // Five fragments are built, but the pager count is the length of the titles array. getItem
        // indexes this list directly, so the array can have at most five entries.
        for (int i = 0; i < 5; i++) {
            // After recreation the pager shows the restored pages, kept under its own tags.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_order + ":" + i);
            fragments.add(restored != null ? restored : OrderFragment.newInstance(i));
        }
        assert orderViewPager != null;
        orderViewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager(), fragments));
        assert tabLayout != null;
        tabLayout.setTextSize(ViewUtil.spToPx(this, 14.0F));
        tabLayout.setShouldExpand(false);

        tabLayout.setIndicatorWidth(ViewUtil.spToPx(this, 28.0F));
        // Spreads the width left after fourteen text-size units across ten tab sides. For example,
        // a width of 1080 with 42 px per unit gives (1080 - 588) / 10 = 49.
        tabLayout.setTabPaddingLeftRight((UIApplication.ScreenWidth - ViewUtil.spToPx(this, 14.0F) * 14) / 10);

        tabLayout.setViewPager(orderViewPager);
        // Registered here and unregistered in onDestroy, so order and payment events reach this
        // activity while it exists.
        EventBus.getDefault().register(this);
        orderViewPager.setCurrentItem(getIntent().getIntExtra(SELECT_POSITION, 0));
    }

    @Override
    public void onBackPressed() {
        // Back from any tab other than ALL first returns to tab 0; back from ALL closes the
        // activity.
        if (orderState != ALL && orderState != RECYCLE) {
            orderViewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 刷新订单
     */
    public void onEventMainThread(OrderEvent event) {
        if (event == null) {
            return;
        }
        int orderStatus = event.getOrderStatus();
        // Only statuses below the fragment count have a page here; other statuses are ignored.
        if (orderStatus < fragments.size()) {
            OrderFragment orderFragment = (OrderFragment) fragments.get(orderStatus);
            if (orderFragment != null) {
                // loadData(-1) reloads that tab's list from the start.
                orderFragment.loadData(-1);
            }
        }
    }

    /**
     * 微信支付事件处理
     */
    public void onEventMainThread(PayResultEvent result) {
        if (result == null || fragments.size() == 0) {
            return;
        }
        // The page shown is the one whose order was paid.
        OrderFragment f = (OrderFragment) fragments.get(orderViewPager.getCurrentItem());
        if (f == null) {
            return;
        }
        int resultCode = result.getResultCode();
        // On success, an analytics event is tracked and the result page opens with result_code 0
        // and the fragment's order id, then the tab is reloaded. Failure, cancel and other codes
        // track an analytics event and show a toast.
        if (resultCode == BaseResp.ErrCode.ERR_OK){
            ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_seccess);
            Log.e("", "order id 33 = " + f.getOrderId());
            Navigator.startActivityIfNetworkAvailable(this, PayResultActivity.class,
                    "result_code", 0, "order_id", f.getOrderId());
            f.loadData(-1);
        }else if(resultCode == BaseResp.ErrCode.ERR_COMM){
            ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_error);
            ToastUtils.showShortToast("");
        }else if(resultCode == BaseResp.ErrCode.ERR_USER_CANCEL){
            ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_cancel);
            ToastUtils.showShortToast("");
        }else{
            ToastUtils.showShortToast("");
            ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_error);
        }
    }

    @Override
    protected void onDestroy() {
        // MineEvent type 6 is posted before unregistering.
        MineEvent event = new MineEvent();
        event.setEventType(6);
        EventBus.getDefault().post(event);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The page count and titles come from the OrderState string array; pages come from the shared
     * fragment list.
     */
    static class OrderPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles;
        private List<Fragment> fragments;
        public OrderPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            titles = UIApplication.getInstance().getResources().getStringArray(R.array.OrderState);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
