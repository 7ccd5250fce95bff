/*
 * Shows one OrderFragment for either the recycle bin or after-sale orders, chosen by the
 * ORDER_STATUS extra, with RECYCLE as the default. In recycle mode, a red "clear all" menu calls
 * clearRecycleBin on that fragment. A fragment already in the container after recreation is
 * reused; otherwise a new one is added. OrderEvent for RECYCLE or AFTER_SALE reloads the list, and
 * onDestroy posts MineEvent type 6.
 */
package com.android.pba.module.order;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.entity.event.OrderEvent;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.util.Navigator;
import de.greenrobot.event.EventBus;

/**
 * 回收站或者售后订单
 */
public class OrderRecycleOrAfterSaleActivity extends PBABaseActivity {

    public static final String ORDER_STATUS = "order_status";
    private OrderFragment orderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_recycle);

        // Without the extra, the screen opens as the recycle bin; any value other than RECYCLE
        // gets the after-sale title and is passed on to the fragment.
        int orderStatus = getIntent().getIntExtra(ORDER_STATUS, OrderActivity.RECYCLE);

        TextView tvTitle = (TextView) findViewById(R.id.header_name);
        final TextView tvClear = (TextView) findViewById(R.id.header_menu);

        if (orderStatus == OrderActivity.RECYCLE) {
            tvTitle.setText(R.string.order_recycle);
            tvClear.setTextColor(getResources().getColor(R.color.pba_color_red));
            tvClear.setText(R.string.clear_all);
        } else {
            // The clear menu is hidden outside recycle mode, so its click listener cannot be
            // reached there.
            tvClear.setVisibility(View.GONE);
            tvTitle.setText(R.string.order_after_sale);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toorbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Looking up the container first reuses a fragment restored after recreation, instead of
        // adding a second copy on top of it.
        orderFragment = (OrderFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content_order_recycle_or_after_sale);
        if(orderFragment == null){
            orderFragment = OrderFragment.newInstance(orderStatus);
            Navigator.addFragment(getSupportFragmentManager(), orderFragment, R.id.frame_content_order_recycle_or_after_sale);
        }
        // Kept in a final local variable so the click listener below can capture it.
        final OrderFragment fragment = orderFragment;
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.clearRecycleBin();
            }
        });

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        MineEvent event = new MineEvent();
        event.setEventType(6);
        EventBus.getDefault().post(event);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 刷新订单
     */
    public void onEventMainThread(OrderEvent event) {
        if (event == null) {
            return;
        }
        int orderStatus = event.getOrderStatus();
        // Either status reloads the list, whichever mode this screen is showing.
        if (orderStatus == OrderActivity.RECYCLE || orderStatus == OrderActivity.AFTER_SALE) {
            if (orderFragment != null) {
                orderFragment.loadData(-1);
            }
        }
    }
}
