/*
 * Shows one or more daily makeup entries in a swipeable pager, with a header for the current
 * entry's title, praise count, comment count and share button. Data comes either from a serialized
 * list passed in the intent or, when a daily_id extra is present, from a single-entry network
 * request, and both paths end in initViewPager. currentMakeup tracks the page on screen and is
 * reassigned by updatePage on every swipe; the praise, comment and share handlers all act on it.
 * Praises are shown in the UI at once and undone if the request fails. Comment counts go up when a
 * MakeupCommentEvent arrives through EventBus.
 */
package com.android.pba;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.pba.adapter.MakeUpViewPager;
import com.android.pba.helper.ActivityTracker;
import com.android.pba.helper.JsonParser;
import com.android.pba.helper.PraiseAnimator;
import com.android.pba.network.ApiRequest;
import com.android.pba.network.RequestManager;
import com.android.pba.share.ShareCallback;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.IncludeMakeUpEntity;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.event.MakeupCommentEvent;
import com.android.pba.entity.event.MakeupPraiseEvent;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.image.ImageRecycler;
import com.android.pba.util.LogUtil;
import com.android.pba.util.TouristLoginUtil;
import com.android.pba.view.ShareDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DailyMakeUpInfoHomeActivity extends BaseFragmentActivity_ implements ViewPager.OnPageChangeListener, View.OnClickListener{

	private static final String TAG = DailyMakeUpInfoHomeActivity.class.getSimpleName();
	private static Vector<ActivityTracker> instances = new Vector<ActivityTracker>(1);
	
	/** 请求到的数据集合 */
	private List<DailyMakeUpEntity> makeupList = new ArrayList<DailyMakeUpEntity>();
	/** 顶部标题 */
	private LinearLayout headerLayout; 
	/** 标题上的分享 */
	private TextView shareText;
	/** 整体内容区域 */
	private RelativeLayout contentLayout;
	/**进度条*/
	private LinearLayout loadingLayout;
	
	/** 当前条目中的第一张图url */
	private String firstPicUrl;
	/** 当前条目中的第二张图url */
	private String secondPicUrl;
	/** 存储传递过来的值 */
	private IncludeMakeUpEntity includeMakeUpEntity;

	/** 点赞按钮 */
	private ImageView praiseImage;
	/** 点赞按钮所在的布局 */
	private LinearLayout praiseLayout;
	/** 点赞数 */
	private TextView supportNumText;
	/** 当前分页数 */
	private TextView currentNumText;
	/** 评论数量 */
	private TextView commentsText;
	
	private ViewPager viewPager;
	
	private MakeUpViewPager pagerAdapter;

	/**内容描述*/
	private EmojiconTextView descriptionText;
	/**点赞动画*/
	private PraiseAnimator praiseAnimator;
	
	/**ViewPager所在的布局*/
	private RelativeLayout viewPagerLayout;
	
	/**
	 * Set from the list size only on the intent-list path; the single-entry path leaves it at 0.
	 */
	private int pageCount; // 每日一妆要展示的界面
	/**
	 * Pager index to open at; once onCreate adjusts it, it indexes makeupList rather than the
	 * caller's list.
	 */
	private int position;// 当前显示在界面位置
	
	//标识是否分享今日妆容，1表示是，0表示否
	private int isShareToday;

	//当前显示的妆容  点赞使用
	private DailyMakeUpEntity currentMakeup;
	
	//并不使用
	private String sortType = "hot";	
	
	private boolean loaded = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makeup_home_info);
		isShareToday = getIntent().getIntExtra("is_share_today", 0);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		
		includeMakeUpEntity = (IncludeMakeUpEntity) getIntent().getSerializableExtra("includeMakeUpList");
		position = getIntent().getIntExtra("position", 0);
		// The caller's list still holds the shared-today entry at index 0, which loadFromList
		// removes, so the index shifts down by one: a tap on item 3 opens page 2.
		if (isShareToday == 1) {
			position -= 1;
		}
		
		// Views must be bound before either load path runs, because both paths write to
		// commentsText and praiseImage.
		initViews();
		// The names must be added before initShareDialog, which reads one name per share icon by
		// index.
		shareNames.add("微信好友");
		shareNames.add("朋友圈");
		shareNames.add("新浪微博");
		shareNames.add("QQ空间");
		initShareDialog();

		String makeupId = getIntent().getStringExtra("daily_id");
		// A daily_id extra takes precedence over any list in the intent; the pager is then built
		// only after the request returns.
		if (makeupId!=null) {
			loadMakeupById(makeupId);
		} else{
			loadFromList();
			initViewPager();
		}
		EventBus.getDefault().register(this);
		
	}
	
	private void loadFromList() {
		// With no list, makeupList stays empty and currentMakeup stays null, so initViewPager only
		// hides the loading view.
		if (includeMakeUpEntity.getMakeUpList() == null || includeMakeUpEntity.getMakeUpList().isEmpty())
			return;
		makeupList = includeMakeUpEntity.getMakeUpList();
		if (isShareToday == 1) {
			makeupList.remove(0);
		}
		LogUtil.d(TAG,"---当前有多少页面  = "+makeupList.size());
		pageCount = makeupList.size();
		// position was already shifted in onCreate to match this trimmed list.
		currentMakeup = makeupList.get(position);	
		
		if (currentMakeup != null && currentMakeup.getComment_count() != null) {
			commentsText.setText(" "+currentMakeup.getComment_count());
		} else {
			commentsText.setText(" 0");
		}
		if (currentMakeup.getIs_praise() == 1)
			praiseImage.setBackgroundResource(R.drawable.day_makeup_parse_p);
		
		/** 获取当前页面的第一张图地址，和第二张图地址 */
		if (currentMakeup.getMakeup_pics()!=null && !currentMakeup.getMakeup_pics().isEmpty()) {
			// The first makeup_pics entry is a list whose first two items are read as the first
			// and second picture URLs, so it must hold at least two.
			firstPicUrl = currentMakeup.getMakeup_pics().get(0).get(0);
			secondPicUrl = currentMakeup.getMakeup_pics().get(0).get(1);
		}				
	}

	private void loadMakeupById(String makeup_id) {
		ApiRequest mApiRequest = ApiRequest.getInstance();
		mApiRequest.setUrl("http://app.beauty.example/api/makeup/getmakeupone/v/2/");

		mApiRequest.addParam("makeup_id", makeup_id);
		// Volley delivers both callbacks on the main thread, so they may touch views directly; the
		// loading view is hidden on success and on error alike.
		StringRequest stringRequest = new StringRequest(mApiRequest.build(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String respones) {
						loadingLayout.setVisibility(View.GONE);
						if (respones != null) {
							currentMakeup = JsonParser.parse(respones);
							onMakeupLoaded();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
					}
				});
		RequestManager.getInstance().add(stringRequest);
	}
	private void onMakeupLoaded() {
		// A null parse result leaves the loading view hidden and builds no pager.
		if (currentMakeup == null) return;
		if (currentMakeup.getComment_count() != null) {
			commentsText.setText(" "+currentMakeup.getComment_count());
		} else {
			commentsText.setText(" 0");
		}
		if (currentMakeup.getIs_praise() == 1)
			praiseImage.setBackgroundResource(R.drawable.day_makeup_parse_p);
		 
		if (currentMakeup.getMakeup_pics()!=null && !currentMakeup.getMakeup_pics().isEmpty()) {
			firstPicUrl = currentMakeup.getMakeup_pics().get(0).get(0);
			secondPicUrl = currentMakeup.getMakeup_pics().get(0).get(1);
		}		
		// This path fills makeupList with a single entry, so the pager has one page.
		makeupList.add(currentMakeup);
		initViewPager();
	}

	/** 初始化页面上的控件 */
	private void initViews() {
		((TextView)findViewById(R.id.header_name)).setText("查看妆容");
		shareText = (TextView) findViewById(R.id.sure_text);// 分享
		headerLayout = (LinearLayout) findViewById(R.id.header_title);// 顶部标题栏
		
		viewPagerLayout = (RelativeLayout) findViewById(R.id.viewpager_layout);
		viewPager = (ViewPager)findViewById(R.id.down);
		descriptionText = (EmojiconTextView) findViewById(R.id.content_description);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

		praiseImage = (ImageView) findViewById(R.id.makeup_is_prise);
		supportNumText = (TextView) findViewById(R.id.support_num);
		currentNumText = (TextView) findViewById(R.id.current_num);

		praiseLayout = (LinearLayout) findViewById(R.id.makeup_is_prise_layout);
		praiseLayout.setOnClickListener(this);
		commentsText = (TextView) findViewById(R.id.dynomic_comments);
		commentsText.setOnClickListener(this);
		shareText.setText("分享");
		shareText.setTextColor(getResources().getColor(
				R.color.deeppink));
		shareText.setOnClickListener(this);
	}

	/**分享功能*/
	/** 分享选择框控制类 */
	private ShareDialog shareDialog;
	private final List<String> shareNames = new ArrayList<String>();
	private final int[] shareIcons = { R.drawable.more_weixin,
			R.drawable.more_circlefriends, R.drawable.more_weibo,
			R.drawable.more_zone };
	/** 当前选择的分享方式 */
	private int selectedShare = -1;

	/**
	 * 初始化分享对话框
	 */
	private void initShareDialog() {
		List<MineListEntity> items = new ArrayList<MineListEntity>();
		items.clear();
		// The loop runs once per icon, so shareNames needs at least as many names; item ids "0" to
		// "3" match the click positions handled below.
		int length = shareIcons.length;
		for (int i = 0; i < length; i++) {
			MineListEntity item = new MineListEntity();
			item.setId(String.valueOf(i));
			item.setName(shareNames.get(i));
			item.setUrl(shareIcons[i]);
			if (item != null) {
				items.add(item);
			}
		}
		shareDialog = new ShareDialog(this, items);
		shareDialog
				.setShareItemListener(new ShareDialog.ShareItemListener() {

					@Override
					public void onShareItemClick(int position) {
						// Nothing is shared while no makeup with a picture is loaded.
						if(currentMakeup==null || currentMakeup.getMakeup_pics()==null
								|| currentMakeup.getMakeup_pics().isEmpty()){
							return;
						}

						// Every case below uses the first picture of the first makeup_pics entry
						// and a page URL built from the makeup id.
						selectedShare = position;
						switch (selectedShare) {
						// Positions 0 and 1 send the same content; shareWeChat gets false for 0
						// and true for 1.
						case 0:
						case 1:
							shareDialog
									.share(currentMakeup.getMakeup_pics()
											.get(0).get(0) + "!appsharelist",
											"看我PK，为我点赞，小女爱你们么么哒~",
											"您好，您的好友现在邀请你为她的妆容点赞，注册美妆圈在每日一妆连续上传七天妆容，可获神秘宝箱一个哟~",
											"http://m.beauty.example/zr/"
													+ currentMakeup
															.getMakeup_id()
													+ ".html");
							ShareCallback callback = shareDialog.getShareCallback();
							if (callback != null) {
								callback.shareWeChat(selectedShare != 0);
							}
							break;
						// Unlike the other cases, the image URL here has no suffix, and the title
						// text fills both text arguments.
						case 2:
							shareDialog
									.share(currentMakeup.getMakeup_pics()
											.get(0).get(0),
											"我在美妆圈每日一妆上传了自己的妆容："
													+ currentMakeup.getMakeup_title()
													+ "@美妆圈",
											"我在美妆圈每日一妆上传了自己的妆容："
													+ currentMakeup.getMakeup_title()
													+ "@美妆圈",
											"http://m.beauty.example/zr/"
													+ currentMakeup.getMakeup_id()
													+ ".html");
							ShareCallback callback1 = shareDialog.getShareCallback();
							if (callback1 != null) {
								callback1.shareWeibo();
							}
							break;
						// Here the makeup title is passed as the description text.
						case 3:
							shareDialog
									.share(currentMakeup.getMakeup_pics()
											.get(0).get(0) + "!appsharelist",
											"美丽来袭，我的每日一妆",
											currentMakeup.getMakeup_title(),
											"http://m.beauty.example/zr/"
													+ currentMakeup.getMakeup_id()
													+ ".html");
							ShareCallback callback2 = shareDialog.getShareCallback();
							if (callback2 != null) {
								callback2.shareZone();
							}
							break;
						}

					}
				});
	}

	/**
	 * Each view is null-checked, so this can run before initViews; false brings back the header
	 * and content area and a white pager background.
	 */
	public void setFullScreen(boolean isFullSreen) {
		if (isFullSreen) {
			if (headerLayout != null)
				headerLayout.setVisibility(View.GONE);
			if (contentLayout != null)
				contentLayout.setVisibility(View.GONE);
			if( viewPagerLayout != null)
				viewPagerLayout.setBackgroundColor(Color.BLACK);
		} else {
			if (headerLayout != null)
				headerLayout.setVisibility(View.VISIBLE);
			if (contentLayout != null)
				contentLayout.setVisibility(View.VISIBLE);
			if( viewPagerLayout != null)
				viewPagerLayout.setBackgroundColor(Color.WHITE);
		}
	}

	/** 初始化ViewPager */
	private void initViewPager() {	
		// Hidden before the null check, so the spinner goes away even when nothing was loaded.
		loadingLayout.setVisibility(View.GONE);
		if (currentMakeup == null) return;
		pagerAdapter = new MakeUpViewPager(this, makeupList);
		descriptionText.setText(currentMakeup.getMakeup_title());
		supportNumText.setText(formatCount(currentMakeup.getPraise_count()) + "℃");
		// Alpha 150 of 255 keeps the description background partly see-through.
		descriptionText.getBackground().setAlpha(150);
		
		// Keeps two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
		//重新设置位置  根据当前在详情发起的点击事件  来设置 在ViewPager的位置
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(this);
		praiseAnimator = new PraiseAnimator(this);
	}
	
	/**
	 * Parses and reprints the count, so "007" becomes "7"; null gives "0", and non-numeric text
	 * throws NumberFormatException.
	 */
	private String formatCount(String count) {
		if (count == null) {
			return "0";
		} else {
			int i = Integer.valueOf(count);
			return String.valueOf(i);
		}
	}
	
	/**
	 * 发送点赞
	 * 
	 * @param makeupId
	 * @param position
	 */
	private void sendPraise(String makeupId, final int position) {
		ApiRequest mApiRequest = ApiRequest.getInstance();
		mApiRequest.setUrl("http://app.beauty.example/api/member/praise/");
		mApiRequest.addParam("type", String.valueOf(2));
		mApiRequest.addParam("source_id", makeupId);

		StringRequest stringRequest = new StringRequest(mApiRequest.build(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String respones) {
						//更新点赞数据 
						EventBus.getDefault().post(new MakeupPraiseEvent(position));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Undoes praiseCurrent's early update on the entry at the given pager
						// index: a count raised from 12 to 13 goes back to 12, and is_praise goes
						// back to 0. The views are reset only if that entry is still on screen,
						// because the user may have swiped to another page.
						DailyMakeUpEntity entity = makeupList.get(position);
						entity.setPraise_count(String.valueOf(Integer.parseInt(entity.getPraise_count()) - 1));
						entity.setIs_praise(0);
						if (entity == currentMakeup) {
							supportNumText.setText(formatCount(entity.getPraise_count()) + "℃");
							praiseImage.setBackgroundResource(R.drawable.day_makeup_parse_n);
						}
					}
				});
		RequestManager.getInstance().add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_text:// 分享
			// The dialog opens only once an entry is loaded; the item listener checks again for
			// pictures.
			if(currentMakeup!=null){
		    shareDialog.show(findViewById(R.id.main));
			}
			break;
		
		case R.id.makeup_is_prise_layout:// 点赞
			// autoJudgeAndLogin comes from the base class; praise and comments go ahead only when
			// it returns true.
			if(autoJudgeAndLogin())
			praiseCurrent();
			break;
		case R.id.dynomic_comments:// 跳转到评论界面
			if(autoJudgeAndLogin()){
				if(currentMakeup!=null){
					Intent commentsIntent = new Intent( DailyMakeUpInfoHomeActivity.this, DaliyCommentActivity.class);	
					Log.i("makeup_debug", "makeupinfo = "+currentMakeup.getMakeup_id());
					commentsIntent.putExtra("makeupid", currentMakeup.getMakeup_id());
					// The pager index is sent along so that a later MakeupCommentEvent can name
					// the entry to update.
					commentsIntent.putExtra("makeup_comment_position", viewPager.getCurrentItem());
					startActivity(commentsIntent);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 给当前妆容点赞
	 */
	private void praiseCurrent() {
		
		if(currentMakeup == null) return;
		// An entry already praised is left alone, so this screen cannot praise the same entry
		// twice.
		if(currentMakeup.getIs_praise() != 0) return;
		
		praiseAnimator.start(praiseImage);
		praiseAnimator.recycle();
		//点击时总数+1
		int count = currentMakeup.getPraise_count() == null ? 0 : Integer.parseInt(currentMakeup.getPraise_count());
		count++;
		currentMakeup.setPraise_count(String.valueOf(count));
		currentMakeup.setIs_praise(1);
		supportNumText.setText(formatCount(currentMakeup.getPraise_count()) + "℃");
		praiseImage.setBackgroundResource(R.drawable.day_makeup_parse_p);
		
		// Passes the pager index, not the entry, so the rollback can find the entry in makeupList.
		sendPraise(currentMakeup.getMakeup_id(), viewPager.getCurrentItem());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//回收图片
		if(pagerAdapter!=null){
			// pagerAdapter is null when no pager was built, for example after an empty or failed
			// load.
			new ImageRecycler(pagerAdapter.getImages()).recycle();
		}

		// Pairs with the register call at the end of onCreate.
		EventBus.getDefault().unregister(this);
		System.runFinalization();
		System.gc();
	}
	
	/**
	 * EventBus calls onEventMainThread methods on the main thread, so views can be updated here
	 * directly.
	 */
	public void onEventMainThread(MakeupCommentEvent event){
		if(event!=null){
			// The event position is a pager index into makeupList, as sent from onClick. The
			// comment count must be numeric or null (taken as 0), so "5" becomes "6".
			DailyMakeUpEntity dmEntity = makeupList.get(event.getPosition());
			if(dmEntity!=null){
				dmEntity.setComment_count(String.valueOf((dmEntity.getComment_count() == null ? 0 : Integer.parseInt(dmEntity.getComment_count()))+1));
				// Unlike other places, the count is shown without a leading space, and it is
				// written whether or not that entry is the one on screen.
				commentsText.setText(dmEntity.getComment_count());
			}
		}
	}

	/**页面滑动状态改变时调用*/
	@Override
	public void onPageScrollStateChanged(int arg0) {}
	/**页面滑动时调用*/
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	
	/**页面选择改变时调用*/
	@Override
	public void onPageSelected(int position) {
		updatePage(position);
	}
	/**当选中元素改变时，更新页面信息*/
	private void updatePage(int position) {
		// Only secondPicUrl is refreshed here; firstPicUrl keeps the value set at load time.
		currentMakeup = makeupList.get(position);

		if (currentMakeup.getMakeup_pics()!=null && !currentMakeup.getMakeup_pics().isEmpty()) {
			secondPicUrl = currentMakeup.getMakeup_pics().get(0).get(1);
		}
		
		descriptionText.setText(currentMakeup.getMakeup_title());
		supportNumText.setText(formatCount(currentMakeup.getPraise_count()) + "℃");
		if (currentMakeup.getComment_count() != null) {
			commentsText.setText(" "+currentMakeup.getComment_count());
		} else {
			commentsText.setText(" 0");
		}
		// Both icon states are set here, since the same view serves every page; the load paths
		// only set the praised state.
		if (currentMakeup.getIs_praise() == 1)
			praiseImage.setBackgroundResource(R.drawable.day_makeup_parse_p);
		else
			praiseImage.setBackgroundResource(R.drawable.day_makeup_parse_n);
	}
	
	
	/**************************临时用户登录处理方法*************************************/
	@Override
	protected void initTouristLoginUtil() {
		super.initTouristLoginUtil();

		// The listener takes no action on the login result.
		setTouristLoginUtil(new TouristLoginUtil(this,new TouristLoginUtil.TouristLoginListener() {
					@Override
					public void onLogin(boolean isSuccess,TouristLoginEvent event) {
			}
		}));
	}
	

}
