/*
 * Packs a tribe conversation operation and its ackId into a two-key JSON string; a null value
 * leaves its key out, since org.json drops a key put with null. unpackData reads nothing and
 * returns 0.
 */
package com.alibaba.mobileim.channel.itf.request;

import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeConversationContext implements ItfPacker {

    private String operation;
    private String ackId;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            json.put("operation", this.operation);
            json.put("ackId", this.ackId);
            return json.toString();
        } catch (JSONException e) {
            LogUtil.error("WxException", e.getMessage(), e);
        }
        return null;
    }

    @Override
    public int unpackData(String data) {
        return 0;
    }
}
