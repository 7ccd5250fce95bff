/*
 * Shows one bargain item's detail screen: a header with picture, prices, helper count, stock and
 * end time, above a list of description images, with a share/bargain button, a buy button and a
 * cart badge. Start-up asks the CutDao only for WeChat share parameters, and that reply then
 * triggers the first item-info request. Each later CutDao reply lands in one of the
 * ICutMerchantBase methods, which update mGoodInfo and redraw through setData. Sharing goes from
 * popup choice to WeChat authorization (skipped once a user is cached), then to an upload of that
 * user, and only after the upload succeeds is the popup's share callback told whether the target
 * is Moments. The cart count is the static UIApplication.Car_Num, which is shared with other
 * screens.
 */
package com.android.pba.game;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.pba.R;
import com.android.pba.activity.BaseActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.b.ShareCallback;
import com.android.pba.b.WechatLogic;
import com.android.pba.b.WechatLoginListener;
import com.android.pba.c.LogUtil;
import com.android.pba.c.TimeUtils;
import com.android.pba.c.ToastUtil;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.CutWxEntity;
import com.android.pba.entity.GoodsInfo;
import com.android.pba.entity.Mine;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.ThirdLoginEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ProductImageAdapter;
import com.android.pba.view.SharePopupWindow;
import com.android.pba.wxapi.WXPayEntryActivity;
import com.android.volley.VolleyError;
import com.mob.tools.utils.c;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.third.widget.BadgeView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前商品详情页面
 */
public class CurMerchantActivity extends BaseActivity implements View.OnClickListener, ICutMerchantBase, LoadMoreListView.OnRefreshListener
{
    private ImageView mGoodImageView;
    private TextView mGoodNameTextView;
    private TextView mNowTextView;
    private TextView mOrignalTextView;
    private TextView mPeopleTextView;
    private TextView mSumTextView;
    private TextView mTimeTextView;
    private LoadMoreListView mListView;
    private Button mShareButton;
    private Button mBuyButton;
    private RelativeLayout mLayout;
    private TextView mCarImageButton;
    private BadgeView mNumTextView;
    private View mHeaderView;
    private LoadDialog mLoadDialog;
    private LinearLayout mLoadLayout;
    private TipDialog mTipDialog;

    /**
     * setData clears and refills this same instance rather than replacing it, then notifies the
     * adapter that was constructed with it.
     */
    private List<String> urls = new ArrayList<String>();
    private ProductImageAdapter adapter;
    /**
     * Read from the "cut_id" intent extra and passed to every CutDao request this screen makes.
     */
    private String id;//产品ID
    private CutDao dao;
    /**
     * Null until an item-info reply arrives, and the share button ignores taps while it is null;
     * its status value from 0 to 5 selects the button states in setData.
     */
    private GoodsInfo mGoodInfo;//当前商品信息

    private SharePopupWindow mPopupWindow;//分享popupwindow
    /**
     * Display names of the two share targets (WeChat friend, Moments); the popup entry at index i
     * pairs plats.get(i) with platformUrls[i].
     */
    private final List<String> plats = new ArrayList<String>();
    // 平台开关图标
    private final int[] platformUrls = { R.drawable.more_weixin, R.drawable.more_circlefriends };
    /**
     * Set from the popup choice before the user upload starts, and read in doUploadWxUserInfo to
     * tell the share callback which target to use.
     */
    private boolean isCircle;//是否为分享到朋友圈

    public IWXAPI api;
    /**
     * Null until the first share-parameter reply; after a failed fetch it may hold an entity
     * flagged with setError(true), which the share button treats as a failure.
     */
    private CutWxEntity wxEntity;//微信sdk需要的参数
    /**
     * Cached WeChat user; once set, later shares skip authorization and upload this user directly.
     */
    private ThirdLoginEntity wechatLogin;//微信信息
    private WechatLogic wechatLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_merchant);
        id = getIntent().getStringExtra("cut_id");
        initShareSDK();
        initWx();
        // The header view must be inflated before initView, because initView adds it to the list.
        initHeaderView();
        initView();
        initShare();
        dao = new CutDao();
        dao.setCutMerchantBase(this);
        // Only the share parameters are requested here; the item info is requested from
        // doGetWxShareParams when that reply arrives, because the load dialog is not showing then.
        dao.doGetWxShareParams(id);
        // doGetWxShareParams reads mLoadDialog, so its reply has to be delivered after this
        // assignment.
        mLoadDialog = new LoadDialog(this);
        mTipDialog = new TipDialog(this);
    }

    /**
     * 初始化SharedSDK
     */
    private void initShareSDK()
    {
        try
        {
            // SDK init runs only when this check returns true; any exception is printed and
            // swallowed so screen creation continues.
            if (c.a(this).a(this, 0))
            {
                ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 初始化微信
     */
    private void initWx()
    {
        // The same app ID is used to create the API and to register it; api is later handed to
        // WechatLogic for authorization.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 初始化分享需要用的对象以及内容
     */
    private void initShare()
    {
        // initShowPlatm loops over platformUrls.length and reads plats at the same index, so plats
        // needs at least as many entries as there are icons.
        plats.add("微信好友");
        plats.add("朋友圈");
        initShowPlatm();
    }

    /**
     * 初始化PopupWindow
     */
    private void initShowPlatm()
    {
        List<MineListEntity> list = new ArrayList<MineListEntity>();
        if (!list.isEmpty())
        {
            // 初始化列表前,先清空
            list.clear();
        }
        for (int i = 0, size = platformUrls.length; i < size; i++)
        {
            MineListEntity entity = new MineListEntity();
            // The entry id is its index as a string, so id "0" is the friend target and "1" is
            // Moments.
            entity.setId(String.valueOf(i));
            entity.setName(plats.get(i));
            entity.setUrl(platformUrls[i]);
            if (entity != null)
            {
                list.add(entity);
            }
        }
        mPopupWindow = new SharePopupWindow(this, list);
        mPopupWindow.setShareMode(2);
        mPopupWindow.setOnItemSelectedListener(new SharePopupWindow.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int position)
            {
                // Taps are ignored until some share-parameter reply has set wxEntity, even an
                // error-flagged one.
                if (wxEntity != null) {
                    switch (position)
                    {
                        // 微信好友
                        case 0:
                            isCircle = false;

                            break;
                        // 朋友圈
                        case 1:
                            isCircle = true;
                            break;
                        default:
                            break;
                    }
                    // With a cached user the upload starts right away; otherwise WechatLogic
                    // authorizes first and wechatLoginListener starts the same upload with the
                    // returned user.
                    if (wechatLogin != null) {
                        dao.doUploadWxUserInfo(wechatLogin);
                    } else {
                        wechatLogic = new WechatLogic(CurMerchantActivity.this, api);
                        wechatLogic.setLoginListener(wechatLoginListener);
                        wechatLogic.login();
                    }
                }

            }
        });
    }

    /*
     * 微信授权回调
     */
    private WechatLoginListener wechatLoginListener = new WechatLoginListener()
    {
        @Override
        public void onLogin(ThirdLoginEntity user)
        {
            // A successful authorization is cached in wechatLogin so later shares skip this step;
            // a null user only shows a toast and no upload runs.
            if (user != null)
            {
                wechatLogin = user;
                dao.doUploadWxUserInfo(wechatLogin);
            }
            else
            {
                ToastUtil.show("微信授权失败");
            }
        }
    };

    private void initView()
    {
        // Reuses the shared title bar: sets the title, hides its confirm text and shows the cart
        // layout, whose three views all open the same cart screen in onClick.
        TextView textView= (TextView) findViewById(R.id.header_name);
        textView.setText("详情");
        findViewById(R.id.sure_text).setVisibility(View.GONE);
        mLayout = (RelativeLayout) findViewById(R.id.car_num_layout);
        mCarImageButton = (TextView) findViewById(R.id.image_btn);
        mNumTextView = (BadgeView) findViewById(R.id.tip_mine);
        // The badge starts hidden; onResume shows it when the shared cart count is positive.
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
        // The header is added before setAdapter, so it sits above the description images.
        mListView.addHeaderView(mHeaderView);
        adapter = new ProductImageAdapter(this, urls);
        mListView.setAdapter(adapter);
        // Pull-to-refresh only, with no load-more listener; onRefresh requests the item info again
        // with type 1.
        mListView.setCanRefresh(true);
        mListView.setOnRefreshListener(this);
    }

    private void initHeaderView()
    {
        // Inflated without a parent; the fields below point into this header, and setData writes
        // into them.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_merchant_cut, null);
        mGoodImageView = (ImageView) mHeaderView.findViewById(R.id.merchant_image);
        mGoodNameTextView = (TextView) mHeaderView.findViewById(R.id.merchant_name);
        mNowTextView = (TextView) mHeaderView.findViewById(R.id.now_money);
        mOrignalTextView = (TextView) mHeaderView.findViewById(R.id.current_money);
        mPeopleTextView = (TextView) mHeaderView.findViewById(R.id.cut_people_text);
        mSumTextView = (TextView) mHeaderView.findViewById(R.id.top_text);
        mTimeTextView = (TextView) mHeaderView.findViewById(R.id.bottom_text);
    }

    /**
     * 价格解析
     */
    private String parsePrice(String price, String totalPrice)
    {
        // The current price is the original price minus the total already cut, computed in float
        // and formatted to two decimals: "99" and "12.5" give 86.5, then "86.50". Float.parseFloat
        // throws NumberFormatException on non-numeric text and NullPointerException on null, and
        // neither is caught here.
        float num1 = Float.parseFloat(price);
        float num2 = Float.parseFloat(totalPrice);
        float summary = num1 - num2;
        // The float passes through its String form before becoming a double, so the double holds
        // the float's shortest decimal text rather than its widened binary value.
        String result = String.valueOf(summary);
        DecimalFormat df = new DecimalFormat("0.00");
        double number = Double.parseDouble(result);
        return df.format(number);

    }

    /**
     * 设置商品信息
     */
    private void setData()
    {
        // Does nothing while mGoodInfo is null; otherwise every header field is rewritten from it.
        if (mGoodInfo != null)
        {
            ImageLoader.getInstance().display(this, mGoodInfo.getGoods_detail_pic(), mGoodImageView);
            mGoodNameTextView.setText(mGoodInfo.getGoods_name());
            mOrignalTextView.setText(mGoodInfo.getGoods_price() + "元");
            // ORs the strike-through flag into the existing paint flags, so the original price is
            // shown crossed out.
            mOrignalTextView.getPaint().setFlags(mOrignalTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mNowTextView.setText(parsePrice(mGoodInfo.getGoods_price(), mGoodInfo.getPrice_total()));
            mPeopleTextView.setText("已有" + mGoodInfo.getPeople_num() + "位大神帮你砍价成功，节省" + mGoodInfo.getPrice_total() + "元");
            // The stock line is built as HTML so the remaining count gets its own colour;
            // Html.fromHtml turns it into styled text.
            String data = "<font color='#969696'>数量：" + mGoodInfo.getGoods_total() + "件           剩余：</font><font color='#ff498c'>" + mGoodInfo.getGoods_ramain() + "</font><font color='#969696'>件</font>";
            mSumTextView.setText(Html.fromHtml(data));
            mTimeTextView.setText("结束时间：" + TimeUtils.formatTime(mGoodInfo.getEffective_end_time()));
            List<String> list = mGoodInfo.getPicture_desc();
            // Images are replaced only when the new info carries a list; a null list keeps the
            // previous images.
            if (list != null)
            {
                urls.clear();
                urls.addAll(list);
                adapter.notifyDataSetChanged();
            }
            // Status selects the button state: 0 offers to start bargaining and hides buy; 1
            // invites friends and shows buy; 2 is lowest price reached; 3 sold out; 4 activity
            // ended; 5 already in the cart. Statuses 2 to 5 switch the share button to another
            // background, and 2 leaves the buy button as it was.
            if (mGoodInfo.getStatus() == 0)
            {
                mShareButton.setText("我要砍价");
                mBuyButton.setVisibility(View.GONE);
            }
            else if(mGoodInfo.getStatus() == 1)
            {
                mShareButton.setText("邀请好友砍价");
                mBuyButton.setVisibility(View.VISIBLE);
            }
            else if(mGoodInfo.getStatus() == 2)
            {
                mShareButton.setText("已到最低价");
                mShareButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
            }
            else if(mGoodInfo.getStatus() == 3)
            {
                mShareButton.setText("已售罄");
                mShareButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                mBuyButton.setVisibility(View.GONE);

            }
            else if(mGoodInfo.getStatus() == 4)
            {
                mShareButton.setText("活动已结束");
                mShareButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                mBuyButton.setVisibility(View.GONE);
            }
            else if(mGoodInfo.getStatus() == 5)
            {
                mShareButton.setText("已加入购物车");
                mShareButton.setBackgroundResource(R.drawable.shoppingcar_button_bg);
                mBuyButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Car_Num is a static shared with other screens, so the badge is re-read each time this
        // screen returns to the front, and the cached Mine data is updated whenever the count is
        // positive.
        if(UIApplication.Car_Num > 0)
        {
            mNumTextView.setVisibility(View.VISIBLE);
            mNumTextView.setText(String.valueOf(UIApplication.Car_Num));
            setMineWhenCarNumChanged();
        }
        else
        {
            mNumTextView.setVisibility(View.GONE);
        }
        mCarImageButton.setVisibility(View.VISIBLE);
    }

    /**
     * 更新Mine页面存储的数据
     */
    public void setMineWhenCarNumChanged()
    {
        // Only an already cached object under the key "mine" is updated, with the count stored as
        // a string; when none is cached, nothing is created.
        Object obj = UIApplication.getInstance().getObjMap().get("mine");
        if (obj != null)
        {
            Mine mine = (Mine) obj;
            mine.setCart_goods_total_num(String.valueOf(UIApplication.Car_Num));
            UIApplication.getInstance().getObjMap().put("mine", mine);
        }
    }
    private View.OnClickListener tipDialogListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Confirming swaps the tip dialog for the load dialog and sends the request for this
            // item's id.
            mTipDialog.dismiss();
            mLoadDialog.show();
            dao.doMerchantCollect(id);
        }
    };

    @Override
    public void doGetMerchantInfo(int type, GoodsInfo info, VolleyError error)
    {
        // Type -1 is the first load, requested from doGetWxShareParams; type 1 is a
        // pull-to-refresh from onRefresh. The loading layout is hidden in both cases.
        mLoadLayout.setVisibility(View.GONE);
        if (type == -1)
        {
            if (error != null)
            {
                // A failed first load hides the whole list, header included, since there is no
                // data to show yet.
                mListView.setVisibility(View.GONE);
            }
            else
            {
                mGoodInfo = info;
                setData();
            }
        }
        else
        {
            // A refresh always ends the pull animation; on error the old data stays and a toast
            // shows the server message or a default no-network text, and any info returned is
            // still applied.
            mListView.onRefreshComplete();
            if (error != null)
            {
                ToastUtil.show(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
            }
            if (info != null)
            {
                mGoodInfo = info;
                setData();
            }
        }
    }

    @Override
    public void doCutMerchant(boolean isSuccess, VolleyError error)
    {
        // On success the load dialog is shown again and share parameters are re-requested; because
        // the dialog is showing, that reply only dismisses it and does not reload item info. The
        // local status becomes 1 so the button offers invitations at once.
        mLoadDialog.dismiss();
        if (isSuccess)
        {
            mLoadDialog.show();
            dao.doGetWxShareParams(id);
            mGoodInfo.setStatus(1);
            mShareButton.setText("邀请好友砍价");
            mShareButton.setTag(2);
            mBuyButton.setVisibility(View.VISIBLE);
        }
        else
        {
            ToastUtil.show(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
        }
    }

    @Override
    public void doAddAcart(boolean isSuccess, VolleyError error)
    {
        mLoadDialog.dismiss();
        if (isSuccess)
        {
            ToastUtil.show("已加入购物车，请及时付款");
            // The shared count is incremented locally, so the badge and the cached Mine data
            // follow without another request; status 5 then fixes the button as added to cart.
            UIApplication.Car_Num++;
            if (UIApplication.Car_Num > 0)
            {
                mNumTextView.setVisibility(View.VISIBLE);
                mNumTextView.setText(String.valueOf(UIApplication.Car_Num));
                setMineWhenCarNumChanged();
            }
            else
            {
                mNumTextView.setVisibility(View.GONE);
            }
            mGoodInfo.setStatus(5);
            mBuyButton.setVisibility(View.GONE);
            mShareButton.setText("已加入购物车");
            mShareButton.setBackgroundResource(R.drawable.shoppingcar_button_bg);
        }
        else
        {
            ToastUtil.show(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
        }
    }

    @Override
    public void doUploadWxUserInfo(boolean isSuccess, VolleyError error)
    {
        mLoadDialog.dismiss();
        if (isSuccess)
        {
            // Only after the user upload succeeds is the popup's share callback told the chosen
            // target; a null callback skips that step.
            ShareCallback callback = mPopupWindow.getShareCallback();
            if (callback != null)
            {
                callback.setShareToCircle(isCircle);
            }
        }
        else
        {
            ToastUtil.show(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
        }
    }

    @Override
    public void doGetWxShareParams(CutWxEntity entity, VolleyError error)
    {
        // The load dialog tells the two callers apart: after onCreate it is not showing, so this
        // reply also starts the type -1 item-info load; after doCutMerchant it is showing and is
        // only dismissed.
        if (mLoadDialog.isShowing())
        {
            mLoadDialog.dismiss();
        }
        else
        {
            // 第一次进来需要获取商品最新的砍价进度信息
            dao.doGetMerchantInfo(-1, id);
        }
        // On error a returned entity is kept but flagged; with no entity and none held, an empty
        // flagged one is made so the share button reports failure rather than still loading, while
        // an earlier good wxEntity is left untouched.
        if (error != null)
        {
            if (entity != null)
            {
                entity.setError(true);
                wxEntity = entity;
            }
            else if (wxEntity == null)
            {
                wxEntity = new CutWxEntity();
                wxEntity.setError(true);
            }
        }
        else
        {
            // On success the entity is expected to be non-null, and its picture, title,
            // description and link are pushed into the popup.
            wxEntity = entity;
            mPopupWindow.setShareContent(wxEntity.getBargain_pic(), wxEntity.getBargain_title(), wxEntity.getBargain_desc(), wxEntity.getBargain_url());
            LogUtil.d(TAG, "---微信内容=== " + entity.getBargain_url());
        }
    }

    @Override
    public void onClick(View view)
    {
        // The cart layout, icon and badge all open WXPayEntryActivity with the weixinpay extra set
        // to true.
        switch (view.getId())
        {
            case R.id.car_num_layout:
            case R.id.image_btn:
            case R.id.tip_mine:
                Intent intent = new Intent(this, WXPayEntryActivity.class);
                intent.putExtra("weixinpay", true);
                startActivity(intent);
                break;
            case R.id.share_btn:
                // Taps before any item info has arrived are ignored.
                if (mGoodInfo == null)
                {
                    break;
                }
                int status = mGoodInfo.getStatus();
                if (status == 0)
                {
                    // With no chances left, the dialog gets type 1 and no confirm listener;
                    // otherwise it shows the remaining count, and confirming runs
                    // tipDialogListener.
                    if (mGoodInfo.getBargain_remain_num() == 0)
                    {
                        mTipDialog.setTip("很抱歉，您的砍价机会已用光。");
                        mTipDialog.setType(1);
                    }
                    else
                    {
                        mTipDialog.setTip("您还剩" + mGoodInfo.getBargain_remain_num() + "次选择机会，是否选择此商品进行砍价?");
                        mTipDialog.setSureListener(tipDialogListener);
                    }
                    mTipDialog.show();
                }
                else if(status == 1)
                {
                    // Status 1 shares only once usable parameters exist: null means the fetch has
                    // not replied yet, and an error flag means it failed. The content is set again
                    // right before the popup is shown. Other statuses do nothing.
                    if (wxEntity == null)
                    {
                        ToastUtil.show("正在获取微信分享参数,请稍后再试");
                        return;
                    }
                    if (wxEntity.isError())
                    {
                        ToastUtil.show("获取微信分享参数失败,分享失败");
                        return;
                    }
                    mPopupWindow.setShareContent(wxEntity.getBargain_pic(), wxEntity.getBargain_title(), wxEntity.getBargain_desc(), wxEntity.getBargain_url());
                    LogUtil.d(TAG, "---微信内容=== " + wxEntity.getBargain_url());
                    mPopupWindow.show(findViewById(R.id.main));
                }
                break;
            case R.id.buy_btn:
                // The load dialog is shown while the item is added to the cart by its id.
                mLoadDialog.show();
                dao.doAddCart(id);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh()
    {
        // Type 1 routes the reply to the refresh branch of doGetMerchantInfo.
        dao.doGetMerchantInfo(1, id);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        System.gc();
    }
}
