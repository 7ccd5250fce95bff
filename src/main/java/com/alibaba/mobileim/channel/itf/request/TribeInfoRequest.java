/*
 * Carries tribe information in a MessageSender in both directions: packData sends the tid and
 * lastModified of the sender given to setInfo, and unpackData fills that sender from a reply,
 * creating one if none is set.
 */
package com.alibaba.mobileim.channel.itf.request;

import com.alibaba.mobileim.channel.itf.ItfPacker;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeInfoRequest implements ItfPacker {

    private MessageSender info;

    public MessageSender getInfo() {
        return info;
    }

    public void setInfo(MessageSender info) {
        this.info = info;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            // info must be set before packing; only its tid and lastModified are sent.
            json.put("tid", info.getTid());
            json.put("lastModified", info.getLastModified());
            return json.toString();
        } catch (JSONException e) {
            com.alibaba.mobileim.channel.util.LogUtil.error("WxException", e.getMessage(), e);
        }
        return null;
    }

    @Override
    public int unpackData(String data) {
        // Returns 0 when all six keys are read and -1 at the first missing or mistyped one; fields
        // read before the failure stay set, e.g. a reply without bulletin still leaves tid, icon
        // and name updated.
        try {
            JSONObject json = new JSONObject(data);
            if (this.info == null) {
                this.info = new MessageSender();
            }
            this.info.setTid(json.getLong("tid"));
            this.info.setIcon(json.getString("icon"));
            this.info.setName(json.getString("name"));
            this.info.setBulletin(json.getString("bulletin"));
            this.info.setMemberCount(json.getInt("memberCount"));
            this.info.setLastModified(json.getInt("lastModified"));
            return 0;
        } catch (JSONException e) {
            com.alibaba.mobileim.channel.util.LogUtil.error("WxException", e.getMessage(), e);
            return -1;
        }
    }
}
