/*
 * Shows a paged list of at-mention notifications in pages of COUNT entries, rendered through
 * MsgExAdapter in AT mode. initView gives one shared list, adapter, loading view and blank view to
 * a LoadMoreController. getData then passes that controller each parsed page, or each failure,
 * together with a load type. The page field is the only cursor: onNewIntent, a blank-view tap and
 * pull-to-refresh reset it to 1, onLoadMore advances it, and a failed load-more steps it back.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.pba.R;
import com.android.pba.adapter.MsgExAdapter;
import com.android.pba.entity.MineMsgV3Entity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.LoadMoreController;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgAtActivity extends PBABaseActivity implements LoadMoreController.BlankClickListener, LoadMoreController.RefreshListener, LoadMoreListView.OnLoadMoreListener {

    private LoadMoreListView mListView;

    private BaseAdapter mAdapter;

    private View mLoadLayout;

    private BlankView mBlankView;

    /**
     * Owns the loading, blank and load-more state; it is given mList, so it and the adapter work
     * on the same entries.
     */
    private LoadMoreController listViewUtil = new LoadMoreController();

    /**
     * initView replaces this instance before handing the list to the adapter and the controller.
     */
    private List<MineMsgV3Entity> mList = new ArrayList<MineMsgV3Entity>();

    /**
     * One-based page number sent with every request; onLoadMore is the only place that increases
     * it.
     */
    private int page = 1;

    /**
     * Sent as the count parameter and also handed to the controller with each parsed page.
     */
    private final static int COUNT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_list);
        initToolbar("@我的");
        findView();
        initView();
        getData(-1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent restarts from page 1 as a first load instead of continuing from the earlier
        // page.
        page = 1;
        getData(-1);
    }

    private void findView() {
        mListView = (LoadMoreListView) findViewById(R.id.loadmore_listview);
        mLoadLayout = findViewById(R.id.loading_layout);
        mBlankView = (BlankView) findViewById(R.id.blank_view);
    }

    private void initView() {
        mListView = (LoadMoreListView) findViewById(R.id.loadmore_listview);
        mLoadLayout = findViewById(R.id.loading_layout);
        mBlankView = (BlankView) findViewById(R.id.blank_view);

        mList = new ArrayList<MineMsgV3Entity>();
        mAdapter = new MsgExAdapter(MsgAtActivity.this, mList, MsgExAdapter.AT);
        mListView.setAdapter(mAdapter);
        listViewUtil.setListView(mListView);
        listViewUtil.setAdapter(mAdapter);
        listViewUtil.setDataList(mList);
        listViewUtil.setLoadingView(mLoadLayout);
        listViewUtil.setBlankView(mBlankView);
        listViewUtil.setBlankClickListener(this);
        listViewUtil.setLoadListener(this);
        listViewUtil.setLoadMoreListener(this);
        listViewUtil.setLoadMoreEnabled(true);
        listViewUtil.initListView();
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);

        mListView.setDividerHeight(0);
        mBlankView.setTipText("暂无内容");
        mBlankView.setActionText("请点此刷新");
    }

    // loadType: -1 首次加载, 0 加载更多, 1 下拉刷新
    private void getData(final int loadType) {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("page", String.valueOf(page));
        mMap.put("count", String.valueOf(COUNT));
        String url = "http://app.shop.example/api/my/notificationlist/v/5/type/105/";
        VolleyManager.getInstance().getWithParams(url, mMap, new ResponseListener<String>() {

            @Override
            public void onResponse(String jsonStr) {
                // A response can arrive after the activity has begun finishing; returning here
                // keeps it from touching the list.
                if (isFinishing()) {
                    return;
                }
                // An empty body is reported as a load error with a no-more-data tip instead of
                // being parsed.
                if (VolleyManager.getInstance().isEmptyResponse(jsonStr)) {
                    listViewUtil.onLoadError(loadType, "暂时无更多数据");
                } else {
                    // The anonymous TypeToken subclass keeps the generic element type so Gson
                    // builds MineMsgV3Entity objects.
                    Type dataType = new TypeToken<List<MineMsgV3Entity>>() {
                    }.getType();
                    List<MineMsgV3Entity> list = new Gson().fromJson(jsonStr, dataType);
                    listViewUtil.updateListWithEmptyCheck(list, loadType, COUNT);
                }
            }

        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                // Only load-more advanced page before sending, so only it is undone: if page 3
                // fails, page returns to 2 and the next load-more asks for 3 again.
                if (loadType == 0) {
                    page--;
                }
                listViewUtil.onLoadVolleyError(loadType, error);
            }
        }, "MsgAtActivity_getData");

        addVolleyTag("MsgAtActivity_getData");
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request so the request carries the next page.
        page++;
        getData(0);
    }

    @Override
    public void handleBlankClick() {
        // Same reset as handleRefresh; only the load type differs, -1 here against 1 there.
        page = 1;
        getData(-1);
    }

    @Override
    public void handleRefresh() {
        page = 1;
        getData(1);
    }

}
