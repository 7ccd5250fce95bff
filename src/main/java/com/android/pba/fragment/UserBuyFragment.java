/*
 * Shows the goods bought by one member, whose id arrives in the arguments under the key "type".
 * The whole view tree is built once in onCreate, and every onCreateView returns that same tree.
 * The first request waits for the first setUserVisibleHint call. Pull-down refresh and pull-up
 * load more go through PullToRefreshRecyclerView and all share the page field. Every reply lands
 * in loadBuyList, which parses it into goodsList for UserBuyAdapter. A page shorter than pageSize
 * switches the pull mode so that only pull-down is offered until a full page comes back.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.homepage.UserBuyAdapter;
import com.android.pba.entity.GoodsList;
import com.android.pba.view.BlankView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserBuyFragment extends BaseFragment {

    private static final String TAG = UserBuyFragment.class.getSimpleName();

    private View rootView;

    private PullToRefreshRecyclerView refreshLayout;

    private RecyclerView recyclerView;

    private UserBuyAdapter goodsAdapter;

    private BlankView blankView;

    private LinearLayout loadingLayout;

    private String memberId;

    private List<GoodsList> goodsList = new ArrayList<GoodsList>();

    /**
     * Set in initViews, so the first visibility hint after onCreate triggers exactly one initial
     * load.
     */
    private boolean firstLoad = false;

    /**
     * Page sent with the next request. Refresh and retry set it to 1, load more increments it
     * first, and a failed or empty load more steps it back.
     */
    private int page = 1;

    private int pageSize = 10;

    public static UserBuyFragment newInstance(String memberId) {
        UserBuyFragment fragment = new UserBuyFragment();
        Bundle args = new Bundle();
        args.putString("type", memberId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built here, before onCreateView, because onCreateView only returns rootView.
        initViews();
        initListeners();
    }

    private void initViews() {
        // getArguments() must be non-null, so the fragment has to come from newInstance.
        // retryClickListener is already set here because field initializers run when the object is
        // constructed.
        memberId = getArguments().getString("type");
        firstLoad = true;
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user_buy, null);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setTipText(getActivity().getResources().getString(R.string.no_buy_tip));
        blankView.setActionText(getActivity().getResources().getString(R.string.refresh_tip));
        blankView.setOnBtnClickListener(retryClickListener);
        blankView.setOnActionClickListener(retryClickListener);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        refreshLayout = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_refresh_list_user);
        // BOTH allows pull-down refresh and pull-up load more; parseBuyList narrows this after a
        // short page.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView = refreshLayout.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        goodsAdapter = new UserBuyAdapter(getActivity(), goodsList);
        recyclerView.setAdapter(goodsAdapter);
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refreshBuyList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadMoreBuyList();
            }
        });
    }

    /**
     * Retry shows the loading layout and repeats a first load from page 1.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            page = 1;
            loadBuyList(-1);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view handed back to the framework must not still have a parent. When the view is
        // recreated, the old container therefore drops its children before rootView is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on the first hint after onCreate, whatever isVisibleToUser is, and never again. A
        // hint that comes before onCreate finds firstLoad still false and loads nothing.
        if (firstLoad) {
            firstLoad = false;
            loadBuyList(-1);
        }
    }

    /**
     * @param loadType -1 首次加载, 1 下拉刷新, 0 加载更多
     */
    private void loadBuyList(final int loadType) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        params.put("member_id", memberId);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/member/buygoods/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // isAdded guards the view and resource calls, since a reply can arrive
                        // after the fragment is detached.
                        if (isAdded()) {
                            refreshLayout.onRefreshComplete();
                            loadingLayout.setVisibility(View.GONE);
                            boolean hasError = VolleyManager.getInstance().isEmptyResponse(response);
                            if (!hasError) {
                                blankView.setVisibility(View.GONE);
                                parseBuyList(loadType, response);
                            } else {
                                if (loadType == -1 || loadType == 1) {
                                    blankView.setTipText(getResources().getString(R.string.no_buy_tip));
                                    blankView.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty load more means there is no further page. The
                                    // increment from loadMoreBuyList is undone and the list is
                                    // left as it is.
                                    page--;
                                }
                            }
                        }

                    }
                }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // The rollback happens before the isAdded check, so the counter stays right even
                // when the fragment is detached. After any error, the blank view shows the error
                // text together with its retry button.
                if (loadType == 0) {
                    page--;
                }
                if (isAdded()) {
                    refreshLayout.onRefreshComplete();
                    loadingLayout.setVisibility(View.GONE);
                    blankView.setTipText(getResources().getString(R.string.error_string));
                    blankView.setVisibility(View.VISIBLE);
                }
            }
        }, TAG);
    }

    private void parseBuyList(int loadType, String responseString) {
        Type type = new TypeToken<List<GoodsList>>() {
        }.getType();
        List<GoodsList> orderList = new Gson().fromJson(responseString, type);
        if (orderList != null) {
            // 判断是否还有更多数据
            if (orderList.size() < pageSize) {
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
            }

            // First load and refresh replace the list; load more appends to it.
            if (loadType == -1 || loadType == 1) {
                goodsList.clear();
            }

            goodsList.addAll(orderList);
            goodsAdapter.notifyDataSetChanged();
        }
    }

    public void refreshBuyList() {
        // Refresh restarts at page 1 with type 1, so parseBuyList clears goodsList before adding
        // the new page.
        page = 1;
        loadBuyList(1);
    }

    public void loadMoreBuyList() {
        // page is incremented before the request; loadBuyList undoes the increment if the page
        // comes back empty or fails.
        page++;
        loadBuyList(0);
    }

}
