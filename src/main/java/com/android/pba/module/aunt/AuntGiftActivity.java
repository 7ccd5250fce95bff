/*
 * Runs the period gift box screen. It fetches the gift configuration and the user's gift status,
 * shows a countdown to the status deadline and labels one button by the status code. The button
 * then claims the gift, opens a two-entry WeChat share popup, or opens AuntGiftResultActivity. A
 * successful claim shows a tip dialog whose confirm button swaps in the claim's share data,
 * reloads the status and opens the popup. The popup is built before either request is sent,
 * because both the config response and the claim path write share data into it.
 */
package com.android.pba.module.aunt;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.share.ShareManager;
import com.android.pba.view.ShareDialog;
import com.android.pba.share.WechatLogin;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.AutoTipDialog;
import com.android.pba.entity.AuntGetGiftEntity;
import com.android.pba.entity.AuntGiftStatusEntity;
import com.android.pba.entity.AutnGiftConfigEntity;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.ThirdLoginEntity;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AuntGiftActivity extends BaseActivity implements View.OnClickListener {

    private TextView tipsTv;
    private TextView timeTv;
    private TextView configTv;
    private Button giftBut;

    /**
     * Latest responses: configInfo supplies the share content used for status 12, statusInfo
     * drives the button, and getInfo holds the claim response read by the dialog's confirm button.
     */
    private AutnGiftConfigEntity configInfo;
    private AuntGiftStatusEntity statusInfo;
    private AuntGetGiftEntity getInfo;
    private ShareDialog mPopupWindow;

    public IWXAPI api;

    private WechatLogin wechatLogic;
    private ThirdLoginEntity wechatLogin;

    /**
     * Set by the share dialog callback; only positions 0 and 1 change it, so any other position
     * reuses the previous choice.
     */
    private boolean isCircle;

    /**
     * Labels and icons are paired by index, so initShare must add both labels before
     * initShowPlatm, whose loop runs over platformUrls.length and reads plats at the same index.
     */
    private final List<String> plats = new ArrayList<String>();
    private final int[] platformUrls = new int[] { R.drawable.more_weixin, R.drawable.more_circlefriends };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_aunt_gift);
        initView();
        initShare();
        // Both requests go out without waiting for each other, so the button may be tapped before
        // either arrives; onClick checks for null results.
        doGetAuntConfigData();
        doGetAuntStatusData();
    }

    @Override
    protected void onDestroy() {
        // Stops the minute ticks so the timer does not keep updating this screen's views after it
        // is destroyed.
        if (giftTimer != null) {
            giftTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        ((TextView) this.findViewById(R.id.header_name)).setText("姨妈礼盒");
        tipsTv   = (TextView) findViewById(R.id.aunt_tips);
        timeTv   = (TextView) findViewById(R.id.aunt_time);
        configTv = (TextView) findViewById(R.id.aunt_config);
        giftBut  = (Button) findViewById(R.id.aunt_gift_but);
        giftBut.setOnClickListener(this);
    }

    private void initShare() {
        plats.add("微信好友");
        plats.add("朋友圈");
        initShowPlatm();
    }

    private void initShowPlatm() {
        List<MineListEntity> list = new ArrayList<MineListEntity>();
        list.clear();
        int size = platformUrls.length;
        for (int i = 0; i < size; i++) {
            MineListEntity de = new MineListEntity();
            de.setId(String.valueOf(i));
            de.setName(plats.get(i));
            de.setUrl(platformUrls[i]);
            if (de != null) {
                list.add(de);
            }
        }
        mPopupWindow = new ShareDialog(this, list);
        mPopupWindow.setColumnCount(2);
        mPopupWindow.setShareTypeListener(new ShareDialog.ShareTypeListener() {

            @Override
            public void onShareTypeSelected(int postition) {
                switch (postition) {
                case 0:// 微信好友
                    isCircle = false;
                    break;
                case 1:// 朋友圈
                    isCircle = true;
                    break;
                default:
                    break;
                }
                // The helper may be null, in which case the tap only records isCircle.
                ShareManager back = mPopupWindow.createShareHelper();
                if (back != null) {
                    back.shareWechat(isCircle);
                }
            }
        });
    }

    private void doGetAuntConfigData() {
        VolleyManager.getInstance().getSimple("https://app.vendor.example/api/aunt/giftconfig/", new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // No error listener is given, so a failed config request leaves configInfo null,
                // and onClick then refuses the share popup for status 12.
                if (!isFinishing()) {
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        Gson gson = new Gson();
                        configInfo = gson.fromJson(response, AutnGiftConfigEntity.class);
                        configTv.setText(configInfo.getManual());
                        // Writes the config's share fields into the popup so it can be opened
                        // before any claim.
                        getConfigShare(configInfo);
                    }
                }
            }
        }, null, TAG);
    }

    private void doGetAuntStatusData() {
        VolleyManager.getInstance().getSimple("https://app.vendor.example/api/aunt/giftstatus/", new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (!isFinishing()) {
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        Gson gson = new Gson();
                        statusInfo = gson.fromJson(response, AuntGiftStatusEntity.class);
                        getStatusSucess(statusInfo);
                    }
                }
            }
        }, null, TAG);
    }

    /**
     * Called for each status response, including the refresh after a claim.
     */
    private void getStatusSucess(AuntGiftStatusEntity info) {
        tipsTv.setText(info.getOpen_text());
        timeTv.setText(info.getDeadline());
        // The deadline is read as seconds since the epoch and compared with the current time in
        // milliseconds; a deadline 90 minutes ahead gives 5,400,000 ms, ticked every 60,000 ms.
        long totalTime = Calendar.getInstance().getTimeInMillis();
        long lastTime = 0;
        // With no deadline, lastTime stays 0, the duration is negative and the countdown ends
        // without a tick, leaving timeTv as set above.
        if ((info.getDeadline() != null)) {
            lastTime = Long.valueOf(info.getDeadline()).longValue();
        }
        // Cancels any earlier countdown so a status refresh never leaves two timers writing the
        // same view.
        if (giftTimer != null) {
            giftTimer.cancel();
        }
        giftTimer = new GiftCountDownTimer((lastTime * 1000) - totalTime, 1000 * 60);
        giftTimer.start();
        Log.i("AuntGift", "statusInfo = " + info.getStatus());
        // Code 11 and any unrecognised code show the claim label, 12 asks friends for help, and 21
        // or 22 show the prize; onClick branches on the same codes.
        if (info.getStatus().equals("11")) {
            giftBut.setText("领取礼盒");
        } else if (info.getStatus().equals("12")) {
            giftBut.setText("找人帮忙");
        } else if (info.getStatus().equals("21") || info.getStatus().equals("22")) {
            giftBut.setText("查看奖品");
        } else {
            giftBut.setText("领取礼盒");
        }

    }

    /**
     * Sends the claim request: a non-empty response opens the result dialog, and an error shows
     * its message or a fallback.
     */
    private void doGetAuntGift() {
        VolleyManager.getInstance().getSimple("https://app.vendor.example/api/aunt/giftreceive/", new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (!isFinishing()) {
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        Gson gson = new Gson();
                        getInfo = gson.fromJson(response, AuntGetGiftEntity.class);
                        // 领取成功
                        showDialog(getInfo);
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError err) {
                if (!isFinishing()) {
                    ToastUtils.showShortToast(err == null ? "领取失败" : err.getErrMsg());
                }
            }
        }, TAG);
    }

    private void showDialog(AuntGetGiftEntity info) {
        Log.i("AuntGift", "text = " + info.getText() + "title = " + info.getTitle());
        mTipDialog = new AutoTipDialog(this);
        mTipDialog.setTip(info.getText());
        mTipDialog.setTitle(info.getTitle());
        mTipDialog.setSureListener(startListener);
        mTipDialog.show();
    }

    /**
     * Runs when the claim dialog is confirmed. It replaces the config share data with the claim's,
     * reloads status so the button label follows the new code, then shows the share popup anchored
     * to the main view.
     */
    private View.OnClickListener startListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getOpenShare(getInfo);
            doGetAuntStatusData();
            mTipDialog.dismiss();
            if (mPopupWindow != null) {
                mPopupWindow.showPopup(findViewById(R.id.main));
            }
        }
    };

    private void getConfigShare(AutnGiftConfigEntity info) {
        mPopupWindow.setShareData(info.getShare_pic(), info.getShare_title(), info.getShare_desc(), info.getShare_link());
    }

    private void getOpenShare(AuntGetGiftEntity info) {
        mPopupWindow.setShareData(info.getShare_pic(), info.getShare_title(), info.getShare_desc(), info.getShare_link());
    }

    /**
     * Created anew for each claim response and dismissed by startListener.
     */
    private AutoTipDialog mTipDialog;

    /**
     * Shared by getStatusSucess, which replaces it, and onDestroy, which cancels it.
     */
    private GiftCountDownTimer giftTimer;

    /** 领取礼盒倒计时COUNTDOWN **/
    private class GiftCountDownTimer extends CountDownTimer {
        public GiftCountDownTimer(long totalTime, long second) {
            super(totalTime, second);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick rewrites timeTv with the remaining time, replacing the raw deadline shown
            // first.
            timeTv.setText(TimeFormatUtil.formatCountdown(millisUntilFinished));
        }

        /**
         * Leaves the last tick's text on screen when the countdown ends.
         */
        @Override
        public void onFinish() {
        }
    }

    @Override
    public void onClick(View view) {
        // Until the status response arrives, statusInfo is null and a tap falls through to a claim
        // request, as do unknown codes.
        if ((statusInfo != null) && statusInfo.getStatus().equals("11")) {
            doGetAuntGift();
        } else if ((statusInfo != null) && statusInfo.getStatus().equals("12")) {
            // Status 12 needs loaded share data; a null share title means the config response has
            // not filled the popup yet.
            if (configInfo != null && configInfo.getShare_title() != null) {
                mPopupWindow.showPopup(findViewById(R.id.main));
            } else {
                ToastUtils.showShortToast("正在获取微信分享参数,请稍后再试");
            }
        } else if ((statusInfo != null) && (statusInfo.getStatus().equals("21")
                || statusInfo.getStatus().equals("22"))) {
            startActivity(new Intent(this, AuntGiftResultActivity.class));
        } else {
            doGetAuntGift();
        }
    }

}
