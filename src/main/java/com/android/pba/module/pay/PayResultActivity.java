/*
 * Shows the outcome of a payment. It reads a result code, the shipping address and the order id
 * from the launching intent, fills the address card or hides it, and loads a horizontal list of
 * recommended goods. Two buttons act on the order id: one opens the order detail page, the other
 * fetches red-envelope sharing data once and opens DivideActivity when that data contains wallets.
 * Network callbacks check isFinishing, so nothing is touched once the activity is closing.
 */
package com.android.pba.module.pay;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.DivideActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.AddressList;
import com.android.pba.entity.DivideEntity;
import com.android.pba.entity.HomeEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.order.OrderDetailActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Navigator;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc:支付结果页
 */
public class PayResultActivity extends PBABaseActivity {

    /**
     * Intent extra keys: callers put the int result code, a Serializable AddressList and the order
     * id string under them.
     */
    public static final String RESULT_CODE = "result_code";
    public static final String ADDRESS = "address";
    public static final String ORDER_ID = "order_id";

    /**
     * Defaults to 0 when the extra is missing, which initView treats as success.
     */
    private int resultCode;
    private AddressList addressList;
    private RecyclerView mRecyclerView;
    private RecommendGoodsAdapter recommendAdapter;
    private String orderId;
    /**
     * Stays null until a sharing request succeeds. Once set, getRedWallet refuses to fetch again.
     */
    private DivideEntity divideEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        // The intent is read before initView, because the address card and the result text depend
        // on these values.
        resultCode = getIntent().getIntExtra(RESULT_CODE, 0);
        addressList = (AddressList) getIntent().getSerializableExtra(ADDRESS);
        orderId = getIntent().getStringExtra(ORDER_ID);
        Log.e("devlog", "order id 44 = " + orderId);
        initView();
        setListener();
        getRecommendGoods();
    }

    private void setListener() {
        findViewById(R.id.tv_share_red_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRedWallet();
            }
        });

        findViewById(R.id.tv_show_order_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens OrderDetailActivity with the order id under "order_id", through
                // Navigator's network-availability check.
                Navigator.startActivityIfNetworkAvailable(PayResultActivity.this, OrderDetailActivity.class,
                        "order_id", orderId);
            }
        });
    }

    private void initView() {
        initToolbar("支付结果");

        TextView payResult = (TextView) findViewById(R.id.tv_pay_result);
        TextView payResultHint = (TextView) findViewById(R.id.tv_pay_result_hint);
        TextView consignee = (TextView) findViewById(R.id.tv_consignee);
        TextView phone = (TextView) findViewById(R.id.tv_phone);
        TextView address = (TextView) findViewById(R.id.tv_address);
        RelativeLayout addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        // With an address, the three fields are filled, and the full address is the province,
        // city, district and street strings joined without separators. Without an address, the
        // whole address block is hidden.
        if (addressList != null) {
            assert consignee != null;
            consignee.setText(addressList.getConsignee());
            assert phone != null;
            phone.setText(addressList.getMobile());
            assert address != null;
            address.setText(addressList.getProvince() + addressList.getCity() + addressList.getDistrict() + addressList.getAddress());
        } else {
            addressLayout.setVisibility(View.GONE);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_recommend_goods);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendAdapter = new RecommendGoodsAdapter(PayResultActivity.this);
        mRecyclerView.setAdapter(recommendAdapter);

        // Only code 0 sets the success text; any other value leaves the text defined in the
        // layout.
        if (resultCode == 0) {
            payResult.setText("支付成功！");
            payResultHint.setText("宝贝正飞向您的怀抱~");
        }
    }

    /**
     * 推荐商品列表
     */
    private void getRecommendGoods() {
        // Requests the first page with a count of 100 in one call; this screen loads no further
        // pages.
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", "1");
        param.put("count", "100");
        VolleyManager.getInstance().getWithParams("http://www.shop.example/api/main/goodslisthot/",
                param, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The activity may be finishing when the reply arrives; returning early
                        // avoids updating its adapter.
                        if (isFinishing()) {
                            return;
                        }
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            List<HomeEntity.LoveGoodsEntity> goodsList = VolleyManager.getInstance().parseJson(response,
                                    new TypeToken<List<HomeEntity.LoveGoodsEntity>>() {
                                    });
                            recommendAdapter.setGoods(goodsList);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        // Errors are shown as a toast only when they carry a message.
                        if (error != null && error.getErrMsg() != null) {
                            ToastUtils.showShortToast(error.getErrMsg());
                        }
                    }
                }, "PayResultActivity_getRecommendGoods");

        addVolleyTag("PayResultActivity_getRecommendGoods");
    }

    /**
     * 分享红包
     */
    private void getRedWallet() {
        // Two guards run before any request. A missing order id shows an error toast, and a stored
        // DivideEntity shows an already-shared toast, so at most one successful fetch happens per
        // activity instance.
        if (orderId == null) {
            ToastUtils.showShortToast("订单信息有误，分享失败！");
            return;
        }
        if (divideEntity != null) {
            ToastUtils.showShortToast("已经分享过红包!");
            return;
        }
        // The loading dialog is shown for the request and dismissed by the listener that handles
        // the reply.
        final LoadDialog dialog = new LoadDialog(PayResultActivity.this);
        dialog.show();
        Map<String, String> param = new HashMap<String, String>();
        param.put("order_id", orderId);
        VolleyManager.getInstance().getWithParams("http://www.shop.example/api/divideorder/index/", param,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        dialog.dismiss();
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            Gson gson = new Gson();
                            // The parsed entity is stored before the wallet count is checked, so
                            // even a result with no wallets blocks later taps.
                            divideEntity = gson.fromJson(response, DivideEntity.class);
                            intent2Divide(divideEntity);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        if (error != null) {
                            dialog.dismiss();
                            ToastUtils.showShortToast(error.getErrMsg() == null ? "分享红包失败！" : error.getErrMsg());
                        }
                    }
                }, "PayResultActivity_getRedWallet");
        addVolleyTag("PayResultActivity_getRedWallet");
    }

    private void intent2Divide(DivideEntity divideEntity) {
        // Navigation needs a non-empty wallet_num that parses above zero: "3" opens
        // DivideActivity, while "0" does nothing. The order id is copied into the entity before it
        // is passed as the DivideEntity_Data extra.
        if (divideEntity != null && !TextUtils.isEmpty(divideEntity.getWallet_num()) && Integer.parseInt(divideEntity.getWallet_num()) > 0) {
            divideEntity.setOrder_id(orderId);
            Navigator.startActivityIfNetworkAvailable(this, DivideActivity.class, "DivideEntity_Data", divideEntity);
        }
    }
}
