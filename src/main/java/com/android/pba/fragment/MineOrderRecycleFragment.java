/*
 * Shows the order recycle-bin list in a pull-to-refresh, auto-paging list view that is built once
 * in onCreate and reused whenever the view is recreated. Every list request goes through
 * requestList with a load state: -1 for the first or a reload fetch, 0 for load-more and 1 for
 * refresh. Gson parses the response into OrderList items, which go to updateList; failures go to
 * handleLoadState. The page counter is the shared state: onRefresh resets it to 1, onLoadMore
 * advances it, and a failed load-more rolls it back. A separate config request fills the footer's
 * info text once, at creation.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.MineOrderActivity;
import com.android.pba.activity.MineOrderHistoryActivity;
import com.android.pba.adapter.AccountAdapter;
import com.android.pba.adapter.MineOrderRecycleAdapter;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.OrderList;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 模块: 我的订单-回收站
 * </p>
 */
public class MineOrderRecycleFragment extends BaseFragmentWithCount implements
		LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

    private static final String TAG = MineOrderRecycleFragment.class.getSimpleName();
    private MineOrderRecycleAdapter adapter;
    private LoadMoreListView listView;
    private View rootView;
    private TextView infoText;

    private LinearLayout loadingLayout;
    private BlankView blankView;
    /**
     * Backing list handed to the adapter. It is never reassigned; updateList only clears and
     * refills it in place.
     */
    private List<OrderList> orders = new ArrayList<OrderList>();

    /**
     * 1-based, and sent as the page parameter of each list request.
     */
    private int page = 1;// 请求页码
    /**
     * Sent as count. updateList compares page sizes against a literal 10 rather than this field,
     * so the two must change together.
     */
    private int pageSize = 10;// 每页显示数量

    /**
     * Epoch seconds set by updateTimeRange. For each numeric type, one of the two bounds is set to
     * 0.
     */
    private long startTime;// 有效开始时间
    private long endTime; // 有效的结束时间
    /**
     * Set true in onCreate and cleared by the first load, so the first request fires once per
     * instance.
     */
    private boolean needLoad = false;// fragment是否需要加载数据

    /**
     * 获取实例
     */
    public static MineOrderRecycleFragment newInstance(String type) {
        MineOrderRecycleFragment orderFragment = new MineOrderRecycleFragment();
        Bundle bundle = new Bundle();
        // updateTimeRange parses this string with Integer.parseInt, so it must be numeric.
        bundle.putString("type", type);
        orderFragment.setArguments(bundle);
        return orderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raised before the view setup, so the loadOnFirstVisible call at the end of onCreate
        // sends the first request.
        needLoad = true;
        // Inflated once with no parent and kept for the fragment's lifetime; onCreateView returns
        // this same view every time.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_recycle, null);
        listView = (LoadMoreListView) rootView.findViewById(R.id.order_listView);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setTipText("回收站当前没有订单");
        blankView.setActionText("去逛逛");
        blankView.setActionGone();
        blankView.setOnBtnClickListener(reloadListener);
        blankView.setOnActionClickListener(goShopListener);

        listView.setAutoLoadMore(true);
        listView.setCanRefresh(true);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);

        adapter = new MineOrderRecycleAdapter(getActivity(), orders, 1);
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_mine_order_recycle, null);
        // Footer holding the recycle-bin notice that loadFooterInfo fills.
        listView.addFooterView(footView);//添加listView footer
        infoText = (TextView)footView.findViewById(R.id.txt_recycle_info);
        //使用所在Activity提供的父视图
        if (getActivity() instanceof MineOrderActivity) {
            adapter.setView(((MineOrderActivity) getActivity()).getParentView());
        } else if (getActivity() instanceof MineOrderHistoryActivity) {
            adapter.setView(((MineOrderHistoryActivity) getActivity()).getParentView());
        }
        listView.setAdapter(adapter);
        // Independent of the list request; its result only touches infoText.
        loadFooterInfo();
        // The pager hints its page before onCreate, when nothing could load yet.
        loadOnFirstVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.logInfo(TAG, "---onCreateView---");
        // The same rootView is returned on each call, so it is detached from any earlier container
        // first. Adding a view that still has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreate the flag is still false, and after onCreate it is already cleared, so
        // hints arriving at either time send no request.
        loadOnFirstVisible();
        Logger.logInfo(TAG, "---setUserVisibleHint---");
    }

    /**
     * 第一次显示fragment的时候加载数据
     */
    private void loadOnFirstVisible() {
        if (needLoad) {
            Logger.logInfo(TAG, "---doGetDataWhenInitFragment---");
            needLoad = false;
            updateTimeRange();
            // State -1 makes updateList replace the whole list and decide whether the blank view
            // shows.
            requestList(-1);
        }
    }

    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the spinner again; both the response and the error path hide it. page is left
            // as it is.
            loadingLayout.setVisibility(View.VISIBLE);
            updateTimeRange();
            requestList(-1);
        }
    };

    private View.OnClickListener goShopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Sends the broadcast and then closes the host activity, whether or not anything
            // receives the broadcast.
            intent.setAction("com.jalsaria.go2shop");
            getActivity().sendBroadcast(intent);
            getActivity().finish();
        }
    };

    /**
     * 按类型以三个月前的时间设置时间范围
     */
    private void updateTimeRange() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Goes back three calendar months; Calendar clamps the day, so 31 May becomes 28 or 29
        // February.
        cal.add(Calendar.MONTH, -3);
        long threeMonthAgo = cal.getTimeInMillis();
        Logger.logInfo(TAG, threeMonthAgo / 1000 + " / " + threeMonthAgo);
        // Type 0 keeps a start bound three months back (in seconds) and type 1 keeps an end bound
        // at that point. Any other number leaves both fields unchanged, and a non-numeric type
        // throws NumberFormatException.
        switch (Integer.parseInt((String) getArguments().get("type"))) {
            case 0:
                startTime = threeMonthAgo / 1000;
                endTime = 0;
                break;
            case 1:
                startTime = 0;
                endTime = threeMonthAgo / 1000;
                break;

            default:
                break;
        }
    }

    /**
     * 请求回收站订单列表
     */
    private void requestList(final int loadState) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        // Both callbacks hide the loading layout and pass loadState on to updateList or
        // handleLoadState.
        VolleyManager.getInstance().getWithParams("http://app.example/api/order/recyclelist/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingLayout.setVisibility(View.GONE);
                        // An empty body is passed on as null, which updateList treats as "no
                        // orders".
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            updateList(loadState, null);
                        } else {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<OrderList>>() {
                            }.getType();
                            // The body must be a bare JSON array of orders; Gson throws
                            // JsonSyntaxException for anything else.
                            final List<OrderList> data = gson.fromJson(response, type);
                            updateList(loadState, data);
                        }
                    }

                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError response) {
                        loadingLayout.setVisibility(View.GONE);
                        handleLoadState(loadState);
                        // Shows the server's error message when there is one, otherwise a generic
                        // failure text.
                        ToastUtils.showShortToast(!TextUtils.isEmpty(response.getErrMsg()) ? response.getErrMsg() : "获取数据失败");
                    }
                }, TAG);
    }

    /**
     * 更新列表数据
     */
    private void updateList(int loadState, Object response) {
        // loadState is -1 for a first or reload fetch, 0 for a load-more append and 1 for a
        // pull-to-refresh. response is either null or a List<OrderList>.
        switch (loadState) {
            case -1:
                loadingLayout.setVisibility(View.GONE);
                if (!orders.isEmpty()) {
                	orders.clear();
                }
                // A null or empty first page shows the blank view and turns paging off.
                if (response != null && ((List<OrderList>) response).size() > 0) {
                    orders.addAll(((List<OrderList>) response));
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    blankView.setVisibility(View.GONE);
                } else {
                    blankView.setVisibility(View.VISIBLE);
                    listView.setAutoLoadMore(false);
                    listView.setCanLoadMore(false);
                    listView.removeFooterView();
                }
                // A short first page means nothing more to fetch. For example, 7 orders (fewer
                // than 10) turn paging off, while exactly 10 leave it on so that onLoadMore can
                // ask for page 2.
                if (response != null && ((List<OrderList>) response).size() < 10) {
                    listView.setAutoLoadMore(false);
                    listView.setCanLoadMore(false);
                    listView.removeFooterView();
                }
                break;
            case 0:
                // The load-more indicator is ended before the data is checked, so it stops on
                // every outcome.
                listView.onLoadMoreComplete();
                // Rows are appended after the existing ones. A null page, or one with fewer than
                // 10 items, stops auto-loading.
                if (response != null) {
                    orders.addAll((List<OrderList>) response);
                    adapter.notifyDataSetChanged();
                    if (((List<OrderList>) response).size() < 10) {
                        listView.setAutoLoadMore(false);
                        listView.removeFooterView();
                    }
                } else {
                    listView.setAutoLoadMore(false);
                    listView.removeFooterView();
                }
                break;
            case 1:
                // Refresh replaces the whole list. onRefresh has already re-enabled paging, and a
                // null result turns auto-loading off again.
                listView.onRefreshComplete();
                if (!orders.isEmpty()) {
                	orders.clear();
                }
                if (response != null) {
                    orders.addAll((List<OrderList>) response);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                    listView.setAutoLoadMore(false);
                    listView.removeFooterView();
                }
                break;
        }
    }

    /**
     * 当加载数据失败后, 处理加载状态
     */
    private void handleLoadState(int loadState) {
        // Only the load-more case touches page: it undoes the increment from onLoadMore so the
        // next attempt retries the same page.
        switch (loadState) {
            case -1:
                blankView.setActionGone();
                blankView.setTipText("获取数据失败");
                blankView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                break;
            case 0:
                page--;
                listView.onLoadMoreComplete();
                break;
            case 1:
                listView.onRefreshComplete();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Restarts from the first page and re-enables the paging that a short page may have turned
        // off.
        page = 1;
        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(true);
        requestList(1);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request and rolled back on error, so a failed load-more asks for
        // the same page again.
        page++;
        requestList(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Calls timerRecycle on every cached AccountAdapter, skipping null entries, and then
            // on the order adapter itself.
            Map<String, AccountAdapter> maps = adapter.getAdapterCaches();
            Set<String> keys = maps.keySet();
            Iterator<String> iterator = keys.iterator();
            Logger.logError(TAG, "---adapter size : " + maps.size());
            while (iterator.hasNext()) {
                AccountAdapter accountAdapter = maps.get(iterator.next());
                if (accountAdapter != null) {
                    accountAdapter.timerRecycle();
                }
            }
            adapter.timerRecycle();
        }
    }

    /**
     * 获取订单adapter
     */
    public MineOrderRecycleAdapter getAdapter() {
        return adapter;
    }

    /**
     * 获取订单数据
     */
    public List<OrderList> getOrders() {
        // Returns the live list, not a copy; updateList clears and refills it later.
        return orders;
    }
    
    private void loadFooterInfo() {
        // The error listener is null, so a failed config fetch leaves the footer text as inflated.
        VolleyManager.getInstance().getSimple("http://app.example/api/config/read/config_id/80050/", new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if(!VolleyManager.getInstance().isEmptyResponse(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // config_content is itself a JSON array encoded as a string. Its first
                        // element is another JSON-object string, whose description becomes the
                        // footer text. A missing or malformed level at any step throws
                        // JSONException, which is caught below.
                        String s = obj.optString("config_content");
                        JSONArray array = new JSONArray(s);
                        String arrayStr = array.getString(0);
                        JSONObject obj2 = new JSONObject(arrayStr);
                        s = obj2.optString("description");
                        Logger.logDebug("dev", s + infoText.toString());
                        if(infoText != null) {
                            infoText.setText(s);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null, TAG);
    }
}
