/*
 * Starts a WeChat app payment for one order. The constructor creates and registers an SDK API
 * handle, and pay() posts the order id, trace id and a local IPv4 address to a payment endpoint.
 * The JSON reply is parsed into a WeixinEntity, which fills a PayReq handed to the WeChat SDK. A
 * loading dialog covers the network call and is dismissed on both the success and the error path.
 * release() unregisters the handle, so it belongs after the last pay() on an instance.
 */
package com.android.pba.executive;

import android.content.Context;
import android.text.TextUtils;

import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.WeixinEntity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayHelper {
    private static final String TAG = WeixinPayHelper.class.getSimpleName();
    public static boolean sPaying = false;
    private String orderId;
    private String traceId;
    private LoadDialog loadDialog;
    public IWXAPI wxApi;

    public WeixinPayHelper(Context context, String orderId, String traceId) {
        this.orderId = orderId;
        this.traceId = traceId;
        loadDialog = new LoadDialog(context);
        // The same app id is used to create and to register the handle; sendReq in pay() goes
        // through this registered handle.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
    }

    public void release() {
        wxApi.unregisterApp();
    }

    public void pay() {
        loadDialog.show();
        // getLocalIpAddress() returns null when no non-loopback IPv4 address exists or the
        // enumeration fails, so the fallback keeps spbill_create_ip from being empty.
        String spbillIp = getLocalIpAddress();
        if (TextUtils.isEmpty(spbillIp)) {
            spbillIp = "192.168.3.46";//置一个默认值
        }
        Map<String, String> params = new HashMap<>();
        // body carries a readable label built from the order id, while out_trade_no carries the
        // raw id.
        params.put("body", "订单编号：" + orderId);
        params.put("out_trade_no", orderId);
        params.put("fee_type", "1");
        params.put("spbill_create_ip", spbillIp);
        params.put("traceid", traceId);
        VolleyManager.getInstance().post("https://app.store.example/payment/weixin/androidpay/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadDialog.dismiss();
                        // On an empty response the dialog is already gone and nothing else
                        // happens: no toast and no payment request.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            // parseWeixinEntity returns null only when the reply is not valid
                            // JSON; absent keys become empty strings, so a non-null entity can
                            // still hold blank fields.
                            WeixinEntity entity = parseWeixinEntity(response);
                            if (entity != null) {
                                PayReq req = new PayReq();
                                //下面的请求参数提供一一对应的即可
                                req.appId = entity.getAppid();
                                req.partnerId = entity.getPartnerid();
                                req.prepayId = entity.getPrepayid();
                                req.nonceStr = entity.getNoncestr();
                                req.timeStamp =  String.valueOf(entity.getTimestamp());
                                // The server's package value gets a fixed prefix, e.g. "WXPay"
                                // becomes "Sign=WXPay".
                                req.packageValue = "Sign=" + entity.getPackage_();
                                req.sign = entity.getPba_sign();
                                // The payment result is not handled here; sendReq only passes the
                                // request to the WeChat app.
                                wxApi.sendReq(req);
                            } else {
                                ToastUtils.showShortToast("环境准备出错,请稍候再试");
                            }
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        loadDialog.dismiss();
                        ToastUtils.showShortToast("环境准备出错,请稍候再试");
                    }
                }, null);
    }

    /**
     * Scans interfaces, and each interface's addresses, in enumeration order and returns the first
     * IPv4 address that is not loopback; IPv6 addresses are skipped, and the method falls through
     * to null when nothing matches or a SocketException occurs.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    //获取非环回地址，且为IPV4类型，适配IPV4的请求
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Only the JSONObject constructor can throw here, so a JSONException leaves entity null;
     * optString supplies "" for any missing key.
     */
    private WeixinEntity parseWeixinEntity(String result) {
        WeixinEntity entity = null;
        try {
            JSONObject json = new JSONObject(result);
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
        return  entity;
    }

}
