/*
 * Lists the user's orders from the last three months, filtered by order_status 20, 40 and 50, in a
 * paged list with pull-to-refresh, so that one can be picked for an after-sale request. initViews
 * computes the start time and makes the first load with direction -1. onRefresh and onLoadMore
 * reset or advance the shared page counter and call loadOrders with direction 1 or 0. Each
 * response is parsed with Gson and passed to applyOrders, which uses the same direction to choose
 * between appending to and replacing the orders list behind the adapter. Confirming hands the
 * selected order's id and sn to ApplyServerActivity and closes this screen.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.AfterSaleOrderAdapter;
import com.android.pba.adapter.GoodsAdapter;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ApiRequest;
import com.android.pba.entity.OrderList;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.image.ImageRecycler;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AfterSaleActivity extends BaseFragmentActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2 {
    public static final String TAG = AfterSaleActivity.class.getSimpleName();
    private LoadMoreListView listView;
    private TextView sureText;
    private LinearLayout loadingLayout;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so the adapter always sees the same instance.
     */
    private List<OrderList> orders = new ArrayList<OrderList>();
    private AfterSaleOrderAdapter adapter;
    private RequestQueue requestQueue;
    /**
     * 1-based page number sent as "page"; onLoadMore increments it before the request and the
     * error handler decrements it again on failure.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Seconds, not milliseconds, once initViews has run; endTime stays 0 and is sent as end_time
     * as is.
     */
    private long startTime;
    private long endTime;
    AfterSaleActivity activity;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftersale);
        activity = this;
        requestQueue = RequestManager.getRequestQueue();
        initViews();
    }

    private void initViews() {
		((TextView) findViewById(R.id.header_name)).setText("申请售后");
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        sureText = (TextView) findViewById(R.id.sure_text);
        sureText.setText("确定");
        sureText.setVisibility(View.VISIBLE);
        sureText.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        listView = (LoadMoreListView) findViewById(R.id.after_sale_listview);
        adapter = new AfterSaleOrderAdapter(this, orders, 3);
        listView.setAdapter(adapter);
        listView.setVisibility(View.GONE);
        listView.setAutoLoadMore(true);
        listView.setCanRefresh(true);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);

        // orders of the last three months, start time in seconds
        Date dtNow = new Date();
        Calendar cNow = Calendar.getInstance();
        cNow.setTime(dtNow);
        // Moves the calendar back three calendar months from now, keeping the time of day.
        cNow.add(Calendar.MONTH, -3);
        startTime = cNow.getTimeInMillis();
        LogUtil.d(TAG, startTime / 1000 + " / " + startTime);
        // Integer division truncates, e.g. 123,456,789 ms becomes 123,456 s.
        startTime = startTime / 1000;
        endTime = 0;
        // Direction -1 marks the first load, which also hides the loading layout in applyOrders.
        loadOrders(-1);
    }

    /**
     * direction is -1 for the first load, 0 for load-more and 1 for refresh; both callbacks use it
     * to finish the matching list indicator.
     */
    private void loadOrders(final int direction) {
        ApiRequest api = ApiRequest.getInstance();
        api.setUrl("http://api.mall.example/api/order/list/");
        api.addParam("start_time", String.valueOf(startTime));
        api.addParam("end_time", String.valueOf(endTime));
        api.addParam("page", String.valueOf(page));
        api.addParam("count", String.valueOf(pageSize));
        api.addParam("order_status", "20,40,50");
        StringRequest request = new StringRequest(api.buildUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                // An empty body is passed on as null so applyOrders takes its no-data branch.
                if (ApiRequest.isEmpty(arg0)) {
                    applyOrders(direction, null);
                } else {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<List<OrderList>>() {
                    }.getType();
                    List<OrderList> result = gson.fromJson(arg0, type);
                    applyOrders(direction, result);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Shows the list and hides the loading layout even on failure, so a failed first
                // load does not leave the spinner on screen.
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (listView.getVisibility() == View.GONE) {
                    listView.setVisibility(View.VISIBLE);
                }
				// Shows the server-supplied error text if there is one, otherwise a generic
				// failure message.
				if (!TextUtils.isEmpty(arg0.b())) {
					ToastUtil.show(arg0.b());
				} else {
					ToastUtil.show("获取数据失败");
				}
                if (direction == 1) {
                    listView.onRefreshComplete();
                } else if (direction == 0) {
                    // Undoes the increment from onLoadMore, so the next load-more asks for the
                    // same page again.
                    page--;
                    listView.onLoadMoreComplete();
                }
            }
        });
        requestQueue.add(request);
    }

    /**
     * result arrives as Object and is cast unchecked; null means no data.
     */
    private void applyOrders(final int direction, Object result) {
        List<OrderList> results = (List<OrderList>) result;
        switch (direction) {
        case -1:
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
			if (null != results && !results.isEmpty()) {
                // A short page ends paging, e.g. 7 results with pageSize 10 switches off auto
                // load-more, but the 7 are still appended.
                if (results.size() < pageSize) {
                    // last page
                    listView.setAutoLoadMore(false);
                    listView.showNoMoreData();
                }
                orders.addAll(results);
                adapter.notifyDataSetChanged();
            } else {
				ToastUtil.show("无更多数据");
                listView.setAutoLoadMore(false);
                listView.showNoMoreData();
            }
            break;
        case 0:
            // Stops the load-more indicator before the result is checked, so it ends on every
            // outcome.
            listView.onLoadMoreComplete();
			if (null != result && !results.isEmpty()) {
                if (results.size() < pageSize) {
                    // last page
                    listView.setAutoLoadMore(false);
                    listView.showNoMoreData();
                }
                orders.addAll(results);
                adapter.notifyDataSetChanged();
            } else {
				ToastUtil.show("无更多数据");
                listView.setAutoLoadMore(false);
                listView.showNoMoreData();
            }
            break;
        case 1:
            listView.onRefreshComplete();
			if (null != result && !results.isEmpty()) {
                // A refresh replaces the list instead of appending, because onRefresh has reset
                // page to 1.
                orders.clear();
                orders.addAll(results);
                adapter.notifyDataSetChanged();
            } else {
				ToastUtil.show("无更多数据");
                listView.setAutoLoadMore(false);
                listView.showNoMoreData();
            }
            break;
        }
    }

    @Override
    public void refreshViewAfterLogin() {
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 means the next load-more asks for page 2.
        page = 1;
        loadOrders(1);
    }

    @Override
    public void onLoadMore() {
        page++;
        loadOrders(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sure_text:
            submitSelectedOrder();
            break;
        default:
            break;
        }
    }

    /**
     * A null selection and an order with an empty id both count as no choice and only show a
     * toast.
     */
    private void submitSelectedOrder() {
        String mOrderId = null;
        String mOrderSn = null;

        OrderList bean = adapter.getSelectedOrder();
        if (bean == null) {
			ToastUtil.show("请选个订单~");
        } else {
            mOrderId = bean.getOrder_id();
            orderId = mOrderId;
            LogUtil.d(TAG, orderId);
            if (TextUtils.isEmpty(orderId)) {
				ToastUtil.show("请选个订单~");
            } else {
                mOrderSn = bean.getOrder_sn();
                Intent i = new Intent(AfterSaleActivity.this, ApplyServerActivity.class);
                i.putExtra("order_id", orderId);
                i.putExtra("order_sn", mOrderSn);
                startActivity(i);
                // Finishing removes this screen from the back stack once the next screen has been
                // started.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Each per-order GoodsAdapter may hold a running countdown timer and loaded images;
            // cancelling and recycling them here stops the timers from ticking after the activity
            // is gone.
            Map<String, GoodsAdapter> sales = adapter.getGoodsAdapters();
            Set<String> sets = sales.keySet();
            Iterator<String> it = sets.iterator();
            LogUtil.i(TAG, "---adapter size : " + sales.size());
            while (it.hasNext()) {
                GoodsAdapter adp = sales.get(it.next());
                if (adp != null) {
                    CountDownTimer timer = adp.getTimer();
                    if (timer != null) {
                        LogUtil.i(TAG, "---cancle the timer in saleAdapter--");
                        timer.cancel();
                    }
                    new ImageRecycler(adp.getImages()).recycle();
                }
            }
        }
        System.gc();
    }

}
