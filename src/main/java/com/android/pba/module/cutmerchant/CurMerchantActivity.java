/*
 * Shows one bargain item, chosen by the "cut_id" intent extra, and lets the user start a bargain,
 * invite WeChat friends to cut the price, or add the item to the cart. onCreate builds the views
 * and a CutDao, then asks for the share parameters first; the item itself is loaded from
 * doGetWxShareParams, and doGetMerchantInfo stores the GoodsInfo and renders it through setData.
 * Sharing runs from the platform dialog through a WeChat login (skipped once user info is cached),
 * then uploadWxUserInfo, then doUploadWxUserInfo, which hands off to ShareManager. The item's
 * status code (0 to 5) decides the button text and visibility, and the cut and add-to-cart
 * callbacks set it locally.
 */
package com.android.pba.module.cutmerchant;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.pba.R;
import com.android.pba.share.ShareManager;
import com.android.pba.share.WechatLogin;
import com.android.pba.share.WechatLoginListener;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.image.ImageLoader;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.CutWxEntity;
import com.android.pba.entity.GoodsInfo;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.ThirdLoginEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ProductImageAdapter;
import com.android.pba.view.ShareDialog;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.third.widget.BadgeView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, as the CutDao callback target for item, cut, cart, upload and
 * share-parameter results, and as the pull-to-refresh listener.
 */
public class CurMerchantActivity extends PBABaseActivity implements
        View.OnClickListener, CutMerchantListener, LoadMoreListView.OnRefreshListener {

    /**
     * Item being shown; it stays null until a load succeeds, and the share button ignores taps
     * while it is null.
     */
    private GoodsInfo mGoodInfo;

    private ProductImageAdapter adapter;
    /**
     * Backing list handed to the image adapter; setData replaces its contents in place so the
     * adapter keeps the same list object.
     */
    private List<String> urls = new ArrayList<String>();

    // 活动详情列表
    private LoadMoreListView mListView;

    private View mLayout;
    private TextView mCarImageButton;
    private BadgeView mNumTextView;

    // 分享弹窗
    private ShareDialog mPopupWindow;

    // 添加header
    private View mHeaderView;

    // 添加已有人帮助砍价控件
    private TextView mPeopleTextView;

    // 商品,商家图片
    private ImageView mGoodImageView;
    // 商品名称
    private TextView mGoodNameTextView;

    // 现价
    private TextView mNowTextView;
    // 原价
    private TextView mOrignalTextView;
    // 总数
    private TextView mSumTextView;
    // 截止时间
    private TextView mTimeTextView;
    // loading
    private LinearLayout mLoadLayout;

    // 参数
    private String id;

    // 砍价Dao
    private CutDao dao;

    // 分享
    private Button mShareButton;

    // 直接购买
    private Button mBuyButton;

    // dialog
    private LoadDialog mLoadDialog;

    private TipDialog mTipDialog;

    /**
     * Null while the share parameters are still pending; replaced by an entity with the error flag
     * set when the request fails and nothing was loaded before; onClick tells these two cases
     * apart.
     */
    private CutWxEntity wxEntity;

    /**
     * WeChat API handle, registered in initWx and unregistered in onDestroy.
     */
    public IWXAPI api;

    private WechatLogin wechatLogic;

    // 微信登录获取用户信息
    private ThirdLoginEntity wechatLogin;

    /**
     * Share target picked in the dialog (false for a friend, true for moments); it is read later
     * in doUploadWxUserInfo, so the choice survives the login and upload round trips.
     */
    private boolean isCircle;

    // 平台
    private final List<String> plats = new ArrayList<String>();
    /**
     * Icons indexed in parallel with plats; its length sets how many dialog entries initShowPlatm
     * builds, so plats must hold at least that many names.
     */
    private final int[] platformUrls = new int[] { R.drawable.more_weixin,
            R.drawable.more_circlefriends };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header view is inflated before initView, which adds it to the list; plats is filled
        // in initShare before the share dialog is built from it.
        setContentView(R.layout.activity_cut_merchant);
        id = getIntent().getStringExtra("cut_id");
        initShareSDK();
        initWx();
        initHeaderView();
        initView();
        initShare();

        dao = new CutDao(this);
        dao.setMerchantListener(this);
        // Only the share parameters are requested here; the first item load starts from
        // doGetWxShareParams when that response arrives.
        dao.loadWxShareParams(id);

        // doGetWxShareParams checks whether this dialog is showing; on the first response it is
        // not, so that response starts the initial item load.
        mLoadDialog = new LoadDialog(this);
        mTipDialog = new TipDialog(this);
    }

    private void initShareSDK() {
        try {
            // ShareSDK is initialised only in the app's main process; any exception is printed and
            // the screen still opens.
            if (com.mob.tools.utils.DeviceHelper.getInstance(this).isMainProcess(this, 0)) {
                ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initShare() {
        plats.add("微信好友");
        plats.add("朋友圈");
        initShowPlatm();
    }

    /**
     * Builds one entry per icon, with its index as id, so in onShareTypeSelected position 0 means
     * a WeChat friend and 1 means moments.
     */
    private void initShowPlatm() {
        List<MineListEntity> list = new ArrayList<MineListEntity>();
        if (!list.isEmpty()) {
            list.clear();
        }
        int length = platformUrls.length;
        for (int i = 0; i < length; i++) {
            MineListEntity entity = new MineListEntity();
            entity.setId(String.valueOf(i));
            entity.setName(plats.get(i));
            entity.setUrl(platformUrls[i]);
            if (null != entity) {
                list.add(entity);
            }
        }
        mPopupWindow = new ShareDialog(this, list);
        // Two columns fit the two share entries in one row.
        mPopupWindow.setColumnCount(2);
        mPopupWindow.setShareTypeListener(new ShareDialog.ShareTypeListener() {

            @Override
            public void onShareTypeSelected(int position) {
                // 数据非空校验
                if (null != wxEntity) {
                    // Any position other than 0 or 1 leaves isCircle at its previous value.
                    switch (position) {
                    case 0:
                        // 微信好友分享
                        isCircle = false;
                        break;
                    case 1:
                        // 微信朋友圈分享
                        isCircle = true;
                        break;
                    }
                    // Cached login info is uploaded at once; otherwise the WeChat login runs
                    // first, and wechatLoginListener caches the result and uploads it.
                    if (null != wechatLogin) {
                        // 有用户信息，则直接调用分享接口
                        dao.uploadWxUserInfo(wechatLogin);
                    } else {
                        // 调用微信登录，并获取用户信息
                        wechatLogic = new WechatLogin(CurMerchantActivity.this,
                                api);
                        wechatLogic.setLoginListener(wechatLoginListener);
                        wechatLogic.login();
                    }
                }

            }

        });
    }

    private void initView() {
        ((TextView) findViewById(R.id.header_name)).setText("详情");
        ((Toolbar) findViewById(R.id.id_toorbar))
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // The cart area, its icon and its badge all open the cart through onClick; the badge stays
        // hidden until onResume refreshes it.
        mLayout = findViewById(R.id.car_num_layout);
        mCarImageButton = (TextView) findViewById(R.id.image_btn);
        mNumTextView = (BadgeView) findViewById(R.id.tip_mine);

        mNumTextView.setVisibility(View.GONE);
        mLayout.setVisibility(View.VISIBLE);
        mLayout.setOnClickListener(this);
        mCarImageButton.setOnClickListener(this);
        mNumTextView.setOnClickListener(this);

        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mListView = (LoadMoreListView) findViewById(R.id.merchant_lv);
        mShareButton = (Button) findViewById(R.id.share_btn);
        mBuyButton = (Button) findViewById(R.id.buy_btn);

        mShareButton.setOnClickListener(this);
        mBuyButton.setOnClickListener(this);

        // The header holding the item details scrolls with the list of description images below
        // it.
        mListView.addHeaderView(mHeaderView);
        adapter = new ProductImageAdapter(this, urls);
        mListView.setAdapter(adapter);
        // Pulling down calls onRefresh, which reloads the item with type 1.
        mListView.setCanRefresh(true);
        mListView.setOnRefreshListener(this);

    }

    private void initHeaderView() {
        mHeaderView = LayoutInflater.from(this).inflate(
                R.layout.header_merchant_cut, null);

        // 商品, 商家图像
        mGoodImageView = (ImageView) mHeaderView
                .findViewById(R.id.merchant_image);
        // 商品, 商家名称
        mGoodNameTextView = (TextView) mHeaderView
                .findViewById(R.id.merchant_name);

        // 商品 , 现价
        mNowTextView = (TextView) mHeaderView.findViewById(R.id.now_money);
        // 商品,原价
        mOrignalTextView = (TextView) mHeaderView
                .findViewById(R.id.current_money);
        // 已有多少人帮助成功
        mPeopleTextView = (TextView) mHeaderView
                .findViewById(R.id.cut_people_text);
        // 总数
        mSumTextView = (TextView) mHeaderView.findViewById(R.id.top_text);
        // 截止时间
        mTimeTextView = (TextView) mHeaderView.findViewById(R.id.bottom_text);

    }

    /**
     * Gives the current price as the original price minus the amount already cut, to two decimals;
     * for example "199" and "50.5" give "148.50". Non-numeric input makes Float.parseFloat throw.
     */
    private String parsePrice(String src, String dst) {
        DecimalFormat nf = new DecimalFormat("0.00");

        // 去除 格式
        double n = Double.parseDouble(String.valueOf(Float.parseFloat(src)
                - Float.parseFloat(dst)));

        return nf.format(n);
    }

    private void setData() {
        if (null != mGoodInfo) {

            // 商品, 商家图像
            ImageLoader.getInstance().displayImage(this,
                    mGoodInfo.getGoods_detail_pic(), mGoodImageView);
            // 商品, 商家名称
            mGoodNameTextView.setText(mGoodInfo.getGoods_name());

            // 商品,原价
            mOrignalTextView.setText(mGoodInfo.getGoods_price() + "元");
            // The strike-through flag is ORed in so the other paint flags stay set.
            mOrignalTextView.getPaint().setFlags(mOrignalTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // 商品 , 现价
            mNowTextView.setText(parsePrice(mGoodInfo.getGoods_price(),
                    mGoodInfo.getPrice_total()));

            // 已有多少人帮助成功
            mPeopleTextView.setText("已有" + mGoodInfo.getPeople_num()
                    + "位大神帮你砍价成功，节省" + mGoodInfo.getPrice_total() + "元");
            // 总数
            String sumStr = "<font color='#969696'>" + "数量："
                    + mGoodInfo.getGoods_total() + "件           " + "剩余："
                    + "</font>" + "<font color='#ff498c'>"
                    + mGoodInfo.getGoods_ramain() + "</font>"
                    + "<font color='#969696'>件</font>";
            mSumTextView.setText(Html.fromHtml(sumStr));
            // 截止时间
            mTimeTextView.setText("结束时间："
                    + TimeFormatUtil.formatDateMinute(mGoodInfo
                            .getEffective_end_time()));

            // 数据
            List<String> arrays = mGoodInfo.getPicture_desc();
            // Description images are replaced only when the item carries a list; a null list keeps
            // the images already shown.
            if (arrays != null) {
                urls.clear();
                urls.addAll(arrays);
                adapter.notifyDataSetChanged();
            }
            //0-未砍价，1-砍价中，2-已到最底价，3-商品已售罄 ，4- 活动已结束 , 5-砍价已加入购物车
            if (mGoodInfo.getStatus() == 0) {
                mShareButton.setText("我要砍价");
                mBuyButton.setVisibility(View.GONE);
            } else if (mGoodInfo.getStatus() == 1) {
                mShareButton.setText("邀请好友砍价");
                mBuyButton.setVisibility(View.VISIBLE);
            } else if (mGoodInfo.getStatus() == 2) {
                mShareButton.setText("已到最低价");
                mShareButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
            } else if (mGoodInfo.getStatus() == 3) {
                mShareButton.setText("已售罄");
                mShareButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                mBuyButton.setVisibility(View.GONE);
            } else if (mGoodInfo.getStatus() == 4) {
                mShareButton.setText("活动已结束");
                mShareButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                mBuyButton.setVisibility(View.GONE);
            } else if (mGoodInfo.getStatus() == 5) {
                mShareButton.setText("已加入购物车");
                mShareButton.setBackgroundResource(R.drawable.shoppingcar_button_bg);
                mBuyButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is refreshed on every resume, so returning from the cart shows the current
        // count.
        CartBadgeUtil.refreshCartBadge(mNumTextView);
        mCarImageButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void doGetMerchantInfo(int type, GoodsInfo result, VolleyError error) {

        // The loading layout is hidden on every response, success or error.
        mLoadLayout.setVisibility(View.GONE);
        if (type == -1) {

            if (error != null) {
                mListView.setVisibility(View.GONE);
            } else {
                mGoodInfo = result;
                setData();
            }

        } else {

            mListView.onRefreshComplete();
            //容错处理。 中途报错
            if (error != null) {
                ToastUtils
                        .showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力"
                                : error.getErrMsg());
            }
            if (result != null) {
                mGoodInfo = result;
                setData();
            }
        }
    }

    @Override
    public void doCutMerchant(boolean result, VolleyError error) {
        // dismiss load Dialog
        mLoadDialog.dismiss();

        // After a successful cut the share parameters are reloaded with the load dialog showing,
        // so doGetWxShareParams only dismisses the dialog instead of loading the item again;
        // status 1 matches the "inviting friends" branch of setData.
        if (result) {
            mLoadDialog.show();
            dao.loadWxShareParams(id);
            // 砍价成功
            mGoodInfo.setStatus(1);
            mShareButton.setText("邀请好友砍价");
            mShareButton.setTag(2);
            mBuyButton.setVisibility(View.VISIBLE);

        } else {
            ToastUtils
                    .showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力"
                            : error.getErrMsg());
        }

    }

    @Override
    public void doAddAcart(boolean result, VolleyError error) {
        // dismiss load dialog
        mLoadDialog.dismiss();

        // updateCartCount and then refreshCartBadge update the badge at once; status 5 matches the
        // "added to cart" branch in setData, so the share button stops acting.
        if (result) {
            ToastUtils.showShortToast("已加入购物车，请及时付款");
            CartBadgeUtil.updateCartCount(null);
            CartBadgeUtil.refreshCartBadge(mNumTextView);
            // 加入购物车成功
            mGoodInfo.setStatus(5);
            mBuyButton.setVisibility(View.GONE);
            mShareButton.setText("已加入购物车");
            mShareButton.setBackgroundResource(R.drawable.shoppingcar_button_bg);

        } else {
            ToastUtils
                    .showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力"
                            : error.getErrMsg());
        }

    }

    /**
     * A successful login is cached in wechatLogin so later shares skip the login, and it is
     * uploaded right away.
     */
    private WechatLoginListener wechatLoginListener = new WechatLoginListener() {

        @Override
        public void onLogin(ThirdLoginEntity entity) {
            if (null != entity) {
                wechatLogin = entity;
                dao.uploadWxUserInfo(wechatLogin);
            } else {
                ToastUtils.showShortToast("微信授权失败");
            }
        }
    };

    /**
     * The WeChat share starts only after the user info upload succeeds, using the target stored in
     * isCircle; if createShareHelper returns null, nothing is shared.
     */
    @Override
    public void doUploadWxUserInfo(boolean result, VolleyError error) {
        mLoadDialog.dismiss();
        if (result) {
            ShareManager shareManager = mPopupWindow.createShareHelper();
            if (shareManager != null) {
                shareManager.shareWechat(isCircle);
            }
        } else {
            ToastUtils
                    .showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力"
                            : error.getErrMsg());
        }

    }

    @Override
    public void doGetWxShareParams(CutWxEntity wxEntity, VolleyError error) {

        // A showing dialog means this response follows a successful cut; otherwise it is the first
        // response, and it starts the initial item load with type -1, whether or not the request
        // succeeded.
        if (mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        } else {
            dao.loadMerchantInfo(-1, id);
        }

        // On failure, parameters that loaded before are kept; only when there are none is the
        // error placeholder created, so a share tap reports failure instead of "still loading".
        if (error != null) {
            if (this.wxEntity == null) {
                this.wxEntity = new CutWxEntity();
                this.wxEntity.setError(true);
            }
        } else {
            this.wxEntity = wxEntity;
            // The parameters are pushed into the share dialog as soon as they arrive.
            mPopupWindow.setShareData(this.wxEntity.getBargain_pic(),
                    this.wxEntity.getBargain_title(),
                    this.wxEntity.getBargain_desc(),
                    this.wxEntity.getBargain_url());
            Logger.logWarn(TAG, "---微信内容=== " + wxEntity.getBargain_url());
        }
    }

    /**
     * Confirming the tip starts the bargain with collectMerchant; doCutMerchant dismisses the load
     * dialog shown here.
     */
    private View.OnClickListener tipDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mTipDialog.dismiss();
            mLoadDialog.show();
            dao.collectMerchant(id);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share_btn:

            // 判断状态
            //0-未砍价，1-砍价中，2-已到最底价，3-商品已售罄 ，4- 活动已结束，5 -- 已加入购物车
            if (mGoodInfo == null) {
                break;
            }
            // Status 0 asks for confirmation and 1 opens the share dialog; statuses 2 to 5 do
            // nothing.
            int status = mGoodInfo.getStatus();
            if (status == 0) {
                // With no chances left, the tip is shown as type 1 without setting a sure
                // listener.
                if(mGoodInfo.getBargain_remain_num() == 0){
                    mTipDialog.setTip("很抱歉，您的砍价机会已用光。");
                    mTipDialog.setType(1);
                }else{
                    mTipDialog.setTip("您还剩"+mGoodInfo.getBargain_remain_num()+"次选择机会，是否选择此商品进行砍价?");
                    mTipDialog.setSureListener(tipDialogListener);
                }
                mTipDialog.show();
            } else if (status == 1) {

                // Sharing needs loaded parameters: null means the request is still pending, and
                // the error flag means it failed.
                if (wxEntity == null) {
                    ToastUtils.showShortToast("正在获取微信分享参数,请稍后再试");
                } else if (wxEntity.isError()) {
                    ToastUtils.showShortToast("获取微信分享参数失败,分享失败");
                } else {
                    mPopupWindow.setShareData(wxEntity.getBargain_pic(),
                            wxEntity.getBargain_title(),
                            wxEntity.getBargain_desc(),
                            wxEntity.getBargain_url());
                    Logger.logWarn(TAG, "---微信内容=== " + wxEntity.getBargain_url());
                    mPopupWindow.showDimmedPopup(findViewById(R.id.main));
                }
            }
            break;
        // All three cart views lead to the same cart screen.
        case R.id.car_num_layout:
        case R.id.image_btn:
        case R.id.tip_mine:
            Navigator.startActivity(CurMerchantActivity.this,
                    ShopCartActivity.class);
            break;
        case R.id.buy_btn:
            // doAddAcart dismisses this dialog and updates the status.
            mLoadDialog.show();
            dao.addCart(id);
            break;
    }

    }

    @Override
    public void onRefresh() {
        // Type 1 sends the result to the refresh branch of doGetMerchantInfo.
        dao.loadMerchantInfo(1, id);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registerApp call made in initWx.
        super.onDestroy();
        // 从微信注销该app
        api.unregisterApp();
    }
}
