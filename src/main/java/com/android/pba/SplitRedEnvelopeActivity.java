/*
 * Shows the split-red-envelope list with a header image and a footer rules text. onCreate creates
 * the shared list and request queue, then initViews builds the header and footer, binds the
 * adapter to splitList and starts two independent Volley requests. The list request refills
 * splitList in place and notifies the adapter. The config request resizes the header image and
 * fills the rules text. Pull-to-refresh and a click on the blank view both repeat the list
 * request.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.RedListAdapter;
import com.android.pba.json.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.SplitConfinEntity;
import com.android.pba.entity.SplitRedListEntity;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拆红包列表页面
 */
public class SplitRedEnvelopeActivity extends BaseFragmentActivity_ implements
        LoadMoreListView.OnRefreshListener2 {

    private LoadMoreListView listView;
    private BlankView blankView;
    private LinearLayout loadingLayout;
    private ImageView balanceImage;
    private TextView contextText;

    /**
     * Shared Volley queue from RequestManager; both requests are added to it, and Volley delivers
     * their listeners on the main thread by default.
     */
    private RequestQueue requestManager;
    private RedListAdapter adapter;

    /**
     * Backing list given to the adapter; loadData clears and refills this same instance, so the
     * adapter sees each change after notifyDataSetChanged.
     */
    private List<SplitRedListEntity> splitList;

    /**
     * Page sent with each list request; nothing in this class changes it, so every load asks for
     * page 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_red_page);
        requestManager = RequestManager.getRequestQueue();
        splitList = new ArrayList<SplitRedListEntity>();
        initViews();
    }

    /**
     * Looks up the views before starting the requests, because the config response later writes
     * into balanceImage and contextText, which are assigned here.
     */
    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        ((TextView) findViewById(R.id.header_name)).setText("邀请好友拆红包");
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        blankView = (BlankView) findViewById(R.id.blank_view);
        blankView.setImageResource(R.drawable.nodata_search);
        blankView.showImage();
        blankView.setTipText("暂时没有相关数据");
        blankView.setOnActionClickListener(retryClickListener);
        listView = (LoadMoreListView) findViewById(R.id.split_listview);

        View headView = LayoutInflater.from(this).inflate(
                R.layout.split_red_headview, null);
        balanceImage = (ImageView) headView.findViewById(R.id.split_blance);
        listView.addHeaderView(headView);

        View footView = LayoutInflater.from(this).inflate(
                R.layout.split_red_footview, null);
        contextText = (TextView) footView.findViewById(R.id.split_context);
        listView.addFooterView(footView);

        listView.setCanRefresh(true);
        listView.setOnRefreshListener(this);
        adapter = new RedListAdapter(this, splitList);
        listView.setAdapter(adapter);
        // -1 marks a first load, so the response does not call onRefreshComplete; the config
        // request runs in parallel and does not depend on the list.
        loadData(-1);
        loadConfig();
    }

    /**
     * 获取配置参数
     */
    private void loadConfig() {

        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.shop.example/api/config/read/");
        apiRequest.addParam("config_id", "250040");

        StringRequest stringRequest = new StringRequest(0,
                apiRequest.buildUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.i("devlog4", "responseaa = " + response);

                        // An empty body, an empty JSON array or the literal null counts as no
                        // config and leaves the header and footer as they are.
                        if (TextUtils.isEmpty(response) || response.equals("[]")
                                || response.equals("null")) {
                            return;
                        }

                        try {
                            // config_content holds a JSON array encoded as a string, and only its
                            // first element is read. A missing field gives optString's empty
                            // string, and an empty array makes getJSONObject(0) throw; both end in
                            // the catch with nothing shown.
                            JSONObject json = new JSONObject(response);
                            String content = json.optString("config_content");
                            JSONArray jsonarray = new JSONArray(content);
                            JSONObject json2 = jsonarray.getJSONObject(0);

                            SplitConfinEntity config2Entity = new SplitConfinEntity();
                            config2Entity.setSplit_image(json2
                                    .optString("split_image"));
                            config2Entity.setHeight(json2.optString("height"));
                            config2Entity.setWidth(json2.optString("width"));
                            config2Entity.setSplit_rules(json2
                                    .optString("split_rules"));

                            showConfig(config2Entity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.show(error.b());
                    }
                });

        requestManager.add(stringRequest);
    }

    /**
     * Scales the header image to the full screen width while keeping the width-to-height ratio
     * sent by the server, then loads the image and the rules text.
     */
    private void showConfig(SplitConfinEntity splitConfinEntity) {

        // Height and width must be integer strings; anything else leaves the layout height as
        // it is.
        int height2 = 0;
        int weidth2 = 0;
        try {
            height2 = Integer.valueOf(splitConfinEntity.getHeight());
            weidth2 = Integer.valueOf(splitConfinEntity.getWidth());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 按屏幕宽度等比缩放头图高度
        android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) balanceImage
                .getLayoutParams();
        // For height 300 and width 750 on a screen 1080 pixels wide: 300 * 1080 / 750 = 432.
        // Multiplying before dividing keeps integer precision, and the zero check guards the
        // division when the width was missing or could not be parsed.
        if (weidth2 != 0) {
            params.height = height2 * UIApplication.screenWidth / weidth2;
        }
        balanceImage.setLayoutParams(params);
        balanceImage.requestLayout();

        // The image loads asynchronously into a view that has already been resized.
        UIApplication.imageLoader.displayImage(splitConfinEntity.getSplit_image(),
                balanceImage, UIApplication.longDefaultDisplayOptions);

        contextText.setText(splitConfinEntity.getSplit_rules());
    }

    /**
     * A refreshType of 0 means pull-to-refresh, and any other value means a first load or a
     * blank-view retry; only 0 stops the refresh header. Each request asks for 5 items.
     */
    private void loadData(final int refreshType) {

        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.shop.example/api/split/list/");
        apiRequest.addParam("page", String.valueOf(page));
        apiRequest.addParam("count", "5");

        StringRequest stringRequest = new StringRequest(0,
                apiRequest.buildUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Both views are hidden before the empty check, so an empty result shows
                        // neither of them and keeps the previous list.
                        loadingLayout.setVisibility(View.GONE);
                        blankView.setVisibility(View.GONE);

                        if (refreshType == 0) {
                            listView.onRefreshComplete();
                        }

                        Log.i("devlog4", "response = " + response);

                        if (TextUtils.isEmpty(response) || response.equals("[]")
                                || response.equals("null")) {
                            return;
                        }

                        List<SplitRedListEntity> tempList = JsonParser
                                .parseSplitRedList(response);

                        // Replaces rather than appends: each response becomes the whole list.
                        splitList.clear();
                        splitList.addAll(tempList);
                        adapter.notifyDataSetChanged();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (refreshType == 0) {
                    listView.onRefreshComplete();
                }

                // Only a failure shows the blank view, and a click on it retries through
                // loadData(-1).
                blankView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                ToastUtil.show(error.b());
            }
        });

        requestManager.add(stringRequest);
    }

    /**
     * 点击错误页面
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(-1);
        }
    };

    @Override
    public void onRefresh() {
        // Pull-to-refresh; passing 0 makes either response finish the refresh animation.
        loadData(0);
    }
}
