/*
 * Shows whether the member's QQ, WeChat and Weibo accounts are bound. A tap on each row either
 * unbinds that account or logs in to the platform and binds it. The overridden hooks of the base
 * list activity set up the screen: addheader builds the three status rows and the SDK handles,
 * getList and getAdapter supply a list that stays empty, and getData fetches the bind status into
 * accountStatus and colours the rows. onClick reads accountStatus to pick a path. Unbinding goes
 * through a confirm dialog and the unbind request, while binding goes through a platform login
 * whose result bindAccount posts.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.pba.dialog.ConfirmDialog3;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.login.LoginCallback;
import com.android.pba.login.QQLoginHelper;
import com.android.pba.login.WeixinLoginCallback;
import com.android.pba.login.WeixinLoginHelper;
import com.android.pba.entity.ThirdAccountStatusEntity;
import com.android.pba.entity.ThirdLoginEntity;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.LoadMoreCallback;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThirdAccountStatusActivity extends StandLoadMoreListActivity implements View.OnClickListener {
    /**
     * Starts as a freshly built entity, so onClick has something to read before the first
     * response. Each non-empty response replaces it. An empty response leaves the previous value
     * in place.
     */
    ThirdAccountStatusEntity accountStatus = new ThirdAccountStatusEntity();


    private TextView qqStatusView;
    private TextView weixinStatusView;
    private TextView weiboStatusView;
    /**
     * Nothing here adds rows to this list. getData passes null to the callback, so the visible
     * content is the header.
     */
    private List<Map<String, String>> bindingList;
    private View headerView;
    LoadingDialog loadingDialog;

    @Override
    protected void addheader(LoadMoreListView loadMoreListView) {
        // The header is inflated without a parent and added as a list header, so the status rows
        // scroll with the list. The loading dialog, ShareSDK and the WeChat API set up here exist
        // only after this hook has run.
        headerView = LayoutInflater.from(this).
                inflate(R.layout.adapter_third_account, null);
        loadMoreListView.addHeaderView(headerView);
        qqStatusView = (TextView) headerView.findViewById(R.id.txt_qq_status);
        weiboStatusView = (TextView) headerView.findViewById(R.id.txt_weibo_status);
        weixinStatusView = (TextView) headerView.findViewById(R.id.txt_weixin_status);
        headerView.findViewById(R.id.layout_qq).setOnClickListener(this);
        headerView.findViewById(R.id.layout_weixin).setOnClickListener(this);
        headerView.findViewById(R.id.layout_weibo).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        ShareSDK.initSDK(this);
        // The same app id string is used to create and to register the WeChat API. wxApi is what
        // the WeChat login helper in onClick is built with.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected boolean isLoadMore() {
        return false;
    }

    @Override
    protected List getList() {
        // A new list is created on each call, and getAdapter reads this field. So getList has to
        // run before getAdapter, or the adapter would be built over null.
        bindingList = new ArrayList<Map<String, String>>();
        return bindingList;
    }

    @Override

    protected BaseAdapter getAdapter() {

        // Maps the "info" value of each row map onto textView1 in the platform's
        // simple_list_item_1 layout.
        return new SimpleAdapter(this, bindingList, android.R.layout.simple_list_item_1, new String[]{"info"},
                new int[]{R.id.textView1});
    }

    @Override
    protected void getData(final int page, final LoadMoreCallback callback, int flag, final int pageSize) {
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.sample.example/api/weixinopenid/memberbind/");
        StringRequest stringRequest = new StringRequest(apiRequest.buildUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // An empty result means no platform is bound, so all three rows get the
                        // grey unbound state. In both branches the callback receives null, because
                        // the rows live in the header and not in the list.
                        if (ApiRequest.isEmptyResult(result)) {
                            // 表示未绑定新浪微博，qq，以及微信
                            callback.onResult(null, page, pageSize);
                            weiboStatusView.setText("未绑定");
                            weiboStatusView.setTextColor(getResources().getColor(R.color.pba_light_gray));
                            weixinStatusView.setText("未绑定");
                            weixinStatusView.setTextColor(getResources().getColor(R.color.pba_light_gray));
                            qqStatusView.setText("未绑定");
                            qqStatusView.setTextColor(getResources().getColor(R.color.pba_light_gray));
                        } else {
                            callback.onResult(null, page, pageSize);
                            Gson gson = new Gson();
                            TypeToken<List<ThirdAccountStatusEntity>> types = new TypeToken<List<ThirdAccountStatusEntity>>() {
                            };
                            // The body is parsed as one status object, not a list. The sina,
                            // weixin and qq fields are each checked on their own: a non-empty
                            // value marks that row bound in pink, and an empty or missing value
                            // marks it unbound in grey. For example, a response with only qq set
                            // lights only the QQ row.
                            accountStatus = gson.fromJson(result, ThirdAccountStatusEntity.class);
                            if (!TextUtils.isEmpty(accountStatus.getSina())) {
                                weiboStatusView.setText("已绑定");
                                weiboStatusView.setTextColor(getResources().getColor(R.color.pba_pink));
                            } else {
                                weiboStatusView.setText("未绑定");
                                weiboStatusView.setTextColor(getResources().getColor(R.color.pba_light_gray));
                            }
                            if (!TextUtils.isEmpty(accountStatus.getWeixin())) {
                                weixinStatusView.setText("已绑定");
                                weixinStatusView.setTextColor(getResources().getColor(R.color.pba_pink));
                            } else {
                                weixinStatusView.setText("未绑定");
                                weixinStatusView.setTextColor(getResources().getColor(R.color.pba_light_gray));
                            }
                            if (!TextUtils.isEmpty(accountStatus.getQq())) {
                                qqStatusView.setText("已绑定");
                                qqStatusView.setTextColor(getResources().getColor(R.color.pba_pink));
                            } else {
                                qqStatusView.setText("未绑定");
                                qqStatusView.setTextColor(getResources().getColor(R.color.pba_light_gray));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.error("BaseFragmentActivity_", "msg all list error:--");
                // Only the base callback hears about errors. The status rows keep whatever text
                // they already had.
                callback.onError(page, volleyError);
            }
        });
        RequestManager.getInstance().addRequest(stringRequest);

    }

    @Override
    protected String setTitle() {
        return "账号绑定";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_qq:
                // A non-empty id means this platform is bound, so the tap offers to unbind. That
                // id becomes the unionid of the unbind request.
                if (!TextUtils.isEmpty(accountStatus.getQq())) {
                    LogUtil.info("tester", "确定解除qq账号绑定吗？");
                    confirmUnbind("确定解除QQ账号绑定吗？", "qq", accountStatus.getQq());
                } else {
                    // Any authorization ShareSDK still holds for this platform is removed first,
                    // so the login does not start from one left over from before.
                    if (ShareSDK.getPlatform(QQ.NAME).isValid()) {
                        ShareSDK.getPlatform(QQ.NAME).removeAccount();
                    }
                    // Nothing is bound until onLoginSuccess passes the entity to bindAccount.
                    QQLoginHelper qqHelper = new QQLoginHelper(this);
                    qqHelper.setPlatform(ShareSDK.getPlatform(QQ.NAME));
                    qqHelper.setLoginCallback(new LoginCallback() {
                        @Override
                        public void onLoginSuccess(ThirdLoginEntity entity) {
                            LogUtil.info("tester", "-------成功-----------" + entity.toString());
                            bindAccount(entity);
                        }
                    });
                    qqHelper.login();

                }
                break;
            case R.id.layout_weixin:
                if (!TextUtils.isEmpty(accountStatus.getWeixin())) {
                    LogUtil.info("tester", "确定解除账号绑定吗？");
                    confirmUnbind("确定解除微信账号绑定吗？", "weixin", accountStatus.getWeixin());
                } else {
                    if (ShareSDK.getPlatform(Wechat.NAME).isValid()) {
                        ShareSDK.getPlatform(Wechat.NAME).removeAccount();
                    }
                    // The WeChat login runs only while loginEntity is null. The helper is built
                    // from context and the wxApi created in addheader. Any dialog the helper holds
                    // is dismissed right after login() returns.
                    if (loginEntity == null) {
                        weixinLoginHelper = new WeixinLoginHelper(context, wxApi);
                        weixinLoginHelper.setLoginCallback(new WeixinLoginCallback() {
                            @Override
                            public void onLoginSuccess(ThirdLoginEntity entity) {
                                bindAccount(entity);
                            }
                        });
                        weixinLoginHelper.login();
                        if (weixinLoginHelper.getDialog() != null) {
                            weixinLoginHelper.getDialog().dismiss();
                        }
                    }
                }
                break;
            case R.id.layout_weibo:
                if (!TextUtils.isEmpty(accountStatus.getSina())) {
                    LogUtil.info("tester", "确定解除账号绑定吗？");
                    confirmUnbind("确定解除微博账号绑定吗？", "sina", accountStatus.getSina());
                } else {
                    if (ShareSDK.getPlatform(SinaWeibo.NAME).isValid()) {
                        ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
                    }
                    // Weibo binding reuses the QQ login helper, pointed at the SinaWeibo platform
                    // instead.
                    QQLoginHelper weiboHelper = new QQLoginHelper(context);
                    weiboHelper.setPlatform(ShareSDK.getPlatform(SinaWeibo.NAME));
                    weiboHelper.setLoginCallback(new LoginCallback() {
                        @Override
                        public void onLoginSuccess(ThirdLoginEntity entity) {
                            bindAccount(entity);
                        }
                    });
                    weiboHelper.login();
                }
                break;
        }
    }

    public IWXAPI wxApi;
    private WeixinLoginHelper weixinLoginHelper;
    private ThirdLoginEntity loginEntity;
    /**
     * Assigned the activity itself when the object is constructed, so the click handlers can use
     * it even though it is declared after them.
     */
    private Context context = this;

    /**
     * The type strings "qq", "sina" and "weixin" passed from onClick select both the unbind
     * request's type parameter and which platform's stored authorization is removed after
     * confirming.
     */
    private void confirmUnbind(String confirmText, final String type, final String unionId) {
        final ConfirmDialog3 dialog = new ConfirmDialog3(this);
        dialog.setMessage(confirmText);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The request is only queued here. The local authorization removal below does not
                // wait for its result, so it happens even if the unbind later fails.
                unbindAccount(type, unionId);
                ShareSDK.removeCookieOnAuthorize(true);
                if (type.equals("qq")) {
                    if (ShareSDK.getPlatform(QQ.NAME).isValid()) {
                        // 删除授权信息
                        ShareSDK.getPlatform(QQ.NAME).removeAccount();
                    }
                } else if (type.equals("sina")) {
                    if (ShareSDK.getPlatform(SinaWeibo.NAME).isValid()) {
                        ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
                    }
                } else if (type.equals("weixin")) {
                    if (ShareSDK.getPlatform(Wechat.NAME).isValid()) {
                        ShareSDK.getPlatform(Wechat.NAME).removeAccount();
                    }
                }
            }
        });
        dialog.show();
    }

    private void unbindAccount(String type, String unionId) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.sample.example/api/weixinopenid/unbind/");
        apiRequest.addParam("type", type);
        apiRequest.addParam("unionid", unionId);
        StringRequest stringRequest = new StringRequest(apiRequest.buildUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Any successful response counts as done: the toast, handleRefreshNormal
                        // and the broadcast all run before, and regardless of, the empty-result
                        // check.
                        dialog.dismiss();
                        ToastUtil.show("解绑完成");
                        handleRefreshNormal();
                        sendBroadcast(new Intent("com.jalsaria.account.refresh"));
                        if (ApiRequest.isEmptyResult(result)) {
                            return;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The loading dialog is dismissed on both outcomes, so it never stays up after the
                // request ends.
                ToastUtil.show(volleyError.b());
                dialog.dismiss();
            }
        });
        RequestManager.getInstance().addRequest(stringRequest);

    }

    /**
     * Posts the login entity for every platform, QQ and Weibo included, under the same key.
     * Success is handled as in unbinding, with a toast, handleRefreshNormal and the refresh
     * broadcast, whatever the response body.
     */
    private void bindAccount(final ThirdLoginEntity entity) {
        // 1 为 POST 请求
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(
                1,
                "http://app.sample.example/api/weixinopenid/bindbymemberid/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        ToastUtil.show("绑定成功");
                        handleRefreshNormal();
                        sendBroadcast(new Intent("com.jalsaria.account.refresh"));
                        if (ApiRequest.isEmptyResult(s)) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.error("tester", "----------");
                ToastUtil.show(volleyError != null && !TextUtils.isEmpty(volleyError.b()) ? volleyError.b() : "您的网络不给力");
            }
        }) {
            @Override
            protected Map<String, String> a() throws AuthFailureError {
                // The entity is serialized by Gson into a JSON string stored under "wxuserinfo". A
                // null entity yields an empty map, and the request is still sent.
                Map<String, String> params = new HashMap<String, String>();
                if (entity != null) {
                    params.put("wxuserinfo", new Gson().toJson(entity));
                    LogUtil.debug("tester", "－－－－－－－json = \n" + new Gson().toJson(entity));
                }
                return params;
            }
        };
        RequestManager.getInstance().addRequest(request);
    }

}
