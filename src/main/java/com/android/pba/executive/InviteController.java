/*
 * Wraps each invite-reward endpoint in one method. Each method sends its request through the
 * shared VolleyManager and reports the outcome to the InviteCallback given at construction. In the
 * first four methods, an empty reply becomes a VolleyError with a message, a network error is
 * passed through, and otherwise the parsed result goes out with a null error. If the callback is
 * null, results are dropped. loadBanner and loadFooter pass no error listener and skip the
 * callback on empty or unparseable replies.
 */
package com.android.pba.executive;

import android.text.TextUtils;

import com.android.pba.entity.Advertiste;
import com.android.pba.entity.InviteEntity;
import com.android.pba.entity.InviteList;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteController {

    /**
     * May be null; every handler checks it before calling.
     */
    private InviteCallback callback;

    public InviteController(InviteCallback callback) {
        this.callback = callback;
    }

    /**
     * 邀请有奖首页数据加载
     * @param type 原样传回回调
     */
    public void loadInviteIndex(final int type) {
        VolleyManager.getInstance().getSimple("http://app.example/api/inviteuser/index/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                InviteEntity entity = null;
                VolleyError error = null;
                // On an empty reply the entity stays null, and the callback gets that null entity
                // together with a VolleyError carrying a message.
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    error = new VolleyError();
                    error.setErrMsg("获取数据为空");
                } else {
                    // Gson maps the whole reply onto InviteEntity. Malformed JSON throws
                    // JsonSyntaxException out of the listener instead of reaching the callback.
                    entity = new Gson().fromJson(response, InviteEntity.class);
                }
                if (callback != null) {
                    callback.inviteIndex(type, entity, error);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    // A network failure reports a null entity with the same type value, so the
                    // caller can match the reply to its request.
                    callback.inviteIndex(type, null, error);
                }
            }
        }, null);
    }

    /**
     * 获取奖励列表
     */
    public void loadAwardList() {
        VolleyManager.getInstance().getSimple("http://app.example/api/inviteuser/listaward/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                VolleyError error = null;
                InviteList list = null;
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    error = new VolleyError();
                    error.setErrMsg("获取数据为空");
                } else {
                    // Parsed the same way as the index data. An empty reply instead yields a null
                    // list with an error.
                    list = new Gson().fromJson(response, InviteList.class);
                }
                if (callback != null) {
                    callback.doGetAwardList(list, error);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.doGetAwardList(null, error);
                }
            }
        }, null);
    }

    /**
     * 设置邀请名称
     */
    public void setInviteName(String inviteName) {
        Map<String, String> map = new HashMap<>();
        map.put("invite_name", inviteName);
        VolleyManager.getInstance().post("http://app.example/api/inviteuser/setinvitename/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                boolean isSuccess = false;
                VolleyError error = null;
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    error = new VolleyError();
                    error.setErrMsg("数据加载错误");
                } else {
                    // Only the exact reply 1 means success. Any other non-empty reply, e.g. 0 or a
                    // JSON body, gives false with a null error, so a null error alone does not
                    // mean success.
                    if (response.equals("1")) {
                        isSuccess = true;
                    }
                }
                if (callback != null) {
                    callback.setinvitename(isSuccess, error);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.setinvitename(false, error);
                }
            }
        }, null);
    }

    /**
     * 领取奖励
     */
    public void receiveAward(final int position, String awardId) {
        Map<String, String> map = new HashMap<>();
        map.put("award_id", awardId);
        VolleyManager.getInstance().getWithParams("http://app.example/api/inviteuser/receiveaward/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // result is an int flag: 1 only for the exact reply 1, otherwise 0.
                int result = 0;
                VolleyError error = null;
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    error = new VolleyError();
                    error.setErrMsg("数据加载错误");
                } else {
                    if (response.equals("1")) {
                        result = 1;
                    }
                }
                if (callback != null) {
                    // position is passed back unchanged so the caller can tell which award the
                    // reply belongs to.
                    callback.doReceiveAward(position, result, error);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    // A network error reports 0 with the same position.
                    callback.doReceiveAward(position, 0, error);
                }
            }
        }, null);
    }

    /**
     * 加载轮播图片
     */
    public void loadBanner(String configId) {
        Map<String, String> map = new HashMap<>();
        map.put("config_id", configId);
        // The first null stands in for the ErrorListener, so a failed request never reaches the
        // callback.
        VolleyManager.getInstance().getWithParams("http://app.example/api/config/read/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (VolleyManager.getInstance().isEmptyResponse(response)) return;
                if (null != callback) {
                    try {
                        // The reply is a JSON object whose config_content string itself holds a
                        // JSON array of Advertiste. optString gives an empty string when the key
                        // is absent, which ends here without a callback.
                        JSONObject object = new JSONObject(response);
                        String content = object.optString("config_content");
                        if (TextUtils.isEmpty(content)) return;
                        // TypeToken captures the generic List<Advertiste> type that Gson needs to
                        // parse the array.
                        Type type = new TypeToken<List<Advertiste>>() {
                        }.getType();
                        List<Advertiste> list = new Gson().fromJson(content, type);
                        // Only the first element is delivered; an empty or null list produces no
                        // callback.
                        if (null != list && !list.isEmpty()) {
                            if (null != callback) callback.doGetBanner(list.get(0));
                        }
                    } catch (JSONException e) {
                        // An unparseable outer object is only logged and produces no callback.
                        e.printStackTrace();
                    }
                }
            }
        }, null, null);
    }

    /**
     * 加载底部信息
     */
    public void loadFooter(String configId) {
        Map<String, String> map = new HashMap<>();
        map.put("config_id", configId);
        VolleyManager.getInstance().getWithParams("http://app.example/api/config/read/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (VolleyManager.getInstance().isEmptyResponse(response)) return;
                if (null != callback) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Unlike the banner, config_content is not parsed here: the raw string is
                        // wrapped in a new Advertiste through setContent.
                        String content = object.optString("config_content");
                        if (TextUtils.isEmpty(content)) return;
                        Advertiste config = new Advertiste();
                        config.setContent(content);
                        if (null != callback) callback.doGetFooter(config);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null, null);
    }
}
