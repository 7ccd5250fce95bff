/*
 * Shows two task lists on one pull-to-refresh screen and fills each from its own HTTP endpoint,
 * using Volley for the request and Gson for parsing. At start-up and on refresh, doGetNormalData
 * runs first, and only its success callback starts doGetFitnessData, so the lists load one after
 * the other. Each list field is the same object its adapter holds, so responses replace the
 * contents in place and then notify the adapter. The loading layout, blank view and refresh
 * indicator change depending on which request ends and whether it fails. Tapping a fitness row
 * with a usable share id opens ShareInfoActivity.
 */
package com.jalsaria.ble.balance;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.TaskExlistDataEntity;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.pba.view.BlankView;
import android.widget.ScrollView;
import com.android.pba.view.UnScrollListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 健身任务包
 */
public class BalanceTaskActivity extends BaseFragmentActivity_ implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PullToRefreshScrollView scrollView;
    /**
     * Both lists are non-scrolling list views inside the pull-to-refresh scroll view, so the outer
     * view does all the scrolling.
     */
    private UnScrollListView        normalListView, fitnessListView;
    private BaseAdapter             normalAdapter, fitnessAdapter;

    private TextView moreTextView;
    /**
     * These list objects are created once and passed to the adapters in init(). They must be
     * refilled in place, never reassigned, or the adapters would keep showing the old lists.
     */
    private List<TaskExlistDataEntity.Task> normalList  = new ArrayList<>();
    private List<BalanceTaskFitnessEntity>  fitnessList = new ArrayList<>();

    /**
     * 含有加载信息的布局
     */
    private View      mLoadLayout;
    /**
     * 空白页面
     */
    private BlankView mBlankView;


    /**
     * The order matters: init() assigns scrollView and the adapters, and the request callbacks use
     * both, so doGetNormalData must run after init().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_task);
        initTitle();
        normalListView  = (UnScrollListView) findViewById(R.id.unScrollListViewNormal);
        fitnessListView = (UnScrollListView) findViewById(R.id.unScrollListViewFitness);
        // A colour of 0 is fully transparent, so pressed rows show no highlight.
        normalListView.setSelector(new ColorDrawable(0));
        fitnessListView.setSelector(new ColorDrawable(0));
        moreTextView = (TextView) findViewById(R.id.txt_more);
        moreTextView.setOnClickListener(this);

        mLoadLayout = findViewById(R.id.loading_layout);
        mBlankView  = (BlankView) findViewById(R.id.blank_view);
        // Starts in the loading state. One of the request callbacks later hides the loading
        // layout, and a failure also shows the blank view.
        mLoadLayout.setVisibility(View.VISIBLE);
        mBlankView.setVisibility(View.GONE);
        // This default tip stays unless a failed request brings a non-empty error message to
        // replace it.
        mBlankView.setTipText("数据异常");

        init();
        doGetNormalData();
        // Only fitness rows react to taps. Normal rows have no item listener.
        fitnessListView.setOnItemClickListener(this);
    }

    private void initTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.txt_title);
        titleTextView.setText("我的任务包");
        findViewById(R.id.txt_back).setOnClickListener(this);
    }

    private void init() {

        normalAdapter = new BalanceTaskNormalAdapter(this, normalList);
        normalListView.setAdapter(normalAdapter);

        fitnessAdapter = new BalanceTaskFitnessAdapter(this, fitnessList);
        fitnessListView.setAdapter(fitnessAdapter);


        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        // A pull reloads both lists through the chained requests. The indicator is cleared by the
        // fitness callbacks, or by the normal error callback when the chain stops early.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                doGetNormalData();
            }
        });

    }

    /**
     * 普通任务
     */
    private void doGetNormalData() {

        // The dialog is dismissed in both callbacks.
        final LoadDialog loadingDialog = new LoadDialog(this);
        ApiRequest          apiRequest    = ApiRequest.getInstance();
        apiRequest.setUrl("http://portal.example/api/membertask/circlefatscale/");
        StringRequest stringRequest = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                loadingDialog.dismiss();
                // The fitness request is queued before this response is parsed, so it runs even if
                // parsing below throws.
                doGetFitnessData();
                Gson gson = new Gson();
                Type type = new TypeToken<List<TaskExlistDataEntity.Task>>() {
                }.getType();
                try {
                    // Gson expects a JSON array here. A malformed body throws, and the catch below
                    // only logs it, so the list keeps its old rows.
                    List<TaskExlistDataEntity.Task> list = gson.fromJson(s, type);
                    normalList.clear();
                    normalList.addAll(list);
                    normalAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the fitness request is never made, so this callback ends the refresh
                // and shows the blank view itself.
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(volleyError.getErrMsg())) {
                    mBlankView.setTipText(volleyError.getErrMsg());
                }
                scrollView.onRefreshComplete();
                mBlankView.setVisibility(View.VISIBLE);
                mLoadLayout.setVisibility(View.GONE);
            }
        });
        RequestManager.getQueue().add(stringRequest);

    }


    /**
     * 健身任务
     */
    private void doGetFitnessData() {

        final LoadDialog loadingDialog = new LoadDialog(this);
        ApiRequest          apiRequest    = ApiRequest.getInstance();
        apiRequest.setUrl("http://tasks.example:8002/api/mission/list/");
        StringRequest stringRequest = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The fitness callbacks end the chain, so they are where the loading layout is
                // hidden and the pull-to-refresh indicator is cleared.
                mLoadLayout.setVisibility(View.GONE);
                scrollView.onRefreshComplete();
                loadingDialog.dismiss();
                Gson gson = new Gson();
                Type type = new TypeToken<List<BalanceTaskFitnessEntity>>() {
                }.getType();
                try {
                    // As with the normal list, the body must be a JSON array. A parse error is
                    // caught and logged, and the old rows stay.
                    List<BalanceTaskFitnessEntity> list = gson.fromJson(s, type);
                    fitnessList.clear();
                    fitnessList.addAll(list);
                    fitnessAdapter.notifyDataSetChanged();
                    Logger.logDebug("dev", "list:   " + list.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDialog.dismiss();
                mLoadLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(volleyError.getErrMsg())) {
                    mBlankView.setTipText(volleyError.getErrMsg());
                }
                mBlankView.setVisibility(View.VISIBLE);
                scrollView.onRefreshComplete();
            }
        });
        RequestManager.getQueue().add(stringRequest);

    }


    @Override
    public void onClick(View view) {
        // Dispatches on view id for the two views given this listener in onCreate and initTitle.
        switch (view.getId()) {
            case R.id.txt_more:
                startActivity(new Intent(this, BalanceTaskMoreFitnessActivity.class));
                break;
            case R.id.txt_back:
                finish();
                break;
        }
    }

    /**
     * Reloads only the fitness list. BalanceTaskExpandableAdapter calls this after a task accept
     * succeeds, by casting its context to this activity.
     */
    public void refreshFitness() {
        doGetFitnessData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into fitnessList, which backs fitnessAdapter.
        BalanceTaskFitnessEntity entity  = fitnessList.get(position);
        String                   shareId = entity.getLink_share_id();
        // A share id that is empty or equal to "0" opens nothing.
        if (!TextUtils.isEmpty(shareId) && !shareId.equals("0")) {
            Intent intent = new Intent(this, ShareInfoActivity.class);
            intent.putExtra("share_id", entity.getLink_share_id());
            startActivity(intent);
        }
    }
}
