/*
 * Builds the JSON request body for a one-to-one conversation context: callers fill the fields
 * through the setters, then packData writes them into one flat object keyed tid, uuid, msgTime,
 * msgType, msgContent and extData. unpackData ignores its input and returns 0.
 */
package com.alibaba.mobileim.channel.itf.request;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PConversationContext implements ItfPacker {

    private long setTid;
    private long uuid;
    private int msgType;
    private String msgContent;
    private long msgTime;
    private String extData;


    public void setTid(long setTid) {
        this.setTid = setTid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }


    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            json.put("tid", this.setTid);
            json.put("uuid", this.uuid);
            json.put("msgTime", this.msgTime);
            // The type is remapped before it is written, and the field itself is overwritten, so a
            // later call sees the mapped value: 6 becomes 0, 1 and 4 become the
            // WXType.WXTribeMsgType.image value, 55 and 52 become 9, and other values pass through
            // unchanged.
            if (this.msgType == 6)
                this.msgType = 0;
            if (msgType == 1 || msgType == 4)
                msgType = WXType.WXTribeMsgType.image.getValue();
            if (msgType == 55 || msgType == 52)
                msgType = 9;
            json.put("msgType", this.msgType);
            json.put("msgContent", this.msgContent);
            json.put("extData", this.extData);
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
