/*
 * Shows one order's details, fetched by order number, and runs the actions on it: pay, cancel into
 * the recycle bin, confirm receipt, after-sale, change the address and view logistics. onCreate
 * reads the order extras and sets the action buttons from the passed order_state. It then requests
 * the order content; the response is parsed into mOrderInfo, and setupData fills the three list
 * adapters and the address views. Payment goes through PayTypePopup or ModifyOrderPopup into
 * doPayByWeixin or doPayByAlipay, optionally after doDownOrder posts an order update. Order
 * changes are announced with a "com.order.refresh_acion" broadcast carrying the list position the
 * activity was opened with.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.AccountAdapter;
import com.android.pba.adapter.StringAdapter;
import com.android.pba.executive.AlipayPayer;
import com.android.pba.db.SQLiteManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.AddressList;
import com.android.pba.entity.DivideEntity;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Logistic;
import com.android.pba.entity.LogisticEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.OrderInfo;
import com.android.pba.entity.OrderLogisticEntity;
import com.android.pba.entity.SingleLineEntity;
import com.android.pba.entity.WeixinEntity;
import com.android.pba.fragment.LogicFragment;
import com.android.pba.module.address.AddressListActivity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.ModifyOrderPopup;
import com.android.pba.view.PayTypePopup;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情Activity
 */
public class AccountInfoActivity extends PBABaseActivity implements
        OnClickListener, ModifyOrderPopup.ModifyPayListener, PayTypePopup.PayTypeListener {
    private static final String TAG = AccountInfoActivity.class.getSimpleName();
    private StringAdapter mInfoAdapter;
    private StringAdapter mMsgAdater;
    private UnScrollListView mMsgListView;
    private UnScrollListView mOrderListView;
    private UnScrollListView mInfoListView;
    /**
     * Backing lists for the message, amount and goods adapters; the adapters are built over these
     * same list objects in init, so setupData fills them in place and then calls
     * notifyDataSetChanged.
     */
    private List<SingleLineEntity> msgSles = new ArrayList<SingleLineEntity>();
    private List<SingleLineEntity> infoSles = new ArrayList<SingleLineEntity>();
    private List<GoodsList> orders = new ArrayList<GoodsList>();
    /**
     * Entries built from the order's operations in setupData; the first one feeds the logistics
     * summary row, and the whole list is passed to LogisticActivity.
     */
    private List<LogisticEntity> logistics = new ArrayList<LogisticEntity>();
    private AccountAdapter mOrderAdapter;
    private PayTypePopup mPayPopupWindow;
    private ModifyOrderPopup mModifyOrderWindow;
    /**
     * Order number from the intent, used as order_id in every request here and as out_trade_no for
     * WeChat pay.
     */
    private String order_no;
    private Button mPayButton;
    private Button mApplyButton;
    private TextView mNameTextView;
    private TextView mTelTextView;
    private TextView mAddressTextView;
    private TextView mSendTimeTextView;
    private ScrollView mScrollView;
    private Mine mine;
    public IWXAPI api;
    /**
     * State string taken from the intent, not from the server response; the button labels and
     * click branches all compare against it, and doOverOrder sets it to "50" after a confirmed
     * receipt.
     */
    private String order_state;
    private Logistic mLogistic;
    private AlipayPayer mAlipayDao;
    private TipDialog mChoiceDialog;
    private SQLiteManager sqlite;
    private LogicFragment fragment;
    // 修改订单
    private TextView modify_order;
    private OrderInfo mOrderInfo;
    private LinearLayout mLoadLayout;
    private LoadDialog mLoadDialog;
    private TextView logistic_name;
    private TextView logistic_time;
    // 是否是从支付后的页面进入
    private boolean isAfterPay = false;
    private DivideEntity mDivideEntity;
    /***
     * 售后记录ID
     */
    private String feedback_id;

    /**
     * 是否是预售商品 1:预售商品
     */
    private int isPressll;

    /**
     * Row index of this order in the list that opened the activity, or -1 when none was passed; it
     * is echoed back in refresh broadcasts and stored in UIApplication.ORDER_POSITION before
     * WeChat pay.
     */
    private int position = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The intent must carry an order_no extra, because it is trimmed straight away. The views
        // are bound and the order request starts inside init(), before the popups exist, so the
        // popups are ready only because the network response arrives after onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        order_no = getIntent().getStringExtra("order_no").trim();
        isAfterPay = getIntent().getBooleanExtra("after_pay", false);
        order_state = getIntent().getStringExtra("order_state");
        feedback_id = getIntent().getStringExtra("feedback_id");
        isPressll = getIntent().getIntExtra("is_presell", 0);
        position = getIntent().getIntExtra("position", -1);
        Logger.logInfo(TAG, "---在订单详情中的订单编号--- " + order_no);
        Logger.logInfo(TAG, "---在订单详情中的状态--- " + order_state);
        sqlite = new SQLiteManager(this);
        init();
        initWeixinPay();
        mPayPopupWindow = new PayTypePopup(this, findViewById(R.id.main));
        mPayPopupWindow.setListener(this);
        mModifyOrderWindow = new ModifyOrderPopup(this, findViewById(R.id.main));
        mModifyOrderWindow.setListener(this);
        // Builds the recycle-bin prompt up front, so the cancel button in states 10 and 15 can
        // show mChoiceDialog directly without building it first.
        setChoiceDialog(0);

    }

    /**
     * Replaces mChoiceDialog with a new TipDialog: type 0 asks to move the order to the recycle
     * bin (doOverOrder with "inv_order"), and type 1 asks to confirm receipt ("fin_order"). Any
     * other type leaves the current dialog in place. Type 1 is built only from the pay button in
     * state 40; states 10 and 15 never rebuild it, so there the cancel button still finds the type
     * 0 dialog from onCreate.
     */
    private void setChoiceDialog(int type) {
        if (type == 0) {
            mChoiceDialog = new TipDialog(this);
            mChoiceDialog.setTip("是否将该订单放入回收站?");
            mChoiceDialog.setSureListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    doOverOrder(order_no, "inv_order");
                    mChoiceDialog.dismiss();
                }
            });

        } else if (type == 1) {
            mChoiceDialog = new TipDialog(this);
            mChoiceDialog.setTip("您确定确认收货?");
            mChoiceDialog.setSureListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    doOverOrder(order_no, "fin_order");
                    mChoiceDialog.dismiss();
                }
            });
        }
    }

    /**
     * 初始化微信支付配置
     */
    private void initWeixinPay() {
        // Creates the WeChat SDK API object and registers the app id; onDestroy unregisters it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.registerApp("YOUR_WEIXIN_APP_ID");
        // The logged-in member comes from the application's shared object map; its member id is
        // sent as traceid in doPayByWeixin.
        mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        mLoadDialog = new LoadDialog(this, R.style.loading_dialog_themes);
    }

    /**
     * 初始化界面
     */
    private void init() {
        // Binds the views and sets up the buttons from the intent's order_state before any data is
        // loaded, then starts the order request at the end.
        initToolbar("订单详情");
        modify_order = (TextView) findViewById(R.id.header_menu);
        modify_order.setText("修改订单");
        modify_order.setOnClickListener(this);
        mMsgListView = (UnScrollListView) findViewById(R.id.msg_list);
        mOrderListView = (UnScrollListView) findViewById(R.id.info_list);
        mInfoListView = (UnScrollListView) findViewById(R.id.info_type_list);
        mNameTextView = (TextView) findViewById(R.id.name);
        mTelTextView = (TextView) findViewById(R.id.tel);
        mSendTimeTextView = (TextView) findViewById(R.id.activityaccount_real_money_tv);
        mAddressTextView = (TextView) findViewById(R.id.address);
        mScrollView = (ScrollView) findViewById(R.id.account_info_scroll_view);
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mPayButton = (Button) findViewById(R.id.pay_alipay);
        mApplyButton = (Button) findViewById(R.id.pay_after);
        // The states map to buttons as follows. In 10 and 15, the pay button shows a status label
        // and the apply button reads "cancel order". In 40, the pay button shows a label and the
        // apply button reads "after-sale". In 20, 25, 30, 35 and 50, the pay button is hidden and
        // the apply button reads "after-sale". In 70, both buttons are hidden. Any other non-empty
        // state keeps the layout defaults. An empty state hides all three actions.
        if (!TextUtils.isEmpty(order_state)) {
            if (order_state.equals(String.valueOf(10))
                    || order_state.equals(String.valueOf(15))) {
                mPayButton
                        .setText(TextFormatUtils.getAfterSaleStatusText(order_state));
                mApplyButton.setText("取消订单");
            } else if (order_state.equals(String.valueOf(40))) { // 已发货
                mPayButton
                        .setText(TextFormatUtils.getAfterSaleStatusText(order_state));
                mApplyButton.setText("申请售后");
            } else if (order_state.equals(String.valueOf(20))
                    || order_state.equals(String.valueOf(25))
                    || order_state.equals(String.valueOf(30))
                    || order_state.equals(String.valueOf(35))) {
                mPayButton.setVisibility(View.GONE);
                mApplyButton.setText("申请售后");
            } else if (order_state.equals(String.valueOf(70))) { // 售后中
                mPayButton.setVisibility(View.GONE);
                mApplyButton.setVisibility(View.GONE);

            } else if (order_state.equals(String.valueOf(50))) {
                mPayButton.setVisibility(View.GONE);
                mApplyButton.setText("申请售后");
            }
            // The modify-order menu is offered only in states 10, 15 and 25; changedState repeats
            // this check once the server's own status has arrived.
            if (order_state.equals(String.valueOf(10))
                    || order_state.equals(String.valueOf(15))
                    || order_state.equals(String.valueOf(25))) {
                modify_order.setVisibility(View.VISIBLE);
            } else {
                modify_order.setVisibility(View.GONE);
            }
        } else {
            modify_order.setVisibility(View.GONE);
            mPayButton.setVisibility(View.GONE);
            mApplyButton.setVisibility(View.GONE);
        }
        // The adapters wrap the still-empty lists, so they show nothing until setupData adds rows.
        mMsgAdater = new StringAdapter(this, msgSles);
        mInfoAdapter = new StringAdapter(this, infoSles);
        mOrderAdapter = new AccountAdapter(this, 1, orders);
        mMsgListView.setAdapter(mMsgAdater);
        mInfoListView.setAdapter(mInfoAdapter);
        mOrderListView.setAdapter(mOrderAdapter);
        findViewById(R.id.user_info_layout).setOnClickListener(this);
        findViewById(R.id.logistic_layout).setOnClickListener(this);
        mPayButton.setOnClickListener(this);
        mApplyButton.setOnClickListener(this);
        logistic_name = (TextView) findViewById(R.id.logistic_name);
        logistic_time = (TextView) findViewById(R.id.logistic_time);
        // Asynchronous: the scroll view stays hidden behind mLoadLayout until the response or
        // error callback swaps them.
        doGetOrderInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up an address chosen elsewhere through the shared "model" entry. The first
        // onResume normally runs before the order has loaded, so that call takes the else branch
        // and marks the modify popup as unmodified.
        AddressList list = (AddressList) UIApplication.getInstance()
                .getObjMap().get("model");
        if (list != null && mOrderInfo != null) {
            // The field-by-field comparison only decides whether to log the chosen address; the
            // copy below runs either way.
            if (list.getConsignee().equals(mOrderInfo.getConsignee())
                    && list.getProvince().equals(mOrderInfo.getProvince())
                    && list.getCity().equals(mOrderInfo.getCity())
                    && list.getDistrict().equals(mOrderInfo.getDistrict())
                    && list.getMobile().equals(mOrderInfo.getMobile())) {
                Logger.logInfo(TAG, " " + list.toString());
            }
            Logger.logInfo(TAG, " " + mOrderInfo.toString());
            // Copies the chosen address into mOrderInfo. Province, city and district are stored as
            // the AddressList gives them, while setupData stores names looked up from region ids.
            // The address_id copied here is what doDownOrder sends.
            mOrderInfo.setConsignee(list.getConsignee());
            mOrderInfo.setMobile(list.getMobile());
            mOrderInfo.setAddress_id(list.getAddress_id());
            StringBuilder builder = new StringBuilder();
            String province = list.getProvince();
            builder.append(TextUtils.isEmpty(province) ? "" : province);
            mOrderInfo.setProvince(province);
            String city = list.getCity();
            mOrderInfo.setCity(city);
            builder.append(TextUtils.isEmpty(city) ? "" : city);
            String district = list.getDistrict();
            mOrderInfo.setDistrict(district);
            builder.append(TextUtils.isEmpty(district) ? "" : district);
            builder.append(TextUtils.isEmpty(list.getAddress()) ? "" : list.getAddress());
            mAddressTextView.setText("收货地址：" + builder.toString());
            mNameTextView.setText("收件人：" + mOrderInfo.getConsignee());
            mTelTextView.setText(mOrderInfo.getMobile());
            // Refreshes the modify popup with the new address and flags it as modified, so its
            // later pay callback can pass isChange.
            if (mModifyOrderWindow != null) {
                mModifyOrderWindow.setOrderInfo(mOrderInfo);
                mModifyOrderWindow.setAddress(builder.toString());
                mModifyOrderWindow.bindData();
                mModifyOrderWindow.setModify(true);
            }
            // A presale order in state 25, or a set static changeOrder flag, submits the address
            // change at once with PayType -1, which is an update without payment. The flag is
            // cleared so it fires only once.
            if ((isPressll == 1 && Integer.parseInt(order_state) == 25)
                    || changeOrder) {
                Logger.logError(TAG, "----只能修改订单的地址---");
                doDownOrder(-1);// 修改订单
                changeOrder = false;
            }
        } else {
            // With no chosen address, or no order loaded yet, the popup is told nothing was
            // modified.
            if (mModifyOrderWindow != null) {
                mModifyOrderWindow.setModify(false);
            }
        }

    }

    private boolean isDestory = false;// 是否销毁


    @Override
    protected void onDestroy() {
        // Removes the "model" entry so an address picked for this order is not applied to the next
        // order detail screen that opens.
        isDestory = true;
        UIApplication.getInstance().getObjMap().remove("model");
        sqlite.close();
        api.unregisterApp();
        super.onDestroy();
    }

    /**
     * 获取订单详情
     */
    private void doGetOrderInfo() {
        // Sends the order number as order_id in a GET request. The tag passed to VolleyManager is
        // also registered with addVolleyTag under the same string.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("order_id", order_no);
        VolleyManager.getInstance().getWithParams(
                "https://app.shopapp.example/api/order/content/", maps,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The callbacks can arrive after the activity has begun finishing;
                        // returning early avoids touching views of a closing screen.
                        if (isFinishing()) return;
                        mLoadLayout.setVisibility(View.GONE);
                        mScrollView.setVisibility(View.VISIBLE);
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            ToastUtils.showShortToast("获取数据失败");
                        } else {
                            Gson gson = new Gson();
                            // The whole response body is mapped onto OrderInfo by Gson, and
                            // setupData then runs only on non-empty responses.
                            mOrderInfo = gson.fromJson(response, OrderInfo.class);
                            setupData();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError e) {
                        if (isFinishing()) return;
                        mLoadLayout.setVisibility(View.GONE);
                        mScrollView.setVisibility(View.VISIBLE);
                        ToastUtils.showShortToast(TextUtils.isEmpty(e.getErrMsg()) ? "获取数据失败" : e.getErrMsg());
                    }
                }, AccountInfoActivity.class.getSimpleName() + "_doGetOrderInfo");
        addVolleyTag(AccountInfoActivity.class.getSimpleName() + "_doGetOrderInfo");
    }

    private void changedState() {
        // Uses the server's order_status, not the intent's order_state, to decide the modify menu:
        // it is visible for 10, 15 or 25 and hidden otherwise. The action buttons keep their
        // labels from init.
        if (mOrderInfo.getOrder_status().equals(String.valueOf(10))
                || mOrderInfo.getOrder_status().equals(String.valueOf(15))
                || mOrderInfo.getOrder_status().equals(String.valueOf(25))) {
            modify_order.setVisibility(View.VISIBLE);
        } else {
            modify_order.setVisibility(View.GONE);
        }
    }

    /**
     * 为ListView填充订单数据
     */
    private void setupData() {
        // Fills every view from mOrderInfo. It appends to the lists rather than replacing them, so
        // each response adds its rows once; it is reached once per doGetOrderInfo call.
        if (mOrderInfo != null) {
            changedState();
            // Presale orders (is_presell 1) show the expected shipping date; all other orders hide
            // that line and its divider.
            if (mOrderInfo.getIs_presell() == 1) {
                mSendTimeTextView.setText("【预售订单】该订单预计于"
                        + TimeFormatUtil.formatChineseMonthDay(mOrderInfo.getDeliver_time())
                        + "发货");

            } else {
                mSendTimeTextView.setVisibility(View.GONE);
                findViewById(R.id.line_).setVisibility(View.GONE);
            }
            mNameTextView.setText("收件人：" + mOrderInfo.getConsignee());
            mTelTextView.setText(mOrderInfo.getMobile());
            // Goods rows go straight into the list backing mOrderAdapter.
            orders.addAll(mOrderInfo.getGoods());
            StringBuilder builder = new StringBuilder();
            // The server sends region ids; each one is replaced by its name from the local
            // tb_region table and written back into mOrderInfo. An id with no matching row gives
            // null, which adds nothing to the address text. For example, a found province and city
            // plus a missing district produce "province+city+street".
            String province = getAddressNameById(mOrderInfo.getProvince());
            builder.append(TextUtils.isEmpty(province) ? "" : province);
            mOrderInfo.setProvince(province);
            String city = getAddressNameById(mOrderInfo.getCity());
            mOrderInfo.setCity(city);
            builder.append(TextUtils.isEmpty(city) ? "" : city);
            String district = getAddressNameById(mOrderInfo.getDistrict());
            mOrderInfo.setDistrict(district);
            builder.append(TextUtils.isEmpty(district) ? "" : district);
            builder.append(TextUtils.isEmpty(mOrderInfo.getAddress()) ? "" : mOrderInfo.getAddress());
            mAddressTextView.setText("收货地址：" + builder.toString());
            mModifyOrderWindow.setOrderInfo(mOrderInfo);
            mModifyOrderWindow.setAddress(builder.toString());
            // Converts each operation into a LogisticEntity with a formatted time; an empty time
            // stays "". Order is kept as the server gave it.
            List<OrderLogisticEntity> oles = mOrderInfo.getOperations();
            if (oles != null && !oles.isEmpty()) {
                int size = oles.size();
                for (int i = 0; i < size; i++) {
                    OrderLogisticEntity ole = oles.get(i);
                    LogisticEntity le = new LogisticEntity();
                    String time = (TextUtils.isEmpty(ole.getTime()) ? ""
                            : TimeFormatUtil.formatFullDateTime(ole.getTime()));
                    le.setAccept_time(time);
                    le.setRemark(ole.getRemark());
                    le.setUser(ole.getUser());
                    le.setType(ole.getType());
                    if (le != null) {
                        logistics.add(le);
                    }
                }
                // The summary row shows only the first entry's remark and time.
                if (!logistics.isEmpty() && logistics.get(0) != null) {
                    logistic_name.setText(logistics.get(0).getRemark());
                    logistic_time.setText(logistics.get(0).getAccept_time());
                }
            }
            // Builds the message rows in fixed order: status, order time, order number and
            // shipping method. A fifth tracking-number row follows only when invoice_no is
            // present. The tag values passed to setTag are read by StringAdapter.
            for (int i = 0; i < 5; i++) {
                switch (i) {
                    case 0: {
                        SingleLineEntity sle = new SingleLineEntity();
                        sle.setTag(1);
                        sle.setType("订单状态：");
                        sle.setName(mOrderInfo.getOrder_status_cn());
                        msgSles.add(sle);
                        break;
                    }

                    case 1: {
                        SingleLineEntity sle = new SingleLineEntity();
                        sle.setTag(0);
                        sle.setType("下单时间：");
                        sle.setName(TimeFormatUtil.formatFullDateTime(mOrderInfo.getAdd_time()));
                        msgSles.add(sle);
                        break;
                    }
                    case 2: {
                        SingleLineEntity sle = new SingleLineEntity();
                        sle.setTag(0);
                        sle.setType("订单编号：");
                        sle.setName(TextUtils.isEmpty(mOrderInfo.getOrder_sn()) ? "" : mOrderInfo.getOrder_sn());
                        msgSles.add(sle);
                        break;
                    }
                    case 3: {
                        SingleLineEntity sle = new SingleLineEntity();
                        sle.setTag(0);
                        sle.setType("配送方式：");
                        sle.setName(mOrderInfo.getShipping_name());
                        msgSles.add(sle);
                        break;
                    }
                    case 4: {
                        // Null or "" invoice_no skips the row, leaving four message rows instead
                        // of five.
                        if (mOrderInfo.getInvoice_no() != null
                                && !mOrderInfo.getInvoice_no().equals("")) {
                            SingleLineEntity sle = new SingleLineEntity();
                            sle.setTag(4);
                            sle.setType("物流单号:");
                            sle.setName(mOrderInfo.getInvoice_no());
                            msgSles.add(sle);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // Always adds eight amount rows in this order: goods amount, freight, used score,
            // wallet, discount, balance, total paid and score gained. Tags 0, 2 and 3 select the
            // row style in StringAdapter.
            for (int i = 0; i < 8; i++) {
                switch (i) {
                    case 0: {
                        SingleLineEntity sle = new SingleLineEntity();
                        sle.setTag(2);
                        sle.setType("订单金额：");
                        sle.setName(mOrderInfo.getGoods_amount());
                        infoSles.add(sle);
                        break;
                    }
                    case 1: {
                        SingleLineEntity sle = new SingleLineEntity();
                        sle.setTag(2);
                        sle.setType("订单运费：");
                        sle.setName(mOrderInfo.getFreight());
                        infoSles.add(sle);
                        break;
                    }
                    case 2: {
                        SingleLineEntity sle = new SingleLineEntity();
                        sle.setTag(0);
                        sle.setType("消费积分：");
                        sle.setName(mOrderInfo.getUse_score());
                        infoSles.add(sle);
                        break;
                    }
                    case 3: {
                        SingleLineEntity sle = new SingleLineEntity();
                        sle.setTag(3);
                        sle.setType("消费红包：");
                        sle.setName(mOrderInfo.getWallet());
                        infoSles.add(sle);
                        break;
                    }
                    case 4: {
                        SingleLineEntity sle = new SingleLineEntity();
                        sle.setTag(2);
                        sle.setType("优惠金额：");
                        sle.setName(mOrderInfo.getDiscount());
                        infoSles.add(sle);
                        break;
                    }
                    case 5: {
                        SingleLineEntity sle = new SingleLineEntity();
                        sle.setTag(3);
                        sle.setType("余额支付：");
                        sle.setName(mOrderInfo.getBalance());
                        infoSles.add(sle);
                        break;
                    }
                    case 6: {
                        SingleLineEntity sle = new SingleLineEntity();
                        sle.setTag(3);
                        sle.setType("实付金额：");
                        sle.setName(mOrderInfo.getTotal_money());
                        infoSles.add(sle);
                        break;
                    }
                    case 7: {
                        SingleLineEntity sle = new SingleLineEntity();
                        sle.setTag(0);
                        sle.setType("获得积分：");
                        sle.setName(mOrderInfo.getGet_score());
                        infoSles.add(sle);
                        break;
                    }
                    default:
                        break;
                }
            }
            // All three lists were filled in place above, so the adapters only need to be told to
            // redraw.
            mMsgAdater.notifyDataSetChanged();
            mOrderAdapter.notifyDataSetChanged();
            mInfoAdapter.notifyDataSetChanged();
        }
    }

    private String getAddressNameById(String region_id) {
        // Looks up one row of tb_region by id and returns its region_name. It returns null when
        // there is no row or when the query gives null, and with duplicate rows only the first one
        // is used.
        String region_name = null;
        List<HashMap<String, String>> addressList = sqlite
                .queryRecord("SELECT * FROM tb_region WHERE region_id=?",
                        region_id);
        if (addressList != null && !addressList.isEmpty()) {
            region_name = addressList.get(0).get("region_name");
            Logger.logInfo(TAG, region_name);
        }
        return region_name;
    }

    /**
     * 设置物流信息
     *
     * @param mLogistic
     */
    public void setLogisitcFromFragment(Logistic mLogistic) {
        // Keeps the given logistics only when it has a non-empty listdata; null or empty input
        // leaves the previous value.
        if (mLogistic != null && mLogistic.getListdata() != null
                && !mLogistic.getListdata().isEmpty()) {
            this.mLogistic = mLogistic;
        }
    }


    @Override
    public void onClick(View v) {
        // Each action checks the intent's order_state, which doOverOrder may have updated,
        // together with a loaded mOrderInfo; taps before the order loads do nothing, except on the
        // modify menu in its presale case.
        switch (v.getId()) {
            case R.id.logistic_layout:
                // Opens the full logistics list only when setupData produced entries, so
                // mOrderInfo is loaded here.
                if (!logistics.isEmpty()) {
                    Logistic lstic = new Logistic();
                    lstic.setListdata(logistics);
                    Intent ltidIntent = new Intent(
                            AccountInfoActivity.this,
                            LogisticActivity.class);
                    ltidIntent.putExtra("logistic", lstic);
                    ltidIntent.putExtra("order_id", order_no);
                    // Tells LogisticActivity whether the order has a tracking number.
                    ltidIntent.putExtra("logistic_boolean",
                            TextUtils.isEmpty(mOrderInfo.getInvoice_no()) ? false : true);
                    startActivity(ltidIntent);
                }
                break;
            case R.id.pay_alipay:
                if (mOrderInfo != null && !TextUtils.isEmpty(order_no)
                        && !TextUtils.isEmpty(order_state)) {
                    // In states 10 and 15 the pay button opens the pay type popup. In 40 it
                    // rebuilds the dialog as the confirm-receipt prompt and shows it. In other
                    // states it does nothing.
                    if (order_state.equals(String.valueOf(10))
                            || order_state.equals(String.valueOf(15))) {// 支付
                        mPayPopupWindow.show();
                    } else if (order_state.equals(String.valueOf(40))) {// 确认收货
                        setChoiceDialog(1);
                        mChoiceDialog.show();
                    }
                }
                break;
            case R.id.pay_after:
                if (mOrderInfo != null && !TextUtils.isEmpty(order_no)
                        && !TextUtils.isEmpty(order_state)) {
                    // In states 10 and 15 this shows the recycle-bin prompt built in onCreate. In
                    // 40, 20, 25, 30, 35 and 50 it opens the after-sale application with the
                    // server's order id and number. In 70 it opens the after-sale log for this
                    // order and feedback id.
                    if (order_state.equals(String.valueOf(10))
                            || order_state.equals(String.valueOf(15))) {
                        mChoiceDialog.show(); // 取消

                    } else if (order_state.equals(String.valueOf(40))) {
                        //售后
                        Intent ssIntent = new Intent(
                                AccountInfoActivity.this,
                                ApplyServerActivity.class);
                        ssIntent.putExtra("order_id",
                                mOrderInfo.getOrder_id());
                        ssIntent.putExtra("order_sn",
                                mOrderInfo.getOrder_sn());
                        startActivity(ssIntent);
                    } else if (order_state.equals(String.valueOf(20))
                            || order_state.equals(String.valueOf(30))
                            || order_state.equals(String.valueOf(25))
                            || order_state.equals(String.valueOf(35))
                            || order_state.equals(String.valueOf(50))) {
                        //售后
                        Intent ssIntent = new Intent(
                                AccountInfoActivity.this,
                                ApplyServerActivity.class);
                        ssIntent.putExtra("order_id",
                                mOrderInfo.getOrder_id());
                        ssIntent.putExtra("order_sn",
                                mOrderInfo.getOrder_sn());
                        startActivity(ssIntent);
                    } else if (order_state.equals(String.valueOf(70))) {

                        // 售后
                        Intent intent = new Intent(this, AfterSaleLogActivity.class);
                        // The after-sale log gets the intent's order number and the feedback_id
                        // passed in by the caller, which may be null.
                        intent.putExtra("order_id", order_no);
                        intent.putExtra("feedback_id", feedback_id);
                        startActivity(intent);

                    }
                }
                break;
            case R.id.header_menu:// 修改订单
                // A presale order in state 25 can only change its address, so the address list
                // opens with IS_NEED_FINISH, and onResume submits the choice. Other orders open
                // the modify popup once loaded. This branch parses order_state as an integer.
                if ((this.isPressll == 1
                        && Integer.parseInt(this.order_state) == 25)) {
                    Intent intent = new Intent(this, AddressListActivity.class);
                    intent.putExtra(AddressListActivity.IS_NEED_FINISH, true);
                    startActivity(intent);
                } else {
                    if (mOrderInfo != null) {
                        mModifyOrderWindow.show();
                    }
                }
                break;
        }
    }

    /**
     * 获取当前IP
     *
     * @return 返回本机IP
     */
    private String getLocalIpAddress() {
        try {
            // Walks every network interface and returns the first non-loopback IPv4 address found;
            // IPv6 and loopback addresses are skipped.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // With no match, or after a SocketException, it returns the literal text "null", which
        // doPayByWeixin checks for.
        return "null";
    }

    /**
     * 解析json
     *
     * @param json
     */
    private WeixinEntity doParseJson(String json) {
        // Fields missing from the JSON come back as "" from optString. The method returns null
        // only when the text is not a valid JSON object.
        WeixinEntity wx = null;
        JSONObject obj;
        try {
            obj = new JSONObject(json);
            wx = new WeixinEntity();
            wx.setAppid(obj.optString("appid"));
            wx.setTraceid(obj.optString("traceid"));
            wx.setNoncestr(obj.optString("noncestr"));
            wx.setPackage_(obj.optString("package"));
            wx.setTimestamp(obj.optString("timestamp"));
            wx.setApp_signature(obj.optString("app_signature"));
            wx.setSign_method(obj.optString("sign_method"));
            wx.setPrepayid(obj.optString("prepayid"));
            wx.setPartnerid(obj.optString("partnerid"));
            wx.setPba_sign(obj.optString("pba_sign"));
        } catch (JSONException e) {
            e.printStackTrace();
            wx = null;
        }
        return wx;
    }

    /**
     * 根据 当前ip 唯一标识  及 订单编号  生成订单 完成支付
     */
    public void doPayByWeixin() {
        // Asks the server to create a WeChat prepay order, then hands the signed result to the
        // WeChat SDK. The loading dialog stays up until a response or error arrives.
        mLoadDialog.show();
        String ip = getLocalIpAddress();
        // The fixed address is used only when getLocalIpAddress returns an empty string or "null".
        ip = (TextUtils.isEmpty(ip) || "null".equals(ip)) ? "192.168.3.46" : ip;
        // The order number appears both in the description and as out_trade_no; the member id from
        // mine goes in as traceid.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("body", "订单编号：" + order_no);// 商品描述
        maps.put("out_trade_no", order_no);
        maps.put("fee_type", "1");// 货币类型
        maps.put("spbill_create_ip", ip);// 订单生成本地ip
        maps.put("traceid", mine.getMember_id());// 用户的ID
        VolleyManager.getInstance().post("https://app.shopapp.example/payment/weixin/androidpay/", maps,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) return;
                        mLoadDialog.dismiss();
                        // An empty response only dismisses the dialog, with no message shown.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            WeixinEntity wx = doParseJson(response); // 解析json
                            if (wx != null) {
                                // The row position is stored before launching WeChat, since the
                                // payment result is delivered outside this activity.
                                UIApplication.ORDER_POSITION = position;
                                PayReq req = new PayReq();
                                req.appId = wx.getAppid();
                                req.partnerId = wx.getPartnerid();
                                req.prepayId = wx.getPrepayid();
                                req.nonceStr = wx.getNoncestr();
                                req.timeStamp = String.valueOf(wx.getTimestamp());
                                // The package value is prefixed with "Sign=", and the signature
                                // comes from pba_sign, not app_signature.
                                req.packageValue = "Sign=" + wx.getPackage_();
                                req.sign = wx.getPba_sign();
                                api.sendReq(req);
                            } else {
                                ToastUtils.showShortToast("环境准备出错,请稍候再试");
                            }
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError e) {
                        if (isFinishing()) return;
                        mLoadDialog.dismiss();
                        ToastUtils.showShortToast("环境准备出错,请稍候再试");
                    }
                }, AccountInfoActivity.class.getSimpleName() + "_doPayByWeixin");
        addVolleyTag(AccountInfoActivity.class.getSimpleName() + "_doPayByWeixin");
    }

    /**
     * 订单加入回收站/确认收货
     */
    private void doOverOrder(final String order_sn,
                             final String orderStatus) {
        // Sends the activity's order_no with the given status action, "inv_order" or "fin_order".
        // Any non-error response counts as success; the body is not checked.
        mLoadDialog.show();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("order_id", order_no);
        maps.put("order_status", orderStatus);
        VolleyManager.getInstance().getWithParams("https://app.shopapp.example/api/order/updatestatus/", maps,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) return;
                        mLoadDialog.dismiss();
                        // After confirming receipt, the screen updates without reloading: the pay
                        // button is hidden, and order_state becomes "50", so the apply button now
                        // leads to the after-sale application.
                        if (orderStatus.equals("fin_order")) {
                            ToastUtils.showShortToast("成功确认收货");
                            mPayButton.setVisibility(View.GONE);
                            mApplyButton.setText("申请售后");
                            order_state = String.valueOf(50);
                        } else {
                            ToastUtils.showShortToast("订单成功加入回收站");

                            // The 500 ms delay lets the toast appear before the screen closes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        }
                        // The list is told to refresh only when a position was passed in. type 1
                        // and state 50 mean receipt was confirmed, and type 0 means the order went
                        // to the recycle bin.
                        if (position != -1) {
                            Intent intent = new Intent("com.order.refresh_acion");
                            intent.putExtra("position", position);

                            if (orderStatus.equals("fin_order")) {
                                intent.putExtra("state", 50);
                            }

                            intent.putExtra("type", orderStatus.equals("fin_order") ? 1 : 0);
                            sendBroadcast(intent);
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onError(VolleyError e) {
                if (isFinishing()) return;
                mLoadDialog.dismiss();
                String defaultErr = orderStatus.equals("inv_order") ? "取消订单失败"
                        : "确认收货失败";
                ToastUtils.showShortToast(TextUtils.isEmpty(e.getErrMsg()) ? defaultErr : e.getErrMsg());
            }
        }, AccountInfoActivity.class.getSimpleName() + "_doOverOrder");
        addVolleyTag(AccountInfoActivity.class.getSimpleName() + "_doOverOrder");
    }

    /**
     * 验证 支付宝生成订单  完成支付
     */
    public void doPayByAlipay() {
        // Without an order number nothing is started. The cart badge is set to "0" before payment
        // begins, regardless of the outcome.
        if (TextUtils.isEmpty(order_no)) {
            ToastUtils.showShortToast("无法获取订单编号,请稍候再试");
            return;
        }
        CartBadgeUtil.updateCartCount("0");
        mAlipayDao = new AlipayPayer(this, order_no);
        mAlipayDao.setListener(new AlipayPayer.PayResultListener() {
            @Override
            public void onPayResult(boolean success) {
                if (success) {
                    ToastUtils.showShortToast("支付宝支付成功");
                    // On success the list row is moved to state 20 with type 1, and the screen
                    // finishes. Unlike doOverOrder, this broadcast is sent even when position is
                    // -1.
                    Intent intent = new Intent("com.order.refresh_acion");
                    intent.putExtra("position", position);
                    intent.putExtra("state", 20);
                    intent.putExtra("type", 1);
                    sendBroadcast(intent);
                    finish();
                } else {
                    ToastUtils.showShortToast("支付宝支付失败");
                }
            }
        });
        mAlipayDao.pay2();
    }

    @Override
    public void payByType(int type) {
        // 0 chooses WeChat and 1 chooses AlipayPayer; any other value does nothing.
        switch (type) {
            case 0:
                doPayByWeixin();
                break;
            case 1:
                doPayByAlipay();
                break;
        }
    }


    /**
     * Static, so another screen can ask the next onResume here to submit the address change. It
     * stays set until onResume submits it.
     */
    public static boolean changeOrder = false;

    // 更改订单
    private void doDownOrder(final int PayType) {
        // Posts the current order id and address id, with "" for missing ones, and then pays when
        // PayType is 0 or 1. PayType -1 updates only the address and sends no pay_id; 0 sends
        // pay_id "61" and any other value sends "4".
        mLoadDialog.show();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("order_id", TextUtils.isEmpty(mOrderInfo.getOrder_id()) ? "" : mOrderInfo.getOrder_id());
        maps.put("address_id", TextUtils.isEmpty(mOrderInfo.getAddress_id()) ? "" : mOrderInfo.getAddress_id());
        if (PayType != -1) {
            maps.put("pay_id", PayType == 0 ? "61" : "4");
        }
        VolleyManager.getInstance().post("https://app.shopapp.example/api/order/updateorderinfo/", maps, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (isFinishing()) return;
                mLoadDialog.dismiss();
                // Removes the consumed address choice so the next onResume does not submit it
                // again.
                UIApplication.getInstance().getObjMap().remove("model");
                if (PayType != -1) {
                    switch (PayType) {
                        case 0:
                            doPayByWeixin();
                            break;
                        case 1:
                            doPayByAlipay();
                            break;
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError e) {
                if (isFinishing()) return;
                mLoadDialog.dismiss();
                ToastUtils.showShortToast(e != null && !TextUtils.isEmpty(e.getErrMsg()) ? e.getErrMsg() : "修改失败");
            }
        }, AccountInfoActivity.class.getSimpleName() + "_doDownOrder");
        addVolleyTag(AccountInfoActivity.class.getSimpleName() + "_doDownOrder");

    }

    @Override
    public void payByModify(int payType, boolean isChange) {
        // Chosen from ModifyOrderPopup. When the order was changed, the update is posted first and
        // payment starts from its success callback; otherwise payment starts directly.
        if (isChange) {
            doDownOrder(payType);
        } else {
            payByType(payType);
        }
    }


}
