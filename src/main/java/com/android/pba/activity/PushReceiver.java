/*
 * Receives the push SDK's broadcasts and branches on the integer "action" extra. For a message it
 * first acknowledges receipt through PushManager.sendFeedbackMessage, then hands any non-empty
 * payload, decoded as a string, to PushIntentBuilder. For a client id it logs the id and reports
 * it to the server.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.pba.util.Logger;
import com.android.pba.logic.PushIntentBuilder;
import com.android.pba.net.VolleyManager;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 个推透传消息接收
 */
public class PushReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger.logWarn("PushReceiver", "" + bundle.toString());// 打印接到的数据包
        switch (bundle.getInt("action")) {
            case 10001: // ---获取透传通知---
                Logger.logDebug("PushReceiver", "---获取透传通知---");
                byte[] payload = bundle.getByteArray("payload");// 直接获取payload数据进行解析。
                String taskID = bundle.getString("taskid");// 用于回执action,跟taskId等配套功能使用
                String messageId = bundle.getString("messageid");
                // Feedback is sent before the payload is checked, so an empty message is still
                // acknowledged; the result is only logged.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskID, messageId,
                                90001);// 第三方回执接口调用
                Logger.logDebug("PushReceiver", "第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null && payload.length != 0) { // 判断是否存在payload数据
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);// 直接获取payload数据进行解析。
                    Logger.logDebug("PushReceiver", "Got Payload:" + data);
                    PushIntentBuilder.getInstance(context).handlePush(context, data);
                }
                break;
            case 10002: // ---获取ClientID---
                Logger.logDebug("PushReceiver", "---获取ClientID---");
                String cid = bundle.getString("clientid");
                Logger.logDebug("PushReceiver", "client id = " + cid);
                uploadClientId(cid);
                break;
            default:
                break;
        }
    }
    
    private void uploadClientId(String id) {
        Map<String, String> param = new HashMap<String, String>();
        // String.valueOf turns a null id into the text "null" instead of failing. Null listeners
        // and tag are passed, and nothing here reads the outcome.
        param.put("client_id", String.valueOf(id));
        VolleyManager.getInstance().getWithParams("http://app.example/api/getuipush/add/platform/a/", param, null, null, null);
    }
}
