/*
 * Shows one list of square posts whose source depends on the "type" argument: "hot", "new" and
 * "mine" use a fixed category, while "shop" uses the evaluate-goods fields of the
 * SkinSquareShopEntity argument. Views are inflated once in onCreate, and onCreateView returns
 * that same rootView, so repeated view creation reuses one list and adapter. loadPosts builds a
 * GET URL through ApiRequest and sends the reply to updateList or finishLoad, keyed by loadType
 * (-1 first load, 0 load more, 1 pull refresh). A receiver registered in onCreate and removed in
 * onDestroy reloads from page 1 when the send-success broadcast arrives.
 */
package com.android.pba.skinsteward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.adapter.SquarePostAdapter;
import com.android.pba.entity.SkinSquarePostEntity;
import com.android.pba.entity.SkinSquareShopEntity;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.logic.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

public class SkinSquarePostFragment extends BaseFragment implements
        LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2 {
    private RequestQueue requestQueue;
    private LoadMoreListView listView;
    private LinearLayout loadingLayout;
    private BlankView blankView;
    private SquarePostAdapter adapter;
    /**
     * The adapter shares this list, so loads mutate it and notify rather than replacing it.
     */
    private final List<SkinSquarePostEntity> posts = new ArrayList<SkinSquarePostEntity>();
    /**
     * One-based. Retry, refresh and the receiver reset it to 1, onLoadMore raises it, and a failed
     * load-more lowers it again.
     */
    private int page = 1;
    private int pageSize = 10;
    private View rootView;
    private String type;
    private SkinSquareShopEntity shopInfo;
    private SendEvaluateReceiver receiver;

    /**
     * Leaves shopInfo null, so this factory suits every type except "shop", which reads shopInfo
     * in loadPosts.
     */
    public static SkinSquarePostFragment newInstance(String type) {
        SkinSquarePostFragment fragment = new SkinSquarePostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SkinSquarePostFragment newInstance(String type,
                                                     SkinSquareShopEntity shopInfo) {
        SkinSquarePostFragment fragment = new SkinSquarePostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putSerializable("shopinfo", shopInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = RequestManager.getQueue();
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_skin_select_shop, null);
        // Registered against the host activity, and onDestroy unregisters it through getActivity,
        // so the fragment must still be attached there.
        registerReceiver5();
        type = getArguments().getString("type");
        shopInfo = (SkinSquareShopEntity) getArguments().getSerializable("shopinfo");
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setOnBtnClickListener(retryListener);
        blankView.setOnActionClickListener(retryListener);
        blankView.setTipText("还没有评测内容");
        blankView.setActionText("请点此刷新");
        // Returning true consumes every touch on the blank view, so swipes over it go nowhere.
        blankView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;//屏蔽滑动
            }
        });
        listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        listView.setCanRefresh(true);
        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(true);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        adapter = new SquarePostAdapter(getActivity(), posts);
        listView.setAdapter(adapter);
        // The first load uses loadType -1, so an empty or failed reply shows the blank view
        // instead of a list indicator.
        loadPosts(-1);
    }
    private void registerReceiver5(){
        receiver = new SendEvaluateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.pba.sendevaluate.sucess");
        getActivity().registerReceiver(receiver, intentFilter);
    }
    private class SendEvaluateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.android.pba.sendevaluate.sucess")) {
                // page is reset before loading so a new post is fetched from the first page and
                // replaces the list.
                page = 1;
                loadPosts(-1);
            }
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so rootView is detached from any earlier container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    private void loadPosts(final int loadType) {
        ApiRequest apiRequest = ApiRequest.getInstance();
        if (type.equals("new")) {
            apiRequest.setUrl("http://service.example/api/share/newestlist/");
            apiRequest.addParam("category_id", "17");
        } else if (type.equals("hot")) {
            apiRequest.setUrl("http://service.example/api/share/commendlist/");
            apiRequest.addParam("category_id", "17");
        } else if (type.equals("shop")) {
            apiRequest.setUrl("http://service.example/api/share/listbyevaluategoods/");
            // The "shop" type needs shopInfo, so it must come from the two-argument factory.
            apiRequest.addParam("evaluate_goods_type", shopInfo.getEvaluate_goods_type());
            apiRequest.addParam("evaluate_goods", shopInfo.getEvaluate_goods());
        } else if (type.equals("mine")) {
            apiRequest.setUrl("http://service.example/api/my/sharelist/");
            apiRequest.addParam("category_id", "17");
        }
        apiRequest.addParam("page", String.valueOf(page));
        apiRequest.addParam("count", String.valueOf(pageSize));
        // 0 = GET
        StringRequest request = new StringRequest(0, apiRequest.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("devuser4", "responseaaaaaaaaaaa = "+response);
                        loadingLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // An empty reply goes to finishLoad, which shows the blank view only on
                        // the first load.
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            loadingLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            finishLoad(loadType, "暂无帖子");
                        } else {
                            updateList(loadType, JsonParser.parseSquarePostList(response));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Undoes the page++ from onLoadMore. For example, page 2 becomes 3 for the
                // request, a failure brings it back to 2, and the next load-more asks for 3 again.
                if (loadType == 0) {
                    page--;
                }
                loadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                finishLoad(loadType, "获取数据失败");
                ToastUtils.showShortToast("获取数据失败");
            }
        });
        requestQueue.add(request);
    }

    /**
     * Stops auto loading and shows the footer, but leaves manual load-more enabled.
     */
    private void showNoMoreData() {
        listView.showNoMore();
        ToastUtils.showShortToast("无更多数据");
        listView.setAutoLoadMore(false);
    }

    @SuppressWarnings("unchecked")
    private void updateList(int loadType, Object data) {
        List<SkinSquarePostEntity> temp = (List<SkinSquarePostEntity>) data;
        switch (loadType) {
            case -1://select
                if (temp != null) {
                    posts.clear();
                    posts.addAll(temp);
                    adapter.notifyDataSetChanged();
                    if (temp.size() < pageSize) {
                        listView.setAutoLoadMore(false);
                        listView.setCanLoadMore(false);
                        listView.showNoMore();
                    }
                } else {
                    showNoMoreData();
                }
                break;
            case 0://loadMore
                listView.onLoadMoreComplete();
                if (temp != null) {
                    posts.addAll(temp);
                    adapter.notifyDataSetChanged();
                    if (temp.size() < pageSize) {
                        listView.setAutoLoadMore(false);
                        listView.setCanLoadMore(false);
                        listView.showNoMore();
                    }
                } else {
                    showNoMoreData();
                }
                break;
            case 1://refresh
                // Refresh turns paging back on before the size check. A full page of 10 keeps it
                // on, while 4 items turn it off again.
                listView.onRefreshComplete();
                if (temp != null) {
                    listView.setAutoLoadMore(true);
                    listView.setCanLoadMore(true);
                    posts.clear();
                    posts.addAll(temp);
                    adapter.notifyDataSetChanged();
                    if (temp.size() < pageSize) {
                        listView.setAutoLoadMore(false);
                        listView.setCanLoadMore(false);
                        listView.showNoMore();
                    }
                } else {
                    showNoMoreData();
                }
                break;
        }

    }

    /**
     * Hides both list and blank view while loading. Either response path makes the list visible
     * again.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            page = 1;
            loadPosts(-1);
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    };

    /**
     * Only the first load shows the tip in the blank view. Load-more and refresh just stop their
     * indicators.
     */
    private void finishLoad(int loadType, String tip) {
        switch (loadType) {
            case -1:
                blankView.setTipText(tip);
                blankView.setVisibility(View.VISIBLE);
                break;
            case 0:
                listView.onLoadMoreComplete();
                break;
            case 1:
                listView.onRefreshComplete();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request so loadPosts asks for the next page.
        page++;
        loadPosts(0);
    }

    @Override
    public void onRefresh() {
        // Refresh starts again from page 1, and updateList replaces the list.
        page = 1;
        loadPosts(1);
    }
}
