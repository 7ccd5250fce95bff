/*
 * Runs an Alipay payment for one order number. pay2 posts the order to the server, turns the
 * signed fields it returns into a quoted key=value order string, and calls the SDK's PayTask on a
 * new thread. The SDK result comes back through PayHandler on the looper of the thread that built
 * the payer. A failure goes straight to the listener; a success goes through handlePayResult,
 * which tells the listener and forwards the raw result to AlipayNotifier. Set the listener before
 * the payment completes.
 */
package com.android.pba.executive;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayResult;
import com.alipay.sdk.app.PayTask;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.AlipayEntity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AlipayPayer {

    private static final String TAG = AlipayPayer.class.getSimpleName();

    private Activity activity;
    private String orderNo;

    private LoadDialog loadDialog;

    /**
     * Built during construction with the no-argument Handler constructor, so the constructing
     * thread must have a Looper, and every result is handled on that thread.
     */
    private PayHandler handler = new PayHandler(this);
    private PayResultListener listener;

    public void setListener(PayResultListener listener) {
        this.listener = listener;
    }

    public AlipayPayer(Activity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;

        loadDialog = new LoadDialog(activity);
    }

    /**
     * A static nested class holding only a weak reference, so a pending message does not keep the
     * payer and its activity reachable. If the payer has been collected, the result is dropped.
     */
    static private class PayHandler extends Handler {

        private WeakReference<AlipayPayer> activityRef;

        public PayHandler(AlipayPayer activity) {
            if (null == activityRef)
                activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // 支付宝返回的支付结果
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    AlipayPayer activity = activityRef.get();
                    if (null == activity) return;
                    // Both of these status strings pass the SDK result to handlePayResult, which
                    // reports success. Any other status, including null, reports false and never
                    // notifies the server.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        activity.handlePayResult(payResult.getResult());
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        activity.handlePayResult(payResult.getResult());
                    } else {
                        if (null != activity.listener)
                            activity.listener.onPayResult(false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 拼接支付宝支付参数
     */
    private String buildPayParams(AlipayEntity vo) {
        // Builds key="value" pairs joined by & in a fixed order, e.g.
        // partner="P"&out_trade_no="N"&... ending with &it_b_pay="T". Values are not escaped, and
        // a null getter result appears as the text null.
        StringBuilder builder = new StringBuilder();
        builder.append("partner=\"").append(vo.getPartner()).append(
                "\"&out_trade_no=\"").append(vo.getOut_trade_no()).append(
                "\"&subject=\"").append(vo.getSubject()).append(
                "\"&body=\"").append(vo.getBody()).append(
                "\"&total_fee=\"").append(vo.getTotal_fee()).append(
                "\"&notify_url=\"").append(vo.getNotify_url()).append(
                "\"&service=\"" + vo.getService());
        builder.append("\"&_input_charset=\"" + vo.get_input_charset()).append(
                "\"&return_url=\"").append(vo.getReturn_url()).append(
                "\"&payment_type=\"" + vo.getPayment_type()).append(
                "\"&seller_id=\"").append(vo.getSeller_id()).append(
                "\"&it_b_pay=\"" + vo.getIt_b_pay()).append("\"");

        return new String(builder);
    }

    /**
     * Requires a non-empty orderNo. Without one it only shows a toast and returns, without calling
     * the listener.
     */
    public void pay2() {

        if (TextUtils.isEmpty(orderNo)) {
            ToastUtils.showShortToast("无法获取充值编号,请稍候再试");
            return;
        }

        loadDialog.setTip("支付环境准备中...");
        loadDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("subject", "Lumo美容顾问订单");
        map.put("body", "订单编号：" + orderNo);
        map.put("out_trade_no", orderNo);

        VolleyManager.getInstance().post("http://app.example/payment/alipay/pay",
                map,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.logWarn(TAG,"---支付宝---"+response);
                        loadDialog.dismiss();
                        // An empty server reply stops here with a toast. The listener is not
                        // called, so the caller gets no failure callback on this path.
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            ToastUtils.showShortToast("支付环境准备出错,请稍候再试");
                            return;
                        }
                        AlipayEntity vo = new Gson().fromJson(response, AlipayEntity.class); // 从服务端获得订单信息
                        String orderParam = buildPayParams(vo); // 构造支付订单参数列表
                        String sign = "";
                        try {
                            // If encoding throws, sign stays the empty string and the payment
                            // still proceeds.
                            sign = URLEncoder.encode(vo.getSign(), "utf-8"); // 对服务端返回的签名做URL编码
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // Appends the signature and sign type after the built parameters, e.g.
                        // ...&it_b_pay="T"&sign="ab%2B"&sign_type="RSA".
                        final String orderInfo = orderParam + "&sign=\"" + sign
                                + "\"&sign_type=\"RSA\"";// 完整的符合支付宝参数规范的订单信息
                        Logger.logInfo(TAG, "INfo2: " + orderInfo);
                        if (TextUtils.isEmpty(orderInfo)) {
                            ToastUtils.showShortToast("支付环境准备出错,请稍候再试");
                            return;
                        }

                        // PayTask.pay runs on a fresh thread. Its result is sent to handler with
                        // what = 1, the only code PayHandler acts on.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(activity);
                                String result = alipay.pay(orderInfo);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                }, new ErrorListener() {
            // A network failure only dismisses the dialog and shows a toast; the listener is not
            // called.
            @Override
            public void onError(VolleyError error) {
                Logger.logDebug(TAG,"---支付宝---出错");
                loadDialog.dismiss();
                ToastUtils.showShortToast("支付环境准备出错,请稍候再试");
            }
        }, null);
    }


    /**
     * Called with false only from PayHandler for an unaccepted status, and with true from
     * handlePayResult.
     */
    public interface PayResultListener {
        void onPayResult(boolean isSuccess);
    }

    /**
     * 处理支付结果，并把结果同步给服务端
     */
    public void handlePayResult(String result) {
        // The listener is told success before the result is checked. An empty result therefore
        // still counts as success but skips the server notification.
        if (null!=listener)
            listener.onPayResult(true);
        if (TextUtils.isEmpty(result)) return;
        Logger.logWarn(TAG, ".----得到的结果 = " + result);
        // Sends the raw SDK result string to the server without waiting for or reporting its
        // reply.
        AlipayNotifier notifier = new AlipayNotifier(result);
        notifier.notifyServer();
    }

}
