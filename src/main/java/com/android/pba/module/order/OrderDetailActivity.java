/*
 * Shows one order, fetched by its id, and runs every follow-up action on it from two bottom
 * buttons and a header menu. onCreate reads the intent extras and builds a list whose header and
 * footer hold the status, logistics, address and amounts around the goods rows. It then requests
 * the order; the response fills orderInfo, which every later handler reads. The numeric order
 * status picks the button labels in setOrderInfo and, through the same case values, what
 * payOnClick and afterPayOnClick do, so the three switches must be kept in step. Status changes,
 * address edits and payment results update orderInfo and the views in place and post or receive
 * EventBus events instead of fetching the order again.
 */
package com.android.pba.module.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.AfterSaleLogActivity;
import com.android.pba.activity.ApplyServerActivity;
import com.android.pba.activity.LogisticActivity;
import com.android.pba.activity.OrderCommentActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.OrderModifyDialog;
import com.android.pba.dialog.PayTypeDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.AddressList;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Logistic;
import com.android.pba.entity.LogisticEntity;
import com.android.pba.entity.OrderInfo;
import com.android.pba.entity.OrderList;
import com.android.pba.entity.OrderLogisticEntity;
import com.android.pba.entity.event.AddressEvent;
import com.android.pba.entity.event.OrderEvent;
import com.android.pba.entity.event.PayResultEvent;
import com.android.pba.executive.AlipayPayer;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.address.AddressListActivity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.pay.GoodsListAdapter;
import com.android.pba.module.pay.PayResultActivity;
import com.android.pba.module.pay.WXPayManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.Navigator;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.taobao.openimui.CustomerServiceLauncher;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends PBABaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate; ORDER_ID is also used as the extra key when starting the
     * comment, after-sale log and after-sale request screens.
     */
    public static final String ORDER_ID = "order_id";
    public static final String GOOD_LIST = "good_list";
    public static final String FEED_BACK_ID = "feed_back_id";
    /**
     * orderId comes from the intent and is what the fetch, payment, recovery and address requests
     * send; feedBackId is only forwarded to the after-sale log screen.
     */
    private String orderId, feedBackId;

    private GoodsListAdapter goodsAdapter;
    private View loadingView;
    private BlankView emptyView;

    /**
     * modifyOrder is the toolbar menu text, shown only for status 25; payBtn is the main action
     * and afterPayBtn the secondary one, and setOrderInfo relabels both for each status.
     */
    private TextView modifyOrder, payBtn, afterPayBtn;
    private PayTypeDialog payTypeDialog;
    /**
     * Goods list the caller passed under GOOD_LIST; it may be null, and then the review screen
     * gets orderInfo's goods instead.
     */
    private OrderList orderList;
    private LoadDialog loadDialog;
    private OrderModifyDialog modifyDialog;
    private TextView orderState, orderStateDec, logisticsState, logisticsTime;
    private ImageView orderStateImg;
    private TextView consignee, consigneePhone, consigneeAddress;
    private TextView orderAmount, freightAmount, envelopeAmount, integral, payAmount;
    private TextView orderNum, orderTime, expressNum;
    private TextView mSaleNameTextView,mSalePriceTextView;

    /**
     * Null until the first successful fetch; setOrderInfo and both button handlers test it before
     * reading the status.
     */
    private OrderInfo orderInfo;
    /**
     * Set only when modifyAddress succeeds; getOrderAddress prefers it over the address fields in
     * orderInfo.
     */
    private AddressList orderAddress;

    /**
     * Copy of the order's operations converted to the entity LogisticActivity receives;
     * setOrderInfo rebuilds it and the logistics row click reads it.
     */
    private List<LogisticEntity> logisticList = new ArrayList<LogisticEntity>();

    /**
     * The order of steps matters: views must exist before getOrderData because its callbacks write
     * to them, and the EventBus registration made here is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // getStringExtra gives null for a missing extra, so either id may be null here.
        orderId = getIntent().getStringExtra(ORDER_ID);
        feedBackId = getIntent().getStringExtra(FEED_BACK_ID);
        orderList = (OrderList) getIntent().getSerializableExtra(GOOD_LIST);
        initView();
        getOrderData();
        EventBus.getDefault().register(this);
        // loadDialog is created here, so orderRecovery and the response handlers use it directly
        // without the null check that showLoadingDialog adds.
        loadDialog = new LoadDialog(this);
    }

    private void initView() {
        initToolbar(getString(R.string.account_order_info));
        modifyOrder = (TextView) findViewById(R.id.header_menu);
        modifyOrder.setText(R.string.modify_order);
        modifyOrder.setOnClickListener(this);
        // Hidden by default; setOrderInfo makes it visible only for status 25, and tapping it
        // opens the order modify dialog.
        modifyOrder.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_layout);
        emptyView = (BlankView) findViewById(R.id.empty_view);
        emptyView.setOnClickListener(this);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_order_detail);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The goods adapter is wrapped in a header and footer adapter, so the status and address
        // block scrolls above the goods and the amounts block scrolls below them.
        goodsAdapter = new GoodsListAdapter(OrderDetailActivity.this,1);
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterAdapter = new HeaderAndFooterRecyclerViewAdapter();
        mHeaderAndFooterAdapter.setAdapter(goodsAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterAdapter);
        // The header is inflated without a parent, and its TextViews are looked up on headerView
        // rather than the activity because they live inside the adapter's header.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_order_detail, null);
        headerView.findViewById(R.id.id_address_layout).setOnClickListener(this);
        orderState = (TextView) headerView.findViewById(R.id.tv_pay_result);
        orderStateDec = (TextView) headerView.findViewById(R.id.tv_pay_result_hint);
        orderStateImg = (ImageView) headerView.findViewById(R.id.iv_pay_result);
        logisticsState = (TextView) headerView.findViewById(R.id.tv_logistics_state);
        logisticsTime = (TextView) headerView.findViewById(R.id.tv_logistics_time);
        logisticsTime.setVisibility(View.GONE);

        consignee = (TextView) headerView.findViewById(R.id.tv_consignee);
        consigneePhone = (TextView) headerView.findViewById(R.id.tv_phone);
        consigneeAddress = (TextView) headerView.findViewById(R.id.tv_address);

        headerView.findViewById(R.id.ll_logistics).setOnClickListener(this);
        mHeaderAndFooterAdapter.addHeaderView(headerView);

        // Each amount row is an included layout that reuses the ids tv_amount_hint and tv_amount,
        // so every lookup goes through the include's id first to reach the right row.
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_order_detail, null);
        ((TextView)footerView.findViewById(R.id.include_order_amount).findViewById(R.id.tv_amount_hint)).setText(R.string.order_money_num);
        orderAmount = (TextView)footerView.findViewById(R.id.include_order_amount).findViewById(R.id.tv_amount);
        ((TextView)footerView.findViewById(R.id.include_order_freight).findViewById(R.id.tv_amount_hint)).setText(R.string.freight);
        freightAmount = (TextView)footerView.findViewById(R.id.include_order_freight).findViewById(R.id.tv_amount);
        ((TextView)footerView.findViewById(R.id.include_envelope).findViewById(R.id.tv_amount_hint)).setText(R.string.use_envelope);
        envelopeAmount = (TextView)footerView.findViewById(R.id.include_envelope).findViewById(R.id.tv_amount);
        ((TextView)footerView.findViewById(R.id.include_integral).findViewById(R.id.tv_amount_hint)).setText(R.string.get_integral);
        // The promotion row keeps both its label and its value so setOrderInfo can hide the whole
        // row when there is no promotion.
        mSaleNameTextView = (TextView)footerView.findViewById(R.id.include_sale).findViewById(R.id.tv_amount_hint);
        mSalePriceTextView = (TextView)footerView.findViewById(R.id.include_sale).findViewById(R.id.tv_amount);
        mSaleNameTextView.setText("促销优惠:");
        integral = (TextView)footerView.findViewById(R.id.include_integral).findViewById(R.id.tv_amount);
        payAmount = (TextView)footerView.findViewById(R.id.tv_pay_amount);

        // Order number, order time and express line are in the header, not the footer.
        orderNum = (TextView) headerView.findViewById(R.id.tv_order_num);
        orderTime = (TextView) headerView.findViewById(R.id.id_order_time);
        expressNum = (TextView) headerView.findViewById(R.id.tv_express_num);
        expressNum.setOnClickListener(this);
        mHeaderAndFooterAdapter.addFooterView(footerView);

        // The two bottom buttons belong to the activity layout rather than the list, so they stay
        // fixed while the goods scroll.
        afterPayBtn = (TextView) findViewById(R.id.tv_after_pay);
        afterPayBtn.setOnClickListener(this);
        payBtn = (TextView) findViewById(R.id.tv_pay);
        payBtn.setOnClickListener(this);
    }

    /**
     *获取网络上的订单详情数据
     */
    private void getOrderData() {
        // Fetches the order by the intent's orderId; both callbacks hide the loading view, and the
        // empty_view tap shows it again before retrying.
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        VolleyManager.getInstance().getWithParams("https://app.mall.example/api/order/content/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                // Callbacks can arrive after the activity has started finishing; returning early
                // keeps them from touching its views.
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // An empty response is treated as a missing order rather than as an error: the
                // blank view shows a no-such-order tip.
                if (!VolleyManager.getInstance().isEmptyResponse(result)) {
                    emptyView.setVisibility(View.GONE);
                    // The parsed result replaces orderInfo entirely; the goods go to the adapter
                    // first, then setOrderInfo fills the header and footer from the same object.
                    orderInfo=VolleyManager.getInstance().parseJson(result,OrderInfo.class);
                    List<GoodsList> goodsList = orderInfo.getGoods();
                    goodsAdapter.setGoodsList(goodsList);
                    goodsAdapter.notifyDataSetChanged();
                    setOrderInfo();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setTipText("没有该订单信息！");
                    emptyView.setActionGone();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                // On a request error the blank view shows a retry tip; tapping it reaches the
                // empty_view case in onClick, which fetches again.
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setTipText("出异常了，请重试!");
            }
        },"OrderDetailActivity_getOrderData");
        // The same tag string is given to the request and to addVolleyTag, so the two must be
        // renamed together.
        addVolleyTag("OrderDetailActivity_getOrderData");
    }

    /**
     * Writes orderInfo into the header, footer and buttons; it also runs again after local status
     * changes in orderRecovery and sureOrCancelOrder, so orderInfo's status must be set before
     * each call.
     */
    private void setOrderInfo() {
        if (orderInfo != null) {
            orderState.setText(orderInfo.getOrder_status_cn()==null?"":orderInfo.getOrder_status_cn());
            String cur_order_status = orderInfo.getOrder_status();
            // A status that is not numeric skips the switch, and the buttons and menu keep
            // whatever state they had.
            if (AppUtils.isNumeric(cur_order_status)) {
                Integer cur_status = Integer.valueOf(cur_order_status);
                // The case values mirror payOnClick and afterPayOnClick, and each label names what
                // those handlers do for the same status; for example, status 40 labels payBtn for
                // confirming receipt, and payOnClick then opens the confirm-receipt dialog.
                switch (cur_status) {
                    case 10:
                    case 15:
                        //待付款
                        orderStateDec.setText("快来付款啦，不然宝贝要飞走了~");
                        orderStateImg.setImageResource(R.drawable.wait_pay);
                        afterPayBtn.setText("取消订单");
                        payBtn.setText("立即付款");
                        break;
                    case 20:
                    case 25:
                    case 30:
                    case 35:
                        //待发货
                        orderStateDec.setText("宝贝正在飞向您的怀抱~");
                        orderStateImg.setImageResource(R.drawable.pay_success);
                        afterPayBtn.setText("申请售后");
                        payBtn.setText("联系客服");
                        payBtn.setBackgroundResource(R.drawable.hotpink_shape_selector);
                        // Of the four statuses sharing this case, only 25 shows the modify menu.
                        if(cur_status == 25){
                            modifyOrder.setVisibility(View.VISIBLE);
                        }else{
                            modifyOrder.setVisibility(View.GONE);
                        }
                        break;
                    case 40:
                        //待收货
                        orderStateDec.setText("宝贝已出发喽~");
                        orderStateImg.setImageResource(R.drawable.already_shipped);
                        afterPayBtn.setText("申请售后");
                        payBtn.setText("确认收货");
                        modifyOrder.setVisibility(View.GONE);
                        break;
                    case 50:
                        //待评价
                        orderStateDec.setText("跪求好评~");
                        orderStateImg.setImageResource(R.drawable.deal_success);
                        afterPayBtn.setText("申请售后");
                        payBtn.setText("评价商品");
                        payBtn.setBackgroundResource(R.drawable.hotpink_shape_selector);
                        modifyOrder.setVisibility(View.GONE);
                        break;
                    case 60:
                        //已取消
                        orderStateDec.setText("快来领回宝贝吧~");
                        orderStateImg.setImageResource(R.drawable.wait_pay);
                        afterPayBtn.setText("恢复订单");
                        payBtn.setText("彻底删除");
                        modifyOrder.setVisibility(View.GONE);
                        // Status 60 replaces the server's status text and makes both buttons
                        // visible, because the default case and sureOrCancelOrder can hide them.
                        orderState.setText("已删除");
                        afterPayBtn.setVisibility(View.VISIBLE);
                        payBtn.setVisibility(View.VISIBLE);
                        break;
                    // Status 70 hides afterPayBtn and leaves payBtn, which opens the after-sale
                    // log.
                    case 70:
                        orderStateDec.setText("查看下进度吧~");
                        orderStateImg.setImageResource(R.drawable.wait_comment);
                        afterPayBtn.setText("删除订单");
                        payBtn.setText("售后记录");
                        afterPayBtn.setVisibility(View.GONE);
                        break;
                    // Any other numeric status hides both buttons and the menu.
                    default:
                        //其他的都不显示
                        payBtn.setVisibility(View.GONE);
                        afterPayBtn.setVisibility(View.GONE);
                        modifyOrder.setVisibility(View.GONE);
                        break;
                }
            }

            // This local list hides the field of the same name: the local one is the server's
            // operations, while this.logisticList is the converted copy.
            List<OrderLogisticEntity> logisticList = orderInfo.getOperations();
            // The copy is rebuilt only when the operations list is not empty; an empty list leaves
            // the previous copy and the header's logistics text as they were.
            if (!logisticList.isEmpty()) {
                this.logisticList.clear();
                int logistic_size = logisticList.size();
                for (int i = 0; i < logistic_size; i++) {
                    OrderLogisticEntity orderLogisticEntity=logisticList.get(i);
                    LogisticEntity logisticEntity = new LogisticEntity();
                    // An entry without a time gets an empty accept time instead of being passed to
                    // the formatter.
                    logisticEntity.setAccept_time(TextUtils.isEmpty(orderLogisticEntity.getTime())?"":TimeFormatUtil.formatFullDateTime(orderLogisticEntity.getTime()));
                    logisticEntity.setRemark(orderLogisticEntity.getRemark());
                    logisticEntity.setUser(orderLogisticEntity.getUser());
                    logisticEntity.setType(orderLogisticEntity.getType());
                    this.logisticList.add(logisticEntity);
                }
                // The header summary comes from the first operation, and a null remark shows "No
                // Message!"; logisticsTime is filled here but stays hidden, as initView left it.
                logisticsState.setText(logisticList.get(0).getRemark()==null?"No Message!":logisticList.get(0).getRemark());
                logisticsTime.setText(TimeFormatUtil.formatDashFullDateTime(logisticList.get(0).getTime()));
            }
            // Province, city and district come from the server's display-name fields; setAddress
            // turns nulls into empty strings.
            setAddress(orderInfo.getConsignee(), orderInfo.getMobile(),orderInfo.getProvince_cn(),orderInfo.getCity_cn(),orderInfo.getDistrict_cn(),orderInfo.getAddress());
            // Goods amount and freight are shown with two decimals, so "12.5" becomes "¥12.50",
            // while an empty value shows "¥0" with no decimals; the wallet amount is shown as
            // received.
            orderAmount.setText("¥" + (TextUtils.isEmpty(orderInfo.getGoods_amount())?"0": new DecimalFormat("0.00").format(Double.valueOf(orderInfo.getGoods_amount()))));
            freightAmount.setText("¥" + (TextUtils.isEmpty(orderInfo.getFreight())?"0":new DecimalFormat("0.00").format(Double.valueOf(orderInfo.getFreight()))));
            envelopeAmount.setText("¥" + (TextUtils.isEmpty(orderInfo.getWallet())?"0":orderInfo.getWallet()));
            // 没有优惠的时候隐藏
            if(!TextUtils.isEmpty(orderInfo.getPromotion_price())&&!orderInfo.getPromotion_price().equals("0")){
                // The promotion row shows only when the value is not empty and not exactly "0";
                // for example "5" shows "¥5", while "" or "0" hides the label and the value
                // together.
                mSalePriceTextView.setVisibility(View.VISIBLE);
                mSaleNameTextView.setVisibility(View.VISIBLE);
                mSalePriceTextView.setText("¥" + orderInfo.getPromotion_price());
            }else{
                mSalePriceTextView.setVisibility(View.GONE);
                mSaleNameTextView.setVisibility(View.GONE);
            }

            // Earned points show as plain text, blank when empty.
            integral.setText(TextUtils.isEmpty(orderInfo.getGet_score()) ? "" : orderInfo.getGet_score());
            // The total is "¥" plus the raw total, or "¥0" when empty; the second setText replaces
            // the plain text with SpanUtil's styled form of the same string.
            String pay_amount_str="¥" + (TextUtils.isEmpty(orderInfo.getTotal_money())?"0":orderInfo.getTotal_money());
            payAmount.setText(pay_amount_str);
            payAmount.setText(SpanUtil.styleDecimalPrice(pay_amount_str));

            // A null order number or shipping name becomes an empty string after its prefix.
            orderNum.setText(getString(R.string.order_id_) + (orderInfo.getOrder_sn()==null?"":orderInfo.getOrder_sn()));
            orderTime.setText(getString(R.string.order_of_time) + TimeFormatUtil.formatFullDateTime(orderInfo.getAdd_time()));
            String invoiceNo = orderInfo.getInvoice_no();
            // With a tracking number the line shows it, and tapping it copies it; without one the
            // line shows the shipping method name.
            if (!TextUtils.isEmpty(invoiceNo)) {
                expressNum.setText(getString(R.string.express_num) + invoiceNo);
            } else {
                expressNum.setText(getString(R.string.express_type) + (orderInfo.getShipping_name()==null?"":orderInfo.getShipping_name()));
            }
        }
    }

    /**
     * Handles taps from the buttons, blank view, header rows and toolbar menu; the actions that
     * depend on the order go through the status switches in payOnClick and afterPayOnClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_after_pay:
                afterPayOnClick();
                break;
            case R.id.tv_pay:
                payOnClick();
                break;
            // Retry: shows the loading view, hides the blank view and fetches again.
            case R.id.empty_view:
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                getOrderData();
                break;
            case R.id.ll_logistics:
                // Opens the logistics screen only when the order is loaded and both the server's
                // operations and the converted copy are non-empty; the copy is wrapped in a
                // Logistic and sent along with the order id.
                if (orderInfo != null) {
                    List<OrderLogisticEntity> logisticList = orderInfo.getOperations();
                    if (logisticList != null && !logisticList.isEmpty()) {
                        if (!this.logisticList.isEmpty()) {
                            Logistic logistic = new Logistic();
                            logistic.setListdata(this.logisticList);
                            Intent intent = new Intent(this, LogisticActivity.class);
                            intent.putExtra("logistic", logistic);
                            intent.putExtra("order_id", orderId);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.tv_express_num:
                // Copies the tracking number only when one exists; without one the row shows the
                // shipping name and a tap does nothing.
                if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getInvoice_no())) {
                    ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("express_num", orderInfo.getInvoice_no());
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.showShortToast("已经复制到剪贴板！");
                }
                break;
            case R.id.id_address_layout:
        	// Opens the address list with both of its extra flags set to true; the change to the
        	// order itself is applied in onEventMainThread(AddressEvent).
        	Navigator.startActivityIfNetworkAvailable(this, AddressListActivity.class, AddressListActivity.IS_NEED_FINISH, true, AddressListActivity.IS_FROM_CART, true);
                break;
            // The menu is visible only for status 25, so the modify dialog can be reached only
            // then.
            case R.id.header_menu:
                showOrderModifyDialog();
                break;
        }
    }

    /**
     * 修改订单对话框
     */
    private void showOrderModifyDialog() {
        // The dialog is built on the first tap and reused on later taps.
        initModifyDialog();
        modifyDialog.show();
    }

    /**
     * Creates the modify dialog lazily; modifyAddress calls this too, so the dialog exists before
     * its address is updated.
     */
    private void initModifyDialog() {
        if (modifyDialog == null) {
            modifyDialog = new OrderModifyDialog(this);
            // orderInfo is handed to the dialog once, when the dialog is first created.
            modifyDialog.setOrderInfo(orderInfo);
            modifyDialog.setOnPayListener(new OrderModifyDialog.OnPayListener() {
                @Override
                public void onPaySelected(int payId) {
                    // Pay id 61 shows the loading dialog and starts weiXinPay, which dismisses it
                    // again; 4 starts zhiFuBaoPay; any other id does nothing. showPayTypeDialog
                    // uses the same mapping.
                    if (payId == 61) {
                        showLoadingDialog();
                        weiXinPay();
                    } else if (payId == 4) {
                        zhiFuBaoPay();
                    }
                }
            });
        }
    }
    /**
     * 按钮点击事件跳转
     */
    private void payOnClick() {
        // Acts on a payBtn tap according to the current status; a missing order or a non-numeric
        // status does nothing.
        if (orderInfo != null) {
            String cur_order_status = orderInfo.getOrder_status();
            if (AppUtils.isNumeric(cur_order_status)) {
                int cur_status = Integer.valueOf(cur_order_status);
                switch (cur_status) {
                    case 10:
                    case 15:
                        //待付款
                        showPayTypeDialog();
                        break;
                    case 20:
                    case 25:
                    case 30:
                    case 35:
                        //待发货
                        if (AppUtils.checkLoggedIn(this)) {
                            CustomerServiceLauncher.getInstance().startDefaultChat(OrderDetailActivity.this);
                        }
                        break;
                    case 40:
                        //待收货
                        showSureOrCancelOrderDialog(1);
                        break;
                    case 50:
                        //待评价
                        Navigator.startActivityIfNetworkAvailable(this, OrderCommentActivity.class, "goods_list", orderList != null ? orderList.getGoods() : orderInfo.getGoods(), ORDER_ID, orderId);
                        break;
                    case 60:
                        //已取消
                        orderRecovery(orderId, "fil_order");
                        break;
                    case 70:
                        // Status 70 opens the after-sale log and then falls into the default case,
                        // which only breaks.
                        seeAfterSaleProgress();
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Creates the pay type dialog once and reuses it; its listener maps ids 61 and 4 the same way
     * as the modify dialog.
     */
    private void showPayTypeDialog() {
        if (payTypeDialog == null) {
            payTypeDialog = new PayTypeDialog(this);
            payTypeDialog.setPayTypeSelectListener(new PayTypeDialog.OnPayTypeSelectListener() {
                @Override
                public void onPayTypeSelected(int payTypeId) {
                    if (payTypeId == 61) {
                        showLoadingDialog();
                        weiXinPay();
                    } else if (payTypeId == 4) {
                        zhiFuBaoPay();
                    }
                }
            });
        }
        payTypeDialog.show();
    }

    /**
     * Acts on an afterPayBtn tap according to the status: 10 and 15 ask to move the order to the
     * recycle bin, and 20 through 50 open the after-sale request.
     */
    private void afterPayOnClick() {
        if (orderInfo != null) {
            String cur_order_status = orderInfo.getOrder_status();
            if (AppUtils.isNumeric(cur_order_status)) {
                int cur_status = Integer.valueOf(cur_order_status);
                switch (cur_status) {
                    case 10:
                    case 15:
                        //待付款
                        showSureOrCancelOrderDialog(0);
                        break;
                    case 20:
                    case 25:
                    case 30:
                    case 35:
                        //待发货
                        applyAfterSale();
                        break;
                    case 40:
                        //待收货
                        applyAfterSale();
                        break;
                    case 50:
                        //待评价
                        applyAfterSale();
                        break;
                    case 60:
                        //已取消
                        orderRecovery(orderId,"new_order");
                        break;
                    case 70:
                        orderRecovery(orderId,"fil_order");
                    default:
                        break;
                }
            }
        }
    }

    //订单恢复
    private void orderRecovery(String orderId,final String status) {
        // loadDialog stays up until the request answers; the status string is sent unchanged as
        // order_status.
        loadDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("order_status", status);
        VolleyManager.getInstance().getWithParams("https://app.mall.example/api/order/updatestatus/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                if (isFinishing()) {
                    return;
                }
                loadDialog.dismiss();
                // Only "fil_order" deletes, and its success hides both buttons. Any other status
                // is a restore: two OrderEvents tell the order lists to update, and the screen is
                // redrawn as status 10 without fetching again.
                if(!"fil_order".equals(status)){
                    EventBus.getDefault().post(new OrderEvent(OrderActivity.NO_PAYMENT));
                    EventBus.getDefault().post(new OrderEvent(OrderActivity.ALL));
                    orderInfo.setOrder_status("10");
                    setOrderInfo();
                }else{
                    // 删除订单 隐藏按钮
                    afterPayBtn.setVisibility(View.GONE);
                    payBtn.setVisibility(View.GONE);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // On error the server's message is shown, or a generic message when the error
                // carries none.
                if (isFinishing() || error == null) {
                    return;
                }
                loadDialog.dismiss();
                ToastUtils.showShortToast(error.getErrMsg() == null ? "出异常了！" : error.getErrMsg());
            }
        }, "OrderDetailActivity_orderRecovery");
        addVolleyTag("OrderDetailActivity_orderRecovery");
    }

    /**
     * Opens the after-sale log for the fetched order id, sending feedBackId under "feedback_id",
     * or an empty string when the intent had none.
     */
    private void seeAfterSaleProgress() {
        Navigator.startActivityIfNetworkAvailable(this, AfterSaleLogActivity.class, ORDER_ID, orderInfo.getOrder_id(), "feedback_id", TextUtils.isEmpty(feedBackId) ? "" : feedBackId);
    }

    /**
     * Opens the after-sale request screen with the fetched order id and order number.
     */
    private void applyAfterSale() {
        Navigator.startActivityIfNetworkAvailable(this, ApplyServerActivity.class, ORDER_ID, orderInfo.getOrder_id(), "order_sn", orderInfo.getOrder_sn());
    }

    /**
     * 确认收货或者取消订单
     *
     * @param type: 0 取消订单，1 确认收货
     */
    private void showSureOrCancelOrderDialog(final int type) {
        // A new TipDialog is built on every call; type picks its question, with 0 asking about the
        // recycle bin and any other value asking to confirm receipt.
        final TipDialog tipDialog = new TipDialog(this);
        tipDialog.setTip(type == 0 ? "是否将该订单放入回收站?" : "您确定进行确认收货?");
        tipDialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip dialog closes before the request starts, and sureOrCancelOrder then
                // shows the loading dialog.
                tipDialog.dismiss();
                sureOrCancelOrder(type);
            }
        });
        tipDialog.show();
    }

    /**
     * Shows loadDialog, creating it first if needed; the pay listeners, sureOrCancelOrder and the
     * address event handler use this.
     */
    public void showLoadingDialog() {
        if (loadDialog == null) {
            loadDialog = new LoadDialog(this);
        }
        loadDialog.show();
    }

    /**
     * 订单状态修改，type=0是取消订单，type=1是确认收货
     */
    private void sureOrCancelOrder(final int type) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        // Unlike orderRecovery, this sends the order id from the fetched order rather than from
        // the intent.
        params.put("order_id", orderInfo.getOrder_id());
        // Type 0 sends "inv_order" and any other type sends "fin_order"; the screen update below
        // follows the same split.
        params.put("order_status", type == 0 ? "inv_order" : "fin_order");
        VolleyManager.getInstance().getWithParams("https://app.mall.example/api/order/updatestatus/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                if (isFinishing()) {
                    return;
                }
                loadDialog.dismiss();
                // Success updates the screen in place: type 0 sets status 60, hides the buttons
                // and menu, and notifies the ALL and NO_PAYMENT lists.
                if (type == 0) {
                    ToastUtils.showShortToast("订单成功加入回收站!");
                    orderState.setText("已删除");
                    orderInfo.setOrder_status("60");
                    orderStateDec.setText("快来领回宝贝吧~");
                    orderStateImg.setImageResource(R.drawable.wait_pay);
                    modifyOrder.setVisibility(View.GONE);
                    payBtn.setVisibility(View.GONE);
                    afterPayBtn.setVisibility(View.GONE);
                    EventBus.getDefault().post(new OrderEvent(OrderActivity.ALL));
                    EventBus.getDefault().post(new OrderEvent(OrderActivity.NO_PAYMENT));
                    orderInfo.setOrder_status("60");
                    // setOrderInfo runs last with status 60, so its case 60 settings are what stay
                    // on screen, including both buttons made visible again with the restore and
                    // delete labels.
                    setOrderInfo();
                } else {
                    ToastUtils.showShortToast("确认收货成功!");
                    orderState.setText("已完成交易");
                    // Confirming receipt sets status 50 without redrawing: payBtn is hidden,
                    // afterPayBtn keeps its label, and its next tap follows the status 50 case to
                    // applyAfterSale.
                    orderInfo.setOrder_status("50");
                    orderStateDec.setText("快查看下宝贝吧~");
                    orderStateImg.setImageResource(R.drawable.deal_success);
                    payBtn.setVisibility(View.GONE);
                     // Only the RECEIPT_OF_GOODS list is notified on this path.
                     EventBus.getDefault().post(new OrderEvent(OrderActivity.RECEIPT_OF_GOODS));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing() || error == null) {
                    return;
                }
                loadDialog.dismiss();
                // When the error carries no message, the fallback text depends on type.
                ToastUtils.showShortToast(error.getErrMsg() == null ? (type == 0 ? "加入回收站失败！" : "确认收货失败!") : error.getErrMsg());
            }
        }, "OrderDetailActivity_sureOrCancelOrder");
        addVolleyTag("OrderDetailActivity_sureOrCancelOrder");

    }

    /**
     * Handles address events on the main thread for types 1 and 2 only; other types and a null
     * address are ignored.
     */
    public void onEventMainThread(AddressEvent event) {
        if (event != null && (1 == event.getEventType() || 2 == event.getEventType())) {
            final AddressList address = event.getAddress();
            if (address != null) {
                if (orderInfo != null) {
                    showLoadingDialog();
                    // Type 1 waits 1000 ms, posted on the address TextView, before sending the
                    // change, while type 2 sends it at once; both show the loading dialog first,
                    // and modifyAddress's callbacks dismiss it.
                    if (1 == event.getEventType()) {
                        consigneeAddress.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                modifyAddress(address);
                            }
                        }, 1000);
                    } else {
                        modifyAddress(address);
                    }
                } else {
                    // Without a loaded order only a toast is shown and no request is made.
                    ToastUtils.showShortToast("订单信息错误,无法修改地址!");
                }
            }
        }
    }

    public void onEventMainThread(GoodsList goods) {
    }

    /**
     * Joins province, city, district and street with no separators, each null part becoming empty;
     * for example "A", null, "C", "12 Road" gives "AC12 Road".
     */
    public void setAddress(String consigneeName, String mobile, String province, String city, String district, String address) {
        consignee.setText(consigneeName == null ? "" : consigneeName);
        consigneePhone.setText(mobile == null ? "" : mobile);
        consigneeAddress.setText((province == null ? "" : province) + (city == null ? "" : city)
                + (district == null ? "" : district) + (address == null ? "" : address));
    }

    /**
     * @param address 订单地址
     */
    private void modifyAddress(final AddressList address) {
        // Posts the new address id for the intent's orderId; the screen, orderInfo and the modify
        // dialog change only after success.
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("address_id", address.getAddress_id());
        VolleyManager.getInstance().post("https://app.mall.example/api/order/updateorderinfo/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                if (isFinishing()) {
                    return;
                }
                // The modify dialog may not exist yet, so it is created before its address is set
                // below.
                initModifyDialog();
                loadDialog.dismiss();
                // Saving the address lets getOrderAddress pass the edited address to the pay
                // result screen.
                orderAddress = address;
                orderInfo.setAddress_id(address.getAddress_id());
                setAddress(address.getConsignee(), address.getMobile(),address.getProvince(),address.getCity(),address.getDistrict(),address.getAddress());
                modifyDialog.setAddress(address.getConsignee(), address.getMobile(),address.getProvince(),address.getCity(),address.getDistrict(),address.getAddress());
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing() || error == null) {
                    return;
                }
                loadDialog.dismiss();
                ToastUtils.showShortToast(error.getErrMsg() == null ? "订单修改失败！" : error.getErrMsg());
            }
        }, "OrderDetailActivity_modifyAddress");
        addVolleyTag("OrderDetailActivity_modifyAddress");
    }

    /**
     * Starts a payment for orderId with pay2, and the listener handles the outcome: success tracks
     * an event, opens the result screen with result_code 0 and the order address, tells the unpaid
     * list to update and closes this screen; failure tracks an event and shows a toast.
     */
    private void zhiFuBaoPay() {
        AlipayPayer alipayPayer = new AlipayPayer(this, orderId);
        alipayPayer.setListener(new AlipayPayer.PayResultListener() {
            @Override
            public void onPayResult(boolean isSuccess) {
                if (isSuccess) {
                    ZhugeAnalytics.trackEvent(R.string.zhuge_zhifubao_pay_seccess);
                    Navigator.startActivityIfNetworkAvailable(OrderDetailActivity.this, PayResultActivity.class, "result_code", 0, "address", getOrderAddress(), "order_id", orderId);
                    EventBus.getDefault().post(new OrderEvent(OrderActivity.NO_PAYMENT));
                    // Finishing here leaves the result screen in place of this one.
                    finish();
                } else {
                    ZhugeAnalytics.trackEvent(R.string.zhuge_zhifubao_pay_error);
                    ToastUtils.showShortToast("支付宝付款失败！");
                }
            }
        });
        alipayPayer.pay2();
    }

    /**
     * Returns the address saved by modifyAddress if there is one; otherwise it builds a new
     * AddressList from the order's own fields, taking province, city and district from the
     * display-name fields.
     */
    private AddressList getOrderAddress() {
        AddressList orderAddress;
        if (this.orderAddress == null) {
            orderAddress = new AddressList();
            orderAddress.setAddress_id(orderInfo.getAddress_id());
            orderAddress.setConsignee(orderInfo.getConsignee());
            orderAddress.setMobile(orderInfo.getMobile());
            orderAddress.setProvince(orderInfo.getProvince_cn());
            orderAddress.setCity(orderInfo.getCity_cn());
            orderAddress.setDistrict(orderInfo.getDistrict_cn());
            orderAddress.setAddress(orderInfo.getAddress());
        } else {
            orderAddress = this.orderAddress;
        }
        return orderAddress;
    }

    /**
     * 微信付款
     */
    private void weiXinPay() {
        // The callers show loadDialog before calling this, and it is dismissed first, before the
        // pay manager is set up.
        loadDialog.dismiss();
        WXPayManager wxPayManager = new WXPayManager(this, new WXPayManager.PayMessageCallback() {
            @Override
            public void showMessage(String message) {
                ToastUtils.showShortToast(message);
                ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_error);
            }
        });
        // When isPaySupported is false a toast explains it and no payment starts; the result
        // handling for this path is in onEventMainThread(PayResultEvent).
        if (wxPayManager.isPaySupported()) {
            wxPayManager.pay(orderId);
        } else {
            ToastUtils.showShortToast(getResources().getString(R.string.wechat_client_inavailable));
        }
    }

    /**
     * Maps the pay SDK's BaseResp result codes: success opens the result screen, updates the
     * unpaid list and finishes; the common error and the user cancel each get their own analytics
     * event and toast; any other code is handled as a failure.
     */
    public void onEventMainThread(PayResultEvent event) {
        if (event != null) {
            int resultCode = event.getResultCode();
            if (resultCode == BaseResp.ErrCode.ERR_OK) {
                ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_seccess);
                // The address comes from getOrderAddress, so an address changed on this screen is
                // the one sent.
                Navigator.startActivityIfNetworkAvailable(this, PayResultActivity.class, "result_code", resultCode, "address", getOrderAddress(), "order_id", orderId);
                EventBus.getDefault().post(new OrderEvent(OrderActivity.NO_PAYMENT));
                finish();
            } else if (resultCode == BaseResp.ErrCode.ERR_COMM) {
                ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_error);
                ToastUtils.showShortToast("微信付款失败，请稍后重试！");
            } else if (resultCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_cancel);
                ToastUtils.showShortToast("微信付款取消，请稍后重试！");
            } else {
                ToastUtils.showShortToast("微信付款失败，请稍后重试！");
                ZhugeAnalytics.trackEvent(R.string.zhuge_weixin_pay_error);
            }
        }

    }

    /**
     * Stops the adapter's countdowns and unregisters from EventBus, matching the register call in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        goodsAdapter.cancelCountdowns();
        EventBus.getDefault().unregister(this);
    }
}
