/*
 * Shows an order-tracking screen built from a Logistic passed in the Intent, optionally adding
 * shipping entries fetched from the server, then displays them in a LogicFragment. The entity list
 * is seeded from the Intent in setupViews before any request, so server results are merged into
 * it. The fetch is a Volley GET whose success and error callbacks both end by showing the
 * fragment. The destroyed flag keeps late callbacks from touching views after onDestroy.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.Logistic;
import com.android.pba.entity.LogisticEntity;
import com.android.pba.fragment.LogicFragment;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LogisticActivity extends BaseFragmentActivity {

    /**
     * 标记是否需要向服务器请求物流数据
     * <p/>
     * 默认为false
     */
    private boolean fetchFromServer;

    /**
     * Volley请求队列
     */
    private RequestQueue requestQueue;

    /**
     * 物流信息，由Intent传入
     */
    private Logistic logistic;

    /**
     * 传给Fragment的类型
     */
    private int logisticType = 0;

    /**
     * Sent as the order_id request parameter and passed to the fragment; it is null if the extra
     * is absent.
     */
    private String orderId;

    /**
     * Holds the Intent entries first; server results are inserted into this same list before it is
     * handed to the fragment.
     */
    private List<LogisticEntity> entities = new ArrayList<>();

    private LogicFragment fragment;

    /**
     * Set in onDestroy and checked by both Volley callbacks, because a response can arrive after
     * the activity is gone.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistic);
        requestQueue = RequestManager.getRequestQueue();
        this.fetchFromServer = getIntent().getBooleanExtra("logistic_boolean", false);
        logistic = getIntent().getParcelableExtra("logistic");
        orderId = getIntent().getStringExtra("order_id");
        setupViews();
    }

    /**
     * 建立View样式
     */
    private void setupViews() {
        ((TextView) findViewById(R.id.header_name)).setText("订单跟踪");
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);

        // The extra may be missing, so entities stays empty in that case.
        if (logistic != null)
            entities.addAll(logistic.getListdata());

        // When fetching, lg_layout stays visible until a callback hides it.
        if (fetchFromServer) {
            requestLogisticData();
        } else {
            findViewById(R.id.lg_layout).setVisibility(View.GONE);
            showLogisticFragment();
        }
    }

    /**
     * 显示物流信息Fragment
     */
    private void showLogisticFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A new fragment is created on each call; logisticType is never changed from 0 in this
        // class.
        fragment = LogicFragment.newInstance(orderId, logisticType);
        // An empty list is not passed, so the fragment then receives only the order id and type.
        if (!entities.isEmpty())
            fragment.setLogisticEntities(entities);

        transaction.replace(R.id.logistic_layout_, fragment);
        // This can run from an asynchronous network callback after state has been saved, where
        // commit() would throw an IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        fragment = null;
        System.gc();
    }

    /**
     * 请求物流数据
     */
    private void requestLogisticData() {
        final ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.store.example/api/order/shippinginfo/");
        apiRequest.addParam("order_id", orderId);

        // Method 0 is Volley's GET.
        StringRequest request = new StringRequest(0, apiRequest.buildUrl(), new Response
                .Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!destroyed) {
                    findViewById(R.id.lg_layout).setVisibility(View.GONE);
                    // An invalid or empty result still shows the fragment with the Intent entries
                    // alone.
                    if (!ApiRequest.isInvalidResponse(s)) {
                        Logistic lg = new Gson().fromJson(s, Logistic.class);
                        if (lg != null && !lg.getListdata().isEmpty())
                            insertEntities(lg.getListdata());
                    }
                    showLogisticFragment();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the screen falls back to the entries from the Intent.
                if (!destroyed) {
                    findViewById(R.id.lg_layout).setVisibility(View.GONE);
                    showLogisticFragment();
                }
            }
        });
        requestQueue.add(request);
    }

    /**
     * 插入请求结果，插在最后一个类型为2的条目之前，没有则追加到末尾
     *
     * @param result 请求得到的物流条目
     */
    private void insertEntities(List<LogisticEntity> result) {
        // Scans the whole list so the last type-2 index wins: types [1,2,3,2] give 3, and the
        // results go in before that entry. A non-numeric type makes parseInt throw.
        int greenDivider = -1;
        for (int i = 0, size = entities.size(); i < size; i++) {
            LogisticEntity e = entities.get(i);
            if (e != null && !TextUtils.isEmpty(e.getType()) && Integer.parseInt(e.getType()) ==
                    2) {
                greenDivider = i;
            }
        }
        if (greenDivider != -1) {
            entities.addAll(greenDivider, result);
        } else {
            entities.addAll(result);
        }
    }

    /**
     * Nothing on this screen changes after login.
     */
    @Override
    public void refreshViewAfterLogin() {

    }
}
