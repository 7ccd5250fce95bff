/*
 * Opens a customer-service chat. A start method records the session type and contact, then
 * openCustomerService shows a progress dialog and posts a request for the IM account. The returned
 * record is stored in the application object map for the chat title view. The flow then opens a
 * web page, opens the chat at once if the IM core is logged in, or logs in and opens the chat on
 * success. Every step shares the singleton's fields, so a start method must set them first, and a
 * second launch overwrites the first one's state.
 */
package com.taobao.openimui;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.login.YWLoginState;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.WebSpecialActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.AliBabaUser;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class CustomerServiceLauncher {

    private static CustomerServiceLauncher instance;
    /**
     * Context of the most recent launch; network and login callbacks use it later to start
     * activities.
     */
    private Context context;

    /**
     * Cancelled on each exit path of a launch; the login callbacks also set it to null.
     */
    private LoadDialog loadDialog;
    /**
     * For beautician launches this is a specific advisor name or random, which decides the request
     * params; for default launches it is the chat contact.
     */
    private String kefuName;
    private int groupId;
    private boolean beautician;
    private AliBabaUser aliBabaUser;

    private CustomerServiceLauncher() {
    }

    public static CustomerServiceLauncher getInstance() {
        if (instance == null) {
            instance = new CustomerServiceLauncher();
        }
        return instance;
    }

    public void openCustomerService(Context context) {
        this.context = context;
        loadDialog = new LoadDialog(context);
        loadDialog.setTip("客服连线中...");
        loadDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // A beautician session with a named advisor sends the show flag and EKeFu; random sends
        // only the show flag. A default session sends no params.
        if (beautician) {
            if (!kefuName.equals("random")) {
                params.put("EKeFushow", "EKeFushow");
                params.put("EKeFu", kefuName);
            } else {
                params.put("EKeFushow", "EKeFushow");
            }
        }
        getAliBabaUser(params);
    }

    /**
     * 获取阿里百川账号密码
     */
    private void getAliBabaUser(Map<String, String> params) {
        VolleyManager.getInstance().post("https://app.beauty.example/api/baichuan/getuser/"
                , params
                , new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body ends the flow quietly after closing the progress dialog.
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            if (loadDialog != null) {
                                loadDialog.cancel();
                            }
                            return;
                        }
                        Gson gson = new Gson();
                        aliBabaUser = gson.fromJson(response, AliBabaUser.class);
                        // The beautician flag comes from this launcher, not from the reply, and is
                        // copied onto the record before the title view can read it from the map.
                        aliBabaUser.setBeautician(beautician);
                        UIApplication.getInstance().getObjMap().put("mine_alibaba", aliBabaUser);
                        // Only a beautician session whose account has openbeauty equal to 1 goes
                        // to the web page; this branch never logs in to IM.
                        if (aliBabaUser.getOpenbeauty() == 1 && beautician) {
                            Intent intent = new Intent(CustomerServiceLauncher.this.context, WebSpecialActivity.class);
                            intent.putExtra("Web_title", "美丽档案");
                            intent.putExtra("Web_url", "http://m.beauty.example/wap/hd/itemlist/?sso=");
                            CustomerServiceLauncher.this.context.startActivity(intent);
                            if (loadDialog != null) {
                                loadDialog.cancel();
                            }
                        } else {
                            connectIfNeeded();
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // A failed fetch resets the beautician flag, so a later connectIfNeeded
                        // without a new start treats the session as a default chat.
                        beautician = false;
                        if (loadDialog != null) {
                            loadDialog.cancel();
                        }
                        ToastUtils.showShortToast(error.getErrMsg());
                        Logger.logDebug("getAliBabaUser", "客服连线失败！"
                                + error.getErrMsg());
                    }
                }, null);
    }

    /**
     * 检查当前阿里百川的登陆状态 这里登陆状态为success 表示可以直接登陆
     */
    public void connectIfNeeded() {
        // 这里用于取到IMKit对象
        YWIMKit imKit = IMManager.getInstance().getIMKit();
        // A missing kit counts as not connected, which sends the flow to login.
        boolean isConnected = imKit == null ? false : imKit.getIMCore()
                .getLoginState() == YWLoginState.success;
        if (isConnected) {
            // On the connected path the chat opens only while a progress dialog is held, which
            // openCustomerService always creates before this point.
            if (loadDialog != null) {
                loadDialog.cancel();
                openChattingActivity();
            }
        } else {
            // Falls back to the record stored in the application map when this launcher has none
            // of its own.
            if (aliBabaUser == null) {
                aliBabaUser = (AliBabaUser) UIApplication.getInstance().getObjMap().get("mine_alibaba");
            }
            loginIm(aliBabaUser);
        }
    }

    /**
     * 实际的登陆 Imkit
     */
    private void loginIm(AliBabaUser aliBabaUser) {
        // Session setup and notification settings run before every login attempt, not once.
        IMSessionHelper.prepare();
        AliBaBaNotificationInitHelper.init();

        // userid就是登陆百川的id，password就是百川的登陆密码。
        String userid = aliBabaUser.getMember_id();
        String password = aliBabaUser.getPassword();
        // Success opens the chat. An error toasts its text. Progress is ignored.
        IMManager.getInstance().login(userid, password, new IWxCallback() {

            @Override
            public void onSuccess(Object... objects) {
                Logger.logDebug("AliBabaOnSuccess", "onSuccess: " + objects.toString());
                if (loadDialog != null) {
                    loadDialog.cancel();
                    // Clearing the field makes later cancel checks skip this dialog.
                    loadDialog = null;
                }
                openChattingActivity();
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onError(int i, String s) {
                if (loadDialog != null) {
                    loadDialog.cancel();
                    loadDialog = null;
                }
                ToastUtils.showShortToast(s);
            }
        });
    }

    /**
     * 实际的打开百川的聊天页
     */
    private void openChattingActivity() {
        // Beautician chats use the contact and group from the server record. Default chats use the
        // name and group set by the start method. With no record at all, a fixed contact is used.
        EServiceContact contact = null;
        if (aliBabaUser != null) {
            if (beautician) {
                contact = new EServiceContact(aliBabaUser.getEKeFu(), aliBabaUser.getGroupID());
            } else {
                contact = new EServiceContact(kefuName, groupId);
            }
        } else {
            contact = new EServiceContact("glow美妆生活", 157760545);
        }
        Intent intent = IMManager.getInstance().getIMKit().getChattingActivityIntent(contact);
        // A null intent from the kit is reported as a failed login. The analytics event is
        // recorded only when the chat actually starts.
        if (intent != null) {
            this.context.startActivity(intent);
            ZhugeAnalytics.trackEvent(R.string.zhuge_kefu);
        } else {
            ToastUtils.showShortToast("客服登录失败，请重试！");
        }
    }

    /**
     * groupId is stored, but for beautician chats openChattingActivity uses the group from the
     * server record.
     */
    public void startBeauticianChat(Context context, String kefuName, int groupId) {
        beautician = true;
        this.kefuName = kefuName;
        this.groupId = groupId;
        openCustomerService(context);
    }

    /**
     * Fixed contact and group for the general service chat; the beautician flag is cleared, so the
     * request carries no advisor params.
     */
    public void startDefaultChat(Context context) {
        beautician = false;
        kefuName = "glow美妆生活";
        groupId = 158664637;
        openCustomerService(context);
    }
}
