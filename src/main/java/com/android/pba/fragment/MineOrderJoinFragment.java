/*
 * Lists unpaid orders that can be merged, lets the user pick several through the adapter's
 * selection set, and sends a merge request once the user confirms. The first load runs once, from
 * onCreate or setUserVisibleHint, guarded by needInit. requestOrderList fetches a page, and
 * handleOrderResult or handleRequestError update the views according to the load type (-1 initial,
 * 0 more, 1 refresh). The confirm button joins the selected ids with commas, and showMergeConfirm
 * asks for confirmation in a TipDialog. mergeOrders then sends the ids. On a non-empty reply it
 * opens the order detail screen with the returned value, broadcasts, and closes the host activity.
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
import com.android.pba.adapter.AccountAdapter;
import com.android.pba.adapter.MineOrderRecycleAdapter;
import com.android.pba.util.Navigator;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.Logger;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.OrderList;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.module.order.OrderDetailActivity;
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

public class MineOrderJoinFragment extends BaseFragmentWithCount
        implements LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

    /**
     * Used both as the log tag and as the request tag for the list and merge calls.
     */
    private static final String TAG = MineOrderJoinFragment.class.getSimpleName();
    private LoadMoreListView listView;
    private View rootView;
    private BlankView blankView;
    private LinearLayout loadingLayout;

    /**
     * Shared with the adapter, so it is only ever cleared and refilled in place, followed by a
     * notify.
     */
    private List<OrderList> orderList = new ArrayList<>();

    /**
     * Besides rendering orderList, the adapter holds the set of selected order ids and a cache of
     * child adapters whose timers are stopped in onDestroy.
     */
    private MineOrderRecycleAdapter adapter;

    /**
     * page is 1-based. handleOrderResult treats fewer than 10 rows as the last page, a literal
     * that matches count.
     */
    private int page = 1, count = 10;

    private long startTime, endTime;

    // ---only init data once---
    private boolean needInit = false;

    /**
     * OnClickListener when blankView's BtnText is clicked. This is for retry to get orders.
     */
    private View.OnClickListener blankBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Retry after a failed first load: shows the spinner, recomputes the time range and
            // repeats the initial request.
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
            // Sends an app broadcast and closes the host activity. The action text is hidden in
            // onCreate.
            Intent i = new Intent();
            i.setAction("com.jalsaria.go2shop");
            getActivity().sendBroadcast(i);
            getActivity().finish();
        }
    };

    /**
     * layoutSure is the bar that holds the confirm button. It stays hidden until a non-empty list
     * reply arrives.
     */
    private View layoutSure, confirmButton;

    /**
     * timeType must be a decimal string, because updateTimeRange parses it with Integer.parseInt.
     */
    public static MineOrderJoinFragment newInstance(String timeType) {
        MineOrderJoinFragment mineOrderFragment = new MineOrderJoinFragment();
        Bundle args = new Bundle();
        args.putString("type", timeType);
        mineOrderFragment.setArguments(args);
        return mineOrderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needInit = true;
        // Inflated once per instance with no parent, so onCreateView can return the same view.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_order_join, null);
        listView = (LoadMoreListView) rootView.findViewById(R.id.order_listView);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setTipText("当前没有未付款订单可以进行合并");
        blankView.setActionText("去逛逛");
        blankView.setActionGone();
        blankView.setOnBtnClickListener(blankBtnListener);
        blankView.setOnActionClickListener(blankActionListener);
        listView.setAutoLoadMore(true);
        listView.setCanRefresh(true);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);
        // The adapter renders the same orderList instance that the load handlers fill.
        adapter = new MineOrderRecycleAdapter(getActivity(), orderList, 2);
        layoutSure = rootView.findViewById(R.id.layout_sure);
        layoutSure.setVisibility(View.GONE);
        confirmButton = rootView.findViewById(R.id.btn_sure);
        // The parent view comes from whichever of the two host activities is attached; any other
        // host leaves it unset.
        if (getActivity() instanceof MineOrderActivity) {
            adapter.setView(((MineOrderActivity) getActivity()).getParentView());
        } else if (getActivity() instanceof MineOrderHistoryActivity) {
            adapter.setView(((MineOrderHistoryActivity) getActivity()).getParentView());
        }
        listView.setAdapter(adapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // join the selected order ids with commas
                Set<String> set = adapter.getSet();
                // With nothing selected, only a toast is shown and no dialog opens.
                if (!set.isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String valueId : set) {
                        // A single empty id stops the whole merge with a toast, so no partial id
                        // string is ever sent.
                        if (!TextUtils.isEmpty(valueId)) {
                            stringBuilder.append(valueId);
                            stringBuilder.append(",");
                        } else {
                            ToastUtils.showShortToast("选中的订单有误，请刷新后重新选择!");
                            return;
                        }
                    }
                    // Removes the trailing comma. For example, ids 12 and 34 build "12,34," and
                    // send "12,34". The set is non-empty and each id adds one comma, so a comma is
                    // always there to remove. The order follows the set's iteration.
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    // The count shown in the prompt is the number of selected ids.
                    showMergeConfirm(set.size(), stringBuilder.toString());
                } else {
                    ToastUtils.showShortToast("请先选择要合并的订单！");
                }
            }
        });
        // The pager hints its page before onCreate, when nothing could load yet.
        initLoadIfNeeded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(TAG, "---onCreateView---");
        // The same root view is returned every time, detached from its old parent first.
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
        super.setUserVisibleHint(isVisibleToUser);
        initLoadIfNeeded();
        Logger.logInfo(TAG, "---setUserVisibleHint---");
    }

    /**
     * needInit is cleared before the request, so repeated visibility hints cannot trigger a second
     * first load.
     */
    private void initLoadIfNeeded() {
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
        // Calendar clamps the day when stepping back months; for example, 31 May becomes the last
        // day of February.
        cal.add(Calendar.MONTH, -3);
        long currentMillis_3MonthBefore = cal.getTimeInMillis();
        Logger.logInfo(TAG, "" + currentMillis_3MonthBefore / 1000 + " / " + currentMillis_3MonthBefore);
        // type 0: the last three months, type 1: everything before that
        switch (Integer.parseInt((String) this.getArguments().get("type"))) {
            case 0:
                // Cutoff in seconds as the start, with 0 as the end.
                startTime = currentMillis_3MonthBefore / 1000;
                endTime = 0;
                break;
            case 1:
                startTime = 0;
                endTime = currentMillis_3MonthBefore / 1000;
                // Other type values leave both bounds as they were, since there is no default
                // branch.
                break;
        }
    }

    /**
     * @param loadType -1 initial load, 0 load more, 1 pull to refresh
     */
    private void requestOrderList(final int loadType) {
        // The request carries only page and count, for example page=1 and count=10 on a first
        // load.
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("count", count + "");
        VolleyManager.getInstance().getWithParams("https://app.shop.example/api/order/ablemergelist/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String responseJson) {
                // The spinner is hidden on every reply before the result is applied.
                loadingLayout.setVisibility(View.GONE);
                if (VolleyManager.getInstance().isEmptyResponse(responseJson)) {
                    handleOrderResult(loadType, null);
                } else {
                    // Once any non-empty reply arrives the merge bar is shown, and nothing in this
                    // code hides it again.
                    layoutSure.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<OrderList>>() {
                    }.getType();
                    handleOrderResult(loadType, gson.fromJson(responseJson, type));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                handleRequestError(loadType);
                // Shows the server's error text when there is one and a generic failure message
                // otherwise.
                ToastUtils.showShortToast(
                        !TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "获取数据失败");
            }
        }, TAG);
    }

    /**
     * object is null or a List<OrderList>. The initial load shows the list view, and a non-empty
     * first page hides the blank view.
     */
    private void handleOrderResult(int loadType, Object object) {

        switch (loadType) {
            case -1:
                loadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The initial load replaces all rows.
                if (!orderList.isEmpty()) {
                    orderList.clear();
                }
                if (object != null && ((List) object).size() > 0) {
                    blankView.setVisibility(View.GONE);
                    orderList.addAll((List<OrderList>) object);
                    adapter.notifyDataSetChanged();
                } else {
                    // With no rows, the blank view shows over the still-visible list and load-more
                    // is turned off.
                    blankView.setVisibility(View.VISIBLE);
                    listView.setAutoLoadMore(false);
                    listView.setCanLoadMore(false);
                    listView.removeFooterView();
                }
                // A short page, such as 3 rows, is the last one, so load-more stops and the footer
                // is removed.
                if (object != null && ((List) object).size() < 10) {
                    listView.setAutoLoadMore(false);
                    listView.setCanLoadMore(false);
                    listView.removeFooterView();
                }
                break;
            case 0:
                // The load-more spinner ends before the result is applied.
                listView.onLoadMoreComplete();
                if (object != null) {
                    orderList.addAll((List<OrderList>) object);
                    adapter.notifyDataSetChanged();
                    if (((List) object).size() < 10) {
                        listView.setAutoLoadMore(false);
                        listView.removeFooterView();
                    }
                } else {
                    listView.setAutoLoadMore(false);
                    listView.removeFooterView();
                }
                break;
            case 1:
                listView.onRefreshComplete();
                // The old rows are cleared before the new ones are added, so a refresh never mixes
                // pages.
                if (!orderList.isEmpty()) {
                    orderList.clear();
                }
                if (object != null) {
                    orderList.addAll((List<OrderList>) object);
                    adapter.notifyDataSetChanged();
                    // A refresh with data turns load-more back on, because onRefresh itself only
                    // resets page.
                    listView.setCanLoadMore(true);
                    listView.setAutoLoadMore(true);
                } else {
                    // Notifies even with no data, so the cleared rows disappear from the screen.
                    adapter.notifyDataSetChanged();
                    listView.setAutoLoadMore(false);
                    listView.removeFooterView();
                }
                break;
        }
    }

    /**
     * Only a failed initial load shows the blank view, whose button retries. Load-more failures end
     * the spinner and step the page back, and refresh failures only end the spinner.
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
                // Undoes the increment from onLoadMore, so the failed page is requested again next
                // time.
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
        // Only resets the page; handleOrderResult restores load-more once the refresh reply
        // arrives.
        page = 1;
        requestOrderList(1);
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request; a failure steps it back.
        page++;
        requestOrderList(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Stops the timers of each cached child adapter, skipping null entries, and then the
            // list adapter's own timer.
            Map<String, AccountAdapter> map = adapter.getAdapterCaches();
            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                AccountAdapter account = map.get((String) it.next());
                if (account != null)
                    account.timerRecycle();
            }
            adapter.timerRecycle();
        }
    }

    private void mergeOrders(String orders) {
        // The progress dialog stays up until either the success or the error callback dismisses
        // it.
        final LoadDialog progressDialog = new LoadDialog(getActivity());
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("order_ids", orders);

        VolleyManager.getInstance().getWithParams("https://app.shop.example/api/order/merge/", params, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                ToastUtils.showShortToast("合并订单成功");
                // The selection is cleared on any successful reply, even an empty one.
                adapter.getSet().clear();
                // A non-empty reply is passed as the "order_id" extra to the order detail screen.
                // The code then broadcasts an order-changed action and closes the host activity.
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    Navigator.startActivityIfNetworkAvailable(getActivity(), OrderDetailActivity.class, "order_id", response);
                    getActivity().sendBroadcast(new Intent("com.order.operate_acion"));
                    getActivity().finish();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                progressDialog.dismiss();
                // Hides the list spinner and shows the server message or a generic failure text.
                // The selection is kept, so the user can try again.
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showShortToast(
                        !TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "获取数据失败");
            }
        }, TAG);
    }

    /**
     * number is used only in the prompt text. ids goes to mergeOrders only when the user taps the
     * confirm action.
     */
    private void showMergeConfirm(
            int number, final String ids) {
        final TipDialog dialog = new TipDialog(getActivity());
        dialog.setTip("确定合并这" + number + "个订单吗？");
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mergeOrders(ids);
            }
        });
        dialog.show();
    }
}
