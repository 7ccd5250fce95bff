/*
 * Builds the app's home tab. It loads one home payload, parses it into sectionKeys (list position
 * to section key) and dataMap (section key to parsed data), and shares both with HomeAdapter,
 * which renders them under a banner header and above a load-more footer. The share list and goods
 * are fetched separately by page, with each page number cycling through 1, 2 and 3. After the
 * first successful load, a one-second timer drives periodic sign-in and discover-task animations.
 * Pull-to-refresh, tourist login and EventBus events refresh or patch the same shared state.
 */
package com.android.pba.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.SearchActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.HomeAdapter;
import com.android.pba.dialog.AwardDialog;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.GuideAwardEntity;
import com.android.pba.entity.HomeEntity;
import com.android.pba.entity.HomeShareEntity;
import com.android.pba.entity.SetEntity;
import com.android.pba.entity.UnreadMsgCountEntity;
import com.android.pba.entity.event.HomeEvent;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.logic.SysConfigLogic;
import com.android.pba.view.BlankView;
import com.android.pba.view.DrawableCenterView;
import com.android.pba.view.IBannerHeaderView;
import com.android.pba.view.LoadMoreFooter;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AnimationUtils2;
import com.android.pba.util.TouristLoginManager;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragmentWithCount {

    /**
     * Cached across view re-creation: onCreateView detaches it from any old parent and returns it,
     * so views are set up, home is loaded and EventBus is registered only once per fragment
     * instance.
     */
    private View rootView;
    private BlankView blankView;
    private PBAPtrFrameLayout ptrFrame;
    private RecyclerView recyclerView;
    private View loadingLayout;

    private HomeAdapter homeAdapter;
    private IBannerHeaderView bannerHeaderView;
    private LoadMoreFooter loadMoreFooter;

    /**
     * Holds the raw JSON text of the previous response's "order" array, which updateOrderState
     * compares with the next one.
     */
    private String lastOrder;// 上次的排序

    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    private DrawableCenterView drawableCenterView;

    /**
     * Both containers are handed to HomeAdapter in initViews, so parseHome clears and refills them
     * in place instead of replacing them.
     */
    private SparseArray<String> sectionKeys = new SparseArray<>();
    private Map<String, Object> dataMap = new HashMap<>();

    /**
     * 动画相关
     */
    private boolean isActive = true;
    /**
     * Counts timer ticks only while the fragment is resumed, so the animation schedule pauses
     * while the fragment is in the background.
     */
    private int secondsElapsed;
    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // The message is queued before the counter is incremented, but it is handled on the
            // same looper after run returns, so the first tick's handler sees secondsElapsed of 1.
            timerHandler.sendEmptyMessage(0);
            if (isActive) {
                secondsElapsed++;
            }

            // Reposts itself every second until onDestroy removes it.
            timerHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Created lazily on the first successful home response, which also starts the timer exactly
     * once.
     */
    private HomeFragmentHandler timerHandler;

    public static HomeFragment newInstance(String param1) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("type", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
    }

    /**
     * The home tab holds no friend feed, so MainActivity's emoji input goes to the other edit text.
     */
    public int getDynamicItemCount() {
        return 0;
    }

    /**
     * refreshFlag -1 is used for the first load and for retries, and -2 for refreshes such as
     * pull-to-refresh, where a failure should not cover the existing content.
     */
    private void loadHome(final int refreshFlag) {
        VolleyManager.getInstance().post("http://api.example/api/main/home/", null,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Responses that arrive after the activity has gone away are dropped.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // 加载数据
                        homeParseFailed = false;
                        // An empty response skips parsing, so orderChanged keeps its previous
                        // value.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            parseHome(response);
                        }

                        // 如果顺序发生变化
                        if (orderChanged) {
                            // Setting the adapter again rebuilds every row when the section order
                            // differs from the last load. Otherwise a plain notify is enough.
                            recyclerView.setAdapter(headerAdapter);
                        } else {
                            homeAdapter.notifyDataSetChanged();
                        }

                        // The blank view appears only when parsing failed; tapping it retries.
                        blankView.setVisibility(homeParseFailed ? View.VISIBLE : View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        ptrFrame.refreshComplete();

                        if (timerHandler == null) {
                            timerHandler = new HomeFragmentHandler(HomeFragment.this);
                            timerHandler.postDelayed(timerRunnable, 1000);
                        }
                    }

                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // A failed refresh keeps the blank view hidden so the current content
                        // stays usable. A failed first load or retry shows the blank view so the
                        // user can retry.
                        if (refreshFlag == -2) {
                            blankView.setVisibility(View.GONE);
                        } else {
                            blankView.setVisibility(View.VISIBLE);
                        }
                        loadingLayout.setVisibility(View.GONE);
                        ptrFrame.refreshComplete();
                    }
                }, HomeFragment.this);
    }

    /**
     * Static, and it holds the fragment only weakly, so queued timer messages do not keep a
     * destroyed fragment in memory. Messages are ignored once the fragment is no longer added.
     */
    static class HomeFragmentHandler extends Handler {
        WeakReference<HomeFragment> fragmentRef;

        HomeFragmentHandler(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.startHomeAnimations();
            }
        }
    }

    // 每秒由计时器触发
    private void startHomeAnimations() {
        // Runs on every tick, but acts only while resumed, logged in and holding parsed home data.
        if (isActive && homeAdapter != null) {

            if (!isLogined() || dataMap.isEmpty()) {
                return;
            }

            // The sign-in flash fires at seconds 1, 10, 20, 30 and so on.
            if (secondsElapsed == 1 || secondsElapsed % 10 == 0) {
                HomeEntity.SignEntity signEntity = (HomeEntity.SignEntity) dataMap.get("signin");

                // 闪现签到和签到领奖动画
                if (signEntity != null) {

                    // It is shown when the user has not signed in, or has signed in without
                    // collecting the award while the award dialog flag is 1.
                    if (signEntity.getIs_signin() == 0 || (1 == signEntity.getIs_signin() && signEntity.getIs_get_award() == 0
                            && 1 == signEntity.getIs_show_award_dialog())) {
                        if (homeAdapter.signView != null) {
                            AnimationUtils2.createEntranceAnimatorSet(homeAdapter.signView).start();
                        }
                    }
                }
            }

            // The discover shake fires at seconds 3, 20, 40 and so on, so at multiples of 20 both
            // animations run in the same tick.
            if (secondsElapsed == 3 || secondsElapsed % 20 == 0) {
                List<HomeEntity.InsideEntity> insideEntities = (List<HomeEntity.InsideEntity>) dataMap.get("discover");
                if (insideEntities != null && !insideEntities.isEmpty()) {
                    for (HomeEntity.InsideEntity insideEntity : insideEntities) {
                        // Only the first discover entry with type 1 and link "16" is checked. The
                        // loop stops there whether or not it shakes, and the view is left still
                        // when the extension is "0".
                        if (insideEntity.getType() == 1 && insideEntity.getLink().equals("16")) {
                            if (!insideEntity.getExtension().equals("0")) {
                                if (homeAdapter.discoverTaskView != null) {
                                    AnimationUtils2.createShakeAnimator(homeAdapter.discoverTaskView, 1f).start();
                                }
                            }
                            break;
                        }
                    }
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On re-creation, the old container loses all its children so that rootView can be
        // attached to the new one.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeAllViews();
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_home_2016, null);
            initViews();
            loadHome(-1);
            bindListeners();
            // Paired with the unregister call in onDestroy.
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private void parseHome(String response) {
        try {
            // 每次情况缓存
            sectionKeys.clear();
            // Cleared at the start of each parse. If a JSONException is thrown midway, the maps
            // stay empty or partly filled.
            dataMap.clear();

            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(response);

            List<FindEntity> bannerList = gson.fromJson(jsonObject.optString("banner"),
                    new TypeToken<List<FindEntity>>() {
                    }.getType());
            if (bannerHeaderView != null) {
                bannerHeaderView.notifyDataSetChanged(bannerList);
            }

            // 发现
            String discoverStr = jsonObject.optString("discover");
            if (!VolleyManager.getInstance().isEmptyResponse(discoverStr)) {
                List<HomeEntity.InsideEntity> insideEntities = gson.fromJson(discoverStr,
                        new TypeToken<List<HomeEntity.InsideEntity>>() {
                        }.getType());

                dataMap.put("discover", insideEntities);
            } else {
                dataMap.put("discover", null);
            }
            // The discover and signin sections always take positions 0 and 1, even when their data
            // is null.
            sectionKeys.put(0, "discover");

            // 签到
            String signStr = jsonObject.optString("signin");
            if (!VolleyManager.getInstance().isEmptyResponse(signStr)) {
                HomeEntity.SignEntity signEntity = gson.fromJson(signStr,
                        HomeEntity.SignEntity.class);
                dataMap.put("signin", signEntity);
            } else {
                dataMap.put("signin", null);
            }
            sectionKeys.put(1, "signin");

            // 排序
            String orderStr = jsonObject.optString("order");
            if (!VolleyManager.getInstance().isEmptyResponse(orderStr)) {
                List<String> orderList = gson.fromJson(orderStr, new TypeToken<List<String>>() {
                }.getType());

                int oderListSize = orderList.size();
                // Called before the loop so that orderChanged is up to date when loadHome checks
                // it after parsing.
                updateOrderState(orderStr);
                for (int i = 0; i < oderListSize; i++) {
                    String orderStrTemp = orderList.get(i);
                    String orderStrItemDates = jsonObject.optString(orderStrTemp);

                    if (!VolleyManager.getInstance().isEmptyResponse(orderStrItemDates)) {
                        if ("topic".equals(orderStrTemp)) {
                            List<HomeEntity.InsideEntity> insideEntities = gson.fromJson(orderStrItemDates,
                                    new TypeToken<List<HomeEntity.InsideEntity>>() {
                                    }.getType());

                            dataMap.put(orderStrTemp, insideEntities);
                        } else if ("goods".equals(orderStrTemp)) {
                            List<HomeEntity.LoveGoodsEntity> insideEntities = gson.fromJson(orderStrItemDates,
                                    new TypeToken<List<HomeEntity.LoveGoodsEntity>>() {
                                    }.getType());
                            dataMap.put(orderStrTemp, insideEntities);
                        } else if ("makeup".equals(orderStrTemp)) {
                            // The makeup section reads the "makeup" field directly, which is the
                            // same value as orderStrItemDates for this key.
                            HomeEntity.MakeUpEntity makeUpEntity = gson.fromJson(jsonObject.optString("makeup"),
                                    HomeEntity.MakeUpEntity.class);
                            dataMap.put(orderStrTemp, makeUpEntity);
                        }
                    } else {
                        // A listed section with empty data is still stored, with a null value, and
                        // still gets its position.
                        dataMap.put(orderStrTemp, null);
                    }
                    // Ordered sections start at position 2. For example, an order of
                    // ["goods","topic"] yields positions 0 discover, 1 signin, 2 goods, 3 topic. A
                    // listed key other than topic, goods or makeup gets a position but no dataMap
                    // entry.
                    sectionKeys.put(i + 2, orderStrTemp);
                }
            }

            // 头部每日推荐
            HomeEntity.MakeUpEntity makeUpEntity = (HomeEntity.MakeUpEntity) dataMap.get("makeup");
            // Guarantees a makeup holder so that the unread message count below always has
            // somewhere to be stored.
            if (makeUpEntity == null) {
                makeUpEntity = new HomeEntity.MakeUpEntity();
                dataMap.put("makeup", makeUpEntity);
            }

            String countStr = jsonObject.optString("count");
            if (!VolleyManager.getInstance().isEmptyResponse(countStr)) {
                UnreadMsgCountEntity entity = gson.fromJson(countStr,
                        UnreadMsgCountEntity.class);

                if (entity != null) {
                    // 刷新消息个数
                    ((MainActivity) getActivity()).tipShowFormat(entity.getUnread_total_count());

                    makeUpEntity.setMsgCountEntity(entity);
                }
            }

            // 应用的配置
            String sysconfig = jsonObject.optString("config");
            if (!VolleyManager.getInstance().isEmptyResponse(sysconfig)) {
                Gson gsonConfig = new Gson();
                SetEntity setEntity = gsonConfig.fromJson(sysconfig,
                        SetEntity.class);

                SysConfigLogic.applyConfig(setEntity);

                // The raw config text is cached so that loadSysConfig can apply it when a later
                // response carries no config.
                UIApplication.mSharePreference.putString("sysConfig", sysconfig);
            } else {
                loadSysConfig();
            }

            // 加载新手领奖
            String popStr = jsonObject.optString("pop_up");

            if (!VolleyManager.getInstance().isEmptyResponse(popStr)) {
                // 弹窗
                showPopUp(popStr);
            }

        } catch (JSONException e) {
            homeParseFailed = true;
            e.printStackTrace();
        }

    }

    private void showPopUp(String popStr) {
        if (!VolleyManager.getInstance().isEmptyResponse(popStr)) {
            Gson gson = new Gson();
            List<GuideAwardEntity> awardEntities = gson.fromJson(popStr,
                    new TypeToken<List<GuideAwardEntity>>() {
                    }.getType());


            // Only the first award in the list is shown as a dialog.
            if (!awardEntities.isEmpty()) {
                new AwardDialog(getActivity(), awardEntities.get(0)).show();
            }
        }
    }

    private void loadSysConfig() {
        // When nothing is cached, no config is applied.
        String sysconfig = UIApplication.mSharePreference.getString("sysConfig");
        if (!TextUtils.isEmpty(sysconfig)) {
            Gson gsonConfig = new Gson();
            SetEntity setEntity = gsonConfig.fromJson(sysconfig,
                    SetEntity.class);

            SysConfigLogic.applyConfig(setEntity);
        }
    }

    // 排序与上次不同时为 true
    private boolean orderChanged;
    // 首页数据解析失败时为 true
    private boolean homeParseFailed;
    /**
     * The first order ever seen is only recorded and does not set orderChanged. After that, a
     * differing string sets it to true and an identical one sets it to false. For example,
     * ["goods","topic"] followed by ["topic","goods"] gives true. Empty strings leave the state
     * unchanged.
     */
    private void updateOrderState(String orderStr) {
        if (!TextUtils.isEmpty(orderStr)) {
            if (TextUtils.isEmpty(lastOrder)) {
                lastOrder = orderStr;
            } else {
                if (lastOrder.equals(orderStr)) {
                    orderChanged = false;
                } else {
                    orderChanged = true;
                }

                lastOrder = orderStr;
            }
        }
    }

    private void bindListeners() {

        // 点击搜索
        drawableCenterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 重试点击加载
         */
        blankView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadHome(-1);
            }
        });


        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout arg0) {
                // A refresh reloads home as -2 and restarts the share list from page 1.
                loadHome(-2);
                sharePage = 1;
                loadShareList(-1);
            }
        });

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // Scrolling to the end fetches shares only when none have loaded yet. Otherwise
                // the footer shows the end state, and further shares come through the adapter's
                // load listener.
                if (shareList.isEmpty()) {
                    loadShareList(-1);
                } else {
                    loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                }
            }

        });

        loadMoreFooter.setRetryClickListener(new LoadMoreFooter.OnRetryClickListener() {
            @Override
            public void onRetry() {
                loadShareList(-1);
            }
        });

        homeAdapter.setLoadListener(new HomeAdapter.LoadListener() {
            @Override
            public void onLoadShare() {
                // The page is advanced before loading, and the load uses -2 so that a failure
                // rolls the page back.
                sharePage++;
                loadShareList(-2);
            }

            @Override
            public void onLoadGoods(int spanCount) {
                // The goods page is advanced here, and loadGoods wraps it into the 1 to 3 range.
                goodsPage++;
                loadGoods(spanCount);
            }
        });
    }

    /**
     * Shared with HomeAdapter and replaced in place by each successful share load.
     */
    private List<HomeShareEntity> shareList = new ArrayList<>();
    private int sharePage = 1;

    public void loadShareList(final int refreshFlag) {

        // 页数，到最后一页时--返回第一页重复加载
        sharePage = sharePage % 3;
        if (sharePage == 0) sharePage = 3;

        Map<String, String> map = new HashMap<>();
        map.put("page", "" + sharePage);
        map.put("count", "10");
        VolleyManager.getInstance().getWithParams("http://api.example/api/main/sharelist/", map,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null || getActivity().isFinishing() || homeAdapter == null)
                            return;

                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            Type shareType = new TypeToken<List<HomeShareEntity>>() {
                            }.getType();
                            final List<HomeShareEntity> list = new Gson().fromJson(
                                    response, shareType);
                            // A null or empty result keeps the shares already shown. A non-empty
                            // page replaces them rather than adding to them.
                            if (list != null && !list.isEmpty()) {
                                shareList.clear();

                                shareList.addAll(list);

                                homeAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null || getActivity().isFinishing())
                            return;

                        // The footer shows failure only when there are no shares to display.
                        if (shareList.isEmpty()) {
                            loadMoreFooter.setState(LoadMoreFooter.Failed);
                        }

                        if (refreshFlag == -2) {
                            // It undoes the increment from onLoadShare. For example, page 2 fails
                            // and becomes 1, and the next tap requests page 2 again.
                            sharePage--;
                        }
                    }
                }, tag);
    }

    private void initViews() {
        TextView headerName = (TextView) rootView.findViewById(R.id.include_header).findViewById(R.id.header_name);
        headerName.setText(getResources().getString(R.string.main_tab1));
        headerName.setTextColor(getResources().getColor(R.color.white));
        rootView.findViewById(R.id.include_header).setBackgroundColor(getResources().getColor(R.color.pba_color_red));
        rootView.findViewById(R.id.include_header).findViewById(R.id.back_btn).setVisibility(View.GONE);
        rootView.findViewById(R.id.include_header).findViewById(R.id.icon_hook).setVisibility(View.GONE);
        rootView.findViewById(R.id.include_header).findViewById(R.id.sure_text).setVisibility(View.GONE);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        ptrFrame = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_home);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the same sectionKeys, dataMap and shareList instances that
        // parseHome and loadShareList modify.
        homeAdapter = new HomeAdapter(getActivity(), sectionKeys, dataMap, shareList);

        // This wrapper places the banner-with-search header above HomeAdapter's rows and the
        // load-more footer below them.
        headerAdapter = new HeaderAndFooterRecyclerViewAdapter();
        View headerBannerView = LayoutInflater
                .from(getActivity()).inflate(
                        R.layout.layout_banner_with_search, null);

        headerAdapter.addHeaderView(headerBannerView);

        loadMoreFooter = new LoadMoreFooter(getActivity());
        headerAdapter.addFooterView(loadMoreFooter);

        headerAdapter.setAdapter(homeAdapter);

        bannerHeaderView = (IBannerHeaderView) headerBannerView
                .findViewById(R.id.banner);
        drawableCenterView = (DrawableCenterView) headerBannerView
                .findViewById(R.id.drawable_center_view);

        bannerHeaderView.setFrom(0);
        recyclerView.setAdapter(headerAdapter);
    }

    private int goodsPage = 1;
    private void loadGoods(final int spanCount) {

        // 页数，到最后一页时--返回第一页重复加载
        goodsPage = goodsPage % 3;
        if (goodsPage == 0) goodsPage = 3;

        Map<String, String> map = new HashMap<>();
        map.put("page", "" + goodsPage);
        // Requests as many goods as spanCount.
        map.put("count", "" + spanCount);
        VolleyManager.getInstance().getWithParams("http://api.example/api/main/goodslist/", map,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null || getActivity().isFinishing())
                            return;

                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            Type shareType = new TypeToken<List<HomeEntity.LoveGoodsEntity>>() {
                            }.getType();
                            final List<HomeEntity.LoveGoodsEntity> list = new Gson().fromJson(
                                    response, shareType);
                            // The goods list is handed to the adapter as parsed, whether or not it
                            // is empty.
                            homeAdapter.updateGoods(list);
                        }
                    }

                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null || getActivity().isFinishing())
                            return;

                        // Rolls back the increment from onLoadGoods so the same page is requested
                        // again next time.
                        goodsPage--;
                        ToastUtils.showShortToast("" + error.getErrMsg());
                    }
                }, tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the tick counter and the animations, and pauses banner auto-scroll, until
        // onResume.
        isActive = false;
        if (null != bannerHeaderView) {
            bannerHeaderView.setAutoScroll(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        if (null != bannerHeaderView) {
            bannerHeaderView.setAutoScroll(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != bannerHeaderView) {
            bannerHeaderView.recycle();
        }
        isActive = false;
        secondsElapsed = 0;
        // Stops the repeating runnable and resets the counter.
        if (timerHandler != null && timerRunnable != null)
            timerHandler.removeCallbacks(timerRunnable);

        // The tourist login listener and the EventBus subscription are both released here.
        touristLoginHelper.unregister();

        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }


    /**
     * 游客登录-------------------------------------------------------------------------------------
     */
    private TouristLoginManager touristLoginHelper = new TouristLoginManager(
            getActivity(),
            new TouristLoginManager.LoginStateListener() {
                @Override
                public void onLoginStateChanged(boolean isLogin, TouristLoginEvent touristLoginEvent) {
                    // After a login, the share list restarts at page 1 and home reloads as -2, so
                    // a failed reload leaves the blank view hidden.
                    if (isLogin) {
                        sharePage = 1;
                        loadShareList(-1);
                        loadHome(-2);
                    }
                }
            });

    /**
     * EventBus delivers HomeEvent here on the main thread. Each event type patches one part of the
     * adapter instead of reloading home, and events that arrive before the adapter exists are
     * ignored.
     */
    public void onEventMainThread(HomeEvent event) {
        if (event == null) return;

        if (homeAdapter == null) return;

        if ("makeup".equals(event.getEventType())) {
            DailyMakeUpEntity dailyMakeUpEntity = (DailyMakeUpEntity) event.getResponse();

            if (dailyMakeUpEntity != null) {
                homeAdapter.updateMakeUp(dailyMakeUpEntity);
            }

        } else if ("discover".equals(event.getEventType())) {
            String typeContent = (String) event.getResponse();
            if (typeContent != null) {
                homeAdapter.updateDiscover(typeContent);
            }
        } else if ("discover_task".equals(event.getEventType())) {
            // The response must be an Integer for this unboxing cast. Only the value 1 marks the
            // discover task as done.
            int type = (int) event.getResponse();
            if (type == 1) {
                homeAdapter.onDiscoverTaskDone();
            }
        }
    }
}
