/*
 * Loads platinum-membership details from a server endpoint, renders them, and lets the user pay
 * for membership with WeChat or Alipay. onCreate and pull-to-refresh call doGetPlatinum, whose
 * success handler stores the parsed entity in info and hands it to getDataSucess to fill the
 * views. The button reads info to either show a promotion toast or open PayTypePopup, whose choice
 * arrives in payByType and then doGetOrderNum. That request's response becomes the order id for
 * the chosen payer. Alipay reports back through alipayListener, WeChat through the static
 * WeixinPayHelper.sPaying flag checked in onResume, and both end in doAddVip, which reloads the
 * page.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Mine;
import com.android.pba.entity.PlatinumInfoEntity;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.executive.AlipayPayer;
import com.android.pba.executive.WeixinPayHelper;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.view.BlankView;
import android.widget.ScrollView;
import com.android.pba.view.PayTypePopup;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class PlatinumActivity extends PBABaseActivity implements PayTypePopup.PayTypeListener {
    private PlatinumInfoEntity info;
    private ImageView vipImage;
    private LinearLayout oneContentLayout, twoContentLayout;
    private RelativeLayout userLayout;
    private ImageView blanceImage, headImage;
    private TextView statusTv, nameTv, oneContent, twoContent;
    private Button sureBut;
    private PullToRefreshScrollView mScrollView;
    private boolean isRunning = false;
    private BlankView mBlankView;
    private LinearLayout mLoadLayout;

    private Mine mine;
    private LoadDialog mLoadDialog;
    private PayTypePopup mPayPopupWindow;
    private String orderId;
    private WeixinPayHelper weChatPayDao;
    private AlipayPayer alipayDao;
    public IWXAPI api;
    private final View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platinum);
        // Taken from the app-wide object map under "mine"; the WeChat branch of doGetOrderNum
        // dereferences it for the member id, so it has to be set before a WeChat payment starts.
        mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        initView();
        doGetPlatinum();
    }

    private void initView() {
        initToolbar("白金会员");
        mLoadDialog = new LoadDialog(PlatinumActivity.this,
                R.style.loading_dialog_themes);

        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mBlankView = (BlankView) findViewById(R.id.blank_view);
        mBlankView.setImageResource(R.drawable.nodata_search);
        mBlankView.setActionGone();
        mBlankView.setTipText("暂时没有相关数据");
        mBlankView.setOnActionClickListener(listener);
        vipImage = (ImageView) findViewById(R.id.bai_hunyuan);
        userLayout = (RelativeLayout) findViewById(R.id.user_layout);
        oneContentLayout = (LinearLayout) findViewById(R.id.platin_content_one);
        twoContentLayout = (LinearLayout) findViewById(R.id.platin_content_two);
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.mine_scrollview);
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                doGetPlatinum();
            }
        });
        blanceImage = (ImageView) findViewById(R.id.platinum_blance);
        headImage = (ImageView) findViewById(R.id.user_header);
        nameTv = (TextView) findViewById(R.id.user_name);
        statusTv = (TextView) findViewById(R.id.status_content);
        oneContent = (TextView) findViewById(R.id.content_one_content);
        twoContent = (TextView) findViewById(R.id.content_two_content);
        sureBut = (Button) findViewById(R.id.plation_but);
        sureBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An is_open value ending in "0" means opening is not allowed, so the promotion
                // text is shown instead of the payment choice; any other value, or info still null
                // before the first successful load, opens the popup.
                if (info != null && info.getIs_open() != null && info.getIs_open().endsWith("0")) {
                    ToastUtils.showShortToast(info.getPromotion());
                } else {
                    mPayPopupWindow.show();
                }

            }
        });
        // Anchored to userLayout; because this activity is registered as its listener, the user's
        // payment choice is delivered to payByType.
        mPayPopupWindow = new PayTypePopup(this, userLayout);
        mPayPopupWindow.setListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before doAddVip runs so that a later resume of this screen does not
        // report the same WeChat payment again.
        if (WeixinPayHelper.sPaying) {
            WeixinPayHelper.sPaying = false;
            doAddVip();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // weChatPayDao is only created on the WeChat path, so it stays null when the user never
        // paid through WeChat.
        if (weChatPayDao != null) {
            weChatPayDao.release();
        }
    }

    private void doGetPlatinum() {
        String url = "https://app.vendor.example/api/platinummember/index/";
        VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // Responses can arrive after the screen has started closing; the isFinishing check
                // keeps them from touching its views.
                if (!isFinishing()) {
                    mLoadLayout.setVisibility(View.GONE);
                    mBlankView.setVisibility(View.GONE);
                    userLayout.setVisibility(View.VISIBLE);

                    mScrollView.onRefreshComplete();
                    oneContentLayout.setVisibility(View.VISIBLE);
                    twoContentLayout.setVisibility(View.VISIBLE);
                    // An empty body, "[]" or "null" counts as no data: the sections are made
                    // visible but left unfilled, and info keeps its previous value.
                    if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("null")) {
                        Gson gson = new Gson();
                        PlatinumInfoEntity msgInfo = gson.fromJson(response, PlatinumInfoEntity.class);
                        info = msgInfo;
                        getDataSucess(msgInfo);
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {
                if (!isFinishing()) {
                    mScrollView.onRefreshComplete();
                    mBlankView.setVisibility(View.VISIBLE);
                    mLoadLayout.setVisibility(View.GONE);
                    userLayout.setVisibility(View.GONE);
                    oneContentLayout.setVisibility(View.GONE);
                    twoContentLayout.setVisibility(View.GONE);
                    // Prefers the server's error text and falls back to a generic failure toast
                    // when the error or its message is null or empty.
                    if (error != null && error.getErrMsg() != null && !error.getErrMsg().equals("")) {
                        ToastUtils.showShortToast(error.getErrMsg());
                    } else {
                        ToastUtils.showShortToast("加载失败");
                    }
                }
            }
        }, "PlatinumActivity_doGetPlatinum");
        addVolleyTag("PlatinumActivity_doGetPlatinum");
    }

    private void getDataSucess(PlatinumInfoEntity mInfo) {
        if (mInfo == null) {
            return;
        }
        // Width and height come as strings; Integer.valueOf throws NumberFormatException if either
        // is null or not numeric.
        int mHei = Integer.valueOf(mInfo.getHeight());
        int mWdt = Integer.valueOf(mInfo.getWidth());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) blanceImage.getLayoutParams();
        if (mWdt != 0) {
            // Scales the banner height to the screen width while keeping the image's aspect ratio,
            // multiplying before dividing so integer division loses less, e.g. height 300, width
            // 750 on a 1080 screen gives 300 * 1080 / 750 = 432. A width of 0 leaves the layout
            // height unchanged.
            params.height = 1 * mHei * UIApplication.ScreenWidth / mWdt;
        }
        blanceImage.setLayoutParams(params);
        blanceImage.requestLayout();
        if (!TextUtils.isEmpty(mInfo.getBanner_picture())) {
            ImageLoader.getInstance().displayImage(PlatinumActivity.this, mInfo.getBanner_picture(), blanceImage);
        }
        if (!TextUtils.isEmpty(mInfo.getAvatar())) {
            // The "!appavatar" suffix is appended to the avatar URL before loading; a missing
            // avatar falls back to the default circle drawable.
            ImageLoader.getInstance().displayCircleImage(PlatinumActivity.this, mInfo.getAvatar() + "!appavatar", headImage);
        } else {
            headImage.setImageResource(R.drawable.no_face_circle);
        }
        nameTv.setText(mInfo.getMember_nickname());
        LevelBadgeUtils.setLevelIconFromString(PlatinumActivity.this, nameTv, mInfo.getMember_rank());
        sureBut.setText(mInfo.getShow_text());
        // Exact comparison with "1"; for non-members the button is shown either way, with a grey
        // background when is_open is "0" and a pink one otherwise.
        if (mInfo.getIs_platinum().equals("1")) {
            vipImage.setVisibility(View.VISIBLE);
        } else {
            vipImage.setVisibility(View.GONE);
            if (mInfo.getIs_open().equals("0")) {
                sureBut.setVisibility(View.VISIBLE);
                sureBut.setBackgroundResource(R.drawable.corner_969696_5);
            } else {
                sureBut.setVisibility(View.VISIBLE);
                sureBut.setBackgroundResource(R.drawable.corner_deeppink_shape_5);
            }
        }

        statusTv.setText(mInfo.getStatus());
        oneContent.setText(mInfo.getBenifits());
        // This second check decides the final button state: members see the benefits log and lose
        // the button, non-members ending in "0" keep it, and a value ending in neither digit keeps
        // whatever the branch above set.
        if (mInfo.getIs_platinum().endsWith("1")) {
            twoContent.setText(mInfo.getBenifits_log());
            twoContentLayout.setVisibility(View.VISIBLE);
            sureBut.setVisibility(View.GONE);
        } else if (mInfo.getIs_platinum().endsWith("0")) {
            twoContentLayout.setVisibility(View.GONE);
            sureBut.setVisibility(View.VISIBLE);
        }
    }


    /**
     * payId selects the payment channel on the server, "61" for WeChat and "4" for Alipay, as sent
     * by payByType.
     */
    private void doGetOrderNum(final String payId) {
        Map<String, String> params = new HashMap<>();
        params.put("pay_id", payId);
        VolleyManager.getInstance().getWithParams("https://app.vendor.example/api/bill/rechargeupgrade/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!PlatinumActivity.this.isFinishing()) {
                    // The raw response body is used as the order id without parsing.
                    orderId = response;
                    // Only "4" goes to Alipay; every other payId, including "61", takes the WeChat
                    // path.
                    if (payId.equals("4")) {
                        alipayDao = new AlipayPayer(PlatinumActivity.this, orderId);
                        alipayDao.setListener(alipayListener);
                        alipayDao.pay2();
                    } else {
                        weChatPayDao = new WeixinPayHelper(PlatinumActivity.this, orderId, mine.getMember_id());
                        weChatPayDao.pay();
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (!PlatinumActivity.this.isFinishing()) {
                    if (error != null && error.getErrMsg() != null && !error.getErrMsg().equals("")) {
                        ToastUtils.showShortToast(error.getErrMsg());
                    } else {
                        ToastUtils.showShortToast("获取支付信息失败");
                    }
                }
            }
        }, "PlatinumActivity_doGetOrderNum");
        addVolleyTag("PlatinumActivity_doGetOrderNum");
    }

    AlipayPayer.PayResultListener alipayListener = new AlipayPayer.PayResultListener() {
        @Override
        public void onPayResult(boolean isOk) {
            // Only a successful Alipay result continues; a failed or cancelled payment leaves the
            // screen unchanged with no message.
            if (isOk) {
                doAddVip();
            }
        }
    };

    /**
     * Shared completion step for both payment channels: it toasts success, then posts a MineEvent
     * on the default EventBus for any subscribers.
     */
    private void doAddVip() {
        ToastUtils.showShortToast("开通成功");
        EventBus.getDefault().post(new MineEvent(5, "1"));
        // Reloads the page so it shows the updated membership status.
        doGetPlatinum();
    }

    @Override
    public void payByType(int type) {
        // Maps popup positions to channel ids: 0 becomes "61" for WeChat and 1 becomes "4" for
        // Alipay; any other type is ignored.
        switch (type) {
            case 0://微信支付
                doGetOrderNum("61");
                break;
            case 1://支付宝支付
                doGetOrderNum("4");
                break;
        }
    }
}
