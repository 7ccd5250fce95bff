/*
 * Shows a product detail page: a scrolling list whose header holds the image pager, colour grid,
 * prices and buy buttons, and whose rows are the product's description pictures. onCreate inflates
 * the layout once, requests the goods content, and starts a ten-second poll that fetches it again
 * only to refresh the buy buttons. For a presale item a second request loads presale data, and
 * PresellCountDownTimer instances move the buttons through reservation, upcoming, rush and
 * sold-out as server-adjusted deadlines pass. The bottom button's click then reserves, opens
 * payment, or adds the selected colour to the cart, depending on that state. Several network
 * callbacks check destroyed before touching views, and onDestroy cancels the timers and frees
 * cached bitmaps.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.pba.ProductImageActivity;
import com.android.pba.ProductInfoActivity;
import com.android.pba.R;
import com.android.pba.UIApplication;
import com.android.pba.dialog.ConfirmDialog3;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.GoodsColorAdapter;
import com.android.pba.adapter.ImageViewPager;
import com.android.pba.adapter.ParamsAdapter;
import com.android.pba.json.CartManager;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.GoodPriceEntity;
import com.android.pba.entity.GoodsInfo;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Goods_Color;
import com.android.pba.entity.Goods_Index;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.PreSellEntity;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.Constants;
import com.android.pba.util.CustomerServiceHelper;
import com.android.pba.util.DateUtil;
import com.android.pba.util.DateUtil2;
import com.android.pba.util.LogUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.PictureAdapter;
import com.android.pba.view.ShareDialog;
import com.android.pba.wxapi.WXPayEntryActivity;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.l;
import com.github.volley_examples.toolbox.GsonRequest;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 商品详情页面
 */
public class MerchandiseInfoFragment_new extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        GoodsColorAdapter.OnColorSelectedListener, CartManager.OnConfirmListener,
        LoadMoreListView.OnRefreshListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2 {

    public static final String TAG = MerchandiseInfoFragment_new.class.getSimpleName();

    /**
     * goods color data list
     */
    private List<Goods_Color> colors = new ArrayList<Goods_Color>();

    /**
     * product image pager data list
     */
    private List<String> imageUrls = new ArrayList<String>();

    /**
     * product picture and content data list
     */
    private List<String> pictureUrls = new ArrayList<String>();

    /**
     * param list
     */
    private List<Goods_Index> params = new ArrayList<Goods_Index>();

    /**
     * root view
     */
    private View rootView;

    /**
     * goods color grid view
     */
    private UnScrollGridView colorGrid;

    /**
     * product image pager
     */
    private ViewPager productViewPager;

    /**
     * goods info
     */
    private GoodsInfo goodsInfo;

    /**
     * id of product
     */
    private String goodsId;

    /**
     * color adapter
     */
    private GoodsColorAdapter colorAdapter;

    /**
     * image view pager adapter
     */
    private ImageViewPager imageViewPager;

    /**
     * add car button
     */
    private TextView addCarButton;

    /**
     * bottom add car button
     */
    private TextView bottomAddCarButton;

    /**
     * deduction tip text
     */
    private TextView merchantSpecText;

    /**
     * price
     */
    private TextView merchantMoneyText;

    /**
     * original price label
     */
    private TextView originalPriceText;

    /**
     * product name
     */
    private TextView productNameText, colorTipText;

    /**
     * color index
     */
    private int selectedColorIndex = 0;

    /**
     * timerText sits in the list header and timerBottomText in the root layout; both always get
     * the same countdown string, and only a type 4 timer writes it.
     */
    private TextView timerText, timerBottomText;

    /**
     * Built anew on every share click by shareProduct, so it always reflects the goodsInfo loaded
     * at that moment.
     */
    private ShareDialog shareDialog;

    /**
     * Type 1 timer counting down to the reservation end time; when it finishes it switches the
     * buttons to "upcoming" and starts startCountDown.
     */
    private PresellCountDownTimer reserveCountDown;

    /**
     * Type 2 timer counting down to the sale start time; when it finishes the buttons switch to
     * the rush state and rushCountDown is started.
     */
    private PresellCountDownTimer startCountDown;

    /**
     * Type 3 timer counting down to the sale end time; when it finishes the item is marked sold
     * out with status 40.
     */
    private PresellCountDownTimer rushCountDown;

    /**
     * Type 4 timer counting down to the sale start time; it is the only timer whose ticks update
     * the visible countdown text, and it finishes the same way as a type 2 timer.
     */
    private PresellCountDownTimer statusCountDown;

    /**
     * Becomes true only when checkReserveStatus hears "true"; after that updatePresellStatus
     * labels the buttons as already reserved and onClick no longer sends a reservation for status
     * 10.
     */
    private boolean reserved = false;

    /**
     * Parsed presale data; null for ordinary goods, which onClick uses to tell the two kinds
     * apart. Its status is changed locally by the timers and reservation callbacks (25, 30, 40) so
     * that onClick reads the current stage without another request.
     */
    private PreSellEntity presellEntity;

    private LinearLayout tabLayout;

    /**
     * One dialog shared by onClick's reservation, payment and cart paths; the matching network
     * callbacks and onDialogResult dismiss it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Scheduled once by startPolling from onCreate and cancelled in onStop. A java.util.Timer that
     * has been cancelled throws IllegalStateException on any further schedule, so polling cannot
     * be restarted on this same instance.
     */
    private Timer pollTimer = new Timer();

    /**
     * Visible from initListViews until the goods request (or, for presale goods, the presale
     * request) answers or fails.
     */
    private LinearLayout loadingLayout;

    private TextView promotionOriginal, promotionName, promotionPrice;

    private TableRow promotionRow;

    /**
     * Holds the message delivered to the callback attached in reservePresell; the success toast
     * shows it in place of the default text when it is not empty.
     */
    private String printMessage;

    /**
     * Colour used for the button state and arrival info, set by onColorChanged; selectedColorIndex
     * is the separate index used when building cart and presale items and only changes on a user
     * selection.
     */
    private int colorIndex = 0;

    private View arrivalLayout;

    private TextView arrivalTimeText;

    private FrameLayout intelligentLayout;

    /**
     * Overwritten with the buy bar's height on every global layout pass, so it follows the latest
     * measured size rather than the first one.
     */
    private int buyCarLayoutHeight;

    private BlankView blankView;

    private LoadMoreListView productListView;

    /**
     * Picture page counter: set to 1 by pull-to-refresh and increased by load-more, starting from
     * 0.
     */
    private int page = 0;

    /**
     * Set in onDestroy; callbacks that check it skip all view work once the fragment is gone,
     * since requests may still answer afterwards.
     */
    private boolean destroyed = false;

    private ProductIntelligentFragment intelligentFragment;

    private PictureAdapter pictureAdapter;

    private RequestQueue requestQueue;

    private LinearLayout bottomCarLayout;

    private TextView presellDateTip;

    private View tipLine;

    /**
     * Filled in onCreate; shareProduct pairs entry i with shareIcons[i], so both must hold the
     * same count, four each here.
     */
    private final List<String> shareLabels = new ArrayList<String>();

    /**
     * Order must match shareLabels: WeChat friend, moments, Weibo, QQ zone.
     */
    private final int[] shareIcons = new int[]{R.drawable.more_weixin, R.drawable.more_circlefriends,
            R.drawable.more_weibo, R.drawable.more_zone};

    /**
     * Lets the first successful goods response run onColorChanged(0) exactly once, so later
     * refreshes and polls keep the user's colour instead of resetting to the first one.
     */
    private volatile boolean firstLoad = true;

    /**
     * The goods id is stored under the "type" key, which onCreate reads back into goodsId; the
     * boolean is stored under "specialFlag".
     */
    public static MerchandiseInfoFragment_new newInstance(String id, boolean hasChildAct) {
        MerchandiseInfoFragment_new fragmentIntroduction = new MerchandiseInfoFragment_new();
        Bundle bundle = new Bundle();
        bundle.putString("type", id); 
        bundle.putBoolean("specialFlag", hasChildAct);
        fragmentIntroduction.setArguments(bundle);
        return fragmentIntroduction;
    }

    /**
     * Order matters here: the request queue and the inflated rootView must exist before
     * loadGoodsInfo, because its callbacks write into views that initListViews looks up. The share
     * labels are added last since they are only read on a share click.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = RequestManager.getRequestQueue();
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_merchandise_info_new, null);
        goodsId = getArguments().getString("type");
        initListViews();
        loadGoodsInfo(0);
        startPolling();
        shareLabels.add("微信好友");
        shareLabels.add("朋友圈");
        shareLabels.add("新浪微博");
        shareLabels.add("QQ空间");
    }

    /**
     * Builds the four share entries, each id being its index as a string, then a fresh dialog. If
     * goodsInfo lacks a picture, name or short description, a toast is shown and the dialog gets
     * no content; the share link is built from goodsId.
     */
    private void shareProduct() {
        List<MineListEntity> mList = new ArrayList<MineListEntity>();
        mList.clear();
        for (int index = 0, len = shareIcons.length; index < len; index++) {
            MineListEntity entity = new MineListEntity();
            entity.setId(String.valueOf(index));
            entity.setName(shareLabels.get(index));
            entity.setUrl(shareIcons[index]);
            if (entity != null) {
                mList.add(entity);
            }
        }

        shareDialog = new ShareDialog(getActivity(), mList);

        if (null != goodsInfo) {
            if (TextUtils.isEmpty(goodsInfo.getList_picture())
                    || TextUtils.isEmpty(goodsInfo.getGoods_name())
                    || TextUtils.isEmpty(goodsInfo.getSimple_desc())) {
                ToastUtil.show("获取分享数据失败,请稍候再试");
            } else {
                String LinkUrl = "http://m.shop.example/sp/" + goodsId + ".html";
                shareDialog.setShareContent(goodsInfo.getList_picture(), goodsInfo.getGoods_name(), goodsInfo.getSimple_desc(), LinkUrl);
            }
        }

    }

    /**
     * Stops polling when the fragment leaves the screen; see pollTimer for why this is final for
     * the instance.
     */
    @Override
    public void onStop() {
        pollTimer.cancel();
        super.onStop();
    }

    /**
     * The parameter shadows the rootView field: initListViews passes the list header view, so
     * these price and promotion views are looked up in the header.
     */
    private void bindViews(final View rootView) {
        originalPriceText = (TextView) rootView.findViewById(R.id.original_textView);

        promotionRow = (TableRow) rootView.findViewById(R.id.promotion_layout_);
        promotionOriginal = (TextView) rootView.findViewById(R.id.promotion_original);
        promotionName = (TextView) rootView.findViewById(R.id.promotion_name);
        promotionPrice = (TextView) rootView.findViewById(R.id.promotion_price);
    }

    /**
     * The header view is inflated separately and added to the list, so the image pager, prices and
     * buttons scroll together with the description pictures that are the list rows. Views outside
     * the list (loading layout, bottom buy bar, bottom timer) are found in rootView instead.
     */
    private void initListViews() {
        productListView = (LoadMoreListView) rootView.findViewById(R.id.product_list_view);
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_view_merchandiser, null);

        bindViews(headView);

        intelligentLayout = (FrameLayout) headView.findViewById(R.id.intelligent_layout);
        tipLine = headView.findViewById(R.id.tip_line);
        presellDateTip = (TextView) headView.findViewById(R.id.presell_date_tip);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        timerBottomText = (TextView) rootView.findViewById(R.id.integration_tv_timer_bottom);
        timerText = (TextView) headView.findViewById(R.id.integration_tv_timer);
        arrivalLayout = headView.findViewById(R.id.layout_arrival);
        arrivalTimeText = (TextView) headView.findViewById(R.id.txt_arrival_time);

        addCarButton = (TextView) headView.findViewById(R.id.product_add_car_btn);
        tabLayout = (LinearLayout) headView.findViewById(R.id.tab_layout);
        colorGrid = (UnScrollGridView) headView.findViewById(R.id.product_color_grid);
        productNameText = (TextView) headView.findViewById(R.id.product_name);
        colorTipText = (TextView) headView.findViewById(R.id.color_tip);
        productViewPager = (ViewPager) headView.findViewById(R.id.merchandise_viewpager);
        merchantMoneyText = (TextView) headView.findViewById(R.id.merchant_money);
        merchantSpecText = (TextView) headView.findViewById(R.id.merchant_spec);
        merchantSpecText.setVisibility(View.GONE);

        headView.findViewById(R.id.share_friend).setOnClickListener(this);
        headView.findViewById(R.id.link_customer).setOnClickListener(this);

        // Must run before any request can fail, because showLoadError and the retry listener use
        // blankView.
        initBlankView();

        colorAdapter = new GoodsColorAdapter(getActivity(), colors);
        colorAdapter.setOnColorSelectedListener(this);
        colorGrid.setAdapter(colorAdapter);

        imageViewPager = new ImageViewPager(getActivity(), imageUrls);
        productViewPager.setAdapter(imageViewPager);
        productViewPager.setOnPageChangeListener(this);
        // Runs during onCreate, so the child fragment is added before the goods request answers.
        loadIntelligentFragment();

        // Adding the header before setAdapter keeps this working on older Android versions, where
        // headers added after the adapter are rejected.
        productListView.addHeaderView(headView);

        productListView.setCanLoadMore(false);
        productListView.setAutoLoadMore(false);
        productListView.resetFooter();
        productListView.setCanRefresh(true);
        productListView.setOnRefreshListener(this);
        productListView.setVisibleListener(this);
        // The list stays hidden until goods data arrives: bindGoodsInfo shows it for ordinary
        // goods and loadPresellInfo for presale goods.
        productListView.setVisibility(View.GONE);
        productListView.resetFooter();
        pictureAdapter = new PictureAdapter(getActivity(), pictureUrls);
        productListView.setAdapter(pictureAdapter);

        LinearLayout introduceLayout = (LinearLayout) rootView.findViewById(R.id.product_intruduce_layout);
        introduceLayout.setOnClickListener(this);

        bottomAddCarButton = (TextView) rootView.findViewById(R.id.product_add_car_btn_bottom);
        bottomAddCarButton.setOnClickListener(this);
        bottomCarLayout = (LinearLayout) rootView.findViewById(R.id.product_add_car_layout);
        // The loading layout covers the page and the bottom buy bar stays hidden until
        // bindGoodsInfo has data to show.
        loadingLayout.setVisibility(View.VISIBLE);
        bottomCarLayout.setVisibility(View.GONE);
        addCarButton.setOnClickListener(this);

        loadingDialog = new LoadingDialog(getActivity(), R.style.loading_dialog_themes);

        observeBuyCarLayout();
    }

    /**
     * The touch listener returns true so every touch on the blank view is consumed and does not
     * reach the list hidden behind it.
     */
    private void initBlankView() {
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setTipText("无法获取到数据");
        blankView.setActionText("请点此刷新");
        blankView.setOnActionClickListener(refreshListener);
        blankView.setOnBtnClickListener(refreshListener);
        blankView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Hides the list and shows the blank view with a failure message; its click listeners lead to
     * refreshListener for a retry.
     */
    private void showLoadError() {
        productListView.setVisibility(View.GONE);
        blankView.setTipText("数据加载失败");
        blankView.setImageResource(R.drawable.blank_share_content);
        blankView.setVisibility(View.VISIBLE);
    }

    /**
     * Retry path: hides the blank view, shows the loading layout again, repeats the initial load
     * with source 0 and replaces the intelligent tab fragment with a new one.
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogUtil.debug(TAG, "do 4 refresh");
            blankView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadGoodsInfo(0);
            loadIntelligentFragment();
        }
    };

    /**
     * 加载智能tab
     */
    private void loadIntelligentFragment() {
        // Needs an attached activity for the child fragment manager. Each call replaces whatever
        // is in intelligent_layout with a new fragment for goodsId and makes this fragment its
        // confirm listener, which brings cart results back through onDialogResult.
        // commitAllowingStateLoss lets the commit run even after state is saved, at the cost of
        // the change being lost on restore.
        if (getActivity() != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            intelligentFragment = ProductIntelligentFragment.newInstance(goodsId);
            intelligentFragment.setOnConfirmListener(this);
            transaction.replace(R.id.intelligent_layout, intelligentFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 隐藏智能tab
     */
    public void hideIntelligentLayout() {
        intelligentLayout.setVisibility(View.GONE);
    }


    /**
     * The global layout listener is never removed, so buyCarLayoutHeight is refreshed after every
     * layout pass of the tree.
     */
    private void observeBuyCarLayout() {
        final LinearLayout buyCarLayout = (LinearLayout) rootView.findViewById(R.id.buy_car_layout);
        ViewTreeObserver vto1 = buyCarLayout.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                buyCarLayoutHeight = buyCarLayout.getHeight();
            }
        });

    }

    /**
     * rootView is created once in onCreate and returned on every view creation; if it is still
     * attached to an old container, that container's children are removed first, because adding a
     * view that already has a parent throws IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }
        return rootView;
    }

    /**
     * source tells bindGoodsInfo what to rebuild: 0 for the first load and retries, 1 for
     * pull-to-refresh, and 11 for the poll, which only refreshes the buy buttons.
     */
    private void loadGoodsInfo(final int source) {
        ApiRequest request = ApiRequest.create();
        request.setUrl("https://app.shop.example/api/goods/content/");
        request.addParam("goods_id", goodsId);
        // Method 0 is a GET in Volley; the response body is parsed straight into GoodsInfo.
        GsonRequest<GoodsInfo> mRequest = new GsonRequest<GoodsInfo>(0, request.buildUrl(), GoodsInfo.class,
                new Response.Listener<GoodsInfo>() {

                    @Override
                    public void onResponse(GoodsInfo response) {
                        if (!destroyed) {
                            // Ends the pull-to-refresh animation for every response, including
                            // poll responses when no refresh was running.
                            productListView.onRefreshComplete();
                            if (response != null) {
                                blankView.setVisibility(View.GONE);
                                goodsInfo = response;
                                // For presale goods the loading layout stays up until
                                // loadPresellInfo answers; ordinary goods hide it now.
                                if (goodsInfo != null && goodsInfo.getIs_presell() == 1) {
                                    loadPresellInfo();
                                } else {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                                bindGoodsInfo(source);
                                // Runs after bindGoodsInfo has filled colors, so onColorChanged(0)
                                // can read the first colour and set the arrival info and buttons.
                                if (firstLoad) {
                                    onColorChanged(0);
                                    firstLoad = false;
                                }
                            } else {
                                // A null parsed body is handled like a network failure.
                                loadingLayout.setVisibility(View.GONE);
                                showLoadError();
                            }
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!destroyed) {
                    loadingLayout.setVisibility(View.GONE);
                    showLoadError();
                }
            }
        });
        requestQueue.add(mRequest);
    }

    /**
     * Mode 1 is passed to the dialog, and its confirm button only dismisses it.
     */
    private void showReminderSuccess() {
        final ConfirmDialog3 dialog = new ConfirmDialog3(getActivity());
        dialog.setMode(1);
        dialog.setContentText("添加到货提醒成功，到货将推送消息提醒～");
        dialog.setOnConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 检查 是否添加到货提醒
     */
    private void checkArrivalReminder(final String source_id) {
        // Asks whether an arrival reminder exists for this source id. A "true" body relabels the
        // bottom button and removes its click listener; any other body makes the next click call
        // reserveArrivalReminder. On error nothing changes, so the button keeps its earlier
        // listener.
        ApiRequest request = new ApiRequest();
        request.setUrl("https://app.shop.example/api/getuipush/isreserve/log_type/40/");
        request.addParam("source_id", source_id);
        l mRequest = new l(request.buildUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.info("tester", "" + response);
                        // Exact string comparison: only the body "true" counts as already
                        // reserved.
                        if (("true").equals(response)) {
                            bottomAddCarButton.setText("已经添加到货提醒");
                            bottomAddCarButton.setOnClickListener(null);
                        } else {
                            bottomAddCarButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    reserveArrivalReminder(source_id);
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        RequestManager.getRequestQueue().add(mRequest);
    }

    /**
     * 添加到货提醒
     */
    private void reserveArrivalReminder(final String source_id) {
        // Shows a loading dialog for the request's duration. Any successful response is treated as
        // success: the button is relabelled and a confirmation dialog shown; on error the dialog
        // is only dismissed.
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.show();
        ApiRequest request = new ApiRequest();
        request.setUrl("https://app.shop.example/api/getuipush/reservelog/log_type/40/");
        request.addParam("source_id", source_id);
        l mRequest = new l(request.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        bottomAddCarButton.setText("已经添加到货提醒");
                        dialog.dismiss();
                        showReminderSuccess();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        });
        RequestManager.getRequestQueue().add(mRequest);
    }

    /**
     * 更新购物车按钮状态
     */
    private void updateBuyButtons() {
        // Needs goodsInfo to be set. Presale goods are skipped entirely because their buttons are
        // driven by updatePresellStatus and the countdown timers.
        if (goodsInfo.getIs_presell() != 1) {
            if (colors.size() > 0) {
                // colorIndex must be within colors; onColorChanged sets it from the first load or
                // a grid selection.
                Goods_Color color = colors.get(colorIndex);
                // Status "20" marks the colour as off the shelf; the top button shows "not on
                // shelf" while the bottom shows "removed".
                if (null != color && !TextUtils.isEmpty(color.getStatus()) && color.getStatus().equals(String.valueOf(20))) {
                    addCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                    addCarButton.setText("未上架");
                    bottomAddCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                    bottomAddCarButton.setText("已下架");
                    bottomCarLayout.setVisibility(View.VISIBLE);
                    bottomAddCarButton.setOnClickListener(this);
                } else if (!TextUtils.isEmpty(color.getStore()) && !"0".equals(color.getStore())) {
                    addCarButton.setBackgroundResource(R.drawable.shoppingcar_button_bg);
                    addCarButton.setText("加入购物车");
                    bottomAddCarButton.setBackgroundResource(R.drawable.pink_bg_selector);
                    bottomAddCarButton.setText("加入购物车");
                    bottomCarLayout.setVisibility(View.VISIBLE);
                    bottomAddCarButton.setOnClickListener(this);
                } else {
                    addCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                    addCarButton.setText("暂时缺货");
                    bottomAddCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                    bottomAddCarButton.setText("暂时缺货");
                    bottomCarLayout.setVisibility(View.VISIBLE);
                    // When the out-of-stock colour has an arrival time, the bottom button becomes
                    // an arrival reminder and its click listener is then set by
                    // checkArrivalReminder's answer.
                    if (!TextUtils.isEmpty(colors.get(colorIndex).getArrival_time())) {
                        bottomAddCarButton.setBackgroundResource(R.drawable.green_bg_n);
                        bottomAddCarButton.setText("到货提醒");
                        //检查（某颜色）是否已经添加了到货提醒
                        checkArrivalReminder(colors.get(colorIndex).getArrival_id());
                    } else {
                        bottomAddCarButton.setOnClickListener(this);
                    }
                }
            } else {
                // Without colours the decision uses the item-wide total stock instead of a
                // colour's stock.
                if (!TextUtils.isEmpty(goodsInfo.getTotal_store()) && !goodsInfo.getTotal_store().equals("0")) {
                    addCarButton.setBackgroundResource(R.drawable.shoppingcar_button_bg);
                    addCarButton.setText("加入购物车");
                    bottomAddCarButton.setBackgroundResource(R.drawable.pink_bg_selector);
                    bottomAddCarButton.setText("加入购物车");
                    bottomCarLayout.setVisibility(View.VISIBLE);
                } else {
                    addCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                    addCarButton.setText("暂时缺货");
                    bottomAddCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                    bottomAddCarButton.setText("暂时缺货");
                    bottomCarLayout.setVisibility(View.VISIBLE);
                    // The bounds check covers an empty colours list; colorIndex < 0 is false for
                    // every index when there are no colours, so the reminder label is not applied.
                    if (colorIndex < colors.size() && !TextUtils.isEmpty(colors.get(colorIndex).getArrival_time())) {
                        bottomAddCarButton.setBackgroundResource(R.drawable.green_bg_n);
                        bottomAddCarButton.setText("到货提醒");
                    }
                }
            }
        }
    }

    /**
     * 请求预售信息
     */
    private void loadPresellInfo() {
        // Requests presale details for the goods' presell id. It hides the loading layout on every
        // outcome; a valid parsed body shows the list and runs updatePresellStatus, anything else
        // shows the load error.
        ApiRequest request = ApiRequest.create();
        request.setUrl("https://app.shop.example/api/presell/content/");
        request.addParam("presell_id", goodsInfo.getPresell_id());
        l mRequest = new l(request.buildUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!destroyed) {
                    loadingLayout.setVisibility(View.GONE);
                    // Responses rejected by ApiRequest.isInvalidResponse are never handed to Gson.
                    if (!ApiRequest.isInvalidResponse(response)) {
                        presellEntity = new Gson().fromJson(response, PreSellEntity.class);
                        LogUtil.debug(TAG, "------ " + presellEntity.toString());
                        if (presellEntity != null && goodsInfo != null) {
                            // 构建预约信息
                            productListView.setVisibility(View.VISIBLE);
                            updatePresellStatus();
                        } else {
                            showLoadError();
                        }
                    } else {
                        showLoadError();
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!destroyed) {
                    loadingLayout.setVisibility(View.GONE);
                    // Falls back to a fixed marker text when the error carries no message, so the
                    // log line is never empty.
                    String errorMsg = TextUtils.isEmpty(error.b()) ? "---error is null---" : error.b();
                    LogUtil.info(TAG, errorMsg);
                    showLoadError();
                }
            }
        });

        requestQueue.add(mRequest);
    }

    /**
     * 更新预售信息状态
     */
    private void updatePresellStatus() {
        // Shows the expected shipping date and then sets buttons and timers from the server
        // status: 10 reservation open, 20 upcoming, 30 on sale, 40 sold out. Other values leave
        // buttons and timers untouched.
        presellDateTip.setText("【预售商品】预计于" + DateUtil2.formatDate(presellEntity.getDeliver_time()) + "发货");
        tipLine.setVisibility(View.VISIBLE);
        presellDateTip.setVisibility(View.VISIBLE);
        // The times are Unix seconds held as strings; Integer.parseInt throws
        // NumberFormatException for a value that is empty or above Integer.MAX_VALUE.
        long reserveEndTime = Integer.parseInt(presellEntity.getReserve_end_time());
        long startTime = Integer.parseInt(presellEntity.getStart_time());
        long endTime = Integer.parseInt(presellEntity.getEnd_time());
        switch (presellEntity.getStatus()) {
            case 10:
                // Until checkReserveStatus answers, the button offers reservation; if the server
                // says the user already reserved, that callback switches it to the reserved label.
                if (!reserved) {
                    addCarButton.setText("立即预约");
                    bottomAddCarButton.setText("立即预约");
                    addCarButton.setBackgroundResource(R.drawable.green_selector);
                    bottomAddCarButton.setBackgroundResource(R.drawable.green_selector);
                    // 检查是否已经预约
                    checkReserveStatus();
                } else {
                    addCarButton.setText("已预约");
                    bottomAddCarButton.setText("已预约");
                    addCarButton.setBackgroundResource(R.drawable.green_selector);
                    bottomAddCarButton.setBackgroundResource(R.drawable.green_selector);
                }
                long current;
                // Both branches add the server offset to the device time in seconds, e.g. a device
                // time of 1,000,000 s and an offset of -30 give 999,970 s.
                if (Constants.serverTimeOffset > 0) {
                    current = System.currentTimeMillis() / 1000 + Constants.serverTimeOffset;
                } else {
                    current = System.currentTimeMillis() / 1000 - Math.abs(Constants.serverTimeOffset);
                }
                if (reserveCountDown != null) {
                    reserveCountDown.cancel();
                }
                LogUtil.info(TAG, "预约倒计时=== " + (reserveEndTime - current));
                // The remaining seconds are turned into milliseconds, e.g. a reservation end 90 s
                // after current gives a 90,000 ms timer. If the deadline has passed the value is
                // zero or negative and CountDownTimer calls onFinish at once.
                reserveCountDown = new PresellCountDownTimer((reserveEndTime - current) * 1000, 1000);
                reserveCountDown.setType(1);
                reserveCountDown.start();
                // In the reservation stage two timers run: the type 1 timer moves the buttons when
                // reservation closes, while the type 4 timer counts toward the sale start and
                // drives the visible countdown.
                startStatusCountdown(startTime);
                timerBottomText.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.VISIBLE);
                break;
            case 20:
                if (!reserved) {
                    // 检查是否已经预约
                    checkReserveStatus();
                    // Here the status check starts before the labels are set; its answer arrives
                    // later through the network callback, so it can still turn the labels into
                    // "reserved".
                    addCarButton.setText("即将开始");
                    bottomAddCarButton.setText("即将开始");
                    addCarButton.setBackgroundResource(R.drawable.green_selector);
                    bottomAddCarButton.setBackgroundResource(R.drawable.green_selector);

                } else {
                    addCarButton.setText("已预约");
                    bottomAddCarButton.setText("已预约");
                    addCarButton.setBackgroundResource(R.drawable.green_selector);
                    bottomAddCarButton.setBackgroundResource(R.drawable.green_selector);
                }

                long currentTime;
                if (Constants.serverTimeOffset > 0) {
                    currentTime = System.currentTimeMillis() / 1000 + Constants.serverTimeOffset;
                } else {
                    currentTime = System.currentTimeMillis() / 1000 - Math.abs(Constants.serverTimeOffset);
                }
                if (startCountDown != null) {
                    startCountDown.cancel();
                }
                LogUtil.info(TAG, "即将倒计时=== " + (startTime - currentTime));
                startCountDown = new PresellCountDownTimer((startTime - currentTime) * 1000, 1000);
                startCountDown.setType(2);
                startCountDown.start();
                // Both this timer and startCountDown target the sale start and both run the rush
                // transition on finish; whichever fires second cancels the rush timer made by the
                // first and replaces it.
                startStatusCountdown(startTime);
                timerBottomText.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.VISIBLE);
                break;
            case 30:
                // During the sale no countdown text is shown, though rushCountDown still runs to
                // flip the item to sold out at the end time.
                timerBottomText.setVisibility(View.GONE);
                timerText.setVisibility(View.GONE);
                addCarButton.setText("立即抢购");
                bottomAddCarButton.setText("立即抢购");
                addCarButton.setBackgroundResource(R.drawable.pink_bg_selector);
                bottomAddCarButton.setBackgroundResource(R.drawable.pink_bg_selector);

                long currentTimeInit;
                if (Constants.serverTimeOffset > 0) {
                    currentTimeInit = System.currentTimeMillis() / 1000 + Constants.serverTimeOffset;
                } else {
                    currentTimeInit = System.currentTimeMillis() / 1000 - Math.abs(Constants.serverTimeOffset);
                }

                if (rushCountDown != null) {
                    rushCountDown.cancel();
                }
                LogUtil.info(TAG, "开始抢购倒计时=== " + (endTime - currentTimeInit));
                rushCountDown = new PresellCountDownTimer((endTime - currentTimeInit) * 1000, 1000);
                rushCountDown.setType(3);
                rushCountDown.start();

                break;
            // Sold out: timers are left as they are and the buttons get the unavailable
            // background.
            case 40:
                timerBottomText.setVisibility(View.GONE);
                timerText.setVisibility(View.GONE);
                addCarButton.setText("全部售罄");
                bottomAddCarButton.setText("全部售罄");
                addCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                bottomAddCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);

                break;

            default:
                break;
        }
    }

    /**
     * Replaces any earlier type 4 timer so at most one of them runs, then counts from the
     * server-adjusted now to the sale start.
     */
    private void startStatusCountdown(long startTime) {
        if (statusCountDown != null) {
            statusCountDown.cancel();
            statusCountDown = null;
        }
        long current;
        if (Constants.serverTimeOffset > 0) {
            current = System.currentTimeMillis() / 1000 + Constants.serverTimeOffset;
        } else {
            current = System.currentTimeMillis() / 1000 - Math.abs(Constants.serverTimeOffset);
        }
        statusCountDown = new PresellCountDownTimer((startTime - current) * 1000, 1000);
        statusCountDown.setType(4);
        statusCountDown.start();
    }

    /**
     * Inner class, so onFinish and onTick write straight into the fragment's buttons, timer texts
     * and presellEntity. setType must be called before start, because the type decides both the
     * finishing transition and whether ticks update the text.
     */
    class PresellCountDownTimer extends CountDownTimer {

        private int type;

        public void setType(int type) {
            this.type = type;
        }

        public PresellCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The type is still its default of 0 here because setType only runs after
            // construction.
            LogUtil.info(TAG, "开始倒计时 : " + type);
        }

        @Override
        public void onFinish() {
            // Each type moves presellEntity to the next stage and chains the next timer, so the
            // sequence reservation end, sale start, sale end runs without new requests.
            switch (type) {
                case 1:
                    // 变成即将开始按钮状态
                    addCarButton.setText("即将开始");
                    bottomAddCarButton.setText("即将开始");
                    addCarButton.setBackgroundResource(R.drawable.green_selector);
                    bottomAddCarButton.setBackgroundResource(R.drawable.green_selector);
                    // Status 25 is a local stage that onClick treats as "no action" for the bottom
                    // button.
                    presellEntity.setStatus(25);
                    if (startCountDown != null) {
                        startCountDown.cancel();
                    }
                    long startTime = Integer.parseInt(presellEntity.getStart_time());
                    long current;
                    if (Constants.serverTimeOffset > 0) {
                        current = System.currentTimeMillis() / 1000 + Constants.serverTimeOffset;
                    } else {
                        current = System.currentTimeMillis() / 1000 - Math.abs(Constants.serverTimeOffset);
                    }
                    // Counts to the sale start from the server-adjusted now; if the start has
                    // already passed, this timer finishes at once and the rush stage begins.
                    startCountDown = new PresellCountDownTimer((startTime - current) * 1000, 1000);
                    startCountDown.setType(2);
                    startCountDown.start();
                    break;
                case 2:
                case 4:
                    // 立即抢购
                    addCarButton.setText("立即抢购");
                    bottomAddCarButton.setText("立即抢购");
                    addCarButton.setBackgroundResource(R.drawable.pink_bg_selector);
                    bottomAddCarButton.setBackgroundResource(R.drawable.pink_bg_selector);
                    timerBottomText.setVisibility(View.GONE);
                    timerText.setVisibility(View.GONE);
                    // Status 30 is what lets onClick send the user to payment.
                    presellEntity.setStatus(30);
                    if (rushCountDown != null) {
                        rushCountDown.cancel();
                    }
                    long endTime = Integer.parseInt(presellEntity.getEnd_time());
                    long current2;
                    if (Constants.serverTimeOffset > 0) {
                        current2 = System.currentTimeMillis() / 1000 + Constants.serverTimeOffset;
                    } else {
                        current2 = System.currentTimeMillis() / 1000 - Math.abs(Constants.serverTimeOffset);
                    }
                    rushCountDown = new PresellCountDownTimer((endTime - current2) * 1000, 1000);
                    rushCountDown.setType(3);
                    rushCountDown.start();
                    break;
                case 3:
                    addCarButton.setText("全部售罄");
                    bottomAddCarButton.setText("全部售罄");
                    addCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                    bottomAddCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                    // Status 40 makes onClick ignore later clicks on the bottom button.
                    presellEntity.setStatus(40);
                    timerBottomText.setVisibility(View.GONE);
                    timerText.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time, e.g. 93,784,000 ms gives 93,784 s, 26 hours, 184 s
            // remaining, then 3 min and 4 s.
            long totalSeconds = millisUntilFinished / 1000;
            long totalHours = totalSeconds / 3600;
            long remainMinutes = totalSeconds % 3600;
            long minutes = remainMinutes / 60;
            long seconds = remainMinutes % 60;

            String hour = String.valueOf(totalHours);
            String min = String.valueOf(minutes);
            String sec = String.valueOf(seconds);


            // Whole days from the hour count: 26 hours give 1 day, which is not above 1, so the
            // clock format is used; 50 hours give 2 days and the text becomes a day count.
            int day = Integer.parseInt(hour) / 24;
            if (day > 1) {
                if (type == 4) {
                    timerBottomText.setText(" 还有" + day + "天");
                    timerText.setText(" 还有" + day + "天");
                }

            } else {
                // Single digits get a leading zero, so the 26 h 3 min 4 s example reads "26:03:04"
                // with the spacing added below; hours of 100 or more stay as they are.
                if (hour.length() == 1) {
                    hour = "0" + hour;
                }

                if (min.length() == 1) {
                    min = "0" + min;
                }
                if (sec.length() == 1) {
                    sec = "0" + sec;
                }
                if (type == 4) {
                    timerBottomText.setText("  " + hour + ":  " + min + ":  " + sec);
                    timerText.setText("  " + hour + ":  " + min + ":  " + sec);
                }
            }
        }

    }

    /**
     * check reserve status
     */
    private void checkReserveStatus() {
        // Asks whether the user already reserved this presale (log type 30). Only an exact "true"
        // body marks it reserved and sets status 25; any other body leaves the buttons as
        // updatePresellStatus set them, and errors are only logged.
        ApiRequest request = ApiRequest.create();
        request.setUrl("https://app.shop.example/api/getuipush/isreserve/");
        request.addParam("log_type", String.valueOf(30));
        request.addParam("source_id", goodsInfo.getPresell_id());
        l mRequest = new l(request.buildUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!destroyed) {
                    if (!ApiRequest.isInvalidResponse(response)) {
                        if (response.equals("true")) {
                            addCarButton.setText("已预约");
                            bottomAddCarButton.setText("已预约");
                            presellEntity.setStatus(25);
                            addCarButton.setBackgroundResource(R.drawable.green_selector);
                            bottomAddCarButton.setBackgroundResource(R.drawable.green_selector);
                            reserved = true;
                        }
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!destroyed) {
                    String errorMsg = TextUtils.isEmpty(error.b()) ? "--- remind is null ---" : error.b();
                    LogUtil.warn(TAG, errorMsg);
                }
            }
        });

        requestQueue.add(mRequest);
    }

    /**
     * Assembles the order item passed to the payment screen: type "5", quantity 1, the presale
     * price and shipping time. Returns null when goodsInfo or presellEntity is missing.
     */
    private GoodsList buildPresellGoods() {
        GoodsList goodsEntity = null;
        if (goodsInfo != null && presellEntity != null) {
            goodsEntity = new GoodsList();
            goodsEntity.setGoods_id(goodsId);
            goodsEntity.setBn_goods_id(presellEntity.getBn_goods_id());
            goodsEntity.setType(String.valueOf(5));
            goodsEntity.setGoods_name(goodsInfo.getGoods_name());
            goodsEntity.setTotal_store(goodsInfo.getTotal_store());
            goodsEntity.setSimple_desc(goodsInfo.getSimple_desc());
            // Uses the outside-view picture of selectedColorIndex for both list and advert
            // pictures, or an empty string when the goods have no colours; the index must be
            // within the colour list.
            goodsEntity.setList_picture(goodsInfo.getGoods_colors() != null && !goodsInfo.getGoods_colors().isEmpty() ? goodsInfo.getGoods_colors().get(selectedColorIndex).getOutside_view()
                    : "");
            goodsEntity.setAdvertising_photo(goodsInfo.getGoods_colors() != null && !goodsInfo.getGoods_colors().isEmpty() ? goodsInfo.getGoods_colors().get(selectedColorIndex).getOutside_view()
                    : "");
            goodsEntity.setGoods_num(String.valueOf(1));
            goodsEntity.setShop_price(presellEntity.getPresell_price());
            goodsEntity.setTime(presellEntity.getDeliver_time());
            goodsEntity.setIs_point(String.valueOf(0));
        }
        return goodsEntity;
    }

    /**
     * reserve presell
     */
    private void reservePresell() {
        // Sends the reservation for the presell id. Success relabels the buttons and sets status
        // 25; reserved is left unchanged, but status 25 alone makes onClick ignore further clicks.
        // On error the toast shows the error message or a network fallback.
        ApiRequest request = ApiRequest.create();
        request.setUrl("https://app.shop.example/api/getuipush/reservelog/");
        request.addParam("log_type", "30");
        request.addParam("source_id", goodsInfo.getPresell_id());
        l mRequest = new l(request.buildUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!destroyed) {
                    loadingDialog.dismiss();
                    addCarButton.setText("已预约");
                    bottomAddCarButton.setText("已预约");
                    presellEntity.setStatus(25);
                    addCarButton.setBackgroundResource(R.drawable.green_selector);
                    bottomAddCarButton.setBackgroundResource(R.drawable.green_selector);
                    ToastUtil.show(TextUtils.isEmpty(printMessage) ? "预约成功" : printMessage);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!destroyed) {
                    loadingDialog.dismiss();
                    String errMsg = TextUtils.isEmpty(error.b()) ? "您的网络不给力" : error.b();
                    ToastUtil.show(errMsg);
                }
            }
        });
        // The callback object passed here keeps any message it receives in printMessage, which the
        // success toast prefers over its default text.
        mRequest.a(new l.a_2() {

            @Override
            public void a(String msg) {
                DateUtil.printLog("print msg value " + msg);
                printMessage = msg;
            }
        });

        requestQueue.add(mRequest);
    }

    public void startPolling() {
        // The task runs on the timer's own thread, so it only posts message 1 to the main-thread
        // handler, which does the request and view work. The first run comes after 10 s, then
        // every 10 s.
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 10000, 10000);
    }

    /**
     * Ends the load-more state and redraws the picture adapter over the whole pictureUrls list
     * that bindGoodsInfo filled, whatever page holds.
     */
    private void refreshPictureList() {
        int sizeStart = 0;
        int sizeEnd = 0;
        Log.i("viewer", "size1 = " + pictureUrls.size());
        if (pictureUrls.size() > page * 5 + 5) {
            sizeStart = page * 5 + 5;
        } else {
            sizeEnd = pictureUrls.size();
        }
        productListView.onLoadMoreComplete();
        pictureAdapter.notifyDataSetChanged();
    }

    /**
     * bind info to view
     */
    private void bindGoodsInfo(int sign) {
        // Does nothing when goodsInfo is null. For sign 11 (the poll) only the buy buttons are
        // refreshed, keeping scroll position and colour choice; any other sign rebuilds colours,
        // images, pictures, params, name, prices and the deduction tip.
        if (goodsInfo != null) {

            if (sign == 11) {
                updateBuyButtons();
                return;
            }

            // Presale goods (value 1) keep the list hidden here; loadPresellInfo shows it once
            // presale data arrives.
            if (goodsInfo.getIs_presell() == 0) {
                productListView.setVisibility(View.VISIBLE);
            }

            if (goodsInfo.getGoods_colors() != null) {
                // With exactly one colour the grid and its title are hidden, so the adapter is not
                // notified; the list is still refilled because the buttons and cart read from it.
                if (goodsInfo.getGoods_colors().size() == 1) {
                    colorTipText.setVisibility(View.GONE);
                    colorGrid.setVisibility(View.GONE);

                    colors.clear();
                    colors.addAll(goodsInfo.getGoods_colors());
                } else {
                    colors.clear();
                    colors.addAll(goodsInfo.getGoods_colors());
                    colorAdapter.notifyDataSetChanged();
                }

                // The pager images come from each colour's outside view; colours without one add
                // no page, so pages can be fewer than colours.
                imageUrls.clear();
                int size = goodsInfo.getGoods_colors() == null ? 0 : goodsInfo.getGoods_colors().size();
                for (int i = 0; i < size; i++) {
                    String imgUrl = goodsInfo.getGoods_colors().get(i).getOutside_view();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        imageUrls.add(imgUrl);
                    }
                }
            }
            // The pager is notified here, after its image list was rebuilt above, together with
            // the picture rows.
            if (goodsInfo.getPicture_desc() != null) {
                pictureUrls.clear();
                pictureUrls.addAll(goodsInfo.getPicture_desc());
                imageViewPager.notifyDataSetChanged();
                refreshPictureList();

            }

            // Cleared on every full bind, so the introduce dialog shows an empty list when the
            // goods have no params.
            params.clear();
            if (goodsInfo.getParams() != null && !goodsInfo.getParams().isEmpty()) {
                params.addAll(goodsInfo.getParams());
            }
            productNameText.setText(goodsInfo.getGoods_name());

            // With a promotion the plain price views are hidden and a row shows the struck-through
            // shop price, the promotion title and its price; without one only the shop price is
            // shown.
            GoodPriceEntity promotion = goodsInfo.getPromotion();
            if (promotion != null) {
                originalPriceText.setVisibility(View.GONE);
                merchantMoneyText.setVisibility(View.GONE);
                promotionRow.setVisibility(View.VISIBLE);
                promotionOriginal.setText("原价：¥" + goodsInfo.getShop_price());
                // Adds the strike-through flag on top of the paint's existing flags rather than
                // replacing them.
                promotionOriginal.getPaint().setFlags(promotionOriginal.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                promotionName.setText(promotion.getTitle() + "：");
                promotionPrice.setText("¥" + promotion.getPrice());
            } else {
                promotionRow.setVisibility(View.GONE);
                merchantMoneyText.setVisibility(View.VISIBLE);
                originalPriceText.setVisibility(View.VISIBLE);
                merchantMoneyText.setText("￥" + goodsInfo.getShop_price());
            }
            // 商品上下架调整
            if (!colors.isEmpty() && colors.get(0) != null && !TextUtils.isEmpty(colors.get(0).getStatus()) && colors.get(0).getStatus().equals(String.valueOf(20))) {
                // Only the first colour's status is checked here, whatever colour is selected;
                // when it is "20" the buttons show "removed". Later onColorChanged and
                // updateBuyButtons calls use the selected colour instead.
                addCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                addCarButton.setText("已下架");
                bottomAddCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                bottomAddCarButton.setText("已下架");
            } else if (TextUtils.isEmpty(goodsInfo.getTotal_store()) || goodsInfo.getTotal_store().equals("0")) {
                // An empty total stock counts the same as "0".
                addCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                addCarButton.setText("暂时缺货");
                bottomAddCarButton.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                bottomAddCarButton.setText("暂时缺货");
            }
            bottomCarLayout.setVisibility(View.VISIBLE);

            // The flags are strings; both "0" gives the combined message, otherwise each "0" gives
            // its own message, and a missing or non-"0" value adds none.
            if (!TextUtils.isEmpty(goodsInfo.getIs_wallet()) && goodsInfo.getIs_wallet().equals("0")
                    && !TextUtils.isEmpty(goodsInfo.getIs_point()) && goodsInfo.getIs_point().equals("0")) {
                merchantSpecText.setText("不支持积分、红包抵扣");
                merchantSpecText.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(goodsInfo.getIs_point()) && goodsInfo.getIs_point().equals("0")) {
                merchantSpecText.setText("不支持积分抵扣");
                merchantSpecText.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(goodsInfo.getIs_wallet()) && goodsInfo.getIs_wallet().equals("0")) {
                merchantSpecText.setText("不支持红包抵扣");
                merchantSpecText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The bottom buy button, customer service link, share button and introduce layout are
        // registered with this listener in initListViews or updateBuyButtons.
        switch (v.getId()) {
            case R.id.name:
                Intent intent = new Intent(getActivity(), ProductImageActivity.class);
                intent.putExtra("info", goodsInfo);
                startActivity(intent);
                break;
            case R.id.product_add_car_btn_bottom:
                if (goodsInfo != null) {
                    // The host activity must be a ProductInfoActivity, or the cast throws
                    // ClassCastException; when checkLogin returns false nothing else happens.
                    if (((ProductInfoActivity) getActivity()).checkLogin()) {
                        // The stock check runs first for every kind of goods, so an item with "0"
                        // or empty total stock only shows the out-of-stock toast, even during a
                        // presale.
                        if (!TextUtils.isEmpty(goodsInfo.getTotal_store()) && !goodsInfo.getTotal_store().equals("0")) {
                            // Status 30 means the sale is running: the presale item and its
                            // freight are handed to the payment screen, and the loading dialog is
                            // dismissed right after startActivity returns.
                            if (presellEntity != null
                                    && presellEntity.getStatus() == 30) {
                                // 立即抢购
                                loadingDialog.show();
                                // 预售商品加入购物车
                                Intent wxIntent = new Intent(getActivity(), WXPayEntryActivity.class);
                                wxIntent.putExtra("presell_good", buildPresellGoods());
                                wxIntent.putExtra("presell_freight", presellEntity.getFreight());
                                startActivity(wxIntent);
                                loadingDialog.dismiss();
                            } else if (presellEntity != null
                                    && presellEntity.getStatus() == 10
                                    && !reserved) {
                                // 立即预约
                                loadingDialog.show();
                                // The loading dialog stays up until reservePresell's callback
                                // dismisses it.
                                reservePresell();
                            } else {
                                // Stages 25, 35 and 40 mean already reserved, a local stage, or
                                // sold out, so the click does nothing.
                                if (presellEntity != null
                                        && (presellEntity.getStatus() == 25
                                        || presellEntity.getStatus() == 35 || presellEntity
                                        .getStatus() == 40)) {
                                    return;
                                }
                                // 普通商品加入购物车
                                if (presellEntity != null) {
                                    // Any other presale stage, such as 20 or 10 after reserving,
                                    // also ends here, so only ordinary goods reach the cart
                                    // request.
                                    return;
                                }
                                // The cart uses selectedColorIndex, which changes only through a
                                // user selection. Without colours there is no item to add.
                                if (colors.isEmpty()) {
                                    ToastUtil.show("加入购物车失败");
                                    return;
                                }
                                // Shown before the request; addToCart's callbacks dismiss it on
                                // success and on error.
                                loadingDialog.show();

                                // 加入购物车
                                addToCart(colors.get(selectedColorIndex).getBn_goods_id());
                            }
                        } else {
                            ToastUtil.show("商品暂时缺货");
                        }
                    }
                }
                break;
            case R.id.link_customer:
                CustomerServiceHelper.openCustomerService(getActivity());
                break;
            case R.id.share_friend:
                if (null != goodsInfo) {
                    shareProduct();
                    // The dialog is anchored to the main view of the root layout; when the share
                    // data is incomplete it is still shown, only without content.
                    shareDialog.showAtView(rootView.findViewById(R.id.main));
                }
                break;
            case R.id.product_intruduce_layout:
                showIntroduceDialog();
                break;
            default:
                break;
        }
    }


    /**
     * show introduce dialog
     */
    private void showIntroduceDialog() {
        // The dialog is shown before its window is sized and given the custom content, so that
        // layout replaces the default dialog layout. The list shows the params filled by
        // bindGoodsInfo.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_product_instroduce, null);
        ListView listView = (ListView) layout.findViewById(R.id.product_listview);
        ParamsAdapter adapter = new ParamsAdapter(getActivity(), params);
        listView.setAdapter(adapter);
        LinearLayout deleteLayout = (LinearLayout) layout.findViewById(R.id.pruduct_intruduce_delete_iv);
        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        window.setContentView(layout);
    }


    /**
     * add to cart
     */
    private void addToCart(String bnGoodsId) {
        // Adds one unit of the given goods id to the cart. On success the activity's cart count is
        // updated if it is still attached; on error the server message or a fixed failure text is
        // toasted.
        ApiRequest request = ApiRequest.create();
        request.setUrl("https://app.shop.example/api/cart/autoincr/");
        request.addParam("bn_goods_id", bnGoodsId);
        l mRequest = new l(request.buildUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                ToastUtil.show("已加入购物车了,请及时结算");
                if (getActivity() != null) {
                    ((ProductInfoActivity) getActivity()).setCarNumChanged(1, 0);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                String errorMsg = !TextUtils.isEmpty(error.b()) ? error.b() : "加入购物车失败";
                ToastUtil.show(errorMsg);
            }
        });
        requestQueue.add(mRequest);
    }

    @Override
    public void onColorSelected(int postion) {
        // Keeps the index used by cart and presale items, moves the image pager to the same
        // position, then updates arrival info and buttons through onColorChanged.
        selectedColorIndex = postion;
        LogUtil.debug(TAG, "选中的颜色： " + selectedColorIndex);
        productViewPager.setCurrentItem(postion);
        onColorChanged(postion);
    }

    /**
     * Stores the index first, even when colours are empty, so updateBuyButtons reads the same
     * index afterwards.
     */
    private void onColorChanged(int colorIndex) {
        this.colorIndex = colorIndex;
        if (colors.isEmpty()) {
            return;
        }

        Goods_Color color = colors.get(colorIndex);
        // The arrival date appears only for a colour whose stock is exactly "0" and whose arrival
        // time is set; e.g. a stock of "" hides it even with an arrival time.
        if ("0".equals(color.getStore()) && !TextUtils.isEmpty(color.getArrival_time())) {
            arrivalLayout.setVisibility(View.VISIBLE);
            arrivalTimeText.setText("预计到货时间：" + formatArrivalDate(color.getArrival_time()));
        } else {
            arrivalLayout.setVisibility(View.GONE);
        }
        updateBuyButtons();
    }

    /**
     * 格式化日期
     */
    private String formatArrivalDate(String arrivalTime) {
        // The arrival time is Unix seconds; multiplying by 1000L keeps the result in long range.
        // E.g. "86400" gives 86,400,000 ms, shown as "01月02日" in a UTC+8 time zone, since the
        // device's default zone is used.
        long millis = Integer.valueOf(arrivalTime.trim()) * 1000L;
        Date date = new Date(millis);
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        return format.format(date);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the cart colour choice, so a fragment that is attached again starts from the
        // first colour.
        selectedColorIndex = 0;
    }

    @Override
    public void onDialogResult(int resultFlag, int cartTotal) {
        loadingDialog.dismiss();
        if (resultFlag != Activity.RESULT_OK) {
            if (getActivity() != null) {
                ((ProductInfoActivity) getActivity()).setCarNumChanged(1, 0);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // On the page at the colour list's last index, parents may intercept touches again; on
        // every other page they are asked not to, so horizontal swipes stay with the pager.
        if (arg0 == colors.size() - 1) {
            productViewPager.requestDisallowInterceptTouchEvent(false);
        } else {
            productViewPager.requestDisallowInterceptTouchEvent(true);
        }
    }


    /**
     * Created with the fragment, so it handles messages on the main thread where views may be
     * changed. Message 1 comes from the poll task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    if (!destroyed) {
                        // Source 11 makes bindGoodsInfo refresh only the buy buttons.
                        loadGoodsInfo(11);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads everything with source 1 and sets page to 1.
        page = 1;
        loadGoodsInfo(1);
    }

    @Override
    public void onLoadMore() {
        // Only counts pages and redraws the full picture list; no request is made.
        page++;
        refreshPictureList();
    }

    @Override
    public void onPageTabChanged(int tabIndex) {

    }

    @Override
    public void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onListIdle(int first) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set right after the parent call so pending callbacks that check it skip view work.
        destroyed = true;
        if (reserveCountDown != null) {
            reserveCountDown.cancel();
        }
        if (startCountDown != null) {
            startCountDown.cancel();
        }
        if (rushCountDown != null) {
            rushCountDown.cancel();
        }
        if (statusCountDown != null) {
            statusCountDown.cancel();
        }

        // Recycles each bitmap the picture adapter loaded that is still in the shared image
        // loader's memory cache, removes it from the cache so no later view gets a recycled
        // bitmap, then releases the adapter.
        if (pictureAdapter != null) {
            // 回收图片
            Map<String, String> map = pictureAdapter.getLoadedImages();

            Bitmap bitmap = null;
            for (Iterator iterator = map.keySet().iterator(); iterator
                    .hasNext(); ) {
                String key = (String) iterator.next();
                String imgPath = map.get(key);
                // The cache is keyed by the image path stored as the map's value, not by the map
                // key.
                bitmap = (Bitmap) UIApplication.imageLoader.getMemoryCache().get(imgPath);
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    LogUtil.debug("clear", "clear " + UIApplication.imageLoader.getMemoryCache().get(imgPath));
                    UIApplication.imageLoader.getMemoryCache().remove(imgPath);
                    LogUtil.debug("clear", "recycle outside bitmap  " + imgPath);
                } else {
                    LogUtil.debug("clear", "get cache bitmap NULL " + imgPath);
                }

            }
            pictureAdapter.release();
        }
        // Only a hint to the runtime; collection is not guaranteed to happen.
        System.gc();
    }
}
