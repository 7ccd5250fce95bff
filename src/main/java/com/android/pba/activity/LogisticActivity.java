/*
 * Shows an order's tracking screen by placing a LogicFragment that is filled with logistics
 * entries. If the starting intent carries a parsed Logistic, its entries are used directly and the
 * loading layout is hidden. Otherwise the entries are requested by order_id, and the fragment is
 * built when the request ends, whether it succeeded, returned nothing or failed. Fetched entries
 * are merged into the logistics list before the fragment is created, because initFragment hands
 * the list over only at that point.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.android.pba.R;
import com.android.pba.entity.Logistic;
import com.android.pba.entity.LogisticEntity;
import com.android.pba.fragment.LogicFragment;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个类是一个物流详情页.
 */
public class LogisticActivity extends PBABaseActivity {

    public static final String TYPE = "tag";

    public static final int CENTER = 1;

    private LogicFragment fragment;

    private String order_id;
    /**
     * Passed to LogicFragment.newInstance and kept at 0 in this class.
     */
    private int tag = 0;
    /**
     * The entries handed to the fragment, filled either from the intent extra or by addLogistics.
     */
    private List<LogisticEntity> logistics = new ArrayList<>();
    private Logistic mLogistic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistic);
        // Both extras may be missing. A null logistic sends init down the network path.
        mLogistic = getIntent().getParcelableExtra("logistic");
        order_id = getIntent().getStringExtra("order_id");
        init();
    }

    private void init() {

        initToolbar("订单跟踪");
        if (mLogistic != null) {
            logistics.addAll(mLogistic.getListdata());
            findViewById(R.id.lg_layout).setVisibility(View.GONE);
            initFragment();
        } else {
            doGetGistics();
        }
    }

    /**
     * Each call creates a new fragment and replaces whatever the container holds; the entry list
     * is passed only when it is non-empty. commitAllowingStateLoss lets the commit go through even
     * when it runs from a network callback after the activity state has been saved.
     */
    private void initFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = LogicFragment.newInstance(order_id, tag);
        if (!logistics.isEmpty())
            fragment.addLogistics(logistics);
        transaction.replace(R.id.logistic_layout_, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Set in onDestroy so that late network callbacks return before touching views or committing a
     * fragment.
     */
    private boolean isDestory = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.isDestory = true;
        this.fragment = null;
    }

    private void doGetGistics() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", order_id);
        // On success, on an empty reply and on error alike, the loading layout is hidden and the
        // fragment is still created with whatever entries were merged.
        VolleyManager.getInstance().getWithParams("http://app.api.example/api/order/logisticsinfo/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (isDestory) {
                    return;
                }
                findViewById(R.id.lg_layout).setVisibility(View.GONE);
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {

                    Gson gson = new Gson();
                    Logistic logistic = gson.fromJson(response, Logistic.class);
                    if (logistic != null && !logistic.getListdata().isEmpty())
                        addLogistics(logistic.getListdata());
                }
                initFragment();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isDestory) {
                    return;
                }
                findViewById(R.id.lg_layout).setVisibility(View.GONE);
                initFragment();
            }
        },"LogisticActivity_doGetGistics");
        addVolleyTag("LogisticActivity_doGetGistics");
    }

    /**
     * Inserts list just before the last existing entry whose type parses to 2, and appends it when
     * no such entry exists. Example: for types [1, 2, 3, 2] index ends at 3, so the new entries go
     * between the third and fourth. Entries with a null or empty type are skipped. In this class
     * it is called only on the network path, where logistics is still empty, so the list is
     * appended.
     */
    private void addLogistics(List<LogisticEntity> list) {
        int size = logistics.size();
        int index = -1;
        // 插入到最后一条类型为 2 的记录之前
        for (int i = 0; i < size; i++) {
            LogisticEntity logisticEntity = logistics.get(i);
            if (logisticEntity != null && !TextUtils.isEmpty(logisticEntity.getType())){
                if (Integer.parseInt(logisticEntity.getType()) == 2){
                    index = i;
                }
            }
        }
        if (index != -1){
            logistics.addAll(index, list);
        }else{
            logistics.addAll(list);
        }

    }

}
