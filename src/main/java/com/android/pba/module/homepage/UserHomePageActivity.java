/*
 * Shows one member's home page: a collapsible header with profile data, and four tabbed fragments
 * inside a pull-to-refresh frame. onCreate creates the presenter and reads the member id from the
 * intent. It then builds the views and fragments, wires the listeners and calls followUser to
 * start loading. The presenter answers through the view callbacks such as setUserInfo,
 * setRelation, changeFansNum and loadDialog. A pull-to-refresh is handed to the fragment at
 * selectPosition, which ends it by calling refreshComplete. EventBus follow and profile events
 * update the header between onCreate and onDestroy.
 */
package com.android.pba.module.homepage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.IntegralActivity_;
import com.android.pba.activity.MemberActivity;
import com.android.pba.activity.PrivateSendActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.db.SQLiteManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.ContactEntity;
import com.android.pba.entity.LocationAddressEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.FollowEvent;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.order.OrderActivity;
import com.android.pba.module.userinfo.UserInfoActivity;
import com.android.pba.util.AppUtils;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.Navigator;
import com.astuetz.PagerSlidingTabStrip;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UserHomePageActivity extends PBABaseActivity implements View.OnClickListener,UserInfoContract.UserInfoView {

    /**
     * Intent extra key for the viewed member's id. It is read in getIntentValue and again in
     * onNewIntent.
     */
    public static final String Member_ID = "memberId";
    private PagerSlidingTabStrip mIndicator;
    private ViewPager mViewPager;
    private ImageView userImg, genderImg, managerImg, platinumImg, medalImg;
    private TextView userLocation, userNickname, followNum, fansNum, integralNum, feeCount, userSignature, btnLetter, btnFollow, btnEditUserInfo;
    private AppBarLayout appBarLayout;
    private View letterAndFollowLayout;
    private LoadDialog loadDialog;
    private PBAPtrFrameLayout ptrFrame;
    private String memberId;//查看用户ID
    private boolean isFollowCallBack;//是否是关注回调
    private UserInfoContract.UserInfoPresenter userPagePresenter;
    /**
     * Holds four fragments in tab order, added once in initView. onRefreshFragment, onPageScrolled
     * and onBackPressed cast them by index, so the order must stay dynamic, makeup, shop, share.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the current page, set in onPageSelected. It stays 0 until the user changes page.
     */
    private int selectPosition;
    /**
     * Last vertical offset reported by the AppBarLayout. It is 0 only when the bar is fully
     * expanded.
     */
    private int appBarOffset;
    /**
     * Boolean extra key. Its value is read into isFollowCallBack, defaulting to false, and
     * returned to the presenter through isFollowCallBack().
     */
    public static final String IS_FOLLOW_CALL_BACK = "is_follow_call_back";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_page);
        // The presenter must exist before the listeners and the followUser call below use it.
        userPagePresenter = new UserPagePresenter(this, this);
        setToolBar();
        // Must run before initView, because each fragment is created with memberId.
        getIntentValue();
        initView();
        setListener();
        // Starts the first load for the viewed member. memberId is null when the intent has no
        // such extra.
        userPagePresenter.followUser(memberId);
        // Registered after every view field is assigned, so the event handlers can update views at
        // once.
        EventBus.getDefault().register(this);
    }

    private void setListener() {
        findViewById(R.id.fl_follow).setOnClickListener(this);
        findViewById(R.id.fl_fans).setOnClickListener(this);
        findViewById(R.id.fl_integral).setOnClickListener(this);
        findViewById(R.id.fl_cost).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        userImg.setOnClickListener(this);
        userSignature.setOnClickListener(this);
        btnLetter.setOnClickListener(this);
        btnFollow.setOnClickListener(this);
        btnEditUserInfo.setOnClickListener(this);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefreshFragment();
            }

            //只有AppBarLayout完全展开时才允许下拉刷新
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // Together with the existing comment, this also keeps the library's default check
                // that the content can't scroll further up.
                return appBarOffset == 0 && super.checkCanDoRefresh(frame, content, header);
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarOffset = verticalOffset;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While page 0 is being scrolled, the soft keyboard is hidden if its fragment is
                // showing the comment input.
                if(position == 0){
                    UserDynamicFragment userDynamicFragment = (UserDynamicFragment) fragments.get(0);
                    if(userDynamicFragment != null){
                        if(userDynamicFragment.isCommentVisible()){
                            AppUtils.hideSoftInput(UserHomePageActivity.this);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectPosition = position;
                // A refresh started for the previous page is ended when another page is selected,
                // so the spinner does not wait on a fragment that is no longer shown.
                if(ptrFrame.isRefreshing()){
                    ptrFrame.refreshComplete();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void onRefreshFragment() {
        UserHomeBaseFragment userHomeBaseFragment = null;
        // Each position is cast to its concrete fragment type. A position outside 0 to 3 leaves
        // the variable null, and the refresh is then ended at once.
        switch (selectPosition) {
            case 0:
                userHomeBaseFragment = (UserDynamicFragment) fragments.get(0);
                break;
            case 1:
                userHomeBaseFragment = (UserMakeupFragment) fragments.get(1);
                break;
            case 2:
                userHomeBaseFragment = (UserShopFragment) fragments.get(2);
                break;
            case 3:
                userHomeBaseFragment = (UserShareFragment) fragments.get(3);
                break;
        }
        if(userHomeBaseFragment != null){
            userHomeBaseFragment.refresh();
        }else{
            ptrFrame.refreshComplete();
        }
    }

    private void getIntentValue() {
        Intent intent = getIntent();
        memberId = intent.getStringExtra(Member_ID);
        // Defaults to false when the extra is absent.
        isFollowCallBack = intent.getBooleanExtra(IS_FOLLOW_CALL_BACK, false);
    }

    @Override
    public boolean isFollowCallBack() {
        return isFollowCallBack;
    }

    @Override
    public void changeFansNum(int number) {
        fansNum.setText(String.valueOf(number));
    }

    @Override
    public void setUserInfo(Mine mine, boolean isLoadComplete) {
        // true, as sent with MineEvent, shows the edit button and hides the message/follow row.
        // false shows the row and hides the edit button.
        if (isLoadComplete) {
            btnEditUserInfo.setVisibility(View.VISIBLE);
            letterAndFollowLayout.setVisibility(View.GONE);
        } else {
            btnEditUserInfo.setVisibility(View.GONE);
            letterAndFollowLayout.setVisibility(View.VISIBLE);
        }
        // A fixed suffix is added to the avatar URL before it is loaded as a circle image.
        ImageLoader.getInstance().displayCircleImage(this, mine.getAvatar() + "!appavatar", userImg);
        // A null nickname is shown as empty text. The level icon is then attached to the same
        // TextView.
        userNickname.setText(mine.getMember_nickname() == null ? "" : mine.getMember_nickname());
        LevelBadgeUtils.setLevelIconFromString(this, userNickname, mine.getMember_rank());
        // Each badge is shown only when its field equals "1". Null or any other value hides it.
        managerImg.setVisibility("1".equals(mine.getIs_honour_admin()) ? View.VISIBLE : View.GONE);
        platinumImg.setVisibility("1".equals(mine.getIs_platinum()) ? View.VISIBLE : View.GONE);
        medalImg.setVisibility("1".equals(mine.getMember_medal()) ? View.VISIBLE : View.GONE);
        setLocation(mine.getProvince_id(), mine.getCity_id());
        followNum.setText(mine.getFollow_count() + "");
        fansNum.setText(mine.getFans_count() + "");
        integralNum.setText(mine.getIntegral() + "");
        // The fee amount is shown after a currency sign.
        feeCount.setText("¥" + mine.getFee_count());
        // The signature follows a fixed label. When it is null or empty, a fixed prompt text takes
        // its place.
        userSignature.setText(String.format("%s%s", "个性签名:", TextUtils.isEmpty(mine.getSignature()) ? "该用户很懒，签名都不写！点我编辑！" : mine.getSignature()));
        // Only a sex value of "1" picks the boy icon. Null, empty or any other value picks the
        // girl icon.
        if (!TextUtils.isEmpty(mine.getSex()) && mine.getSex().equals("1")) {
            genderImg.setImageResource(R.drawable.user_boy_icon);
        } else {
            genderImg.setImageResource(R.drawable.user_girl_icon);
        }
    }

    /**
     * Resolves the province and city ids to names through a local SQLite lookup. Ids that are
     * empty or not numeric are skipped. For example, province "A" plus city "B" gives "A B", a
     * city alone gives " B" with a leading space, and neither gives "".
     */
    private void setLocation(String province_id, String city_id) {
        SQLiteManager manager = new SQLiteManager(this);
        LocationAddressEntity provinceEntity = null;
        LocationAddressEntity cityEntity = null;
        if (!TextUtils.isEmpty(province_id) && AppUtils.isNumeric(province_id)) {
            provinceEntity = manager.getLocationName(province_id);
        }
        if (!TextUtils.isEmpty(city_id) && AppUtils.isNumeric(city_id)) {
            cityEntity = manager.getLocationName(city_id);
        }
        String location = "";
        if (provinceEntity != null && provinceEntity.getRegion_name() != null) {
            location = provinceEntity.getRegion_name();
        }
        if (cityEntity != null && cityEntity.getRegion_name() != null) {
            location = location + " " + cityEntity.getRegion_name();
        }
        userLocation.setText(location);
        // The manager is opened per call and closed once the text is set.
        manager.close();
    }

    @Override
    public void setEmpty() {

    }

    @Override
    public void onGetUserInfoError(String error) {

    }

    @Override
    public void setRelation(boolean relation) {
        // The label set here also serves as state. The follow click handler compares the button
        // text with the true-case label to pick its branch.
        if (relation) {
            btnFollow.setText("已关注");
            btnFollow.setBackgroundResource(R.drawable.btn_concern);
            btnFollow.setTextColor(getResources().getColor(R.color.new_share_type));
        } else {
            btnFollow.setText("加关注");
            btnFollow.setBackgroundResource(R.drawable.btn_unconcern);
            btnFollow.setTextColor(getResources().getColor(R.color.pba_color_red));
        }
    }

    private void initView() {
        ptrFrame = (PBAPtrFrameLayout) findViewById(R.id.pba_ptr_frame);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        userImg = (ImageView) findViewById(R.id.user_img);
        genderImg = (ImageView) findViewById(R.id.gender_img);
        managerImg = (ImageView) findViewById(R.id.iv_manager);
        platinumImg = (ImageView) findViewById(R.id.iv_platinum);
        medalImg = (ImageView) findViewById(R.id.iv_medal);
        userLocation = (TextView) findViewById(R.id.tv_location);
        userNickname = (TextView) findViewById(R.id.tv_user_nickname);
        followNum = (TextView) findViewById(R.id.tv_follow_num);
        fansNum = (TextView) findViewById(R.id.tv_fans_num);
        integralNum = (TextView) findViewById(R.id.tv_integral);
        feeCount = (TextView) findViewById(R.id.tv_fee_count);
        userSignature = (TextView) findViewById(R.id.tv_signature);
        letterAndFollowLayout = findViewById(R.id.ll_letter_and_follow);
        btnLetter = (TextView) findViewById(R.id.tv_letter_btn);
        btnFollow = (TextView) findViewById(R.id.tv_follow_btn);
        btnEditUserInfo = (TextView) findViewById(R.id.tv_edit_user_info_btn);
        mIndicator = (PagerSlidingTabStrip) findViewById(R.id.tab_user_home_pager);
        mViewPager = (ViewPager) findViewById(R.id.view_pager_user_home);
        //初始化ViewPager
        fragments.add(UserDynamicFragment.newInstance(memberId));
        fragments.add(UserMakeupFragment.newInstance(memberId));
        fragments.add(UserShopFragment.newInstance(memberId));
        fragments.add(UserShareFragment.newInstance(memberId));
        // The adapter gets this same list, so the activity and the adapter index the same fragment
        // instances.
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mIndicator.setViewPager(mViewPager);
    }

    private void setToolBar() {
        // Header views fit system windows only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.ll_header).setFitsSystemWindows(true);
            findViewById(R.id.ll_header_fit).setFitsSystemWindows(true);
        }
    }


    /**
     * EventBus calls this on the main thread. A follow event updates the follow button.
     */
    public void onEventMainThread(FollowEvent event) {
        if (event != null) {
            setRelation(event.isFollow());
        }
    }

    public void onEventMainThread(MineEvent mineEvent) {
        if (mineEvent != null) {
            // Casts the event response to Mine and always passes true, so the edit button is
            // shown.
            setUserInfo((Mine) mineEvent.getResponse(), true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter before unregistering from EventBus.
        userPagePresenter.detach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setPresenter(UserInfoContract.UserInfoPresenter presenter) {
    }

    public String getActivityTag() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.fl_follow://关注
                // The follow, fans, integral, cost, avatar and signature entries act only after
                // the presenter reports the relation as loaded. Until then, taps are ignored.
                if (userPagePresenter.isRelationLoaded()) {
                    // This entry, and the fans one, only opens the screen when the network is
                    // available. The type extra selects the list.
                    Navigator.startActivityIfNetworkAvailable(UserHomePageActivity.this, MemberActivity.class, "type", MemberActivity.FOCUSE);
                }
                break;
            case R.id.fl_fans://粉丝
                if (userPagePresenter.isRelationLoaded()) {
                    Navigator.startActivityIfNetworkAvailable(UserHomePageActivity.this, MemberActivity.class, "type", MemberActivity.FANS);
                }
                break;
            case R.id.fl_integral://积分
                if (userPagePresenter.isRelationLoaded()) {
                    Navigator.startActivity(this, IntegralActivity_.class);
                }
                break;
            case R.id.fl_cost://消费
                if (userPagePresenter.isRelationLoaded()) {
                    Navigator.startActivity(this, OrderActivity.class);
                }
                break;
            case R.id.tv_edit_user_info_btn://编辑信息
                // The edit button opens user info without the loaded check.
                Navigator.startActivity(this, UserInfoActivity.class);
                break;
            case R.id.user_img:
            case R.id.tv_signature://头像或签名
                if (userPagePresenter.isRelationLoaded()) {
                    Navigator.startActivity(UserHomePageActivity.this, UserInfoActivity.class);
                }
                break;
            case R.id.tv_letter_btn://私信
                Mine mine = userPagePresenter.getMine();
                // Needs both a loaded profile and a non-empty memberId. Otherwise the tap does
                // nothing.
                if (mine == null || TextUtils.isEmpty(memberId)) {
                    return;
                }
                ContactEntity contact = new ContactEntity();
                contact.setMember_id(memberId);
                contact.setMember_nickname(mine.getMember_nickname());
                contact.setMember_figure(mine.getAvatar());
                Intent intent = new Intent(UserHomePageActivity.this, PrivateSendActivity.class);
                intent.putExtra("private_send_contact", contact);
                intent.putExtra("private_from_user", true);
                startActivity(intent);
                break;
            case R.id.tv_follow_btn://关注
                // The branch is chosen by comparing the current button text with the label that
                // setRelation uses for true.
                if ("已关注".equals(btnFollow.getText().toString())) {
                    userPagePresenter.loadRelation(memberId);
                } else {
                    userPagePresenter.unfollowUser(memberId);
                }
                break;
        }
    }

    @Override
    public void loadDialog(int state) {
        // Only VISIBLE and GONE are handled, so any other state leaves the dialog as it is. The
        // dialog is created lazily once and reused.
        if (state == View.VISIBLE) {
            if (loadDialog == null) {
                loadDialog = new LoadDialog(this);
            }
            loadDialog.show();
        } else if (state == View.GONE) {
            if (loadDialog != null) {
                loadDialog.cancel();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this activity for a new member. The presenter reloads, and every fragment gets
        // the new id with dataLoaded cleared. Only the fragment at selectPosition reloads right
        // away, as a first load (-1). isFollowCallBack is not re-read.
        memberId = intent.getStringExtra(Member_ID);
        userPagePresenter.followUser(memberId);
        int size = fragments.size();
        for(int i = 0 ; i < size ; i ++){
            UserHomeBaseFragment userHomeBaseFragment = (UserHomeBaseFragment) fragments.get(i);
            userHomeBaseFragment.dataLoaded = false;
            userHomeBaseFragment.memberId = memberId;
            if(i == selectPosition){
                userHomeBaseFragment.loadData(-1);
            }
        }
    }

    public void setExpanded() {
        // Collapses the app bar, but only while it is enabled.
        if(appBarLayout.isEnabled()){
            appBarLayout.setExpanded(false);
        }
    }

    /**
     * Serves fragments from the shared list, with titles from a string array. The tab count comes
     * from the title array, so that array must not be longer than the list, or getItem throws
     * IndexOutOfBoundsException.
     */
    static class HomePagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        /**
         * Titles are loaded once, from application resources, when the adapter is constructed.
         */
        private final String[] tabTitles = UIApplication.getInstance().getResources().getStringArray(R.array.UserHomeFragmentTitle);

        public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    public void onBackPressed() {
        // On page 0, Back first closes a visible comment view and consumes the press. In every
        // other case the default Back runs.
        if(selectPosition ==  0){
            UserDynamicFragment userDynamicFragment = (UserDynamicFragment) fragments.get(0);
            if(userDynamicFragment != null){
                if(userDynamicFragment.isCommentVisible()){
                    userDynamicFragment.hideCommentView();
                    return;
                }
            }
            super.onBackPressed();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Called by the fragments when a refresh load finishes or fails. The guard makes extra calls
     * harmless.
     */
    public void refreshComplete() {
        if(ptrFrame.isRefreshing()){
            ptrFrame.refreshComplete();
        }
    }
}
