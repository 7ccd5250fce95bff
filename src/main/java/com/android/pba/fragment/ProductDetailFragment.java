/*
 * Shows one product's detail screen and drives its bottom action button. loadGoodsDetail is the
 * entry point for the first load, pull-to-refresh, retry from the blank view and recovery after a
 * failed cart request. On success it parses a GoodsInfo and runs bindGoodsInfo, which fills the
 * banner and colour grid, prices, promotions, trial shares, related goods, video and the picture
 * page. For presale goods it then chains loadPresellDetail into bindPresellInfo, which starts
 * PreSellCountDownTimer instances that move the presale status forward as each one finishes.
 * goodsInfo, preSellInfo, goodsColors, selectedColorIndex and alreadyReserved are shared state
 * that onClick reads to choose between a presale order, a reservation, an arrival reminder or
 * adding to the cart. onDestroy stops the video and both timers.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ApiClient;
import com.android.pba.net.ApiStringCallback;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.ProductInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.GoodsColorAdapter;
import com.android.pba.adapter.HotRecommendPagerAdapter;
import com.android.pba.adapter.PBeanTryAdapter;
import com.android.pba.util.AppConfig;
import com.android.pba.util.TimeUtils;
import com.android.pba.util.ToastUtil;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.GoodPriceEntity;
import com.android.pba.entity.GoodsInfo;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Goods_Color;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.PreSellEntity;
import com.android.pba.entity.RelationGoodsEntity;
import com.android.pba.entity.Share;
import com.android.pba.entity.VideoBean;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.analytics.AnalyticsTracker;
import com.android.pba.view.BlankView;
import com.android.pba.view.IProductBannerView;
import com.android.pba.view.MyVideoView;
import com.android.pba.view.SharePopupWindow;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.UnScrollListView;
import com.android.pba.view.UnScrollViewPager;
import com.android.pba.wxapi.WXPayEntryActivity;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 商品详情
 */
public class ProductDetailFragment extends BaseFragmentWithCount implements View.OnClickListener {

    /**
     *首次加载的方式
     * */
    private static int      initialLoadType   = -10;

    /**
     * 布局
     */
    private View            rootView;

    /**
     * banner和颜色，颜色产品列表
     */
    private IProductBannerView bannerView;
    private TextView goodsNameText;
    private View selectColorLabel;
    private UnScrollGridView colorGrid;
    /**
     * The same list object is handed to colorAdapter in initViews, so bindColors clears and
     * refills it in place instead of reassigning it. selectedColorIndex indexes into this list
     * wherever the selected colour is read.
     */
    private List<Goods_Color> goodsColors = new ArrayList<>();
    private GoodsColorAdapter colorAdapter;

    /**
     * 价格信息和包邮信息
     */
    private TextView priceHintText, priceText;
    private TextView originalPriceText, purchaseCountText;
    private LinearLayout shopDiscountLayout;
    private TextView freeTextView, giftInfoText;
    private View shopDiscountLine;
    private LinearLayout goodsDiscountLayout;
    private TextView goodsDiscountText;
    private View goodsDiscountLine;

    /**
     * p豆试用
     */
    private TextView pBeanTryText;
    private PBeanTryAdapter pBeanTryAdapter;
    /**
     * Shared by reference with pBeanTryAdapter. bindRelationShare clears and refills it, then
     * notifies the adapter, so replacing the reference would leave the adapter showing stale rows.
     */
    private List<Share> relationShares = new ArrayList<>();
    private View pBeanTryLine;

    /**
     * 视频
     * */
    private List<VideoBean> videoList = new ArrayList<>();
    private View videoLayout;
    private MyVideoView videoView;
    private ImageView videoThumb;
    private ImageView playButton;
    private ProgressBar videoProgress;

    /**
     * 尺码信息和宝贝详情
     */
    private String[] pageTitles;
    private ProductPagerAdapter productPagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    /**
     * This is the backing list of ProductPagerAdapter, filled once by setupPagerFragments.
     * Position 0 holds the ProductPictureFragment and position 1 the ProductEvaluationFragment.
     * bindPictureDesc and the refresh handler cast by these positions, so the order must not
     * change.
     */
    private List<Fragment> pageFragments = new ArrayList<>();

    /**
     * 相关推荐
     */
    private UnScrollViewPager recommendPager;
    private HotRecommendPagerAdapter recommendAdapter;
    /**
     * Created lazily the first time bindRelationGoods receives a non-empty list and then given to
     * HotRecommendPagerAdapter. Later binds clear and refill this same instance before notifying
     * the adapter.
     */
    private List<RelationGoodsEntity> relationGoods;
    private View recommendLayout;
    private ImageView nextButton;

    /**
     * 主导航
     */
    private AppBarLayout appBarLayout;
    private TextView addCartButtonBottom;
    private LinearLayout addCartLayout;

    /**
     * 遮罩层
     */
    private View loadingLayout;
    private BlankView blankView;

    /**
     * Built on the first call to buildSharePanel and reused for every later share panel.
     */
    private List<MineListEntity> shareItems;

    /**
     * Every path that ends a load, whether success, error response or network failure, calls
     * refreshComplete on it so the pull-to-refresh header retracts.
     */
    private PBAPtrFrameLayout refreshLayout;

    /**
     * 数据
     * */
    private TextView presellDateTip;
    private View presellDateLine;
    private GoodsInfo goodsInfo;
    private PreSellEntity preSellInfo;
    private String goodsId;
    /**
     * Becomes true only when checkReserveStatus gets a "true" response. bindPresellInfo then skips
     * the check on rebind, and onClick skips submitting a reservation.
     */
    private boolean alreadyReserved=false;
    private TextView timerText;
    /**
     * Holds the status timer of type 1, 2 or 3. Every place that creates a new one cancels the
     * previous instance first, so only one status countdown runs at a time.
     */
    private PreSellCountDownTimer mainCountDown;
    /**
     * Holds the separate type 4 countdown to the activity start, the only timer type whose ticks
     * write to timerText.
     */
    private PreSellCountDownTimer presellCountDown;

    /**
     * AppBarLayout的偏移量
     */
    private int appBarOffset;

    /**
     * 弹出框
     * */
    private LoadDialog loadDialog;
    /**
     * Filled by the ApiStringCallback passed in submitReserve. The success toast shows it when it
     * is non-empty and otherwise falls back to the default text.
     */
    private String reserveResult;

    /**
     * 当前选择的颜色
     */
    private int selectedColorIndex;

    /**
     * Stores the goods id under "goods_id", which initViews reads back through getArguments().
     * Creating the fragment any other way leaves getArguments() null and initViews fails.
     */
    public static ProductDetailFragment newInstance(String goods_id) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("goods_id", goods_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The inflated rootView is cached on the fragment. When the view is recreated, the cached root
     * is detached from its old parent by clearing that parent's children and returned as is.
     * Views, the first load and the listeners are therefore set up once per fragment instance, not
     * on every view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_product_detail, null);
            // initViews must run first, because loadGoodsDetail and setListeners both use the view
            // fields and goodsId that it assigns.
            initViews();
            loadGoodsDetail(initialLoadType);
            setListeners();
        }
        return rootView;
    }

    /**
     * updateType tells the callbacks why the load runs: initialLoadType (-10) for the first load,
     * -1 for a retry from the blank view and -2 for pull-to-refresh or after a cart failure. Only
     * the first load shows the blank view on failure and sends the view-goods analytics event. For
     * example, a failed refresh with -2 hides the loading overlay, keeps the blank view hidden,
     * leaves the previously bound data on screen and stops the refresh header.
     */
    private void loadGoodsDetail(final int updateType) {
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        ApiClient.getInstance().request("https://app.example/api/shop/content/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment is detached. Touching views or
                // getResources() then would fail, so the callback returns early.
                if (!isAdded()) return;
                //错误处理
                if (ApiClient.getInstance().isErrorResponse(response)) {
                    loadingLayout.setVisibility(View.GONE);
                    if(updateType==initialLoadType) {
                        blankView.setVisibility(View.VISIBLE);
                    } else {
                        blankView.setVisibility(View.GONE);
                    }
                    refreshLayout.refreshComplete();
                    return;
                }
                //数据更新
                Gson gson = new Gson();
                // goodsInfo is replaced wholesale on every successful load, and the bind methods
                // below reread every section from it.
                goodsInfo = gson.fromJson(response, GoodsInfo.class);
                bindGoodsInfo();

                //请求预售详细信息
                if(goodsInfo!=null&&goodsInfo.getIs_presell()==1) {
                    loadPresellDetail();
                }else{
                    refreshArrivalTip();
                    loadingLayout.setVisibility(View.GONE);
                    blankView.setVisibility(View.GONE);
                    refreshLayout.refreshComplete();
                }

                //统计
                if(updateType==initialLoadType){
                    AnalyticsTracker.track(R.string.zhuge_see_goods,"",goodsInfo.getGoods_id(),"",goodsInfo.getGoods_name());
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // Same detached guard as the success path. Failure handling mirrors the
                // error-response branch above.
                if (!isAdded()) return;
                loadingLayout.setVisibility(View.GONE);
                if(updateType==initialLoadType) {
                    blankView.setVisibility(View.VISIBLE);
                } else {
                    blankView.setVisibility(View.GONE);
                }
                refreshLayout.refreshComplete();
            }
        }, TAG);
    }

    /**
     * Requires a non-null goodsInfo with a presell id. The presale section is bound only when both
     * parsed objects exist, but the overlay, blank view and refresh header are closed on success,
     * on an error response and on a network failure alike.
     */
    private void loadPresellDetail(){
        Map<String, String> params = new HashMap<>();
        params.put("presell_id",goodsInfo.getPresell_id());
        ApiClient.getInstance().sendRequest("https://app.example/api/presell/content/", params,
                new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if(!isAdded()) return;
                if (!ApiClient.getInstance().isErrorResponse(response)) {
                    Gson gson = new Gson();
                    preSellInfo = gson.fromJson(response,PreSellEntity.class);
                    if(preSellInfo!=null&&goodsInfo!=null){
                        bindPresellInfo();
                    }
                }
                loadingLayout.setVisibility(View.GONE);
                blankView.setVisibility(View.GONE);
                refreshLayout.refreshComplete();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if(!isAdded()) return;
                loadingLayout.setVisibility(View.GONE);
                blankView.setVisibility(View.GONE);
                refreshLayout.refreshComplete();
            }
        },TAG);
    }

    /**
     * Runs after bindGoodsInfo and overrides its price block with presale values. It then shows
     * the delivery-date tip and sets the button and timers by presale status. The start, end and
     * reserve-end times are read as decimal strings of epoch seconds.
     */
    private void bindPresellInfo() {
        //预售发货时间
        String deliveryTime = preSellInfo.getDeliver_time();
        String preSellDate = TimeUtils.formatDate(deliveryTime);

        presellDateTip.setText(""+preSellDate+"");
        presellDateLine.setVisibility(View.VISIBLE);
        presellDateTip.setVisibility(View.VISIBLE);
        // Showing the date tip changes which children of the app bar are visible, so the bar
        // height is recomputed.
        adjustAppBarHeight();

        //预售价格
        String presellPrice = preSellInfo.getPresell_price();
        // Without a presale price the price block looks like a regular product's: shop price, with
        // the counter price struck through. With one, the presale price is shown, and the
        // struck-through price is the counter price, falling back to the shop price and then to
        // empty.
        if(TextUtils.isEmpty(presellPrice)){
            priceHintText.setText(getResources().getString(R.string.shop_value));
            priceText.setText(goodsInfo.getShop_price()==null?"":""+goodsInfo.getShop_price());
            originalPriceText.setText(goodsInfo.getCounter_price()==null?"":""+goodsInfo.getCounter_price());
        }else {
            priceHintText.setText(getResources().getString(R.string.presell_price));
            priceText.setText(""+presellPrice);
            originalPriceText.setText(goodsInfo.getCounter_price()==null?(goodsInfo.getShop_price()==null?"":""+goodsInfo.getShop_price()):""+goodsInfo.getCounter_price());
        }

        //预售状态和计时
        long reserveEnd = Integer.parseInt(preSellInfo.getReserve_end_time());
        long begin = Integer.parseInt(preSellInfo.getStart_time());
        long end = Integer.parseInt(preSellInfo.getEnd_time());

        // The statuses handled are 10 (activity and reservation not started), 20 (reservation
        // open, activity not started), 30 (activity running) and 40 (ended). Any other value
        // leaves the button and timers as they were. 25 is set locally after a reservation, and 35
        // is only tested in onClick.
        switch (preSellInfo.getStatus()) {
            //活动未开始 预订未开始
            case 10:
                //预售商品未预定
                if(!alreadyReserved) {
                    addCartButtonBottom.setText("");
                    checkReserveStatus();
                }
                //预售商品已预定
                else{
                    addCartButtonBottom.setText("");
                }
                addCartLayout.setBackgroundResource(R.drawable.shop_cart_green_selector);

                // Server-corrected current time in seconds. Both branches equal device seconds
                // plus the offset: with 1000 device seconds, an offset of +30 gives 1030 and an
                // offset of -30 gives 970.
                long nowl1 = (AppConfig.serverTimeOffset > 0) ? (System
                        .currentTimeMillis() / 1000 + AppConfig.serverTimeOffset)
                        : (System.currentTimeMillis() / 1000 - Math.abs(AppConfig.serverTimeOffset));

                if (mainCountDown != null)
                    mainCountDown.cancel();
                // The duration is in milliseconds with a one-second tick. For example, reserveEnd
                // 1090 and now 1030 give 60000 ms. A CountDownTimer whose duration is zero or
                // negative calls onFinish as soon as it starts, so a window that has already
                // passed moves on immediately.
                mainCountDown = new PreSellCountDownTimer((reserveEnd - nowl1) * 1000,
                        1000);
                //预订倒计时
                mainCountDown.setTimerType(1);
                mainCountDown.start();
                // Besides the type 1 timer to the end of reservation, status 10 also starts the
                // type 4 countdown to the activity start. That countdown is what shows remaining
                // time in timerText.
                startPreSellTimer(begin);
                timerText.setVisibility(View.VISIBLE);
                break;
            //活动未开始 预订已开始
            case 20:
                //预售商品未预定
                if(!alreadyReserved) {
                    checkReserveStatus();
                    addCartButtonBottom.setText("");
                }
                //预售商品已预定
                else{
                    addCartButtonBottom.setText("");
                }
                addCartLayout.setBackgroundResource(R.drawable.shop_cart_green_selector);
                long nowl2 = (AppConfig.serverTimeOffset > 0) ? (System
                        .currentTimeMillis() / 1000 + AppConfig.serverTimeOffset)
                        : (System.currentTimeMillis() / 1000 - Math.abs(AppConfig.serverTimeOffset));

                if (mainCountDown != null)
                    mainCountDown.cancel();
                // The type 2 timer and the type 4 timer from startPreSellTimer both count down to
                // begin. Each one's onFinish sets status 30 and installs a fresh type 3
                // mainCountDown, cancelling the one already present.
                mainCountDown = new PreSellCountDownTimer((begin - nowl2) * 1000,
                        1000);
                //活动倒计时
                mainCountDown.setTimerType(2);
                mainCountDown.start();
                startPreSellTimer(begin);
                timerText.setVisibility(View.VISIBLE);

                break;
            //活动开始
            case 30:
                // While the activity is running no countdown text is shown. The type 3 timer runs
                // to end, and when it finishes it greys the button and sets status 40.
                timerText.setVisibility(View.GONE);
                addCartButtonBottom.setText("");
                addCartLayout.setBackgroundResource(R.drawable.shop_cart_button_selector);
                long nowl3 = (AppConfig.serverTimeOffset > 0) ? (System
                        .currentTimeMillis() / 1000 + AppConfig.serverTimeOffset)
                        : (System.currentTimeMillis() / 1000 - Math.abs(AppConfig.serverTimeOffset));

                if (mainCountDown != null)
                    mainCountDown.cancel();
                mainCountDown = new PreSellCountDownTimer((end - nowl3) * 1000,
                        1000);

                //活动结束倒计时
                mainCountDown.setTimerType(3);
                mainCountDown.start();
                break;
            //活动结束
            case 40:
                // Ended presale: the button is greyed, and no timer is started.
                timerText.setVisibility(View.GONE);
                addCartButtonBottom.setText("");
                addCartLayout.setBackgroundColor(getResources().getColor(R.color.content_gray));
                break;
        }
    }

    /**
     * 启动预售时间倒计时
     */
    private void startPreSellTimer(long begin){
        // The previous instance is cancelled so that repeated binds, for example on
        // pull-to-refresh, never leave two start countdowns writing to timerText.
        if (presellCountDown != null){
            presellCountDown.cancel();
            presellCountDown=null;
        }

        // Same server-corrected seconds as in bindPresellInfo. The duration (begin - now) * 1000
        // may be negative, in which case onFinish runs at once with type 4.
        long nowl1 = (AppConfig.serverTimeOffset > 0) ? (System
                .currentTimeMillis() / 1000 + AppConfig.serverTimeOffset)
                : (System.currentTimeMillis() / 1000 - Math.abs(AppConfig.serverTimeOffset));
        presellCountDown = new PreSellCountDownTimer((begin - nowl1) * 1000,
                1000);
        //预售时间倒计时
        presellCountDown.setTimerType(4);
        presellCountDown.start();
    }

    /**
     * 监测预售商品是否已预定
     */
    private void checkReserveStatus(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("log_type", String.valueOf(30));
        params.put("source_id", goodsInfo.getPresell_id());
        ApiClient.getInstance().sendRequest("https://app.example/api/getuipush/isreserve/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Guards on the host activity instead of isAdded(), dropping the response
                        // when the activity is gone or finishing.
                        if (ProductDetailFragment.this.getActivity() == null
                                || ProductDetailFragment.this.getActivity()
                                .isFinishing())
                            return;
                        if (!ApiClient.getInstance().isErrorResponse(response) && response.equals("true")) {
                            addCartButtonBottom.setText("");
                            preSellInfo.setStatus(25);
                            addCartLayout.setBackgroundResource(R.drawable.shop_cart_green_selector);
                            alreadyReserved=true;
                        }
                    }
                }, null,TAG);
    }

    /**
     * Must run after initViews, since every listener target is a field that initViews assigns. The
     * fragment itself is the click listener for the blank view, the next button, both cart views,
     * share and customer contact.
     */
    private void  setListeners() {
        blankView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addCartButtonBottom.setOnClickListener(this);
        addCartLayout.setOnClickListener(this);
        rootView.findViewById(R.id.share_friend).setOnClickListener(this);
        rootView.findViewById(R.id.link_customer).setOnClickListener(this);

        /**
         * 顶部加载框
         * */
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads the goods with -2 and also tells the evaluation page at index 1
                // to refresh.
                loadGoodsDetail(-2);
                ProductEvaluationFragment fragment = (ProductEvaluationFragment) pageFragments.get(1);
                if(fragment!=null){
                    fragment.refresh();
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull is allowed only when the AppBarLayout is fully expanded (offset 0) and
                // the content itself can be pulled down.
                return appBarOffset == 0 && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // The banner is the single source of the colour selection. A grid tap only moves the
        // banner, and this callback then updates the grid highlight, selectedColorIndex, the
        // arrival tip and, through refreshArrivalTip, the cart button.
        bannerView.setBannerSelectedListener(new IProductBannerView.OnBannerSelectedListener() {
            @Override
            public void onBannerSelected(int position) {
                colorAdapter.setSelectPosition(position);
                colorAdapter.notifyDataSetChanged();
                selectedColorIndex=position;
                refreshArrivalTip();
            }
        });
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bannerView.setCurrentItem(position);
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // AppBarLayout reports 0 when fully expanded and negative values as it collapses.
                // checkCanDoRefresh reads the value stored here.
                appBarOffset = offset;
            }
        });
    }

    private void initViews() {
        // Throws if the fragment was not built through newInstance, because getArguments() is then
        // null.
        goodsId = getArguments().getString("goods_id");
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        refreshLayout = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);

        bannerView = (IProductBannerView) rootView.findViewById(R.id.banner_view);
        goodsNameText = (TextView) rootView.findViewById(R.id.tv_goods_name);
        selectColorLabel = rootView.findViewById(R.id.tv_select_color);
        colorGrid = (UnScrollGridView) rootView.findViewById(R.id.grid_view_color);
        // The adapter and goodsColors share one list, so bindColors only needs to refill it and
        // notify the adapter.
        colorAdapter = new GoodsColorAdapter(getActivity(),goodsColors);
        colorGrid.setAdapter(colorAdapter);

        priceHintText = (TextView) rootView.findViewById(R.id.tv_goods_price_hint);
        priceText = (TextView) rootView.findViewById(R.id.tv_goods_price);
        originalPriceText = (TextView) rootView.findViewById(R.id.tv_original_price);
        // OR-ing in the strike-through flag keeps the paint's existing flags, such as
        // anti-aliasing.
        originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        purchaseCountText = (TextView) rootView.findViewById(R.id.tv_purchase_count);
        shopDiscountLayout = (LinearLayout) rootView.findViewById(R.id.ll_shop_discount);
        freeTextView = (TextView) rootView.findViewById(R.id.tv_free_txt);
        giftInfoText = (TextView) rootView.findViewById(R.id.tv_gift_info);
        shopDiscountLine = rootView.findViewById(R.id.line_shop_discount);
        goodsDiscountLayout = (LinearLayout) rootView.findViewById(R.id.ll_goods_discount);
        goodsDiscountText = (TextView) rootView.findViewById(R.id.tv_goods_discount);
        goodsDiscountLine = rootView.findViewById(R.id.line_goods_discount);

        pBeanTryText = (TextView) rootView.findViewById(R.id.tv_p_bean_try);
        UnScrollListView pBeanTryList = (UnScrollListView) rootView.findViewById(R.id.list_p_bean_try);
        pBeanTryAdapter = new PBeanTryAdapter(getActivity(),relationShares);
        pBeanTryList.setAdapter(pBeanTryAdapter);
        pBeanTryLine = rootView.findViewById(R.id.line_p_bean_try);

        // The title array must have at least as many entries as pageFragments (two), since
        // getPageTitle indexes it directly.
        pageTitles = getResources().getStringArray(R.array.product_detail_fragment_title);
        ViewPager pagerProduct = (ViewPager) rootView.findViewById(R.id.view_pager_product_detail);
        productPagerAdapter = new ProductPagerAdapter(getChildFragmentManager());
        pagerProduct.setAdapter(productPagerAdapter);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.indicator_product_detail);
        tabStrip.setViewPager(pagerProduct);
        // Runs after the pager adapter and the tab strip are attached, because it notifies both
        // once the two fragments are added.
        setupPagerFragments();

        recommendPager = (UnScrollViewPager) rootView.findViewById(R.id.view_pager_recommend);
        nextButton = (ImageView) rootView.findViewById(R.id.iv_next);
        recommendLayout = rootView.findViewById(R.id.ll_recommend_layout);

        //视频播放
        videoLayout = rootView.findViewById(R.id.video_list);
        // Video views are looked up only on API 14 and above. On older versions videoView,
        // videoThumb, playButton and videoProgress stay null, which onPause and onDestroy check
        // for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            videoLayout.setVisibility(View.VISIBLE);
            videoView = (MyVideoView) videoLayout.findViewById(R.id.vv_share);
            videoThumb = (ImageView) videoLayout.findViewById(R.id.iv_video_thum);
            playButton = (ImageView) videoLayout.findViewById(R.id.iv_play);
            videoProgress = (ProgressBar) videoLayout.findViewById(R.id.pb_share);
            initVideoPlayer();
        }else {
            videoLayout.setVisibility(View.GONE);
        }

        addCartButtonBottom = (TextView) rootView.findViewById(R.id.product_add_car_btn_bottom);
        addCartLayout = (LinearLayout) rootView.findViewById(R.id.product_add_car_layout);

        /**
         * 预售信息
         * */
        presellDateTip=(TextView) rootView.findViewById(R.id.presell_date_tip);
        presellDateLine=rootView.findViewById(R.id.line_presell_date_tip);
        timerText = (TextView) rootView.findViewById(R.id.integration_tv_timer_bottom);

        // One dialog instance shared by the cart, reservation and presale-order paths. Each of
        // them shows it and dismisses it in its own callbacks.
        loadDialog=new LoadDialog(getActivity(),R.style.loading_dialog_themes);
    }

    /**
     * 视频播放
     * */
    private boolean videoCompleted;
    /**
     * Only the first video entry is used, for both the thumbnail and the path. The player is
     * paused right after the path is set so the video waits for a tap. videoList is replaced on
     * each bind because toggleVideoPlayback later reloads its first link.
     */
    private void bindVideo() {
        List<VideoBean> data = goodsInfo.getVideo_url(); //视频地址列表
        if(data!=null&&!data.isEmpty()){
            videoLayout.setVisibility(View.VISIBLE);
            videoList.clear();
            videoList.addAll(data);
            ImageLoader.getInstance().displayImage(getActivity(), videoList.get(0).getIcon(), videoThumb);
            videoView.setVideoPath(videoList.get(0).getLink());
            videoView.pauseVideo();
        }else {
            videoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 视频播放
     */
    private void initVideoPlayer() {
        // Taps on the video are routed to onClick, which toggles playback.
        videoView.setOnClickListener(this);
        //视频宽高比例为16：9
        int viewHeight = (int) (UIApplication.ScreenWidth / 640d * 360);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
        videoThumb.setLayoutParams(params);
        videoView
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.stopVideo();
                        videoView.seekVideo(0);
                        videoThumb.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        videoCompleted = true;
                    }
                });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The progress spinner is shown on a network-bandwidth info event and hidden when
                // buffering ends. The visibility checks stop it from being set twice. Returning
                // false reports the event as not handled.
                if (what == MediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH
                        && videoProgress != null
                        && videoProgress.getVisibility() == View.GONE) {
                    videoProgress.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                        && videoProgress != null
                        && videoProgress.getVisibility() == View.VISIBLE) {
                    videoProgress.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * 视频播放和停止
     */
    private void toggleVideoPlayback() {
        // When the video is not playing and has completed, the path is set again from videoList's
        // first entry, because the completion listener stopped the player. This branch depends on
        // bindVideo having filled videoList.
        if (videoView.isVideoPlaying()) {
            videoView.pauseVideo();
            playButton.setVisibility(View.VISIBLE);
        } else {
            if (videoCompleted){
                videoView.setVideoPath(videoList.get(0).getLink());
                videoCompleted=false;
            }
            videoView.startVideo();
            playButton.setVisibility(View.GONE);
            videoThumb.setVisibility(View.GONE);
        }
    }

    /**
     * 相关推荐
     * */
    private void bindRelationGoods() {
        // Related goods are shown only when the list is non-empty. Otherwise the whole recommend
        // section is hidden.
        List<RelationGoodsEntity> dataList = goodsInfo.getRelationgoods();
        if(dataList!=null&&!dataList.isEmpty()){
            recommendLayout.setVisibility(View.VISIBLE);
            recommendPager.setVisibility(View.VISIBLE);
            if (relationGoods == null) {
                relationGoods = new ArrayList<>();
            }
            // The scroll flag is turned on only for more than three items. Five items give true,
            // and three give false.
            if(dataList.size() > 3){
                recommendPager.setScanScroll(true);
            }else {
                recommendPager.setScanScroll(false);
            }
            relationGoods.clear();
            relationGoods.addAll(dataList);

            // The adapter is created once, with three offscreen pages kept. Later binds reuse it
            // and only notify it of the refilled relationGoods.
            if (recommendAdapter == null) {
                recommendAdapter = new HotRecommendPagerAdapter(getActivity(),relationGoods);
                recommendPager.setAdapter(recommendAdapter);
                recommendPager.setOffscreenPageLimit(3);
            } else {
                recommendAdapter.notifyDataSetChanged();
            }
        }else{
            recommendLayout.setVisibility(View.GONE);
            recommendPager.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定商品信息
     * */
    private void bindGoodsInfo() {
        // bindColors must run before updateAddCartButton, because the button state reads
        // goodsColors and selectedColorIndex. The other sections are independent of each other.
        bindColors();
        bindPriceAndInfo();
        bindRelationShare();
        bindRelationGoods();
        bindVideo();
        updateAddCartButton();
        bindPictureDesc();
        // The height adjustment is posted to run after the visibility changes made by the binds
        // above, so the measurement sees the final set of visible children.
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustAppBarHeight();
            }
        });
    }

    private void bindPriceAndInfo() {
        // With a promotion, the price block shows its title (or the default active-price label)
        // and its price (or the shop price), and the shop price becomes the struck-through price.
        // Without one, it shows the shop price with the counter price struck through.
        GoodPriceEntity promotionInfo = goodsInfo.getPromotion();
        if(promotionInfo!=null){
            priceHintText.setText(promotionInfo.getTitle()==null?getResources().getString(R.string.active_price):promotionInfo.getTitle());
            priceText.setText(promotionInfo.getPrice()==null?goodsInfo.getShop_price():""+promotionInfo.getPrice());
            originalPriceText.setText(goodsInfo.getShop_price()==null?"":""+goodsInfo.getShop_price());
        }else{
            priceHintText.setText(getResources().getString(R.string.shop_value));
            priceText.setText(goodsInfo.getShop_price()==null?"":""+goodsInfo.getShop_price());
            originalPriceText.setText(goodsInfo.getCounter_price()==null?"":""+goodsInfo.getCounter_price());
        }
        goodsNameText.setText(goodsInfo.getGoods_name() == null ? "" : goodsInfo.getGoods_name());
        // The purchase count is followed by a resource suffix, and the line is blank when there is
        // no count.
        purchaseCountText.setText(goodsInfo.getBuycount()==null?"":goodsInfo.getBuycount() + getResources().getString(R.string.buy_num_hint));

        String freeTxt = goodsInfo.getFreetxt();
        String giftInfo = goodsInfo.getGiftinfo();
        // The shop-discount block is hidden only when both the free-shipping text and the gift
        // info are empty. When either is present, each line inside is shown or hidden on its own.
        if(TextUtils.isEmpty(freeTxt)&&TextUtils.isEmpty(giftInfo)){
            shopDiscountLayout.setVisibility(View.GONE);
            shopDiscountLine.setVisibility(View.GONE);
        }else {
            shopDiscountLayout.setVisibility(View.VISIBLE);
            shopDiscountLine.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(freeTxt)){
                freeTextView.setVisibility(View.GONE);
            }else{
                freeTextView.setVisibility(View.VISIBLE);
                freeTextView.setText(freeTxt);
            }
            if(TextUtils.isEmpty(giftInfo)){
                giftInfoText.setVisibility(View.GONE);
            }else{
                giftInfoText.setVisibility(View.VISIBLE);
                giftInfoText.setText(giftInfo);
            }
        }

        // The goods-discount block is driven by the same gift info value, so it is shown exactly
        // when giftInfoText has content.
        String goodInfo = goodsInfo.getGiftinfo();
        if(TextUtils.isEmpty(goodInfo)){
            goodsDiscountLayout.setVisibility(View.GONE);
            goodsDiscountLine.setVisibility(View.GONE);
        }else {
            goodsDiscountLayout.setVisibility(View.VISIBLE);
            goodsDiscountLine.setVisibility(View.VISIBLE);
            goodsDiscountText.setText(goodInfo);
        }
    }

    private void bindRelationShare() {
        List<Share> relationShareList = goodsInfo.getRelationshare();
        // The trial section appears only when relation shares exist. The list is refilled in place
        // and the adapter notified, and the heading falls back to empty when its text is missing.
        if(relationShareList!=null&&!relationShareList.isEmpty()){
           pBeanTryLine.setVisibility(View.VISIBLE);
           pBeanTryText.setVisibility(View.VISIBLE);
           pBeanTryText.setText(goodsInfo.getRelation_share_txt()==null?"":goodsInfo.getRelation_share_txt());
           relationShares.clear();
           relationShares.addAll(relationShareList);
           pBeanTryAdapter.notifyDataSetChanged();
        }else {
            pBeanTryText.setVisibility(View.GONE);
            pBeanTryLine.setVisibility(View.GONE);
        }
    }

    /**
     * 更新颜色列表和banner
     * */
    private void bindColors() {
        List<Goods_Color> colorsList = goodsInfo.getGoods_colors();
        if(colorsList!=null&&!colorsList.isEmpty()){
            // The banner gets one picture per colour, in colour order, so banner position n
            // matches grid position n and goodsColors index n.
            List<String> pictureUrls = new ArrayList<>();
            for (Goods_Color colorBean:colorsList){
                pictureUrls.add(colorBean.getOutside_view());
            }
            bannerView.notifyDataSetChanged(pictureUrls);
            goodsColors.clear();
            goodsColors.addAll(colorsList);
            // Column count is decided by the first colour's name length alone. A five-character
            // name gives two columns, and four or fewer give three.
            if(colorsList.get(0).getColor_name().length()>4){
                colorGrid.setNumColumns(2);
            }else{
                colorGrid.setNumColumns(3);
            }
            colorAdapter.notifyDataSetChanged();
            // The colour picker and its label are shown only when there is more than one colour to
            // choose from.
            if(colorsList.size()>1) {
                selectColorLabel.setVisibility(View.VISIBLE);
                colorGrid.setVisibility(View.VISIBLE);
            }else {
                selectColorLabel.setVisibility(View.GONE);
                colorGrid.setVisibility(View.GONE);
            }
        }else{
            // Without colour entries, the banner falls back to the goods-level outside view
            // pictures.
            bannerView.notifyDataSetChanged(goodsInfo.getOutside_view());
        }
    }

    @SuppressWarnings("unchecked")
    private void bindPictureDesc() {
        // The picture description list is cast to ArrayList and passed to the picture page at
        // index 0. That page was created in setupPagerFragments with a null argument and receives
        // its content here.
        ArrayList<String> links = (ArrayList<String>) goodsInfo.getPicture_desc();
        ProductPictureFragment pictureFragment = (ProductPictureFragment) pageFragments.get(0);
        if(pictureFragment!=null){
            pictureFragment.updatePictures(links);
        }
    }

    /***
     * Tab fragment 适配器
     * */
    class ProductPagerAdapter extends FragmentPagerAdapter {

        public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Items come straight from pageFragments, so this adapter always shows exactly the
            // fragments that setupPagerFragments added.
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager re-query every page on notifyDataSetChanged
            // instead of keeping the pages it already has.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }

    /**
     * 设置viewpager加载的内容
     */
    private void setupPagerFragments() {
        // The picture page starts with no data, and bindPictureDesc fills it after each load. The
        // evaluation page gets the goods id and refreshes itself when the screen is pulled down.
        ProductPictureFragment pictureFragment = ProductPictureFragment.newInstance(null);
        ProductEvaluationFragment fragment1 = ProductEvaluationFragment.newInstance(goodsId);
        pageFragments.add(pictureFragment);
        pageFragments.add(fragment1);
        productPagerAdapter.notifyDataSetChanged();
        tabStrip.notifyDataSetChanged();
    }

    /**
     * The four share entries get ids "0" to "3" and one drawable each. They are built once and
     * cached in shareItems. When the goods lack a list picture, name or simple description, a
     * toast is shown and null is returned, so callers must check for null before showing the
     * panel.
     */
    private SharePopupWindow buildSharePanel() {
        if (shareItems == null) {
            shareItems = new ArrayList<>();
            int[] images = new int[] {R.drawable.more_weixin, R.drawable.more_circlefriends,
                    R.drawable.more_weibo, R.drawable.more_zone };
            List<String> names = new ArrayList<>();
            names.add("");
            names.add("");
            names.add("");
            names.add("");
            for (int i = 0, len = images.length; i < len; i++) {
                MineListEntity info = new MineListEntity();
                info.setId(String.valueOf(i));
                info.setName(names.get(i));
                info.setUrl(images[i]);
                shareItems.add(info);
            }
        }
        SharePopupWindow popupWindow = new SharePopupWindow(getActivity(), shareItems);

        if (goodsInfo != null) {
            //--------------------当分享商品不满足以下条件时，不能显示分享窗口-----------------
            if (TextUtils.isEmpty(goodsInfo.getList_picture())
                    || TextUtils.isEmpty(goodsInfo.getGoods_name())
                    || TextUtils.isEmpty(goodsInfo.getSimple_desc())) {
                ToastUtil.show("");
                popupWindow = null;
            } else {
                // Share content uses the goods list picture, name and simple description, and the
                // link is built from goodsId.
                popupWindow.setShareContent(
                        goodsInfo.getList_picture(),
                        goodsInfo.getGoods_name(),
                        goodsInfo.getSimple_desc(),
                        "" + goodsId + ".html");
            }
        }
        return popupWindow;
    }

    /**
     * 动态调整appbar高度，以适应appbar中某些布局的隐藏显示状态改变问题
     * */
    private void adjustAppBarHeight() {
        // The app bar height is set to the sum of its visible children's measured heights. For
        // example, visible children of 300 and 120 with a hidden child of 80 give 420. measure(0,
        // 0) passes UNSPECIFIED specs, so each child reports its natural height.
        int childCount = appBarLayout.getChildCount();
        int height = 0;
        for (int i = 0; i < childCount; i++) {
            View view = appBarLayout.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                view.measure(0, 0);
                height += view.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        params.height = height;
        appBarLayout.setLayoutParams(params);
    }

    /**
     * 刷新预计到货时间
     */
    private void refreshArrivalTip() {
        // Presale goods are skipped because bindPresellInfo owns the date tip for them. Goods
        // without colours are skipped too.
        if (goodsInfo.getIs_presell()==1)return;
        if (goodsColors.isEmpty()) return;
        // selectedColorIndex must lie within goodsColors. It is set only from banner positions,
        // which follow the colour list.
        Goods_Color color = goodsColors.get(selectedColorIndex);
        // The arrival tip is shown only when the selected colour's stock is "0" and an arrival
        // time exists. It ends by updating the cart button, so the button also follows the colour.
        if ("0".equals(color.getStore())
                && !TextUtils.isEmpty(color.getArrival_time())) {
            presellDateTip.setVisibility(View.VISIBLE);
            presellDateLine.setVisibility(View.VISIBLE);
            presellDateTip.setText("预计到货时间："
                    + formatArrivalTime(color.getArrival_time()));
        } else {
            presellDateTip.setVisibility(View.GONE);
            presellDateLine.setVisibility(View.GONE);
        }
        updateAddCartButton();
    }
    private String formatArrivalTime(String time) {
        // The string holds epoch seconds. Multiplying by 1000L does the arithmetic in long,
        // because seconds such as 1,700,000,000 times 1000 would overflow int.
        int j = Integer.valueOf(time.trim());
        long l = j * 1000L;
        Date date = new Date(l);
        SimpleDateFormat df = new SimpleDateFormat("", Locale.CHINA);
        return df.format(date);
    }

    /**
     * 更新加入购物车按钮
     * */
    private void updateAddCartButton(){
        // Presale goods return at once, because their button is driven by bindPresellInfo and the
        // timers.
        if(goodsInfo.getIs_presell()==1) return;
        if(goodsColors.size()>0){
            Goods_Color color = goodsColors.get(selectedColorIndex);
            // A colour with status "20" greys the button before stock is considered.
            if(color!=null&&!TextUtils.isEmpty(color.getStatus())&&color.getStatus().equals("20")){
                addCartButtonBottom.setText("");
                addCartLayout.setBackgroundColor(getResources().getColor(R.color.content_gray));
            }else if(color!=null&&TextUtils.isEmpty(color.getStore())||(color!=null&&"0".equals(color.getStore()))){
                if(!TextUtils.isEmpty(color.getArrival_time())){
                    addCartLayout.setBackgroundColor(getResources().getColor(R.color.pba_color_green));
                    checkArrivalReminder(color.getArrival_id());
                }else {
                    addCartLayout.setBackgroundColor(getResources().getColor(R.color.content_gray));
                    addCartButtonBottom.setText("");
                    // Registering the fragment again undoes the click listeners that
                    // checkArrivalReminder may have installed for a colour chosen earlier.
                    addCartLayout.setOnClickListener(this);
                    addCartButtonBottom.setOnClickListener(this);
                }
            }else {
                    addCartLayout.setBackgroundResource(R.drawable.shop_cart_button_selector);
                    addCartButtonBottom.setText("");
                    addCartLayout.setOnClickListener(this);
                    addCartButtonBottom.setOnClickListener(this);
            }
        }else {
            // Without colour entries, only the goods-level total stock counts: empty or "0" greys
            // the button, anything else enables it.
            if(!TextUtils.isEmpty(goodsInfo.getTotal_store())&&!goodsInfo.getTotal_store().equals("0")){
                addCartLayout.setBackgroundResource(R.drawable.shop_cart_button_selector);
                addCartButtonBottom.setText("");
            }else {
                addCartLayout.setBackgroundColor(getResources().getColor(R.color.content_gray));
                addCartButtonBottom.setText("");
                if(!goodsColors.isEmpty()){
                    String arrivalTime = goodsColors.get(selectedColorIndex).getArrival_time();
                    if(!TextUtils.isEmpty(arrivalTime)){
                        addCartLayout.setBackgroundColor(getResources().getColor(R.color.pba_color_green));
                        addCartButtonBottom.setText("");
                    }
                }
            }
        }
    }

    /**
     * 检测到货提醒记录
     */
    private void checkArrivalReminder(final String arrivalId) {
        Map<String, String> params = new HashMap<>();
        params.put("source_id", arrivalId);
        ApiClient.getInstance().sendRequest("https://app.example/api/getuipush/isreserve/log_type/40/", params,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if ("true".equals(response)) {
                            addCartButtonBottom.setText("已经添加到货提醒");
                            addCartLayout.setOnClickListener(null);
                            addCartButtonBottom.setOnClickListener(null);
                        } else {
                            addCartButtonBottom.setText("");
                            addCartLayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    addArrivalReminder(arrivalId);
                                }
                            });
                            addCartButtonBottom
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            addArrivalReminder(arrivalId);
                                        }
                                    });
                        }
                    }
                }, null,TAG);
    }

    /**
     * 设置预售商品已经预约
     */
    private void submitReserve() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("log_type", "30");
        params.put("source_id", goodsInfo.getPresell_id());
        ApiClient.getInstance().requestWithMessage("https://app.example/api/getuipush/reservelog/", params,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null
                                || getActivity().isFinishing())
                            return;
                        loadDialog.dismiss();
                        //更改购物车状态
                        addCartButtonBottom.setText("");
                        // Status 25 stops the status-10 branch in onClick from matching, so
                        // further taps do not submit the reservation again.
                        preSellInfo.setStatus(25);

                        addCartLayout.setBackgroundResource(R.drawable.shop_cart_green_selector);
                        ToastUtil
                                .show(TextUtils.isEmpty(reserveResult) ? ""
                                        : reserveResult);

                        //统计
                        AnalyticsTracker.track(R.string.zhuge_remind_goods,"",goodsInfo.getPresell_id(),"",goodsInfo.getGoods_name());

                    }
                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null
                                || getActivity().isFinishing())
                            return;
                        loadDialog.dismiss();
                        ToastUtil.show(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力"
                                : error.getErrMsg());
                    }
                }, new ApiStringCallback() {

                    @Override
                    public void onResult(String response) {
                        if (getActivity() == null
                                || getActivity().isFinishing())
                            return;
                        // Stores the server's message so the success toast can show it instead of
                        // the default text.
                        reserveResult = response;
                    }
                },TAG);
    }

    /**
     * 构建预售商品的下单信息
     * */
    private GoodsList buildPresellGoods() {
        // Returns null unless both goodsInfo and preSellInfo are loaded. The order item has type
        // "5", quantity 1 and no points, takes its price from the presale price and its time from
        // the delivery time, and uses the selected colour's outside view as both pictures, or
        // empty text when there are no colours.
        GoodsList goods_all = null;
        if(goodsInfo!=null&&preSellInfo!=null){
            goods_all = new GoodsList();
            goods_all.setGoods_id(goodsId);
            goods_all.setBn_goods_id(preSellInfo.getBn_goods_id());
            goods_all.setType(String.valueOf(5));
            goods_all.setGoods_name(goodsInfo.getGoods_name());
            goods_all.setTotal_store(goodsInfo.getTotal_store());
            goods_all.setSimple_desc(goodsInfo.getSimple_desc());
            goods_all.setList_picture(goodsInfo.getGoods_colors()==null||goodsInfo.getGoods_colors().isEmpty()?"":goodsInfo.getGoods_colors().get(selectedColorIndex).getOutside_view());
            goods_all.setAdvertising_photo(goodsInfo.getGoods_colors()==null||goodsInfo.getGoods_colors().isEmpty()?"":goodsInfo.getGoods_colors().get(selectedColorIndex).getOutside_view());
            goods_all.setGoods_num(String.valueOf(1));
            goods_all.setShop_price(preSellInfo.getPresell_price());
            goods_all.setTime(preSellInfo.getDeliver_time());
            goods_all.setIs_point(String.valueOf(0));
        }
        return goods_all;
    }

    /**
     * 到货提醒 加入提醒列表
     */
    private void addArrivalReminder(String sourceId) {
        // Uses its own LoadDialog instead of the shared one, and dismisses it on both success and
        // failure.
        final LoadDialog dialog = new LoadDialog(getActivity());
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("source_id", sourceId);
        ApiClient.getInstance().sendRequest("https://app.example/api/getuipush/reservelog/log_type/40/", params,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // On success the label changes and a confirmation dialog opens. The click
                        // listeners are left as checkArrivalReminder set them.
                        addCartButtonBottom.setText("已经添加到货提醒");
                        dialog.dismiss();
                        showReminderSuccess();
                    }
                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        dialog.dismiss();
                    }
                },TAG);
    }

    private void showReminderSuccess() {
        // A type 1 tip dialog whose confirm button only closes it.
        final TipDialog dialog = new TipDialog(getActivity());
        dialog.setType(1);
        dialog.setTip("添加到货提醒成功，到货将推送消息提醒～");
        dialog.setSureListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     *
     * @param goodsId
     *            商品的bn_goods_id
     * */
    private void addToCart(String goodsId) {
        Map<String, String> params = new HashMap<>();
        params.put("bn_goods_id", goodsId);
        // Sends the selected colour's bn_goods_id. On success it dismisses the shared dialog and
        // tells the host activity the cart count changed, and the host must be a
        // ProductInfoActivity for that cast to hold.
        ApiClient.getInstance().sendRequest("https://app.example/api/cart/autoincr/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) {
                            return;
                        }
                        loadDialog.dismiss();
                        ToastUtil.show("已加入购物车了,请及时结算");
                        ProductInfoActivity activity = (ProductInfoActivity) getActivity();
                        if (activity != null) {
                            activity.setCarNumChanged(1, 0);
                        }
                        if(goodsInfo!=null){
                            AnalyticsTracker.track(R.string.zhuge_add_shop_cart,"",goodsInfo.getGoods_id(),"",goodsInfo.getGoods_name());
                        }
                    }

                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (!isAdded()) return;
                        loadDialog.dismiss();
                        String errorMsg = error.getErrMsg();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtil.show(errorMsg);
                        }
                        // After any cart failure, the goods are reloaded with -2 so stock and
                        // button state reflect the server again without showing the blank view.
                        loadGoodsDetail(-2);
                    }
                }, TAG);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blank_view://blankview重新加载商品
                // The retry loads with -1. If it fails again, the blank view stays hidden and only
                // the loading overlay is dismissed.
                blankView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadGoodsDetail(-1);

                break;
            case R.id.link_customer:
                ProductInfoActivity activity1 = (ProductInfoActivity) getActivity();
                // Only logged-in users get the contact action. The host activity must be a
                // ProductInfoActivity for this cast to hold.
                if (activity1.doIsLogin()) {
                    com.taobao.openimui.b_2.a().b(getActivity());
                }
                break;

            case R.id.share_friend:
                // Sharing needs loaded goods, and buildSharePanel may still refuse by returning
                // null.
                if(goodsInfo==null) return;
                SharePopupWindow popupWindow=buildSharePanel();
                if(popupWindow!=null){
                    popupWindow.showPopup((View) rootView
                            .findViewById(R.id.rl_product_detail_main));
                }
                break;
            case R.id.product_add_car_layout:
            case R.id.product_add_car_btn_bottom:
                if (goodsInfo == null) return;
                ProductInfoActivity activity = (ProductInfoActivity) getActivity();
                // Stock is checked before any presale branch, so empty or "0" total stock blocks
                // presale orders and reservations as well as normal carting.
                if (activity.doIsLogin()) {
                    if (TextUtils.isEmpty(goodsInfo.getTotal_store())
                            || goodsInfo.getTotal_store().equals("0")) {
                        ToastUtil.show("商品暂时缺货");
                        return;
                    }
                    // While the presale activity is running (status 30), the payment screen opens
                    // with the built presale goods and the freight. Before reservation (status 10)
                    // and not yet reserved, the tap submits a reservation. Any other presale state
                    // does nothing, so only goods without presale info reach addToCart.
                    if (preSellInfo != null && preSellInfo.getStatus() == 30) {
                        loadDialog.show();
                        Intent payIntent = new Intent(getActivity(), WXPayEntryActivity.class);
                        payIntent.putExtra("presell_good", buildPresellGoods());
                        payIntent.putExtra("presell_freight", preSellInfo.getFreight());
                        startActivity(payIntent);
                        loadDialog.dismiss();

                        //统计
                        AnalyticsTracker.track(R.string.zhuge_panic_goods,"",preSellInfo.getBn_goods_id(),"",preSellInfo.getGoods_info().getGoods_name());
                    } else if (preSellInfo != null && preSellInfo.getStatus() == 10
                            && !alreadyReserved) {
                        loadDialog.show();
                        submitReserve();
                    } else if ((preSellInfo != null && (preSellInfo
                            .getStatus() == 25
                            || preSellInfo
                            .getStatus() == 35 || preSellInfo.getStatus() == 40))
                            || preSellInfo != null) {
                    } else {
                        // Adding to the cart needs a colour entry, since the bn_goods_id comes
                        // from the selected colour, so an empty colour list stops with a toast.
                        if(goodsColors.isEmpty()){
                            ToastUtil.show("出错了哦!请刷新下再试！");
                            return;
                        }
                        loadDialog.show();
                        addToCart(goodsColors.get(selectedColorIndex).getBn_goods_id());
                    }
                }
                break;
            case R.id.iv_next:
                // Moves the recommend pager one page forward. ViewPager clamps the index, so
                // tapping on the last page does nothing.
                recommendPager.setCurrentItem(recommendPager.getCurrentItem()+1);
                break;
            case R.id.vv_share:
                toggleVideoPlayback();
                break;
            default:
                break;
        }
    }


    /**
     * 预售倒计时类
     */
    class PreSellCountDownTimer extends CountDownTimer {

        /**
         * 定时类型
         */
        private int timerType;

        /**
         * Must be called before start(). The type decides whether ticks write timerText (type 4
         * only) and which status change onFinish performs.
         */
        public void setTimerType(int timerType) {
            this.timerType = timerType;
        }

        public PreSellCountDownTimer(long millisInFuture,
                                     long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Remaining seconds are split into total hours, minutes and seconds. For 90061 s that
            // is 25 h, 1 min and 1 s, and day = 1 is not above 1, so the text reads 25:01:01. At
            // 180000 s, 50 hours give day 2, and the day count is shown instead.
            long l = millisUntilFinished / 1000;
            String hour = (l / (60 * 60)) + "";
            String minute = ((l % (60 * 60)) / 60) + "";
            String second = (l % 60) + "";
            int tempHour = Integer.parseInt(hour);
            int day = (tempHour / 24);
            if (day > 1) {

                if (timerType == 4) {
                    timerText.setText( "" + day + "");
                }
            } else {
                if (hour.length() == 1) {
                    // Adding int 0 to a String concatenates, so "7" becomes "07".
                    hour = 0 + hour;
                }
                if (minute.length() == 1) {
                    minute = 0 + minute;
                }
                if (second.length() == 1) {
                    second = 0 + second;
                }
                if (timerType == 4) {
                    timerText.setText("  "+ hour + ":  " + minute + ":  " + second);
                }
            }

        }

        @Override
        public void onFinish() {

            // The transitions are: type 1 (reservation ended) sets status 25 and counts to begin
            // with type 2; types 2 and 4 (activity started) set status 30 and count to end with
            // type 3; type 3 (activity ended) sets status 40 and greys the button. Each case
            // cancels mainCountDown before replacing it.
            switch (timerType) {
                case 1:
                    addCartButtonBottom.setText("");
                    addCartLayout.setBackgroundResource(R.drawable.shop_cart_green_selector);
                    // Status 25 is set when the reservation window closes, whether or not this
                    // user reserved.
                    preSellInfo.setStatus(25);

                    if (mainCountDown != null)
                        mainCountDown.cancel();
                    long begin = Integer.parseInt(preSellInfo.getStart_time());
                    long nowl1 = (AppConfig.serverTimeOffset > 0) ? (System
                            .currentTimeMillis() / 1000 + AppConfig.serverTimeOffset)
                            : (System.currentTimeMillis() / 1000 - Math.abs(AppConfig.serverTimeOffset));
                    mainCountDown = new PreSellCountDownTimer((begin - nowl1) * 1000,
                            1000);
                    mainCountDown.setTimerType(2);
                    mainCountDown.start();
                    break;
                case 2:
                    addCartButtonBottom.setText("");
                    addCartLayout.setBackgroundResource(R.drawable.shop_cart_button_selector);
                    timerText.setVisibility(View.GONE);
                    preSellInfo.setStatus(30);
                    if (mainCountDown != null)
                        mainCountDown.cancel();
                    long end = Integer.parseInt(preSellInfo.getEnd_time());
                    long nowl2 = (AppConfig.serverTimeOffset > 0) ? (System
                            .currentTimeMillis() / 1000 + AppConfig.serverTimeOffset)
                            : (System.currentTimeMillis() / 1000 - Math.abs(AppConfig.serverTimeOffset));
                    mainCountDown = new PreSellCountDownTimer((end - nowl2) * 1000,
                            1000);
                    mainCountDown.setTimerType(3);
                    mainCountDown.start();
                    break;
                case 3:
                    addCartButtonBottom.setText("");
                    addCartLayout.setBackgroundColor(getResources().getColor(R.color.content_gray));
                    preSellInfo.setStatus(40);
                    timerText.setVisibility(View.GONE);
                    break;
                case 4:
                    addCartButtonBottom.setText("");
                    addCartLayout.setBackgroundResource(R.drawable.shop_cart_button_selector);
                    timerText.setVisibility(View.GONE);
                    preSellInfo.setStatus(30);
                    if (mainCountDown != null)
                        mainCountDown.cancel();
                    long end1 = Integer.parseInt(preSellInfo.getEnd_time());
                    long nowl2_1 = (AppConfig.serverTimeOffset > 0) ? (System
                            .currentTimeMillis() / 1000 + AppConfig.serverTimeOffset)
                            : (System.currentTimeMillis() / 1000 - Math.abs(AppConfig.serverTimeOffset));
                    mainCountDown = new PreSellCountDownTimer((end1 - nowl2_1) * 1000,
                            1000);
                    mainCountDown.setTimerType(3);
                    mainCountDown.start();
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback when the fragment pauses and shows the play button, so the user restarts
        // the video by tapping.
        if (videoView != null && videoView.isVideoPlaying()) {
            videoView.pauseVideo();
            if(playButton!=null) playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling both timers stops their onTick and onFinish callbacks from touching views and
        // preSellInfo after the fragment is destroyed.
        super.onDestroy();
        if (videoView != null) {
            videoView.stopVideo();
        }
        if (mainCountDown != null)
            mainCountDown.cancel();
        if (presellCountDown != null)
            presellCountDown.cancel();
    }
}
