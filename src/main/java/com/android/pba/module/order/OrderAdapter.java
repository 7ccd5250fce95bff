/*
 * Renders a flattened order list where each order appears as a header row, one goods row per item
 * and a footer row, and the view type comes from the runtime class of each entry. Binding fills
 * each row from its entity, and numeric order status codes decide the footer button labels, styles
 * and actions. Clicks go to an OrderActionListener. Two maps outlive recycling: the orders ticked
 * in merge mode, and one payment countdown timer per goods row, which is pointed at whichever view
 * shows that row. Timers keep running until they finish or cancelTimers is called.
 */
package com.android.pba.module.order;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ApplyServerActivity;
import com.android.pba.activity.LogisticActivity;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.OrderEntity;
import com.android.pba.entity.event.OrderEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.AppConfig;
import com.android.pba.util.AppUtils;
import com.android.pba.util.Navigator;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.view.SmoothCheckBox;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list holds OrderEntity.OrderHeader, OrderBody and OrderFooter objects in display order. Each
 * row stores the position value that its listener callbacks report.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    /**
     * Callbacks mostly receive the entity's own getPosition() value, not the adapter position.
     * onRemindShip is the exception: it receives the adapter position captured when the footer was
     * bound.
     */
    public interface OrderActionListener {
        void onCancel(int position);
        void onRemindShip(int position);
        void onViewLogistics(int position);
        void onConfirmReceipt(int position);
        void onViewComments(int position);
        void onPayOrder(int position);
        void onApplyServer(int position);
        void onDeleteOrder(int position);
        void onItemClick(int position);
        void onSelectionChanged(boolean isChecked, String orderId);
    }

    /**
     * Keyed by order ID. Only true is ever stored, so a missing key means unticked; the state
     * survives view recycling because it lives here and not in the checkbox.
     */
    private Map<String, Boolean> selectedOrders = new HashMap<>();
    /**
     * One timer per goods row, keyed by order ID + goods ID + goods type. A timer removes its own
     * entry in onFinish.
     */
    private Map<String, OrderCountdownTimer> timers = new HashMap<>();
    private Context context;
    /**
     * Compared against OrderActivity constants. It decides whether the merge checkbox shows, which
     * lists get payment countdowns, the fallback status text, and whether a finished countdown
     * posts an event.
     */
    private int orderType;
    /**
     * The list is kept as given and read by position. expandHiddenGoods changes the hide flag on
     * its body entries in place.
     */
    private List<Object> items;
    private OrderActionListener listener;

    public OrderAdapter(Context context, int orderType, List<Object> items) {
        this.context = context;
        this.orderType = orderType;
        this.items = items;
    }

    /**
     * 0 inflates the header layout and 1 the goods layout. Every other value, including the -1
     * that getItemViewType returns for unknown objects, gets the footer layout.
     */
    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_content_header, parent, false);
        } else if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_goods_list, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_content_footer, parent, false);
        }
        return new OrderViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        Object item = items.get(position);
        // A null entry leaves the recycled view showing whatever it was last bound to.
        if (item == null) {
            return;
        }

        switch (getItemViewType(position)) {
            case 0: {
                final OrderEntity.OrderHeader header = (OrderEntity.OrderHeader) item;

                if (orderType == OrderActivity.MERGE_ORDER) {
                    holder.mergeCheckBox.setVisibility(View.VISIBLE);
                    // The old listener is removed before setChecked, so the programmatic check
                    // does not fire the callback of the header this view was last bound to and
                    // alter selectedOrders or notify the listener.
                    holder.mergeCheckBox.setOnCheckedChangeListener(null);
                    if (selectedOrders.get(header.getOrderId()) == null) {
                        holder.mergeCheckBox.setChecked(false);
                    } else {
                        holder.mergeCheckBox.setChecked(true);
                    }
                    // The new listener captures this header. Ticking stores true under its order
                    // ID and unticking removes the key, which keeps absence as the only unticked
                    // state.
                    holder.mergeCheckBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                            if (isChecked) {
                                selectedOrders.put(header.getOrderId(), true);
                            } else {
                                selectedOrders.remove(header.getOrderId());
                            }
                            if (listener != null) {
                                listener.onSelectionChanged(isChecked, header.getOrderId());
                            }
                        }
                    });
                } else {
                    holder.mergeCheckBox.setVisibility(View.GONE);
                }

                setStatusText(header.getOrder_status(), header.getOrder_status_cn(), holder.stateText, header.getIs_presell());
                // A null add time shows empty text instead of reaching the formatter.
                holder.timeText.setText(header.getAdd_time() == null ? "" : TimeFormatUtil.formatDashFullDateTime(header.getAdd_time()));

                // Reports the position stored in the header entity, not the holder position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(header.getPosition());
                        }
                    }
                });

                if (!TextUtils.isEmpty(header.getOrder_status()) && header.getOrder_status().equals("")) {
                    long timeDiff = TimeFormatUtil.getRemainingTrialSeconds(header.getAdd_time());
                    if (timeDiff > 0 && !TextUtils.isEmpty(TimeFormatUtil.formatExpiryLabel(timeDiff))) {
                        holder.overTimeText.setText("" + TimeFormatUtil.formatExpiryLabel(timeDiff) + "");
                    }
                }
                break;
            }
            case 1: {
                final OrderEntity.OrderBody body = (OrderEntity.OrderBody) item;
                GoodsList goods = body.getGoodsList();
                if (goods != null) {
                    // Reads the previous entry, so a goods row must never be at index 0. The first
                    // goods row after a header hides its top divider; for [H, B, B, F], index 1
                    // hides it and index 2 shows it.
                    if (OrderEntity.OrderHeader.class.isInstance(items.get(position - 1))) {
                        holder.goodsTopLine.setVisibility(View.GONE);
                    } else {
                        holder.goodsTopLine.setVisibility(View.VISIBLE);
                    }

                    ImageLoader.getInstance().displayImage(context, goods.getOutside_view(), holder.goodsImage);

                    // The title is left empty only when the type, the name and the points flag are
                    // all empty.
                    holder.goodsNameText.setText((TextUtils.isEmpty(goods.getType()) &&
                            TextUtils.isEmpty(goods.getGoods_name()) &&
                            TextUtils.isEmpty(goods.getIs_point()))
                            ? "" : AppUtils.buildLabeledTitle(goods.getGoods_name(), goods.getType()));

                    // One branch shows the points cost followed by the integral label. The others
                    // show the unit price times the quantity; one of them uses finally_pay instead
                    // of shop_price when finally_pay is present.
                    String goodsType = goods.getType();
                    if ("".equals(goodsType)) {
                        holder.goodsPriceText.setText(TextUtils.isEmpty(goods.getCost_point()) ? ""
                                : "" + goods.getCost_point() + context.getString(R.string.integral));
                    } else if ("".equals(goodsType)) {
                        holder.goodsPriceText.setText("" + AppUtils.multiplyPrice(goods.getShop_price(), goods.getGoods_num()));
                    } else if ("".equals(goodsType)) {
                        holder.goodsPriceText.setText("" + AppUtils.multiplyPrice(
                                TextUtils.isEmpty(goods.getFinally_pay()) ? goods.getShop_price() : goods.getFinally_pay(),
                                goods.getGoods_num()));
                    } else {
                        holder.goodsPriceText.setText("" + AppUtils.multiplyPrice(goods.getShop_price(), goods.getGoods_num()));
                    }

                    // The text set by whichever branch ran is read back and styled by SpanUtil in
                    // one place, so every branch ends with the same decimal styling.
                    String priceText = holder.goodsPriceText.getText().toString();
                    holder.goodsPriceText.setText(SpanUtil.styleDecimalPrice(priceText));

                    String colorName = goods.getColor_name();
                    // The colour is blanked when it is empty or equals the no_color or no string
                    // resources.
                    holder.goodsColorText.setText((TextUtils.isEmpty(colorName) || "".equals(colorName)
                            || context.getString(R.string.no_color).equals(colorName)
                            || context.getString(R.string.no).equals(colorName)) ? ""
                            : colorName);

                    String goodsNum = goods.getGoods_num();
                    String countText = TextUtils.isEmpty(goodsNum) ? "" : goodsNum;
                    holder.goodsCountText.setText(countText);

                    // Rows folded under a footer stay bound but hidden until expandHiddenGoods
                    // clears their flag.
                    holder.goodsLayout.setVisibility(body.isHide() ? View.GONE : View.VISIBLE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(body.getPosition());
                            }
                        }
                    });

                    String payEndTime = body.getPay_end_time();
                    // A countdown appears only when pay_end_time is numeric, nonzero, and the list
                    // is ALL, NO_PAYMENT or RECYCLE; all other cases hide the text view.
                    if (!TextUtils.isEmpty(payEndTime) && AppUtils.isNumeric(payEndTime)) {
                        if (orderType == OrderActivity.ALL ||
                                orderType == OrderActivity.NO_PAYMENT ||
                                orderType == OrderActivity.RECYCLE) {
                            // pay_end_time is treated as seconds. Long.parseLong can still throw
                            // if the value passes isNumeric but does not fit in a long.
                            long remainTime = Long.parseLong(payEndTime);
                            if (remainTime != 0) {
                                // The same key is used as the view tag, so a timer can tell
                                // whether the recycled view it holds still shows its row.
                                String timerKey = body.getOrderId() + goods.getBn_goods_id() + goods.getType();
                                holder.remindTimeText.setTag(timerKey);
                                holder.remindTimeText.setVisibility(View.VISIBLE);

                                OrderCountdownTimer timer = timers.get(timerKey);
                                // Milliseconds left until the payment deadline, corrected by the stored time offset
                                long countdownMs = (remainTime - System.currentTimeMillis() / 1000 - AppConfig.lastSyncTime) * 1000;
                                // With remainTime = now + 120 s and lastSyncTime = 0, countdownMs
                                // is 120000, so a timer starts. One second or less shows empty
                                // text and starts no timer.
                                if (countdownMs > 1000) {
                                    // A timer is created only once per key. Later binds reuse it,
                                    // so the countdown keeps its own clock and the value computed
                                    // here only fills the text until the next tick.
                                    if (timer == null) {
                                        timer = new OrderCountdownTimer(countdownMs, 1000);
                                        timers.put(timerKey, timer);
                                        timer.start();
                                    }
                                    holder.remindTimeText.setText(TimeFormatUtil.formatCountdown(countdownMs));
                                    // The key and view are reset on every bind, so the running
                                    // timer writes into the holder that shows its row now.
                                    timer.setOrderKey(timerKey);
                                    timer.setCountdownView(holder.remindTimeText);
                                } else {
                                    holder.remindTimeText.setText("");
                                }
                            } else {
                                holder.remindTimeText.setVisibility(View.GONE);
                            }
                        } else {
                            holder.remindTimeText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.remindTimeText.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 2: {
                final OrderEntity.OrderFooter footer = (OrderEntity.OrderFooter) item;

                // Double.valueOf throws if total_money is null or not a number.
                holder.goodsNumText.setText(String.format("", "", footer.getOrder_num()));
                String totalText = String.format("", "",
                        new DecimalFormat("").format(Double.valueOf(footer.getTotal_money())));
                holder.amountText.setText(totalText);
                // The format strings of this file are hidden (empty), and an empty text has no span range.
                if (!TextUtils.isEmpty(totalText)) holder.amountText.setText(SpanUtil.styleDecimalPrice(totalText));

                int hiddenCount = footer.getHide_goods_num();
                // Any nonzero count shows the "more goods" text, but its text and click listener
                // are set only when the count is positive.
                holder.moreGoodsText.setVisibility(hiddenCount != 0 ? View.VISIBLE : View.GONE);
                if (hiddenCount > 0) {
                    holder.moreGoodsText.setText(String.format("", "", hiddenCount, ""));
                    holder.moreGoodsText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandHiddenGoods(footer);
                        }
                    });
                }

                // Passes the adapter position, so the button listeners can fetch this footer again
                // from items when clicked.
                updateFooterButtons(footer.getOrder_status(), footer.getComment_status(),
                        holder.payButton, holder.afterPayButton, holder.serverButton, position);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(footer.getPosition());
                        }
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * A non-numeric status hides all three buttons. Otherwise the parsed code is handed to three
     * setup methods, each of which owns one button's visibility, style and click action.
     */
    private void updateFooterButtons(String orderStatus, int commentStatus,
                                     TextView payButton, TextView afterPayButton,
                                     TextView serverButton, int position) {
        if (!AppUtils.isNumeric(orderStatus)) {
            payButton.setVisibility(View.GONE);
            afterPayButton.setVisibility(View.GONE);
            serverButton.setVisibility(View.GONE);
            return;
        }
        int status = Integer.valueOf(orderStatus);

        setupActionButton(status, payButton, position);
        setupStatusButton(status, commentStatus, afterPayButton, position);
        setupServerButton(status, serverButton, position);
    }

    /**
     * Status 10 or 15 makes this a cancel button and 40 a logistics button; every other code hides
     * it. Clicks look up the footer at the position captured when the row was bound.
     */
    private void setupActionButton(final int status, TextView payButton, final int position) {
        if (status == 10 || status == 15) {
            payButton.setText("");
            payButton.setVisibility(View.VISIBLE);
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Requires the entry at the captured position to still be an OrderFooter
                        // when clicked; otherwise the cast throws.
                        OrderEntity.OrderFooter curFooter = (OrderEntity.OrderFooter) items.get(position);
                        listener.onCancel(curFooter.getPosition());
                    }
                }
            });
        } else if (status == 40) {
            payButton.setVisibility(View.VISIBLE);
            payButton.setText("");
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        OrderEntity.OrderFooter curFooter = (OrderEntity.OrderFooter) items.get(position);
                        listener.onViewLogistics(curFooter.getPosition());
                    }
                }
            });
        } else {
            payButton.setVisibility(View.GONE);
        }
    }

    /**
     * The shared active look: red text on the hotpink selector, made visible with the given label.
     */
    private void styleActiveButton(TextView serverButton, String text) {
        serverButton.setVisibility(View.VISIBLE);
        serverButton.setBackgroundResource(R.drawable.hotpink_shape_other_selector);
        serverButton.setTextColor(ContextCompat.getColor(context, R.color.pba_color_red));
        serverButton.setText(text);
    }

    /**
     * 40 opens LogisticActivity directly with the order ID, 20/25 applies for service, 50 with
     * comment status 1 confirms receipt, 60 views comments and 70 deletes. Every other code
     * restores the grey style and hides the button.
     */
    private void setupStatusButton(final int status, final int commentStatus, TextView btnAfterPay, final int position) {
        if (status == 40) {
            styleActiveButton(btnAfterPay, "");
        } else if (status == 20 || status == 25) {
            styleActiveButton(btnAfterPay, "");
        } else if (status == 50 && commentStatus == 1) {
            styleActiveButton(btnAfterPay, "");
        } else if (status == 60) {
            styleActiveButton(btnAfterPay, "");
        } else if (status == 70) {
            styleActiveButton(btnAfterPay, "");
        } else {
            // The style is reset because a recycled view may still carry the active style from an
            // earlier footer.
            btnAfterPay.setTextColor(ContextCompat.getColor(context, R.color.new_share_type));
            btnAfterPay.setBackgroundResource(R.drawable.order_apply_selector);
            btnAfterPay.setVisibility(View.GONE);
        }

        // The branches here mirror those above, so a visible button runs the action that matches
        // its label. Hidden codes match no branch and do nothing.
        btnAfterPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    OrderEntity.OrderFooter curFooter = (OrderEntity.OrderFooter) items.get(position);
                    if (status == 40) {
                        Intent intent = new Intent(context, LogisticActivity.class);
                        intent.putExtra("", curFooter.getOrder_id());
                        context.startActivity(intent);
                    } else if (status == 20 || status == 25) {
                        listener.onApplyServer(curFooter.getPosition());
                    } else if (status == 50 && commentStatus == 1) {
                        listener.onConfirmReceipt(curFooter.getPosition());
                    } else if (status == 60) {
                        listener.onViewComments(curFooter.getPosition());
                    } else if (status == 70) {
                        listener.onDeleteOrder(curFooter.getPosition());
                    }
                }
            }
        });
    }

    /**
     * 10/15 sends a remind-ship request, 20/25/40/50 opens ApplyServerActivity through Navigator
     * (only when the network is available) with the order ID and serial, and 60 calls onPayOrder.
     * For 70 the button is hidden although its listener would call onViewComments.
     */
    private void setupServerButton(final int status, TextView btnServer, final int position) {
        if (status == 10 || status == 15) {
            btnServer.setVisibility(View.VISIBLE);
            btnServer.setText("");
        } else if (status == 20 || status == 25 ||
                status == 40 || status == 50) {
            btnServer.setVisibility(View.VISIBLE);
            btnServer.setText("");
        } else if (status == 60) {
            btnServer.setVisibility(View.VISIBLE);
            btnServer.setText("");
        } else if (status == 70) {
            btnServer.setText("");
            btnServer.setVisibility(View.GONE);
        } else {
            btnServer.setVisibility(View.GONE);
        }

        btnServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    OrderEntity.OrderFooter curFooter = (OrderEntity.OrderFooter) items.get(position);
                    if (status == 10 || status == 15) {
                        if (listener != null) {
                            listener.onRemindShip(position);
                        }
                    } else if (status == 20 || status == 25 ||
                            status == 40 || status == 50) {
                        Navigator.startActivityIfNetworkAvailable(context, ApplyServerActivity.class, "",
                                curFooter.getOrder_id(), "", curFooter.getOrder_sn());
                    } else if (status == 60) {
                        listener.onPayOrder(curFooter.getPosition());
                    } else if (status == 70) {
                        listener.onViewComments(curFooter.getPosition());
                    }
                }
            }
        });
    }

    /**
     * Known numeric codes get fixed labels, and for 10 and 20 the label depends on whether
     * isPresell is 1. Codes 30, 35 and unknown numbers fall back to the server's status text, with
     * null shown as empty. Non-numeric statuses get fixed labels in recycle and merge lists and
     * the server text elsewhere.
     */
    private void setStatusText(String orderStatus, String orderStatusCn, TextView statusText, int isPresell) {
        if (AppUtils.isNumeric(orderStatus)) {
            int status = Integer.valueOf(orderStatus);
            switch (status) {
                case 10:
                    if (isPresell == 1) {
                        statusText.setText("");
                    } else {
                        statusText.setText("");
                    }
                    break;
                case 15:
                    statusText.setText("");
                    break;
                case 20:
                    if (isPresell == 1) {
                        statusText.setText("");
                    } else {
                        statusText.setText("");
                    }
                    break;
                case 25:
                    statusText.setText("");
                    break;
                case 30:
                case 35:
                    statusText.setText(orderStatusCn == null ? "" : orderStatusCn);
                    break;
                case 40:
                    statusText.setText("");
                    break;
                case 50:
                    statusText.setText("");
                    break;
                case 60:
                    statusText.setText("");
                    break;
                case 70:
                    statusText.setText("");
                    break;
                default:
                    statusText.setText(orderStatusCn == null ? "" : orderStatusCn);
                    break;
            }
        } else {
            if (orderType == OrderActivity.RECYCLE) {
                statusText.setText("");
            } else if (orderType == OrderActivity.MERGE_ORDER) {
                statusText.setText("");
            } else {
                statusText.setText(orderStatusCn == null ? "" : orderStatusCn);
            }
        }
    }

    /**
     * start_hide_num is one-based and end_hide_num is used as a count. With start 3 and end 2,
     * indices 2 and 3 are unhidden and the refresh covers 2..4, which reaches the footer when it
     * follows directly. Non-goods entries in the range are skipped.
     */
    private void expandHiddenGoods(OrderEntity.OrderFooter footer) {
        int startHidePos = footer.getStart_hide_num() - 1;
        int endHidePos = footer.getEnd_hide_num();
        // The count is zeroed before the refresh, so the rebound footer hides its "more goods"
        // text.
        footer.setHide_goods_num(0);
        for (int i = startHidePos; i < startHidePos + endHidePos; ++i) {
            Object goods = items.get(i);
            if (goods instanceof OrderEntity.OrderBody) {
                ((OrderEntity.OrderBody) goods).setHide(false);
            }
        }
        notifyItemRangeChanged(startHidePos, endHidePos + 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns -1 for an empty list or an unrecognized object. Binding ignores -1, and
     * onCreateViewHolder gives it the footer layout.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (items.size() > 0) {
            Object obj = items.get(position);
            if (obj instanceof OrderEntity.OrderHeader) {
                type = 0;
            } else if (obj instanceof OrderEntity.OrderBody) {
                type = 1;
            } else if (obj instanceof OrderEntity.OrderFooter) {
                type = 2;
            }
        }
        return type;
    }

    /**
     * Only the map is cleared and nothing is notified, so checkboxes already on screen keep their
     * ticks until they are rebound.
     */
    public void clearSelection() {
        selectedOrders.clear();
    }

    /**
     * Each timer is cancelled but stays in the map. A later bind with the same key finds that
     * entry and does not start a new timer.
     */
    public void cancelTimers() {
        for (String key : timers.keySet()) {
            timers.get(key).cancel();
        }
    }

    /**
     * May be null. Every click handler checks for null before calling back.
     */
    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    // ViewHolder class
    static class OrderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder fills only the fields for its own view type and leaves the rest null.
         * Binding relies on RecyclerView pairing holders with items of the matching type.
         */
        private SmoothCheckBox mergeCheckBox;
        private TextView stateText;
        private TextView timeText;
        private TextView overTimeText;

        private ImageView goodsImage;
        private TextView goodsNameText;
        private TextView goodsPriceText;
        private TextView goodsCountText;
        private TextView goodsColorText;
        private View goodsTopLine;
        private LinearLayout goodsLayout;
        private TextView remindTimeText;

        private TextView moreGoodsText;
        private TextView goodsNumText;
        private TextView amountText;
        private TextView payButton;
        private TextView afterPayButton;
        private TextView serverButton;

        public OrderViewHolder(View view, int type) {
            super(view);
            switch (type) {
                case 0:
                    mergeCheckBox = (SmoothCheckBox) view.findViewById(R.id.check_box_merge);
                    stateText = (TextView) view.findViewById(R.id.tv_order_state);
                    timeText = (TextView) view.findViewById(R.id.tv_order_time);
                    overTimeText = (TextView) view.findViewById(R.id.tv_over_time);
                    break;
                case 1:
                    // The shared goods layout has quantity steppers; they are hidden and the count
                    // background cleared, because these rows only display goods.
                    view.findViewById(R.id.btn_goods_min).setVisibility(View.GONE);
                    view.findViewById(R.id.btn_goods_add).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_goods_count).setBackgroundResource(R.color.transparent);
                    goodsImage = (ImageView) view.findViewById(R.id.iv_goods_img);
                    goodsNameText = (TextView) view.findViewById(R.id.tv_goods_name);
                    goodsPriceText = (TextView) view.findViewById(R.id.tv_goods_price);
                    goodsCountText = (TextView) view.findViewById(R.id.tv_goods_count);
                    goodsColorText = (TextView) view.findViewById(R.id.tv_goods_color);
                    goodsTopLine = view.findViewById(R.id.line_goods_top);
                    goodsLayout = (LinearLayout) view.findViewById(R.id.ll_goods_layout);
                    remindTimeText = (TextView) view.findViewById(R.id.tv_remind_time);
                    goodsLayout.setBackgroundResource(R.color.pba_color_bg_gray);
                    goodsImage.setBackgroundResource(R.color.transparent);
                    break;
                case 2:
                    moreGoodsText = (TextView) view.findViewById(R.id.tv_more_goods);
                    goodsNumText = (TextView) view.findViewById(R.id.tv_order_goods_num);
                    amountText = (TextView) view.findViewById(R.id.tv_order_amount);
                    payButton = (TextView) view.findViewById(R.id.tv_pay);
                    afterPayButton = (TextView) view.findViewById(R.id.tv_after_pay);
                    serverButton = (TextView) view.findViewById(R.id.tv_server);
                    break;
                default:
                    break;
            }
        }
    }

    // Countdown timer inner class
    class OrderCountdownTimer extends CountDownTimer {
        /**
         * Compared with the view's tag before every write, because the view may since have been
         * rebound to another goods row.
         */
        private String orderKey;
        private TextView countdownView;

        public void setCountdownView(TextView view) {
            this.countdownView = view;
        }

        /**
         * The adapter always creates these with a one-second interval.
         */
        public OrderCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The tag check keeps a timer from writing its countdown into a view now showing
            // another row.
            if (countdownView.getTag() != null && countdownView.getTag().equals(orderKey)) {
                countdownView.setText(TimeFormatUtil.formatCountdown(millisUntilFinished));
            }
        }

        @Override
        public void onFinish() {
            // Removing the entry lets a later bind for the same key create a fresh timer.
            timers.remove(orderKey);
            if (countdownView.getTag() != null && countdownView.getTag().equals(orderKey)) {
                countdownView.setText("");
            }
            // Outside recycle lists, expiry posts an OrderEvent with the current list type on the
            // default EventBus.
            if (orderType != OrderActivity.RECYCLE) {
                de.greenrobot.event.EventBus.getDefault().post(new OrderEvent(orderType));
            }
        }

        public void setOrderKey(String key) {
            this.orderKey = key;
        }
    }
}
