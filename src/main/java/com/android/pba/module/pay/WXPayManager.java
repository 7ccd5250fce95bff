/*
 * Starts a WeChat app payment for an order. pay posts the order number, a fixed body text, the
 * device IP and, when cached, the member id to the server. It then parses the JSON reply into a
 * WeixinEntity and hands a signed PayReq to the WeChat SDK client. That client is created and
 * registered once in the constructor and reused for every payment. An empty reply, invalid JSON or
 * a network error each end in PayMessageCallback.showMessage. A request handed to the SDK is not
 * reported through the callback.
 */
package com.android.pba.module.pay;

import android.content.Context;
import android.text.TextUtils;

import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.entity.WeixinEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.NetworkUtils;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 微信支付管理类
 */
public class WXPayManager {

    private PayMessageCallback callback;
    private IWXAPI wxApi;
    private PBABaseActivity activity;

    /**
     * context must be a PBABaseActivity, since it is cast for the request-tag bookkeeping in pay.
     */
    public WXPayManager(Context context, PayMessageCallback callback) {
        this.activity = (PBABaseActivity) context;
        this.callback = callback;
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * 微信支付
     *
     * @param orderId 订单编号
     */
    public void pay(String orderId) {
        String ip = NetworkUtils.getLocalIpAddress();
        // A fixed fallback is sent when the local IP can't be read, so spbill_create_ip is never
        // empty.
        if (TextUtils.isEmpty(ip)) {
            ip = "192.168.3.46";
        }
        Map<String, String> params = new HashMap<>();
        params.put("body", "Lumo商城-");
        params.put("out_trade_no", orderId);
        params.put("fee_type", "1");
        params.put("spbill_create_ip", ip);
        // The member id is read from the application's shared object map under the key mine.
        // Without it, the request is sent without traceid.
        Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        if (mine != null) {
            params.put("traceid", mine.getMember_id());
        }
        // The tag given here matches the one added to the activity after the call.
        VolleyManager.getInstance().post("https://app.shopapp.example/payment/weixin/androidpay/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    // parseOrder returns null only when the reply is not valid JSON.
                    WeixinEntity order = parseOrder(response);
                    if (order == null) {
                        callback.showMessage("微信支付出错,请稍候再试!");
                    } else {
                        sendPayRequest(order);
                    }
                } else {
                    callback.showMessage("微信支付出错,请稍候再试!");
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // Falls back to the generic message when the error or its text is null.
                callback.showMessage(error == null || error.getErrMsg() == null ? "微信支付出错,请稍候再试!" : error.getErrMsg());
            }
        }, "WXPayManager_pay");
        activity.addVolleyTag("WXPayManager_pay");
    }

    /**
     * 发起微信支付请求
     */
    private void sendPayRequest(WeixinEntity order) {
        final PayReq req = new PayReq();
        req.appId = order.getAppid();
        req.partnerId = order.getPartnerid();
        req.prepayId = order.getPrepayid();
        req.nonceStr = order.getNoncestr();
        // The timestamp is sent as text. The package field is prefixed with Sign=, and the
        // signature comes from pba_sign rather than app_signature.
        req.timeStamp = String.valueOf(order.getTimestamp());
        req.packageValue = "Sign=" + order.getPackage_();
        req.sign = order.getPba_sign();

        wxApi.sendReq(req);
    }

    /**
     * 解析后台返回的支付订单
     */
    private WeixinEntity parseOrder(String jsonStr) {
        WeixinEntity order = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            order = new WeixinEntity();
            // optString yields an empty string for any missing key, so a reply lacking fields
            // still produces an order, with blank values.
            order.setAppid(jsonObject.optString("appid"));
            order.setTraceid(jsonObject.optString("traceid"));
            order.setNoncestr(jsonObject.optString("noncestr"));
            order.setPackage_(jsonObject.optString("package"));
            order.setTimestamp(jsonObject.optString("timestamp"));
            order.setApp_signature(jsonObject.optString("app_signature"));
            order.setSign_method(jsonObject.optString("sign_method"));
            order.setPrepayid(jsonObject.optString("prepayid"));
            order.setPartnerid(jsonObject.optString("partnerid"));
            order.setPba_sign(jsonObject.optString("pba_sign"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return order;
    }

    // 检查已安装的微信版本是否支持支付
    public boolean isPaySupported() {
        // Compares the API level reported by the installed WeChat against a fixed minimum.
        return wxApi.getWXAppSupportAPI() >= 570425345;
    }

    public interface PayMessageCallback {
        void showMessage(String message);
    }
}
