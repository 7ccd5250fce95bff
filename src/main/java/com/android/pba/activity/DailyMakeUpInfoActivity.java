/*
 * Shows a swipeable detail view of makeup entries passed in through the intent, starting at a
 * given position. For the current entry it shows a title, author, praise count and an index such
 * as 3/20. Praising updates the count locally at once and posts it, rolling it back on failure,
 * and any response notifies a static observer list that the makeup main screen fills with its tab
 * fragments. Swiping to the last loaded entry requests the next page of ten and appends it.
 * onCreate runs initView, then getMakeUpData, then initData, because each reads fields the one
 * before sets.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.IncludeMakeUpEntity;
import com.android.pba.logic.MakeUpObserver2;
import com.android.pba.logic.PraiseAnimation;
import com.android.pba.logic.JsonParser;
import com.android.pba.util.AppUtils;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 美妆首页>>美妆主界面>>美妆详情
 * 
 */
public class DailyMakeUpInfoActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = DailyMakeUpInfoActivity.class.getSimpleName();
	public static final String URL_PARAM = "url";
	private LinearLayout header_title;
	private RelativeLayout mViewpageLayout;
	private ViewPager mDownViewPager;
	private EmojiconTextView contentDescription;
	private LinearLayout contentLayout;
	private LinearLayout supportNum;
	private ImageView supportImage;
	private TextView contentName;
	private TextView praiseNum;
	private TextView currentNum;
	
	/**
	 * Number of entries in makeUpList, shown as the total in the counter and used to detect the
	 * last loaded entry.
	 */
	private int size;
	private int position;
	private MakeUpViewPager adapter;
	private IncludeMakeUpEntity includeMakeUpEntity;
	private DailyMakeUpEntity makeUp;
	/**
	 * Next list page to request; set from the start position and advanced after each request.
	 */
	private int page;
    /**
     * Which list the entries came from: 1 means hot, anything else latest; also passed back in the
     * praise result.
     */
    private int tag;
    private PraiseAnimation mAnimotionPraise;
    private List<DailyMakeUpEntity> makeUpList = new ArrayList<>();
    private String type = "hot";
	/**
	 * True means another page may be requested. It is cleared while a request is pending and after
	 * an empty or failed answer, and set again after a successful one.
	 */
	private boolean isLastPage = true;

    /**
     * Static, so shared by all instances and kept after this activity ends; DailyMakeUpActivity
     * registers its fragments here and clears the list in its onDestroy.
     */
    private static Vector<MakeUpObserver2> observers = new Vector<>(1);

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makeup_info);
		includeMakeUpEntity = (IncludeMakeUpEntity) getIntent().getSerializableExtra("includeMakeUpList");
		
		position = getIntent().getIntExtra("position", 0);
		tag = getIntent().getIntExtra("tag", 0);
		// Next page to fetch, derived from the start position: position 13 gives 13/10+2 = 3.
		page = (position/10+2);
		Logger.logInfo(TAG, "page======== ."+page);
        if(tag == 1)
            type = "hot";
        else
            type = "lasted";

		initView();
		getMakeUpData();
		initData();
	}

	private void initView() {
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		header_title = (LinearLayout) findViewById(R.id.header_title);
		mViewpageLayout = (RelativeLayout) findViewById(R.id.viewpager_layout);
		mDownViewPager = (ViewPager) findViewById(R.id.down);
		contentDescription = (EmojiconTextView) findViewById(R.id.content_description);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		supportNum = (LinearLayout) findViewById(R.id.support_num);
		supportImage = (ImageView) findViewById(R.id.support_image);
		contentName = (TextView) findViewById(R.id.content_name);
		praiseNum = (TextView) findViewById(R.id.praise_num);
		currentNum = (TextView) findViewById(R.id.current_num);
	}

	/**
	 * Full-screen mode hides the title bar and caption panel and blackens the pager background;
	 * the other mode restores them on white. The null checks let it run before initView.
	 */
	public void setVisibliyChange(final boolean isFull) {
		if (isFull) {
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
	
	private void initData() {
		TextView mBackText = (TextView) findViewById(R.id.header_name);
		mBackText.setText("查看妆容");
		adapter = new MakeUpViewPager(this, makeUpList);
		// makeUp and size come from getMakeUpData, which needs the intent to carry a non-empty
		// list with position in range.
		contentDescription.setText(makeUp.getMakeup_title());
		contentName.setText(makeUp.getMember_nickname());
		praiseNum.setText(makeUp.getPraise_count());
		// The counter is one-based: position 0 of 20 shows 1/20.
		currentNum.setText(position+1+"/"+size);
		contentDescription.getBackground().setAlpha(150);

		mDownViewPager.setOffscreenPageLimit(2);
		mDownViewPager.setAdapter(adapter);
		mDownViewPager.setCurrentItem(position);
		mDownViewPager.setOnPageChangeListener(this);
		supportNum.setOnClickListener(this);
        mAnimotionPraise = new PraiseAnimation(this);
	}

	/**
	 * Takes the entry list from the intent and selects the starting entry, returning early on an
	 * empty list and leaving makeUp null. The first picture row supplies imageUrl at index 0 and
	 * description at index 1.
	 */
	private void getMakeUpData() {
		if (includeMakeUpEntity.getMakeUpList() == null || includeMakeUpEntity.getMakeUpList().isEmpty()) return;
		makeUpList = includeMakeUpEntity.getMakeUpList();
		size = makeUpList.size();
		makeUp = makeUpList.get(position);
		makeUp.getMakeup_id();
		
		if (makeUp.getIs_praise() == 1) {
			supportImage.setBackgroundResource(R.drawable.btn_praise_selected);
		}
		if (makeUp.getMakeup_pics() == null || makeUp.getMakeup_pics().isEmpty()) return;
		imageUrl = makeUp.getMakeup_pics().get(0).get(0);
		description = makeUp.getMakeup_pics().get(0).get(1);
		
	}
	private String imageUrl;
	private String description;
	
	/**
	 * Posts a praise of type 2 for id. praised captures the entry at call time, so a failure rolls
	 * back that entry even if the user has swiped on, and the visible views change only if it is
	 * still current.
	 */
	private void doPraise(final String id) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(2));
		params.put("source_id", id);
		String url = "http://app.beautyservice.example/api/member/praise/";
		final DailyMakeUpEntity praised = makeUp;
		VolleyManager.getInstance().post(url, params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (isFinishing()) return;
				if (!VolleyManager.getInstance().isEmptyResponse(response)){
                    try {
                        JSONObject object = new JSONObject(response);
                        // A non-empty answer opens whatever the webview field holds, an empty
                        // string if the field is absent; parse errors are only printed.
                        String webview_url = object.optString("webview");
                        AppUtils.openWebPage(DailyMakeUpInfoActivity.this, webview_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Observers hear the id whenever a response arrives, whether or not it had a body.
                notifyObservers(id);
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (isFinishing()) return;
				// Undoes the optimistic increment from isPraise: a count of 6 returns to 5.
				int praiseCount = Integer.parseInt(praised.getPraise_count()) - 1;
				praised.setPraise_count(String.valueOf(praiseCount));
				praised.setIs_praise(0);
				if (praised == makeUp) {
					praiseNum.setText(praised.getPraise_count());
					supportImage.setBackgroundResource(R.drawable.btn_praise_unselected);
				}
				String errorMsg = "点赞失败";
				if (!TextUtils.isEmpty(error.getErrMsg())) {
					errorMsg = error.getErrMsg();
				}
				ToastUtils.showShortToast(errorMsg);
			}
		}, TAG);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.support_num:
			isPraise();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Acts only when the entry is not yet praised, so repeated taps send one request. The count is
	 * raised and shown before the request, e.g. "5" becomes "6", and doPraise reverses it on
	 * error.
	 */
	private void isPraise() {
		if (makeUp.getIs_praise() == 0) {
			mAnimotionPraise.setTargetView(supportImage);
			mAnimotionPraise.startAnimation();
			int praiseCount = Integer.parseInt(makeUp.getPraise_count())+1;
			makeUp.setPraise_count(String.valueOf(praiseCount));
			makeUp.setIs_praise(1);
			praiseNum.setText(makeUp.getPraise_count());
			supportImage.setBackgroundResource(R.drawable.btn_praise_selected);
			doPraise(makeUp.getMakeup_id());
			final Intent intent = new Intent();
            // Result code 17 carries the praised page and the source list tag; it is set only when
            // a praise was sent.
            intent.putExtra("daily_info_praise_position", mDownViewPager.getCurrentItem());
            intent.putExtra("daily_info_from_tag", tag);
            setResult(17, intent);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Updates the shown entry first, then may fetch more if this is the last loaded one.
     */
    @Override
	public void onPageSelected(int position) {
		setMakeUpData(position);
		if (isLastPage) {
			getMoreMakeUpInfo(position);
		}
	}
	
	/**
	 * Requests the next page of ten only at the last loaded index: with 20 entries, selecting
	 * index 19 fires it. isLastPage is cleared before sending, so further swipes cannot start a
	 * second request.
	 */
	private void getMoreMakeUpInfo(int position) {
		if (position == size-1) {
			isLastPage = false;
			final Map<String, String> params = new HashMap<String, String>();
			params.put("type", type);
			params.put("page", String.valueOf(page));
			params.put("count", String.valueOf(10));
			String url = "http://app.beautyservice.example/api/makeup/list/";
			VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {
				@Override
				public void onResponse(String response) {
					if (isFinishing()) return;
					if (VolleyManager.getInstance().isEmptyResponse(response)) {
						ToastUtils.showShortToast("已无更多数据");
						isLastPage = false;
					} else {
						getDataSuccess(response);
						isLastPage = true;
					}
				}

			}, new ErrorListener() {
				@Override
				public void onError(VolleyError error) {
					if (isFinishing()) return;
					String errorMsg = "加载数据失败";
					if (!TextUtils.isEmpty(error.getErrMsg())) {
						errorMsg = error.getErrMsg();
					}
					ToastUtils.showShortToast(errorMsg);
					isLastPage = false;
				}
			}, TAG);
			// The page counter advances as soon as the request is queued, whatever its outcome.
			page++;
		}
	}
	
	/**
	 * Appends the parsed entries, updates size so the counter shows the new total, and refreshes
	 * the pager.
	 */
	private void getDataSuccess(String json) {
		List<DailyMakeUpEntity> mList = JsonParser.parseMakeUpList(json);
		makeUpList.addAll(mList);
		size = makeUpList.size();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Both praise icons are set explicitly because the same image view serves every entry.
	 * description changes only when the entry has pictures, otherwise it keeps the previous
	 * entry's value.
	 */
	private void setMakeUpData(int position) {
		makeUp = makeUpList.get(position);

		if (makeUp.getMakeup_pics() != null && !makeUp.getMakeup_pics().isEmpty()) {
		    description = makeUp.getMakeup_pics().get(0).get(1);
        }
		contentDescription.setText(makeUp.getMakeup_title());
		contentName.setText(makeUp.getMember_nickname());
		praiseNum.setText(makeUp.getPraise_count());
		currentNum.setText(position+1+"/"+size);
		if (makeUp.getIs_praise() == 1) {
			supportImage.setBackgroundResource(R.drawable.btn_praise_selected);
		} else {
			supportImage.setBackgroundResource(R.drawable.btn_praise_unselected);
		}
	}
	
	
	/**
	 * Rejects null with NullPointerException and ignores duplicates; synchronized on the class,
	 * like the two removal methods.
	 */
	public static synchronized void addObserver(MakeUpObserver2 observer) {
        if (observer == null) {
            throw new NullPointerException();
        }
        if (!observers.contains(observer)) {
            observers.addElement(observer);
        }
    }

    public static synchronized void deleteObserver(MakeUpObserver2 observer) {
        observers.removeElement(observer);
    }

    public static synchronized void deleteObservers() {
        observers.removeAllElements();
    }

    /**
     * Iterates over a snapshot array, so observers added or removed during an update do not
     * disturb the loop. It calls them from the last registered to the first, passing null as the
     * first update argument. An empty list only logs a warning.
     */
    public void notifyObservers(Object arg) {
        if (observers.isEmpty()) {
            Logger.logWarn(TAG, "observers is empty");
        }
        Object[] arrLocal = observers.toArray();
        for (int i = arrLocal.length - 1; i >= 0; i--)
            ((MakeUpObserver2)arrLocal[i]).update(null, arg);
    }
}
