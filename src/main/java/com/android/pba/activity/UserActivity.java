/*
 * Shows a member's profile page: a header with the member's stats, a follow button, and a
 * four-page ViewPager whose pages are switched by tab buttons. onCreate reads the member id and
 * the extras that say which screen opened this one, and runs init only when the id is present.
 * init builds the views and fragments, then either shows the cached logged-in profile straight
 * away (own profile) or requests homeinfo, whose response triggers the follow-relation query and
 * setUp. Follow and unfollow posts update the button, isFollow, the cached counts and broadcasts
 * to other screens, while FocusReceiver applies follow changes broadcast from elsewhere. Tab
 * selection stays in sync in both directions because onClick and onPageSelected both go through
 * setViewState.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.module.userinfo.UserInfoActivity;
import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.CommonUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.db.SQLiteManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.ContactEntity;
import com.android.pba.entity.Mine;
import com.android.pba.fragment.IMakeupFragment;
import com.android.pba.fragment.MineDynamicFragment;
import com.android.pba.fragment.NewShareContentFragment;
import com.android.pba.fragment.UserBuyFragment;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.BlankView;
import com.android.pba.view.VerticalTextView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides the page and click callbacks, this class takes emoji grid callbacks and forwards them to
 * whichever EmojiconEditText a fragment registered through setEmojiconEditText.
 */
public class UserActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener,EmojiconGridFragment.OnEmojiconClickedListener,EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	
	/**
	 * Used only by getAddressNameById to turn region ids into names, and closed in onDestroy.
	 */
	private SQLiteManager sqlite;
	private View makeLine;
	private Button mLastBtn;
	private RelativeLayout mTabLayout;
	private RelativeLayout makeLayout;
	private Button mFailBtn;
	private TextView mAddressTextView;
	private Button mShareBtn;
	private LinearLayout mLinearLayout;
	/**
	 * Id of the profile being shown, taken from the "member" extra; when it is empty, init and
	 * initReceiver never run and the screen keeps its bare layout.
	 */
	private String member_id;
	/**
	 * Action that FocusReceiver listens for; the sender puts an int "focus_user" extra, where 1
	 * means followed.
	 */
	public static final String USER_FOCUS_ACTION="com.do_user_focus.action";
	private VerticalTextView mCreditalVertical;
	private InnerOnTouchListener innerOnTouchListener;
	private VerticalTextView mFansVertical;
	private ImageView mSexImageView;
	private TextView mNameTextView;
	private TextView mSignTextView;
	private ImageView vipImage;
	private LoadDialog mLoadDialog;
	private RelativeLayout failLayout;
	private View allLine;
	private View failLine;
	private VerticalTextView mFailVertical;
	/**
	 * Chooses whether doFollow posts a follow or an unfollow; it is set by getRelation, by each
	 * successful follow or unfollow response, and by FocusReceiver.
	 */
	private boolean isFollow;
	private UserFragmentAdapter fragmentAdapter;
	private TextView mFocusImageButton;
	private View shareLine;
	/**
	 * Circular placeholder avatar built on each setUp call, replacing the previous one, and
	 * recycled in onDestroy.
	 */
	private Bitmap bmp;
	private com.android.pba.view.ImageView mHeaderImageView;
	private ImageView mMedalImg;
	private FocusReceiver receiver;
	private ViewPager downPager;
	private RelativeLayout allLayout;
	private ImageView guanliImage;
	/**
	 * Starts as the cached logged-in user from the application's "mine" entry; doGetUserInfo
	 * overwrites it with the viewed member's profile, so later readers such as changFollowNums and
	 * the private-message case use whichever profile was loaded last.
	 */
	private Mine mine;
	private LinearLayout mLoadLayout;
	private BlankView mBlankView;
	private RelativeLayout shareLayout;
	private EmojiconEditText mEmojiEditText;
	/**
	 * if equal -1  not from search activity or info activity  if from  search activity, like 0,  if from info activity, like 1
	 */
	private int fromSearch = -1;
	/**
	 * if fromSearch not equal -1, searchPosition will equal search position;
	 */
	private int searchPosition = -1;
	private Button mAllBtn;
	private Button mMakeBtn;
	private VerticalTextView mFocusVertical;
	private AppBarLayout mAppBarLayout;
	
	/**
	 * Set when the edit-info screen is opened so that the next onResume re-renders the header from
	 * the cache exactly once.
	 */
	private boolean isClickMineImage=false;
	
	/**
	 * The four pages in tab order; indexes 0 to 3 must match the cases in onClick and
	 * onPageSelected.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	/**
	 * The extras and the cached profile are read before init because init uses member_id,
	 * fromSearch and mine to decide what to build and whether to fetch.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIApplication.USER = false;
		setContentView(R.layout.activity_user);
		member_id = getIntent().getStringExtra("member");
		fromSearch = getIntent().getIntExtra("search", -1);
		searchPosition = getIntent().getIntExtra("search_position", -1);
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		if(!TextUtils.isEmpty(member_id)){
			init();
			initReceiver();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The flag is cleared before rendering so that ordinary resumes do not redraw; the profile
		// is re-read from the map because the edit screen may have stored a new object there.
		if(isClickMineImage){
			isClickMineImage=false;
			Mine newMine= (Mine) UIApplication.getInstance().getObjMap().get("mine");
			setUp(newMine);
		}
	}
	/**
	 * Sets up the failure view as a retry button: a tap hides it, shows the loading layout and
	 * repeats the request. It must run first in init because the own-profile branch there hides
	 * mLoadLayout.
	 */
	private void initLoading(){
		mLoadLayout= (LinearLayout) findViewById(R.id.loading_layout);
		mBlankView= (BlankView) findViewById(R.id.blank_view);
		mBlankView.setTipText("获取数据失败");
		mBlankView.setActionGone();
		mBlankView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBlankView.setVisibility(View.GONE);
				mLoadLayout.setVisibility(View.VISIBLE);
				doGetUserInfo();
			}
		});
	}
	/**
	 * Binds every view, builds the pager, then decides between showing the cached profile and
	 * requesting it. The two touch listeners are attached last.
	 */
	private void init() {
		initLoading();
		mAppBarLayout= (AppBarLayout) findViewById(R.id.app_bar_layout);
		sqlite = new SQLiteManager(this);
		mLoadDialog = new LoadDialog(this,R.style.loading_dialog_themes);
		
		innerOnTouchListener = new InnerOnTouchListener();
		downPager = (ViewPager) findViewById(R.id.down);
		
		mAllBtn = (Button) findViewById(R.id.share_btn);
		mMakeBtn = (Button) findViewById(R.id.shop_btn);
		mFailBtn = (Button) findViewById(R.id.fail_btn);
		mShareBtn = (Button) findViewById(R.id.mine_share_btn);
		mLinearLayout = (LinearLayout) findViewById(R.id.two_layout);
		mTabLayout = (RelativeLayout) findViewById(R.id.tab_layout);
		mAddressTextView = (TextView) findViewById(R.id.header_user_address);
		mHeaderImageView = (com.android.pba.view.ImageView) findViewById(R.id.header_header_image);
		mSexImageView = (ImageView) findViewById(R.id.header_male_image);
		mNameTextView = (TextView) findViewById(R.id.user_name);
		mMedalImg=(ImageView) findViewById(R.id.iv_medal);
		mNameTextView.setTextColor(Color.WHITE);
		mSignTextView = (TextView) findViewById(R.id.header_user_sign);
		
		
		mFocusVertical = (VerticalTextView) findViewById(R.id.vertical_focus);
		
		mFansVertical = (VerticalTextView) findViewById(R.id.vertical_fans);
		
		mCreditalVertical = (VerticalTextView) findViewById(R.id.vertical_credits);
		
		mFailVertical = (VerticalTextView) findViewById(R.id.vertical_fail);
		
		mFocusImageButton = (TextView) findViewById(R.id.attend_user_btn);

		makeLayout = (RelativeLayout) findViewById(R.id.right_layout_);
		
		allLayout = (RelativeLayout) findViewById(R.id.left_layout_);
		
		failLayout = (RelativeLayout) findViewById(R.id.fail_layout_);
		shareLayout = (RelativeLayout) findViewById(R.id.share_layout_);

		allLine = findViewById(R.id.left_line);
		
		makeLine = findViewById(R.id.right_line);
		
		failLine = findViewById(R.id.fail_line);
		shareLine = findViewById(R.id.mine_share_line);

		mEditInfoButton = (TextView)findViewById(R.id.edit_mine_info);
		mEditInfoButton.setOnClickListener(this);
		vipImage = (ImageView)findViewById(R.id.bai_hunyuan);
		guanliImage = (ImageView)findViewById(R.id.guanli_image);
		
		//select the first tab by default
		setViewState(mAllBtn, allLine);
		
		findViewById(R.id.left_layout_).setOnClickListener(this);
		findViewById(R.id.right_layout_).setOnClickListener(this);
		mFocusImageButton.setOnClickListener(this);
		findViewById(R.id.user_private_btn).setOnClickListener(this);
		
		MineDynamicFragment mAllFragment = MineDynamicFragment
				.newInstance(member_id);
		UserBuyFragment mBuyFragment = UserBuyFragment.newInstance(member_id);
		IMakeupFragment buFragment = IMakeupFragment
				.newInstance("mine");
		// The makeup page gets an explicit member id only when the viewed member is not the
		// logged-in user; for the own profile it keeps the "mine" mode it was created with.
		if(mine==null || !mine.getMember_id().equals(member_id)){
			buFragment.setMemberId(member_id);
		}

		NewShareContentFragment mSellFragment = NewShareContentFragment
				.newInstance(String.valueOf(3));
		mSellFragment.setMemberId(member_id);
		fragments.add(mAllFragment);
		fragments.add(buFragment);
		fragments.add(mBuyFragment);
		fragments.add(mSellFragment);
		downPager.requestDisallowInterceptTouchEvent(false);
		// The limit counts pages on each side of the current one, so four keeps all three other
		// pages alive and no page is rebuilt while switching tabs.
		downPager.setOffscreenPageLimit(4);
		fragmentAdapter = new UserFragmentAdapter(this);
		downPager.setAdapter(fragmentAdapter);
		// The adapter's old list is empty at this point, so the removal transaction in
		// setFragments commits nothing before the new list is installed.
		fragmentAdapter.setFragments(fragments);
		downPager.addOnPageChangeListener(this);
		mAllBtn.setOnClickListener(this);
		mMakeBtn.setOnClickListener(this);
		mFailBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		allLayout.setOnClickListener(this);
		makeLayout.setOnClickListener(this);
		failLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		// Own profile: mid is trimmed before comparing, the follow button and two_layout are
		// hidden, the edit button is shown and the cached data is rendered without a network call.
		// Any other case, including no logged-in user, fetches from the server.
		if(mine!=null){
			String mid=mine.getMember_id();
			if(!TextUtils.isEmpty(mid) && mid.trim().equals(member_id)){
				mFocusImageButton.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.GONE);
				mLoadLayout.setVisibility(View.GONE);
				mEditInfoButton.setVisibility(View.VISIBLE);
				setUp(mine);
			}else{
				doGetUserInfo();
			}
		}else{
			doGetUserInfo();
		}
		// InnerOnTouchListener consumes every touch on these two layouts.
		findViewById(R.id.top_layout).setOnTouchListener(innerOnTouchListener);
		findViewById(R.id.two_layout).setOnTouchListener(innerOnTouchListener);
	}

	/**
	 * Registered only when init ran, which matches the null check before unregistering in
	 * onDestroy.
	 */
	private void initReceiver() {

		receiver = new FocusReceiver();
		IntentFilter filter = new IntentFilter(USER_FOCUS_ACTION);
		registerReceiver(receiver, filter);
	}

	/**
	 * Remembers the visible tab underline so the next setVisible call can hide it; mLastBtn plays
	 * the same role for the selected button.
	 */
	private View mLastLine;
	
	private void setVisible(View view) {
		if (mLastLine != null) {
			mLastLine.setVisibility(View.GONE);
		}
		view.setVisibility(View.VISIBLE);
		mLastLine = view;
	}


	 
	private void setButtonVisible(Button btn) {
		if (mLastBtn != null) {
			mLastBtn.setSelected(false);
		}
		btn.setSelected(true);
		mLastBtn = btn;
	}
	 
	/**
	 * Moves the underline and the selected state together, so exactly one tab looks active after
	 * each call.
	 */
	private void setViewState(Button btn, View v) {
		setVisible(v);
		setButtonVisible(btn);
	}
 

	/**
	 * Each tab's button and its surrounding layout share a case. setCurrentItem also fires
	 * onPageSelected, which calls setViewState again with the same views and leaves the state
	 * unchanged.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.share_btn:
		case R.id.left_layout_:
			setViewState(mAllBtn, allLine);
			downPager.setCurrentItem(0);
			break;
		case R.id.shop_btn:
		case R.id.right_layout_:
			setViewState(mMakeBtn, makeLine);
			downPager.setCurrentItem(1);
			break;
		case R.id.fail_btn:
		case R.id.fail_layout_:
			setViewState(mFailBtn, failLine);
			downPager.setCurrentItem(2);
			break;
		case R.id.mine_share_btn:
		case R.id.share_layout_:
			setViewState(mShareBtn, shareLine);
			downPager.setCurrentItem(3);
			break;
		
		case R.id.user_private_btn:		//私信
			
			// The contact uses mine's nickname and avatar; once doGetUserInfo has run, mine holds
			// the viewed member's profile.
			if(mine ==null || TextUtils.isEmpty(member_id)){
				ToastUtils.showShortToast("获取用户资料失败，无法发送私信");
			}else{
				ContactEntity entity=new ContactEntity();
				entity.setMember_id(member_id);
				entity.setMember_nickname(mine.getMember_nickname());
				entity.setMember_figure(mine.getAvatar());
				Intent intent=new Intent(this,PrivateSendActivity.class);
				intent.putExtra("private_send_contact", entity);
				intent.putExtra("private_from_user",true);
				startActivity(intent);
			}
			
			break;
		case R.id.attend_user_btn:	// 点击关注  /取消关注
		case R.id.write_share_btn_:
			// The follow request is sent only when autoJudgeAndLogin returns true.
			if (autoJudgeAndLogin()) {
				doFollow();
			}
			break;
		case R.id.edit_mine_info:
			isClickMineImage=true;
			startActivity(new Intent(UserActivity.this, UserInfoActivity.class));
			break;	
		default:
			break;
		}

	}
	
	/**
	 * A what of 0 subtracts one fan and any other value adds one, e.g. "12" becomes "11" or "13".
	 * Nothing happens when mine is null. An empty fans_count counts as 0, and a non-numeric one
	 * throws NumberFormatException.
	 */
	private void changFollowNums(int what){
		if(mine!=null){
			int fans_count=TextUtils.isEmpty(mine.getFans_count()) ? 0 : Integer.parseInt(mine.getFans_count());
			if(what==0){
				mFansVertical.setVerticalUpText(String.valueOf(fans_count-1));
				mine.setFans_count(String.valueOf(fans_count-1));
			}else{
				mFansVertical.setVerticalUpText(String.valueOf(fans_count+1));
				mine.setFans_count(String.valueOf(fans_count+1));
			}
		}
	}

	/**
	 * The dialog is shown before either request, and both the success and error callbacks dismiss
	 * it unless the activity is finishing.
	 */
	private void doFollow() {
		
		mLoadDialog.show();
		if (isFollow) {
			disFollow();	//取消关注
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("follow_member_id", member_id);
			VolleyManager.getInstance().post("https://app.beautyclub.example/api/member/follow/", map,
					new ResponseListener<String>() {

						@Override
						public void onResponse(String arg0) {
							if(isFinishing()){
								return;
							}
							mLoadDialog.dismiss();
							// The server answers "1" on success; any other body is shown to the
							// user as a toast.
							if (arg0.equals("1")) {
								mFocusImageButton.setBackgroundResource(R.drawable.btn_concern);
								mFocusImageButton.setText("  已关注");
								mFocusImageButton.setTextColor(getResources().getColor(R.color.new_share_type));
								ToastUtils.showShortToast("关注成功");
								isFollow = true;
								
								// Tells the opening list which row changed: fromSearch 0 sends
								// com.search.action, any other value sends com.search.info.action,
								// with the row index and focus 1.
								if(fromSearch!=-1){
									Intent intent = new Intent();
									if (fromSearch == 0) {
										intent.setAction("com.search.action");
									} else {
										intent.setAction("com.search.info.action");
									}
									intent.putExtra("item", searchPosition);
									intent.putExtra("focus", 1);
									sendBroadcast(intent);
								}
								
								// Updates the logged-in user's cached follow count, for example
								// "5" becomes "6", and stores the object back in the map.
								Mine mMine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
								if(mMine != null){
									String follow_count = mMine.getFollow_count();
									mMine.setFollow_count(String.valueOf(Integer.parseInt(follow_count) + 1));
									UIApplication.getInstance().getObjMap().put("mine", mMine);
								}
								
								//关注用户 广播
								sendReceiver4ShareInfoByTag(1);
								// Updates the viewed member's fan count through mine, for example
								// "12" becomes "13".
								changFollowNums(1);
							} else {
								ToastUtils.showShortToast(arg0);
							}
						}
					}, new ErrorListener() {

						@Override
						public void onError(VolleyError arg0) {
							if(isFinishing()){
								return ;
							}
							mLoadDialog.dismiss();

						}
					},TAG);
		}
	}
	/**
	 * @param what	1:关注   2:取消关注  
	 */
	private void sendReceiver4ShareInfoByTag(int what){
		// Sends com.focus_user.action with the given value as the "focus" extra.
		Intent intent=new Intent();
		intent.setAction("com.focus_user.action");
		intent.putExtra("focus",what);
		sendBroadcast(intent);
	}
	
	
	/**
	 *  取消关注
	 */
	private void disFollow() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("follow_member_id",member_id);
		// Mirrors the follow branch of doFollow: same member parameter, and on success the same
		// broadcasts with focus 2 and decremented counts.
		VolleyManager.getInstance().post("https://app.beautyclub.example/api/member/unfollow/", map,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String arg0) {
						if(isFinishing()){
							return ;
						}
						mLoadDialog.dismiss();
						// Any body other than "1" shows a fixed retry message instead of the
						// server text.
						if (arg0.equals("1")) {
							ToastUtils.showShortToast("取消关注成功");

							mFocusImageButton.setBackgroundResource(R.drawable.btn_unconcern);
							mFocusImageButton.setText("  加关注");
							mFocusImageButton.setTextColor(getResources().getColor(R.color.pba_color_red));
							isFollow = false;
							Mine mMine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
							if (mMine != null) {
								String follow_count = mMine.getFollow_count();
								// For example, a cached follow count of "6" becomes "5".
								mMine.setFollow_count(String.valueOf(Integer.parseInt(follow_count) - 1));
								UIApplication.getInstance().getObjMap().put("mine", mMine);
							}

							if (fromSearch != -1) {
								Intent intent = new Intent();
								if (fromSearch == 0) {
									intent.setAction("com.search.action");
								} else {
									intent.setAction("com.search.info.action");
								}
								intent.putExtra("item", searchPosition);
								intent.putExtra("focus", 2);
								sendBroadcast(intent);
							}
							//取消关注  广播
							sendReceiver4ShareInfoByTag(2);
							// With 0, changFollowNums lowers the shown fan count by one.
							changFollowNums(0);
						}else{
							ToastUtils.showShortToast("取消关注失败，请重试");
						}
					}

				}, new ErrorListener() {
					@Override
					public void onError(VolleyError arg0) {
						if(isFinishing()){
							return ;
						}
						mLoadDialog.dismiss();

					}
				},TAG);
	}


	/**
	 * A non-empty body is parsed into mine, which triggers the relation query and the render;
	 * setUp hides the loading layout. An empty body or a network error shows the blank view, and
	 * the error text falls back to a fixed message when the error carries none.
	 */
	private void doGetUserInfo() {
		Map<String, String> map = new HashMap<String, String>();

		map.put("member_id", member_id);
		VolleyManager.getInstance().post("https://app.beautyclub.example/api/member/homeinfo/", map,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String arg0) {
						if(isFinishing()){
							return ;
						}
						if(!VolleyManager.getInstance().isEmptyResponse(arg0)){
							Gson gson = new Gson();
							mine = gson.fromJson(arg0, Mine.class);
		
							// The relation query is asynchronous, so setUp renders the profile
							// before the follow button state is known.
							getRelation(mine.getMember_id());

							setUp(mine);
						}else{
							mBlankView.setTipText("获取用户资料失败");
							mBlankView.setVisibility(View.VISIBLE);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError arg0) {
						if(isFinishing()){
							return ;
						}
						mBlankView.setTipText(TextUtils.isEmpty(arg0.getErrMsg())?
								"您的网络不给力":arg0.getErrMsg());
						mBlankView.setVisibility(View.VISIBLE);
					}
				},TAG);
	}

	/**
	 * The parameter shadows the field, so inside this method member_id is the id passed in. No
	 * error listener is given, so a failed query leaves the button as it is.
	 */
	private void getRelation(String member_id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("member_id", member_id);
		VolleyManager.getInstance().getWithParams("http://app.beautyclub.example/api/my/isfollow/", map,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String arg0) {
						if (isFinishing()) {
							return;
						}
						// A body of "true" means the logged-in user already follows this member.
						if (arg0.equals("true")) {
							mFocusImageButton.setBackgroundResource(R.drawable.btn_concern);
							mFocusImageButton.setText("  已关注");
							mFocusImageButton.setTextColor(getResources().getColor(R.color.new_share_type));
							isFollow = true;
						} else {
							if (mine != null && !mine.getMember_id().equals(member_id)) {
								mFocusImageButton.setBackgroundResource(R.drawable.btn_unconcern);
								mFocusImageButton.setText("  加关注");
								mFocusImageButton.setTextColor(getResources().getColor(R.color.pba_color_red));
								isFollow = false;
							}

						}
					}

				}, null,TAG);
	}

	/**
	 * Fills the header from the given profile and does nothing for null. Empty counts are shown as
	 * "0", and the loading layout is hidden at the end.
	 */
	private void setUp(Mine user) {
		if(user!=null){
			vipImage.setBackgroundResource(R.drawable.bg_huizhang_zhu);
			if(user.getIs_platinum().equals("1")){
				vipImage.setVisibility(View.VISIBLE);
			}else{
				vipImage.setVisibility(View.GONE);
			}
			// ViewUtil decides visibility from the honour-admin flag; the medal icon is changed
			// only when the medal field is present.
			ViewUtil.setVisibleFlag(guanliImage, user.getIs_honour_admin());
			String medal=user.getMember_medal();
			if(medal!=null){
			mMedalImg.setVisibility(medal.equals("1")?View.VISIBLE:View.GONE);
			}
			// A trailing space is added after the nickname before LevelBadgeUtils adds the level
			// icon to the same view.
			mNameTextView.setText((TextUtils.isEmpty(user.getMember_nickname()) ? ""
							: user.getMember_nickname()) + " ");
			LevelBadgeUtils.setLevelIconFromString(this,mNameTextView, user.getMember_rank());
			mSignTextView.setText("个性签名："+ (TextUtils.isEmpty(user.getSignature()) ? ""	: user.getSignature()));
			mFocusVertical.setVerticalUpText(TextUtils.isEmpty(user.getFollow_count()) ? "0"
							: user.getFollow_count());
			mFocusVertical.setVerticalDownText("关注");
			mFansVertical.setVerticalUpText(TextUtils.isEmpty(user.getFans_count()) ? "0"
							: user.getFans_count());
			mFansVertical.setVerticalDownText("粉丝");
	
			mCreditalVertical.setVerticalUpText(TextUtils.isEmpty(user.getIntegral()) ? "0"
							: user.getIntegral());
			mCreditalVertical.setVerticalDownText("积分");
	
			// The spending total passes through trans2point, for example "12.34" is shown as
			// "￥12.3".
			mFailVertical.setVerticalUpText(TextUtils.isEmpty(user.getFee_count()) ? "￥0"
							: "￥" + trans2point(user.getFee_count()));
			mFailVertical.setVerticalDownText("败家");
	
			// Sex "1" shows the boy icon, while empty or any other value shows the girl icon; an
			// is_beauty of "1" then overrides either choice.
			if (TextUtils.isEmpty(user.getSex())) {
				mSexImageView.setImageResource(R.drawable.user_girl_icon);
			} else {
				if (user.getSex().equals("1")) {
					mSexImageView.setImageResource(R.drawable.user_boy_icon);
				} else {
					mSexImageView.setImageResource(R.drawable.user_girl_icon);
				}
			}
			if(user.getIs_beauty().equals("1")){
				mSexImageView.setImageResource(R.drawable.icon_beauty_icon_big);
			}
			// Province and city names are looked up separately and joined by a space; an unknown
			// id contributes "".
			mAddressTextView.setText(getAddressNameById(user.getProvince_id())
					+ " " + getAddressNameById(user.getCity_id()));
	
			mHeaderImageView.setOptionType(3);
			// The decoded source bitmap is recycled once the circular copy exists, and only bmp is
			// kept.
			Bitmap mTmp = BitmapFactory.decodeResource(getResources(), R.drawable.no_face_circle);
			bmp = CommonUtils.toCircleBitmap(UserActivity.this, mTmp);
			if (mTmp != null && !mTmp.isRecycled()) {
				mTmp.recycle();
			}
			if (TextUtils.isEmpty(user.getAvatar())) {
				mHeaderImageView.setImageBitmap(bmp);
			} else {
				String imageUrl = user.getAvatar();
				// Every avatar URL gets the "!appavatar" suffix. Local file paths are drawn
				// rounded with a factor of 1.0f, and other URLs use the plain display call.
				if (!(imageUrl.startsWith("file"))) {
					imageUrl += "!appavatar";
					ImageLoader.getInstance().displayImage(this, imageUrl, mHeaderImageView);
				} else {
					ImageLoader.getInstance().displayRoundedFile(this,	imageUrl+ "!appavatar", mHeaderImageView, 1.0f);
				}
			}
			mLoadLayout.setVisibility(View.GONE);
		}
	}


	 
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Keeps the tab indicators in step when the user swipes instead of tapping a tab.
	 */
	@Override
	public void onPageSelected(int arg0) {
		
		switch (arg0) {
		case 0:
			setViewState(mAllBtn, allLine);
			break;
		case 1:
			setViewState(mMakeBtn, makeLine);
			break;
		case 2:
			setViewState(mFailBtn, failLine);
			break;
		case 3:
			setViewState(mShareBtn, shareLine);
			break;
		default:
			break;
		}

	}

	/**
	 * Returning true marks each event as handled, so the views' own touch handling never runs.
	 */
	class InnerOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {

			return true;
		}
	}

	/**
	 * Recycles the placeholder bitmap, unregisters the receiver when one was registered, and
	 * closes the database.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}
		UIApplication.USER = false;
		if(receiver!=null){
			unregisterReceiver(receiver);
			receiver=null;
		}
		if (sqlite != null) {
			sqlite.close();
		}
	}

	/**
	 * Returns "" for an empty id, when no region matches or when the first row is null.
	 * Otherwise it returns the region_name of the first row.
	 */
	private String getAddressNameById(String id) {
		if (TextUtils.isEmpty(id)) {
			return "";
		}
		List<HashMap<String, String>> maps = sqlite.queryRecord(
				"SELECT * FROM tb_region WHERE region_id=?", id);
		String address = "";
		if (maps != null && !maps.isEmpty()) {
			if (maps.get(0) == null) {
				address = "";
			} else {
				address = maps.get(0).get("region_name");
			}

		}
		return address;
	}

	/**
	 * A "focus_user" of 1 shows the followed style, and any other value, including a missing extra
	 * (-1), shows the unfollowed style.
	 */
	class FocusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if( intent!=null && intent.getAction().equals(USER_FOCUS_ACTION) )
			{
				if( intent.getIntExtra("focus_user", -1)== 1 ){
					isFollow = true;
					mFocusImageButton.setBackgroundResource(R.drawable.btn_concern);
					mFocusImageButton.setText("  已关注");
					mFocusImageButton.setTextColor(getResources().getColor(R.color.new_share_type));
				}else{
					isFollow = false;
					mFocusImageButton.setBackgroundResource(R.drawable.btn_unconcern);
					mFocusImageButton.setText("  加关注");
					mFocusImageButton.setTextColor(getResources().getColor(R.color.pba_color_red));
				}
				
			}
		}
		
	}
	
	/**
	 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes the ViewPager ask
	 * for each page again. destroyItem does nothing, so pages are not detached by this adapter
	 * when they leave the window.
	 */
	class UserFragmentAdapter extends FragmentPagerAdapter {

		private FragmentManager fragmentManager;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);

			return fragment;
		}
		
		public UserFragmentAdapter(FragmentActivity activity) {
			// Here the manager passed to super and the stored fragmentManager come from the same
			// activity.
			super(getSupportFragmentManager());
			fragmentManager = activity.getSupportFragmentManager();
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public int getItemPosition(Object object) {

			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		private List<Fragment> fragments = new ArrayList<Fragment>();

		/**
		 * Removes every fragment in the current list in one committed transaction, then installs
		 * the new list and refreshes the pager.
		 */
		public void setFragments(List<Fragment> newFragments) {

			if (fragments != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				for (Fragment f : fragments) {
					ft.remove(f);
				}
				ft.commit();
			}
			fragments = newFragments;

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return fragments.size();
		}

	}
	 

	/**
	 * Empty input gives "0"; otherwise the number is formatted with one decimal place, for example
	 * "3" gives "3.0" and "12.34" gives "12.3". Non-numeric input throws NumberFormatException.
	 */
	private String trans2point(String sum) {
		String value = "0";
		if (!TextUtils.isEmpty(sum)) {
			float newvalue = Float.parseFloat(sum);
			DecimalFormat fnum = new DecimalFormat("0.0");
			value = fnum.format(newvalue);
		}
		return value;

	}
	private TextView mEditInfoButton;

	/**
	 * Target for both emoji callbacks below; until it is set, they do nothing.
	 */
	public void setEmojiconEditText(EmojiconEditText ed){
		this.mEmojiEditText=ed;
	}
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		if(mEmojiEditText!=null){
			EmojiconsFragment.backspace(mEmojiEditText);
		}
	}
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if(mEmojiEditText!=null){
			EmojiconsFragment.input(mEmojiEditText, emojicon);
		}		
	}
	@Override
	protected void initTouristLoginUtil() {
		super.initTouristLoginUtil();
		// Installs a TouristLoginManager for this screen after the base class has done its own
		// setup.
		setTouristLoginUtil(new TouristLoginManager(this, null));
	}

	/**
	 * Only collapses the app bar: a true argument is ignored, and nothing happens while the app
	 * bar is disabled.
	 */
	public void setExpanded(boolean expand){
		if(mAppBarLayout.isEnabled() && expand==false){
			mAppBarLayout.setExpanded(expand);
		}
	}
}
