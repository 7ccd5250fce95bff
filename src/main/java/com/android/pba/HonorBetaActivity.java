/*
 * Runs a five-tab feedback screen built from HonorBetaFragment pages under a sticky header that
 * shows version details fetched from a remote config. onCreate builds the tabs and the comment
 * bar, then queues a Volley request; the response is parsed into a HonorBetaTopEntity, and
 * showVersionInfo fills the header, offers a download when the server's version code is higher,
 * and measures the header height for the StickyLayout. The StickyLayout asks giveUpTouchEvent
 * whether to release touches, and that answer comes from the fragment at currentPage, which
 * onPageSelected keeps current. The title-bar action opens the issue screen, and any return from
 * it reloads and selects the first tab.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.TabAdapter;
import com.android.pba.json.ApkDownloader;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.HonorBetaTopEntity;
import com.android.pba.fragment.HonorBetaFragment;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.view.TabPageIndicator;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.third.widget.StickyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HonorBetaActivity extends BaseFragmentActivity_ implements ViewPager.OnPageChangeListener, View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
		StickyLayout.OnGiveUpTouchEventListener {

	private ViewPager viewPager;
	private TabAdapter adapter;
	private List<Fragment> fragments;
	private List<String> titles;
	private TabPageIndicator tabIndicator;
	private EmojiconEditText commentInput;
	private ImageView imageButton, emotionButton;
	private StickyLayout stickyLayout;
	private FrameLayout header;
	/**
	 * Header height in pixels, measured once in a pre-draw pass and handed to the StickyLayout.
	 */
	private int topHeight;
	private TextView sendButton;
	private LinearLayout emojiconsLayout;
	private View bottomLayout, contentView;
	/**
	 * Starts at 0 and is changed only by onPageSelected; giveUpTouchEvent uses it to choose the
	 * fragment.
	 */
	private int currentPage;
	private String logTag = "HonorBetaActivity";
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_honor_beta);
		setTitleBar("荣誉内测", "发布");
		initViews();
		initCommentBar();
		loadTopConfig();
		String type = getIntent().getStringExtra("type");
		// "mine" opens the last tab, index 4, which holds the fragment built with 2. This runs
		// after initViews, so the adapter is already set.
		if(!TextUtils.isEmpty(type) && type.equals("mine")) {
			viewPager.setCurrentItem(4);
		}
	}
	
	private void setTitleBar(String title, String txt) {
		findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.txt_title)).setText(title);
		TextView tip = (TextView) findViewById(R.id.txt_tip);
		tip.setVisibility(View.VISIBLE);
		tip.setText(txt);
		tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HonorBetaIssueActivity.class);
				// Uses request code 0, but onActivityResult does not check the code or the result.
				startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return, including a cancel, reloads tab 0. Switching through the indicator keeps the
		// tab strip and the pager in agreement.
		super.onActivityResult(requestCode, resultCode, data);
		((HonorBetaFragment) fragments.get(0)).reload();
		tabIndicator.setCurrentItem(0);
	}

	private void initViews() {
		stickyLayout = (StickyLayout) findViewById(R.id.stickyLayout);
		contentView = findViewById(R.id.content);
		stickyLayout.setOnGiveUpTouchEventListener(this);
		tabIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		fragments = new ArrayList<Fragment>();
		// The fragments list must line up with the titles list by position; the newInstance
		// arguments are not in tab order.
		HonorBetaFragment theNewFragment = HonorBetaFragment.newInstance(1);
		HonorBetaFragment theOverFragment = HonorBetaFragment.newInstance(3);
		HonorBetaFragment theDonedFragment = HonorBetaFragment.newInstance(4);
		HonorBetaFragment theRankedFragment = HonorBetaFragment.newInstance(5);
		HonorBetaFragment theMineFragment = HonorBetaFragment.newInstance(2);
		fragments.add(theNewFragment);
		fragments.add(theOverFragment);
		fragments.add(theDonedFragment);
		fragments.add(theRankedFragment);
		fragments.add(theMineFragment);
		titles = new ArrayList<String>();
		titles.add("新反馈");
		titles.add("处理中");
		titles.add("已处理");
		titles.add("排行榜");
		titles.add("我的");
		adapter = new TabAdapter(this);
		adapter.setFragments(fragments);
		adapter.setTitles(titles);
		viewPager.setAdapter(adapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(this);
	}
	
	private void initCommentBar() {
		commentInput = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
		imageButton = (ImageView) findViewById(R.id.comment_image_imagebtn);
		emotionButton = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
		// The 18 is a raw pixel margin, not scaled by density, and the cast assumes the parent
		// gives margin layout params.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emotionButton.getLayoutParams();
		layoutParams.setMargins(18, 0, 0, 0);
		emotionButton.requestLayout();
		sendButton = (TextView) findViewById(R.id.comment_send_btn);
		emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		bottomLayout = findViewById(R.id.bottom_comment_layout);
		// The comment bar starts hidden and onPageSelected hides it again on every tab change.
		bottomLayout.setVisibility(View.GONE);
		emotionButton.setOnClickListener(this);
		commentInput.setOnClickListener(this);
		imageButton.setVisibility(View.GONE);
	}

	private void showVersionInfo(final HonorBetaTopEntity entity) {
	    header = (FrameLayout) findViewById(R.id.header);
		TextView currentVersionTextView = (TextView) findViewById(R.id.txt_current_v);
		TextView lastVersionTextView = (TextView) findViewById(R.id.txt_last_v);
		final TextView downloadTextView = (TextView) findViewById(R.id.txt_download);
		TextView contentTextView = (TextView) findViewById(R.id.txt_current_content);
		TextView nextVersionTextView = (TextView) findViewById(R.id.txt_next_content);
		// Stays empty if the package lookup fails, so the label then shows only the device model.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		currentVersionTextView.setText("当前版本: " + Build.MODEL + "  " + versionName);
		contentTextView.setText(entity.getUpdate_content());
		nextVersionTextView.setText(entity.getPlan_content());
		int currentVersionCode;
		try {
			currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			currentVersionCode = 0;
			e.printStackTrace();
		}
		// Integer.valueOf throws if the server's code is not numeric. The comparison is strict, so
		// an equal code shows the up-to-date text; e.g. server 12 against installed 11 shows the
		// download. A failed lookup leaves 0, so any positive server code offers the download.
		if(Integer.valueOf(entity.getNewest_version_code()) > currentVersionCode) {
			downloadTextView.setVisibility(View.VISIBLE);
			lastVersionTextView.setText(entity.getNewest_version());
			downloadTextView.setBackgroundResource(R.drawable.corner_deeppink_shape_5);
		} else {
			downloadTextView.setVisibility(View.INVISIBLE);
			lastVersionTextView.setText("已经是最新体验版");
		}
		downloadTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			// The button is greyed and made unclickable on the first tap, so one screen starts
    			// at most one download. With an empty update URL it is still disabled but nothing
    			// starts.
    			downloadTextView.setBackgroundResource(R.drawable.gray_shape_corner_5);
    			downloadTextView.setTextColor(Color.parseColor("#e2e2e2"));
    			downloadTextView.setClickable(false);
    			if(!TextUtils.isEmpty(entity.getUpdate_url())) {
    				ApkDownloader thread = new ApkDownloader(context, entity.getUpdate_url());
    				thread.start();
    			}
			}
		});
        // The header's height is only known after layout, so a pre-draw listener reads it once and
        // removes itself. Returning true lets that frame draw.
        final ViewTreeObserver vto = header.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				topHeight = header.getHeight();
				LogUtil.info("dev", "topHeigth:   " + topHeight);
				vto.removeOnPreDrawListener(this);
				stickyLayout.setOriginalHeaderHeight(topHeight);
				return true;
			}
		});
	}
	
	private void loadTopConfig() {
		ApiRequest request = ApiRequest.getInstance();
		// setUrl has to run before buildUrl, which builds the request address from it.
		request.setUrl("http://app.example/api/config/read/config_id/170020");
		String url = request.buildUrl();
		StringRequest myReq = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				// Error responses are dropped silently and the header stays unfilled.
				// config_content holds a JSON array as a string, and only its first element
				// becomes the entity; an empty array throws JSONException, which is caught.
				if (!ApiRequest.isErrorResponse(json)) {
			        try {
			        	String data = new JSONObject(json).getString("config_content");
			        	String item = new JSONArray(data).getJSONObject(0).toString();
			        	Gson gson = new Gson();
			        	HonorBetaTopEntity entity = gson.fromJson(item, HonorBetaTopEntity.class);
			        	showVersionInfo(entity);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.error(logTag, "msg all list error:--");
			}
		});
		// The request is only queued here, so the header fills in after the screen is already
		// shown.
		RequestManager.getInstance().addRequest(myReq);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		currentPage = index;
		// Hides the comment bar whenever the tab changes.
		bottomLayout.setVisibility(View.GONE);
	}

	@Override
	public void onEmojiconBackspaceClicked() {
		 EmojiconsFragment.backspace(commentInput);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		 EmojiconsFragment.input(commentInput, emojicon);
	}
	
	private void hideKeyboardFrom(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_image_imagebtn:
			hideKeyboardFrom(commentInput);
			if (emojiconsLayout.isShown())
				emojiconsLayout.setVisibility(View.GONE);
			break;
		case R.id.comment_emotion_imagebtn:
			hideKeyboardFrom(commentInput);
			// If EmojiconsFragment.a() is true, the panel is hidden, the icon reset, the soft
			// keyboard toggled and the input focused; otherwise the emoji panel is shown.
			if (EmojiconsFragment.a()) {
				emojiconsLayout.setVisibility(View.GONE);
				emotionButton.setImageResource(R.drawable.btn_expression);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					commentInput.requestFocus();
				}
			} else {
				emojiconsLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.comment_send_btn:
			ToastUtil.show(this, "你还没输入评论内容~");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		// The cast holds because initViews puts only HonorBetaFragment instances in the list;
		// currentPage picks the visible one.
		return ((HonorBetaFragment) fragments.get(currentPage)).isAtTop();
	}
	
	public void hideKeyboard() {
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    // Uses the window token of whichever view currently has focus.
	    imm.hideSoftInputFromWindow(HonorBetaActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void showInput(View v) {
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    imm.showSoftInput(v, 0);
	}
    
    /**
     * Hides only the emoji panel; the emotion button's icon is left as it is.
     */
    public void hideEmojicons() {
        emojiconsLayout.setVisibility(View.GONE);
    }
}
