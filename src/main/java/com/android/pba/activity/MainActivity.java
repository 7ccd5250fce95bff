/*
 * Hosts the app's five bottom tabs and routes several ways into them: tab clicks, back presses,
 * deep links, splash-image targets, new intents and local broadcasts. Each of these ends in
 * showFragmentById plus setImageButtonSelector, and the two must be called together so the shown
 * fragment and the highlighted tab stay in step. Fragments are created lazily, cached in a
 * SparseArray and hidden or shown in one container, with mLastFragment tracking the visible one.
 * The community tab doubles as a send button whose second tap opens an animated two-option menu
 * inflated from a ViewStub. Network calls fetch update info, profile data and new-or-old-user
 * status, and onDestroy undoes the receiver, EventBus registration, handler callbacks, animations
 * and downloader.
 */
package com.android.pba.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.logic.ApkDownloader;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.mine.MineContract;
import com.android.pba.module.mine.MinePresenterImpl;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.AppUtils;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.FileUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.dialog.UpDateDialog;
import com.android.pba.entity.Mine;
import com.android.pba.entity.NewOrOldEntity;
import com.android.pba.entity.SprashImageEntity;
import com.android.pba.entity.UpdataInfoEntity;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.circle.CircleMainFragment;
import com.android.pba.module.home.HomeFragment;
import com.android.pba.module.mine.MineFragment;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.shopcart.CartFragment;
import com.android.pba.module.shopmall.ShopMallFragment;
import com.android.pba.module.special.SpecialDetailsActivity;
import com.android.pba.module.vedio_topic.TopicDetailActivity;
import com.android.pba.module.vedio_topic.VedioDetailActivity;
import com.android.pba.view.GuidePopup;
import com.android.pba.view.NewUserPopup;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.third.widget.BadgeView;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives emoji keyboard clicks and backspaces, which it forwards to one of the edit texts
 * registered through setEmojiconEditTextFriend or setEmojiconEditText.
 */
public class MainActivity extends PBABaseActivity implements OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Tab ids serve as SparseArray keys and, as strings, as fragment tags; only the mine id is
     * passed to its factory as an int.
     */
    private static final int Home_Fragment_Id = 0;
    private static final int Cart_Fragment_Id = 1;
    private static final int Shop_Fragment_Id = 2;
    private static final int Community_Fragment_Id = 3;
    private static final int Mine_Fragment_Id = 4;
    /**
     * Message what that ends the two-second double-back exit window.
     */
    private static final int EXIT_MSG = 11;
    /**
     * Duration in milliseconds shared by the send icon rotation and by the show and dismiss
     * animator sets.
     */
    private static final int ANIMATION_TIME = 450;
    public static final int AFTER_LOGIN = 1;

    /**
     * isMenuShow is true between show() and dismiss() of the send menu; isAnimationRunning is
     * cleared by the menu animators' listener callbacks.
     */
    public boolean isMenuShow, isAnimationRunning;
    /**
     * True once the community tab has been tapped and enlarged into a send button; a further tap
     * then opens the menu instead of switching tabs.
     */
    private boolean isSendClicked;

    private View mSendLayout;
    private ImageView mSendImageView;

    private ViewStub mViewStub;
    private View mRootView, mTzView, mDtView;
    /**
     * Menu animator sets keyed by view id plus 1 for show or 2 for dismiss; entries are removed in
     * onAnimationEnd, and cancleAnimation cancels whatever remains.
     */
    private HashMap<String, AnimatorSet> mAnimatorSets = new HashMap<String, AnimatorSet>();

    /**
     * The fragment currently shown in the tab container; showFragmentById hides it before showing
     * the next, and refreshViewById clears it when it removes that fragment.
     */
    public Fragment mLastFragment;

    /**
     * Tab icon currently marked selected, kept so the next selection can unmark it.
     */
    private View mLastView;
    public ImageView mHomeTab;
    private ImageView mShopTab;
    private TextView mIntegralText, mCommunityText, mHomeTabText, mShopText, mMineTxt;

    /**
     * Tab fragments keyed by tab id; each is created on first use and afterwards only hidden or
     * shown.
     */
    private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    private ActionReceiver receiver;

    private boolean isExit;
    /**
     * Clears isExit when EXIT_MSG fires, closing the double-back window that startSystemOut
     * opened.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EXIT_MSG:
                    isExit = false;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucent(false);
        super.onCreate(savedInstanceState);
        // Passing null makes setSchemeLink read the launch intent, so a deep link that started the
        // activity is followed at once.
        setSchemeLink(null);
        setContentView(R.layout.activity_main);
        setStatusBarTranslucent();
        initView();
        // Home is shown and its tab highlighted first; the fragment switch and the highlight are
        // separate calls and must stay paired.
        showFragmentById(Home_Fragment_Id);
        setImageButtonSelector(R.id.rb_share);
        // The update check and profile fetch wait one second; onDestroy removes this runnable so
        // it cannot run after teardown.
        mHandler.postDelayed(mRunnable, 1000);
        sprashImageClickIntent();
        // Pairs with the unregister in onDestroy; without it onEventMainThread never receives a
        // MineEvent.
        EventBus.getDefault().register(this);
        getNewOrOldUser();
    }


    /**
     * Follows a deep link only when the URI's scheme and host both match the expected pair and the
     * type query parameter is numeric; the numeric check keeps Integer.valueOf from throwing. Any
     * other URI, or an intent without data, is ignored.
     */
    private void setSchemeLink(Intent inIntent) {

        Intent intent = inIntent;
        if (intent == null) {
            intent = getIntent();
        }
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();

                if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)) {

                    if ("pba".equals(scheme) && ("com.jalsaria.show".equals(host))) {
                        String type = uri.getQueryParameter("type");
                        String link = uri.getQueryParameter("link");
                        if (AppUtils.isNumeric(type)) {
                            AppUtils.startLinkActivity(MainActivity.this, link, Integer.valueOf(type), "", "");
                    }
                }
                }
            }
        }
    }

    /**
     * Opens the screen the splash image pointed at. bind_type selects the target activity and the
     * extra key, and bind_source supplies the value. Example: type "goods" with source "42" starts
     * ProductInfoActivity with goods_id "42". A "link" target also needs a non-empty title, and an
     * unknown type does nothing.
     */
    private void sprashImageClickIntent() {
        SprashImageEntity mSprashInfo = (SprashImageEntity) getIntent().getSerializableExtra("sprash_info");
        if (mSprashInfo != null && !TextUtils.isEmpty(mSprashInfo.getBind_type()) && !TextUtils.isEmpty(mSprashInfo.getBind_source())) {
            Logger.logWarn(TAG, "type = " + mSprashInfo.getBind_type());

            String type = mSprashInfo.getBind_type();
            if (type.equals("video")) {
                clickImageIntent(VedioDetailActivity.class, "vedio_id", mSprashInfo.getBind_source());
            } else if (type.equals("post")) {
                clickImageIntent(ShareInfoActivity.class, "share_id", mSprashInfo.getBind_source());
            } else if (type.equals("goods")) {
                clickImageIntent(ProductInfoActivity.class, "goods_id", mSprashInfo.getBind_source());
            } else if (type.equals("special")) {
                clickImageIntent(SpecialDetailsActivity.class, "id", mSprashInfo.getBind_source());
            } else if (type.equals("topic")) {
                clickImageIntent(TopicDetailActivity.class, "topic_id", mSprashInfo.getBind_source());
            } else if (type.equals("link")) {
                if (!TextUtils.isEmpty(mSprashInfo.getLink_title())) {
                    Intent intent = new Intent(MainActivity.this, WebSpecialActivity.class);
                    intent.putExtra("Web_url", mSprashInfo.getBind_source());
                    intent.putExtra("Web_title", mSprashInfo.getLink_title());
                    intent.putExtra("come_splash", true);
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * Starts clazz with a single string extra, tag mapped to value.
     */
    private void clickImageIntent(Class<?> clazz, String tag, String value) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, clazz);
        intent.putExtra(tag, value);
        startActivity(intent);
    }

    /**
     * Runs one second after onCreate: first the update check, then the profile fetch with what 1,
     * so the stored cart count is refreshed as well.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            setUpdata();
            getMineInfos(1);
        }
    };

    /**
     * Uses upgrade JSON handed over in the launch intent when present, and only asks the server
     * when it is absent.
     */
    private void setUpdata() {
        String info = getIntent().getStringExtra("upgradeInfo");
        if (TextUtils.isEmpty(info)) {
            getUpdataInfo();
        } else {
            queryUpdataInfo(info);
        }
    }

    /**
     * Kept as a field so the confirm button reads the URL at click time.
     */
    private String downloadUrl;

    /**
     * Parses the upgrade JSON and shows the dialog only when the server's version code is above
     * the installed one. Example: installed 20 and server 21 shows it; server 20 or 19 shows
     * nothing. A parse failure, a missing entity or a package lookup error all land in the catch
     * and skip the dialog.
     */
    private void queryUpdataInfo(String info) {
        try {
            UpdataInfoEntity updataInfo = new Gson().fromJson(info, UpdataInfoEntity.class);

            int vcode = updataInfo.getVersion_code();
            String ver_name = updataInfo.getVersion_name();
            String intr = updataInfo.getUpdate_info();
            final String url = updataInfo.getApk_url();
            downloadUrl = url;

            if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < vcode) {
                final UpDateDialog dialog = new UpDateDialog(MainActivity.this);
                dialog.setTip("有新版本:" + ver_name);
                dialog.setUpdateContent(intr);
                dialog.setCancleListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setSureListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(downloadUrl)) {
                            // Stored in mDownloader so onDestroy can unregister its completion
                            // receiver and release it.
                            mDownloader = new ApkDownloader(MainActivity.this, downloadUrl);
                            mDownloader.start();
                        }
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches system info; besides the upgrade block, the response carries the server clock, which
     * is used to compute a time offset.
     */
    private void getUpdataInfo() {
        VolleyManager.getInstance().getWithParams("https://app.shopapi.example/api/main/sysinfo/", null,
                new ResponseListener<String>() {
                    public void onResponse(String response) {
                        // Drops responses that arrive after the activity began finishing, or that
                        // are empty.
                        if (isFinishing() || VolleyManager.getInstance().isEmptyResponse(response)) {
                            return;
                        }
                        String info = null;
                        try {
                            JSONObject json = new JSONObject(response);
                            long sysTime = json.optLong("system_time"); // 同步时间
                            if (0 != sysTime) {
                                // Offset in seconds between the server and device clocks. Example:
                                // server 5100 with a local time of 5000000 ms (5000 s) gives 100.
                                // A missing or zero server time leaves the previous offset in
                                // place.
                                AppConfig.lastSyncTime = sysTime - (System.currentTimeMillis() / 1000);
                            }

                            // optString yields an empty string when the key is absent; that parses
                            // to no entity, and queryUpdataInfo's catch absorbs the failure.
                            info = json.optString("upgrade");
                            queryUpdataInfo(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null,
                MainActivity.class.getSimpleName() + "_getUpdataInfo");
        addVolleyTag(MainActivity.class.getSimpleName() + "_getUpdataInfo");
    }

    /**
     * Looks up the tab bar views, hides both badges until counts arrive, wires the five tab
     * containers to onClick, and registers the broadcast receiver that onDestroy unregisters.
     */
    private void initView() {
        mRootSendLayout = findViewById(R.id.raido_group3);
        mSendLayout = findViewById(R.id.send_layout);

        mSendImageView = (ImageView) findViewById(R.id.rb_credits);
        mHomeTab = (ImageView) findViewById(R.id.rb_share);
        mHomeTabText = (TextView) findViewById(R.id.share_txt);
        mShopTab = (ImageView) findViewById(R.id.rb_shop);
        mShopText = (TextView) findViewById(R.id.shop_txt);
        mCommunityText = (TextView) findViewById(R.id.credits_txt);
        mMineTxt = (TextView) findViewById(R.id.mine_txt);
        mIntegralText = (TextView) findViewById(R.id.life_txt);

        mCartTip = (BadgeView) findViewById(R.id.tip_cart_num_badge);
        mCartTip.hide();

        mTip = (BadgeView) findViewById(R.id.tip_mine_main_activity);
        mTip.hide();

        mRootSendLayout.setOnClickListener(this);
        findViewById(R.id.raido_group1).setOnClickListener(this);//首页
        findViewById(R.id.raido_group6).setOnClickListener(this);//商城
        findViewById(R.id.raido_group4).setOnClickListener(this);
        findViewById(R.id.raido_group5).setOnClickListener(this);//我的

        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        // ActionReceiver acts on the finish and go2shop actions.
        filter.addAction("com.action.push.broadcast");
        filter.addAction("com.jalsaria.go2shop");
        filter.addAction("com.finish.action");
        registerReceiver(receiver, filter);
    }

    /**
     * Inflates the send menu once. A non-null mViewStub marks it as done, since a ViewStub can be
     * inflated only once. The menu's blank areas close it, and its two options open the posting
     * screens.
     */
    private void initViewStub() {
        if (mViewStub == null) {
            mViewStub = (ViewStub) findViewById(R.id.send_view_stub);
            View v = mViewStub.inflate();
            mRootView = v.findViewById(R.id.send_root_view);
            mTzView = v.findViewById(R.id.send_tz_layout);
            mDtView = v.findViewById(R.id.send_dt_layout);

            v.findViewById(R.id.send_blank_view).setOnClickListener(this);
            v.findViewById(R.id.send_root_view).setOnClickListener(this);
            v.findViewById(R.id.send_bottom_blank_view).setOnClickListener(this);
            mTzView.setOnClickListener(this);
            mDtView.setOnClickListener(this);
        }
    }

    private View mRootSendLayout;

    /**
     * Toggles the send button between two heights: any height other than the small dimension
     * becomes small, and the small dimension becomes the big one. At the big height it turns pink
     * and shows the send icon and second label. At the small height it returns to the plain tab
     * look. In both cases the other tabs' icon and label are unselected.
     */
    private void setSendSelector() {
        int smallSize = getResources().getDimensionPixelSize(R.dimen.margin_padding_forty_five);
        int bigSize = getResources().getDimensionPixelSize(R.dimen.margin_padding_fifty_five);

        ViewGroup.LayoutParams params = mRootSendLayout.getLayoutParams();
        params.height = params.height != smallSize ? smallSize : bigSize;
        mRootSendLayout.setLayoutParams(params);

        if (params.height == smallSize) {
            mSendLayout.setBackgroundResource(R.color.transparent);
            mCommunityText.setText(getResources().getString(R.string.main_tab8));
            mSendImageView.setImageResource(R.drawable.tab_share_n);
            mCommunityText.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.content_gray));
        } else {
            mSendLayout.setBackgroundResource(R.drawable.shape_top_circle_pink);
            mCommunityText.setText(getResources().getString(R.string.main_tab9));
            mCommunityText.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.white_transparent_100));
            mSendImageView.setImageResource(R.drawable.icon_fb);
        }

        if (mLastTextView != null) {
            mLastTextView.setSelected(false);
        }

        if (mLastView != null) {
            mLastView.setSelected(false);
        }

    }

    private View mLastTextView;

    /**
     * Moves the selected state from the previous tab icon to this one, then selects the matching
     * label through setTextColor. An id outside the five cases only changes the icon.
     */
    private void setImageButtonSelector(int layoutId) {
        View v;

        if (mLastView != null) {
            mLastView.setSelected(false);
        }
        v = findViewById(layoutId);
        if (v != null) {
            v.setSelected(true);
            mLastView = v;
        }
        switch (layoutId) {
            case R.id.rb_share: //首页
                setTextColor(R.id.share_txt);
                mHomeTabText.setSelected(true);
                break;
            case R.id.rb_shop: //商城
                setTextColor(R.id.shop_txt);
                mShopText.setSelected(true);
                break;
            case R.id.rb_credits:
                setTextColor(R.id.credits_txt);
                mCommunityText.setSelected(true);
                break;
            case R.id.rb_life: //积分
                setTextColor(R.id.life_txt);
                mIntegralText.setSelected(true);
                break;
            case R.id.rb_mine: //我的
                setTextColor(R.id.mine_txt);
                mMineTxt.setSelected(true);
                break;
        }
    }

    /**
     * Same hand-off as for icons, but for labels, through mLastTextView.
     */
    private void setTextColor(int layoutId) {
        View v;
        if (mLastTextView != null) {
            mLastTextView.setSelected(false);
        }
        v = findViewById(layoutId);
        if (v != null) {
            v.setSelected(true);
            mLastTextView = v;
        }
    }

    /**
     * Neither calls super nor writes anything, so the framework keeps no saved state for this
     * activity's fragments or views.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Shows the guide popup when the window gains focus while the is_guide_p preference is empty;
     * showGuidePopub writes that flag, so the popup appears once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        String status = UIApplication.mSharePreference.getString("is_guide_p");
        if (hasFocus && TextUtils.isEmpty(status)) {
            showGuidePopub();
        }
    }

    private void showGuidePopub() {
        GuidePopup pop = new GuidePopup(this);
        pop.show(findViewById(R.id.root_main));
        UIApplication.mSharePreference.putString("is_guide_p", "1");
    }

    //1新人，2老人
    private void showNewOrOldUser(int type) {
        // type 1 is a new user and 2 an existing one. Tapping the popup's new-user action switches
        // to tab 1 and highlights rb_life.
        NewUserPopup pop = new NewUserPopup(this, type);
        pop.show(findViewById(R.id.root_main));
        pop.setListener(new NewUserPopup.NewUserListener() {
            @Override
            public void onNewUserClick() {
                showFragmentById(Cart_Fragment_Id);
                setImageButtonSelector(R.id.rb_life);
            }
        });
    }

    /**
     * Hides the visible fragment, then either shows the cached fragment for id or creates one,
     * adds it under tag String.valueOf(id) and caches it. A cached cart fragment is reloaded on
     * every show, and the mine fragment gets a presenter bound at creation.
     * commitAllowingStateLoss lets the switch go through even after state saving has begun, where
     * commit would throw.
     */
    private void showFragmentById(int id) {
        Fragment fg = mFragments.get(id);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mLastFragment != null) {
            ft.hide(mLastFragment);
        }

        if (fg != null) {
            ft.show(fg);
            if (fg instanceof CartFragment) {
                ((CartFragment) fg).reload();
            }
        } else {
            switch (id) {
                case Home_Fragment_Id:
                    fg = HomeFragment.newInstance(String.valueOf(id));
                    break;
                case Cart_Fragment_Id:
                    fg = CartFragment.newInstance(String.valueOf(id));
                    break;
                case Shop_Fragment_Id:
                    fg = ShopMallFragment.newInstance(String.valueOf(id));
                    break;
                case Community_Fragment_Id:
                    fg = CircleMainFragment.newInstance(String.valueOf(id));
                    break;
                case Mine_Fragment_Id:
                    fg = MineFragment.newInstance(id);
                    new MinePresenterImpl(this, (MineContract.MineView) fg);
                    break;
            }

            ft.add(R.id.tab_content, fg, String.valueOf(id));
            mFragments.put(id, fg);
        }

        ft.commitAllowingStateLoss();
        // Updated after the commit so the next call hides this fragment.
        mLastFragment = fg;
    }

    /**
     * Rebuilds the tab fragment of this id, for a tab page that asks to be reloaded.
     */
    public void refreshViewById(int id) {
        Fragment fg = mFragments.get(id);
        if (fg != null) {
            getSupportFragmentManager().beginTransaction().remove(fg).commitAllowingStateLoss();
            mFragments.remove(id);
            // Cleared so showFragmentById does not try to hide the fragment just removed.
            if (mLastFragment == fg) {
                mLastFragment = null;
            }
            // With the cache entry gone, this takes the creation path and builds a new fragment.
            showFragmentById(id);
        }
    }

    /**
     * Shrinks the send button back only while it is enlarged; calling setSendSelector without the
     * check would enlarge a small button instead.
     */
    private void clearSendSelector() {
        if (isSendClicked) {
            setSendSelector();
            isSendClicked = false;
        }
    }

    /**
     * Public entry for switching to tab 1, highlighted as rb_life, after first undoing the
     * enlarged send button.
     */
    public void setToCreditsChange() {
        clearSendSelector();
        showFragmentById(Cart_Fragment_Id);
        setImageButtonSelector(R.id.rb_life);
    }

    /**
     * Closes the send menu if it is open and returns true so the caller drops the tap. The
     * mViewStub check keeps dismiss from touching menu views that were never inflated.
     */
    private boolean isMenuIsOpened() {
        if (isMenuShow && mViewStub != null) {
            isMenuShow = false;
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.raido_group1://首页
                // A tap while the menu is open only closes the menu.
                if (!isMenuIsOpened()) {
                    clearSendSelector();
                    showFragmentById(Home_Fragment_Id);
                    setImageButtonSelector(R.id.rb_share);

                }
                break;
            case R.id.raido_group6://商城
                if (!isMenuIsOpened()) {
                    clearSendSelector();
                    showFragmentById(Shop_Fragment_Id);
                    setImageButtonSelector(R.id.rb_shop);

                    MobclickAgent.onEvent(this, "shop");
                }
                break;
            case R.id.raido_group3://分享


                // Inflated before anything else so show() and dismiss() have their views.
                initViewStub();
                if (!isMenuIsOpened()) {
                    // A second tap on the enlarged button opens the menu; the first tap switches
                    // to the community tab and enlarges the button.
                    if (isSendClicked) {// 分享
                        show();
                    } else {
                        showFragmentById(Community_Fragment_Id);
                        setSendSelector();
                        isSendClicked = true;

                        MobclickAgent.onEvent(this, "share");
                    }
                }

                break;
            case R.id.raido_group4:
                if (!isMenuIsOpened()) {
                    // The tab switches only when isLoginedElseJumpLogin returns true.
                    if (isLoginedElseJumpLogin()) {
                        clearSendSelector();
                        showFragmentById(Cart_Fragment_Id);
                        setImageButtonSelector(R.id.rb_life);
                    }
                }
                break;
            case R.id.raido_group5://我的
                if (!isMenuIsOpened()) {
                    clearSendSelector();
                    showFragmentById(Mine_Fragment_Id);
                    setImageButtonSelector(R.id.rb_mine);
                }
                break;
            case R.id.send_blank_view:
            case R.id.send_root_view:
            case R.id.send_bottom_blank_view:
                // Taps on the menu's backdrop areas close it.
                dismiss();
                break;
            case R.id.send_tz_layout:
                // The menu closes whether or not the login check passes.
                if(AppUtils.checkLoggedIn(this)){

                startActivity(new Intent(MainActivity.this, UpLoadActivity.class));

                MobclickAgent.onEvent(this, "share_send");
                }
                dismiss();
                break;
            case R.id.send_dt_layout:
                if(AppUtils.checkLoggedIn(this)){
                startActivity(new Intent(MainActivity.this, SendDynamicActivity.class));
                }
                dismiss();
                break;

        }
    }


    /**
     * Makes the menu root visible, turns the send icon to -45 degrees and flies the two options
     * out, one to the left and one to the right.
     */
    public void show() {
        mRootView.setVisibility(View.VISIBLE);

        showSendImageView();
        showAnimation(mTzView, true);
        showAnimation(mDtView, false);

        isMenuShow = true;
    }

    /**
     * Reverses show(). The root view is hidden only when the dismiss animation ends or is
     * cancelled, so the options stay visible while they shrink.
     */
    public void dismiss() {

        dimissSendImageView();
        dismissAnimation(mTzView, true);
        dismissAnimation(mDtView, false);

        isMenuShow = false;
    }


    private void showSendImageView() {
        ObjectAnimator tz33Anim = ObjectAnimator.ofFloat(mSendImageView, "rotation", 0f, -45f);
        tz33Anim.setDuration(ANIMATION_TIME);
        tz33Anim.start();
    }

    private void dimissSendImageView() {
        ObjectAnimator tz33Anim = ObjectAnimator.ofFloat(mSendImageView, "rotation", -45f, 0f);
        tz33Anim.setDuration(ANIMATION_TIME);
        tz33Anim.start();
    }

    /**
     * Grows the view from nothing while moving it from 40dp below to 40dp above its place and
     * 62.5dp sideways, to the left when left is true. All five animators share ANIMATION_TIME
     * through the set.
     */
    private void showAnimation(View sendView, boolean left) {

        ObjectAnimator scaleBig33YAnim = ObjectAnimator.ofFloat(sendView, "scaleY", 0f, 1f);
        ObjectAnimator scaleBig33XAnim = ObjectAnimator.ofFloat(sendView, "scaleX", 0f, 1f);
        ObjectAnimator translationY33Anim = ObjectAnimator.ofFloat(sendView, "translationY", ViewUtil.dpToPx(this, 40), -ViewUtil.dpToPx(this, 40));
        ObjectAnimator translationX33Anim = ObjectAnimator.ofFloat(sendView, "translationX", 0, left ? -ViewUtil.dpToPx(this, 62.5f) : ViewUtil.dpToPx(this, 62.5f));
        ObjectAnimator alpha33Anim = ObjectAnimator.ofFloat(sendView, "alpha", 0f, 1f);

        AnimatorSet animSet33 = new AnimatorSet();
        animSet33.setDuration(ANIMATION_TIME);
        animSet33.play(alpha33Anim).with(translationX33Anim).with(translationY33Anim).with(scaleBig33XAnim).with(scaleBig33YAnim);
        animSet33.start();

        // Key is the view id with 1 appended; a later show on the same view replaces the entry.
        String key = String.valueOf(sendView.getId()) + String.valueOf(1);
        mAnimatorSets.put(key, animSet33);
        animSet33.addListener(new AnimationStateListener(1, key));
    }

    /**
     * Mirror of showAnimation: moves from the scattered position back to the centre while
     * shrinking and fading. Kind 2 makes the listener hide the menu root.
     */
    private void dismissAnimation(View sendView, boolean left) {
        ObjectAnimator scaleSmall33YAnim = ObjectAnimator.ofFloat(sendView, "scaleY", 1f, 0f);
        ObjectAnimator scaleSmall33XAnim = ObjectAnimator.ofFloat(sendView, "scaleX", 1f, 0f);
        ObjectAnimator translationY37Anim = ObjectAnimator.ofFloat(sendView, "translationY", -ViewUtil.dpToPx(this, 40), ViewUtil.dpToPx(this, 40));
        ObjectAnimator translationX37Anim = ObjectAnimator.ofFloat(sendView, "translationX", left ? -ViewUtil.dpToPx(this, 62.5f) : ViewUtil.dpToPx(this, 62.5f), 0);
        ObjectAnimator alpha37Anim = ObjectAnimator.ofFloat(sendView, "alpha", 1f, 0f);

        AnimatorSet animSet37 = new AnimatorSet();
        animSet37.setDuration(ANIMATION_TIME);
        animSet37.play(alpha37Anim).with(translationX37Anim).with(translationY37Anim).with(scaleSmall33XAnim).with(scaleSmall33YAnim);
        animSet37.start();

        String key = String.valueOf(sendView.getId()) + String.valueOf(2);
        mAnimatorSets.put(key, animSet37);
        animSet37.addListener(new AnimationStateListener(2, key));
    }

    /**
     * Tracks one menu animator set. It clears isAnimationRunning when the set stops, hides the
     * menu root for dismiss animations (kind 2) and removes the map entry on a normal end.
     */
    public class AnimationStateListener implements Animator.AnimatorListener {
        private int animationKind;
        private String animationSetKey;

        public AnimationStateListener(int type, String key) {
            animationKind = type;
            animationSetKey = key;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            isAnimationRunning = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isAnimationRunning = false;
            if (animationKind == 2) {
                mRootView.setVisibility(View.GONE);
            }
            // Only the end callback removes the entry; cancel and repeat leave it.
            mAnimatorSets.remove(animationSetKey);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isAnimationRunning = false;
            if (animationKind == 2) {
                mRootView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            isAnimationRunning = false;
            if (animationKind == 2) {
                mRootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels each still-running menu animator and empties the map. The keys are copied first
     * because cancelling also triggers onAnimationEnd, which removes entries from mAnimatorSets
     * during the loop.
     */
    public void cancleAnimation() {
        if (!mAnimatorSets.isEmpty()) {
            Set<String> keys = new HashSet<String>(mAnimatorSets.keySet());
            for (String key : keys) {
                AnimatorSet set = mAnimatorSets.get(key);
                if (set.isRunning()) {
                    set.cancel();
                }
            }
            mAnimatorSets.clear();
        }
    }

    /**
     * Handles re-launches of the running activity in this order: deep link, then the jump extra,
     * then the action. When both the extra and the action match, the action branch runs last and
     * decides the tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setSchemeLink(intent);
        String jump = intent.getStringExtra("jump");
        if (!TextUtils.isEmpty(jump)) {
            switch (jump) {
                case "intent.action.mineinfo":
                case "jump2mine"://我的
                    showFragmentById(Mine_Fragment_Id);
                    setImageButtonSelector(R.id.rb_mine);
                    break;
                case "jump2jifen":
                    showFragmentById(Cart_Fragment_Id);
                    setImageButtonSelector(R.id.rb_life);
                    break;
                case "jump2shop": //商城
                    showFragmentById(Shop_Fragment_Id);
                    setImageButtonSelector(R.id.rb_shop);
                    break;
            }
        }

        if (!TextUtils.isEmpty(intent.getAction())
                && intent.getAction().equals("intent.action.mineinfo")) {
            // what 0 refreshes the cached profile and the badge without overwriting the stored
            // cart count.
            getMineInfos(0);
            showFragmentById(Home_Fragment_Id);
            setImageButtonSelector(R.id.rb_share);
        } else if (!TextUtils.isEmpty(intent.getAction())
                && intent.getAction().equals("jump2jifen")) {//积分
            showFragmentById(Cart_Fragment_Id);
            setImageButtonSelector(R.id.rb_life);
        } else if (!TextUtils.isEmpty(intent.getAction())
                && intent.getAction().equals("jump2shop")) {//商城
            showFragmentById(Shop_Fragment_Id);
            setImageButtonSelector(R.id.rb_shop);
        }
    }

    public BadgeView mTip;

    /**
     * Shows the mine badge for a positive count and hides it for zero or below. count must parse
     * as an int, or Integer.valueOf throws.
     */
    public void tipShowFormat(String count) {
        if (mTip != null) {
            int num = Integer.valueOf(count);
            if (num <= 0) {
                mTip.setVisibility(View.GONE);
            } else if (num > 0) {
                mTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Animations are cancelled first so no listener acts on mRootView after teardown.
        cancleAnimation();
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);

        receiver = null;

        NotificationManager notificationManager = (NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll(); //通知消息个数清除

        // The temp and image directories are deleted on each destroy.
        FileUtil.deleteRecursively(FileUtil.getTempDir());
        FileUtil.deleteRecursively(FileUtil.imageDir);
        // On the first run, the sso preference is dropped and the flag is reset.
        if (AppConfig.isFirstRun) {
            UIApplication.mSharePreference.remove("sso");
            AppConfig.isFirstRun = false;
        }

        TextFormatUtils.resetDefaultSettings();

        if (mDownloader != null) {
            mDownloader.unregisterCompletionReceiver();
            mDownloader.release();
            mDownloader = null;
        }

        isExit = false;
        // The pending exit reset and the delayed update runnable are removed so neither fires
        // after destroy.
        mHandler.removeMessages(EXIT_MSG);
        mHandler.removeCallbacks(mRunnable);
        UIApplication.isFirstIntoAlarm = true;

        mFragments.clear();
        mLastFragment = null;
        mLastView = null;
        mLastTextView = null;
        isMenuShow = false;
        isSendClicked = false;
        super.onDestroy();
    }

    private ApkDownloader mDownloader;

    @Override
    public void onBackPressed() {
        // Back first closes an open send menu. On the home tab it starts the exit sequence, and on
        // any other tab it returns home.
        if (isMenuShow) {
            dismiss();
            return;
        }

        if (mLastFragment != null && mLastFragment instanceof HomeFragment) {
            startSystemOut();
        } else {
            clearSendSelector();
            showFragmentById(Home_Fragment_Id);
            setImageButtonSelector(R.id.rb_share);
        }
    }

    /**
     * Double-press exit. The first press shows a toast, sets isExit and schedules EXIT_MSG in 2000
     * ms to clear it. A second press before then finishes and ends the process with
     * System.exit(0). Example: presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s only show
     * the toast twice.
     */
    private void startSystemOut() {
        if (!isExit) {
            ToastUtils.showShortToast("再按一次退出");
            isExit = true;
            mHandler.sendEmptyMessageDelayed(EXIT_MSG, 2000);
        } else {
            isExit = false;
            mHandler.removeMessages(EXIT_MSG);
            finish();
            System.exit(0);
        }
    }

    /**
     * Two target fields set from outside; HomeFragment.getDynamicItemCount decides which one
     * receives emoji input.
     */
    private EmojiconEditText mEmojiEditText1, mEmojiEditText2;

    public void setEmojiconEditTextFriend(EmojiconEditText editText) {
        mEmojiEditText1 = editText;
    }

    public void setEmojiconEditText(EmojiconEditText editText) {
        mEmojiEditText2 = editText;
    }

    /**
     * Backspace goes to the first field when the home fragment's dynamic item count is exactly 1,
     * and otherwise to the second. Nothing happens unless home is the shown fragment and at least
     * one field is set.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (mEmojiEditText1 != null || mEmojiEditText2 != null) {
            if (mLastFragment != null && mLastFragment instanceof HomeFragment) {
                if (((HomeFragment) mLastFragment).getDynamicItemCount() == 1)
                    EmojiconsFragment.backspace(mEmojiEditText1);
                else EmojiconsFragment.backspace(mEmojiEditText2);

            }
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (mEmojiEditText1 != null || mEmojiEditText2 != null) {
            if (mLastFragment != null && mLastFragment instanceof HomeFragment) {
                if (((HomeFragment) mLastFragment).getDynamicItemCount() == 1)
                    EmojiconsFragment.input(mEmojiEditText1, emojicon);
                else EmojiconsFragment.input(mEmojiEditText2, emojicon);
            }
        }
    }

    public BadgeView mCartTip;

    /**
     * 获取我的信息
     */
    private void getMineInfos(int what) {
        // Runs only for logged-in users. The parsed profile is cached in the application object
        // map under "mine". what 1 also stores the server's cart total. The badge is refreshed
        // either way, and the profile fields are then sent to analytics.
        if (isLogined()) {
            VolleyManager.getInstance().post("http://app.shopapi.example/api/my/info/v/2/", null,
                    new ResponseListener<String>() {
                        public void onResponse(String response) {
                            if (VolleyManager.getInstance().isEmptyResponse(response))
                                return;

                            Mine obj = new Gson().fromJson(response, Mine.class);
                            UIApplication.getInstance().getObjMap().put("mine", obj);
                            if (what == 1) {
                                CartBadgeUtil.updateCartCount(obj.getCart_goods_total_num());
                            }
                            showCartNum();

                            ZhugeAnalytics.trackUserInfo(getApplicationContext(), obj.getAvatar(), obj.getMember_nickname(), obj.getSex(), obj.getMember_id(), obj.getMember_rank(), obj.getBirthday(), obj.getIntegral(), obj.getFee_count());
                        }
                    },
                    null,
                    MainActivity.class.getSimpleName() + "_getMineInfos");
            addVolleyTag(MainActivity.class.getSimpleName() + "_getMineInfos");
        }
    }


    private void getNewOrOldUser() {
        // For a logged-in user, asks whether to show the new-user or returning-user popup. is_new
        // "1" takes precedence over is_old "1", and if neither is set no popup is shown.
        if (isLogined()) {
            VolleyManager.getInstance().post("http://app.shopapi.example/api/member/checknewold/", null,
                    new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (VolleyManager.getInstance().isEmptyResponse(response))
                                return;
                            NewOrOldEntity obj = new Gson().fromJson(response, NewOrOldEntity.class);
                            if (obj != null && obj.getIs_new().equals("1")) {
                                showNewOrOldUser(1);
                            } else if (obj != null && obj.getIs_old().equals("1")){
                                showNewOrOldUser(2);
                            }

                        }
                    },
                    null,
                    MainActivity.class.getSimpleName() + "_getNewOrOldUser");
            addVolleyTag(MainActivity.class.getSimpleName() + "_getNewOrOldUser");
        }
    }


    public void showCartNum() {
        // The badge text comes from the count CartBadgeUtil holds.
        CartBadgeUtil.refreshCartBadge(mCartTip);
    }


    /**
     * EventBus delivers MineEvent here on the main thread because of this method's name. Only type
     * 0 with a response sets the cart badge from its total.
     */
    public void onEventMainThread(MineEvent event) {
        if (event != null) {
            if (event.getEventType() == 0
                    && event.getResponse() != null) {

                Mine obj = (Mine) event.getResponse();

                CartBadgeUtil.setBadgeText(mCartTip, obj.getCart_goods_total_num());
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is refreshed on each return to the activity.
        showCartNum();
    }

    /**
     * On the finish action, drops the cached profile and clears all preferences, but restores
     * is_guide_p so the guide popup does not return, then finishes. On go2shop, simulates a tap on
     * the shop tab, so it runs the same onClick path, including the open-menu check.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction()))
                if (intent.getAction() != null && !TextUtils.isEmpty(intent.getAction())
                        && intent.getAction().equals("com.finish.action")) {// 关闭当前界面--退出登录

                    Logger.logInfo(TAG, "---退出账号 关闭界面---");
                    UIApplication.getInstance().getObjMap().remove("mine");
                    UIApplication.mSharePreference.clear();
                    UIApplication.mSharePreference.putString("is_guide_p", "1");

                    finish();
                } else if (intent.getAction().equals("com.jalsaria.go2shop")) {
                    findViewById(R.id.raido_group6).performClick();
                }
        }
    }

}
