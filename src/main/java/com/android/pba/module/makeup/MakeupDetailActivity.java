/*
 * Shows one or more daily makeup entries in a pinch-zoom image pager, with a caption, a praise
 * count and a comment count for the current page. Entries arrive either as a serialized list with
 * a start position in the Intent or, when a makeup id is given, as a single entry fetched over the
 * network. makeupEntity and selectPosition track the current page and are updated on each page
 * change. Praise, comment and share actions act on makeupEntity. EventBus events keep the comment
 * count in step while the activity is registered.
 */
package com.android.pba.module.makeup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.DaliyCommentActivity;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.event.MakeupEvent;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.share.ShareManager;
import com.android.pba.util.AnimationUtils2;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.view.ShareDialog;
import com.android.volley.VolleyError;
import com.pinchview.PinchImageView;
import com.pinchview.PinchImageViewPager;
import com.rockerhieu.emojicon.EmojiconTextView;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeupDetailActivity extends PBABaseActivity implements View.OnClickListener{

    /**
     * Intent extra keys; when MAKEUP_ID is present, SELECT_POSITION and MAKEUP_LIST are not read.
     */
    public static final String SELECT_POSITION = "select_position";
    public static final String MAKEUP_LIST  = "makeup_list";
    public static final String MAKEUP_ID = "makeup_id";
    private EmojiconTextView contentDescription;
    private ImageView praiseBtn;
    private TextView praiseNum;
    private TextView commentBtn;
    private List<DailyMakeUpEntity> makeupList;
    private LinearLayout mLoadLayout;
    private int selectPosition;
    private ShareDialog mPopupWindow;
    /**
     * Share labels; filled only when initShowPlatm runs and read by index alongside platformUrls.
     */
    private final List<String> plats = new ArrayList<>();
    private final int[] platformUrls = new int[] { R.drawable.more_weixin,
            R.drawable.more_circlefriends, R.drawable.more_weibo,
            R.drawable.more_zone };
    private RelativeLayout contentLayout;

    private RelativeLayout mViewPageLayout;

    private PinchImageViewPager mViewPager;
    private DailyMakeUpEntity makeupEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeup_home_info);
        initView();
        setListener();
        // The id path starts with an empty list; the pager is built only after the response
        // arrives, in getDataSuccess.
        String makeupId = getIntent().getStringExtra(MAKEUP_ID);
        if(makeupId != null){
            makeupList = new ArrayList<>();
            doGetData(makeupId);
        }else {
            selectPosition = getIntent().getIntExtra(SELECT_POSITION,0);
            makeupList = (List<DailyMakeUpEntity>) getIntent().getSerializableExtra(MAKEUP_LIST);
            if(makeupList!= null && !makeupList.isEmpty() ){
                // A first entry with no member id is dropped and the position shifted to match, so
                // position 3 becomes 2 and still points at the same entry.
                if(makeupList.get(0).getMember_id() == null){
                    makeupList.remove(0);
                    selectPosition --;
                }
            }
            makeupEntity = makeupList!= null? makeupList.get(selectPosition) : null;
            setPriseInfo();
            initViewPager();
        }
        // Registered after the views exist because the event handler writes to commentBtn;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void setListener() {
         findViewById(R.id.iv_prise).setOnClickListener(this);
        commentBtn.setOnClickListener(this);
    }

    private void initView() {
        initToolbar("查看妆容");
        ((TextView)findViewById(R.id.header_menu)).setOnClickListener(this);
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        contentDescription = (EmojiconTextView) findViewById(R.id.content_description);
        mViewPageLayout = (RelativeLayout) findViewById(R.id.viewpager_layout);
        mViewPager = (PinchImageViewPager) findViewById(R.id.pinch_view_pager);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_user_prise_layout);
        praiseBtn = (ImageView) findViewById(R.id.makeup_is_prise);
        praiseNum = (TextView) findViewById(R.id.support_num);
        commentBtn = (TextView) findViewById(R.id.dynomic_comments);

    }

    /**
     * Writes the comment count of makeupEntity, or "0" when it has none. It only switches the
     * praise icon to the pressed image and never back; setMakeUpData handles both states on page
     * changes.
     */
    private void setPriseInfo(){
        if (makeupEntity != null && makeupEntity.getComment_count() != null) {
           commentBtn.setText(makeupEntity.getComment_count());
        } else {
           commentBtn.setText("0");
        }
        if (makeupEntity.getIs_praise() == 1 ) {
            praiseBtn.setBackgroundResource(R.drawable.day_makeup_parse_p);
        }
    }
    /**
     * Builds the four share targets: ids "0" to "3" with matching label and icon. The listener
     * then sets share data for the chosen index and asks the dialog for a ShareManager, sharing
     * only if one is returned.
     */
    private void initShowPlatm() {
        plats.add("微信好友");
        plats.add("朋友圈");
        plats.add("新浪微博");
        plats.add("QQ空间");

        List<MineListEntity> list = new ArrayList<MineListEntity>();
        list.clear();
        for (int l = 0; l < platformUrls.length; l++) {
            MineListEntity entity = new MineListEntity();
            entity.setId(String.valueOf(l));
            entity.setName(plats.get(l));
            entity.setUrl(platformUrls[l]);
            list.add(entity);
        }
        mPopupWindow = new ShareDialog(MakeupDetailActivity.this, list);
        mPopupWindow.setShareTypeListener(new ShareDialog.ShareTypeListener() {
            @Override
            public void onShareTypeSelected(int type) {
                if(makeupEntity!=null){
                    sharePosition = type;
                    switch (sharePosition) {
                        // Cases 0 and 1 share one branch; shareWechat receives true only for index
                        // 1.
                        case 0: //微信
                        case 1: //朋友圈
                            //wechat friend circle
                            mPopupWindow.setShareData(makeupEntity.getMakeup_pics().get(0).get(0) +"!appsharelist",
                                    "看我PK，为我点赞，小女爱你们么么哒~", "您好，您的好友现在邀请你为她的妆容点赞，注册Glowly美容顾问在每日一妆连续上传七天妆容，可获神秘宝箱一个哟~", "http://m.makeupsite.example/zr/" + makeupEntity.getMakeup_id()+".html");
                            ShareManager helper = mPopupWindow.createShareHelper();
                            if (helper != null) {
                                helper.shareWechat(sharePosition != 0);
                            }
                            break;
                        // Unlike the other branches, the image URL is passed without the appended
                        // suffix.
                        case 2://weibo
                            mPopupWindow.setShareData(makeupEntity.getMakeup_pics().get(0).get(0),
                                    "我在Glowly每日一妆上传了自己的妆容："+makeupEntity.getMakeup_title()+"@Glowly美容顾问", "我在Glowly每日一妆上传了自己的妆容："+makeupEntity.getMakeup_title()+"@Glowly美容顾问","http://m.makeupsite.example/zr/" + makeupEntity.getMakeup_id()+".html");
                            ShareManager helperWeibo = mPopupWindow.createShareHelper();
                            if (helperWeibo != null) {
                                helperWeibo.shareWeibo();
                            }
                            break;
                        case 3://qq zone
                            mPopupWindow.setShareData(makeupEntity.getMakeup_pics().get(0).get(0) + "!appsharelist",
                                    "美丽来袭，我的每日一妆", makeupEntity.getMakeup_title(), "http://m.makeupsite.example/zr/" + makeupEntity.getMakeup_id()+".html");
                            ShareManager helperQzone = mPopupWindow.createShareHelper();
                            if (helperQzone != null) {
                                helperQzone.shareQzone();
                            }
                            break;
                    }
                }
            }
        });
    }
    /**
     * Last share index chosen; -1 until the first selection.
     */
    private int sharePosition = -1;
    /**
     * Full screen hides the toolbar and the info panel and turns the pager background black;
     * leaving it restores both and a white background. It is driven by the adapter's
     * onSelectedChanged.
     */
    public void setFullScreenMode( boolean isFullSCreen) {
        if(isFullSCreen){
            if(mToolbar != null){
                mToolbar.setVisibility(View.GONE);
            }
            contentLayout.setVisibility(View.GONE);
            mViewPageLayout.setBackgroundColor(Color.BLACK);
        }else {
            if(mToolbar != null){
                mToolbar.setVisibility(View.VISIBLE);
            }
            contentLayout.setVisibility(View.VISIBLE);
            mViewPageLayout.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Hides the loading view, fills the caption and praise count from makeupEntity, and shows the
     * page at selectPosition. A praise count of "12" reads "12℃"; an empty one reads "0" with no
     * suffix.
     */
    private void initViewPager() {
        mLoadLayout.setVisibility(View.GONE);
        final MakeupPagerAdapter adapter = new MakeupPagerAdapter(this, makeupList);
        contentDescription.setText(makeupEntity.getMakeup_title());
        praiseNum.setText(TextUtils.isEmpty(makeupEntity.getPraise_count()) ? "0" : makeupEntity.getPraise_count()+"℃");
        contentDescription.getBackground().setAlpha(150);

        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(selectPosition);
        mViewPager.setOnPageChangeListener(new PinchImageViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int arg0) {
                // Refresh the views before storing the new position, so the data and
                // selectPosition always refer to the same list index.
                setMakeUpData(arg0);
                selectPosition =arg0;
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        //监听页面和外部缩放的视图
        adapter.setListener(new MakeupPagerAdapter.PageListener() {
            @Override
            public void onPrimaryItemChanged(ViewGroup container, int position, Object object) {
                // The adapter reports the page now in front; handing its image view to the pager
                // tells it which image the pinch gestures act on.
                PinchImageView currentScalableImageView = (PinchImageView)object;
                mViewPager.setMainPinchImageView(currentScalableImageView);
            }

            @Override
            public void onSelectedChanged(boolean isSelected) {
                setFullScreenMode(isSelected);
            }
        });
    }

    /**
     * Fetches a single entry by id. Both callbacks return early once the activity is finishing, so
     * views are not touched after teardown. An empty response only hides the loading view, leaving
     * the pager unset.
     */
    private void doGetData(String makeupId) {
        Map<String, String> params = new HashMap<>();
        params.put("makeup_id",makeupId);
        VolleyManager.getInstance().getWithParams("http://app.makeupsite.example/api/makeup/getmakeupone/v/2/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if(isFinishing()) return;
                mLoadLayout.setVisibility(View.GONE);

                if(!VolleyManager.getInstance().isEmptyResponse(response)){
                    makeupEntity = VolleyManager.getInstance().parseJson(response, DailyMakeUpEntity.class);
                    getDataSuccess();
                }
            }}
        , new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if(isFinishing()) return;
                        mLoadLayout.setVisibility(View.GONE);
                        ToastUtils.showShortToast(error!=null? error.getErrMsg():"");
                    }}, "MakeupDetailActivity_doGetData");
        // Registers with the base activity the same tag string given to this request.
        addVolleyTag("MakeupDetailActivity_doGetData");
    }

    /**
     * Order matters: the entity must be in the list before initViewPager, which opens the pager at
     * selectPosition, still 0 on this path.
     */
    private void getDataSuccess() {
        setPriseInfo();
        makeupList.add(makeupEntity);
        initViewPager();
    }

    /**
     * Sends a praise of type "2" for the entry. On success it posts a type-1 MakeupEvent carrying
     * the id; no error listener is given.
     */
    private void doPraise(final String makeupId) {
        Map<String, String> params = new HashMap<>();
        params.put("type","2");
        params.put("source_id",makeupId);
        VolleyManager.getInstance().getSigned("http://app.makeupsite.example/api/member/praise/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if(isFinishing()) return;
                MakeupEvent  makeupEvent = new MakeupEvent(1);
                makeupEvent.setMakeupId(makeupId);
                EventBus.getDefault().post(makeupEvent);
            } }, null, "MakeupDetailActivity_doPraise");
        addVolleyTag("MakeupDetailActivity_doPraise");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_prise://我的自妆点赞
                // Praise and comment proceed only when autoJudgeAndLogin returns true.
                if(!autoJudgeAndLogin()){
                    return;
                }
                isPraise();
                break;
            case R.id.dynomic_comments://进入评论
                if(!autoJudgeAndLogin()){
                    return;
                }
                if(makeupEntity != null){
                    Intent intent = new Intent(this, DaliyCommentActivity.class);
                    intent.putExtra("makeupid", makeupEntity.getMakeup_id());
                    startActivity(intent);
                }
                break;
            case R.id.header_menu:
                if(makeupEntity != null){
                    // The share dialog is built lazily on first use, so the labels are added to
                    // plats only once.
                    if(mPopupWindow == null){
                        initShowPlatm();
                    }
                    mPopupWindow.showDimmedPopup(findViewById(R.id.main));
                }
                break;
        }

    }

    /**
     * Acts only while is_praise is 0. It updates the entry and views first, for example a count of
     * "12" becoming "13℃" and the icon pressed, then sends the request. Setting is_praise to 1
     * blocks a second praise of the same entry.
     */
    private void isPraise() {
        // 判断用户是否对本条自妆已经点过赞，如果没有点赞让他点赞
        if (makeupEntity != null && makeupEntity.getIs_praise() == 0) {
            AnimationSet set = AnimationUtils2.createScaleFadeSet();
            praiseBtn.startAnimation(set);
            int praiseCount = TextUtils.isEmpty(makeupEntity.getPraise_count()) ? 0 : Integer.parseInt(makeupEntity.getPraise_count());
            makeupEntity.setPraise_count(String.valueOf(praiseCount + 1));
            makeupEntity.setIs_praise(1);
            praiseNum.setText(TextUtils.isEmpty(makeupEntity.getPraise_count()) ? "0" : makeupEntity.getPraise_count()+"℃");
            praiseBtn.setBackgroundResource(R.drawable.day_makeup_parse_p);
            doPraise(makeupEntity.getMakeup_id());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Only type-2 events are handled: each one adds 1 to the comment count of the entry at
     * selectPosition. A count of "4" becomes "5" and is shown at once; an empty count is treated
     * as 0.
     */
    public void onEventMainThread(MakeupEvent makeupEvent) {
        if(makeupEvent == null) return;
        if(makeupEvent.getEventType()==2){
            DailyMakeUpEntity makeupEntity1 = makeupList.get(selectPosition);
            if(makeupEntity1 != null){
                int commentCount = TextUtils.isEmpty(makeupEntity1.getComment_count()) ? 0 : Integer.parseInt(makeupEntity1.getComment_count());
                makeupEntity1.setComment_count(String.valueOf(commentCount + 1));
                commentBtn.setText(makeupEntity1.getComment_count());
            }
        }
    }
    /*刷新页面的妆容数据，当滑动切换时*/
    private void setMakeUpData(int position){
        makeupEntity = makeupList.get(position);
        contentDescription.setText(makeupEntity.getMakeup_title());
        praiseNum.setText(TextUtils.isEmpty(makeupEntity.getPraise_count()) ? "0" : makeupEntity.getPraise_count()+"℃");
        commentBtn.setText(TextUtils.isEmpty(makeupEntity.getComment_count()) ? "0" : makeupEntity.getComment_count());
        if (makeupEntity.getIs_praise() == 1) {
            praiseBtn.setBackgroundResource(R.drawable.day_makeup_parse_p);
        } else {
            praiseBtn.setBackgroundResource(R.drawable.day_makeup_parse_n);
        }
    }
    @Override
    protected void initTouristLoginUtil() {
        super.initTouristLoginUtil();
        // Replaces the base tourist-login helper with a TouristLoginManager built with this
        // activity and a null second argument.
        setTouristLoginUtil(new TouristLoginManager(this,null));
    }

}
