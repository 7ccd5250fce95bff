/*
 * Lists try-out goods, either all of them or those the user applied for, chosen by the type passed
 * to getInstance. onCreateView wires ListViewUtil to the list view, the adapter, the shared
 * mEntitiesList, the loading layout and the blank view. Every response is handed to ListViewUtil
 * with a state code: -1 for a first or repeated load, 0 for load more and 1 for pull-to-refresh.
 * mPager holds the page to request, and the callers change it before getGoodsList runs. The
 * fragment registers with EventBus when its view is created and unregisters in onDetach, so a
 * TryCenterEvent can reload the personal list.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.pba.R;
import com.android.pba.network.ApiClient;
import com.android.pba.network.ErrorListener;
import com.android.pba.network.ResponseListener;
import com.android.pba.activity.TryContentActivity;
import com.android.pba.adapter.TryCenterAdapter;
import com.android.pba.util.ListViewUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.entity.TryGoodsEntity;
import com.android.pba.entity.event.TryCenterEvent;
import com.android.pba.logic.ShareLogic;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 试用中心Fragment
 */
public class TryCenterFragment extends BaseFragmentWithCount implements AdapterView.OnItemClickListener,
        ListViewUtil.BlankClickListener, ListViewUtil.BlankClickListener2,
        LoadMoreListView.OnRefreshListener {

    /*** 查看所有应用 */
    public static final int ALL = 0;
    /*** 查看个人应用 */
    public static final int ME = 1;

    /**
     * Items per request; it is sent as count and also passed to ListViewUtil with each loaded
     * page.
     */
    private static final int COUNT = 10;
    private int mType = ALL;
    /**
     * Page sent with the next request. It starts at 1, onLoadMore increments it, and refresh and
     * the event reset it to 1.
     */
    private int mPager = 1;
    private LoadMoreListView mListView;
    private TryCenterAdapter mAdapter;
    private List<TryGoodsEntity> mEntitiesList;
    private BlankView mBlankView;
    private ListViewUtil listViewUtil;
    private View mLoadLayout;


    /**
     * mType is kept in this field and in the arguments Bundle, so it is restored in onCreate before
     * the view is created.
     */
    public static TryCenterFragment getInstance(int type) {
        TryCenterFragment fragment = new TryCenterFragment();
        fragment.mType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        if (getArguments() != null) {
            // The argument wins over the field, and the field's value is the fallback when the key
            // is missing.
            mType = getArguments().getInt("type", mType);
        }
    }

    /**
     * 通过xml获取界面
     *
     * @return 界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        super.onCreateView(inflater, container, saved);
        // The isRegistered check keeps a recreated view from registering this fragment a second
        // time while it stays attached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_try_center, null);
        mListView = (LoadMoreListView) view.findViewById(R.id.listView);
        mLoadLayout = view.findViewById(R.id.loading_layout);
        mBlankView = (BlankView) view.findViewById(R.id.blank_view);
        // A new list is created with each view and is shared with the adapter and ListViewUtil;
        // onItemClick reads from it as well.
        mEntitiesList = new ArrayList<TryGoodsEntity>();
        mAdapter = new TryCenterAdapter(getActivity(), mEntitiesList);
        mListView.setAdapter(mAdapter);
        // 设置分页
        listViewUtil = new ListViewUtil();
        listViewUtil.setListView(mListView);
        listViewUtil.setAdapter(mAdapter);
        listViewUtil.setDataList(mEntitiesList);//集合
        listViewUtil.setLoadingLayout(mLoadLayout);
        listViewUtil.setBlankView(mBlankView);
        listViewUtil.setBlankClickListener((ListViewUtil.BlankClickListener) TryCenterFragment.this);
        listViewUtil.setOnRefreshListener((LoadMoreListView.OnRefreshListener) TryCenterFragment.this);
        listViewUtil.setBlankClickListener2((ListViewUtil.BlankClickListener2) TryCenterFragment.this);
        listViewUtil.init();
        //item 点击事件
        mListView.setOnItemClickListener(this);
        //去掉分割线
        mListView.setDividerHeight(0);

        // 提示语设置
        mBlankView.setTipText("暂无试用内容");
        mBlankView.setActionGone();
        mBlankView.setImageResource(R.drawable.noprobation);
        // First load, state -1, for the page held in mPager.
        getGoodsList(-1);
        return view;
    }

    /**
     * whichState is passed on unchanged; a type other than ALL or ME only logs and sends no
     * request.
     */
    private void getGoodsList(final int whichState) {
        if (mType == ALL) {
            doGetGoodsListAll(whichState);
        } else if (mType == ME) {
            doGetGoodsListMe(whichState);
        } else {
            LogUtil.d(TAG, "None selected ");
        }
    }

    /**
     * 加载所有数据
     */
    private void doGetGoodsListAll(final int whichState) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(mPager));
        params.put("count", String.valueOf(COUNT));
        ApiClient.getInstance().post("http://app.shop.example/api/trycenter/list/", params, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                boolean hasError = ApiClient.getInstance().isEmptyResult(response);
                if (hasError) {
                    listViewUtil.showEmpty(whichState, "暂无试用内容");
                } else {
                    List<TryGoodsEntity> entities = ShareLogic.parseTryGoodsList(response);
                    listViewUtil.onDataLoaded(entities, whichState, COUNT);
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a failed load more rolls back, because onLoadMore increments mPager before
                // the request. A failure on page 3 returns mPager to 2, so the next load more asks
                // for page 3 again. The > 1 check keeps mPager at least 1.
                if (whichState == 0 && mPager > 1) {
                    mPager--;
                }
                listViewUtil.showError(whichState, error);
            }
        }, TAG);
    }

    /**
     * 加载我申请的试用数据
     */
    private void doGetGoodsListMe(final int whichState) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(mPager));
        params.put("count", String.valueOf(COUNT));
        ApiClient.getInstance().post("http://app.shop.example/api/trycenter/mylist/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                boolean hasError = ApiClient.getInstance().isEmptyResult(response);
                if (hasError) {
                    listViewUtil.showEmpty(whichState, "还没有申请过试用哦");
                } else {
                    List<TryGoodsEntity> entities = ShareLogic.parseTryGoodsList(response);
                    listViewUtil.onDataLoaded(entities, whichState, COUNT);
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same rollback as in doGetGoodsListAll, for the personal list.
                if (whichState == 0 && mPager > 1) {
                    mPager--;
                }

                listViewUtil.showError(whichState, error);
            }
        }, TAG);
    }


    /**
     * 收到试用事件时刷新我的试用列表
     */
    public void onEventMainThread(TryCenterEvent event) {
        // Only the ME list reacts to the event, and it reloads with the first-load code from
        // page 1.
        if (event != null && this.mType == ME) {
            LogUtil.i(TAG, "--- 刷新我的界面 ---");
            mPager = 1;
            doGetGoodsListMe(-1);
        }
    }

    @Override
    public void onLoadMore() {
        mPager++;
        getGoodsList(0);

    }

    @Override
    public void handleRefresh() {
        // Refresh restarts from page 1 with state 1.
        mPager = 1;
        getGoodsList(1);
    }

    @Override
    public void handleBlankClick() {
        // A blank-view tap repeats a first load for the current mPager, which is not reset here.
        getGoodsList(-1);
    }

    /**
     * item点击事件监听
     *
     * @param position 点击item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is offset by one against mEntitiesList: position 1 opens the entry at
        // index 0.
        String tryId = mEntitiesList.get(position - 1).getTry_id();
        LogUtil.v(TAG, tryId);
        Intent intent = new Intent(getActivity(), TryContentActivity.class);
        intent.putExtra("tryId", tryId);
        startActivity(intent);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the registration in onCreateView; after this, events are no longer delivered to
        // this fragment.
        EventBus.getDefault().unregister(this);
        System.gc();
    }
}
