/*
 * Shows the points bill as a paged list, with a text block read from a config endpoint above it.
 * initViews queues loadBills(-1) and loadConfig together; they update different views, so the
 * order in which they finish does not matter. loadBills reads the "listdata" field as a string,
 * parses it with Gson and appends the rows to bills. onLoadMore increments page first, and a
 * failed load-more lowers it again. Paging stops on an empty page or when fewer than 10 bills are
 * shown in total.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.IntegralBillAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.IntegerBillEntity;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralBillActivity extends BaseFragmentActivity_ implements LoadMoreListView.OnLoadMoreListener{

    private LoadMoreListView listView;
    private LinearLayout loadingLayout;
    private IntegralBillAdapter adapter;
    private List<IntegerBillEntity> bills;
    
    private TextView contentView;
    
    private int page = 1;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integralbill);
        bills = new ArrayList<IntegerBillEntity>();
        initViews();
    }
    
    private void initViews(){
        ((TextView) findViewById(R.id.header_name)).setText("积分账单");
        
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        listView = (LoadMoreListView) findViewById(R.id.integral_list_bill);
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setOnLoadListener(this);
        adapter  = new IntegralBillAdapter(this, bills);
        listView.setAdapter(adapter);
        contentView = (TextView) findViewById(R.id.content);
        // Both requests are queued at once, and neither waits for the other.
        loadBills(-1);
        loadConfig();
    }
    
    private void loadConfig(){
        ApiRequest request = ApiRequest.getInstance();
        request.setBaseUrl("http://app.shop.example/api/config/read/config_id/390010");
        
        StringRequest stringRequest = new StringRequest(request.buildUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("test", "response = " + response);
                try {
                    JSONObject jObject = new JSONObject(response);
                    // optString returns an empty string when the field is missing, so the text
                    // view is then cleared.
                    String content = jObject.optString("config_content");
                    contentView.setText(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestManager.getInstance().add(stringRequest);
    }
    
    /**
     * loadType -1 never clears bills, because this type is used only once, from initViews.
     */
    private void loadBills(final int loadType){
        ApiRequest request = ApiRequest.getInstance();
        request.setBaseUrl("http://app.shop.example/api/my/getintegraldetail/");
        request.addParam("page", String.valueOf(page));
        request.addParam("count", String.valueOf(pageSize));
        StringRequest stringRequest = new StringRequest(request.buildUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("test", "response = " + response);
                loadingLayout.setVisibility(View.GONE);
                // The loading footer is ended before parsing, so it closes even if the body is not
                // valid JSON.
                if(loadType==0){
                    listView.onLoadMoreComplete();
                }
                try {
                    JSONObject jObject = new JSONObject(response);
                    // Missing listdata gives an empty string, for which Gson returns null, so the
                    // page counts as empty below.
                    String lData = jObject.optString("listdata");
                    List<IntegerBillEntity> list = new ArrayList<IntegerBillEntity>();
                    Type type = new TypeToken<List<IntegerBillEntity>>(){}.getType();
                    Collection<? extends IntegerBillEntity> parsed = (Collection<? extends IntegerBillEntity>) new Gson().fromJson(lData, type);
                    if(parsed!=null){
                        list.addAll(parsed);
                    }
                    // An empty page turns off further loading. For example, a third page with no
                    // rows ends the list after two full pages.
                    if(list!=null&&list.size()>0){
                        bills.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.setCanLoadMore(false);
                        listView.setAutoLoadMore(false);
                        listView.showNoMoreData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stops paging when the total is under 10. A first page of 8 rows stops it; a
                // first page of 20 keeps it on.
                if(bills==null||bills.isEmpty()||bills.size()<10){
                    listView.setCanLoadMore(false);
                    listView.setAutoLoadMore(false);
                    listView.showNoMoreData();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                // Rolls back the page increment made in onLoadMore, so the failed page is
                // requested again.
                if(loadType==0){
                    listView.onLoadMoreComplete();
                    page--;
                }
                String tip = TextUtils.isEmpty(error.b())?"获取积分失败，请重试":error.b();
                ToastUtil.show(tip);
            }
        });
        RequestManager.getInstance().add(stringRequest);
    }

    @Override
    public void onLoadMore() {
        page++;
        loadBills(0);
    }
}
