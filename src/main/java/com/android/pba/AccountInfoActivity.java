/*
 * Shows one order's details and lets the user act on it according to the order's status string.
 * onCreate reads the intent extras, and initViews sets the buttons and starts a GET whose response
 * becomes orderInfo; bindOrderInfo then fills three lists and the address text from it. Button
 * clicks and callbacks from OperationPanel and OrderDetailView lead to WeChat or Alipay payment,
 * an address update, a status update, or another screen. A changed address is read from the
 * application attribute "model" in onResume. Status and payment results reach the order list
 * through a "com.order.refresh_acion" broadcast that carries position.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.pba.a.ConfirmDialog3;
import com.android.pba.a.LoadingDialog;
import com.android.pba.adapter.GoodsAdapter;
import com.android.pba.adapter.SingleLineAdapter;
import com.android.pba.b.AlipayPayer;
import com.android.pba.d.ApiRequest;
import com.android.pba.d.RequestManager;
import com.android.pba.db.SQLiteManager;
import com.android.pba.entity.AddressList;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Logistic;
import com.android.pba.entity.LogisticEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.OrderInfo;
import com.android.pba.entity.OrderLogisticEntity;
import com.android.pba.entity.SingleLineEntity;
import com.android.pba.entity.WeixinEntity;
import com.android.pba.g.ToastUtil;
import com.android.pba.g.NumberUtils;
import com.android.pba.g.DateUtil2;
import com.android.pba.g.LogUtil;
import com.android.pba.view.OperationPanel;
import com.android.pba.view.OrderDetailView;
import com.android.pba.view.UnScrollListView;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoActivity extends BaseFragmentActivity implements
        View.OnClickListener ,OrderDetailView.ConfirmListener,OperationPanel.PopupOptionListener{

    private static final String logTag = AccountInfoActivity.class
            .getSimpleName();
    /**
     * Three lists: msgList shows msgEntities (status, time, number, shipping, tracking number),
     * infoList shows goodsList and infoTypeList shows infoEntities (amounts and points).
     */
    private UnScrollListView msgList;
    private UnScrollListView infoList;
    private UnScrollListView infoTypeList;
    private TextView nameView;
    private TextView telView;
    private TextView addressView;
    private TextView realMoneyView;
    private ScrollView scrollView;
    private LinearLayout loadingLayout;
    private Button alipayButton;
    private Button afterSaleButton;
    private TextView logisticName;
    private TextView logisticTime;
    private TextView sureText;
    /**
     * 确认对话框
     */
    private ConfirmDialog3 confirmDialog;

    private SingleLineAdapter msgAdapter;
    private SingleLineAdapter infoTypeAdapter;
    private GoodsAdapter goodsAdapter;
    /**
     * The row lists are owned here and passed to the adapters in initViews, so adding to them and
     * then calling notifyDataSetChanged updates the screen without rebinding.
     */
    private List<SingleLineEntity> msgEntities = new ArrayList<SingleLineEntity>();
    private List<SingleLineEntity> infoEntities = new ArrayList<SingleLineEntity>();
    private List<GoodsList> goodsList = new ArrayList<GoodsList>();
    /**
     * Built from orderInfo's operations in bindOrderInfo; the first entry fills the summary row
     * and the whole list is handed to LogisticActivity.
     */
    private List<LogisticEntity> logisticEntities = new ArrayList<>();
    /**
     * Read from the "order_no" extra; it is sent as order_id in the detail, status and WeChat
     * requests and is given to AlipayPayer.
     */
    private String orderNo;      //订单编号
    /**
     * Comes from the intent, not the server, and drives the button labels and click branches;
     * updateOrderStatus sets it to "50" after a confirmed receipt.
     */
    private String orderState;   //订单状态
    private String feedbackId;   //反馈ID
    /**
     * Value 1 together with state 25 switches the modify button and onResume to the address-only
     * path.
     */
    private int isPresell;       //是否预售

    private RequestQueue requestQueue;
    private OrderInfo orderInfo;
    public IWXAPI wxApi;
    private boolean afterPay = false;
    private AlipayPayer alipayPayer;
    private SQLiteManager sqliteManager;
    private OperationPanel operationPanel;
    private OrderDetailView orderDetailView;
    private Mine mine;
    /**
     * Index of the order in the screen that opened this one; -1 when the extra is absent, which
     * suppresses the status broadcast in updateOrderStatus.
     */
    private int position = -1;
    /**
     * Set in onDestroy and checked by the detail request callbacks, so a late response does not
     * touch views of a finished activity.
     */
    private boolean destroyed = false;
    private LoadingDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = RequestManager.getRequestQueue();
        setContentView(R.layout.activity_account_info);
        // The "order_no" extra must be present, since trim is called on it directly.
        orderNo = getIntent().getStringExtra("order_no").trim();
        afterPay = getIntent().getBooleanExtra("after_pay", false);
        orderState = getIntent().getStringExtra("order_state");
        feedbackId = getIntent().getStringExtra("feedback_id");
        isPresell=getIntent().getIntExtra("is_presell",0);
        position = getIntent().getIntExtra("position", -1);

        LogUtil.debug(logTag, "---在订单详情中的订单编号--- "+orderNo);
        LogUtil.debug(logTag, "---在订单详情中的状态--- "+orderState);

        // Must exist before the detail response arrives, because bindOrderInfo resolves region ids
        // through it.
        sqliteManager = new SQLiteManager(this);
        // initViews queues the detail request, but Volley delivers responses on the main thread
        // after onCreate returns, so orderDetailView, created below, already exists when
        // bindOrderInfo uses it.
        initViews();
        initData();
        operationPanel = new OperationPanel(this, findViewById(R.id.main));
        operationPanel.setListener(this);
        orderDetailView =new OrderDetailView(this,findViewById(R.id.main));
        orderDetailView.setListener(this);
        // Prebuilds the recycle-bin dialog, which the pay_after click shows directly for states 10
        // and 15.
        showConfirmDialog(0);
    }

    /**
     * 创建确认对话框
     * @param type   0放入回收站  1确认收货
     */
    private void showConfirmDialog(int type) {

        // Each call builds a new dialog and replaces the field; any type other than 0 or 1 leaves
        // the field unchanged. After type 1 has been built, the field holds the confirm-receipt
        // dialog instead.
        if(type==0){
            confirmDialog = new ConfirmDialog3(AccountInfoActivity.this);
            confirmDialog.setMessage("是否将该订单放入回收站?");
            confirmDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // "inv_order" selects the recycle-bin branch of updateOrderStatus, which
                    // closes this screen on success.
                    updateOrderStatus(orderNo, "inv_order");
                    confirmDialog.dismiss();
                }
            });
        }

        if(type==1){
            confirmDialog = new ConfirmDialog3(AccountInfoActivity.this);
            confirmDialog.setMessage("您确定确认收货?");
            confirmDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // "fin_order" selects the receipt branch, which hides the pay button and moves
                    // orderState to "50".
                    updateOrderStatus(orderNo, "fin_order");
                    confirmDialog.dismiss();
                }
            });
        }
    }

    private void initData() {
        // wxApi is registered with the same id that it was created with; payByWeixin later sends
        // its PayReq through it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // payByWeixin reads the member id from this object, so a Mine must be stored under "mine"
        // before WeChat payment is started.
        mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
        // One loading dialog is shared by the status, address and WeChat requests; each of their
        // callbacks dismisses it.
        loadingDialog = new LoadingDialog(this,R.style.loading_dialog_themes);
    }

    @Override
    public void refreshViewAfterLogin() {
    }

    private void initViews() {
        ((TextView) findViewById(R.id.header_name)).setText("订单详情");
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        sureText = (TextView) findViewById(R.id.sure_text);
        // The header's confirm text is reused as a "modify order" button, handled under
        // R.id.sure_text in onClick.
        sureText.setText("修改订单");
        sureText.setOnClickListener(this);
        msgList = (UnScrollListView) findViewById(R.id.msg_list);
        infoList = (UnScrollListView) findViewById(R.id.info_list);
        infoTypeList = (UnScrollListView) findViewById(R.id.info_type_list);
        nameView = (TextView) findViewById(R.id.name);
        telView = (TextView) findViewById(R.id.tel);
        realMoneyView= (TextView) findViewById(R.id.activityaccount_real_money_tv);
        addressView = (TextView) findViewById(R.id.address);
        scrollView = (ScrollView) findViewById(R.id.account_info_scroll_view);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        alipayButton = (Button) findViewById(R.id.pay_alipay);
        afterSaleButton = (Button) findViewById(R.id.pay_after);
        // Labels are chosen from the intent state. For example, for state "40" the pay button gets
        // NumberUtils.getButtonText("40") and the other button reads "申请售后"; for "70" both are
        // hidden. States matched by no branch keep the layout defaults.
        if(!TextUtils.isEmpty(orderState)){
            if(orderState.equals(String.valueOf(10)) || orderState.equals(String.valueOf(15))){
                alipayButton.setText(NumberUtils.getButtonText(orderState));
                afterSaleButton.setText("取消订单");
            }else if(orderState.equals(String.valueOf(40))){
                alipayButton.setText(NumberUtils.getButtonText(orderState));
                afterSaleButton.setText("申请售后");
            }else if(orderState.equals(String.valueOf(20))||orderState.equals(String.valueOf(25))||orderState.equals(String.valueOf(30))
                    ||orderState.equals(String.valueOf(35))){
                alipayButton.setVisibility(View.GONE);
                afterSaleButton.setText("申请售后");
            }else if(orderState.equals(String.valueOf(70))){
                alipayButton.setVisibility(View.GONE);
                afterSaleButton.setVisibility(View.GONE);
            }else if(orderState.equals(String.valueOf(50))){
                alipayButton.setVisibility(View.GONE);
                afterSaleButton.setText("申请售后");
            }

            /**
             * 待付款,预售待支付才有功能键
             */
            if(orderState.equals(String.valueOf(10)) || orderState.equals(String.valueOf(15)) || orderState.equals(String.valueOf(25))){
                sureText.setVisibility(View.VISIBLE);
            }else{
                sureText.setVisibility(View.GONE);
            }
        }else{
            sureText.setVisibility(View.GONE);
            alipayButton.setVisibility(View.GONE);
            afterSaleButton.setVisibility(View.GONE);
        }
        // The adapters get the same list instances that bindOrderInfo later fills.
        msgAdapter = new SingleLineAdapter(AccountInfoActivity.this, msgEntities);
        infoTypeAdapter = new SingleLineAdapter(AccountInfoActivity.this,infoEntities);
        goodsAdapter = new GoodsAdapter(AccountInfoActivity.this, 1, goodsList);
        msgList.setAdapter(msgAdapter);
        infoTypeList.setAdapter(infoTypeAdapter);
        infoList.setAdapter(goodsAdapter);
        findViewById(R.id.user_info_layout).setOnClickListener(this);
        findViewById(R.id.logistic_layout).setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        afterSaleButton.setOnClickListener(this);
        logisticName = (TextView) findViewById(R.id.logistic_name);
        logisticTime = (TextView) findViewById(R.id.logistic_time);
        // Called last, after every view and adapter used by bindOrderInfo has been assigned.
        loadOrderDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The AddressList stored under "model" in the shared attributes is the only input here; it
        // stays there until onDestroy or a successful updateOrderAddress removes it.
        AddressList model = (AddressList) UIApplication.getInstance().getAttributes().get("model");
        // Nothing is applied before the order has loaded or while no address is stored; the detail
        // view is then marked as unmodified.
        if(model==null|| orderInfo==null){
            if(orderDetailView!=null){
                orderDetailView.setAddressModified(false);
            }
            return;
        }
        // This comparison only logs the model; the fields below are overwritten whether or not the
        // addresses match.
        if(model.getConsignee().equals(orderInfo.getConsignee())&&model.getProvince().equals(orderInfo.getProvince())
                &&model.getCity().equals(orderInfo.getCity())&&model.getDistrict().equals(orderInfo.getDistrict())
                &&model.getMobile().equals(orderInfo.getMobile())){

            LogUtil.debug(logTag, " " + model.toString());
        }

        LogUtil.debug(logTag, " " + orderInfo.toString());

        // Copying address_id into orderInfo is what updateOrderAddress later sends, so it must
        // happen before any address update.
        orderInfo.setConsignee(model.getConsignee());
        orderInfo.setMobile(model.getMobile());
        orderInfo.setAddress_id(model.getAddress_id());
        // For a presell order in state 25 the new address is posted at once with payType -1, so no
        // payment follows. orderState must be numeric here or parseInt throws.
        if(isPresell==1&&Integer.parseInt(orderState)==25){
            LogUtil.info(logTag, "----只能修改订单的地址---");
            updateOrderAddress(-1);
        }

        // The model's province, city and district are stored and shown as given, while
        // bindOrderInfo converted the server's ids into names first.
        StringBuilder builder = new StringBuilder();
        String province = model.getProvince();
        builder.append(TextUtils.isEmpty(province) ? "" : province);
        orderInfo.setProvince(province);

        String city = model.getCity();
        orderInfo.setCity(city);
        builder.append(TextUtils.isEmpty(city) ? "" : city);

        String district = model.getDistrict();
        orderInfo.setDistrict(district);
        builder.append(TextUtils.isEmpty(district) ? "" : district);
        builder.append(TextUtils.isEmpty(model.getAddress()) ? "" : model.getAddress());
        addressView.setText("收货地址：" + builder.toString());
        nameView.setText(orderInfo.getConsignee());
        telView.setText(orderInfo.getMobile());
        if(orderDetailView!=null){
            orderDetailView.setOrderInfo(orderInfo);
            orderDetailView.setAddress(builder.toString());
            orderDetailView.refresh();
            // Set true only on this path; each early return above sets it false.
            orderDetailView.setAddressModified(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Clearing "model" keeps an address picked for this order from being applied when another
        // order's screen resumes.
        UIApplication.getInstance().getAttributes().remove("model");
        sqliteManager.close();
        System.gc();
    }

    private void loadOrderDetail() {
        ApiRequest request = ApiRequest.getInstance();
        request.setUrl("https://app.shop.example/api/order/content/");
        // The order number is passed as the order_id query parameter of a GET.
        request.addParam("order_id", orderNo);

        // 0 = GET
        StringRequest req = new StringRequest(0,
                request.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("test", "response = " + response);
                // Responses can arrive after the activity is finished; the flag keeps them from
                // updating views.
                if(destroyed){
                    return;
                }
                // The loading layout is swapped for the content on success and on error alike, so
                // the screen never stays on the spinner.
                loadingLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                if (ApiRequest.hasError(response)) {
                    ToastUtil.show("获取数据失败");
                } else {
                    Gson gson = new Gson();
                    // Gson maps the whole response body onto OrderInfo; bindOrderInfo returns at
                    // once if this yields null.
                    orderInfo = gson.fromJson(response, OrderInfo.class);
                    bindOrderInfo();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(destroyed){
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                ToastUtil.show(TextUtils.isEmpty(error.b()) ? "获取数据失败" : error.b());

            }
        });
        requestQueue.add(req);
    }

    /**
     * Uses the server's order_status, so after loading it can override the choice initViews made
     * from the intent state.
     */
    private void updateSureVisibility(){
        if (orderInfo.getOrder_status().equals(String.valueOf(10))||orderInfo.getOrder_status().equals(String.valueOf(15))
                ||orderInfo.getOrder_status().equals(String.valueOf(25))) {
            sureText.setVisibility(View.VISIBLE);
        } else {
            sureText.setVisibility(View.GONE);
        }
    }
    /**
     * Appends to the row lists rather than replacing them, so it expects to run once per screen; a
     * second run would duplicate every row.
     */
    private void bindOrderInfo() {
        if (orderInfo == null) {
            return;
        }
        updateSureVisibility();
        // Presell orders show the expected ship date; for other orders the text and its separator
        // line are hidden.
        if(orderInfo.getIs_presell()==1){
            realMoneyView.setText("【预售订单】该订单预计于" + DateUtil2.formatDate(orderInfo.getDeliver_time()) + "发货");
        }else{
            realMoneyView.setVisibility(View.GONE);
            findViewById(R.id.line_).setVisibility(View.GONE);
        }

        nameView.setText("收件人：" + orderInfo.getConsignee());
        telView.setText(orderInfo.getMobile());
        goodsList.addAll(orderInfo.getGoods());

        StringBuilder builder = new StringBuilder();
        // The response carries region ids; each is looked up and replaced by its name in
        // orderInfo. When a lookup finds no row the field becomes null and nothing is appended, so
        // a missing district yields just province, city and street.
        String province = queryRegionName(orderInfo.getProvince());
        builder.append(TextUtils.isEmpty(province) ? "" : province);
        orderInfo.setProvince(province);

        String city = queryRegionName(orderInfo.getCity());
        orderInfo.setCity(city);
        builder.append(TextUtils.isEmpty(city) ? "" : city);

        String district = queryRegionName(orderInfo.getDistrict());
        orderInfo.setDistrict(district);
        builder.append(TextUtils.isEmpty(district) ? "" : district);
        builder.append(TextUtils.isEmpty(orderInfo.getAddress()) ? "" : orderInfo.getAddress());

        addressView.setText("收货地址：" + builder.toString());

        // The detail view gets the converted orderInfo and the joined address before it can be
        // shown from the modify button.
        orderDetailView.setOrderInfo(orderInfo);
        orderDetailView.setAddress(builder.toString());

        List<OrderLogisticEntity> operations=orderInfo.getOperations();
        if(operations != null && !operations.isEmpty()){
            // Each operation becomes a LogisticEntity; an empty time stays empty rather than being
            // passed to formatDateTime.
            for(int i=0,size=operations.size();i<size;i++){
                OrderLogisticEntity item=operations.get(i);
                LogisticEntity entity=new LogisticEntity();
                String time=TextUtils.isEmpty(item.getTime())?"":DateUtil2.formatDateTime(item.getTime());
                entity.setAccept_time(time);
                entity.setRemark(item.getRemark());
                entity.setUser(item.getUser());
                entity.setType(item.getType());
                if(entity!=null){
                    logisticEntities.add(entity);
                }
            }
            // The first converted entry fills the summary row; the full list is used only when the
            // row is tapped.
            if(!logisticEntities.isEmpty()&&logisticEntities.get(0)!=null){
                logisticName.setText(logisticEntities.get(0).getRemark());
                logisticTime.setText(logisticEntities.get(0).getAccept_time());
            }
        }

        // The switch inside the loop fixes the row order. The tracking-number row in case 4 is
        // added only when invoice_no is non-empty, so the list ends with four or five rows.
        for (int i = 0; i < 5; i++) {
            switch (i) {
                case 0: {
                    SingleLineEntity entity = new SingleLineEntity();
                    entity.setTag(1);
                    entity.setType("订单状态：");
                    entity.setName(orderInfo.getOrder_status_cn());
                    msgEntities.add(entity);
                }
                break;
                case 1: {
                    SingleLineEntity entity = new SingleLineEntity();
                    entity.setTag(0);
                    entity.setType("下单时间：");
                    entity.setName(DateUtil2.formatDateTime(orderInfo.getAdd_time()));
                    msgEntities.add(entity);
                }
                break;
                case 2: {
                    SingleLineEntity entity = new SingleLineEntity();
                    entity.setTag(0);
                    entity.setType("订单编号：");
                    entity.setName(TextUtils.isEmpty(orderInfo.getOrder_sn()) ? "" : orderInfo.getOrder_sn());
                    msgEntities.add(entity);
                }
                break;
                case 3: {
                    SingleLineEntity entity = new SingleLineEntity();
                    entity.setTag(0);
                    entity.setType("配送方式：");
                    entity.setName(orderInfo.getShipping_name());
                    msgEntities.add(entity);
                }
                break;
                case 4: {
                    if (orderInfo.getInvoice_no() != null && !orderInfo.getInvoice_no().equals("")) {
                        SingleLineEntity entity = new SingleLineEntity();
                        entity.setTag(4);
                        entity.setType("物流单号:");
                        entity.setName(orderInfo.getInvoice_no());
                        msgEntities.add(entity);
                    }
                }
                break;
            }
        }

        // All eight amount and points rows are always added, in this order, with values taken
        // straight from orderInfo.
        for (int i = 0; i < 8; i++) {
            switch (i) {
                case 0:{
                    SingleLineEntity entity = new SingleLineEntity();
                    entity.setTag(2);
                    entity.setType("订单金额：");
                    entity.setName(orderInfo.getGoods_amount());
                    infoEntities.add(entity);
                }
                break;

                case 1:{
                    SingleLineEntity entity = new SingleLineEntity();
                    entity.setTag(2);
                    entity.setType("订单运费：");
                    entity.setName(orderInfo.getFreight());
                    infoEntities.add(entity);
                }
                break;

                case 2:{
                    SingleLineEntity entity = new SingleLineEntity();
                    entity.setTag(0);
                    entity.setType("消费积分：");
                    entity.setName(orderInfo.getUse_score());
                    infoEntities.add(entity);
                }
                break;

                case 3:{
                    SingleLineEntity entity = new SingleLineEntity();
                    entity.setTag(3);
                    entity.setType("消费红包：");
                    entity.setName(orderInfo.getWallet());
                    infoEntities.add(entity);
                }
                break;

                case 4:{
                    SingleLineEntity entity = new SingleLineEntity();
                    entity.setTag(2);
                    entity.setType("优惠金额：");
                    entity.setName(orderInfo.getDiscount());
                    infoEntities.add(entity);
                }
                break;

                case 5:{
                    SingleLineEntity entity = new SingleLineEntity();
                    entity.setTag(3);
                    entity.setType("余额支付：");
                    entity.setName(orderInfo.getBalance());
                    infoEntities.add(entity);
                }
                break;

                case 6:{
                    SingleLineEntity entity = new SingleLineEntity();
                    entity.setTag(3);
                    entity.setType("实付金额：");
                    entity.setName(orderInfo.getTotal_money());
                    infoEntities.add(entity);
                }
                break;

                case 7:{
                    SingleLineEntity entity = new SingleLineEntity();
                    entity.setTag(0);
                    entity.setType("获得积分：");
                    entity.setName(orderInfo.getGet_score());
                    infoEntities.add(entity);
                }
                break;
            }
        }
        // The three adapters are refreshed once, after every list has been filled.
        msgAdapter.notifyDataSetChanged();
        goodsAdapter.notifyDataSetChanged();
        infoTypeAdapter.notifyDataSetChanged();
    }

    private String queryRegionName(String orderRegion) {
        // A parameterized query by region_id against the local tb_region table.
        String sql = "SELECT * FROM tb_region WHERE region_id=?";
        List<HashMap<String, String>> list = sqliteManager.queryRecord(sql, orderRegion);
        String regionName = null;
        // Returns region_name from the first matching row, or null when the query returns null or
        // no rows.
        if (list != null && !list.isEmpty()) {
            regionName = list.get(0).get("region_name");
            LogUtil.debug(logTag, regionName);
        }
        return regionName;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.logistic_layout:{
                // Opens the tracking screen only when operations were loaded; logistic_boolean is
                // true when the order has a tracking number.
                if(!logisticEntities.isEmpty()){
                    Logistic logistic=new Logistic();
                    logistic.setListdata(logisticEntities);
                    Intent intent=new Intent(AccountInfoActivity.this,LogisticActivity.class);
                    intent.putExtra("logistic",logistic);
                    intent.putExtra("order_id",orderNo);
                    intent.putExtra("logistic_boolean",TextUtils.isEmpty(orderInfo.getInvoice_no()) ? false:true);
                    startActivity(intent);
                }
            }
            break;

            case R.id.pay_alipay:{
            	// Needs a loaded order and a known state; without them the click does nothing.
            	if(orderInfo==null || TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(orderState)){
            		return;
            	}
                // States 10 and 15 open the payment panel; state 40 rebuilds the dialog as
                // confirm-receipt and shows it; states 20, 25, 30 and 35 do nothing.
                if(orderState.equals(String.valueOf(10)) || orderState.equals(String.valueOf(15))){
                    operationPanel.show();
                }else if(orderState.equals(String.valueOf(40))){
                    showConfirmDialog(1);
                    confirmDialog.show();
                }else if(orderState.equals(String.valueOf(20))||orderState.equals(String.valueOf(25))||orderState.equals(String.valueOf(30))
                        ||orderState.equals(String.valueOf(35))){

                }
            }
            break;
            case R.id.pay_after:{
            	if(orderInfo==null || TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(orderState)){
            		return;
            	}
                // States 10 and 15 show whatever dialog confirmDialog holds, built as the
                // recycle-bin dialog in onCreate.
                if(orderState.equals(String.valueOf(10))||orderState.equals(String.valueOf(15))){
                    confirmDialog.show();
                }else if(orderState.equals(String.valueOf(40))){
                    /**
                     * 跳转到申请售后界面
                     */
                    Intent intent=new Intent(AccountInfoActivity.this,ApplyServerActivity.class);
                    intent.putExtra("order_id",orderInfo.getOrder_id());
                    intent.putExtra("order_sn",orderInfo.getOrder_sn());
                    startActivity(intent);
                }else if(orderState.equals(String.valueOf(20))||orderState.equals(String.valueOf(30))||orderState.equals(String.valueOf(25))
                        ||orderState.equals(String.valueOf(35))||orderState.equals(String.valueOf(50))){
                    Intent intent=new Intent(AccountInfoActivity.this,ApplyServerActivity.class);
                    intent.putExtra("order_id",orderInfo.getOrder_id());
                    intent.putExtra("order_sn",orderInfo.getOrder_sn());
                    startActivity(intent);
                }else if(orderState.equals(String.valueOf(70))){
                    Intent intent=new Intent(AccountInfoActivity.this, AfterSaleLogActivity.class);
                    intent.putExtra("order_id",orderNo);
                    intent.putExtra("feedback_id",feedbackId);
                    startActivity(intent);
                }
            }
            break;
            case R.id.sure_text:{
                // A presell order in state 25 may only change its address, so ShipAddressActivity
                // is opened; onResume then applies whatever AddressList is stored under "model".
                // Other orders open the detail view once loaded.
                if(isPresell==1&&Integer.parseInt(orderState)==25){
                    Intent intent = new Intent(AccountInfoActivity.this,ShipAddressActivity.class);
                    intent.putExtra("account", 1);
                    intent.putExtra("tag",true);
                    startActivity(intent);
                }else{
                    if(orderInfo!=null){
                        orderDetailView.show();
                    }
                }
            }
            break;

            default:
                break;
        }

    }

    public String getLocalIpAddress() {
        // 获取本机非回环的IPv4地址
        try {
            // Walks every interface and its addresses in enumeration order and returns the first
            // non-loopback IPv4 string; it returns null when none is found or when listing
            // interfaces throws SocketException.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ipaddress)) {
                            return ipaddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(logTag, ex.toString());
        }
        return null;
    }

    /**
     * optString yields "" for missing keys, so a parsed entity never holds null fields; null is
     * returned only when the body is not a JSON object.
     */
    private WeixinEntity parseWeixinEntity(String data) {
        WeixinEntity entity = null;
        JSONObject json = null;
        try {
            json = new JSONObject(data);
            entity = new WeixinEntity();
            entity.setAppid(json.optString("appid"));
            entity.setTraceid(json.optString("traceid"));
            entity.setNoncestr(json.optString("noncestr"));
            entity.setPackage_(json.optString("package"));
            entity.setTimestamp(json.optString("timestamp"));
            entity.setApp_signature(json.optString("app_signature"));
            entity.setSign_method(json.optString("sign_method"));
            entity.setPrepayid(json.optString("prepayid"));
            entity.setPartnerid(json.optString("partnerid"));
            entity.setPba_sign(json.optString("pba_sign"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entity;
    }

    public void payByWeixin() {
        loadingDialog.show();
        String ip_address = getLocalIpAddress();
        // When no local IPv4 address is found, a fixed fallback string is sent as
        // spbill_create_ip.
        if (TextUtils.isEmpty(ip_address)) {
            ip_address = "192.168.3.46";
        }
        // A final copy is needed because getParams in the anonymous request reads it.
        final String localIp=ip_address;
        // 1 = POST
        StringRequest req = new StringRequest(1,
                "https://app.shop.example/payment/weixin/androidpay",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        // When the body reports an error the dialog is closed and no message is
                        // shown.
                        if(!ApiRequest.hasError(response)){
                            WeixinEntity entity = parseWeixinEntity(response);
                            if(entity != null){
                                // The list position is stored globally before WeChat is opened, so
                                // code that runs after the payment can find it.
                                UIApplication.sortOrder = position;
                                PayReq req = new PayReq();
                                req.appId = entity.getAppid();
                                req.partnerId = entity.getPartnerid();
                                req.prepayId = entity.getPrepayid();
                                req.nonceStr = entity.getNoncestr();
                                req.timeStamp = String.valueOf(entity.getTimestamp());
                                // The server's package value is sent with the prefix "Sign=", and
                                // the signature comes from pba_sign.
                                req.packageValue = "Sign=" + entity.getPackage_();
                                req.sign = entity.getPba_sign();
                                wxApi.sendReq(req);
                            }else{
                                ToastUtil.show("环境准备出错,请稍候再试");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        ToastUtil.show("环境准备出错,请稍候再试");
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form parameters for the POST: orderNo serves as both the body text and
                // out_trade_no, and traceid is the member id, which fails if mine is null.
                Map<String,String> map = new HashMap<String,String>();
                map.put("body","订单编号："+orderNo);
                map.put("out_trade_no", orderNo);
                map.put("fee_type", "1");
                map.put("spbill_create_ip", localIp);
                map.put("traceid", mine.getMember_id());
                return map;
            }
        };
        requestQueue.add(req);
    }


    private void updateOrderStatus(final String orderId, final String orderStatus) {
        loadingDialog.show();
        ApiRequest request = ApiRequest.getInstance();
        request.setUrl("https://app.shop.example/api/order/updatestatus/");
        // The request sends the field orderNo as order_id, together with the requested status
        // string.
        request.addParam("order_id", orderNo);
        request.addParam("order_status", orderStatus);

        // 0 = GET
        StringRequest req = new StringRequest(0,
                request.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                // An error body produces a message matching the requested action and leaves the
                // screen unchanged.
                if (ApiRequest.hasError(response)) {
                    ToastUtil.show(orderStatus.equals("inv_order") ? "取消订单失败" : "确认收货失败");
                    return;
                }
                // After a confirmed receipt the local state becomes "50", so the next after-sale
                // click opens ApplyServerActivity.
                if (orderStatus.equals("fin_order")) {
                    ToastUtil.show("成功确认收货");
                    alipayButton.setVisibility(View.GONE);
                    afterSaleButton.setText("申请售后");
                    orderState = String.valueOf(50);
                } else {
                    ToastUtil.show("订单成功加入回收站");

                    // A recycle-binned order closes this screen 500 ms after the toast is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }

                // Broadcast only when a list position was given. type is 1 with state 50 for
                // receipt, and 0 with no state for recycle bin.
                if(position != -1){
                    Intent intent = new Intent("com.order.refresh_acion");
                    intent.putExtra("position",position);
                    if (orderStatus.equals("fin_order")){
                        intent.putExtra("state",50);
                    }
                    intent.putExtra("type", orderStatus.equals("fin_order")?1:0);
                    sendBroadcast(intent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                String msg = orderStatus.equals("inv_order") ? "取消订单失败" : "确认收货失败";
                ToastUtil.show(TextUtils.isEmpty(error.b()) ? msg : error.b());
            }
        });
        requestQueue.add(req);
    }

    public void payByAlipay() {
        // AlipayPayer is constructed with orderNo, so an empty number stops the flow here.
        if(TextUtils.isEmpty(orderNo))
        {
            ToastUtil.show("无法获取订单编号,请稍候再试");
            return;
        }
        UIApplication.memoryCacheSize = 0;
        alipayPayer = new AlipayPayer(AccountInfoActivity.this, orderNo);
        alipayPayer.setPayResultListener(new com.android.pba.b.AlipayPayer.PayResultListener() {
            @Override
            public void onPayResult(boolean success) {
            	// On success the list is told the order at position is now state 20 (type 1) and
            	// this screen closes; on failure the screen stays open.
            	if(success){
            		ToastUtil.show("支付宝支付成功");
                    Intent intent = new Intent("com.order.refresh_acion");
                    intent.putExtra("position",position);
                    intent.putExtra("state",20);
                    intent.putExtra("type", 1);
                    sendBroadcast(intent);
                    finish();
            	}else{
            		ToastUtil.show("支付宝支付失败");
            	}
            }
        });
        alipayPayer.pay();
    }

    @Override
    public void onOperationSelected(int payType) {
        // Panel choice 0 pays through WeChat and 1 through Alipay; other values are ignored.
        switch (payType) {
            case 0: {
                payByWeixin();
            }
            break;
            case 1: {
                payByAlipay();
            }
            break;
            default:
                break;
        }
    }

    /**
     * payType -1 only updates the address; 0 or 1 also starts that payment once the update
     * succeeds.
     */
    private void updateOrderAddress(final int payType){
        loadingDialog.show();
        LogUtil.debug(logTag, "开始修改订单");
        // 1 = POST
        StringRequest req = new StringRequest(1,
                "https://app.shop.example/api/order/updateorderinfo/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        LogUtil.debug(logTag, "订单修改结果"+response);
                        if(ApiRequest.hasError(response)){
                            ToastUtil.show("修改失败");
                            return;
                        }
                        // Removing "model" after a successful update keeps onResume from applying
                        // the same address again.
                        UIApplication.getInstance().getAttributes().remove("model");
                        if(payType!=-1){
                            switch (payType) {
                                case 0: {
                                    payByWeixin();
                                }
                                break;
                                case 1: {
                                    payByAlipay();
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.show(error!=null&& !TextUtils.isEmpty(error.b()) ? error.b() : "修改失败");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String,String>();
                // Missing ids are sent as empty strings, so the form never carries a null value.
                map.put("order_id",TextUtils.isEmpty(orderInfo.getOrder_id())?"":orderInfo.getOrder_id());
                map.put("address_id",TextUtils.isEmpty(orderInfo.getAddress_id())?"":orderInfo.getAddress_id());
                if(payType!=-1){
                    // payType 0 sends one fixed pay_id; any other value except -1 sends the other.
                    map.put("pay_id", payType==0?"61":"4");
                }
                return map;
            }
        };
        requestQueue.add(req);
    }


    @Override
    public void onOperationConfirmed(int payType, boolean confirmed) {
        // A confirmed change posts the edited address and then pays; otherwise payment starts
        // directly with the address unchanged.
        if(confirmed){
            updateOrderAddress(payType);
        }else{
            onOperationSelected(payType);
        }
    }


}
