/*
 * Shows one member's profile screen, with a header of counts, badges, region and avatar above four
 * fragment pages behind matching tab buttons. The member id comes from the launching intent, and
 * onNewIntent can replace it. If that id matches the cached logged-in profile, that profile is
 * shown directly; otherwise loadHomeInfo fetches the profile and checkFollowing then sets the
 * follow button. Tab clicks and page swipes both go through selectTabAndPanel, so the highlighted
 * button and underline follow the ViewPager, and onPageSelected hands the visible list to
 * ScrollTopView. Follow state lives in isFollowing, and successful follow changes are broadcast
 * and adjust the shown fan count.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.network.ApiRequest;
import com.android.pba.network.RequestManager;
import com.android.pba.db.SQLiteManager;
import com.android.pba.entity.ContactEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.fragment.HotAndNewFragment;
import com.android.pba.fragment.MineDynamicFragment;
import com.android.pba.fragment.NewShareContentFragment;
import com.android.pba.fragment.UserBuyFragment;
import com.android.pba.util.DateUtil;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.util.RankUtil;
import com.android.pba.util.TouristLoginUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.image.ImageOptions;
import com.android.pba.view.BackButton;
import com.android.pba.view.BlankView;
import com.android.pba.view.ImageView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ScrollTopView;
import com.android.pba.view.VerticalTextView;
import com.android.pba.view.WaterFallListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for its own page changes and clicks, and takes emoji picker callbacks, which it forwards
 * to whatever edit text was registered through setEmojiEditText.
 */
public class UserActivity extends BaseFragmentActivity_ implements ViewPager.OnPageChangeListener, View.OnClickListener,
        EmojiconGridFragment.a_2, EmojiconsFragment.b_2 {

    private static final String LOG_TAG = UserActivity.class.getSimpleName();

    private ViewPager viewPager;
    private Button shareButton;
    private Button shopButton;
    private Button failButton;
    private Button mineShareButton;
    private View leftLine;
    private View rightLine;
    private View failLine;
    private View mineShareLine;
    /**
     * Underline view that is visible now; showPanel hides it before showing the next one, so only
     * one underline shows at a time.
     */
    private View currentLine;
    private BackButton backButton;
    private ImageView headerImage;
    private android.widget.ImageView maleImage;
    private TextView nameText;
    private android.widget.ImageView honourBadge;// 白金荣耀
    private android.widget.ImageView adminImage;// 管理员图标
    private TextView signText; // 个性签
    private VerticalTextView focusText; // 关注
    private VerticalTextView fansText; // 粉丝
    /**
     * Tab button that is selected now; highlightButton clears it before selecting another.
     */
    private Button selectedTab;
    private TextView addressText;
    private Button attendButton; // 加关注
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentsAdapter pagerAdapter;
    /**
     * Id of the member whose profile is shown; all requests and page fragments are keyed on it,
     * and onNewIntent replaces it.
     */
    private String memberId;
    /**
     * Decides whether follow() sends a follow or an unfollow; it is set by the server responses
     * and by FocusReceiver broadcasts.
     */
    private boolean isFollowing;
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private RelativeLayout failLayout;
    private RelativeLayout shareLayout;
    private ScrollTopView scrollTopView;
    /**
     * -1 means the screen was not opened from a search list; otherwise a follow change is
     * broadcast back with an action picked by this value (0 picks one action, any other value the
     * other).
     */
    private int searchType = -1;
    /**
     * List position echoed back as the "item" extra in the search broadcast, so the sender can
     * update that row.
     */
    private int searchPosition = -1;
    private LinearLayout twoLayout;
    private SQLiteManager sqLiteManager;
    /**
     * Circular default avatar built in showMine and recycled in onDestroy.
     */
    private Bitmap placeholderBitmap;
    private RelativeLayout tabLayout;
    private Button editButton;
    /**
     * Starts as the cached logged-in profile, but loadHomeInfo overwrites it with the fetched
     * profile of the viewed member, so after a remote load it holds that member, not the viewer.
     */
    private Mine loggedInUser;
    /**
     * Keeps the logged-in profile captured in onCreate; it is compared with memberId to hide the
     * follow button on one's own page.
     */
    private Mine currentUser;// 当前用户
    private VerticalTextView creditsText; // 积分
    private VerticalTextView failText; // 败家
    private LoadingDialog loadingDialog;
    private FocusReceiver focusReceiver;
    /**
     * Set in onDestroy so network callbacks that arrive later leave the views alone.
     */
    private boolean isDestroyed = false;
    private LinearLayout loadingLayout;
    private BlankView blankView;

    /**
     * Points the scroll-top view at a plain list and clears any waterfall list, so only one
     * scrolling source is tracked.
     */
    public void setListView(ListView listview) {
        System.out.println("----setListView----");
        scrollTopView.setmListView(listview);
        scrollTopView.setWaterFallListView(null);
    }

    /**
     * Same as setListView but for the load-more list; the waterfall list is cleared so the two
     * sources never both stay set.
     */
    public void setLoadMoreListView(LoadMoreListView listview) {
        scrollTopView.setmListView(listview);
        scrollTopView.setWaterFallListView(null);
    }

    /**
     * Opposite of the list setters: the plain list is cleared and the waterfall list becomes the
     * only source.
     */
    public void setWaterFallListView(WaterFallListView listview) {
        scrollTopView.setmListView(null);
        scrollTopView.setWaterFallListView(listview);
    }

    UserActivity activity;
    /**
     * Set when the edit-profile screen is opened; onResume then shows the cached profile again
     * once.
     */
    private boolean needsRefresh = false;

    /**
     * With an empty "member" extra, only the layout is set: no views are wired, no receiver is
     * registered, and viewPager stays null, which onNewIntent checks later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIApplication.debugMode = false;
        setContentView(R.layout.activity_user);
        activity = this;
        memberId = getIntent().getStringExtra("member");
        searchType = getIntent().getIntExtra("search", -1);
        searchPosition = getIntent().getIntExtra("search_position", -1);

        LogUtil.log(LOG_TAG, "--member_id is --" + memberId);
        // Cached profile of the logged-in user from the application attributes; when it is null,
        // initViews always loads the profile from the network.
        loggedInUser = (Mine) UIApplication.getInstance().getAttributes().get("mine");
        currentUser = loggedInUser;
        if (TextUtils.isEmpty(memberId)) {
            LogUtil.log(LOG_TAG, "--member_id is null--");
        } else {
            initViews();
            registerFocusReceiver();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before showMine so that later resumes do not redraw unless the edit
        // screen is opened again.
        if (needsRefresh) {
            needsRefresh = false;
            // The cache is read again here, not taken from loggedInUser, so the header shows
            // whatever profile the cache holds now.
            Mine m = (Mine) UIApplication.getInstance().getAttributes().get("mine");
            showMine(m);
        }
    }

    /**
     * There are three cases: an empty id toasts and closes; if the pager was never built (onCreate
     * had no id) the full setup runs now; otherwise the pages are rebuilt for the new id and the
     * header is reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            memberId = intent.getStringExtra("member");
            if (TextUtils.isEmpty(memberId)) {
                ToastUtil.show("读取用户资料失败！");
                finish();
            } else if (viewPager == null) {
                initViews();
                registerFocusReceiver();
            } else {
                // A new intent rebuilds the pager from scratch with a new adapter, using the same
                // four pages in the same order as initViews.
                pagerAdapter.setFragments(new ArrayList<Fragment>());
                // Cleared only after the old adapter has switched to an empty list; its items
                // referred to this same list object, so clearing first would leave setFragments
                // nothing to remove.
                fragments.clear();
                MineDynamicFragment dynamic = MineDynamicFragment.newInstance(memberId);
                HotAndNewFragment hotShopFragment = HotAndNewFragment.newInstance("mine");
                // The hot page gets the member id only when someone else's profile is viewed; a
                // null currentUser counts as someone else.
                if (currentUser == null || !currentUser.getMember_id().equals(memberId)) {
                    hotShopFragment.setMemberId(memberId);
                }
                NewShareContentFragment shareenFragment = NewShareContentFragment.newInstance(String.valueOf(3));
                shareenFragment.setMemberId(memberId);
                UserBuyFragment userBuyFragment = UserBuyFragment.newInstance(memberId);
                // The pages must be added in the same order as in initViews, because onClick
                // indexes and onPageSelected casts rely on positions 0 to 3.
                fragments.add(dynamic);
                fragments.add(hotShopFragment);
                fragments.add(userBuyFragment);
                fragments.add(shareenFragment);
                pagerAdapter = new FragmentsAdapter(this);
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.setFragments(fragments);
                if (loggedInUser != null) {
                    // Compares the trimmed cached id with the new member id; a match shows the
                    // cached profile without any request.
                    String id = ((Mine) UIApplication.getInstance().getAttributes().get("mine")).getMember_id();
                    if (!TextUtils.isEmpty(id) && id.trim().equals(memberId)) {
                        loggedInUser = (Mine) UIApplication.getInstance().getAttributes().get("mine");
                        Mine mine = loggedInUser;
                        showMine(mine);
                    } else {
                        loadHomeInfo();
                    }
                } else {
                    loadHomeInfo();
                }
            }
        }
    }

    /** 获取用户资料失败时显示 */
    private void initLoadingView() {
        loadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
        blankView = (BlankView) this.findViewById(R.id.blank_view);
        blankView.setTipText("获取数据失败");
        blankView.initView();
        // Tapping the error view hides it, shows the loading layout again and retries the profile
        // request.
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blankView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadHomeInfo();
            }
        });
    }

    private void initViews() {
        // Runs first because the loadHomeInfo callbacks started later in this method write to
        // blankView and loadingLayout.
        initLoadingView();
        sqLiteManager = new SQLiteManager(this);
        loadingDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
        viewPager = (ViewPager) findViewById(R.id.down);
        scrollTopView = (ScrollTopView) findViewById(R.id.top_view);
        shareButton = (Button) findViewById(R.id.share_btn);
        shopButton = (Button) findViewById(R.id.shop_btn);
        failButton = (Button) findViewById(R.id.fail_btn);
        mineShareButton = (Button) findViewById(R.id.mine_share_btn);

        twoLayout = (LinearLayout) findViewById(R.id.two_layout);
        tabLayout = (RelativeLayout) findViewById(R.id.tab_layout);
        addressText = (TextView) findViewById(R.id.header_user_address);

        // Sets the info strip's background to partial transparency (alpha 155 of 255).
        findViewById(R.id.shareinfo_ll_layout).getBackground().setAlpha(155);
        headerImage = (ImageView) findViewById(R.id.header_header_image);
        maleImage = (android.widget.ImageView) findViewById(R.id.header_male_image);
        nameText = (TextView) findViewById(R.id.user_name);
        nameText.setTextColor(Color.WHITE);
        signText = (TextView) findViewById(R.id.header_user_sign);
        focusText = (VerticalTextView) findViewById(R.id.vertical_focus);
        fansText = (VerticalTextView) findViewById(R.id.vertical_fans);
        creditsText = (VerticalTextView) findViewById(R.id.vertical_credits);
        failText = (VerticalTextView) findViewById(R.id.vertical_fail);

        attendButton = (Button) findViewById(R.id.attend_user_btn);
        rightLayout = (RelativeLayout) findViewById(R.id.right_layout_);
        leftLayout = (RelativeLayout) findViewById(R.id.left_layout_);
        failLayout = (RelativeLayout) findViewById(R.id.fail_layout_);
        shareLayout = (RelativeLayout) findViewById(R.id.share_layout_);
        backButton = (BackButton) findViewById(R.id.back_btn);
        leftLine = findViewById(R.id.left_line);
        rightLine = findViewById(R.id.right_line);
        failLine = findViewById(R.id.fail_line);
        mineShareLine = findViewById(R.id.mine_share_line);
        editButton = (Button) findViewById(R.id.edit_mine_info);
        editButton.setOnClickListener(this);
        honourBadge = (android.widget.ImageView) findViewById(R.id.bai_hunyuan);// 白金荣耀
        adminImage = (android.widget.ImageView) findViewById(R.id.guanli_image);// 管理员图标

        // Highlights the first tab before the pager exists, to match page 0, which the pager shows
        // first.
        selectTabAndPanel(shareButton, leftLine);

        findViewById(R.id.left_layout_).setOnClickListener(this);
        findViewById(R.id.right_layout_).setOnClickListener(this);
        attendButton.setOnClickListener(this);

        findViewById(R.id.user_private_btn).setOnClickListener(this);
        MineDynamicFragment dynamic = MineDynamicFragment.newInstance(memberId);
        UserBuyFragment userBuyFragment = UserBuyFragment.newInstance(memberId);
        HotAndNewFragment hotShopFragment = HotAndNewFragment.newInstance("mine");
        // As in onNewIntent, the hot page is scoped to memberId only when viewing another member
        // or when nobody is logged in.
        if (loggedInUser == null || !loggedInUser.getMember_id().equals(memberId)) {
            hotShopFragment.setMemberId(memberId);
        }

        NewShareContentFragment shareenFragment = NewShareContentFragment.newInstance(String.valueOf(3));
        shareenFragment.setMemberId(memberId);
        // Adding order fixes the page indices: 0 dynamic, 1 hot/new, 2 purchases (waterfall), 3
        // shares; onClick and onPageSelected depend on it.
        fragments.add(dynamic);
        fragments.add(hotShopFragment);
        fragments.add(userBuyFragment);
        fragments.add(shareenFragment);
        viewPager.requestDisallowInterceptTouchEvent(false);
        // A limit of 4 is more than the three other pages, so all four fragments stay alive while
        // swiping.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new FragmentsAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setFragments(fragments);
        viewPager.setOnPageChangeListener(this);
        shareButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        failButton.setOnClickListener(this);
        mineShareButton.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        failLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        // Viewing one's own profile hides the follow button and the second layout, skips the
        // loading view and shows the edit button; any other case, or no login, goes to the
        // network.
        if (loggedInUser != null) {
            String id = loggedInUser.getMember_id();
            LogUtil.log(LOG_TAG, "----Id is--- " + id);
            if (!TextUtils.isEmpty(id) && id.trim().equals(memberId)) {
                attendButton.setVisibility(View.GONE);
                twoLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                scrollTopView.setVisibility(View.VISIBLE);
                Mine mine = loggedInUser;
                editButton.setVisibility(View.VISIBLE);

                showMine(mine);
                LogUtil.log(LOG_TAG, "---自己查看自己---");

            } else {
                loadHomeInfo();
            }
        } else {
            loadHomeInfo();
        }
        // When the flag is true the tab bar turns to the bottom colour and the back and follow
        // buttons hide; otherwise the bar turns gray, back shows, and follow shows unless the
        // viewed member is currentUser.
        scrollTopView.setScrollTopListener(new ScrollTopView.ScrollTopListener() {
            @Override
            public void onScrollTop(boolean b) {
                if (b) {
                    LogUtil.log(LOG_TAG, "==========滑动到顶部");
                    tabLayout.setBackgroundColor(getResources().getColor(R.color.bottom_layout_color));
                    backButton.setVisibility(View.GONE);
                    attendButton.setVisibility(View.GONE);

                } else {
                    LogUtil.log(LOG_TAG, "还没滑动到顶部");
                    tabLayout.setBackgroundColor(getResources().getColor(R.color.gray));
                    backButton.setVisibility(View.VISIBLE);
                    if (currentUser != null && (currentUser.getMember_id().trim().equals(memberId))) {
                        attendButton.setVisibility(View.GONE);
                    } else {
                        attendButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Both header layouts take touchListener, which consumes every touch so events do not fall
        // through to views behind them.
        findViewById(R.id.top_layout).setOnTouchListener(touchListener);
        findViewById(R.id.two_layout).setOnTouchListener(touchListener);
    }

    /**
     * Returning true marks each event as handled for the view it is set on.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /** 注册关注广播接收器 */
    private void registerFocusReceiver() {
        focusReceiver = new FocusReceiver();
        IntentFilter filter = new IntentFilter("com.do_user_focus.action");
        registerReceiver(focusReceiver, filter);
    }

    /**
     * Keeps the follow button in step with follow changes made elsewhere; it does not touch the
     * fan count.
     */
    class FocusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.do_user_focus.action")) {
                int status = intent.getIntExtra("focus_user", -1);
                LogUtil.trace(LOG_TAG, "get intent is success----" + status);
                // Only status 1 means followed; any other value, including -1 when the extra is
                // missing, shows the unfollowed state.
                if (status == 1) {
                    isFollowing = true;
                    attendButton.setBackgroundResource(R.drawable.btn_concern);
                    attendButton.setText("  已关注");
                    attendButton.setTextColor(getResources().getColor(R.color.new_share_type));
                } else {
                    isFollowing = false;
                    attendButton.setBackgroundResource(R.drawable.btn_unconcern);
                    attendButton.setText("  加关注");
                    attendButton.setTextColor(getResources().getColor(R.color.deeppink));
                }
            }
        }
    }

    /**
     * Hides the previous underline (none on the first call) and records the new one as current.
     */
    private void showPanel(View panel) {
        if (currentLine != null) {
            currentLine.setVisibility(View.GONE);
        }
        panel.setVisibility(View.VISIBLE);
        currentLine = panel;
    }

    /** 让按钮高亮显示 */
    private void highlightButton(Button button) {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        button.setSelected(true);
        selectedTab = button;
    }

    /**
     * Used by both clicks and page swipes so the underline and the highlighted button always
     * change together.
     */
    private void selectTabAndPanel(Button button, View panel) {
        showPanel(panel);
        highlightButton(button);
    }

    @Override
    public void onClick(View v) {
        // Each tab button and its surrounding layout share one case; the page index must match the
        // order of fragments.
        switch (v.getId()) {
        case R.id.share_btn:
        case R.id.left_layout_:
            selectTabAndPanel(shareButton, leftLine);
            viewPager.setCurrentItem(0);
            break;
        case R.id.shop_btn:
        case R.id.right_layout_:
            selectTabAndPanel(shopButton, rightLine);
            viewPager.setCurrentItem(1);
            break;
        case R.id.fail_btn:
        case R.id.fail_layout_:
            selectTabAndPanel(failButton, failLine);
            viewPager.setCurrentItem(2);
            break;
        case R.id.mine_share_btn:
        case R.id.share_layout_:
            selectTabAndPanel(mineShareButton, mineShareLine);
            viewPager.setCurrentItem(3);
            break;
        case R.id.attend_user_btn:
        case R.id.write_share_btn_:
            // The follow request is sent only when autoJudgeAndLogin returns true.
            if (autoJudgeAndLogin()) {
                follow();
            }
            break;
        case R.id.user_private_btn:
            // The contact takes memberId plus nickname and avatar from loggedInUser, which after
            // loadHomeInfo holds the viewed member's profile.
            if (loggedInUser != null && !TextUtils.isEmpty(memberId)) {
                ContactEntity contact = new ContactEntity();
                contact.setMember_id(memberId);
                contact.setMember_nickname(loggedInUser.getMember_nickname());
                contact.setMember_figure(loggedInUser.getAvatar());
                Intent intent = new Intent(this, PrivateSendActivity.class);
                intent.putExtra("private_send_contact", contact);
                intent.putExtra("private_from_user", true);
                startActivity(intent);
            } else
                ToastUtil.show("获取用户资料失败，无法发送私信");
            break;

        case R.id.edit_mine_info:
            // Set before leaving so onResume shows the edited profile from the cache when the user
            // comes back.
            needsRefresh = true;
            startActivity(new Intent(this, UserInfoActivity.class));
            break;
        }
    }

    /** 更新粉丝数目 */
    private void updateFansCount(int isFocus) {
        if (loggedInUser != null) {
            int count = TextUtils.isEmpty(loggedInUser.getFans_count()) ? 0 : Integer.parseInt(loggedInUser.getFans_count());
            if (isFocus == 0) {// 取消关注
                fansText.setVerticalUpText(String.valueOf(count - 1));
                loggedInUser.setFans_count(String.valueOf(count - 1));
            } else {// 关注
                fansText.setVerticalUpText(String.valueOf(count + 1));
                loggedInUser.setFans_count(String.valueOf(count + 1));
            }
        }
    }

    /**
     * The dialog is shown before either branch; both the follow and unfollow callbacks dismiss it
     * on success and on error.
     */
    private void follow() {
        loadingDialog.show();
        if (isFollowing) // 取消
            unfollow();
        else {// 关注
            ApiRequest apiRequest = ApiRequest.getInstance();
            apiRequest.setUrl("https://app.example/api/member/follow/");
            apiRequest.addParam("follow_member_id", memberId);
            StringRequest mStringRequest = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loadingDialog.dismiss();
                    // Only the exact body "1" counts as success; any other body is shown as a
                    // toast and no state changes.
                    if (response.equals("1")) {
                        attendButton.setBackgroundResource(R.drawable.btn_concern);
                        attendButton.setText("  已关注");
                        attendButton.setTextColor(getResources().getColor(R.color.new_share_type));
                        ToastUtil.show("关注成功");
                        isFollowing = true;
                        // Tells the search list that opened this screen to mark row searchPosition
                        // as followed (focus 1).
                        if (searchType != -1) {
                            Intent intent = new Intent();
                            if (searchType == 0) {
                                intent.setAction("com.search.action");
                            } else
                                intent.setAction("com.search.info.action");
                            intent.putExtra("item", searchPosition);
                            intent.putExtra("focus", 1);
                            sendBroadcast(intent);
                        }
                        // Adds one to the logged-in user's cached follow count and puts the object
                        // back under the same key.
                        Mine mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
                        if (mine != null) {
                            mine.setFollow_count(String.valueOf(Integer.parseInt(mine.getFollow_count()) + 1));
                            UIApplication.getInstance().getAttributes().put("mine", mine);
                        }
                        // Broadcasts status 1, then bumps the shown fan count of the viewed
                        // member.
                        broadcastFocusChange(1);
                        updateFansCount(1);
                    } else
                        ToastUtil.show(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingDialog.dismiss();
                }
            });
            RequestManager.getInstance().addRequest(mStringRequest);
        }
    }

    /** 发送广播，修改是否关注 */
    private void broadcastFocusChange(int status) {
        Intent intent = new Intent();
        intent.setAction("com.focus_user.action");
        intent.putExtra("focus", status);
        sendBroadcast(intent);
    }

    /**
     * Works like the follow branch with the signs reversed: it expects the body "1", takes one off
     * the cached follow count, broadcasts focus 2 and lowers the fan count; any other body gets a
     * fixed failure toast.
     */
    private void unfollow() {
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("https://app.example/api/member/unfollow/");
        apiRequest.addParam("follow_member_id", memberId);
        StringRequest mStringRequest = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                if (response.equals("1")) {
                    ToastUtil.show("取消关注成功");
                    attendButton.setBackgroundResource(R.drawable.btn_unconcern);
                    attendButton.setText("  加关注");
                    attendButton.setTextColor(getResources().getColor(R.color.deeppink));
                    isFollowing = false;
                    Mine mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
                    if (mine != null) {
                        mine.setFollow_count(String.valueOf(Integer.parseInt(mine.getFollow_count()) - 1));
                        UIApplication.getInstance().getAttributes().put("mine", mine);
                    }
                    if (searchType != -1) {
                        Intent intent = new Intent();
                        if (searchType == 0)
                            intent.setAction("com.search.action");
                        else
                            intent.setAction("com.search.info.action");
                        intent.putExtra("item", searchPosition);
                        intent.putExtra("focus", 2);
                        sendBroadcast(intent);
                    }
                    broadcastFocusChange(2);
                    updateFansCount(0);
                } else {
                    ToastUtil.show("取消关注失败，请重试");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
            }
        });
        RequestManager.getInstance().addRequest(mStringRequest);
    }

    /** 获取个人资料信息 */
    private void loadHomeInfo() {
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("https://app.example/api/member/homeinfo/");
        apiRequest.addParam("member_id", memberId);
        StringRequest mStringRequest = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isDestroyed) {
                    if (!ApiRequest.isErrorResponse(response)) {
                        Gson gson = new Gson();
                        loggedInUser = gson.fromJson(response, Mine.class);
                        checkFollowing(loggedInUser.getMember_id());
                        showMine(loggedInUser);
                        scrollTopView.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    } else {
                        blankView.setTipText("获取用户资料失败");
                        blankView.setVisibility(View.VISIBLE);
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isDestroyed) {
                    // Shows the text from error.b() when it is non-empty, otherwise a fixed
                    // no-network tip.
                    blankView.setTipText(TextUtils.isEmpty(error.b()) ? "您的网络不给力" : error.b());
                    blankView.setVisibility(View.VISIBLE);
                }

            }

        });
        RequestManager.getInstance().addRequest(mStringRequest);
    }

    /** 判断是否是关注的好友 */
    private void checkFollowing(final String following) {
        ApiRequest api = ApiRequest.getInstance();
        api.setUrl("http://app.example/api/my/isfollow/");
        api.addParam("member_id", following);

        StringRequest strReq = new StringRequest(api.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("true")) {
                    attendButton.setBackgroundResource(R.drawable.btn_concern);
                    attendButton.setText("  已关注");
                    attendButton.setTextColor(getResources().getColor(R.color.new_share_type));
                    isFollowing = true;
                } else if (currentUser == null || !currentUser.getMember_id().equals(following)) {
                    // 未关注
                    attendButton.setBackgroundResource(R.drawable.btn_unconcern);
                    attendButton.setText("  加关注");
                    attendButton.setTextColor(getResources().getColor(R.color.deeppink));
                    isFollowing = false;
                }
            }
        }, null);
        RequestManager.getInstance().addRequest(strReq);
    }

    /**
     * A null profile leaves the header untouched. The counts fall back to "0" when empty, and the
     * fee gets a yuan sign and one decimal, so "12.34" shows as "￥12.3".
     */
    private void showMine(Mine mine) {
        if (mine != null) {
            honourBadge.setBackgroundResource(R.drawable.bg_huizhang_zhu);
            if (mine.getIs_platinum().equals("1")) {
				honourBadge.setVisibility(View.VISIBLE);
			} else {
				honourBadge.setVisibility(View.GONE);
			}
            DensityUtil.setAdminIcon(adminImage, mine.getIs_honour_admin());
            nameText.setText(new StringBuilder(TextUtils.isEmpty(mine.getMember_nickname()) ? "" : mine
                    .getMember_nickname()).append(" ").toString());
            // 设置等级图标
            RankUtil.setRankIcon(this, nameText, mine.getMember_rank());
            signText.setText(new StringBuilder("个性签名：").append(
                    TextUtils.isEmpty(mine.getSignature()) ? "" : mine.getSignature()).toString());
            focusText.setVerticalUpText(TextUtils.isEmpty(mine.getFollow_count()) ? "0" : mine.getFollow_count());
            focusText.setVerticalDownText("关注");
            fansText.setVerticalUpText(TextUtils.isEmpty(mine.getFans_count()) ? "0" : mine.getFans_count());
            fansText.setVerticalDownText("粉丝");
            creditsText.setVerticalUpText(TextUtils.isEmpty(mine.getIntegral()) ? "0" : mine.getIntegral());
            creditsText.setVerticalDownText("积分");
            failText.setVerticalUpText(TextUtils.isEmpty(mine.getFee_count()) ? "￥0" : ("￥" + formatFee(mine
                    .getFee_count())));
            failText.setVerticalDownText("败家");

            // Sex "1" picks the boy icon and anything else the girl icon; the beauty flag "1" then
            // replaces either one.
            if (!TextUtils.isEmpty(mine.getSex()) && mine.getSex().equals("1")) {
                maleImage.setImageResource(R.drawable.user_boy_icon);
            } else {
                maleImage.setImageResource(R.drawable.user_girl_icon);
            }
            if (mine.getIs_beauty().equals("1")) {
                maleImage.setImageResource(R.drawable.icon_beauty_icon_big);
            }
            // Looks up the province and city ids in the local region table; an id with no match
            // gives "", so the text can be just a space.
            addressText.setText(new StringBuilder(String.valueOf(getRegionName(mine.getProvince_id()))).append(" ")
                    .append(getRegionName(mine.getCity_id())).toString());
            headerImage.setOptionType(3);
            // The square resource is decoded only to build the circular placeholder and is
            // recycled at once, since only the circular copy is kept.
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_face_circle);
            placeholderBitmap = DateUtil.toCircleBitmap(originalBitmap);// 需要回收
            originalBitmap.recycle();
            if (TextUtils.isEmpty(mine.getAvatar())) {
                headerImage.setImageBitmap(placeholderBitmap);
            } else {
                String uri = mine.getAvatar();// 用户头像
                LogUtil.log(LOG_TAG, "用户头像Url： " + uri);
                // Local "file" URIs load as they are; other avatar URLs get the "!appavatar"
                // suffix before loading.
                if (uri.startsWith("file")) {
                    UIApplication.imageLoader.displayImage(uri, headerImage, UIApplication.circleDisplayOptions,
                            new ImageOptions(1, placeholderBitmap));
                } else {
                    uri += "!appavatar";
                    UIApplication.imageLoader.displayImage(uri, headerImage, UIApplication.circleDisplayOptions,
                            new ImageOptions(1, placeholderBitmap));
                }
            }
        }
    }

    /**
     * Recycles the placeholder, unregisters the receiver, closes the database and sets
     * isDestroyed, so callbacks that arrive later skip the UI.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
            placeholderBitmap.recycle();
            placeholderBitmap = null;
        }
        UIApplication.debugMode = false;
        if (focusReceiver != null) {
            unregisterReceiver(focusReceiver);
            focusReceiver = null;
        }
        if (sqLiteManager != null) {
            sqLiteManager.close();
        }
        isDestroyed = true;
        System.gc();
    }

    /**
     * Looks up the region name for a code in tb_region from the first matching row. An empty or
     * null code, or a code with no rows, returns "".
     */
    private String getRegionName(String region_code) {
        LogUtil.log(LOG_TAG, "provinceId=== " + region_code);
        if (!TextUtils.isEmpty(region_code)) {
            List<HashMap<String, String>> list = sqLiteManager.queryRecord(
                    "SELECT * FROM tb_region WHERE region_id=?", region_code);
            String result = "";
            if (list != null && !list.isEmpty()) {
                // A null first row also gives "".
                if (list.get(0) == null)
                    result = "";
                else
                    result = list.get(0).get("region_name");
                LogUtil.log(LOG_TAG, "result----" + result);
            }
            return result;
        } else
            return "";
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Hands the list of the selected page to the scroll-top view and updates the tab, so swipes
     * and clicks end in the same state; each cast assumes the page order set in initViews.
     */
    @Override
    public void onPageSelected(int position) {

        switch (position) {
        case 0:
            setListView((ListView) ((MineDynamicFragment) fragments.get(position)).getListView());
            selectTabAndPanel(shareButton, leftLine);
            break;
        case 1:
            setLoadMoreListView(((HotAndNewFragment) fragments.get(position)).getLoadMoreListView());
            selectTabAndPanel(shopButton, rightLine);
            break;
        case 2:
            // Page 2 is the only one with a waterfall list, so it uses the setter that clears the
            // plain list.
            setWaterFallListView(((UserBuyFragment) fragments.get(position)).getWaterFallListView());
            selectTabAndPanel(failButton, failLine);
            break;
        case 3:
            setListView((ListView) ((NewShareContentFragment) fragments.get(position)).getListView());
            selectTabAndPanel(mineShareButton, mineShareLine);
            break;
        }
    }

    /**
     * Holds the page list itself so setFragments can swap every page at once; getItemPosition
     * returns POSITION_NONE so that, after notifyDataSetChanged, the ViewPager drops its pages and
     * asks getItem again.
     */
    class FragmentsAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private List<Fragment> items = new ArrayList<Fragment>();

        public FragmentsAdapter(FragmentActivity activity) {

            // The superclass gets the outer activity's fragment manager while the field keeps the
            // one from the parameter; with this as the argument they are the same manager.
            super(getSupportFragmentManager());
            fragmentManager = activity.getSupportFragmentManager();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            System.out.println("=====FramentAdapter instantiateItem====");
            return (Fragment) super.instantiateItem(container, position);
        }

        /**
         * Only logs and does not call the superclass, so pages stay attached until setFragments
         * removes them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            System.out.println("=====FramentAdapter destroyItem====");
        }

        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Fragment getItem(int position) {

            System.out.println("=====FramentAdapter getItem====");
            return items.get(position);
        }

        /**
         * Removes the old fragments in one transaction before switching to the new list. On the
         * first call the list is empty and the transaction does nothing. The transaction is
         * executed before the list is switched.
         */
        public void setFragments(List<Fragment> fragments) {

            System.out.println("=====FramentAdapter setFragments====");
            if (items != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment f : items) {
                    ft.remove(f);
                }
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
            // The adapter keeps the caller's list object, so later changes to that list change the
            // adapter's pages too.
            items = fragments;
            notifyDataSetChanged();
        }
    }

    /**
     * Formats with one decimal place: "3" gives "3.0" and "12.34" gives "12.3"; an empty value
     * gives "0".
     */
    private String formatFee(String fee) {
        String num = "0";
        if (!TextUtils.isEmpty(fee)) {
            float f = Float.parseFloat(fee);
            DecimalFormat df = new DecimalFormat("0.0");
            num = df.format(f);
        }
        return num;
    }

    /**
     * Installs a tourist-login helper whose listener does nothing, so this screen takes no action
     * when a tourist login is reported.
     */
    @Override
    protected void initTouristLoginUtil() {
        super.initTouristLoginUtil();
        setTouristLoginUtil(new TouristLoginUtil(this, new TouristLoginUtil.TouristLoginListener() {

            @Override
            public void onTouristLogin(boolean b, TouristLoginEvent tokenEvent) {
            }
        }));
    }

    /**
     * Target of emoji picker input; while it is null, emoji and backspace clicks are ignored.
     */
    private EmojiconEditText emojiEditText;

    public void setEmojiEditText(EmojiconEditText editText) {
        this.emojiEditText = editText;
    }

    /**
     * Passes the backspace to the emoji library together with the registered edit text, only when
     * one is set.
     */
    @Override
    public void onEmojiconBackspaceClicked() {
        if (emojiEditText != null) {
            EmojiconsFragment.a(emojiEditText);
        }
    }

    /**
     * Passes the picked emoji and the registered edit text to the emoji library, only when an edit
     * text is set.
     */
    @Override
    public void onEmojiconClicked(com.rockerhieu.emojicon.a.a_2 emojicon) {
        if (emojiEditText != null) {
            EmojiconsFragment.a(emojiEditText, emojicon);
        }
    }
}
