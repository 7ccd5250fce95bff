/*
 * Lists a member's makeup entries in a two-column staggered grid, with a load-more footer and a
 * blank view. When memberId is non-empty it requests that member's list; otherwise it requests the
 * user's own list. loadData takes -1 for a first load, -2 for a refresh started by refresh(), and
 * 0 for the next page. Each request sends page + 1 with a count of 10. First-load and refresh
 * responses replace the list, and next-page responses append to it. A page shorter than 10 items
 * puts the footer into TheEnd, which stops further scroll loads.
 */
package com.android.pba.module.homepage;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreFooter;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.ExStaggeredGridLayoutManager;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.HeaderSpanSizeLookup;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 她的 - 妆容
 */
public class UserMakeupFragment extends UserHomeBaseFragment {
    /**
     * Backing list shared with the adapter. It is cleared and refilled only inside the loadData
     * response handler.
     */
    private List<DailyMakeUpEntity> makeupList = new ArrayList<>();
    private DailyMakeupAdapter adapter;
    private BlankView blankView;
    private RecyclerView recyclerView;
    private LoadMoreFooter loadMoreFooter;
    private View loadingLayout;
    /**
     * Number of pages already loaded. For example, after a first load it is 1, so the next scroll
     * load sends page 2.
     */
    private int page;

    public static UserMakeupFragment newInstance(String memberId) {
        Bundle args = new Bundle();
        // The id is stored in the arguments under "memberId".
        args.putString("memberId", memberId);
        UserMakeupFragment fragment = new UserMakeupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_user_makeup, container, false);
        // initRecyclerView must run first, because bindListeners attaches to the views it finds.
        initRecyclerView();
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View toTopView) {
                super.onLoadNextPage(toTopView);
                // Scrolling to the end requests the next page only while the footer is not in the
                // end state.
                if (!loadMoreFooter.isEnd()) {
                    loadData(0);
                }
            }
        });
        loadMoreFooter.setRetryClickListener(new LoadMoreFooter.OnRetryClickListener() {
            @Override
            public void onRetry() {
                // Retry from the footer repeats a next-page load with the unchanged page.
                loadData(0);
            }
        });
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the blank view repeats the first load.
                loadData(-1);
            }
        });
    }

    private void initRecyclerView() {
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.empty_view);
        blankView.setImageResource(R.drawable.bg_make_blank_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_user_makeup);
        adapter = new DailyMakeupAdapter(activity, makeupList);
        // Wraps the list adapter so the footer can be added as an extra row.
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        loadMoreFooter = new LoadMoreFooter(activity);
        headerAndFooterRecyclerViewAdapter.addFooterView(loadMoreFooter);
        recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        ExStaggeredGridLayoutManager gridLayoutManager = new ExStaggeredGridLayoutManager(2, ExStaggeredGridLayoutManager.VERTICAL);
        // The span lookup is built from the wrapper adapter and the two-column span count.
        gridLayoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter(), gridLayoutManager.getSpanCount()));
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void refresh() {
        // A -2 load does not reset page by itself. This reset makes the refresh request page 1.
        page = 0;
        loadMoreFooter.setState(LoadMoreFooter.Loading);
        loadData(-2);
    }

    // loadType: -1 首次加载, -2 下拉刷新, 0 加载更多
    @Override
    public void loadData(final int loadType) {
        // A first load resets page and shows the loading layout. That view setup is skipped if the
        // view has not been created yet.
        if (-1 == loadType) {
            page = 0;
            if(loadingLayout != null){
                loadingLayout.setVisibility(View.VISIBLE);
                loadMoreFooter.setState(LoadMoreFooter.Loading);
            }
        }
        Map<String, String> params = new HashMap<>();
        String url ;
        // A null or empty memberId selects the own-list URL and sends no member_id.
        if(!TextUtils.isEmpty(memberId)){
            url = "http://app.example/api/makeup/otherlist/";
            params.put("member_id", memberId);
        }else{
            url = "http://app.example/api/makeup/mylist/";
       }
        // page is zero-based here, so the request carries page + 1. For example, page 0 sends "1".
        params.put("page", String.valueOf(page + 1));
        params.put("count", "10");
        VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String json) {
                // Responses that arrive after the host activity starts finishing are dropped.
                if (activity.isFinishing())
                    return;
                List<DailyMakeUpEntity> historyList = null;
                // An empty response leaves historyList null.
                if (!VolleyManager.getInstance().isEmptyResponse(json)) {
                    historyList = VolleyManager.getInstance().parseJson(json, new TypeToken<List<DailyMakeUpEntity>>() {
                    });
                }
                // First load and refresh both clear the list, end the pull-to-refresh and count
                // the page as loaded, even before checking the result.
                if (-1 == loadType || -2 == loadType) {
                    loadingLayout.setVisibility(View.GONE);
                    makeupList.clear();
                    adapter.notifyDataSetChanged();
                    homePageActivity.refreshComplete();
                    page ++;
                    // An empty response on first load or refresh shows the blank view and puts the
                    // footer in state None.
                    if (historyList == null) {
                        loadMoreFooter.setState(LoadMoreFooter.None);
                        blankView.setVisibility(View.VISIBLE);
                        blankView.setTipText("还没有发布妆容，快去发布吧！");
                        blankView.setActionGone();
                    } else {
                        blankView.setVisibility(View.GONE);
                        // Fewer than 10 items means there are no more pages. For example, 7 items
                        // puts the footer into TheEnd, while 10 leaves it as it is.
                        if (historyList.size() < 10) {
                            loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                        } else {
                            blankView.setVisibility(View.GONE);
                        }
                    }
                }else if(0 == loadType){
                    // Next-page loads count the page even when the result is empty. A null or
                    // short result also puts the footer into TheEnd.
                    page++;
                    if(historyList == null || historyList.size() < 10){
                        loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                    }
                }
                // Whatever was parsed is appended, which for first load and refresh goes into the
                // just-cleared list.
                if(historyList != null){
                    makeupList.addAll(historyList);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (activity.isFinishing())
                    return;
                // On failure, a first load shows the blank view with an error tip, and a refresh
                // only ends the spinner. A next-page load sets the footer to Failed, whose retry
                // calls loadData(0).
                if(-1 == loadType){
                    loadingLayout.setVisibility(View.GONE);
                    blankView.setVisibility(View.VISIBLE);
                    blankView.setTipText("出异常了！");
                }else if(-2 == loadType){
                   homePageActivity.refreshComplete();
                }else if(0 == loadType){
                    loadMoreFooter.setState(LoadMoreFooter.Failed);
                }
            }
        }, "UserMakeupFragment_getData");
        // The request tag is registered with the host activity.
        activity.addVolleyTag("UserMakeupFragment_getData");
    }
}
