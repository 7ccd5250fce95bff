/*
 * Shows a paged list of the user's orders for one time window, chosen by the "type" argument. The
 * orderList field is shared with the adapter and is always changed in place. The first load runs
 * once, from onCreate or setUserVisibleHint, whichever finds needInit still set. updateTimeRange
 * fills startTime and endTime before requestOrderList sends them with page and count. Gson parses
 * each reply into a list of OrderList, and handleOrderResult applies it according to the load type
 * (-1 initial, 0 more, 1 refresh). Failures go to handleRequestError instead. The list view's
 * load-more and refresh callbacks move page before each request, and updateOrderItem lets callers
 * change or drop one row.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.MineOrderActivity;
import com.android.pba.activity.MineOrderHistoryActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.AccountAdapter;
import com.android.pba.adapter.SaleAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.Logger;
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

/**
 * My Order Fragment.
 * <p/>
 * Fragment components: {@link LoadMoreListView} (load more & refresh) + {@link
 * SaleAdapter} (list adapter) + {@link BlankView} (empty view)
 */

public class MineOrderFragment extends BaseFragmentWithCount
        implements LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

    /**
     * Used both as the log tag and as the tag passed with every request to VolleyManager.
     */
    private static final String TAG = MineOrderFragment.class.getSimpleName();
    private LoadMoreListView listView;
    private View rootView;
    private BlankView blankView;
    private LinearLayout loadingLayout;
    /**
     * The adapter is built over this same list instance, so the code clears and fills it in place
     * and then notifies the adapter; reassigning the field would leave the adapter showing the old
     * list.
     */
    private List<OrderList> orderList = new ArrayList<>();
    private SaleAdapter saleAdapter;
    /**
     * page is 1-based and count is sent as the page size. handleOrderResult treats any page with
     * fewer than 10 rows as the last one, using a literal that matches count.
     */
    private int page = 1, count = 10;
    /**
     * Both values are in seconds. The bound that the chosen type does not use is sent as 0.
     */
    private long startTime, endTime;
    // ---only init data once---
    private boolean needInit = false;
    /**
     * OnClickListener when blankView's BtnText is clicked. This is for retry to get orders.
     */
    private View.OnClickListener blankBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Retry after a failed first load: the spinner shows again and the time range is
            // recomputed from the current time before the initial-load request.
            loadingLayout.setVisibility(View.VISIBLE);
            updateTimeRange();
            requestOrderList(-1);
        }
    };
    /**
     * OnClickListener when blankView's ActionText is clicked. This is for go to shopping.
     */
    private View.OnClickListener blankActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sends an app broadcast and then closes the host activity. The action text that
            // triggers this is hidden in onCreate.
            Intent i = new Intent();
            i.setAction("com.jalsaria.go2shop");
            getActivity().sendBroadcast(i);
            getActivity().finish();
        }
    };

    /**
     * timeType must be a decimal string, because updateTimeRange parses it with Integer.parseInt.
     * "0" or "1" picks a window, other numbers leave the range unchanged, and non-numeric text
     * throws NumberFormatException.
     */
    public static MineOrderFragment newInstance(String timeType) {
        MineOrderFragment mineOrderFragment = new MineOrderFragment();
        Bundle args = new Bundle();
        args.putString("type", timeType);
        mineOrderFragment.setArguments(args);
        return mineOrderFragment;
    }

    /**
     * Reloads the order list.
     */
    public void refreshData() {
        // Goes through the initial-load path (-1) from page 1 with the current time range. The
        // range is not recomputed here.
        Logger.logInfo(TAG, "刷新我的订单");
        page = 1;
        requestOrderList(-1);
    }

    /**
     * Update orders list based on actions
     *
     * @param action 0 removes the item, 1 updates its status
     * @param status the new order status
     */

    public void updateOrderItem(int action, int position, int status) {
        // Positions outside the list, such as -1 or a stale index after a reload, are ignored, so
        // nothing throws and the adapter is not notified.
        if (position > -1 && position < orderList.size()) {
            Logger.logInfo(TAG, "---deleteItemByAcion--- " + position);
            // Only actions 0 and 1 change the row; any other action falls through to the notify
            // with the list unchanged.
            if (action == 0) {
                orderList.remove(position);
            } else if (action == 1) {
                if (action == -1 || status == -1) {
                    return;
                } else {
                    // Both the display text and the raw code are stored. For example, status 2
                    // stores "2" as the code and the result of getPayStatusText("2") as the text.
                    orderList.get(position).setOrder_status_cn(
                            TextFormatUtils.getPayStatusText(String.valueOf(status)));
                    orderList.get(position).setOrder_status(String.valueOf(status));
                    // Clears the app-wide ORDER_POSITION once the status update has been applied.
                    UIApplication.ORDER_POSITION = -1;
                }
            }
            saleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo(TAG, "---onCreate---");
        needInit = true;
        // The root view is inflated once per fragment instance, with no parent, so onCreateView
        // can hand back the same view each time.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_of_mine, null);
        listView = (LoadMoreListView) rootView.findViewById(R.id.order_listView);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setTipText("你还没有相关订单");
        blankView.setActionText("去逛逛");
        blankView.setActionGone();
        blankView.setOnBtnClickListener(blankBtnListener);
        blankView.setOnActionClickListener(blankActionListener);
        // Turns on auto load-more and pull-to-refresh, with this fragment receiving both
        // callbacks.
        listView.setAutoLoadMore(true);
        listView.setCanRefresh(true);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);
        saleAdapter = new SaleAdapter(getActivity(), orderList, 1);
        // The adapter gets a parent view from whichever of the two host activities is attached;
        // any other host leaves it unset.
        if (getActivity() instanceof MineOrderActivity) {
            saleAdapter.setView(((MineOrderActivity) getActivity()).getParentView());
        } else if (getActivity() instanceof MineOrderHistoryActivity) {
            saleAdapter.setView(((MineOrderHistoryActivity) getActivity()).getParentView());
        }
        listView.setAdapter(saleAdapter);
        // The pager hints its page before onCreate, when nothing could load yet.
        loadOnFirstVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(TAG, "---onCreateView---");
        // The reused root view is detached from its old parent, leaving the parent's other
        // children in place.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 首次调用时加载数据
     **/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This may run before onCreate, while needInit is still false, and then nothing loads;
        // onCreate loads instead. Only the first load runs, whether the hint is true or false.
        super.setUserVisibleHint(isVisibleToUser);
        loadOnFirstVisible();
        Logger.logInfo(TAG, "---setUserVisibleHint---");
    }

    /**
     * needInit is cleared before the request, so later visibility hints cannot start a second
     * first load.
     */
    private void loadOnFirstVisible() {
        if (needInit) {
            Logger.logInfo(TAG, "---doGetDataWhenInitFragment---");
            needInit = false;
            updateTimeRange();
            requestOrderList(-1);
        }
    }

    /**
     * 更新起始时间和结束时间
     */
    private void updateTimeRange() {
        Date nowDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(nowDate);
        // Calendar clamps the day when it steps back months; for example, from 31 May it lands on
        // the last day of February.
        cal.add(Calendar.MONTH, -3);
        long currentMillis_3MonthBefore = cal.getTimeInMillis();
        Logger.logInfo(TAG, currentMillis_3MonthBefore / 1000L + " / " + currentMillis_3MonthBefore);
        // type 0: the last three months, type 1: everything before that
        switch (Integer.parseInt((String) this.getArguments().get("type"))) {
            case 0:
                // Milliseconds are divided by 1000 to get seconds. Type 0 sends the cutoff as the
                // start and 0 as the end.
                startTime = currentMillis_3MonthBefore / 1000L;
                endTime = 0L;
                break;
            case 1:
                startTime = 0L;
                endTime = currentMillis_3MonthBefore / 1000L;
                break;
            // Any other type keeps the previous values, which are 0 before the first call.
            default:
                break;
        }
    }

    /**
     * @param loadType -1 initial load, 0 load more, 1 pull to refresh
     */
    private void requestOrderList(final int loadType) {
        // For a first load this sends page=1 and count=10 along with both time bounds as decimal
        // strings.
        Map<String, String> params = new HashMap<>();
        params.put("start_time", String.valueOf(startTime));
        params.put("end_time", String.valueOf(endTime));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        VolleyManager.getInstance().getWithParams("https://app.shop.example/api/order/list/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String responseJson) {
                // Replies that arrive after the host activity is gone or finishing are dropped,
                // because the views and toasts need a live activity.
                if (MineOrderFragment.this.getActivity() == null || MineOrderFragment.this.getActivity().isFinishing()) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // An empty body is passed on as null. On the initial load this shows the blank
                // view; on load-more or refresh it shows a "no more data" toast.
                if (VolleyManager.getInstance().isEmptyResponse(responseJson)) {
                    handleOrderResult(loadType, null);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<OrderList>>() {
                    }.getType();
                    if (MineOrderFragment.this.getActivity() != null && !MineOrderFragment.this.getActivity().isFinishing()) {
                        handleOrderResult(loadType, gson.fromJson(responseJson, type));
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (MineOrderFragment.this.getActivity() == null || MineOrderFragment.this.getActivity().isFinishing()) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                handleRequestError(loadType);
                // Shows the server's error text when there is one and a generic failure message
                // otherwise.
                ToastUtils.showShortToast(
                        !TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "获取数据失败");
            }
        }, TAG);
    }

    private void handleOrderResult(int loadType, Object object) {
        // The list is shown first, and the initial-load branch may hide it again when there are no
        // rows.
        listView.setVisibility(View.VISIBLE);
        switch (loadType) {
            case -1:
                loadingLayout.setVisibility(View.GONE);
                blankView.setVisibility(View.GONE);
                // The initial load replaces the whole list rather than appending to it.
                if (!orderList.isEmpty()) {
                    orderList.clear();
                }
                if (object != null && ((List) object).size() > 0) {
                    orderList.addAll((List<OrderList>) object);
                    saleAdapter.notifyDataSetChanged();
                } else {
                    listView.setVisibility(View.GONE);
                    blankView.setVisibility(View.VISIBLE);
                }
                // A short page marks the end: for example, 7 rows turns off load-more and removes
                // the footer. An empty list also counts as short, but a null result skips this
                // check.
                if (object != null && ((List) object).size() < 10) {
                    listView.setAutoLoadMore(false);
                    listView.setCanLoadMore(false);
                    listView.removeFooterView();
                }
                break;
            case 0:
                // The load-more spinner is stopped before the result is applied, whatever the
                // outcome.
                listView.onLoadMoreComplete();
                if (object != null) {
                    orderList.addAll((List<OrderList>) object);
                    saleAdapter.notifyDataSetChanged();
                    // For example, page 3 returning 4 rows stops auto load-more and removes the
                    // footer. Load-more itself stays enabled, and onRefresh turns auto load-more
                    // back on.
                    if (((List) object).size() < 10) {
                        listView.setAutoLoadMore(false);
                        listView.removeFooterView();
                    }
                } else {
                    ToastUtils.showShortToast("无更多数据");
                    listView.setAutoLoadMore(false);
                    listView.removeFooterView();
                }
                break;
            case 1:
                // A refresh clears the old rows and notifies before adding the new ones, so an
                // empty reply leaves an empty list.
                listView.onRefreshComplete();
                if (!orderList.isEmpty()) {
                    orderList.clear();
                    saleAdapter.notifyDataSetChanged();
                }
                if (object != null) {
                    orderList.addAll((List<OrderList>) object);
                    saleAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast("无更多数据");
                    listView.setAutoLoadMore(false);
                    listView.removeFooterView();
                }
                break;
        }
    }

    /**
     * Only a failed initial load switches to the blank view with its retry button. The other load
     * types just end their spinner.
     */
    private void handleRequestError(int loadType) {
        switch (loadType) {
            case -1:
                blankView.setActionGone();
                blankView.setTipText("获取数据失败");
                blankView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                break;
            case 0:
                // Undoes the increment made in onLoadMore, so the next load-more asks for the same
                // page again.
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
        // Starts again at page 1 and re-enables load-more, which a short page may have turned off
        // earlier.
        page = 1;
        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(true);
        requestOrderList(1);
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request is sent; handleRequestError steps it back if the
        // request fails.
        page++;
        requestOrderList(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug("lee", "-----fragment-----onDestroy-------------");
        if (saleAdapter != null) {
            // Stops the timers of every child adapter cached by the list adapter when the fragment
            // is destroyed, skipping null entries.
            Map<String, AccountAdapter> map = saleAdapter.getAdapterCaches();
            Iterator cacheIterator = map.keySet().iterator();
            Logger.logError(TAG, "---adapter size : " + map.size());
            while (cacheIterator.hasNext()) {
                AccountAdapter adapter = map.get((String) cacheIterator.next());
                if (adapter != null) {
                    adapter.timerRecycle();
                }
            }
        }
    }
}
