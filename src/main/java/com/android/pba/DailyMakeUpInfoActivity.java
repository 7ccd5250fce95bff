/*
 * Shows the list of makeup entries passed in the intent in a pager, starting at the tapped
 * position, and refreshes the title, nickname, praise count and "n/total" counter on each page
 * change. Tapping the praise area on an entry that is not yet praised raises the count and marks
 * it at once, sends the praise request, and sets result 17 with the pager index and tag. A failed
 * request rolls the entry back; a successful one calls update on every ActivityTracker, passing
 * the makeup id. The trackers sit in a static Vector that DailyMakeUpActivity fills and clears, so
 * the list is shared across instances.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.adapter.MakeUpViewPager;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.IncludeMakeUpEntity;
import com.android.pba.image.ImageRecycler;
import com.android.pba.json.ActivityTracker;
import com.android.pba.json.PraiseAnimator;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.LogUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DailyMakeUpInfoActivity extends BaseFragmentActivity_ implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = DailyMakeUpInfoActivity.class.getSimpleName();
	
	private List<DailyMakeUpEntity> entities = new ArrayList<DailyMakeUpEntity>();
	private MakeUpViewPager pagerAdapter;

	private TextView currentNum;
	private TextView contentName;
	private TextView praiseNum;
	private ViewPager viewPager;
	private EmojiconTextView descriptionView;
	
	private LinearLayout contentLayout;
	private LinearLayout supportNum;
	
	private LinearLayout headerTitle;
	private RelativeLayout viewPagerLayout;
	
	private DailyMakeUpEntity current;
	private String firstPic;
	private String secondPic;
	
	private int position;
	private int total;
	
	private ImageView supportImage;
	private IncludeMakeUpEntity includeEntity;
	
	/**
	 * Static, so every instance shares one list and it lives beyond any single activity; the 1 is
	 * only the initial capacity.
	 */
	private static Vector<ActivityTracker> observers = new Vector<ActivityTracker>(1);
	private int tag;
	
	/**
	 * Becomes "hot" when tag is 1 and "lasted" for any other tag, including the default 0.
	 */
	private String from = "hot";
	private int page;
	private boolean firstLoad = true;
	private PraiseAnimator praiseAnimator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makeup_info);
		
		Intent intent = getIntent();
		includeEntity = (IncludeMakeUpEntity) intent.getSerializableExtra("includeMakeUpList");
		position = intent.getIntExtra("position", 0);
		tag = intent.getIntExtra("tag", 0);
		// Integer division: position 0 gives page 2, position 25 gives 25/10 + 2 = 4.
		page = position / 10 + 2;
		LogUtil.v(TAG, "page======== ." + page);
		if ( tag == 1 ) {
			from = "hot";
		} else {
			from = "lasted";
		}
		
		findViews();
		// Must run before setupViewPager, which reads current and total and hands entities to the
		// adapter; that list is only replaced here.
		loadCurrentEntity();
		setupViewPager();
	}

	/**
	 * Find views
	 */
	private void findViews() {
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		findViewById(R.id.sure_text).setVisibility(View.GONE);

		headerTitle = (LinearLayout) findViewById(R.id.header_title);
		viewPagerLayout = (RelativeLayout) findViewById(R.id.viewpager_layout);
		viewPager = (ViewPager) findViewById(R.id.down);
		
		descriptionView = (EmojiconTextView) findViewById(R.id.content_description);
		
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		supportNum = (LinearLayout) findViewById(R.id.support_num);
		
		supportImage = (ImageView) findViewById(R.id.support_image);
		contentName = (TextView) findViewById(R.id.content_name);
		praiseNum = (TextView) findViewById(R.id.praise_num);
		currentNum = (TextView) findViewById(R.id.current_num);
	}

	/**
	 * Setup ViewPager
	 */
	private void setupViewPager() {
		// 修改header的title
		((TextView)findViewById(R.id.header_name)).setText("查看妆容");
		pagerAdapter = new MakeUpViewPager( this, entities );
		
		descriptionView.setText(current.getMakeup_title());
		contentName.setText(current.getMember_nickname());
		praiseNum.setText(current.getPraise_count());
		// One-based counter, for example position 0 of 12 entries shows "1/12".
		currentNum.setText((position + 1) + "/" + total);
		
		// Background alpha 150 of 255 lets the picture show through behind the title.
		descriptionView.getBackground().setAlpha(150);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
		// The listener is attached only after the jump, so the initial move does not call
		// showItem; the text views above were already filled.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(this);
		
		supportNum.setOnClickListener(DailyMakeUpInfoActivity.this);
		praiseAnimator = new PraiseAnimator(this);
	}

	/**
	 * Load the first entity
	 */
	private void loadCurrentEntity() {
		// With a null or empty list it returns early, leaving entities empty, total 0 and current
		// null.
		if ( null == includeEntity.getMakeUpList() || includeEntity.getMakeUpList().isEmpty() ) {
			return ;
		}
		
		entities = includeEntity.getMakeUpList();
		total = entities.size();
		current = entities.get(position);
		current.getMakeup_id();

		if ( current.getIs_praise() == 1 ) {
			supportImage.setBackgroundResource(R.drawable.btn_praise_selected);
		}
		if ( null == current.getMakeup_pics() || current.getMakeup_pics().isEmpty() ) {
			return ;
		}
		// Only the first picture group is read, and its first two strings become firstPic and
		// secondPic.
		List<String> pics = current.getMakeup_pics().get(0);
		firstPic = pics.get(0);
		secondPic = pics.get(1);
	}

	/**
	 * Observers are told only on success. A failed request takes the praise back.
	 */
	private void sendPraise(final String makeUpId) {
		// Captures the entry praised now, since swiping may change current before the reply
		// arrives.
		final DailyMakeUpEntity praised = current;
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.makeup.example/api/member/praise/");
		apiRequest.addParam("type", String.valueOf(2));
		apiRequest.addParam("source_id", makeUpId);
		String url = apiRequest.buildUrl();

		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				notifyObservers(makeUpId);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Undoes the earlier bump, for example "8" back to "7", and touches the views only
				// if that entry is still on screen.
				praised.setPraise_count(String.valueOf(Integer.parseInt(praised.getPraise_count()) - 1));
				praised.setIs_praise(0);
				if ( praised == current ) {
					praiseNum.setText(praised.getPraise_count());
					supportImage.setBackgroundResource(R.drawable.btn_praise_unselected);
				}
			}
		});

		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * Dealing with onClick event.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.support_num:
			onSupportClicked();
			break;

		default:
			break;
		}

	}

	private void onSupportClicked() {
		// is_praise 1 blocks a second praise, so each entry can be praised once per screen.
		if ( current.getIs_praise() == 0 ) {
			praiseAnimator.setTarget(supportImage);
			praiseAnimator.start();
			
			// 不能重复点赞
			int number = Integer.parseInt(current.getPraise_count());
			// Optimistic update, for example "7" becomes "8" before the server answers; parseInt
			// throws on a non-numeric count.
			current.setPraise_count(String.valueOf(number + 1));
			current.setIs_praise(1);
			praiseNum.setText(current.getPraise_count());
			supportImage.setBackgroundResource(R.drawable.btn_praise_selected);
			sendPraise(current.getMakeup_id());
			
			Intent intent = new Intent();
			intent.putExtra("daily_info_praise_position", viewPager.getCurrentItem());
			intent.putExtra("daily_info_from_tag", tag);
			// Result 17 hands the caller the praised page index and the tag this screen was opened
			// with.
			setResult(17, intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( null != pagerAdapter ) {
			// Recycles the images the pager adapter holds, then asks for garbage collection.
			ImageRecycler recycler = new ImageRecycler(pagerAdapter.getImageViews());
			recycler.recycle();
		}
		System.gc();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		showItem(position);
	}
	
	private void showItem(int position) {
		// Only secondPic is refreshed here; firstPic keeps the value set for the first entry.
		current = entities.get(position);
		// not null
		if ( null != current.getMakeup_pics() && !current.getMakeup_pics().isEmpty() ) {
			List<String> pics = current.getMakeup_pics().get(0);
			secondPic = pics.get(1);
		}
		
		descriptionView.setText(current.getMakeup_title());
		contentName.setText(current.getMember_nickname());
		praiseNum.setText(current.getPraise_count());
		currentNum.setText((position + 1) + "/" + total);
		
		// Both branches set the image because the one supportImage is reused for every entry.
		if ( current.getIs_praise() == 1 ) {
			supportImage.setBackgroundResource(R.drawable.btn_praise_selected);
		} else {
			supportImage.setBackgroundResource(R.drawable.btn_praise_unselected);
		}
	}
	
	/**
	 * Adds the specified tracker to the list of trackers that
	 * will be notified.
	 */
	public static synchronized void addObserver(ActivityTracker observer) {
		// Null is rejected with an exception, and an observer already in the list is not added
		// again.
		if ( observer == null ) {
			throw new NullPointerException();
		}
		
		if ( !observers.contains(observer) ) {
			observers.addElement(observer);
		}
	}
	
	/**
	 * Clear all observers.
	 */
	public static synchronized void clearObservers() {
		observers.removeAllElements();
	}
	
	/**
	 * Notify all observers.
	 */
	public void notifyObservers(Object data) {
		if ( observers.isEmpty() ) {
			LogUtil.i(TAG, "observers is empty");
		}
		
		// Works on a snapshot, so adding or clearing observers during update does not disturb the
		// loop; the newest observer is called first and gets null as its first argument.
		Object[] arrLocal = observers.toArray();
		
		for ( int i = arrLocal.length - 1; i >= 0; -- i ) {
			((ActivityTracker) arrLocal[i]).update(null, data);
		}
	}
	
}
