/*
 * Shows a swipeable pager of daily makeup looks and lets the user praise, comment on or share the
 * one on screen. onCreate picks one of two sources: with a daily_id extra it fetches a single look
 * over the network, otherwise it takes the serialized list from the intent, and both paths end in
 * initData, which builds the pager. The field makeUp holds the look on the current page and is
 * read by the praise, comment and share handlers, while makeUpList is indexed by pager position.
 * Comment counts come back through EventBus events, registered in onCreate and unregistered in
 * onDestroy, and a static observer list can be notified of changes.
 */
package com.android.pba.activity;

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

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.MakeUpViewPager;
import com.android.pba.share.ShareManager;
import com.android.pba.view.ShareDialog;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.IncludeMakeUpEntity;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.event.MakeupCommentEvent;
import com.android.pba.entity.event.MakeupPraiseEvent;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.logic.MakeUpObserver2;
import com.android.pba.logic.PraiseAnimation;
import com.android.pba.logic.JsonParser;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconTextView;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 日常 妆容详情主页
 */
@SuppressWarnings("deprecation")
public class DailyMakeUpInfoHomeActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	public static  final String URL_PARAM = "url";
	
	private static final String TAG = DailyMakeUpInfoHomeActivity.class
			.getSimpleName();

	private ViewPager mDownViewPager;

	/**
	 * The look whose data fills the header, praise and comment views; it is null until data
	 * arrives, and the praise, comment and share handlers check for that.
	 */
	private DailyMakeUpEntity makeUp;
	/**
	 * Backing list for the pager; an index here equals a pager position, which doPraise and
	 * onEventMainThread rely on.
	 */
	private List<DailyMakeUpEntity> makeUpList = new ArrayList<DailyMakeUpEntity>();

	private LinearLayout pressedPrise;

	private TextView praiseNum;
	private TextView currentNum;
	private TextView contentName;

	private RelativeLayout mViewpageLayout;

	private RelativeLayout contentLayout;

	private LinearLayout header_title;

	private MakeUpViewPager adapter;
	private EmojiconTextView contentDescription;
	private String imageUrl;

	private PraiseAnimation mAnimotionPraise;

	private int size;
	private int tag;
	private int position;
	private IncludeMakeUpEntity includeMakeUpEntity;

    private TextView commentTv;
    private TextView mShareTextView;
    private ImageView supportImage;

	private ShareDialog mPopupWindow;

    /**
     * A value of 1 makes onCreate shift position down by one and getMakeUpData drop the list's
     * first entry, so a position taken from the full list still points at the same look, e.g. 3
     * becomes 2.
     */
    private int isShareToday;

	private LinearLayout mLoadLayout;

	private String type = "hot";

    private String description;

	private boolean isLastPage = true;

	/**
	 * Display names for the share platforms; their order must match platformUrls.
	 */
	private final List<String> plats = new ArrayList<>();
	private final int[] platformUrls = new int[] {
			R.drawable.more_weixin, R.drawable.more_circlefriends,
			R.drawable.more_weibo, R.drawable.more_zone };
	/**
	 * Last platform index picked in the share dialog, -1 until one is chosen.
	 */
	private int sharePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeup_home_info);

        isShareToday = getIntent().getIntExtra("is_share_today", 0);

        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        includeMakeUpEntity = (IncludeMakeUpEntity) getIntent()
                .getSerializableExtra("includeMakeUpList");
        position = getIntent().getIntExtra("position", 0);

        if(isShareToday == 1){
            position -- ;
        }

        initView();
        plats.add("微信好友");
        plats.add("朋友圈");
        plats.add("新浪微博");
        plats.add("QQ空间");

        // Runs after the four plats entries are added, since initShowPlatm reads plats.get(i) for
        // each icon and would go out of bounds on an empty list.
        initShowPlatm();

        // A daily_id extra wins over the serialized list: the network path fills makeUpList with
        // one look later, the other path uses the passed list and builds the pager right away.
        String id = getIntent().getStringExtra("daily_id");
        if (id != null) {
            doGetData(id);
        } else {
            getMakeUpData();
            initData();
        }
        // Paired with the unregister in onDestroy; events arrive through onEventMainThread.
        EventBus.getDefault().register(this);

    }

	private void initView() {
		((TextView) findViewById(R.id.header_name)).setText("查看妆容");
        mShareTextView = (TextView) findViewById(R.id.sure_text);
		header_title = (LinearLayout) findViewById(R.id.header_title);
		mViewpageLayout = (RelativeLayout) findViewById(R.id.viewpager_layout);
		mDownViewPager = (ViewPager) findViewById(R.id.down);
		contentDescription = (EmojiconTextView) findViewById(R.id.content_description);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        supportImage = (ImageView) findViewById(R.id.makeup_is_prise);
		praiseNum = (TextView) findViewById(R.id.support_num);
		currentNum = (TextView) findViewById(R.id.current_num);
		pressedPrise = (LinearLayout) findViewById(R.id.makeup_is_prise_layout);
		pressedPrise.setOnClickListener(this);
		commentTv = (TextView) findViewById(R.id.dynomic_comments);
		commentTv.setOnClickListener(this);

        mShareTextView.setText("分享");
        mShareTextView.setTextColor(getResources().getColor(R.color.pba_color_red));
        mShareTextView.setOnClickListener(this);

	}

	/**
	 * Builds the four share entries with ids "0" to "3", names from plats and icons from
	 * platformUrls, then wires the dialog so that the chosen index selects both the platform and
	 * the share text.
	 */
	private void initShowPlatm() {
		List<MineListEntity> list = new ArrayList<MineListEntity>();
		list.clear();
		for (int i = 0, j = platformUrls.length; i < j; i++) {
			MineListEntity entity = new MineListEntity();
			entity.setId(String.valueOf(i));
            entity.setName(plats.get(i));
            entity.setUrl(platformUrls[i]);
            if (entity != null) {
                list.add(entity);
            }
        }
        mPopupWindow = new ShareDialog(this, list);
        mPopupWindow.setShareTypeListener(new ShareDialog.ShareTypeListener() {

			@Override
			public void onShareTypeSelected(int position) {
				// Selections are ignored until a makeup with at least one picture is loaded.
				if (makeUp != null && makeUp.getMakeup_pics() != null
						&& !makeUp.getMakeup_pics().isEmpty()) {
					sharePosition = position;
					switch (sharePosition) {

					// Case 0 falls through to case 1; shareWechat then gets sharePosition != 0,
					// which is false for index 0 and true for index 1, so one block serves both
					// WeChat targets.
					case 0:
						// WeChat friend
					case 1:
						// WeChat moments
						String imageUrl = makeUp.getMakeup_pics().get(0).get(0) + "!appsharelist";

						String title = "看我PK，为我点赞，小女爱你们么么哒~";
						String text = "您好，您的好友现在邀请你为她的妆容点赞，注册Lumi美妆助手在每日一妆连续上传七天妆容，可获神秘宝箱一个哟~";
						String url = "http://m.lumi.example/zr/" + makeUp.getMakeup_id() + ".html";
						mPopupWindow.setShareData(imageUrl, title, text, url);

						ShareManager share = mPopupWindow.createShareHelper();
						if (share != null) {
							share.shareWechat(sharePosition != 0);
						}
						break;
					case 2:
						// Sina Weibo
						String wxImage = makeUp.getMakeup_pics().get(0).get(0);
						title = "我在Lumi每日一妆上传了自己的妆容：" + makeUp.getMakeup_title() + "@Lumi美妆助手";
						text = "我在Lumi每日一妆上传了自己的妆容：" + makeUp.getMakeup_title() + "@Lumi美妆助手";
						url = "http://m.lumi.example/zr/" + makeUp.getMakeup_id() + ".html";
						mPopupWindow.setShareData(wxImage, title, text, url);

						ShareManager share1 = mPopupWindow.createShareHelper();
						if (share1 != null) {
							share1.shareWeibo();
						}
						break;
					case 3:
						// QQ zone
						String zoneImageUrl = makeUp.getMakeup_pics().get(0)
								.get(0) + "!appsharelist";

						title = "美丽来袭，我的每日一妆";
						text = makeUp.getMakeup_title();
						url = "http://m.lumi.example/zr/" + makeUp.getMakeup_id() + ".html";
						mPopupWindow.setShareData(zoneImageUrl, title, text, url);

						ShareManager share2 = mPopupWindow.createShareHelper();
						if (share2 != null) {
							share2.shareQzone();
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * true hides the header and text panel and turns the pager background black; false shows both
	 * again on white. The null checks let it run before initView has found the views.
	 */
	public void setVisibliyChange(boolean visibliy) {
		if (visibliy) {
			if (header_title != null) {
				header_title.setVisibility(View.GONE);
			}
			if (contentLayout != null) {
				contentLayout.setVisibility(View.GONE);
			}
			if (mViewpageLayout != null) {
				mViewpageLayout.setBackgroundColor(Color.BLACK);
			}
		} else {
			if (header_title != null) {
				header_title.setVisibility(View.VISIBLE);
			}
			if (contentLayout != null) {
				contentLayout.setVisibility(View.VISIBLE);
			}
			if (mViewpageLayout != null) {
				mViewpageLayout.setBackgroundColor(Color.WHITE);
			}
		}
	}

	/**
	 * This hides the loading view; with makeUp null it stops there, else makeUpList must be
	 * filled.
	 */
	private void initData() {
		mLoadLayout.setVisibility(View.GONE);
		if (makeUp == null) return;
		adapter = new MakeUpViewPager(this, makeUpList);
		contentDescription.setText(makeUp.getMakeup_title());
		praiseNum.setText(getPriseString(makeUp.getPraise_count()) + "℃");

		// setAlpha takes 0 to 255, so 150 leaves the text background about 59% opaque.
		contentDescription.getBackground().setAlpha(150);
		// Keeps two pages on each side of the current one alive, so nearby pictures stay loaded
		// while swiping.
		mDownViewPager.setOffscreenPageLimit(2);
		mDownViewPager.setAdapter(adapter);
		mDownViewPager.setCurrentItem(position);
		// The listener is set after setCurrentItem, so the first page shown does not go through
		// onPageSelected; getMakeUpData or getDataSucess has already filled the views for it.
		mDownViewPager.setOnPageChangeListener(this);
		mAnimotionPraise = new PraiseAnimation(this);
	}

	/**
	 * Normalizes a numeric count string through Integer, e.g. "007" gives "7"; null gives "0".
	 */
	private String getPriseString(String count) {
        return count == null ? "0" : String.valueOf(Integer.valueOf(count));
    }

	/**
	 * Needs includeMakeUpEntity from the intent; with a null or empty list nothing is set and
	 * makeUp stays null, so initData only hides the loading view.
	 */
	private void getMakeUpData() {
		if (includeMakeUpEntity.getMakeUpList() != null
				&& !includeMakeUpEntity.getMakeUpList().isEmpty()) {
			makeUpList = includeMakeUpEntity.getMakeUpList();
            if(isShareToday == 1){
                // Drops the first entry to match the position decrement in onCreate.
                makeUpList.remove(0);
            }
            Logger.logDebug(TAG, "---当前有多少页面  = " + makeUpList.size());
			size = makeUpList.size();
            // position must fall inside the list after the removal above.
            makeUp = makeUpList.get(position);

            if(makeUp != null && makeUp.getComment_count()!= null){
                commentTv.setText(" " + makeUp.getComment_count());
            }else{
                commentTv.setText(" 0");
            }

			if (makeUp.getIs_praise() == 1) { // 如果已经点赞则显示点赞后的UI界面
				supportImage
						.setBackgroundResource(R.drawable.day_makeup_parse_p);
			}
			// Each picture entry holds its URL at index 0 and its description at index 1; only the
			// first picture is read.
			if (makeUp.getMakeup_pics() != null
					&& !makeUp.getMakeup_pics().isEmpty()) {
				imageUrl = makeUp.getMakeup_pics().get(0).get(0);
                description = makeUp.getMakeup_pics().get(0).get(1);
			}
		}
	}

	/**
	 * Fetches one look by id; its result reaches the views only while the activity is not
	 * finishing and the body is not empty.
	 */
	private void doGetData(String makeupId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("makeup_id", makeupId);
		VolleyManager.getInstance().getWithParams("http://app.lumi.example/api/makeup/getmakeupone/v/2/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String result) {
						if (!isFinishing()) {
							mLoadLayout.setVisibility(View.GONE);
							if (!VolleyManager.getInstance().isEmptyResponse(result)) {
								makeUp = JsonParser.parseMakeUp(result);
                                getDataSucess();
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (!isFinishing()) {
							mLoadLayout.setVisibility(View.GONE);
							ToastUtils.showShortToast(error.getErrNo() + ": "
									+ error.getErrMsg());
						}
					}
				}, TAG);
	}
	/**
	 * Repeats the view setup of getMakeUpData for the single fetched look, then appends it as the
	 * only page before building the pager.
	 */
	private void getDataSucess() {
        if (makeUp == null) {
            return;
        }
        if (makeUp.getComment_count() != null) {
            commentTv.setText(" " + makeUp.getComment_count());
        } else {
            commentTv.setText(" 0");
        }

        if (makeUp.getIs_praise() == 1) { // 如果已经点赞则显示点赞后的UI界面
            supportImage
                    .setBackgroundResource(R.drawable.day_makeup_parse_p);
        }
        if (makeUp.getMakeup_pics() != null
                && !makeUp.getMakeup_pics().isEmpty()) {
            imageUrl = makeUp.getMakeup_pics().get(0).get(0);
            description = makeUp.getMakeup_pics().get(0).get(1);
        }
		makeUpList.add(makeUp);
		initData();
	}

	/**
	 * position is fixed when the call is made, so the event names the page that was praised even
	 * if the user has swiped since. A failure takes the praise back.
	 */
	private void doPraise(String makeupId, final int position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(2));
		params.put("source_id", makeupId);
		VolleyManager.getInstance().post("http://app.lumi.example/api/member/praise/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String result) {
						if (!isFinishing()) {
							// The local count and icon were already raised in isPraise, so success
							// only posts the position for other subscribers.
							EventBus.getDefault().post(new MakeupPraiseEvent(position));
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (!isFinishing()) {
							DailyMakeUpEntity entity = makeUpList.get(position);
							entity.setPraise_count(String.valueOf(Integer.parseInt(entity.getPraise_count()) - 1));
							entity.setIs_praise(0);
							// Only the page on screen has its views reset; an entry on another
							// page is fixed in the list and shows correctly once setMakeUpData
							// selects it.
							if (entity == makeUp) {
								praiseNum.setText(getPriseString(entity.getPraise_count()) + "℃");
								supportImage.setBackgroundResource(R.drawable.day_makeup_parse_n);
							}
						}
					}
				}, TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.makeup_is_prise_layout:
			// Praise and comment run only when autoJudgeAndLogin returns true; sharing needs no
			// login.
			if(autoJudgeAndLogin()){
				isPraise();
			}
			break;
		case R.id.dynomic_comments:
			if(autoJudgeAndLogin()){
				if(makeUp != null){
					Intent intent = new Intent(this, DaliyCommentActivity.class);
					Log.i("makeup_debug", "makeupinfo = " + makeUp.getMakeup_id());
					intent.putExtra("makeupid", makeUp.getMakeup_id());
					// The current pager index goes along; onEventMainThread reads a
					// MakeupCommentEvent position as an index into makeUpList.
					intent.putExtra("makeup_comment_position", mDownViewPager.getCurrentItem());
					startActivity(intent);
				}
			}
			break;
		case R.id.sure_text:
			if(makeUp != null){
				// Needs a loaded look; the dialog listener also requires at least one picture
				// before it shares.
				mPopupWindow.showPopup(findViewById(R.id.main));
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Optimistic praise: only an unpraised look is counted, the count and icon change at once, and
	 * doPraise undoes them if the request fails.
	 */
	private void isPraise() {
		if (makeUp != null && makeUp.getIs_praise() == 0) {
			mAnimotionPraise.setTargetView(supportImage);
			mAnimotionPraise.startAnimation();
			// praise_count must be numeric text here; for example "12" becomes "13". null counts
			// as 0; non-digits throw.
			int pCount = makeUp.getPraise_count() == null ? 0 : Integer.parseInt(makeUp.getPraise_count());
			makeUp.setPraise_count(String.valueOf(pCount + 1));
			makeUp.setIs_praise(1);
			praiseNum.setText(getPriseString(makeUp.getPraise_count()) + "℃");
			supportImage.setBackgroundResource(R.drawable.day_makeup_parse_p);
			// The pager index is passed instead of the entity so the error path can find the entry
			// in makeUpList.
			doPraise(makeUp.getMakeup_id(), mDownViewPager.getCurrentItem());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops EventBus from delivering events to this destroyed activity.
		EventBus.getDefault().unregister(this);
		System.runFinalization();
		System.gc();
	}

	/**
	 * Called by EventBus on the main thread; adds one to the comment count of the look at the
	 * event's position.
	 */
	public void onEventMainThread(MakeupCommentEvent event) {
		if (event != null) {
			DailyMakeUpEntity tempMakeUp = makeUpList.get(event.getPosition());
			if (tempMakeUp != null) {
				String count = tempMakeUp.getComment_count();
				// comment_count must be numeric text; for example "4" becomes "5". null counts as 0.
				int cmtCount = count == null ? 0 : Integer.parseInt(count);
				tempMakeUp.setComment_count(String.valueOf(cmtCount + 1));
				commentTv.setText(tempMakeUp.getComment_count());
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {

	}

	/**
	 * 当某个page被选中的时候回调该方法.这样就可以做一些更新操作
	 */
	@Override
	public void onPageSelected(int index) {
		setMakeUpData(index);
	}

	/**
	 * Makes the selected page's look current and refreshes the shared header views; the praise
	 * icon is set both ways because one icon serves every page.
	 */
	private void setMakeUpData(int index) {
		makeUp = makeUpList.get(index);
		if (makeUp.getMakeup_pics() != null
				&& !makeUp.getMakeup_pics().isEmpty()) {
            description = makeUp.getMakeup_pics().get(0).get(1);
        }
		contentDescription.setText(makeUp.getMakeup_title());
		praiseNum.setText(getPriseString(makeUp.getPraise_count()) + "℃");
		if (makeUp.getComment_count() != null) {
			commentTv.setText(" " + makeUp.getComment_count());
		} else {
			commentTv.setText(" 0");
		}

		if (makeUp.getIs_praise() == 1) { // 如果已经点赞则显示点赞后的UI界面
			supportImage.setBackgroundResource(R.drawable.day_makeup_parse_p);
		} else {
			supportImage.setBackgroundResource(R.drawable.day_makeup_parse_n);
		}
	}

	/**
	 * Static, so the list outlives any one activity and is shared by all instances; Vector and the
	 * synchronized methods guard adding and removing.
	 */
	private static Vector<MakeUpObserver2> observers = new Vector<MakeUpObserver2>(
			1);

	/**
	 * Adds an observer once; null throws NullPointerException and a duplicate is ignored.
	 */
	public static synchronized void addObserver(MakeUpObserver2 o) {
		if (o == null)
			throw new NullPointerException();
		if (!observers.contains(o)) {
			observers.addElement(o);
		}
	}

    /** 删除一个观察者 **/
    public static synchronized void deleteObserver(MakeUpObserver2 o) {
        observers.removeElement(o);
    }

	/** 删除所有观察者 * */
	public static synchronized void deleteObservers() {
		observers.removeAllElements();
	}

	/** 通知改变 **/
	public void notifyObservers(Object arg) {
		// The list is copied to an array first so observers added or removed during update do not
		// disturb the loop, which calls them newest first with a null first argument.
		Object[] arrLocal;
		if (observers.isEmpty()) {
			Logger.logDebug(TAG, "observers is empty");
		}
		arrLocal = observers.toArray();
		for (int i = arrLocal.length - 1; i >= 0; i--)
			((MakeUpObserver2) arrLocal[i]).update(null, arg);
	}


    @Override
    protected void initTouristLoginUtil() {
        super.initTouristLoginUtil();
        // The login state listener does nothing, so a login change brings no refresh here.
        setTouristLoginUtil(new TouristLoginManager(this, new TouristLoginManager.LoginStateListener() {
            @Override
            public void onLoginStateChanged(boolean isLogined, TouristLoginEvent event) {

            }
        }));
    }
}
