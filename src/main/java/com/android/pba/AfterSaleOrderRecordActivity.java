/*
 * Shows one after-sale request: it reads a feedback id from the launching Intent, fetches that
 * request's record with a Volley GET, parses the JSON with Gson and fills a list header (status,
 * order number, apply time) plus an adapter over the record's goods. onCreate sets the queue, id
 * and backing list before initViews, and initViews binds the header views and adapter before
 * loadRecord fires, because the response callback writes into them. Both callbacks hide the
 * loading layout, whether the request succeeds or fails.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.AfterSaleGoodsAdapter;
import com.android.pba.d.RequestManager;
import com.android.pba.d.ApiRequest;
import com.android.pba.entity.AfterSaleGoodsInfoEntity;
import com.android.pba.entity.AfterSaleRecordEntity;
import com.android.pba.g.ToastUtil;
import com.android.pba.g.DateUtil;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 售后服务记录
 */
public class AfterSaleOrderRecordActivity extends BaseFragmentActivity_ {
    private RequestQueue requestQueue;
    private LinearLayout loadingLayout;
    private String feedbackId;
    private LoadMoreListView listView;
    //head view
    private TextView statusText;
    private TextView timeText;
    private TextView orderText;
    private AfterSaleGoodsAdapter goodsAdapter;
    /**
     * Backing list shared by reference with goodsAdapter; showRecord appends to it and then
     * notifies, so it must not be replaced by a new list.
     */
    private List<AfterSaleRecordEntity.AfterSaleGoodsEntity> goodsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftersale_orderrecord);

        requestQueue = RequestManager.getRequestQueue();
        // Null when the Intent has no "feedback_id" extra; the value is passed to the query
        // unchanged.
        feedbackId = getIntent().getStringExtra("feedback_id");
        goodsList = new ArrayList<>();
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.header_name)).setText("售后服务记录");
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        listView = (LoadMoreListView) findViewById(R.id.listview);
        //add head view
        View headView = LayoutInflater.from(this).inflate(R.layout.aftersale_recoed_headview, null);
        statusText = (TextView) headView.findViewById(R.id.aftersalelog_tv_status);
        timeText = (TextView) headView.findViewById(R.id.aftersalelog_tv_time);
        orderText = (TextView) headView.findViewById(R.id.aftersalelog_tv_order);
        listView.addHeaderView(headView);

        goodsAdapter = new AfterSaleGoodsAdapter(this, goodsList);
        listView.setAdapter(goodsAdapter);

        loadRecord();
    }

    private void loadRecord() {
        ApiRequest request = ApiRequest.create();
        request.setUrl("http://app.shop.example/api/payfeedback/content/");
        request.addParam("feedback_id", feedbackId);
        // The final URL is the base URL plus the feedback_id query parameter; Volley delivers both
        // listeners on the main thread, so they can touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, request.buildUrl()
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("test", "response = " + s);
                loadingLayout.setVisibility(View.GONE);
                // No parsing is tried on an empty body; the user only gets the failure toast.
                if (ApiRequest.isEmpty(s)) {
                    ToastUtil.show("获取数据失败");
                } else {
                    Gson gson = new Gson();
                    // Gson maps the body onto AfterSaleRecordEntity; showRecord ignores a null
                    // result.
                    AfterSaleRecordEntity recordEntity = gson.fromJson(s, AfterSaleRecordEntity.class);
                    showRecord(recordEntity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingLayout.setVisibility(View.GONE);
                // Shows the error's b() text when it is non-empty, else the generic failure
                // message.
                ToastUtil.show(TextUtils.isEmpty(volleyError.b()) ? "获取数据失败" : volleyError.b());
            }
        });
        requestQueue.add(stringRequest);

    }

    /**
     * 显示售后记录，退还运费的商品追加一条运费项
     */
    private void showRecord(AfterSaleRecordEntity recordEntity) {
        // A null entity leaves the header and list untouched.
        if (recordEntity != null) {
            statusText.setText(recordEntity.getFeedback_status_cn());
            orderText.setText("订单编号：" + recordEntity.getOrder_sn());
            // The time row is set only when add_time is non-empty, otherwise the layout's default
            // text stays.
            if (!ApiRequest.isEmpty(recordEntity.getAdd_time())) {
                timeText.setText("申请时间:" + DateUtil.format(recordEntity.getAdd_time(), "yyyy-MM-dd HH:mm:ss"));
            }
            // Appends rather than replaces; loadRecord runs once per onCreate, so the list is
            // empty before this.
            goodsList.addAll(recordEntity.getGoods());
            // The loop bound counts goods, and entries added to e.getGoods_info() do not change
            // it. For example, with two goods where only the second has feedback type "90", only
            // the second gets an extra goods-info entry named 退还运费, priced at its return_money,
            // with goods_img "0".
            for (int i = 0; i < goodsList.size(); i++) {
                AfterSaleRecordEntity.AfterSaleGoodsEntity e = goodsList.get(i);
                if (e.getFeedback_type().equals("90")) {
                    AfterSaleGoodsInfoEntity goodsInfoEntity = new AfterSaleGoodsInfoEntity();
                    goodsInfoEntity.setGoods_name("退还运费");
                    goodsInfoEntity.setGoods_price(e.getReturn_money());
                    goodsInfoEntity.setGoods_img("0");
                    e.getGoods_info().add(goodsInfoEntity);
                }
            }
            // A single notify after all extra entries are added, so the adapter redraws once.
            goodsAdapter.notifyDataSetChanged();

        }
    }

}
