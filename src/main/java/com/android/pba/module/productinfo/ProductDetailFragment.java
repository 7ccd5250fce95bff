/*
 * Shows one product's detail page inside a pull-to-refresh layout. The page has a banner, a color
 * grid, prices, promotions, related items, an inline video, a two-tab pager, and cart/buy buttons
 * that change with stock or presale state. onCreateView builds the views once and calls
 * loadGoodsInfo. Its response runs refreshViews, then either loadPresellState for presale goods or
 * updateArrivalTip for ordinary goods; presale data flows into applyPresellState, which starts
 * PresellCountdown timers whose onFinish moves preSell's status from stage to stage. goodsInfo,
 * preSell, colors and selectedColorIndex are shared by the button, cart, checkout and
 * arrival-reminder paths, so each must be filled before those paths run. All clicks go through one
 * onClick switch, and onPause/onDestroy stop the video and the timers.
 */
package com.android.pba.module.productinfo;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.AdapterPromotion;
import com.android.pba.adapter.GoodsColorAdapter;
import com.android.pba.adapter.HotRecommendPagerAdapter;
import com.android.pba.adapter.PBeanTryAdapter;
import com.android.pba.dialog.ChangeGoodsNumberDialog;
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
import com.android.pba.entity.ShopCarPromotionEntity;
import com.android.pba.entity.VideoBean;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.module.pay.PayActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.StringCallback;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.NetworkUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.IProductBannerView;
import com.android.pba.view.PBAVideoView;
import com.android.pba.view.ShareDialog;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.UnScrollListView;
import com.android.pba.view.UnScrollViewPager;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 商品详情模块碎片
 */

public class ProductDetailFragment extends BaseFragmentWithCount implements OnClickListener {
    /**
     * Marks the first load started from onCreateView. Only that load tracks the page-view
     * analytics event and shows blankView on failure. Retries from blankView pass -1, and
     * pull-to-refresh or a failed cart add pass -2; on error those keep whatever content is
     * already shown.
     */
    private static int INITIAL_LOAD = -10;
    private View rootView;
    private AppBarLayout appBar;

    private IProductBannerView bannerView;
    private TextView goodsNameText;
    private View colorLabel;
    private UnScrollGridView colorGrid;
    private GoodsColorAdapter colorAdapter;
    private TextView priceHint;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView purchaseCountText;
    private LinearLayout shopDiscountLayout;
    private TextView freeText;
    private TextView giftText;
    private LinearLayout goodsDiscountLayout;
    private TextView goodsDiscountText;
    private View shopDiscountLine;
    private View goodsDiscountLine;
    private TextView pBeanTryText;
    private View pBeanTryLine;

    private TextView presellDateTip;
    private View presellDateLine;

    private String[] titles;
    private PagerSlidingTabStrip tabStrip;
    private List<Goods_Color> colors = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private List<Share> shares = new ArrayList<>();
    private List<VideoBean> videoBeans = new ArrayList<>();
    private List<RelationGoodsEntity> relationGoods;
    private HotRecommendPagerAdapter recommendAdapter;

    private BlankView blankView;
    private View loadingLayout;
    /**
     * 分享弹窗的条目
     */
    private List<MineListEntity> shareItems;
    /**
     * 商品ID
     */
    private String goodsId;
    /**
     * 商品信息
     */
    private GoodsInfo goodsInfo;

    private LoadDialog loadDialog;

    private PreSellEntity preSell;
    /**
     * 提醒提示语
     */
    private String remindMessage;
    private TextView timerText;
    /**
     * Set to true once checkRemindStatus learns that the presale reminder already exists. While it
     * is true, applyPresellState skips the server check, and the status-10 click branch in onClick
     * does not submit another reminder.
     */
    private boolean reserved = false;
    /**
     * Counts down to a state change of the bottom button (stages 1, 2 and 3). It is cancelled and
     * replaced each time a new stage starts.
     */
    private PresellCountdown bottomTimer;
    /**
     * The stage-4 timer started by startPresellCountdown. It counts to start_time, and only a
     * stage-4 timer writes the remaining time into timerText.
     */
    private PresellCountdown presellTimer;
    private ImageView nextButton;

    /**
     * Last offset reported by the AppBarLayout: 0 when fully expanded and negative as it
     * collapses. checkCanDoRefresh allows a pull only at 0, and the video listener uses its
     * absolute value.
     */
    private int verticalOffset;
    /**
     * 视频播放相关
     */
    private View videoList;
    private UnScrollViewPager recommendPager;
    private PBAVideoView videoView;
    private RelativeLayout videoContainer;
    private RelativeLayout fullVideoLayout;
    private View recommendLayout;

    private AdapterPromotion promotionAdapter;
    private TextView buyButton;
    private TextView addCarButton;
    private LinearLayout addCarLayout;
    private ChangeGoodsNumberDialog numberDialog;
    private List<ShopCarPromotionEntity> promotions = new ArrayList<>();

    private PBeanTryAdapter pBeanTryAdapter;

    private ProductPagerAdapter pagerAdapter;

    private PBAPtrFrameLayout refreshLayout;
    /**
     * 选择好的颜色所在的位置
     */
    private int selectedColorIndex;

    /**
     * The id is stored under "goods_id", the same key onCreate reads back. A fragment created any
     * other way has no arguments bundle to read from.
     */
    public static ProductDetailFragment newInstance(String goodsId) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("goods_id", goodsId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs before onCreateView, so goodsId is ready when the first load and setupFragments use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsId = getArguments().getString("goods_id");
    }

    /**
     * rootView outlives view recreation. The first call inflates it, binds the views, starts the
     * initial load and attaches listeners; later calls return the same tree. initViews must come
     * first, because loadGoodsInfo's callbacks and bindListeners both use the fields it assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            // 因为共用一个View，所以不能让该View有Parent
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // A view can have only one parent, so the reused tree is detached from its
                // previous container before it is returned. removeAllViews clears every child of
                // that container, not just rootView.
                parent.removeAllViews();
            }
        } else {
            // Inflated with a null root, so no layout params from the container are applied here;
            // the fragment machinery attaches the returned view itself.
            rootView = inflater.inflate(R.layout.fragment_product_detail, null);
            initViews();
            loadGoodsInfo(INITIAL_LOAD);
            bindListeners();
        }
        return rootView;
    }

    /**
     * 读取商品信息
     */
    private void loadGoodsInfo(final int loadType) {
        // Posts the goods id and turns the reply into goodsInfo, then redraws every section.
        // loadType decides whether the view event is tracked and whether blankView appears on
        // error. For presale goods the loading overlay and the refresh spinner stay up until
        // loadPresellState answers.
        Map<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        VolleyManager.getInstance().post("http://app.shop.example/api/shop/content/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // isAdded guards against replies that arrive after the fragment left its activity.
                // An empty reply only stops the spinner; the previous goodsInfo and views stay as
                // they were.
                if (!isAdded() || VolleyManager.getInstance().isEmptyResponse(response)) {
                    refreshLayout.refreshComplete();
                    return;
                }
                // The parsed record replaces the earlier one, and refreshViews reads it directly.
                goodsInfo = VolleyManager.getInstance().parseJson(response, GoodsInfo.class);
                refreshViews();
                // Presale goods (is_presell == 1) wait for the presale request before hiding the
                // loading UI. Ordinary goods update the arrival row here and finish right away.
                if (goodsInfo != null && goodsInfo.getIs_presell() == 1) {
                    loadPresellState();
                } else {
                    updateArrivalTip();
                    loadingLayout.setVisibility(View.GONE);
                    blankView.setVisibility(View.GONE);
                    refreshLayout.refreshComplete();
                }
                // 诸葛统计商品浏览事件
                if (loadType == INITIAL_LOAD) {
                    // Guarded by the INITIAL_LOAD check, so pull-to-refresh and retries are not
                    // counted as new page views.
                    ZhugeAnalytics.trackEventWithProps(R.string.zhuge_see_goods, "", goodsInfo.getGoods_id(), "", goodsInfo.getGoods_name());
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // A failed first load shows blankView, whose click retries with loadType -1.
                // Failed refreshes hide it so the content already shown stays usable.
                if (isAdded()) {
                    loadingLayout.setVisibility(View.GONE);
                    if (loadType == INITIAL_LOAD) {
                        blankView.setVisibility(View.VISIBLE);
                    } else {
                        blankView.setVisibility(View.GONE);
                    }
                    refreshLayout.refreshComplete();
                }
            }
        }, "ProductDetailFragment_getGoodsInfo");
        // Each request in this class is sent with a tag string, and the same string is registered
        // with the host activity right after.
        activity.addVolleyTag("ProductDetailFragment_getGoodsInfo");
    }

    /**
     * 读取预售状态信息
     */
    private void loadPresellState() {
        // Needs goodsInfo with a presell id, so it is called only from loadGoodsInfo's success
        // path. Whether the reply parses or not, the loading overlay, blankView and spinner are
        // cleared afterwards.
        Map<String, String> params = new HashMap<>();
        params.put("presell_id", goodsInfo.getPresell_id());
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/presell/content/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) {
                    return;
                }
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    // Parsed with a local Gson instance into preSell, which applyPresellState,
                    // onClick and the timers all read and update.
                    Gson gson = new Gson();
                    preSell = gson.fromJson(response, PreSellEntity.class);
                    if (preSell != null && goodsInfo != null) {
                        // Both objects are required, because the presale view mixes presale prices
                        // and times with goodsInfo's shop and counter prices.
                        applyPresellState();
                    }
                }
                loadingLayout.setVisibility(View.GONE);
                blankView.setVisibility(View.GONE);
                refreshLayout.refreshComplete();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isAdded()) {
                    loadingLayout.setVisibility(View.GONE);
                    blankView.setVisibility(View.GONE);
                    refreshLayout.refreshComplete();
                }
            }
        }, "ProductDetailFragment_doGetPreState");
        activity.addVolleyTag("ProductDetailFragment_doGetPreState");
    }

    /**
     * Shows the delivery-date row, swaps in the presale price, then picks the button look and
     * timers from preSell's status. The code's own labels name 10 as about to start, 20 as
     * reminders starting and 30 as buy now; 40 grays the button. Status 25 is written locally once
     * a reminder exists.
     */
    private void applyPresellState() {
        presellDateTip.setText("" + TimeFormatUtil.formatChineseMonthDay(preSell.getDeliver_time()) + "");
        presellDateLine.setVisibility(View.VISIBLE);
        presellDateTip.setVisibility(View.VISIBLE);
        // Called after the date row becomes visible, so the app bar height recomputed from visible
        // children includes it.
        adjustAppBarHeight();

        String prePrice = preSell.getPresell_price();
        // With no presale price, the shop price is shown with the struck-through counter price.
        // Otherwise the presale price replaces both and the original-price view is hidden.
        if (TextUtils.isEmpty(prePrice)) {
            priceHint.setText(getResources().getString(R.string.shop_value));
            priceText.setText(goodsInfo.getShop_price() == null ? "" : "" + goodsInfo.getShop_price());

            originalPriceText.setVisibility(View.VISIBLE);
            originalPriceText.setText(goodsInfo.getCounter_price() == null ? "" : "" + goodsInfo.getCounter_price());
        } else {
            priceHint.setText(getResources().getString(R.string.presell_price));
            priceText.setText("" + prePrice);

            originalPriceText.setVisibility(View.GONE);
        }
        // The server sends these times as strings of seconds. Integer.parseInt limits them to int
        // range before they are widened to long for the millisecond math below.
        long reserve_end_time = Integer.parseInt(preSell.getReserve_end_time());
        long start_time = Integer.parseInt(preSell.getStart_time());
        long end_time = Integer.parseInt(preSell.getEnd_time());
        switch (preSell.getStatus()) {
            case 10:
                //即将开始
                if (!reserved) {
                    addCarButton.setText("");
                    checkRemindStatus();
                } else {
                    addCarButton.setText("");
                }
                addCarLayout.setBackgroundResource(R.drawable.shop_cart_green_selector);
                // Both branches amount to local seconds plus AppConfig.lastSyncTime. For example,
                // a local clock of 1000 s with lastSyncTime -30 gives 970, and with +30 gives
                // 1030.
                long now = 0;
                if (AppConfig.lastSyncTime > 0) {
                    now = (System.currentTimeMillis() / 1000L) + AppConfig.lastSyncTime;
                } else {
                    now = (System.currentTimeMillis() / 1000L) - Math.abs(AppConfig.lastSyncTime);
                }
                if (bottomTimer != null) {
                    bottomTimer.cancel();
                }
                timerText.setVisibility(View.VISIBLE);
                // The stage-1 timer runs until reserve_end_time; its onFinish starts stage 2. If
                // the deadline has passed, the duration is zero or negative, and
                // CountDownTimer.start then calls onFinish at once, so the page jumps to the next
                // stage.
                bottomTimer = new PresellCountdown((reserve_end_time - now) * 1000L, 1000);
                bottomTimer.setStage(1);
                bottomTimer.start();
                // Runs alongside the bottom timer and drives timerText toward start_time.
                startPresellCountdown(start_time);
                break;
            case 20:
                //开始提醒
                timerText.setVisibility(View.VISIBLE);
                // Stage 2 counts to start_time, the same deadline as the stage-4 timer. When both
                // finish, each onFinish cancels bottomTimer and starts a fresh stage-3 timer, so
                // the last one to run is the one that remains.
                if (!reserved) {
                    checkRemindStatus();
                    addCarButton.setText("");
                } else {
                    addCarButton.setText("");
                }
                addCarLayout.setBackgroundResource(R.drawable.shop_cart_green_selector);
                long now1 = 0;
                if (AppConfig.lastSyncTime > 0) {
                    now1 = (System.currentTimeMillis() / 1000L) + AppConfig.lastSyncTime;
                } else {
                    now1 = (System.currentTimeMillis() / 1000L) - Math.abs(AppConfig.lastSyncTime);
                }
                if (bottomTimer != null) {
                    bottomTimer.cancel();
                }
                bottomTimer = new PresellCountdown((start_time - now1) * 1000L, 1000);
                bottomTimer.setStage(2);
                bottomTimer.start();
                startPresellCountdown(start_time);
                break;
            case 30:
                //立即购买
                timerText.setVisibility(View.GONE);
                // On sale: the countdown row is hidden and a stage-3 timer runs to end_time. When
                // it finishes, the button turns gray and the status becomes 40. No stage-4 timer
                // is started in this state.
                addCarButton.setText("");
                addCarLayout.setBackgroundResource(R.drawable.shop_cart_button_selector);
                long now2 = 0;
                if (AppConfig.lastSyncTime > 0) {
                    now2 = (System.currentTimeMillis() / 1000L) + AppConfig.lastSyncTime;
                } else {
                    now2 = (System.currentTimeMillis() / 1000L) - Math.abs(AppConfig.lastSyncTime);
                }
                if (bottomTimer != null) {
                    bottomTimer.cancel();
                }
                bottomTimer = new PresellCountdown((end_time - now2) * 1000L, 1000);
                bottomTimer.setStage(3);
                bottomTimer.start();
                break;
            case 40:
                // Ended presale: gray background and no timers, so clicks reach the "do nothing"
                // branches in onClick.
                timerText.setVisibility(View.GONE);
                addCarButton.setText("");
                addCarLayout.setBackgroundResource(R.color.content_gray);
                break;
            default:
                break;

        }
    }

    private void startPresellCountdown(long start_time) {
        // Any earlier stage-4 timer is cancelled first, so two timers never write timerText at the
        // same time after a refresh.
        if (presellTimer != null) {
            presellTimer.cancel();
            presellTimer = null;
        }
        long now = 0;
        if (AppConfig.lastSyncTime > 0) {
            now = (System.currentTimeMillis() / 1000L) + AppConfig.lastSyncTime;
        } else {
            now = (System.currentTimeMillis() / 1000L) - Math.abs(AppConfig.lastSyncTime);
        }
        // Example: start_time 500 s ahead of the synced now gives a 500,000 ms countdown that
        // ticks once a second.
        presellTimer = new PresellCountdown((start_time - now) * 1000L, 1000);
        presellTimer.setStage(4);
        presellTimer.start();
    }

    /**
     * 判断是否已添加预售提醒
     */
    private void checkRemindStatus() {
        // Asks the server whether a reminder (log_type 30) exists for this presell id. A reply of
        // "true" sets reserved and moves the local status to 25, which takes the button out of the
        // status-10 reminder branch in onClick. No error listener is passed, so a failure leaves
        // the state unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("log_type", String.valueOf(30));
        params.put("source_id", goodsInfo.getPresell_id());
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/getuipush/isreserve/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // The activity state is checked instead of isAdded; replies for a finished or
                // detached activity are ignored.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        if (response.equals("true")) {
                            reserved = true;
                            addCarButton.setText("");
                            preSell.setStatus(25);
                            addCarLayout.setBackgroundResource(R.drawable.shop_cart_green_selector);
                        }
                    }
                }
            }
        }, null, "ProductDetailFragment_doIsRemind");
        activity.addVolleyTag("ProductDetailFragment_doIsRemind");
    }

    /**
     * 绑定所有该Fragment中的点击、监听事件
     */
    private void bindListeners() {
        // The fragment is the shared click listener for these views, and onClick tells them apart
        // by id. The share and customer-service buttons are looked up only here.
        blankView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addCarButton.setOnClickListener(this);
        addCarLayout.setOnClickListener(this);
        rootView.findViewById(R.id.share_friend).setOnClickListener(this);
        rootView.findViewById(R.id.link_customer).setOnClickListener(this);

        // A pull reloads the goods record with -2, which skips analytics and hides blankView on
        // failure. It also reloads the evaluation tab, which setupFragments placed at index 1.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                /**
                 * 刷新页面
                 */
                loadGoodsInfo(-2);
                ProductEvaluationFragment evaluationFragment = (ProductEvaluationFragment) fragments.get(1);
                if (evaluationFragment != null) {
                    evaluationFragment.reload();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                /**
                 * 下拉刷新，当AppBar不滑动而内容滑动时才触发下拉刷新事件，否则直接返回false
                 */
                if (verticalOffset == 0) {
                    // Pulling is allowed only when the app bar is fully expanded and the content
                    // can scroll down. Dragging a collapsed app bar therefore scrolls it instead
                    // of starting a refresh.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
                return false;
            }
        });
        // The banner is what drives color selection: grid clicks only move the banner, and this
        // callback updates the grid highlight, selectedColorIndex and the arrival row. This works
        // because updateColors builds one banner picture per color, in the same order.
        bannerView.setBannerSelectedListener(new IProductBannerView.OnBannerSelectedListener() {
            @Override
            public void onBannerSelected(int position) {
                colorAdapter.setSelectPosition(position);
                colorAdapter.notifyDataSetChanged();
                selectedColorIndex = position;
                updateArrivalTip();
            }
        });
        colorGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bannerView.setCurrentItem(position);
            }
        });
        // Pauses the inline video when it scrolls out of view and resumes it when it comes back,
        // in portrait only. Example: a video list bottom at 900 px, a video 405 px tall and a 165
        // px minimum offset give a threshold of 1140, so an offset of -1200 pauses playback.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts as true. A resume happens only after a pause, and only if the video had
            // started playing, so scrolling never starts a video the user did not play.
            private boolean playing = true; // 是否正在播放
            private int threshold; // 指示播放界面的高度与滚动到底部之间的临界值
            private int minOffsetPx = ViewUtil.dpToPx(UIApplication.getInstance(), 55f); // 滚动到底部之后剩余的高度

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                verticalOffset = i;
                Logger.logDebug("VerticalOffset", verticalOffset + "");
                if (videoList.getVisibility() != View.GONE && videoView != null &&
                        getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    threshold = videoList.getBottom() + videoView.getHeight() - minOffsetPx;
                    int abs = Math.abs(verticalOffset);
                    if (abs > threshold && playing) {
                        videoView.pause();
                        playing = false;
                        Logger.logDebug("videoView", "pause");
                    } else if (abs < threshold && !playing) {
                        if (videoView.isStartPlaying()) {
                            videoView.play();
                            playing = true;
                            Logger.logDebug("videoView", "play");
                        }
                    }
                }
            }
        });
    }

    /**
     * Lets the host activity ask the player to return to portrait; it calls into videoView
     * directly.
     */
    public void resetVideoOrientation() {
        videoView.resetPageToPortrait();
    }

    /**
     * 初始化所有该Fragment中需要与用户交互（赋值、展示）的UI
     */
    private void initViews() {
        // Looks up views and builds the adapters over the shared lists colors, shares and
        // promotions. Later updates only clear and refill those lists, then notify the adapters.
        appBar = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        refreshLayout = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);

        bannerView = (IProductBannerView) rootView.findViewById(R.id.banner_view);
        goodsNameText = (TextView) rootView.findViewById(R.id.tv_goods_name);
        colorLabel = rootView.findViewById(R.id.tv_select_color);
        colorGrid = (UnScrollGridView) rootView.findViewById(R.id.grid_view_color);
        colorAdapter = new GoodsColorAdapter(getActivity(), colors);
        colorGrid.setAdapter(colorAdapter);
        priceHint = (TextView) rootView.findViewById(R.id.tv_goods_price_hint);
        priceText = (TextView) rootView.findViewById(R.id.tv_goods_price);
        originalPriceText = (TextView) rootView.findViewById(R.id.tv_original_price);
        // The strike-through flag is ORed into the existing paint flags, so the other text-drawing
        // flags stay as they were.
        originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置字体中线效果
        purchaseCountText = (TextView) rootView.findViewById(R.id.tv_purchase_count);
        shopDiscountLayout = (LinearLayout) rootView.findViewById(R.id.ll_shop_discount);
        freeText = (TextView) rootView.findViewById(R.id.tv_free_txt);
        giftText = (TextView) rootView.findViewById(R.id.tv_gift_info);
        shopDiscountLine = rootView.findViewById(R.id.line_shop_discount);
        goodsDiscountLayout = (LinearLayout) rootView.findViewById(R.id.ll_goods_discount);
        goodsDiscountText = (TextView) rootView.findViewById(R.id.tv_goods_discount);
        goodsDiscountLine = rootView.findViewById(R.id.line_goods_discount);
        pBeanTryText = (TextView) rootView.findViewById(R.id.tv_p_bean_try);
        UnScrollListView pBeanList = (UnScrollListView) rootView.findViewById(R.id.list_p_bean_try);
        pBeanTryAdapter = new PBeanTryAdapter(getActivity(), shares);
        pBeanList.setAdapter(pBeanTryAdapter);
        pBeanTryLine = rootView.findViewById(R.id.line_p_bean_try);

        // getPageTitle indexes this array by tab position, so it needs at least as many entries as
        // fragments holds, which is two after setupFragments.
        titles = getResources().getStringArray(R.array.product_detail_fragment_title);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.view_pager_product_detail);
        pagerAdapter = new ProductPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.indicator_product_detail);
        tabStrip.setViewPager(pager);
        // Must come after the pager adapter and tabStrip are attached, because setupFragments
        // notifies both.
        setupFragments();

        recommendPager = (UnScrollViewPager) rootView.findViewById(R.id.view_pager_recommend);
        nextButton = (ImageView) rootView.findViewById(R.id.iv_next);
        recommendLayout = rootView.findViewById(R.id.ll_recommend_layout);

        videoList = rootView.findViewById(R.id.video_list);
        fullVideoLayout = (RelativeLayout) rootView.findViewById(R.id.full_video_layout);
        // The video view is created only on API 14 and later; on older versions videoView stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            videoContainer = (RelativeLayout) videoList.findViewById(R.id.video_layout);
            videoView = new PBAVideoView(getActivity());
            // A 16:9 height taken from the screen width; for example, a width of 1080 gives 1080 /
            // 640 × 360 = 607.5, truncated to 607.
            int videoHeight = (int) (UIApplication.ScreenWidth / 640.0 * 360.0);
            videoContainer.addView(videoView);
            videoView.resetLayoutParams(UIApplication.ScreenWidth, videoHeight);
        }
        // Hidden until updateVideos finds at least one video. Other code skips video handling
        // while it is GONE.
        videoList.setVisibility(View.GONE);

        addCarButton = (TextView) rootView.findViewById(R.id.product_add_car_btn_bottom);
        addCarLayout = (LinearLayout) rootView.findViewById(R.id.product_add_car_layout);
        presellDateTip = (TextView) rootView.findViewById(R.id.presell_date_tip);
        presellDateLine = rootView.findViewById(R.id.line_presell_date_tip);
        timerText = (TextView) rootView.findViewById(R.id.integration_tv_timer_bottom);
        // One shared loading dialog, shown before cart adds and reminder submissions and dismissed
        // in their callbacks.
        loadDialog = new LoadDialog(getActivity(), R.style.loading_dialog_themes);
        buyButton = (TextView) rootView.findViewById(R.id.product_buy_btn_bottom);
        buyButton.setOnClickListener(this);
        initPromotionList();
    }

    /**
     * 初始化promotionAdapter
     */
    private void initPromotionList() {
        // The adapter wraps the promotions list, which updatePromotions refills and buyNow passes
        // to checkout.
        UnScrollListView promotionList = (UnScrollListView) rootView.findViewById(R.id.list_promotion);
        promotionAdapter = new AdapterPromotion(getActivity(), promotions);
        promotionList.setAdapter(promotionAdapter);
    }

    /**
     * Moves videoView between the inline container and the full-screen layout when the orientation
     * changes; nothing happens when no video is shown. Landscape sets the fullscreen window flag,
     * asks the host to hide its chrome (GONE) and sizes the player to the screen. Portrait
     * reverses each step and restores the 16:9 inline size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoList.getVisibility() == View.GONE) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().getDecorView().invalidate();
            int screenWidth = (int) ViewUtil.getScreenWidth(getActivity());
            int screenHeight = (int) ViewUtil.getScreenHeight(getActivity());
            ((ProductInfoActivity) getActivity()).onRotationScreen(View.GONE);
            videoView.setBackgroundColor(getResources().getColor(R.color.pba_color_black));
            fullVideoLayout.setVisibility(View.VISIBLE);
            // A view may have only one parent, so the inline container is emptied before the
            // player is added to the full-screen layout. The portrait branch does the reverse.
            videoContainer.removeAllViews();
            fullVideoLayout.addView(videoView);
            videoView.resetLayoutParams(screenWidth, screenHeight);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            ((ProductInfoActivity) getActivity()).onRotationScreen(View.VISIBLE);
            videoView.setBackgroundColor(getResources().getColor(R.color.transparent));
            fullVideoLayout.setVisibility(View.GONE);
            fullVideoLayout.removeAllViews();
            int videoHeight = (int) (UIApplication.ScreenWidth / 640.0 * 360.0);
            videoContainer.addView(videoView);
            videoView.resetLayoutParams(UIApplication.ScreenWidth, videoHeight);
        }
    }

    /**
     * 刷新界面UI
     */
    private void refreshViews() {
        // Order matters: updateColors refills colors before updateBuyButton reads colors and
        // selectedColorIndex. The app bar height is recomputed in a posted runnable, so it runs
        // after the visibility changes made here.
        updateColors();
        updatePrice();
        updateRelationShare();
        updateRelationGoods();
        updateVideos();
        updateBuyButton();
        updatePictures();
        updatePromotions();
        appBar.post(new Runnable() {
            @Override
            public void run() {
                adjustAppBarHeight();
            }
        });
    }

    /**
     * WIFI 环境下自动播放
     */
    private void autoPlayVideo() {
        // Starts playback automatically only on Wi-Fi and only when the video section is visible.
        if (videoList.getVisibility() == View.GONE || !NetworkUtils.isWifiConnected(getActivity())) {
            return;
        }
        videoView.openVideo();
    }

    private void updateVideos() {
        // All videos are copied into videoBeans, but only the first one's thumbnail and link are
        // loaded into the player.
        List<VideoBean> videos = goodsInfo.getVideo_url();
        if (videos == null || videos.isEmpty()) {
            videoList.setVisibility(View.GONE);
        } else {
            videoList.setVisibility(View.VISIBLE);
            videoBeans.clear();
            videoBeans.addAll(videos);
            videoView.setVideoThumImg(videoBeans.get(0).getIcon());
            videoView.setVideoPath(videoBeans.get(0).getLink());
            autoPlayVideo();
        }
    }

    /**
     * Paging is enabled only for more than three related items; five items can be swiped, three
     * cannot. The adapter is created once over relationGoods; later refreshes refill that list and
     * notify it.
     */
    private void updateRelationGoods() {
        List<RelationGoodsEntity> relativeGoods = goodsInfo.getRelationgoods();
        if (relativeGoods == null || relativeGoods.isEmpty()) {
            recommendLayout.setVisibility(View.GONE);
            recommendPager.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendPager.setVisibility(View.VISIBLE);
            if (relationGoods == null) {
                relationGoods = new ArrayList<>();
            }
            if (relativeGoods.size() > 3) {
                recommendPager.setScanScroll(true);
            } else {
                recommendPager.setScanScroll(false);
            }
            relationGoods.clear();
            relationGoods.addAll(relativeGoods);
            if (recommendAdapter == null) {
                recommendAdapter = new HotRecommendPagerAdapter(getActivity(), relationGoods);
                recommendPager.setAdapter(recommendAdapter);
                recommendPager.setOffscreenPageLimit(3);
            } else {
                recommendAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With an active promotion, the hint is the promotion title (or the default active-price
     * string), the main price is the promotion price (or the shop price), and the shop price is
     * struck through. Without one, the shop price is the main price and the counter price is
     * struck through.
     */
    private void updatePrice() {
        GoodPriceEntity promotion = goodsInfo.getPromotion();
        if (promotion != null) {
            priceHint.setText(promotion.getTitle() == null ? getResources().getString(R.string.active_price) : promotion.getTitle());
            priceText.setText(promotion.getPrice() == null ? goodsInfo.getShop_price() : "" + promotion.getPrice());

            originalPriceText.setVisibility(View.VISIBLE);
            originalPriceText.setText(goodsInfo.getShop_price() == null ? "" : "" + goodsInfo.getShop_price());
        } else {
            priceHint.setText(getResources().getString(R.string.shop_value));
            priceText.setText(goodsInfo.getShop_price() == null ? "" : "" + goodsInfo.getShop_price());

            originalPriceText.setVisibility(View.VISIBLE);
            originalPriceText.setText(goodsInfo.getCounter_price() == null ? "" : "" + goodsInfo.getCounter_price());
        }
        goodsNameText.setText(goodsInfo.getGoods_name() == null ? "" : goodsInfo.getGoods_name());

        // The conditional covers the whole concatenation, so a null buy count shows empty text
        // instead of the suffix alone.
        purchaseCountText.setText(goodsInfo.getBuycount() == null ? "" : goodsInfo.getBuycount() +
                getResources().getString(R.string.buy_num_hint));

        // The gift row and its divider appear only when gift info is non-empty.
        String giftinfo = goodsInfo.getGiftinfo();
        if (TextUtils.isEmpty(giftinfo)) {
            goodsDiscountLayout.setVisibility(View.GONE);
            goodsDiscountLine.setVisibility(View.GONE);
        } else {
            goodsDiscountLayout.setVisibility(View.VISIBLE);
            goodsDiscountLine.setVisibility(View.VISIBLE);
            goodsDiscountText.setText(giftinfo);

        }
    }

    /**
     * Returns early when the record has no promotions, so the list from the previous load stays
     * shown in that case.
     */
    private void updatePromotions() {
        if (goodsInfo == null || goodsInfo.getPromotion_data() == null || goodsInfo.getPromotion_data().size() <= 0) {
            return;
        }
        promotions.clear();
        promotions.addAll(goodsInfo.getPromotion_data());
        promotionAdapter.notifyDataSetChanged();
    }

    /**
     * Without colors, the banner shows the goods' own outside views and the selector is hidden.
     * With colors, the banner gets one picture per color in list order, which keeps banner
     * position equal to color index.
     */
    private void updateColors() {
        List<Goods_Color> goods_colors = goodsInfo.getGoods_colors();
        if (goods_colors == null || goods_colors.isEmpty()) {
            colorLabel.setVisibility(View.GONE);
            colorGrid.setVisibility(View.GONE);
            bannerView.notifyDataSetChanged(goodsInfo.getOutside_view());
        } else {
            List<String> pictures = new ArrayList<>();
            for (Goods_Color color : goods_colors) {
                pictures.add(color.getOutside_view());
            }
            bannerView.notifyDataSetChanged(pictures);
            colors.clear();
            colors.addAll(goods_colors);
            // Column count depends only on the first color's name: longer than 4 characters gives
            // 2 columns, otherwise 3. For example, "Red" gives 3 columns.
            if (goods_colors.get(0).getColor_name().length() > 4) {
                colorGrid.setNumColumns(2);
            } else {
                colorGrid.setNumColumns(3);
            }
            colorAdapter.notifyDataSetChanged();
            // 颜色数量为1时，选择框和“选择颜色”字样不显示
            if (goods_colors.size() > 1) {
                // A single color still fills the banner and colors list, but its selector and
                // label are hidden (count > 1 is required to show them).
                colorLabel.setVisibility(View.VISIBLE);
                colorGrid.setVisibility(View.VISIBLE);
            } else {
                colorLabel.setVisibility(View.GONE);
                colorGrid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The list and its heading appear only when related shares exist. The heading text falls back
     * to empty when the record has none.
     */
    private void updateRelationShare() {
        List<Share> relationshare = goodsInfo.getRelationshare();
        if (relationshare == null || relationshare.isEmpty()) {
            pBeanTryText.setVisibility(View.GONE);
            pBeanTryLine.setVisibility(View.GONE);
        } else {
            pBeanTryLine.setVisibility(View.VISIBLE);
            pBeanTryText.setVisibility(View.VISIBLE);
            pBeanTryText.setText(goodsInfo.getRelation_share_txt() == null ? "" : goodsInfo.getRelation_share_txt());
            shares.clear();
            shares.addAll(relationshare);
            pBeanTryAdapter.notifyDataSetChanged();
        }
    }

    private void updatePictures() {
        // The cast requires getPicture_desc to hand back an ArrayList. The pictures tab sits at
        // index 0, as placed by setupFragments.
        ArrayList<String> strings = (ArrayList<String>) goodsInfo.getPicture_desc();
        ProductPictureFragment pictureFragment = (ProductPictureFragment) fragments.get(0);
        if (pictureFragment != null) {
            pictureFragment.refreshPictures(strings);
        }
    }

    private void setupFragments() {
        // Insertion order fixes the tab positions: 0 is pictures and 1 is evaluations, matching
        // the indices used by updatePictures and the refresh handler.
        Fragment pictureFragment = ProductPictureFragment.newInstance(null);
        Fragment evaluationFragment = ProductEvaluationFragment.newInstance(goodsId);
        fragments.add(pictureFragment);
        fragments.add(evaluationFragment);
        pagerAdapter.notifyDataSetChanged();
        tabStrip.notifyDataSetChanged();
    }

    /**
     * 构建分享数据和内容
     */
    private ShareDialog buildShareDialog() {
        // Builds the four share entries once and caches them in shareItems. Their ids are "0" to
        // "3", matching each entry's position in the icon array.
        if (shareItems == null) {
            shareItems = new ArrayList<>();
            // 准备分享的图标
            int[] images = new int[]{R.drawable.more_weixin, R.drawable.more_circlefriends,
                    R.drawable.more_weibo, R.drawable.more_zone};
            // 准备分享的文字
            List<String> imageNames = new ArrayList<>();
            imageNames.add("");
            imageNames.add("");
            imageNames.add("");
            imageNames.add("");
            int length = images.length;
            // 生成分享数据
            for (int i = 0; i < length; i++) {
                MineListEntity dataItem = new MineListEntity();
                dataItem.setId(String.valueOf(i));
                dataItem.setName(imageNames.get(i));
                dataItem.setUrl(images[i]);
                shareItems.add(dataItem);
            }
        }

        ShareDialog shareDialog = new ShareDialog(getActivity(), shareItems);

        if (goodsInfo != null) {
            /**
             * 设置分享内容
             */
            String image = goodsInfo.getList_picture();
            String title = goodsInfo.getGoods_name();
            String descriable = goodsInfo.getSimple_desc();
            String shareUrl = "" + goodsId + ".html";
            // Returns null after a toast when the list picture, name or short description is
            // empty; onClick checks for null before showing the dialog.
            if (TextUtils.isEmpty(image) || TextUtils.isEmpty(title) || TextUtils.isEmpty(descriable)) {
                ToastUtils.showShortToast("");
                shareDialog = null;
            } else {
                shareDialog.setShareData(image, title, descriable, shareUrl);
            }
        }
        return shareDialog;
    }

    /**
     * 调整AppBar的高度
     */
    private void adjustAppBarHeight() {
        // Sums the measured heights of the visible children and sets that as the app bar height.
        // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural size. Example:
        // children of 600 and 200 px plus a GONE row give 800.
        int count = appBar.getChildCount();
        int height = 0;
        for (int i = 0; i < count; i++) {
            View child = appBar.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            } else {
                child.measure(0, 0);
                height += child.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        layoutParams.height = height;
        appBar.setLayoutParams(layoutParams);
    }

    /**
     * 预售：点击提醒按钮提交提醒信息
     */
    private void submitRemind() {
        // Registers a presale reminder with the same log_type (30) that checkRemindStatus queries.
        // On success the local status becomes 25, which blocks the status-10 branch in onClick
        // from submitting again; reserved itself is not set here.
        Map<String, String> params = new HashMap<>();
        params.put("log_type", "30");
        params.put("source_id", goodsInfo.getPresell_id());
        VolleyManager.getInstance().postWithListener("http://app.shop.example/api/getuipush/reservelog/", params, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            loadDialog.dismiss();
                            addCarButton.setText("");
                            buyButton.setVisibility(View.GONE);
                            preSell.setStatus(25);
                            addCarLayout.setBackgroundResource(R.drawable.shop_cart_green_selector);
                            // The toast uses remindMessage, which the StringCallback below stores
                            // from its own response; when it is empty, a fixed text is shown.
                            ToastUtils.showShortToast(TextUtils.isEmpty(remindMessage) ? "" : remindMessage);
                            ZhugeAnalytics.trackEventWithProps(R.string.zhuge_remind_goods, "", goodsInfo.getPresell_id(), "", goodsInfo.getGoods_name());
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            loadDialog.dismiss();
                            // Shows the server's error message, or a fixed network-failure text
                            // when there is none.
                            ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                        }
                    }
                }, "ProductDetailFragment_doRemind",
                new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            remindMessage = response;
                        }
                    }
                });
        activity.addVolleyTag("ProductDetailFragment_doRemind");
    }

    /**
     * 普通商品：更新到货提醒状态
     */
    private void updateArrivalTip() {
        // Ordinary goods only. A selected color with zero store and a known arrival time reuses
        // the presale date row to show the expected arrival. The buy buttons are then re-evaluated
        // for the same color.
        if (goodsInfo.getIs_presell() == 1 || colors.isEmpty()) {
            return;
        }
        Goods_Color currentColor = colors.get(selectedColorIndex);
        if ("0".equals(currentColor.getStore()) && !TextUtils.isEmpty(currentColor.getArrival_time())) {
            presellDateTip.setVisibility(View.VISIBLE);
            presellDateLine.setVisibility(View.VISIBLE);
            presellDateTip.setText("预计到货时间：" + formatArrivalDate(currentColor.getArrival_time()));
        } else {
            presellDateTip.setVisibility(View.GONE);
            presellDateLine.setVisibility(View.GONE);
        }
        updateBuyButton();
    }

    private String formatArrivalDate(String arrival_time) {
        // The arrival time is a seconds string; it is trimmed, parsed and multiplied by 1000 for
        // Date. For example, " 120 " becomes 120,000 ms.
        int i = Integer.valueOf(arrival_time.trim());
        long mOldMillis = i * 1000L;
        Date date = new Date(mOldMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * 更新购买按钮状态
     */
    private void updateBuyButton() {
        // Presale goods are skipped here because applyPresellState and the timers own the button.
        // Checks run in order: a color status of "20" disables everything, then empty or zero
        // store selects the arrival-reminder or sold-out look, otherwise both buttons are enabled.
        if (goodsInfo.getIs_presell() == 1) {
            return;
        }
        if (colors.size() > 0) {
            Goods_Color currentColor = colors.get(selectedColorIndex);
            if (currentColor != null && !TextUtils.isEmpty(currentColor.getStatus()) && currentColor.getStatus().equals("20")) {
                addCarButton.setText("");
                buyButton.setVisibility(View.GONE);
                addCarLayout.setBackgroundResource(R.color.content_gray);
                return;
            }
            // && binds tighter than ||, so this reads as (color non-null and store empty) or
            // (color non-null and store "0").
            if (currentColor != null && TextUtils.isEmpty(currentColor.getStore()) || currentColor != null && "0".equals(currentColor.getStore())) {
                if (!TextUtils.isEmpty(currentColor.getArrival_time())) {
                    addCarLayout.setBackgroundResource(R.color.pba_color_green);
                    // Green means an arrival reminder can be set. checkNoticeSet then decides
                    // whether the button registers one or shows it as already set.
                    checkNoticeSet(currentColor.getArrival_id());
                } else {
                    addCarLayout.setBackgroundResource(R.color.content_gray);
                    addCarButton.setTextColor(Color.WHITE);
                    addCarButton.setText("");
                    buyButton.setVisibility(View.GONE);
                    // Rebinding the fragment as listener undoes any reminder listeners that
                    // checkNoticeSet installed for an earlier color.
                    addCarLayout.setOnClickListener(this);
                    addCarButton.setOnClickListener(this);
                }
            } else {
                addCarLayout.setBackgroundResource(R.drawable.shop_cart_button_selector_new);
                addCarButton.setText("");
                buyButton.setVisibility(View.VISIBLE);
                addCarLayout.setOnClickListener(this);
                addCarButton.setOnClickListener(this);
            }
        } else {
            // Without colors, the decision rests only on total_store: anything other than empty or
            // "0" counts as in stock.
            if (!TextUtils.isEmpty(goodsInfo.getTotal_store()) && !goodsInfo.getTotal_store().equals("0")) {
                addCarLayout.setBackgroundResource(R.drawable.shop_cart_button_selector_new);
                addCarButton.setText("");
                buyButton.setVisibility(View.VISIBLE);
            } else {
                addCarLayout.setBackgroundResource(R.color.content_gray);
                addCarButton.setText("");
                addCarButton.setTextColor(Color.WHITE);
                buyButton.setVisibility(View.GONE);
                if (!colors.isEmpty() && !TextUtils.isEmpty(colors.get(selectedColorIndex).getArrival_time())) {
                    addCarLayout.setBackgroundResource(R.color.pba_color_green);
                    addCarButton.setTextColor(Color.WHITE);
                    addCarButton.setText("");
                    buyButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 普通商品：检测是否已设置到货提醒
     *
     * @param arrivalId 到货提醒ID
     */
    private void checkNoticeSet(final String arrivalId) {
        // Asks whether an arrival reminder (log_type 40) exists for this arrival id. If it does,
        // both views lose their listeners. If not, their listeners are replaced by ones that call
        // setNotice, overriding onClick for these views until updateBuyButton rebinds them.
        Map<String, String> params = new HashMap<>();
        params.put("source_id", arrivalId);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/getuipush/isreserve/log_type/40/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if ("true".equals(response)) {
                    addCarButton.setText("已经添加到货提醒");
                    buyButton.setVisibility(View.GONE);
                    addCarLayout.setOnClickListener(null);
                    addCarButton.setOnClickListener(null);
                } else {
                    addCarButton.setText("");
                    buyButton.setVisibility(View.GONE);
                    addCarLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setNotice(arrivalId);
                        }
                    });
                    addCarButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setNotice(arrivalId);
                        }
                    });
                }
            }
        }, null, "ProductDetailFragment_doIsSetNotice");
        activity.addVolleyTag("ProductDetailFragment_doIsSetNotice");
    }

    /**
     * 普通商品：设置到货提醒
     *
     * @param sourceId 到货提醒ID
     */
    private void setNotice(String sourceId) {
        // Uses its own loading dialog rather than the shared one. Success updates the button text,
        // hides the buy button and shows a confirmation tip; failure only closes the dialog.
        final LoadDialog dialog = new LoadDialog(getActivity());
        dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("source_id", sourceId);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/getuipush/reservelog/log_type/40/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        addCarButton.setText("已经添加到货提醒");
                        buyButton.setVisibility(View.GONE);
                        dialog.dismiss();
                        showNoticeTip();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        dialog.dismiss();
                    }
                }, "ProductDetailFragment_doSetNotice");
        activity.addVolleyTag("ProductDetailFragment_doSetNotice");
    }

    /**
     * 普通商品：显示设置到货提醒后的操作提示
     */
    private void showNoticeTip() {
        // A type-1 tip dialog whose confirm button just closes it.
        final TipDialog dialog = new TipDialog(getActivity());
        dialog.setType(1);
        dialog.setTip("添加到货提醒成功，到货将推送消息提醒～");
        dialog.setSureListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 加入购物车
     *
     * @param bnGoodsId
     */
    private void addToCart(String bnGoodsId) {
        // Adds one unit of the chosen color variant, identified by its bn_goods_id. Success tells
        // the host the cart count changed, tracks an analytics event and posts a GoodsList event
        // on EventBus. Failure shows the server message, if any, and reloads the goods with -2, so
        // stock and buttons reflect the server without showing blankView.
        Map<String, String> params = new HashMap<>();
        params.put("bn_goods_id", bnGoodsId);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/cart/autoincr/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) {
                    return;
                }
                loadDialog.dismiss();
                ToastUtils.showShortToast("已加入购物车了,请及时结算");

                ProductInfoActivity activity = (ProductInfoActivity) getActivity();
                if (activity != null) {
                    activity.setCarNumChanged(1, 0);
                }
                if (goodsInfo != null) {
                    /**
                     * 诸葛IO统计：添加购物车事件
                     */
                    ZhugeAnalytics.trackEventWithProps(R.string.zhuge_add_shop_cart, "", goodsInfo.getGoods_id(), "", goodsInfo.getGoods_name());
                    EventBus.getDefault().post(new GoodsList());
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                loadDialog.dismiss();
                String msg = error.getErrMsg();
                if (!TextUtils.isEmpty(msg))
                    ToastUtils.showShortToast(msg);

                loadGoodsInfo(-2);
            }
        }, "ProductDetailFragment_add2Car");
        activity.addVolleyTag("ProductDetailFragment_add2Car");
    }

    /**
     * 展示选择购买数量的对话框
     */
    private void showNumberDialog() {
        // Created once and reused. The chosen quantity goes straight to buyNow.
        if (numberDialog == null) {
            numberDialog = new ChangeGoodsNumberDialog(activity, new ChangeGoodsNumberDialog.OnNumberChangeListener() {
                @Override
                public void onNumberChanged(int number) {
                    buyNow(number);
                }
            });
        }
        numberDialog.show();
    }

    /**
     * 直接结算
     */
    private void buyNow(int number) {
        // Builds a single-item order (type "1") for PayActivity from goodsInfo and the selected
        // color's variant id, picture and name. Color fields are filled only when colors exist.
        // Integer.valueOf requires is_wallet, and goods_ramain when present, to be numeric
        // strings.
        if (goodsInfo != null) {
            List<GoodsList> list = new ArrayList<>();
            GoodsList goodsList = new GoodsList();
            goodsList.setGoods_id(goodsInfo.getGoods_id());
            goodsList.setGoods_num(String.valueOf(number));
            if (colors != null && !colors.isEmpty()) {
                goodsList.setBn_goods_id(colors.get(selectedColorIndex).getBn_goods_id());
            }
            String lastString = "";
            if (goodsInfo.getGoods_colors() != null && !goodsInfo.getGoods_colors().isEmpty()) {
                lastString = goodsInfo.getGoods_colors().get(selectedColorIndex).getOutside_view();
            }
            goodsList.setAdvertising_photo(lastString);
            goodsList.setGoods_name(goodsInfo.getGoods_name());
            goodsList.setGoods_price(goodsInfo.getGoods_price());
            goodsList.setGoods_detail_pic(goodsInfo.getGoods_detail_pic());
            goodsList.setGoods_list_pic(goodsInfo.getGoods_list_pic());
            goodsList.setBargain_max(goodsInfo.getBargain_max());
            String colorName = "";
            if (goodsInfo.getGoods_colors() != null && !goodsInfo.getGoods_colors().isEmpty()) {
                colorName = goodsInfo.getGoods_colors().get(selectedColorIndex).getColor_name();
            }
            goodsList.setColor_name(colorName);
            goodsList.setIs_freight(goodsInfo.getIs_freight());
            goodsList.setIs_point(goodsInfo.getIs_point());
            goodsList.setIs_wallet(Integer.valueOf(goodsInfo.getIs_wallet()));
            goodsList.setEffective_end_time(goodsInfo.getEffective_end_time());
            goodsList.setStatus(goodsInfo.getStatus());
            goodsList.setTotal_store(goodsInfo.getTotal_store());
            goodsList.setShop_price(goodsInfo.getShop_price());
            goodsList.setPromotion_data(promotions);
            //商品类型
            goodsList.setType("1");
            if (!TextUtils.isEmpty(goodsInfo.getGoods_ramain())) {
                goodsList.setGoods_ramain(Integer.valueOf(goodsInfo.getGoods_ramain()));
            }
            if (goodsInfo.getOutside_view() != null && goodsInfo.getOutside_view().size() > 0) {
                goodsList.setOutside_view(goodsInfo.getOutside_view().get(0));
            }

            list.add(goodsList);
            Intent intent = new Intent(activity, PayActivity.class);
            // putExtra needs a Serializable, and ArrayList is one; each GoodsList element must be
            // serializable as well.
            intent.putExtra("select_goods_list", (Serializable) list);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Every shared click lands here. Views whose listeners checkNoticeSet replaced no longer
        // reach this method.
        switch (v.getId()) {
            case R.id.blank_view:
                // Retrying from the blank view shows the loading overlay and reloads with -1.
                blankView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadGoodsInfo(-1);
                break;
            case R.id.link_customer:
                // Opens the customer-service chat only after the host confirms the user is logged
                // in.
                if (((ProductInfoActivity) getActivity()).doIsLogin()) {
                    com.taobao.openimui.CustomerServiceLauncher.getInstance().startDefaultChat(getActivity());
                }
                break;
            case R.id.share_friend:
                if (goodsInfo != null) {
                    ShareDialog shareDialog = buildShareDialog();
                    if (shareDialog != null) {
                        shareDialog.showPopupAtBottom(rootView.findViewById(R.id.rl_product_detail_main));
                    }
                }
                break;
            case R.id.product_add_car_btn_bottom:
                if (goodsInfo != null && ((ProductInfoActivity) getActivity()).doIsLogin()) {
                    // Requires loaded goods and a logged-in user. A missing or zero total store
                    // blocks every path, presale included. Presale status 30 goes to presale
                    // checkout, and status 10 without a reminder submits one. Statuses 25, 35, 40
                    // and any other presale state do nothing; ordinary goods add the selected
                    // color to the cart.
                    if (TextUtils.isEmpty(goodsInfo.getTotal_store()) || goodsInfo.getTotal_store().equals("0")) {
                        ToastUtils.showShortToast("商品暂时缺货");
                    } else if (preSell != null && preSell.getStatus() == 30) {
                        // The presale order is sent as type "6" with a fixed quantity of 1, no
                        // point deduction, the presale price as the final payment and end_time as
                        // its expiry.
                        GoodsList goodsList = preSell.getGoods_info();

                        goodsList.setBn_goods_id(preSell.getBn_goods_id());
                        String lastString = "";
                        if (goodsInfo.getGoods_colors() != null && !goodsInfo.getGoods_colors().isEmpty()) {
                            lastString = goodsInfo.getGoods_colors().get(selectedColorIndex).getOutside_view();
                        }
                        goodsList.setAdvertising_photo(lastString);
                        goodsList.setFinally_pay(preSell.getPresell_price());//预售支付价

                        goodsList.setType("6");//商品类型
                        goodsList.setExpires(preSell.getEnd_time());//预售截止时间

                        goodsList.setGoods_num("1");//预售默认数量是1
                        goodsList.setIs_point("0"); //预售商品是否能抵扣

                        Navigator.startActivityIfNetworkAvailable(getActivity(), PayActivity.class, "", preSell);
                        /**
                         * 诸葛IO统计：预售商品开抢事件
                         */
                        ZhugeAnalytics.trackEventWithProps(R.string.zhuge_panic_goods, "", preSell.getBn_goods_id(), "", preSell.getGoods_info().getGoods_name());
                    } else if (preSell != null && preSell.getStatus() == 10 && !reserved) {
                        //即将开始
                        loadDialog.show();
                        // Status 10 with no reminder yet: the shared loading dialog stays up until
                        // submitRemind's callback dismisses it.
                        submitRemind();
                    } else if (preSell != null && (preSell.getStatus() == 25 || preSell.getStatus() == 35
                            || preSell.getStatus() == 40)) {
                        // 不做处理
                    } else if (preSell != null) {
                        // 其他预售状态不做处理
                    } else {
                        if (colors.isEmpty()) {
                            ToastUtils.showShortToast("出错了哦!请刷新下再试！");
                        } else {
                            loadDialog.show();
                            // The selected color's variant id is what gets added; an empty color
                            // list shows a refresh hint instead.
                            addToCart(colors.get(selectedColorIndex).getBn_goods_id());
                        }
                    }
                }
                break;
            case R.id.product_buy_btn_bottom:
                // Opens the quantity dialog, whose choice leads to buyNow and direct checkout.
                showNumberDialog();
                break;
            case R.id.iv_next:
                // Advances the related-items pager one page; ViewPager clamps the index at the
                // last page.
                recommendPager.setCurrentItem(recommendPager.getCurrentItem() + 1);
                break;
        }
    }

    @Override
    public void onPause() {
        // The video is paused whenever the fragment stops being in the foreground.
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player and cancels both timers, so no tick or finish callback touches views
        // after destruction.
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        if (bottomTimer != null) {
            bottomTimer.cancel();
        }
        if (presellTimer != null) {
            presellTimer.cancel();
        }
    }

    /**
     * A CountDownTimer whose stage decides what its callbacks do. Stage 1 ends the reminder window
     * and starts stage 2. Stages 2 and 4 open sales (status 30) and start stage 3. Stage 3 closes
     * the sale (status 40). Only stage 4 writes to timerText.
     */
    class PresellCountdown extends CountDownTimer {
        private int stage;

        /**
         * Must be called before start, because both callbacks read stage; the default 0 matches no
         * case and does nothing.
         */
        public void setStage(int stage) {
            this.stage = stage;
        }

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public PresellCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Splits the remaining seconds into hours, minutes and seconds. Example: 93,784 s gives
         * hour "26", minute "3", second "4" and day 1. Since day is not above 1, it shows
         * 26:03:04; day text is used only from 48 hours up.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            long mill = millisUntilFinished / 1000L;//秒
            String hour = "" + mill / 3600L;
            String minute = "" + mill % 3600L / 60L;
            String second = "" + mill % 60L;
            int day = Integer.parseInt(hour) / 24;

            if (day > 1) {
                if (stage == 4) {
                    timerText.setText("" + day + "");
                }
            } else {
                if (hour.length() == 1) {
                    // Adding the int 0 to a String concatenates, so "5" becomes "05". Hours stay
                    // below 48 in this branch, so they never exceed two digits.
                    hour = 0 + hour;
                }
                if (minute.length() == 1) {
                    minute = 0 + minute;
                }
                if (second.length() == 1) {
                    second = 0 + second;
                }
                if (stage == 4) {
                    timerText.setText("  " + hour + ":  " + minute + ":  " + second);
                }
            }
        }

        /**
         * Each stage hands off to the next. It updates the button look and preSell's status, which
         * onClick reads, then starts a new bottomTimer for the following deadline when there is
         * one.
         */
        @Override
        public void onFinish() {
            switch (stage) {
                case 1://提醒结束，进入提醒开始
                    addCarButton.setText("");
                    addCarLayout.setBackgroundResource(R.drawable.shop_cart_green_selector);
                    // Status 25 means the reminder window has closed, so the status-10 reminder
                    // branch in onClick no longer applies.
                    preSell.setStatus(25);
                    if (bottomTimer != null) {
                        bottomTimer.cancel();
                    }
                    // 获取倒计时结束时间
                    long start_time = Integer.parseInt(preSell.getStart_time());
                    long now = 0;
                    if (AppConfig.lastSyncTime > 0) {
                        now = (System.currentTimeMillis() / 1000L) + AppConfig.lastSyncTime;
                    } else {
                        now = (System.currentTimeMillis() / 1000L) - Math.abs(AppConfig.lastSyncTime);
                    }
                    bottomTimer = new PresellCountdown((start_time - now) * 1000L, 1000);
                    bottomTimer.setStage(2);
                    bottomTimer.start();
                    break;
                case 2:
                case 4:
                    addCarButton.setText("");
                    addCarLayout.setBackgroundResource(R.drawable.shop_cart_button_selector);
                    timerText.setVisibility(View.GONE);
                    // Status 30 sends the next click on the cart button to presale checkout.
                    preSell.setStatus(30);
                    if (bottomTimer != null) {
                        bottomTimer.cancel();
                    }
                    // 获取倒计时结束时间
                    long end_time = Integer.parseInt(preSell.getEnd_time());
                    long now1 = 0;
                    if (AppConfig.lastSyncTime > 0) {
                        now1 = (System.currentTimeMillis() / 1000L) + AppConfig.lastSyncTime;
                    } else {
                        now1 = (System.currentTimeMillis() / 1000L) - Math.abs(AppConfig.lastSyncTime);
                    }
                    bottomTimer = new PresellCountdown((end_time - now1) * 1000L, 1000);
                    bottomTimer.setStage(3);//进入结束阶段
                    bottomTimer.start();
                    break;
                case 3:
                    addCarButton.setText("");
                    addCarLayout.setBackgroundResource(R.color.content_gray);
                    // Status 40 ends the sale; onClick does nothing for it, and no further timer
                    // is started.
                    preSell.setStatus(40);
                    timerText.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 自定义ProductDetailFragment模块的页面控件适配器
     */
    class ProductPagerAdapter extends FragmentPagerAdapter {
        /**
         * Serves tabs straight from fragments and titles. POSITION_NONE makes ViewPager re-query
         * every page on notifyDataSetChanged, which setupFragments relies on once it has filled
         * the list.
         */
        public ProductPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


}
