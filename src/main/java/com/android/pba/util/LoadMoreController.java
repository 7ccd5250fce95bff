/*
 * Coordinates a paging list screen. It holds the list view, its adapter and backing list, a
 * loading view and a blank view, and turns load results into visibility changes, list updates and
 * paging on or off. Callers wire everything with the setters, call initListView once, then report
 * each result with an update or error method and a load type. Type -1 replaces the data and drives
 * the blank view, 0 finishes a load-more and appends, and 1 finishes a refresh and replaces. Pull
 * refreshes come back through onRefresh, which re-opens paging and calls the RefreshListener.
 */
package com.android.pba.util;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;

import java.util.List;

public class LoadMoreController implements LoadMoreListView.OnRefreshListener {

    private static final String TAG = LoadMoreController.class.getSimpleName();
    /**
     * When false, initListView turns off both paging and pull refresh, and onRefresh stops
     * re-opening paging.
     */
    private boolean loadMoreEnabled = true;

    private LoadMoreListView listView;
    private BaseAdapter adapter;
    /**
     * The update methods change this list in place and then only notify the adapter, so it must be
     * the same list the adapter reads.
     */
    private List<?> dataList;
    private View loadingView;
    private BlankView blankView;
    private LoadMoreListView.OnLoadMoreListener loadListener;
    private BlankClickListener blankClickListener;
    private RefreshListener refreshListener;

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Takes the refresh callback; setLoadMoreListener takes the load-more callback.
     */
    public void setLoadListener(RefreshListener listener){
        this.refreshListener = listener;
    }

    public void setBlankClickListener(BlankClickListener clickListener){
        this.blankClickListener = clickListener;
    }

    public void setLoadMoreListener(LoadMoreListView.OnLoadMoreListener loadMoreListener) {
        this.loadListener = loadMoreListener;
    }

    public void setListView(LoadMoreListView listView) {
        this.listView = listView;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDataList(List<?> dataList) {
        this.dataList = dataList;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setBlankView(BlankView blankView) {
        this.blankView = blankView;
    }

    /**
     * Returns true when any of the five views or lists is still null. Callers treat true as not
     * set up: they log a warning and do nothing.
     */
    private boolean areViewsSet(){
        return listView == null || adapter == null || dataList == null || loadingView ==null || blankView == null;
    }

    /**
     * On -1 the list is hidden and the blank view shows resultMsg. On 0 or 1 the pending footer or
     * header is finished and the list keeps its data. Paging is then turned off and the footer
     * removed, so no further page is requested until onRefresh re-opens it.
     */
    public void onLoadError(int loadType, String resultMsg) {
        loadingView.setVisibility(View.GONE);
        if (areViewsSet()) {
            Logger.logWarn(TAG, "donot set success!");
            return;
        }
        switch (loadType) {
            case -1:
                listView.setVisibility(View.GONE);
                break;
            case 0:
                listView.onLoadMoreComplete();
                break;
            case 1:
                listView.onRefreshComplete();
                break;
        }
        if (loadType == -1) {
            blankView.setTipText(resultMsg);
            blankView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setCanLoadMore(false);
            listView.setAutoLoadMore(false);
            listView.removeFooterView();
        }
    }

    public void onLoadVolleyError(int loadType, VolleyError volleyError) {
        loadingView.setVisibility(View.GONE);
        if (areViewsSet()) {
            Logger.logWarn(TAG, "donot set success!");
            return;
        }
        switch (loadType) {
            case -1:
                listView.setVisibility(View.GONE);
                break;
            case 0:
                listView.onLoadMoreComplete();
                break;
            case 1:
                listView.onRefreshComplete();
                break;
        }
        // Falls back to a fixed failure message when the error is null or carries no text;
        // otherwise behaves like onLoadError.
        String resultMsg = "获取数据失败";
        if (volleyError != null && !TextUtils.isEmpty(volleyError.getErrMsg())) {
            resultMsg = volleyError.getErrMsg();
        }
        if (loadType == -1) {
            blankView.setTipText(resultMsg);
            blankView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setCanLoadMore(false);
            listView.setAutoLoadMore(false);
            listView.removeFooterView();
        }
    }

    @Deprecated
    public void onLoadComplete(int loadType) {
        if (areViewsSet()) {
            Logger.logWarn(TAG, "donot set success!");
            return;
        }
        loadingView.setVisibility(View.GONE);
        // Only ends the pending state: -1 just drops the footer, and the paging flags stay as they
        // were.
        switch (loadType) {
            case -1:
                listView.removeFooterView();
                break;
            case 0:
                listView.onLoadMoreComplete();
                break;
            case 1:
                listView.onRefreshComplete();
                break;
        }
    }

    /**
     * The list changes only when srclist has items, so an empty or null result on type 1 keeps the
     * old rows. count is the expected page size, and a shorter result marks the last page.
     */
    public void updateList(List srclist,int loadType, int count) {
        if (areViewsSet()) {
            Logger.logWarn(TAG, "donot set success !");
            return;
        }
        loadingView.setVisibility(View.GONE);
        switch (loadType) {
            case -1:
                listView.setVisibility(View.VISIBLE);
                if (srclist != null && !srclist.isEmpty()) {
                    dataList.clear();
                    dataList.addAll(srclist);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 0:
                listView.onLoadMoreComplete();
                if (srclist != null && !srclist.isEmpty()) {
                    dataList.addAll(srclist);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                listView.onRefreshComplete();
                if (srclist != null && !srclist.isEmpty()) {
                    dataList.clear();
                    dataList.addAll(srclist);
                    adapter.notifyDataSetChanged();
                }

                break;
        }
        // With count 20, a page of 12 items disables paging and removes the footer, while 20 items
        // leave it open for another load-more.
        if (srclist == null || srclist.isEmpty() || srclist.size() < count) {
            listView.setCanLoadMore(false);
            listView.setAutoLoadMore(false);
            listView.removeFooterView();
            if(srclist != null){
                Logger.logDebug(TAG, "srclist.size() < count--" + srclist.size()+":"+count);
            }
        }
    }

    /**
     * Same as updateList except for type -1: a non-empty result hides the blank view, and an empty
     * or null one shows it in place of the list.
     */
    public void updateListWithEmptyCheck(List srclist,int loadType, int count) {
        if (areViewsSet()) {
            Logger.logWarn(TAG,"donot set success !");
            return;
        }
        loadingView.setVisibility(View.GONE);
        switch (loadType) {
            case -1:
                listView.setVisibility(View.VISIBLE);
                if (srclist != null && !srclist.isEmpty()) {
                    dataList.clear();
                    dataList.addAll(srclist);
                    adapter.notifyDataSetChanged();
                    blankView.setVisibility(View.GONE);
                } else if(srclist == null || srclist.size() == 0){
                    blankView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                break;
            case 0:
                listView.onLoadMoreComplete();
                if (srclist != null && !srclist.isEmpty()) {
                    dataList.addAll(srclist);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                listView.onRefreshComplete();
                if (srclist != null && !srclist.isEmpty()) {
                    dataList.clear();
                    dataList.addAll(srclist);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
        if (srclist == null || srclist.isEmpty() || srclist.size() < count) {
            listView.setCanLoadMore(false);
            listView.setAutoLoadMore(false);
            listView.removeFooterView();
            if(srclist != null){
                Logger.logDebug(TAG, "srclist.size() < count--" + srclist.size()+":"+count);
            }
        }
    }

    /**
     * Must run after the setters, since it uses listView and blankView without a null check. Auto
     * load-more is switched on first; loadMoreEnabled then decides paging and pull refresh
     * together.
     */
    public void initListView() {
        listView.setAutoLoadMore(true);
        if (loadMoreEnabled) {
            listView.setCanLoadMore(true);
            listView.setCanRefresh(true);
        } else {
            listView.setCanLoadMore(false);
            listView.setCanRefresh(false);
        }
        if (loadListener != null) {
            listView.setOnLoadListener(loadListener);
        }
        // This controller handles refreshes itself so it can re-open paging before forwarding to
        // the RefreshListener.
        listView.setOnRefreshListener(this);

        // A retry click swaps the blank view for the loading view and hides the list before
        // handing off. With no BlankClickListener set, the click does nothing.
        View.OnClickListener blankClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(blankClickListener != null){
                    loadingView.setVisibility(View.VISIBLE);
                    blankView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    blankClickListener.handleBlankClick();
                }
            }
        };

        blankView.setOnBtnClickListener(blankClick);
        blankView.setOnActionClickListener(blankClick);

        // swallow touches so they don't reach the views underneath
        blankView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onRefresh() {
        // A short page may have turned paging off earlier; a refresh replaces the data, so paging
        // is re-opened here when enabled.
        if (loadMoreEnabled) {
            listView.setAutoLoadMore(true);
            listView.setCanLoadMore(true);
        }
        if(refreshListener != null){
            refreshListener.handleRefresh();
        }

    }

    public interface BlankClickListener{
        void handleBlankClick();
    }

    public interface RefreshListener{
        void handleRefresh();
    }

}
