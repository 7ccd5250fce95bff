/*
 * Lists the user's after-sale requests. On create it requests a fixed endpoint through the shared
 * Volley queue, parses the body as a JSON array of ApplyEntity with Gson and appends the items to
 * the list that backs ApplyAdapter. A null or empty result, or a network error, hides the loading
 * layout and shows the blank view with a tip text instead of rows. refreshViewAfterLogin is
 * overridden with an empty body.
 */
package com.android.pba;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.adapter.ApplyAdapter;
import com.android.pba.d.RequestManager;
import com.android.pba.entity.ApplyEntity;
import com.android.pba.g.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AfterSaleRecordActivity extends BaseFragmentActivity {

    /**
     * Created at field initialisation so the adapter built in initViews holds the same instance;
     * responses add to it and never swap it.
     */
    private List<ApplyEntity> applyList = new ArrayList<>();

    private LinearLayout loadingLayout;
    private ListView listView;
    private BlankView blankView;
    private ApplyAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale_record);

        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.header_name)).setText("售后服务记录");
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.listView);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        blankView = (BlankView) findViewById(R.id.blank_view);
        blankView.setTipText("暂无相关售后记录");
        // setup runs after the first tip text is set; the response handlers may change that text
        // later.
        blankView.setup();

        recordAdapter = new ApplyAdapter(this, applyList);
        listView.setAdapter(recordAdapter);

        loadRecords();
    }

    private void loadRecords() {
        // The URL-only StringRequest constructor sends a GET, and no parameters are added.
        StringRequest stringRequest = new StringRequest("http://app.shop.example/api/order/payfeedbacklist/", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("test", "response = " + s);
                loadingLayout.setVisibility(View.GONE);
                Gson gson = new Gson();
                // TypeToken keeps the List<ApplyEntity> type at runtime, so Gson builds
                // ApplyEntity elements instead of generic maps.
                Type type = new TypeToken<List<ApplyEntity>>() {
                }.getType();
                List<ApplyEntity> list = gson.fromJson(s, type);
                // A null parse (Gson returns null for an empty body) and an empty array "[]" both
                // take the blank-view branch.
                if (list != null && list.size() > 0) {
                    applyList.addAll(list);
                    recordAdapter.notifyDataSetChanged();
                } else {
                    blankView.setTipText("无售后记录");
                    blankView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingLayout.setVisibility(View.GONE);
                blankView.setTipText("获取数据失败");
                blankView.setVisibility(View.VISIBLE);
                // Falls back to a fixed message when the error carries none.
                if (volleyError.getMessage() != null) {
                    ToastUtil.show(volleyError.getMessage());
                } else {
                    ToastUtil.show("获取数据失败");
                }
            }
        });
        RequestManager.getRequestQueue().add(stringRequest);
    }

    @Override
    public void refreshViewAfterLogin() {

    }
}
