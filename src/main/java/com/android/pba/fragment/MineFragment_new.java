/*
 * Shows a signed-in user's personal-center screen: a header with avatar, name, flags, credits, fee
 * and follow/fan/message counts, then a menu list with account-binding icons, all inside a
 * pull-to-refresh scroll view. Profile data is parsed with Gson into a Mine object, put into
 * UIApplication's shared object map under "mine", and drawn by showMineInfo. Most other paths
 * re-read that map entry, including resume, pull-to-refresh, broadcasts and message-count updates.
 * The view tree is inflated and bound in onCreate, returned by onCreateView, and the broadcast
 * receiver registered there is released in onDestroy. A Runnable loop takes unread-message signals
 * from a shared queue and hands them to a Handler that bumps the unread badges.
 */
package com.android.pba.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.http.ApiClient;
import com.android.pba.http.ErrorListener;
import com.android.pba.http.ResponseListener;
import com.android.pba.activity.IntegralActivity_;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.MemberActivity;
import com.android.pba.activity.MineBeanCodeActivity;
import com.android.pba.activity.MineOrderActivity;
import com.android.pba.activity.MineShareAndCollectActivity;
import com.android.pba.activity.MsgAllActivity;
import com.android.pba.activity.ServerCenterActivity;
import com.android.pba.activity.SetActivity;
import com.android.pba.activity.ShipAddressActivity;
import com.android.pba.activity.ThirdAccountStatusActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UserActivity;
import com.android.pba.activity.UserInfoActivity;
import com.android.pba.activity.VipLevelActivity;
import com.android.pba.util.BitmapUtil;
import com.android.pba.util.DensityUtils;
import com.android.pba.util.KeyboardUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.util.MemberRankUtil;
import com.android.pba.util.TouristLoginUtil;
import com.android.pba.entity.Mine;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.ThirdAccountStatusEntity;
import com.android.pba.entity.UnreadMsgCountEntity;
import com.android.pba.entity.VipLevelEntity;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.red.RedActivity;
import com.android.pba.view.BlankView;
import com.android.pba.view.HoldScrollView;
import com.android.pba.view.UnScrollListView;
import com.android.pba.wxapi.WXPayEntryActivity;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.third.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the header views and as the Runnable whose run() consumes
 * unread-message signals; menu rows use a separate item listener.
 */
public class MineFragment_new extends BaseFragmentWithCount implements View.OnClickListener, Runnable {
    private PullToRefreshScrollView scrollView;
    private com.android.pba.view.ImageView avatarImage;
    private ImageView carImage;
    private TextView nameText;
    private TextView feeText;
    private TextView creditsText;
    private TextView followText;
    private TextView fansText;
    private TextView msgText;
    private TextView cartCountText;
    private BadgeView newFansBadge;
    private BadgeView newMsgBadge;
    private BadgeView tabBadge;
    private ImageView medalImage;
    private TextView loginDaysText;

    private LinearLayout focusLayout;
    private LinearLayout fansLayout;
    private LinearLayout msgLayout;
    private LinearLayout loadingLayout;
    private LinearLayout topLayout;
    private MineListAdapter menuAdapter;
    private BlankView blankView;
    private ImageView hunyuanImage;
    private ImageView beautyImage;
    private ImageView adminImage;

    /**
     * Filled by buildMenuItems with eleven entries whose ids are "0" to "10", plus at most one
     * medal entry with id "11" inserted at index 3; the adapter and the item click listener both
     * index into this list by position.
     */
    private final List<MineListEntity> menuItems = new ArrayList<MineListEntity>();
    /**
     * Current profile; replaced from the shared map or from a network response and may be null
     * until one is cached, so every reader checks it first.
     */
    private Mine mine;
    private RefreshReceiver refreshReceiver;
    /**
     * Default circular avatar built in showMineInfo from no_face_circle; restoreMine and onDestroy
     * recycle it, and showMineInfo rebuilds it on the next draw.
     */
    private Bitmap avatarBitmap;
    private View rootView;
    /**
     * True while menuItems holds the medal entry at index 3; the adapter reads it to shift its
     * hidden rows by one.
     */
    private boolean hasMedalEntry;
    /**
     * Loop condition for run(); it starts false, and onDestroy or any queue value other than "1"
     * sets it back to false.
     */
    private boolean isRunning = false;

    /**
     * Retry from the blank view uses mode -1, the first-load path, which does not call
     * onRefreshComplete.
     */
    private final View.OnClickListener blankRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            loadMineInfo(-1);
        }
    };

    /**
     * Puts the type string into the arguments bundle under the key "type".
     */
    public static MineFragment_new newInstance(String type) {
        MineFragment_new fragment = new MineFragment_new();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Views are null until bindViews runs in onCreate, so a call before that only stores the
     * object; later resume and refresh paths re-read the shared map and replace it.
     */
    public void updateMine(Mine mine) {
        this.mine = mine;
        if (blankView != null && scrollView != null && loadingLayout != null) {
            blankView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            showMineInfo(mine);
        }
    }

    /**
     * Registers on the host activity, so getActivity() must be non-null. RefreshReceiver handles
     * all five actions, and onDestroy unregisters with the same activity.
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalsaria.refresh");
        filter.addAction("com.mine.refreshMine");
        filter.addAction("com.jalsaria.vip.refresh");
        filter.addAction("com.jalsaria.account.refresh");//第三方账号绑定状态发生改变，重新刷新绑定状态
        filter.addAction("com.pab.refreshMineGoodsCounts");//购物车数量发生改变
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.isActivateMine = true;
        // The view tree is inflated once per fragment instance with no parent. bindViews must run
        // here because onCreateView only hands back this rootView.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine_new, null);
        bindViews(rootView);
        registerRefreshReceiver();
        loadingLayout.setVisibility(View.VISIBLE);

    }

    /**
     * mode -1 marks a first load or retry. Any other value, 1 from refresh() and the vip
     * broadcast, also calls onRefreshComplete to stop the pull header. On success the parsed Mine
     * is cached under "mine" and drawn.
     */
    private void loadMineInfo(final int mode) {
        ApiClient.getInstance().request("http://mobile.example/api/my/info/v/2/",
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The request can finish after the activity has finished; returning here
                        // keeps views from being touched then.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);

                        if (ApiClient.getInstance().isErrorResponse(response)) {
                            //如果返回错误信息
                            if (mode == -1) {
                                blankView.setTipText("获取数据失败");
                                blankView.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);
                            } else {
                                scrollView.setVisibility(View.VISIBLE);
                                scrollView.onRefreshComplete();
                            }

                        } else {
                            scrollView.setVisibility(View.VISIBLE);
                            scrollView.onRefreshComplete();
                            // Storing the parsed object in the shared map lets loadCachedMine,
                            // restoreMine, the receiver and other screens see the same instance.
                            mine = new Gson().fromJson(response, Mine.class);
                            UIApplication.getInstance().getObjMap().put("mine", mine);
                            showMineInfo(mine);   //展示个人中心信息
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);

                        // Only refresh-mode calls started a pull gesture, so only they end it with
                        // onRefreshComplete; both branches leave the scroll view visible.
                        if (mode != -1) {
                            blankView.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                            scrollView.onRefreshComplete();
                        } else {
                            blankView.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                        }
                    }
                }, TAG);
    }

    /**
     * A missing map entry gives null, and showMineInfo then draws nothing.
     */
    private void loadCachedMine() {
        mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        showMineInfo(mine);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cache before the checks below, so they apply to the shared instance rather
        // than an older field value.
        loadCachedMine();
        scrollView.getRefreshableView().smoothScrollTo(0, 0);

        if (mine != null) {
            // The cart count is overwritten from UIApplication.Car_Num as a string. For example, 3
            // becomes "3", and adapter row 0 then shows a badge "3", while "0" hides it.
            mine.setCart_goods_total_num((UIApplication.Car_Num) + "");
            menuAdapter.notifyDataSetChanged();
        }
        if (mine != null) {
            followText.setText(mine.getFollow_count());
        }
        if (mine != null) {
            // With an empty avatar the default bitmap is shown. Local "file" avatars are left as
            // showMineInfo already set them. Other URLs get the "!appavatar" suffix and are loaded
            // again.
            if (TextUtils.isEmpty(mine.getAvatar())) {

                avatarImage.setImageBitmap(avatarBitmap);
            } else {
                String mineAvatarUrl = mine.getAvatar();
                if (!mineAvatarUrl.startsWith("file")) {//非本地文件时才加载网络头像
                    mineAvatarUrl = mineAvatarUrl + "!appavatar";
                    ImageLoader.getInstance().displayImage(getActivity(), mineAvatarUrl, avatarImage);
                }
            }
        }
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }

    }

    //显示个人中心的各个部分内容
    private void showMineInfo(Mine mine) {
        // A null mine leaves every view unchanged. Otherwise each header field is drawn from the
        // object, and phoneBound is set from the mobile number for the binding row.
        if (mine != null) {
            if (TextUtils.isEmpty(mine.getMobile())) {
                menuAdapter.phoneBound = false;
            } else {
                menuAdapter.phoneBound = true;
            }

            // Only the exact string "1" shows the platinum image; any other value hides it.
            if (mine.getIs_platinum().equals("1")) {
                hunyuanImage.setVisibility(View.VISIBLE);
            } else {
                hunyuanImage.setVisibility(View.GONE);
            }

            String medal = mine.getMember_medal();
            if (medal != null) {
                // A null medal value leaves the image's current visibility as it was.
                medalImage.setVisibility(medal.equals("1") ? View.VISIBLE : View.GONE);
            }

            DensityUtils.applyFlag(beautyImage, mine.getIs_beauty());
            DensityUtils.applyFlag(adminImage, mine.getIs_honour_admin());

            nameText.setText(mine.getMember_nickname() + " ");//初始化,用户名
            MemberRankUtil.showRank(getActivity(), nameText, mine.getMember_rank());

            // An empty integral shows "0" rather than a blank.
            creditsText.setText(TextUtils.isEmpty(mine.getIntegral()) ? "0" : mine.getIntegral());//初始化,积分

            fansText.setText(mine.getFans_count());//初始化,粉丝
            msgText.setText(mine.getMessage_count());//初始化,消息
            followText.setText(mine.getFollow_count());//初始化,关注
            String fee = mine.getFee_count();
            // An empty fee shows "￥0"; a fee of "12.5" shows "￥12.5".
            feeText.setText(TextUtils.isEmpty(fee) ? "￥0" : "￥" + mine.getFee_count());

            menuAdapter.notifyDataSetChanged();
            // A count of exactly "0" uses INVISIBLE, so the text keeps its layout space; any other
            // string is shown as is.
            if (!mine.getCart_goods_total_num().equals("0")) { //购物车数量
                cartCountText.setText(mine.getCart_goods_total_num());
                cartCountText.setVisibility(View.VISIBLE);
            } else {
                makeInvisible(cartCountText);
            }

            //新消息、新粉丝气泡显示
            setBadgeCount(newMsgBadge, mine.getUnread_message_count());
            // Both bubbles go through setBadgeCount, so these counts must be integer strings. A
            // value of 0 or less hides the bubble, and anything above 99 shows "99+".
            setBadgeCount(newFansBadge, mine.getNew_fans_count());
            // Each draw decodes the resource again and converts it through BitmapUtil. The decoded
            // source is then recycled, and only the converted copy is kept in avatarBitmap.
            if (getActivity() != null) {
                Bitmap dHeader = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.no_face_circle);
                avatarBitmap = BitmapUtil.convertBitmap(getActivity(), dHeader);
                if (dHeader != null && !dHeader.isRecycled()) {
                    dHeader.recycle();
                }
            }
            if (TextUtils.isEmpty(mine.getAvatar())) {
                avatarImage.setImageBitmap(avatarBitmap);
            } else {
                String mineAvatarUrl = mine.getAvatar();
                LogUtil.debug(TAG, "用户头像Url： " + mineAvatarUrl);
                // Unlike onResume, this path also passes local "file" URLs to the loader, without
                // the "!appavatar" suffix.
                if (!mineAvatarUrl.startsWith("file")) {//非本地文件时加头像后缀
                    mineAvatarUrl = mineAvatarUrl + "!appavatar";
                }
                ImageLoader.getInstance().displayImage(getActivity(), mineAvatarUrl, avatarImage);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE, so the hidden cart text still takes up its space.
     */
    private void makeInvisible(TextView textView) {
        textView.setVisibility(View.INVISIBLE);
    }


    /**
     * Re-reads the cached profile. If one exists, it drops the default avatar, hides the loading
     * view and asks for fresh message counts. With nothing cached it changes nothing.
     */
    private void restoreMine() {

        //从缓存中获取mine对象
        mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        if (mine != null) {
            if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
                // The image view is cleared before recycling so it never draws a recycled bitmap;
                // showMineInfo builds a new default one on the next draw.
                avatarImage.setImageBitmap(null);
                avatarBitmap.recycle();
                avatarBitmap = null;
            }
            loadingLayout.setVisibility(View.GONE);
            loadMessageCount(mine);//获取消息气泡数量
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView outlives the fragment's view lifecycle. A view that still has a parent cannot
        // be added to a new container, so the old parent is emptied first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order on attach: request login days, restore the cached profile and its message counts,
        // then choose the logged-in or logged-out header.
        loadVipLevel();
        restoreMine();// 恢复mine数据
        updateLoginHeader(rootView);

    }


    /**
     * Called from onCreate before onCreateView, so it reads the host activity for tabBadge, which
     * lives in the activity's layout rather than in root. It also builds the menu and adapter,
     * wires listeners, and starts the medal and account-binding requests.
     */
    private void bindViews(View root) {
        medalImage = (ImageView) root.findViewById(R.id.iv_medal);
        loginDaysText = (TextView) root.findViewById(R.id.login_days);
        loginDaysText.setOnClickListener(this);
        scrollView = (PullToRefreshScrollView) root.findViewById(R.id.mine_scrollview);
        avatarImage = (com.android.pba.view.ImageView) root.findViewById(R.id.mine_header_image_view);
        carImage = (ImageView) root.findViewById(R.id.mine_car_image_view);
        nameText = (TextView) root.findViewById(R.id.user_name);
        // 0xff000000 is fully opaque black.
        nameText.setTextColor(0xff000000);

        feeText = (TextView) root.findViewById(R.id.mine_failed_family_nums);
        creditsText = (TextView) root.findViewById(R.id.mine_credits_nums);
        followText = (TextView) root.findViewById(R.id.mine_focus_nums);
        fansText = (TextView) root.findViewById(R.id.mine_fans_nums);
        msgText = (TextView) root.findViewById(R.id.mine_msg_nums);
        cartCountText = (TextView) root.findViewById(R.id.mine_car_tv_count);
        newFansBadge = (BadgeView) root.findViewById(R.id.mine_tv_newfanscount);// 新粉丝条数
        // Both bubbles start hidden until setBadgeCount receives a positive count.
        newFansBadge.hide();
        newMsgBadge = (BadgeView) root.findViewById(R.id.mine_tv_newMsg);// 新消息提示
        newMsgBadge.hide();

        UnScrollListView menuListView = (UnScrollListView) root.findViewById(R.id.mine_listview);

        focusLayout = (LinearLayout) root.findViewById(R.id.focus_layout);
        fansLayout = (LinearLayout) root.findViewById(R.id.fans_layout);
        msgLayout = (LinearLayout) root.findViewById(R.id.msg_layout);
        loadingLayout = (LinearLayout) root.findViewById(R.id.loading_layout);
        topLayout = (LinearLayout) root.findViewById(R.id.mine_top_layout);
        avatarImage.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        avatarImage.setOptionType(3);
        // This lookup searches the activity's view tree, so the activity must already have its
        // content. If it is null, setBadgeCount simply returns for it.
        tabBadge = (BadgeView) getActivity().findViewById(R.id.tip_mine_main_activity);
        blankView = (BlankView) root.findViewById(R.id.blank_view);
        blankView.setTipText("无法获取到数据");
        blankView.setActionText("请点此刷新");
        blankView.setImageResource(R.drawable.blank_type);
        blankView.setOnActionClickListener(blankRetryListener);
        blankView.setOnBtnClickListener(blankRetryListener);

        hunyuanImage = (ImageView) root.findViewById(R.id.bai_hunyuan);
        beautyImage = (ImageView) root.findViewById(R.id.beauty_image);
        adminImage = (ImageView) root.findViewById(R.id.guanli_image);

        // The list must be filled before the adapter is created and before loadMedalEntry can
        // insert at index 3, which needs at least three entries.
        buildMenuItems();
        menuAdapter = new MineListAdapter();
        menuListView.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
        menuListView.setOnItemClickListener(itemClickListener);


        focusLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);

        carImage.setOnClickListener(this);
        creditsText.setOnClickListener(this);
        root.findViewById(R.id.credits_layout).setOnClickListener(this);
        root.findViewById(R.id.mine_credits_nums).setOnClickListener(this);

        root.findViewById(R.id.txt_login).setOnClickListener(this);
        root.findViewById(R.id.layout_login).setOnClickListener(this);

        // Only a downward pull from the top triggers refresh().
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HoldScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<HoldScrollView> refreshView) {
                refresh();
            }
        });
        // Both requests are asynchronous; their callbacks use menuAdapter, which exists by this
        // point.
        loadMedalEntry();
        loadThirdAccountStatus();
    }

    /**
     * 刷新数据
     */
    private void refresh() {
        // Reloads everything a pull can change. Profile info uses mode 1, so its callback ends the
        // pull animation; the cart count is reapplied from Car_Num; the header is re-chosen by
        // login state.
        restoreMine();
        loadMineInfo(1);
        loadMedalEntry();
        loadThirdAccountStatus();
        loadVipLevel();
        if (mine != null) {
            mine.setCart_goods_total_num((UIApplication.Car_Num) + "");
        }
        menuAdapter.notifyDataSetChanged();
        updateLoginHeader(rootView);
    }

    /**
     * 判断登录后再进入c类表示的视图
     */
    private void startActivityIfLogin(Class c) {
        // A null class is ignored. autoJudgeAndLogin() is inherited, and the activity is started
        // only when it returns true.
        if (c == null) {
            return;
        }
        boolean isLogin = autoJudgeAndLogin();
        if (isLogin) {
            startActivity(new Intent(getActivity(), c));
        }
    }

    /**
     * Same as startActivityIfLogin but with no login check; only the settings row uses it.
     */
    private void startActivityDirect(Class c) {
        if (c == null) {
            return;
        }
        startActivity(new Intent(getActivity(), c));
    }

    /**
     * 登录天数
     */
    private void loadVipLevel() {
        // Shows the accumulated login days, taken from the count of the second formula entry. The
        // text is hidden on error, on a list without a second entry or on an empty count. For example, a count of
        // "12" gives "你已累积登录12天,请继续保持哦^_^" in grey. Either outcome also hides loadingLayout.
        ApiClient.getInstance().request("http://mobile.example/api/memberrank/info/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // The profile request in onCreate shows this loading layout; whichever of the two
                // requests finishes first hides it.
                loadingLayout.setVisibility(View.GONE);

                if (ApiClient.getInstance().isErrorResponse(response)) {
                    //如果接口返回错误了，就隐藏掉标签日期显示
                    loginDaysText.setVisibility(View.GONE);
                } else {
                    VipLevelEntity vipLevelEntity = new Gson().fromJson(response, VipLevelEntity.class);
                    // Gson returns null for empty input, and then the login-days text is left as
                    // it was.
                    if (vipLevelEntity != null) {
                        final List<VipLevelEntity.Formula> formulas = vipLevelEntity.getFormula();
                        if ((formulas == null || formulas.size() < 2)) {
                            loginDaysText.setVisibility(View.GONE);
                            return;
                        }
                        //如果Count不空
                        if (!TextUtils.isEmpty(formulas.get(1).getCount())) {
                            String ms = "<font color='#8d8d8d'>你已累积登录" + formulas.get(1).getCount() + "天,请继续保持哦^_^</font>";
                            loginDaysText.setVisibility(View.VISIBLE);
                            loginDaysText.setText(Html.fromHtml(ms));
                        } else {
                            loginDaysText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, new com.android.pba.http.ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                loginDaysText.setVisibility(View.GONE);

            }
        }, TAG);

    }

    /**
     * Appends eleven entries whose id is the loop index as a string, with a fixed name and
     * drawable for each. itemClickListener dispatches on these ids, not on positions, so each row
     * keeps its action when the medal entry shifts positions. The list is never cleared, so a
     * second call would append duplicates.
     */
    private void buildMenuItems() {
        for (int i = 0; i < 11; i++) {
            MineListEntity entity = new MineListEntity();
            entity.setId(String.valueOf(i));
            switch (i) {
                case 0:
                    entity.setName("我的购物车");
                    entity.setUrl(R.drawable.mine_care_icon);
                    menuItems.add(entity);
                    break;
                case 1:
                    entity.setName("我的钱包");
                    entity.setUrl(R.drawable.icon_qb);
                    menuItems.add(entity);
                    break;
                case 2: //我的豆码
                    entity.setName("我的豆码");
                    entity.setUrl(R.drawable.mine_bean_code);
                    menuItems.add(entity);
                    break;
                case 3:
                    entity.setName("个人主页");
                    entity.setUrl(R.drawable.mine_mainpage_icon);
                    menuItems.add(entity);
                    break;
                case 4:
                    entity.setName("我的分享");
                    entity.setUrl(R.drawable.mine_share_icon);
                    menuItems.add(entity);
                    break;
                case 5: //我的等级
                    entity.setName("我的等级");
                    entity.setUrl(R.drawable.mine_level);
                    menuItems.add(entity);
                    break;
                case 6:
                    entity.setName("我的订单");
                    entity.setUrl(R.drawable.mine_myordor);
                    menuItems.add(entity);
                    break;
                case 7:
                    entity.setName("收货地址");
                    entity.setUrl(R.drawable.mine_package_icon);
                    menuItems.add(entity);
                    break;
                case 8:
                    entity.setName("服务中心");
                    entity.setUrl(R.drawable.mine_server_icon);
                    menuItems.add(entity);
                    break;
                case 9:
                    entity.setName("账号绑定");
                    entity.setUrl(R.drawable.icon_account);
                    menuItems.add(entity);
                    break;
                case 10:
                    entity.setName("系统设置");
                    entity.setUrl(R.drawable.mine_set_icon);
                    menuItems.add(entity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 加载勋章入口
     */
    private void loadMedalEntry() {
        // On an error response an existing medal entry is removed. On success the entry is
        // replaced: for example, two successes in a row insert at index 3, then remove and
        // re-insert there, so the list stays at twelve entries. The raw response is kept as the
        // entry's text for the click handler. No error listener is passed.
        ApiClient.getInstance().requestWithParams("http://mobile.example/api/gamebadge/myatapp/", null, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (ApiClient.getInstance().isErrorResponse(response)) {
                    if (hasMedalEntry) {
                        hasMedalEntry = false;
                        // Index 3 is the only position where the medal entry is ever inserted, so
                        // hasMedalEntry guarantees that is what is removed.
                        menuItems.remove(3);
                    }
                    menuAdapter.notifyDataSetChanged();
                    return;
                }
                MineListEntity medalEntry = new MineListEntity();
                medalEntry.setId("11");
                medalEntry.setUrl(R.drawable.icon_medal);
                medalEntry.setName("我的徽章");
                medalEntry.setText(response);
                if (hasMedalEntry) {
                    menuItems.remove(3);
                }
                hasMedalEntry = true;
                menuItems.add(3, medalEntry);
                menuAdapter.notifyDataSetChanged();
            }
        }, null, TAG);
    }

    /**
     * Activity返回数值
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode rather than requestCode; result 11 carries "follow_count", and
        // a null data Intent with that code would throw here.
        switch (resultCode) {
            case 11:
                followText.setText(data.getStringExtra("follow_count"));
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Nothing happens until a profile is loaded. The profile is re-put into the shared map
            // before UserInfoActivity starts.
            case R.id.mine_header_image_view: //头像
                if (mine != null) {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    UIApplication.getInstance().getObjMap().put("mine", mine);
                    startActivity(intent);
                }
                break;
            case R.id.msg_layout: //消息
                startActivity(new Intent(getActivity(), MsgAllActivity.class));
                break;
            case R.id.layout_login:
            case R.id.txt_login:
                LogUtil.info("max", "--R.id.txt_login----");
                // Both login views only call autoJudgeAndLogin(); its result is ignored here.
                autoJudgeAndLogin();
                break;
            case R.id.credits_layout:
            case R.id.mine_credits_nums:
            case R.id.login_days: //点击积分
                //login_days 为关联的天数显示
                startActivity(new Intent(getActivity(), IntegralActivity_.class));
                break;
            case R.id.mine_car_image_view:
                // Opens the same activity as the cart menu row, with weixinpay set to true, but
                // without the login check the menu row applies.
                Intent i = new Intent(getActivity(), WXPayEntryActivity.class);
                i.putExtra("weixinpay", true);
                startActivity(i);
                break;
            case R.id.focus_layout: //关注
                Intent intent = new Intent(getActivity(), MemberActivity.class);
                intent.putExtra("type", 0);
                // Started for result with request 10; a result code of 11 updates the follow count
                // in onActivityResult. The fans screen below uses type 1 and expects no result.
                startActivityForResult(intent, 10);
                break;
            case R.id.fans_layout:  //粉丝
                Intent intent2 = new Intent(getActivity(), MemberActivity.class);
                intent2.putExtra("type", 1);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }


    /**
     * 菜单条目点击事件监听
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (position <= menuItems.size()) {
                MineListEntity listEntity = menuItems.get(position);
                if (listEntity != null) {
                    String id2 = listEntity.getId();
                    if (id2 != null) {
                        switch (Integer.valueOf(id2)) {
                            case 0://我的购物车
                                startActivityIfLogin(WXPayEntryActivity.class);
                                break;
                            case 1://我的钱包
                                startActivityIfLogin(RedActivity.class);
                                break;
                            case 2://我的豆码
                                startActivityIfLogin(MineBeanCodeActivity.class);
                                break;
                            case 3://个人主页
                                if (autoJudgeAndLogin()) {
                                    Intent intent1 = new Intent(getActivity(), UserActivity.class);
                                    // Passes the profile's member id under the "member" extra.
                                    intent1.putExtra("member", mine.getMember_id());
                                    startActivity(intent1);
                                }
                                break;
                            case 4://我的分享
                                startActivityIfLogin(MineShareAndCollectActivity.class);
                                break;
                            case 5://我的等级
                                startActivityIfLogin(VipLevelActivity.class);
                                break;
                            case 6://我的订单
                                startActivityIfLogin(MineOrderActivity.class);
                                break;
                            case 7://收货地址
                                startActivityIfLogin(ShipAddressActivity.class);
                                break;
                            case 8://服务中心
                                startActivityIfLogin(ServerCenterActivity.class);
                                break;
                            case 9://第三方账户绑定
                                startActivityIfLogin(ThirdAccountStatusActivity.class);
                                break;
                            case 10://系统设置
                                startActivityDirect(SetActivity.class);
                                break;
                            case 11://我的徽章
                                // The medal entry's text is the raw medal response, passed with
                                // the page type 2 and the entry name.
                                KeyboardUtil.openPage(getActivity(), listEntity.getText(), 2, listEntity.getName(), "");
                                break;

                            default:
                                break;
                        }
                    }
                }
            }


        }
    };


    /**
     * Draws menuItems rows. The four binding flags are set from outside: phoneBound by
     * showMineInfo, the other three by loadThirdAccountStatus. They affect only the "账号绑定" row,
     * and notifyDataSetChanged must follow a change.
     */
    final class MineListAdapter extends BaseAdapter {
        //显示第三方账号绑定的状态
        boolean qqBound = false;
        boolean weixinBound = false;
        boolean weiboBound = false;
        boolean phoneBound = false;

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, not entry ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and looks up child views once per recycled row, then reuses them through
            // the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_mine_list_new, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.type_name);
                holder.valueText = (TextView) convertView.findViewById(R.id.type_text);
                holder.footer = (LinearLayout) convertView.findViewById(R.id.mine_listview_foot);
                holder.dividerView = convertView.findViewById(R.id.mine_listview_drivice);
                holder.contentLayout = convertView.findViewById(R.id.layout_mine_content);
                holder.shopBadge = (BadgeView) convertView.findViewById(R.id.mine_shop_number);
                holder.firstLine = convertView.findViewById(R.id.first_line);
                holder.lastLine = convertView.findViewById(R.id.last_line);

                holder.thirdAccountLayout = convertView.findViewById(R.id.layout_third_account);//绑定第三方账号布局
                holder.phoneIcon = (ImageView) convertView.findViewById(R.id.icon_phone);//安全手机
                holder.qqIcon = (ImageView) convertView.findViewById(R.id.icon_qq);
                holder.weiboIcon = (ImageView) convertView.findViewById(R.id.icon_weibo);
                holder.weixinIcon = (ImageView) convertView.findViewById(R.id.icon_weixin);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Without the medal entry, positions 3 and 4 (ids "3" and "4") are collapsed. With it,
            // drivingLine becomes 4 for positions past 2, so positions 4 and 5 collapse, which are
            // the same ids "3" and "4".
            int drivingLine = 3;
            if (hasMedalEntry && position > 2) {
                drivingLine++;
            }
            if (position == drivingLine || position == drivingLine + 1) {
                // 隐藏该条目
                holder.footer.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.GONE);

            } else {
                holder.footer.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.valueText.setVisibility(View.GONE);

                // Positions are counted on the current list, medal entry included. Rows 2 and 7
                // get a visible footer gap and no divider; every other row has no footer, and only
                // the last row loses its divider.
                if (position == 2 || position == 7) {
                    holder.footer.setVisibility(View.VISIBLE);
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    if (position == getCount() - 1) {
                        holder.dividerView.setVisibility(View.GONE);
                    } else {
                        holder.dividerView.setVisibility(View.VISIBLE);
                    }

                    holder.footer.setVisibility(View.GONE);

                }

                //显示购物车总数
                if (position == 0 && mine != null && !mine.getCart_goods_total_num().equals("0")) {
                    holder.shopBadge.setVisibility(View.VISIBLE);
                    holder.shopBadge.setText(mine.getCart_goods_total_num());
                } else if (position == 1 || position == 5) {
                    holder.shopBadge.setVisibility(View.VISIBLE);
                    holder.shopBadge.setVisibility(View.GONE);
                } else {
                    holder.shopBadge.setVisibility(View.GONE);

                }

                //显示安全手机，第三方账号是否绑定
                String menuName = menuItems.get(position).getName();
                if (menuName.equals("账号绑定")) {
                    holder.thirdAccountLayout.setVisibility(View.VISIBLE);

                    if (phoneBound) {
                        holder.phoneIcon.setImageResource(R.drawable.icon_phone_p);
                    } else {
                        holder.phoneIcon.setImageResource(R.drawable.icon_phone_n);
                    }

                    if (qqBound) {
                        holder.qqIcon.setImageResource(R.drawable.icon_acc_qq);
                    } else {
                        holder.qqIcon.setImageResource(R.drawable.icon_acc_qq01);
                    }

                    if (weiboBound) {
                        holder.weiboIcon.setImageResource(R.drawable.icon_acc_weibo);
                    } else {
                        holder.weiboIcon.setImageResource(R.drawable.icon_acc_weibo01);
                    }

                    if (weixinBound) {
                        holder.weixinIcon.setImageResource(R.drawable.icon_acc_wechat);
                    } else {
                        holder.weixinIcon.setImageResource(R.drawable.icon_acc_wechat01);
                    }
                } else {
                    // INVISIBLE keeps the binding area's space in every other row, so row layouts
                    // stay aligned.
                    holder.thirdAccountLayout.setVisibility(View.INVISIBLE);
                }

                holder.icon.setImageResource(menuItems.get(position).getUrl());
                holder.nameText.setText(menuItems.get(position).getName());
                // Row 0 never shows firstLine. Other rows show it exactly when their footer gap is
                // visible.
                if (position == 0) {
                    holder.firstLine.setVisibility(View.GONE);
                } else if (holder.footer.getVisibility() == View.VISIBLE) {
                    holder.firstLine.setVisibility(View.VISIBLE);
                } else {
                    holder.firstLine.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Caches the child views of one row layout so getView can skip findViewById on reuse.
         */
        final class ViewHolder {
            ImageView icon;
            TextView nameText;
            TextView valueText;
            LinearLayout footer;
            View dividerView;
            View contentLayout;
            BadgeView shopBadge;
            View thirdAccountLayout;//三方账号布局
            ImageView phoneIcon;
            ImageView qqIcon;
            ImageView weixinIcon;
            ImageView weiboIcon;

            View firstLine;
            View lastLine;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the whole shared object map, not only "mine", so later reads of "mine" get null.
        UIApplication.getInstance().getObjMap().clear();

        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }

        if (refreshReceiver != null) {
            // Must unregister from the same activity it was registered on; the field is nulled so
            // a second call skips this.
            getActivity().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        // Ends the run() loop after its current wait or sleep; the shared unread queue is emptied
        // next.
        isRunning = false;
        UIApplication.UnReadMessage.clear();
        System.gc();
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can touch views
     * directly.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                String action = intent.getAction();
                // Both actions first re-read mine from the shared map. com.jalsaria.refresh fetches
                // fresh message counts, and com.mine.refreshMine only redraws from the cached
                // copy.
                if (action.equals("com.jalsaria.refresh") // 刷新消息
                        || action.equals("com.mine.refreshMine")) {
                    loadingLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");

                    if (action.equals("com.jalsaria.refresh")) {
                        loadMessageCount(mine);
                    } else if (action.equals("com.mine.refreshMine")) {
                        showMineInfo(mine);
                    }
                } else if (action.equals("com.pab.refreshMineGoodsCounts")) {//购物车数量发生改变
                    // Copies UIApplication.Car_Num into the profile and redraws the menu, so row
                    // 0's badge follows the new cart count.
                    if (mine != null) {
                        mine.setCart_goods_total_num((UIApplication.Car_Num) + "");
                        menuAdapter.notifyDataSetChanged();
                    }
                } else if (action.equals("com.jalsaria.vip.refresh")) {
                    // Uses mode 1, so onRefreshComplete is called on the scroll view even though
                    // no pull started.
                    loadMineInfo(1);
                } else if (action.equals("com.jalsaria.account.refresh")) { //刷新第三方账号绑定状态
                    loadThirdAccountStatus();
                }
            }
        }
    }

    /**
     * count must be a decimal integer string, since Integer.valueOf throws NumberFormatException
     * otherwise. "0" or "-2" hides the badge, "7" shows "7", and "150" shows "99+".
     */
    public static void setBadgeCount(final BadgeView badgeView, final String count) {
        if (badgeView == null) {
            return;
        }
        int int_count = Integer.valueOf(count);
        if (int_count <= 0) {
            badgeView.hide();
        } else if (int_count > 0) {
            badgeView.setText(int_count > 99 ? "99+" : count);
            badgeView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Runs only when isLogined() is true. A successful response copies four counts into the passed
     * profile, sets the tab badge from the unread total, and redraws with showMineInfo. Error
     * responses are ignored and no error listener is passed.
     */
    public void loadMessageCount(final Mine mine) {
        if (isLogined()) {
            ApiClient.getInstance().requestWithParams("http://mobile.example/api/my/messagecount/", null,
                    new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (ApiClient.getInstance().isErrorResponse(response)) {
                                return;
                            }
                            UnreadMsgCountEntity unreadMsgCountEntity = new Gson().fromJson(response, UnreadMsgCountEntity.class);
                            if (unreadMsgCountEntity != null) {
                                if (mine != null) {
                                    mine.setUnread_message_count(unreadMsgCountEntity.getUnread_message_count());
                                    mine.setNew_fans_count(unreadMsgCountEntity.getUnread_new_fans_count());
                                    mine.setMessage_count(unreadMsgCountEntity.getMessage_count());
                                    mine.setFans_count(unreadMsgCountEntity.getFans_count());
                                }
                            }
                            // The tab badge shows the combined unread total from the response, not
                            // just messages or fans.
                            setBadgeCount(tabBadge, unreadMsgCountEntity.getUnread_total_count());
                            showMineInfo(mine);
                        }
                    }, null, TAG);
        }
    }

    // 收到新的未读消息时，未读数加一并更新气泡
    final Handler unreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mine != null) {
                int unreadMessages = Integer.parseInt(TextUtils.isEmpty(mine.getUnread_message_count()) ? "0" : mine.getUnread_message_count());
                mine.setUnread_message_count(String.valueOf(unreadMessages + 1));
                UIApplication.getInstance().getObjMap().put("mine", mine);
                setBadgeCount(tabBadge, String.valueOf(unreadMessages + 1));
                setBadgeCount(newMsgBadge, String.valueOf(unreadMessages + 1));
            }
        }
    };

    /**
     * 不停的获取未读消息
     */
    @Override
    public void run() {
        // take() blocks until a value arrives. "1" is passed to unreadHandler so the badges change
        // on the handler's thread, not this one. Any other value ends the loop. An interrupt is
        // only logged, and the loop goes on while isRunning holds, pausing 200 ms per item.
        while (isRunning) {
            try {
                String str = UIApplication.UnReadMessage.take();
                if (!TextUtils.isEmpty(str) && str.equals("1")) {
                    unreadHandler.sendEmptyMessage(0);
                } else {
                    isRunning = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取第三方账号绑定的状态
     */
    private void loadThirdAccountStatus() {
        // Runs only when isLogin() is true. A non-empty sina, qq or weixin value marks that
        // account bound. Error responses and network errors leave the previous flags unchanged.
        if (isLogin()) {
            ApiClient.getInstance().request("http://mobile.example/api/weixinopenid/memberbind/", new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    if (ApiClient.getInstance().isErrorResponse(response)) {
                        return;
                    }
                    ThirdAccountStatusEntity thirdAccountStatusEntity = new Gson().fromJson(response, ThirdAccountStatusEntity.class);
                    menuAdapter.weiboBound = !TextUtils.isEmpty(thirdAccountStatusEntity.getSina()) ? true : false;
                    menuAdapter.qqBound = !TextUtils.isEmpty(thirdAccountStatusEntity.getQq()) ? true : false;
                    menuAdapter.weixinBound = !TextUtils.isEmpty(thirdAccountStatusEntity.getWeixin()) ? true : false;
                    menuAdapter.notifyDataSetChanged(); //刷新
                }
            }, new com.android.pba.http.ErrorListener() {

                @Override
                public void onError(VolleyError error) {

                }
            }, TAG);
        }
    }

    /**
     * 判断并显示顶部登录布局
     */
    private void updateLoginHeader(View v) {
        // Shows the logged-in header or the logged-out one according to
        // TouristLoginUtil.isMemberLogin(). The logged-out branch also hides the loading layout.
        if (TouristLoginUtil.isMemberLogin()) {
            //显示个人信息布局，隐藏登录布局
            v.findViewById(R.id.include_header_mine_user).setVisibility(View.VISIBLE);
            v.findViewById(R.id.include_header_no_mine_user).setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            v.findViewById(R.id.include_header_mine_user).setVisibility(View.GONE);
            v.findViewById(R.id.include_header_no_mine_user).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTouristLoginUtil() {
        // The callback runs refresh() whether or not the login succeeded.
        setTouristLoginUtil(new TouristLoginUtil(getActivity(), new TouristLoginUtil.TouristLoginCallback() {
            @Override
            public void onLoginResult(boolean isSuccess, TouristLoginEvent event) {
                refresh();
            }
        }));
    }
}
