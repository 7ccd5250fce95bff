/*
 * Shows the user's points balance, the points earned this month and a paged points log, with a
 * header button that opens IntegralBillActivity. loadRecords(-1) loads the first page, clears the
 * log and fills the header texts. loadRecords(0), called from onLoadMore after page is
 * incremented, appends rows. The page number and pageSize are sent as the page and count
 * parameters. A failed load-more lowers page again so the same page is retried. The records list
 * is shared with the adapter, so it is only changed in place.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.IntegralRecordAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.IntegralEntity;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class IntegralActivity_ extends BaseFragmentActivity_ implements LoadMoreListView.OnLoadMoreListener{

    private LoadMoreListView listView;
    private LinearLayout loadingLayout;
    private IntegralRecordAdapter adapter;
    /**
     * The adapter holds this same list, so rows are added or cleared here and then
     * notifyDataSetChanged is called; the list is never replaced.
     */
    private List<IntegralEntity.point_log> records;
    
    private TextView useJifenView, guoqiJifenView;
    
    private int page = 1;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_);
        records = new ArrayList<IntegralEntity.point_log>();
        initViews();
        // The first load uses type -1, the only type that clears the list and sets the header
        // texts.
        loadRecords(-1);
    }
    
    private void initViews(){
        ((TextView) findViewById(R.id.header_name)).setText("我的积分");
        TextView detailsView = (TextView) findViewById(R.id.sure_text);
        detailsView.setText("账单");
        detailsView.setTextColor(0xFFFF498C);
        detailsView.setVisibility(View.VISIBLE);
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        
        useJifenView = (TextView) findViewById(R.id.use_jifen);
        guoqiJifenView = (TextView) findViewById(R.id.guoqi_jifen);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        listView = (LoadMoreListView) findViewById(R.id.integral_list_record);
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setOnLoadListener(this);
        adapter  = new IntegralRecordAdapter(this, records);
        listView.setAdapter(adapter);
        
        detailsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the bill screen, where the points history is loaded separately.
				Intent intent = new Intent(IntegralActivity_.this, IntegralBillActivity.class);
				startActivity(intent);
			}
		});
    }
    
    private void loadRecords(final int loadType){
        ApiRequest request = ApiRequest.getInstance();
        request.setBaseUrl("http://app.shop.example/api/my/point/");
        request.addParam("page", String.valueOf(page));
        request.addParam("count", String.valueOf(pageSize));
        StringRequest stringRequest = new StringRequest(request.buildUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("test", "response = " + response);
                loadingLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                
                IntegralEntity entity = null;
                // Malformed JSON is handled like a null parse, so both give the same failure
                // toast.
                try {
                    entity = new Gson().fromJson(response, IntegralEntity.class);
                } catch (JsonSyntaxException e) {
                    entity = null;
                }
                if(entity==null){
                    // For a load-more, this rolls back the page increment and ends the loading
                    // footer before returning.
                    if(loadType==0){
                        page--;
                        listView.onLoadMoreComplete();
                    }
                    ToastUtil.show("获取积分记录失败，请重试");
                    return;
                }
                if(loadType==-1){
                    records.clear();
                    useJifenView.setText("可用积分: "+entity.getPoint());
                    guoqiJifenView.setText("您本月已获得"+entity.getMonth_get_point()+"积分，赶快使用吧!>");
                }
                if(loadType==0){
                    listView.onLoadMoreComplete();
                }
                // A null page of rows is skipped, but the list is still redrawn and the stop check
                // below still runs.
                List<IntegralEntity.point_log> pageRows = entity.getPoint_log();
                if(pageRows!=null){
                    records.addAll(pageRows);
                }
                adapter.notifyDataSetChanged();
                // Paging stops once the total shown is under 10. A first page of 7 rows stops it;
                // 20 then 20 keeps it on. A returned page shorter than pageSize also stops it.
                if(records==null||records.isEmpty()||records.size()<10||pageRows==null||pageRows.size()<pageSize){
                    listView.setCanLoadMore(false);
                    listView.setAutoLoadMore(false);
                    listView.showNoMoreData();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                // Only a load-more changes page. A failed first load leaves page at 1 and shows
                // only the toast.
                if(loadType==0){
                    page--;
                    listView.onLoadMoreComplete();
                }
                String tip = TextUtils.isEmpty(error.b())?"获取积分记录失败，请重试":error.b();
                ToastUtil.show(tip);
            }
        });
        RequestManager.getInstance().add(stringRequest);
    }

    @Override
    public void onLoadMore() {
        page++;
        loadRecords(0);
    }
}
