/*
 * Shows one tab of the user's orders as a paged list with pull-to-refresh. The tab is picked by
 * the order_status argument. loadData fetches pages of 10 from an endpoint chosen by that tab and
 * keeps one entry per order in orders. buildItems flattens those orders into header, body and
 * footer rows in items, which OrderAdapter renders. Adapter callbacks confirm with the user, then
 * send status-update, recovery, merge or payment requests, and most of these reload the tab from
 * page 1 on success. Any OrderEvent posted on EventBus also reloads the list; the fragment
 * registers in onCreate and unregisters in onDestroy.
 */
package com.android.pba.module.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.AfterSaleLogActivity;
import com.android.pba.activity.OrderCommentActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.PayTypeDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.OrderEntity;
import com.android.pba.entity.OrderList;
import com.android.pba.entity.event.OrderEvent;
import com.android.pba.executive.AlipayPayer;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.pay.PayResultActivity;
import com.android.pba.module.pay.WXPayManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.Navigator;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreFooter;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.taobao.openimui.CustomerServiceLauncher;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends BaseFragment {
    /**
     * Set only in onAttach, when the host is OrderActivity or OrderRecycleOrAfterSaleActivity, and
     * cleared in onDetach. The loadData and mergeOrders callbacks check it for null before using
     * it.
     */
    private PBABaseActivity activity;
    private View rootView;
    private View loadingLayout;
    private RecyclerView recyclerView;
    private PBAPtrFrameLayout ptrFrame;
    private OrderAdapter adapter;
    /**
     * Tab constant from OrderActivity, read from the arguments in onCreate. It picks the endpoint
     * and status code, whether the list loads at once or on visibility, and whether the merge
     * button is shown.
     */
    private int orderStatus;
    /**
     * Number of pages received since the last reset. A request asks for page + 1, and every
     * successful response increments it, even an empty one.
     */
    private int page;
    /**
     * Lets setUserVisibleHint start the first load only once.
     */
    private boolean firstLoad = true;
    private BlankView blankView;
    private LoadDialog loadDialog;
    private LoadMoreFooter loadMoreFooter;
    private PayTypeDialog payTypeDialog;
    /**
     * Order chosen through onCancel for payment. Both pay paths and getOrderId read it when they
     * run, not when the dialog was built.
     */
    private String orderId;
    /**
     * Flattened header, body and footer rows from buildItems, handed to the adapter at creation.
     * After each change the fragment calls notifyDataSetChanged.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * One entry per order in display order. The position stored in every header, body and footer
     * row indexes this list.
     */
    private List<OrderList> orders = new ArrayList<>();
    /**
     * Ids ticked in merge mode. add appends even a repeated id, and remove drops only its first
     * match.
     */
    private List<String> selectedOrderIds = new ArrayList<>();
    /**
     * Looked up and shown only in MERGE_ORDER mode; for other tabs it stays null.
     */
    private TextView mergeButton;

    /**
     * Stores the tab under order_status, which onCreate reads back.
     */
    public static OrderFragment newInstance(int status) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt("order_status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderStatus = getArguments().getInt("order_status");
        }
        // Paired with unregister in onDestroy. Events reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreations, so views, listeners and the first
        // load are set up only once. Later calls just hand back the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order, container, false);
            initViews();
            // Recycle-bin and after-sale tabs load at once. Other tabs wait for
            // setUserVisibleHint, so pager tabs load only when first shown.
            if (orderStatus == OrderActivity.RECYCLE || orderStatus == OrderActivity.AFTER_SALE) {
                loadData(-1);
            }
            // Must run after initViews, because it reads rootView. setListeners also needs the
            // adapter, ptrFrame and recyclerView that initViews creates.
            initMergeButton();
            setListeners();
            if (orderStatus != OrderActivity.RECYCLE && orderStatus != OrderActivity.AFTER_SALE) {
                // The pager hints its current page before the page is attached, when nothing could load yet.
                setUserVisibleHint(getUserVisibleHint());
            }
        } else {
            // A reused view may still sit in the previous container, and adding a view that
            // already has a parent fails. removeAllViews also drops any other children of that
            // container.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeAllViews();
            }
        }
        return rootView;
    }

    private void setListeners() {
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets paging before the refresh request. loadData resets it again for operation
                // -2.
                page = 0;
                loadData(-2);
            }
        });

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View currentView) {
                // Once the footer reports the end, scrolling to the bottom sends no further
                // requests.
                if (!loadMoreFooter.isEnd()) {
                    loadData(0);
                }
            }
        });

        // In every handler except onRemindShip, position indexes orders. Handlers that check it
        // against orders.size() ignore out-of-range values.
        adapter.setListener(new OrderAdapter.OrderActionListener() {
            @Override
            public void onCancel(int position) {
                if (position < orders.size()) {
                    final OrderList orderBean = orders.get(position);
                    if (orderBean == null) {
                        ToastUtils.showShortToast("订单信息错误，请刷新重试！");
                    } else {
                        // The id is kept in the field for payByWechat and payByAlipay before the
                        // pay-type choice is offered.
                        orderId = orderBean.getOrder_id();
                        Log.e("devuser","orderid 11 = "+orderId);
                        showPayTypeDialog();
                    }
                }
            }

            @Override
            public void onRemindShip(final int position) {
                TipDialog dialog = new TipDialog(activity);
                dialog.setTip("确定要取消该订单？");
                dialog.setSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Here the position is an index into the flattened item list.
                        OrderEntity.OrderFooter footer = (OrderEntity.OrderFooter) items.get(position);
                        // Type 0 sends the cancel status, inv_order.
                        updateOrderStatus(0, footer.getOrder_id());
                    }
                });
                dialog.show();
            }

            @Override
            public void onViewLogistics(int position) {
                if (position < orders.size()) {
                    final OrderList orderBean = orders.get(position);
                    if (orderBean != null) {
                        TipDialog dialog = new TipDialog(activity);
                        dialog.setTip("确定要收货？");
                        dialog.setSureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Type 1 maps to fin_order, with the receipt success and failure
                                // messages.
                                updateOrderStatus(1, orderBean.getOrder_id());
                            }
                        });
                        dialog.show();
                    }
                }
            }

            @Override
            public void onPayOrder(int position) {
                if (position < orders.size()){
                    final OrderList orderBean = orders.get(position);
                    if(orderBean!= null){
                        TipDialog dialog = new TipDialog(activity);
                        dialog.setTip("确定要恢复该订单？");
                        dialog.setSureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Pre-sale orders (is_presell 1) are restored with ads_order and
                                // all others with new_order. recoverOrder then posts refresh
                                // events to the other tabs.
                                recoverOrder(orderBean.getOrder_id(),orderBean.getIs_presell() == 1?"ads_order":"new_order");
                            }
                        });
                        dialog.show();
                    }
                }
            }

            @Override
            public void onApplyServer(int position) {
                // Opens the customer-service chat only if the login check passes.
                if (AppUtils.checkLoggedIn(activity)) {
                    CustomerServiceLauncher.getInstance().startDefaultChat(activity);
                }
            }

            @Override
            public void onViewComments(int position) {
                if (position < orders.size()) {
                    final OrderList orderBean = orders.get(position);
                    if (orderBean != null) {
                        TipDialog dialog = new TipDialog(activity);
                        dialog.setTip("确定要彻底删除该订单？");
                        dialog.setSureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // fil_order makes recoverOrder skip posting refresh events and
                                // just reload this tab.
                                recoverOrder(orderBean.getOrder_id(), "fil_order");
                            }
                        });
                        dialog.show();
                    }
                }
            }

            @Override
            public void onDeleteOrder(int position) {
                if (position < orders.size()) {
                    OrderList orderBean = orders.get(position);
                    if (orderBean != null) {
                        // A null or empty feedback id is sent as an empty string, so the extra is
                        // always present.
                        Navigator.startActivityIfNetworkAvailable(activity, AfterSaleLogActivity.class,
                                "order_id", orderBean.getOrder_id(),
                                "feedback_id", TextUtils.isEmpty(orderBean.getFeedback_id()) ? ""
                                        : orderBean.getFeedback_id());
                    }
                }
            }

            @Override
            public void onConfirmReceipt(int position) {
                OrderList bean = orders.get(position);
                // Passes the order's goods list and id to the comment screen.
                Navigator.startActivityIfNetworkAvailable(activity, OrderCommentActivity.class
                        , "goods_list", bean.getGoods(), "order_id", bean.getOrder_id());
            }

            @Override
            public void onItemClick(int position) {
                OrderList order = orders.get(position);
                Intent intent = new Intent(activity, OrderDetailActivity.class);
                intent.putExtra("order_id", order.getOrder_id());
                intent.putExtra("feed_back_id", order.getFeedback_id());
                // The whole OrderList goes in as an extra, so it must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("good_list", order);
                startActivity(intent);
            }

            @Override
            public void onSelectionChanged(boolean isSelected, String orderId) {
                if (isSelected) {
                    selectedOrderIds.add(orderId);
                } else {
                    selectedOrderIds.remove(orderId);
                }

                // Merging needs at least two orders. Two or more selected enables the button with
                // the active background; fewer disables it and turns it gray.
                if (selectedOrderIds.size() >= 2) {
                    mergeButton.setBackgroundResource(R.drawable.shop_cart_button_selector);
                    mergeButton.setClickable(true);
                } else {
                    mergeButton.setBackgroundResource(R.color.content_gray);
                    mergeButton.setClickable(false);
                }

                if (selectedOrderIds.size() > 0) {
                    // Three selected ids give the label 合并订单(3); with none the plain label
                    // returns.
                    mergeButton.setText(String.format("%s%s%s%s", "合并订单", "(", selectedOrderIds.size(), ")"));
                } else {
                    mergeButton.setText("合并订单");
                }
            }
        });
    }

    /**
     * Sends order_id and the target status to the update-status endpoint. On success it reloads
     * this tab from page 1, and for any status but fil_order it posts OrderEvents for NO_PAYMENT
     * and ALL.
     */
    private void recoverOrder(String orderId, final String status) {
        showLoadDialog();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("order_status", status);
        VolleyManager.getInstance().getWithParams("https://app.shop.example/api/order/updatestatus/", params, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Once the host is finishing, the response is dropped without touching
                        // views or the dialog.
                        if (activity.isFinishing())
                            return;
                        loadDialog.dismiss();
                        loadData(-1);
                        if(!"fil_order".equals(status)){
                            // Each posted event reloads every registered OrderFragment, this one
                            // included, whatever status the event carries.
                            EventBus.getDefault().post(new OrderEvent(OrderActivity.NO_PAYMENT));
                            EventBus.getDefault().post(new OrderEvent(OrderActivity.ALL));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (activity.isFinishing() || error == null)
                            return;
                        loadDialog.dismiss();
                        // Uses the server's message when the error has one, otherwise a generic
                        // text.
                        ToastUtils.showShortToast(error.getErrMsg() == null ? "出异常了！" : error.getErrMsg());
                    }
                },
                "OrderFragment_orderRecovery");
        // Registers the same tag the request was sent with, on the host activity.
        activity.addVolleyTag("OrderFragment_orderRecovery");
    }

    /**
     * On success both lists are emptied locally with no reload, and the blank view and end-of-list
     * footer state None are shown.
     */
    public void clearRecycleBin() {
        showLoadDialog();
        // The request carries no parameters and ignores the response body.
        VolleyManager.getInstance().getSimple("https://app.shop.example/api/order/emptyrecycle/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (activity.isFinishing())
                    return;
                loadDialog.dismiss();
                items.clear();
                orders.clear();
                adapter.notifyDataSetChanged();
                blankView.setVisibility(View.VISIBLE);
                blankView.setTipText("已经清空订单！");
                blankView.setActionGone();
                loadMoreFooter.setState(LoadMoreFooter.None);
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (activity.isFinishing() || error == null)
                    return;
                loadDialog.dismiss();
                // Uses the server's message when present, otherwise the clear-failed text.
                ToastUtils.showShortToast(error.getErrMsg() == null ? "清空回收站失败！" : error.getErrMsg());
            }
        }, "OrderFragment_clearAllRecycleBin");
        activity.addVolleyTag("OrderFragment_clearAllRecycleBin");
    }

    private void updateOrderStatus(final int type, String orderId) {
        // A null or empty id does nothing: no dialog and no request.
        if (!TextUtils.isEmpty(orderId)) {
            showLoadDialog();
            Map<String, String> params = new HashMap<>();
            params.put("order_id", orderId);
            // Type 0 sends inv_order and any other type sends fin_order. The same choice picks the
            // toasts below.
            params.put("order_status", type == 0 ? "inv_order" : "fin_order");
            VolleyManager.getInstance().getWithParams("https://app.shop.example/api/order/updatestatus/", params, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (activity.isFinishing())
                                return;
                            loadDialog.dismiss();
                            ToastUtils.showShortToast(type == 0 ? "取消成功" : "确认收货成功!");
                            // Reloads from page 1, so the changed order moves or drops out
                            // according to this tab's filter.
                            loadData(-1);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(VolleyError error) {
                            if (activity.isFinishing() || error == null)
                                return;
                            loadDialog.dismiss();
                            // Nested ternary: the server message wins; without one, type 0 shows
                            // the cancel-failed text and others the receipt-failed text.
                            ToastUtils.showShortToast(error.getErrMsg() == null ? type == 0 ? "取消失败" : "确认收货失败!" : error.getErrMsg());
                        }
                    },
                    "OrderFragment_sureOrCancelOrder");
            activity.addVolleyTag("OrderFragment_sureOrCancelOrder");
        }
    }

    private void showPayTypeDialog() {
        // Built once and reused. Its listener reads the orderId field when a type is picked, so
        // each payment uses the id most recently set by onCancel.
        if (payTypeDialog == null) {
            payTypeDialog = new PayTypeDialog(activity);
            payTypeDialog.setPayTypeSelectListener(new PayTypeDialog.OnPayTypeSelectListener() {
                @Override
                public void onPayTypeSelected(int payType) {
                    // 61: WeChat pay, 4: Alipay
                    if (payType == 61) {
                        // The load dialog shown here is dismissed again at the start of
                        // payByWechat.
                        showLoadDialog();
                        payByWechat();
                    } else if (payType == 4) {
                        payByAlipay();
                    }
                }
            });
        }
        payTypeDialog.show();
    }

    /**
     * Returns the id last stored by onCancel, or null if none has been chosen yet.
     */
    public String getOrderId() {
      Log.e("devuser","orderid 22 = "+orderId);
        return orderId;
    }

    private void payByAlipay() {
        // The payer takes the orderId current at this moment.
        AlipayPayer payer = new AlipayPayer(activity, orderId);
        payer.setListener(new AlipayPayer.PayResultListener() {
            @Override
            public void onPayResult(boolean isSucceed) {
                if (isSucceed) {

                    // On success it tracks an analytics event and opens the result screen with
                    // result_code 0. It then posts a NO_PAYMENT event and finishes the host
                    // activity.
                    ZhugeAnalytics.trackEvent(R.string.zhuge_zhifubao_pay_seccess);
                    Navigator.startActivityIfNetworkAvailable(activity, PayResultActivity.class,
                            "result_code", 0, "order_id", orderId);
                    EventBus.getDefault().post(new OrderEvent(OrderActivity.NO_PAYMENT));
                    activity.finish();
                } else {
                    // On failure it tracks a separate analytics event and stays on this screen
                    // with a toast.
                    ZhugeAnalytics.trackEvent(R.string.zhuge_zhifubao_pay_error);
                    ToastUtils.showShortToast("支付宝付款失败！");
                }
            }
        });
        payer.pay2();
    }

    private void payByWechat() {
        // Closes the dialog that the pay-type listener showed just before this call.
        loadDialog.dismiss();
        WXPayManager wxPayManager = new WXPayManager(activity, new WXPayManager.PayMessageCallback() {
            @Override
            public void showMessage(String strMessage) {
                ToastUtils.showShortToast(strMessage);
                ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_error);
            }
        });
        // Without a supported client, only a toast is shown and no payment starts.
        if (wxPayManager.isPaySupported())
            wxPayManager.pay(orderId);
        else
            ToastUtils.showShortToast(getResources().getString(R.string.wechat_client_inavailable));
    }

    private void initMergeButton() {
        // Only the merge tab gets the button. It starts disabled and gray until onSelectionChanged
        // sees two selections.
        if (orderStatus == OrderActivity.MERGE_ORDER) {
            mergeButton = (TextView) rootView.findViewById(R.id.tv_merge_order);
            mergeButton.setVisibility(View.VISIBLE);
            mergeButton.setClickable(false);
            mergeButton.setBackgroundResource(R.color.content_gray);
            mergeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is checked again on click, so nothing happens with fewer than two.
                    if (selectedOrderIds.size() >= 2) {
                        // The ids are joined before the dialog opens, so confirming merges the
                        // orders selected at the time of the click.
                        final String orderIds = joinSelectedOrderIds();
                        TipDialog dialog = new TipDialog(getActivity());
                        dialog.setTip("确定合并这" + selectedOrderIds.size() + "个订单吗？");
                        dialog.setSureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                mergeOrders(orderIds);
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * order_ids is the comma-joined string from joinSelectedOrderIds.
     */
    private void mergeOrders(String orderIds) {
        showLoadDialog();
        Map<String, String> params = new HashMap<>();
        params.put("order_ids", orderIds);
        VolleyManager.getInstance().getWithParams("https://app.shop.example/api/order/merge/", params, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (activity == null || activity.isFinishing())
                            return;
                        loadDialog.dismiss();
                        ToastUtils.showShortToast("合并订单成功");
                        // Puts the button back to its initial disabled state and clears the
                        // selection in the adapter and the fragment. It then reloads the mergeable
                        // list from page 1.
                        mergeButton.setText("合并订单");
                        mergeButton.setBackgroundResource(R.color.content_gray);
                        mergeButton.setClickable(false);
                        adapter.clearSelection();
                        selectedOrderIds.clear();
                        loadData(-1);
                        // The response carries the id of the merged order.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            // Opens the detail screen with the response string as its order_id,
                            // but only when the response is not empty.
                            Navigator.startActivityIfNetworkAvailable(activity,
                                    OrderDetailActivity.class, "order_id", response);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (activity == null || activity.isFinishing() || error == null)
                            return;
                        loadDialog.dismiss();
                        // Uses the server's message when present, otherwise asks the user to
                        // select the orders again.
                        ToastUtils.showShortToast(error.getErrMsg() == null ?
                                "出异常了,请重新选择合并！" : error.getErrMsg());
                    }
                },
                "OrderFragment_orderMerge");
        activity.addVolleyTag("OrderFragment_orderMerge");
    }

    /**
     * Each id is followed by a comma and the last comma is removed, so ids a, b, c give "a,b,c".
     * With an empty list deleteCharAt(-1) would throw; the only caller runs it with two or more
     * ids.
     */
    private String joinSelectedOrderIds() {
        StringBuilder orderIdsSb = new StringBuilder();
        for (String orderId : selectedOrderIds) {
            orderIdsSb.append(orderId).append(",");
        }
        orderIdsSb.deleteCharAt(orderIdsSb.length() - 1);
        return orderIdsSb.toString();
    }

    private void initViews() {
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        ptrFrame = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_order);
        // Uses activity as the context, so onAttach must already have set it.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new OrderAdapter(activity, orderStatus, items);
        // The wrapper adds the load-more footer after the order rows. The RecyclerView gets the
        // wrapper, not OrderAdapter directly.
        HeaderAndFooterRecyclerViewAdapter wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter();
        wrapperAdapter.setAdapter(adapter);
        loadMoreFooter = new LoadMoreFooter(activity);
        wrapperAdapter.addFooterView(loadMoreFooter);
        recyclerView.setAdapter(wrapperAdapter);
    }

    private void showLoadDialog() {
        // One lazily created dialog is shared by every request. Each success or error callback
        // that reaches its views dismisses it.
        if (loadDialog == null)
            loadDialog = new LoadDialog(activity);
        loadDialog.show();
    }

    /**
     * Loads a page of orders. Operation -1 is the initial load, -2 a pull-to-refresh
     * and 0 loading the next page.
     */
    public void loadData(final int operation) {
        // Initial load and refresh restart at page 0. Operation 0 keeps the counter so the next
        // page is requested.
        if (operation == -1 || operation == -2) {
            page = 0;
        }
        Map<String, String> params = new HashMap<>();

        String url;
        // The recycle and merge tabs use their own endpoints and send no order_status. Every other
        // tab uses the common list endpoint with its own status code, and a tab with no case here
        // sends none.
        if (orderStatus == OrderActivity.RECYCLE) {
            url = "https://app.shop.example/api/order/recyclelist/";
        } else if (orderStatus == OrderActivity.MERGE_ORDER) {
            url = "https://app.shop.example/api/order/ablemergelist/";
        } else {
            url = "https://app.shop.example/api/order/list/";
            switch (orderStatus) {
                case OrderActivity.ALL:
                    params.put("order_status", "0");
                    break;
                case OrderActivity.NO_PAYMENT:
                    params.put("order_status", "10");
                    break;
                case OrderActivity.TO_BE_SHIPPED:
                    params.put("order_status", "20");
                    break;
                case OrderActivity.RECEIPT_OF_GOODS:
                    params.put("order_status", "40");
                    break;
                case OrderActivity.TO_BE_EVALUATED:
                    params.put("order_status", "50");
                    break;
                case OrderActivity.AFTER_SALE:
                    params.put("order_status", "70");
                    break;
            }
        }
        // After a reset page is 0, so page=1 is sent. After one successful response, operation 0
        // sends page=2.
        params.put("page", String.valueOf(page + 1));

        // Page size 10. The list.size() < 10 checks below treat a shorter page as the last one.
        params.put("count", "10");
        VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("devuser","res == "+response);
                        if (activity == null || activity.isFinishing())
                            return;
                        List<OrderList> list = null;
                        // Incremented before parsing, so an empty or unparsable response still
                        // moves paging forward.
                        page++;
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            list = VolleyManager.getInstance().parseJson(response, new TypeToken<List<OrderList>>() {
                            });
                            // Every order from the recycle list is given status "60", whatever the
                            // server sent.
                            if (orderStatus == OrderActivity.RECYCLE && list != null && !list.isEmpty()) {
                                for (OrderList orderList : list) {
                                    orderList.setOrder_status(String.valueOf(60));
                                }
                            }
                        }
                        switch (operation) {
                            case 0:
                                if (list != null && list.size() != 0) {
                                    orders.addAll(list);
                                    // orders is extended before buildItems, which works out row
                                    // positions from orders.size().
                                    buildItems(list, 0);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty next page only marks the footer with state TheEnd; the
                                    // rows already shown are kept.
                                    loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                                }
                                break;
                            case -2:
                                // Stops the pull-to-refresh indicator whether or not any orders
                                // came back.
                                ptrFrame.refreshComplete();
                                if (list != null && list.size() != 0) {
                                    blankView.setVisibility(View.GONE);
                                    // A full page of 10 leaves loading more possible (state Loading).
                                    // Fewer than 10 marks the end (state TheEnd).
                                    if (list.size() < 10) {
                                        loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                                    } else {
                                        loadMoreFooter.setState(LoadMoreFooter.Loading);
                                    }
                                    // Old rows are replaced only when the refresh returned orders.
                                    // An empty refresh keeps them and shows the blank view over
                                    // the list.
                                    items.clear();
                                    orders.clear();
                                    orders.addAll(list);
                                    buildItems(list, -2);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    blankView.setVisibility(View.VISIBLE);
                                    blankView.setTipText("没有相关订单！");
                                    blankView.setActionGone();
                                    loadMoreFooter.setState(LoadMoreFooter.None);
                                }
                                break;
                            case -1:
                                // The full-screen loading layout is hidden only by the initial
                                // load.
                                loadingLayout.setVisibility(View.GONE);
                                if (list != null && list.size() != 0) {
                                    blankView.setVisibility(View.GONE);
                                    // Fewer than 10 results set footer state None; a full page leaves
                                    // the footer state unchanged.
                                    if (list.size() < 10) {
                                        loadMoreFooter.setState(LoadMoreFooter.None);
                                    }
                                    items.clear();
                                    orders.clear();
                                    orders.addAll(list);
                                    buildItems(list, -1);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    blankView.setVisibility(View.VISIBLE);
                                    blankView.setTipText("没有相关订单！");
                                    blankView.setActionGone();
                                    loadMoreFooter.setState(LoadMoreFooter.None);
                                }
                                break;
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // Done before the activity check, so the refresh indicator stops even when
                        // the rest of the error handling is skipped.
                        if (operation == -2)
                            ptrFrame.refreshComplete();
                        if (activity == null || activity.isFinishing() || error == null)
                            return;
                        ToastUtils.showShortToast(error.getErrMsg() == null ? "出异常了！" : error.getErrMsg());
                    }
                },
                "OrderFragment_loadData");
        activity.addVolleyTag("OrderFragment_loadData");
    }

    /**
     * Flattens each order into a header, one body per goods item and a footer.
     * Goods after the second one of an order are marked hidden.
     */
    private void buildItems(List<OrderList> list, int operation) {
        // Each order adds 1 header, one body per goods entry and 1 footer, so an order with 3
        // goods adds 5 rows.
        int size = list.size();
        // list has already been appended to orders, so its first entry sits at this index there.
        int orderOffset = orders.size() - size;
        // When appending, counting starts at the existing row count; otherwise items was just
        // cleared and counting starts at 0.
        int adapterPosition = 0;
        if (operation == 0) {
            adapterPosition = items.size();
        }
        for (int i = 0; i < size; i++) {
            OrderList orderList = list.get(i);
            OrderEntity.OrderHeader orderHeader = new OrderEntity.OrderHeader();
            orderHeader.setOrderId(orderList.getOrder_id());
            // position is the index within orders, not within list, the page just loaded.
            orderHeader.setPosition(orderOffset + i);
            orderHeader.setOrder_status(orderList.getOrder_status());
            orderHeader.setAdd_time(orderList.getAdd_time());
            orderHeader.setOrder_status_cn(orderList.getOrder_status_cn());
            orderHeader.setIs_presell(orderList.getIs_presell());
            items.add(orderHeader);
            List<GoodsList> subList = orderList.getGoods();
            int listSize = subList.size();
            int totalCount = 0;
            int unHideCount = 0;
            for (int j = 0; j < listSize; j++) {
                OrderEntity.OrderBody body = new OrderEntity.OrderBody();
                body.setPosition(orderOffset + i);
                GoodsList goodsList = subList.get(j);
                // A null goods entry still gets a body row but adds nothing to the counts.
                if (goodsList != null) {
                    // An empty goods_num counts as one item; otherwise the value is parsed, and a
                    // non-numeric value throws NumberFormatException.
                    if (TextUtils.isEmpty(goodsList.getGoods_num())) {
                        totalCount++;
                        // Only the first two goods (j 0 and 1) add to the visible count.
                        if (j < 2) {
                            unHideCount++;
                        }
                    } else {
                        totalCount += Integer.valueOf(goodsList.getGoods_num());
                        if (j < 2) {
                            unHideCount += Integer.valueOf(goodsList.getGoods_num());
                        }
                    }
                }
                body.setOrderId(orderList.getOrder_id());
                // Rows from the third goods entry on are marked hidden.
                body.setHide(j >= 2);
                body.setGoodsList(goodsList);
                body.setPay_end_time(orderList.getPay_end_time());
                items.add(body);
            }
            OrderEntity.OrderFooter orderFooter = new OrderEntity.OrderFooter();
            // For a first order with 4 goods starting from 0, adapterPosition goes 0 → 2,
            // start_hide_num is 4 and end_hide_num is 2, then it becomes 6. In items that order
            // takes rows 0 to 5, with its hidden bodies at 3 and 4.
            adapterPosition += 2;
            if (listSize > 2) {
                // The value is set only for orders with more than two goods. In the trace above it
                // is one more than the items index of the order's first hidden body.
                orderFooter.setStart_hide_num(adapterPosition + 2);
                orderFooter.setEnd_hide_num(listSize - 2);
            }
            adapterPosition += listSize;
            orderFooter.setPosition(orderOffset + i);
            orderFooter.setOrder_status(orderList.getOrder_status());
            orderFooter.setOrder_num(totalCount);
            orderFooter.setTotal_money(orderList.getTotal_money());
            // Goods numbers "1", "2", "3", "" give totalCount 7 and unHideCount 3, so 4 are
            // hidden. With two or fewer goods it is always 0.
            orderFooter.setHide_goods_num(listSize > 2 ? totalCount - unHideCount : 0);
            orderFooter.setComment_status(orderList.getComment_status());
            orderFooter.setOrder_id(orderList.getOrder_id());
            orderFooter.setOrder_sn(orderList.getOrder_sn());
            items.add(orderFooter);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager may call this before the view exists. The rootView check defers the load until
        // onCreateView calls this again, and clearing firstLoad limits it to one run.
        if (firstLoad && isVisibleToUser && rootView != null) {
            firstLoad = false;
            loadData(-1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For any other host, activity stays null.
        if (context instanceof OrderActivity) {
            activity = (OrderActivity) context;
        } else if (context instanceof OrderRecycleOrAfterSaleActivity) {
            activity = (OrderRecycleOrAfterSaleActivity) context;
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method name. Any non-null event
     * reloads from page 1, whatever status it carries.
     */
    public void onEventMainThread(OrderEvent event) {
        if (event != null) {
            loadData(-1);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With activity null, the loadData and mergeOrders callbacks return early instead of
        // updating views.
        activity = null;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops events from reaching a destroyed fragment. The adapter's timers are
        // cancelled before super.onDestroy runs.
        EventBus.getDefault().unregister(this);
        adapter.cancelTimers();
        super.onDestroy();
    }

}
