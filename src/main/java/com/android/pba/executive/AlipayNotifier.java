/*
 * Posts an Alipay payment result string to the server as the single form field payment_result. The
 * request passes null response and error listeners, so its outcome is never reported back to the
 * caller.
 */
package com.android.pba.executive;

import com.android.pba.net.VolleyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 把支付宝支付结果发送给服务端
 */
public class AlipayNotifier {

    private static final String TAG = AlipayNotifier.class.getSimpleName();

    private String paymentResult = null;

    /**
     * 构造方法
     *
     * @param paymentResult : 支付宝支付结果
     */
    public AlipayNotifier(String paymentResult) {
        this.paymentResult = paymentResult;
    }

    /**
     * 通知服务器端
     */
    public void notifyServer() {
        Map<String, String> map = new HashMap<>();
        map.put("payment_result", paymentResult);

        VolleyManager.getInstance().post("http://app.example/payment/alipay/notify/source/app/", map, null, null, TAG);
    }
}
