/*
 * Receives the result WeChat sends back after this app asks it to share, and closes once it is
 * handled. handleIntent decodes the launching intent and calls onReq or onResp. Share results
 * become a success, cancel or failure toast. Every other response, and every request, only closes
 * the screen.
 */
package com.android.pba.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.pba.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享与登录回调: WeChat returns here after a share or a sign-in. A share result is shown as
 * a toast; the sign-in result itself reaches the app through the share SDK's listener.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // If WeChat's data cannot be decoded, nothing will call back, so the screen closes at
        // once.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A WeChat result can also arrive at an open instance; setIntent keeps getIntent current
        // before decoding.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Error codes other than OK and user cancel all count as failure.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils.showShortToast("分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showShortToast("分享取消");
                    break;
                default:
                    ToastUtils.showShortToast("分享失败");
                    break;
            }
        }
        finish();
    }
}
