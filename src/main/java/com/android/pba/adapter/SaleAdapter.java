/*
 * Binds a list of orders to rows in one of two modes fixed by the constructor tag. In order-list
 * mode a row shows the summed goods quantity, a formatted total, a status-dependent action button
 * and a comment link. In after-sale mode a row shows a checkbox, and a tap or check sends the
 * order to ApplyServerActivity. Each row nests an UnScrollListView driven by an AccountAdapter
 * that shows only two goods until its footer is tapped; the positions map remembers expanded rows
 * across rebinds. The pay action shows the PayTypePopup built by setView and records lastPosition,
 * which payByType later reads. Confirming receipt goes through a TipDialog, then a Volley request,
 * then a broadcast.
 */
package com.android.pba.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ApplyServerActivity;
import com.android.pba.activity.MineOrderActivity;
import com.android.pba.activity.OrderCommentActivity;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.OrderList;
import com.android.pba.module.order.OrderDetailActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.PayTypePopup;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PayTypeListener so that the popup built in setView reports the chosen pay type back
 * to payByType.
 */
public class SaleAdapter extends BaseAdapter implements PayTypePopup.PayTypeListener {
    private static final String TAG = SaleAdapter.class.getSimpleName();
    /**
     * ORDER_LIST and ORDER_INFO_TAG both equal 1, so either selects order-list mode. For a tag
     * other than 1 or 3, getCount returns 0 and no row is bound.
     */
    public static final int ORDER_LIST = 1;
    public static final int ORDER_INFO_TAG = 1;
    public static final int AFTER_SALE = 3;
    /**
     * Fixed at construction, and checked by both getCount and getView to pick the binding branch.
     */
    private int tag;
    private List<OrderList> orderlist;
    private Context context;
    /**
     * Last checked box in after-sale mode, kept so that checking another box can uncheck it and
     * keep the choice single.
     */
    private CheckBox mCheckBox;// 单选框对象
    /**
     * Order last picked by checkbox or row tap in after-sale mode. It stays null until one is
     * picked, which is what getOrderList then returns.
     */
    private OrderList mOrderList;
    /**
     * Built only in setView and null until it runs. The order-list pay action calls show() on it,
     * so setView must come first.
     */
    private PayTypePopup mPayPopupWindow;
    /**
     * Row position as a decimal string mapped to the AccountAdapter first created for it. Entries
     * are put only when the key is absent, so a later adapter for the same position does not
     * replace the first. The live map is exposed by getAdapterCaches.
     */
    private Map<String, AccountAdapter> adapters = new HashMap<String, AccountAdapter>(); // 内部的goods
                                                                                          // adapter缓存
    private int lastPosition;// 上次操作的位置
    /**
     * Two fixed decimals, so a total of "12.5" is shown as "12.50" and "3" as "3.00".
     */
    private DecimalFormat format;
    private LoadDialog mLoadDialog;
    /**
     * Marks rows whose goods list has been expanded; key and value are both the position string.
     * For example, tapping the footer on row 3 stores "3"->"3", and later binds of row 3 then take
     * the full-list branch.
     */
    private HashMap<String, String> positions = new HashMap<>();
    /**
     * Replaced on each confirmGoods call, so the sure-button listener always dismisses the dialog
     * that was just shown.
     */
    private TipDialog mTipDialog;

    /**
     * The list reference is stored as given, not copied. Changes the caller makes to that list
     * show up after notifyDataSetChanged.
     */
    public SaleAdapter(Context context, List<OrderList> orderlist, int tag) {
        this.context = context;
        this.tag = tag;
        this.orderlist = orderlist;
        this.format = new DecimalFormat("0.00");
        mLoadDialog = new LoadDialog(context, R.style.loading_dialog_themes);
    }

    /**
     * Returns the live cache itself, so callers see and can change the same map getView fills.
     */
    public Map<String, AccountAdapter> getAdapterCaches() {
        return adapters;
    }

    /**
     * Must be called before a pay-status button is tapped, since that click path calls show() on
     * the popup created here.
     */
    public void setView(View v) {
        mPayPopupWindow = new PayTypePopup(context, v);
        mPayPopupWindow.setListener(this);
    }

    /**
     * 设置单选框选中样式
     * 
     * @param checkBox
     */
    private void setCheckBoxSelector(CheckBox checkBox, int position) {
        // Unchecks the previous box before checking the new one. Only one row stays checked, and
        // the false event this fires on the old box is ignored by the row listener.
        if (mCheckBox != null) {
            mCheckBox.setChecked(false);
        }
        checkBox.setChecked(true);
        mCheckBox = checkBox;

        // The order number is validated before the order id; each failure only shows a toast and
        // leaves the screen open.
        mOrderList = orderlist.get(position);
        if (TextUtils.isEmpty(mOrderList.getOrder_sn())) {
            // 无效订单编号
            ToastUtils.showShortToast("无效的订单编号~");
        } else if (TextUtils.isEmpty(mOrderList.getOrder_id())) {
            // 无效订单id
            ToastUtils.showShortToast("请选个订单~");
        } else {
            // Reached only when both fields are non-empty. The host is finished after starting the
            // page, so the cast requires the context to be an Activity.
            Intent intent = new Intent(context, ApplyServerActivity.class);
            intent.putExtra("order_id", mOrderList.getOrder_id());
            intent.putExtra("order_sn", mOrderList.getOrder_sn());
            ((Activity) context).startActivity(intent);
            ((Activity) context).finish();
        }
    }

    /**
     * Returns the order last picked in after-sale mode, or null if none has been picked yet.
     */
    public OrderList getOrderList() {
        return mOrderList;
    }

    /**
     * Caches one row's child views on the inflated view's tag, so findViewById runs only when a
     * row is inflated and not on each recycle.
     */
    static class ViewHolder {
        UnScrollListView goodsListView;
        TextView orderStyle;
        TextView orderStatus;
        TextView orderTime;
        TextView applyTime;
        TextView num;
        TextView money;
        TextView numSecondary;
        TextView moneySecondary;
        TextView footText;
        LinearLayout footLayout;
        LinearLayout contentLayout;
        Button actionButton;
        CheckBox selectCheckBox;
        TextView commentView;
    }

    /**
     * Wraps the text in a black font span and appends a pink presell label only when isPresell is
     * exactly 1. Any other value, including 0 or 2, adds nothing.
     */
    private Spanned setTextHtml(String text, int isPresell) {
        String blackText = "<font color='#000000'>" + text + "</font>";
        blackText += isPresell == 1 ? "<font color='#ff498c'>【预售商品】</font>" : "";
        return Html.fromHtml(blackText);
    }

    @Override
    public int getCount() {
        int ret = 0;
        // Only order-list mode guards against a null list; a null list there counts as zero rows.
        if (tag == ORDER_LIST) {
            if (orderlist != null) {
                ret = orderlist.size();
            }
        } else if (tag == AFTER_SALE) {
            ret = orderlist.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int index) {
        return orderlist.get(index);
    }

    /**
     * The row position doubles as the id, so ids are not stable across reordering of the list.
     */
    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * The sure button dismisses the dialog before starting the request, so the loading dialog from
     * doOverOrder does not sit under the tip.
     */
    private void confirmGoods(final String orderId, final int position) {
        mTipDialog = new TipDialog(context);
        mTipDialog.setTip("您确定确认收货?");
        mTipDialog.setSureListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipDialog.dismiss();
                doOverOrder(orderId, position);
            }
        });
        mTipDialog.show();
    }

    @Override
    public View getView(final int position, View convetView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates only when no view is being recycled; otherwise the holder stored on the tag is
        // reused, and every field below must be reset for the new order.
        if (convetView == null) {
            holder = new ViewHolder();
            convetView = LayoutInflater.from(context).inflate(R.layout.adapter_after_sale, null);
            holder.goodsListView = (UnScrollListView) convetView.findViewById(R.id.order_list);
            holder.orderStyle = (TextView) convetView.findViewById(R.id.order_style);
            holder.orderStatus = (TextView) convetView.findViewById(R.id.order_style_);
            holder.orderTime = (TextView) convetView.findViewById(R.id.order_time);
            holder.num = (TextView) convetView.findViewById(R.id.num);
            holder.money = (TextView) convetView.findViewById(R.id.money);
            holder.numSecondary = (TextView) convetView.findViewById(R.id.num_);
            holder.moneySecondary = (TextView) convetView.findViewById(R.id.money_);
            holder.applyTime = (TextView) convetView.findViewById(R.id.apply_time);
            holder.footText = (TextView) convetView.findViewById(R.id.foot);
            holder.footLayout = (LinearLayout) convetView.findViewById(R.id.foot_layout);
            holder.contentLayout = (LinearLayout) convetView.findViewById(R.id.layout_2);
            holder.selectCheckBox = (CheckBox) convetView.findViewById(R.id.select_checkbox);
            holder.actionButton = (Button) convetView.findViewById(R.id.btn2);
            holder.commentView = (TextView) convetView.findViewById(R.id.tv_comment);
            convetView.setTag(holder);
        } else {
            holder = (ViewHolder) convetView.getTag();
        }
        if (tag == ORDER_LIST) {
            final OrderList order = orderlist.get(position);
            holder.selectCheckBox.setVisibility(View.GONE);
            // An empty add time is shown as a blank string, and TimeFormatUtil is not called with
            // it.
            holder.orderTime.setText(TextUtils.isEmpty(order.getAdd_time()) ? "" : TimeFormatUtil
                    .formatFullDateTime(order.getAdd_time()));
            // Shows the readable status text, with the presell tag appended through setTextHtml.
            holder.orderStatus.setText(TextUtils.isEmpty(order.getOrder_status_cn()) ? "" : setTextHtml(
                    order.getOrder_status_cn(), order.getIs_presell()));
            // Shows the sum of each item's goods_num, not the number of items; after-sale mode
            // shows the item count instead.
            holder.num.setText(doGetSum(order.getGoods()));
            // An empty total shows "￥0.00"; otherwise it is parsed and formatted, so "12.5"
            // becomes "￥12.50". A non-numeric value throws NumberFormatException from parseDouble.
            holder.money.setText(TextUtils.isEmpty(order.getTotal_money()) ? "￥0.00" : "￥"
                    + format.format(Double.parseDouble(order.getTotal_money())));
            // The action button and comment link appear only when a status is present and it is
            // not "70"; otherwise the else branch hides both.
            if (!TextUtils.isEmpty(order.getOrder_status())
                    && !order.getOrder_status().equals(String.valueOf(70))) {

                holder.actionButton.setVisibility(View.VISIBLE);
                // The button label comes from TextFormatUtils for the raw status code.
                holder.actionButton.setText(TextFormatUtils.getAfterSaleStatusText(order.getOrder_status()));
                holder.actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dispatches on the raw status string. "10" or "15" shows the pay popup,
                        // but only when hosted by MineOrderActivity. "40" asks to confirm receipt.
                        // "20", "30", "35" and "50" open ApplyServerActivity without finishing the
                        // host. Any other code does nothing.
                        if (order.getOrder_status().equals(String.valueOf(10))
                                || order.getOrder_status().equals(String.valueOf(15))) {
                            if (context instanceof MineOrderActivity) {
                                mPayPopupWindow.show();
                                // Recorded after the popup is shown; payByType reads this position
                                // when the user picks a pay type.
                                lastPosition = position;
                            }
                        } else if (order.getOrder_status().equals(String.valueOf(40))) {
                            // 确认收货
                            confirmGoods(order.getOrder_id(), position);
                        } else if (order.getOrder_status().equals(String.valueOf(20))
                                || order.getOrder_status().equals(String.valueOf(30))
                                || order.getOrder_status().equals(String.valueOf(35))
                                || order.getOrder_status().equals(String.valueOf(50))) {
                            Intent intent = new Intent(context, ApplyServerActivity.class);
                            intent.putExtra("order_id", order.getOrder_id());
                            intent.putExtra("order_sn", order.getOrder_sn());
                            context.startActivity(intent);

                        } else if (order.getOrder_status().equals(String.valueOf(70))) {

                        }
                    }
                });

                // 1：能评论
                if (order.getComment_status() == 1) {

                    holder.commentView.setVisibility(View.VISIBLE);
                    holder.commentView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent in = new Intent(context, OrderCommentActivity.class);
                            // The goods list is passed as a Serializable extra, so the list object
                            // must implement Serializable or the cast throws.
                            in.putExtra("goods_list", (Serializable) order.getGoods());
                            in.putExtra("order_id", order.getOrder_id());
                            context.startActivity(in);

                        }
                    });

                } else {
                    // Hidden explicitly because a recycled row may still show the link from an
                    // earlier order.
                    holder.commentView.setVisibility(View.GONE);
                }
            } else {
                // Both views are hidden because a recycled row may still show them from an earlier
                // order.
                holder.actionButton.setVisibility(View.GONE);
                holder.commentView.setVisibility(View.GONE);
            }
            // More than two goods means the row starts collapsed to two items with a footer,
            // unless positions marks it as expanded.
            if (order.getGoods().size() > 2) {
                String ret = positions.get(String.valueOf(position));
                // Expanded rows show every item and no footer.
                if (ret != null && ret.equals(String.valueOf(position))) {
                    Logger.logInfo(TAG, "---- " + ret + " / " + position + " / " + order.getOrder_id());
                    // A null adapter means the row was just inflated; otherwise the holder's
                    // adapter is reused and its data swapped, because the recycled row may have
                    // shown another order.
                    if (holder.goodsListView.getAdapter() == null) {
                        final AccountAdapter adapter = new AccountAdapter(context, 2, order.getGoods());
                        // Only the first adapter for a position is cached; a later one for the
                        // same position is not stored.
                        if (!adapters.containsKey(String.valueOf(position))) {
                            adapters.put(String.valueOf(position), adapter);
                        }
                        holder.goodsListView.setAdapter(adapter);
                        adapter.setOrderNo(order.getOrder_sn());
                        adapter.setOrderId(order.getOrder_id());
                        adapter.setFeedbackID(order.getFeedback_id());
                        adapter.setOrderState(order.getOrder_status());
                        adapter.setPosition(position);
                        adapter.setPresell(order.getIs_presell());
                        // The pay end time is set only for status "10" or "15"; for other statuses
                        // it is left as it was.
                        if (order.getOrder_status().equals(String.valueOf(10))
                                || order.getOrder_status().equals(String.valueOf(15))) {
                            adapter.setPayEndTime(order.getPay_end_time());
                        }
                    } else {
                        AccountAdapter adapter = (AccountAdapter) holder.goodsListView.getAdapter();
                        adapter.updateDatas(2, order.getGoods());
                        adapter.notifyDataSetChanged();
                        adapter.setOrderNo(order.getOrder_sn());
                        adapter.setOrderId(order.getOrder_id());
                        adapter.setFeedbackID(order.getFeedback_id());
                        adapter.setOrderState(order.getOrder_status());
                        adapter.setPosition(position);
                        adapter.setPresell(order.getIs_presell());
                        if (order.getOrder_status().equals(String.valueOf(10))
                                || order.getOrder_status().equals(String.valueOf(15))) {
                            adapter.setPayEndTime(order.getPay_end_time());
                        }
                    }
                    // The footer is hidden because the full list is already shown.
                    holder.footLayout.setVisibility(View.GONE);
                } else {
                    // The size is at least three here, so indices 0 and 1 always exist; a new
                    // two-item list is built on each bind.
                    final List<GoodsList> subGoods = new ArrayList<GoodsList>();
                    for (int i = 0; i < 2; i++) {
                        subGoods.add(order.getGoods().get(i));
                    }

                    if (holder.goodsListView.getAdapter() == null) {
                        AccountAdapter adapter = new AccountAdapter(context, 2, subGoods);
                        holder.goodsListView.setAdapter(adapter);
                        if (!adapters.containsKey(String.valueOf(position))) {
                            adapters.put(String.valueOf(position), adapter);
                        }

                        adapter.setOrderNo(order.getOrder_sn());
                        adapter.setOrderId(order.getOrder_id());
                        adapter.setFeedbackID(order.getFeedback_id());
                        adapter.setOrderState(order.getOrder_status());
                        adapter.setPosition(position);
                        adapter.setPresell(order.getIs_presell());
                        if (order.getOrder_status().equals(String.valueOf(10))
                                || order.getOrder_status().equals(String.valueOf(15))) {
                            adapter.setPayEndTime(order.getPay_end_time());
                        }
                    } else {
                        AccountAdapter adapter = (AccountAdapter) holder.goodsListView.getAdapter();
                        adapter.updateDatas(2, subGoods);
                        adapter.notifyDataSetChanged();
                        adapter.setOrderNo(order.getOrder_sn());
                        adapter.setOrderId(order.getOrder_id());
                        adapter.setFeedbackID(order.getFeedback_id());
                        adapter.setOrderState(order.getOrder_status());
                        adapter.setPosition(position);
                        adapter.setPresell(order.getIs_presell());
                        if (order.getOrder_status().equals(String.valueOf(10))
                                || order.getOrder_status().equals(String.valueOf(15))) {
                            adapter.setPayEndTime(order.getPay_end_time());
                        }
                    }
                    // Final copies let the footer listener reach this row's views after getView
                    // returns.
                    final LinearLayout footLayout = holder.footLayout;
                    final ListView listView = holder.goodsListView;
                    // Grows subGoods in place to the full list, which is the list just handed to
                    // the inner adapter, then refreshes it. It also records the position, so later
                    // binds of this row take the expanded branch.
                    holder.footLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subGoods.clear();
                            subGoods.addAll(order.getGoods());
                            ((AccountAdapter) listView.getAdapter()).notifyDataSetChanged();
                            footLayout.setVisibility(View.GONE);
                            positions.put(String.valueOf(position), String.valueOf(position));
                        }
                    });
                    holder.footLayout.setVisibility(View.VISIBLE);
                    // Counts the hidden items; for example, five goods gives "显示其余3件商品".
                    holder.footText.setText("显示其余" + (order.getGoods().size() - 2) + "件商品");
                }
            } else {
                // With two goods or fewer, the whole list is shown and the footer is hidden.
                if (holder.goodsListView.getAdapter() == null) {
                    AccountAdapter adapter = new AccountAdapter(context, 2, order.getGoods());
                    holder.goodsListView.setAdapter(adapter);
                    if (!adapters.containsKey(String.valueOf(position))) {
                        adapters.put(String.valueOf(position), adapter);
                    }

                    adapter.setOrderNo(order.getOrder_sn());
                    adapter.setOrderId(order.getOrder_id());
                    adapter.setFeedbackID(order.getFeedback_id());
                    adapter.setOrderState(order.getOrder_status());
                    adapter.setPosition(position);
                    adapter.setPresell(order.getIs_presell());
                    if (order.getOrder_status().equals(String.valueOf(10))
                            || order.getOrder_status().equals(String.valueOf(15))) {
                        adapter.setPayEndTime(order.getPay_end_time());
                    }
                } else {
                    AccountAdapter adapter = (AccountAdapter) holder.goodsListView.getAdapter();
                    adapter.updateDatas(2, order.getGoods());
                    adapter.notifyDataSetChanged();
                    adapter.setOrderNo(order.getOrder_sn());
                    adapter.setOrderId(order.getOrder_id());
                    adapter.setFeedbackID(order.getFeedback_id());
                    adapter.setOrderState(order.getOrder_status());
                    adapter.setPosition(position);
                    adapter.setPresell(order.getIs_presell());
                    if (order.getOrder_status().equals(String.valueOf(10))
                            || order.getOrder_status().equals(String.valueOf(15))) {
                        adapter.setPayEndTime(order.getPay_end_time());
                    }
                }
                holder.footLayout.setVisibility(View.GONE);
            }

            // Passes order_id and feed_back_id extras to Navigator.startActivityIfNetworkAvailable
            // to open OrderDetailActivity.
            convetView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Navigator.startActivityIfNetworkAvailable(context, OrderDetailActivity.class, "order_id",
                            order.getOrder_id(), "feed_back_id", order.getFeedback_id());
                }
            });
        } else if (tag == AFTER_SALE) {
            // The checkbox is shown only in this mode; order-list mode hides it.
            final OrderList orderList = orderlist.get(position);
            holder.selectCheckBox.setVisibility(View.VISIBLE);
            holder.orderTime.setText(TextUtils.isEmpty(orderList.getAdd_time()) ? "" : TimeFormatUtil
                    .formatFullDateTime(orderList.getAdd_time()));
            // The status uses getPayStatusText on the raw code, with no presell label.
            holder.orderStatus.setText(TextUtils.isEmpty(orderList.getOrder_status()) ? "" : TextFormatUtils
                    .getPayStatusText(orderList.getOrder_status()));
            // Shows the number of goods entries, not the sum of their quantities.
            int goodsNum = orderList.getGoods().size();
            holder.num.setText(String.valueOf(goodsNum));
            // The total is shown as given, without parsing or formatting; when empty, only "￥" is
            // shown.
            holder.money.setText(TextUtils.isEmpty(orderList.getTotal_money()) ? "￥" : "￥"
                    + orderList.getTotal_money());
            // This mode never offers the status action button.
            holder.actionButton.setVisibility(View.GONE);
            // Same collapse and expand rules as order-list mode, but the presell flag and pay end
            // time are not passed to the inner adapter.
            if (orderList.getGoods().size() > 2) {
                String ret = positions.get(String.valueOf(position));
                if (ret != null && ret.equals(String.valueOf(position))) {
                    Logger.logInfo(TAG, "---- " + ret + " / " + position + " / " + orderList.getOrder_id());
                    if (holder.goodsListView.getAdapter() == null) {
                        AccountAdapter adapter = new AccountAdapter(context, 2, orderList.getGoods());
                        if (!adapters.containsKey(String.valueOf(position))) {
                            adapters.put(String.valueOf(position), adapter);
                        }
                        holder.goodsListView.setAdapter(adapter);
                        adapter.setOrderNo(orderList.getOrder_sn());
                        adapter.setOrderId(orderList.getOrder_id());
                        adapter.setFeedbackID(orderList.getFeedback_id());
                        adapter.setOrderState(orderList.getOrder_status());
                        adapter.setPosition(position);
                    } else {
                        AccountAdapter adapter = (AccountAdapter) holder.goodsListView.getAdapter();
                        adapter.updateDatas(2, orderList.getGoods());
                        adapter.notifyDataSetChanged();
                        adapter.setOrderNo(orderList.getOrder_sn());
                        adapter.setOrderId(orderList.getOrder_id());
                        adapter.setFeedbackID(orderList.getFeedback_id());
                        adapter.setOrderState(orderList.getOrder_status());
                        adapter.setPosition(position);
                    }
                    holder.footLayout.setVisibility(View.GONE);
                } else {
                    // The size is at least three here, so the first two entries always exist.
                    final List<GoodsList> subGoods = new ArrayList<GoodsList>();
                    for (int i = 0; i < 2; i++) {
                        subGoods.add(orderList.getGoods().get(i));
                    }
                    if (holder.goodsListView.getAdapter() == null) {
                        final AccountAdapter adapter = new AccountAdapter(context, 2, subGoods);
                        holder.goodsListView.setAdapter(adapter);
                        if (!adapters.containsKey(String.valueOf(position))) {
                            adapters.put(String.valueOf(position), adapter);
                        }
                        adapter.setOrderNo(orderList.getOrder_sn());
                        adapter.setOrderId(orderList.getOrder_id());
                        adapter.setFeedbackID(orderList.getFeedback_id());
                        adapter.setOrderState(orderList.getOrder_status());
                        adapter.setPosition(position);
                    } else {
                        AccountAdapter adapter = (AccountAdapter) holder.goodsListView.getAdapter();
                        adapter.updateDatas(2, subGoods);
                        adapter.notifyDataSetChanged();
                        adapter.setOrderNo(orderList.getOrder_sn());
                        adapter.setOrderId(orderList.getOrder_id());
                        adapter.setFeedbackID(orderList.getFeedback_id());
                        adapter.setOrderState(orderList.getOrder_status());
                        adapter.setPosition(position);
                    }
                    final LinearLayout footLayout = holder.footLayout;
                    final ListView listView = holder.goodsListView;
                    // Expands in place, as in order-list mode, and records the position so the row
                    // stays expanded when rebound.
                    holder.footLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subGoods.clear();
                            subGoods.addAll(orderList.getGoods());
                            ((AccountAdapter) listView.getAdapter()).notifyDataSetChanged();
                            footLayout.setVisibility(View.GONE);
                            positions.put(String.valueOf(position), String.valueOf(position));
                        }
                    });
                    holder.footLayout.setVisibility(View.VISIBLE);
                    // For example, four goods gives "显示其余2件商品".
                    holder.footText.setText("显示其余" + (orderList.getGoods().size() - 2) + "件商品");
                }
            } else {
                if (holder.goodsListView.getAdapter() == null) {
                    AccountAdapter adapter = new AccountAdapter(context, 2, orderList.getGoods());
                    if (!adapters.containsKey(String.valueOf(position))) {
                        adapters.put(String.valueOf(position), adapter);
                    }
                    holder.goodsListView.setAdapter(adapter);
                    adapter.setOrderNo(orderList.getOrder_sn());
                    adapter.setOrderId(orderList.getOrder_id());
                    adapter.setFeedbackID(orderList.getFeedback_id());
                    adapter.setOrderState(orderList.getOrder_status());
                    adapter.setPosition(position);
                } else {
                    AccountAdapter adapter = (AccountAdapter) holder.goodsListView.getAdapter();
                    adapter.updateDatas(2, orderList.getGoods());
                    adapter.notifyDataSetChanged();
                    adapter.setOrderNo(orderList.getOrder_sn());
                    adapter.setOrderId(orderList.getOrder_id());
                    adapter.setFeedbackID(orderList.getFeedback_id());
                    adapter.setOrderState(orderList.getOrder_status());
                    adapter.setPosition(position);
                }
                // Two goods or fewer are shown in full, so no footer is needed.
                holder.footLayout.setVisibility(View.GONE);
            }

            // 单击进入售后申请页
            convetView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeats the checks in setCheckBoxSelector without touching any checkbox. It
                    // also records the tapped order, so getOrderList returns it afterwards.
                    mOrderList = orderlist.get(position);
                    if (TextUtils.isEmpty(mOrderList.getOrder_sn())) {
                        // 无效订单编号
                        ToastUtils.showShortToast("无效的订单编号~");
                    } else if (TextUtils.isEmpty(mOrderList.getOrder_id())) {
                        // 无效订单id
                        ToastUtils.showShortToast("请选个订单~");
                    } else {
                        // Finishes the host after starting the apply page, so the context must be
                        // an Activity.
                        Intent intent = new Intent(context, ApplyServerActivity.class);
                        intent.putExtra("order_id", mOrderList.getOrder_id());
                        intent.putExtra("order_sn", mOrderList.getOrder_sn());
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).finish();
                    }
                }
            });

            // 单选框的事件监听
            final CheckBox checkBox = holder.selectCheckBox;
            // Reacts only to a box becoming checked. The false event raised when
            // setCheckBoxSelector unchecks the previous box does nothing.
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        setCheckBoxSelector(checkBox, position);
                    }
                }
            });
        }
        return convetView;
    }

    /**
     * 计算总的商品数量
     * 
     * @param goodsList
     */
    private String doGetSum(List<GoodsList> goodsList) {
        // A null list gives "0".
        String ret = "0";
        if (goodsList != null) {
            int goodsSum = 0;
            int len = goodsList.size();
            for (int i = 0; i < len; i++) {
                int num;
                String strNum = goodsList.get(i).getGoods_num();
                // An empty goods_num counts as 0. For example, "2", "" and "3" sum to "5". A
                // non-numeric value throws NumberFormatException.
                num = Integer.parseInt(TextUtils.isEmpty(strNum) ? "0" : goodsList.get(i).getGoods_num());
                goodsSum += num;
            }
            ret = String.valueOf(goodsSum);
        }
        return ret;
    }

    /**
     * 确认收货
     * 
     * @param orderId
     */
    private void doOverOrder(String orderId, final int position) {
        // Sends order_id with order_status "fin_order" as a GET request. The loading dialog shows
        // until either callback dismisses it.
        mLoadDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("order_status", "fin_order");
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/order/updatestatus/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String info) {
                        // The response body is ignored. The adapter's list is not changed here;
                        // the broadcast carries the row position with state 50 and type 1 to any
                        // receiver.
                        mLoadDialog.dismiss();
                        ToastUtils.showShortToast("成功确认收货");
                        Intent intent = new Intent("com.order.refresh_acion");
                        intent.putExtra("position", position);
                        intent.putExtra("state", 50);
                        intent.putExtra("type", 1);
                        context.sendBroadcast(intent);
                        
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // Shows the error's own message when it has one; otherwise it falls back
                        // to a fixed failure text.
                        mLoadDialog.dismiss();
                        String errMsg = error.getErrMsg();
                        ToastUtils.showShortToast(!TextUtils.isEmpty(errMsg) ? error.getErrMsg() : "确认收货失败");
                    }
                }, TAG);
    }

    /**
     * Called by the popup with the chosen type. 0 passes the whole order at lastPosition to
     * doPayByWeixin, 1 passes only its id to doPayByAlipay, and other values are ignored. The cast
     * requires the context to be MineOrderActivity, which is the only host for which the button
     * path shows the popup.
     */
    @Override
    public void payByType(int payType) {
        switch (payType) {
        case 0:
            ((MineOrderActivity) context).doPayByWeixin(orderlist.get(lastPosition), lastPosition);
            break;
        case 1:
            ((MineOrderActivity) context).doPayByAlipay(orderlist.get(lastPosition).getOrder_id(), lastPosition);
            break;
        default:
            break;
        }
    }
}
