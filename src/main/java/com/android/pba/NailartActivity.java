/*
 * Hosts a three-page ViewPager holding a "hot" NailartHotOrNewFragment, a "new"
 * NailartHotOrNewFragment and a BoringMineFragment, and keeps the tab buttons and underline views
 * in step with the current page. Taps on a button or its layout set the page directly, while
 * swipes arrive through onPageSelected; both paths go through showCurrentLine and selectButton,
 * which each track the single highlighted view. At creation it fetches a config object and stores
 * it in the application's object map. A receiver registered in onCreate switches to the second
 * page when the send-success broadcast arrives, and onDestroy unregisters it.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.TabAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.NailartConfigEntity;
import com.android.pba.fragment.BoringMineFragment;
import com.android.pba.fragment.NailartHotOrNewFragment;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class NailartActivity extends BaseFragmentActivity_ implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private RelativeLayout leftLayout;
	private RelativeLayout centerLayout;
	private RelativeLayout rightLayout;

	private RelativeLayout bottomLayout;

	private Button shareButton;
	private Button newButton;
	private Button shopButton;

	/**
	 * Holds the one selected tab button; selectButton clears it before selecting the next.
	 */
	private Button selectedButton;

	private View leftLine;
	private View rightLine;
	private View centerLine;
	/**
	 * Holds the only visible underline; showCurrentLine hides it before showing the next one.
	 */
	private View currentLine;

	private ViewPager viewPager;
	private TabAdapter tabAdapter;
	/**
	 * Kept as a field so onDestroy can unregister the same receiver instance.
	 */
	private ResumeReceiver resumeReceiver;
	private RequestQueue requestQueue;

	/**
	 * List order is the page index: 0 is hot, 1 is new, 2 is mine. onPageSelected, onClick and the
	 * receiver all depend on this order.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borning);
		// Has to run before bindViews, because bindViews calls requestConfig, which adds to this
		// queue.
		requestQueue = RequestManager.getQueue();
		bindViews();
		registerResumeReceiver();
	}

	private void registerResumeReceiver() {
		resumeReceiver = new ResumeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.pba.sendnailart.sucess");
		registerReceiver(resumeReceiver, filter);
	}

	private void bindViews() {
		leftLayout = (RelativeLayout) findViewById(R.id.left_layout_);
		rightLayout = (RelativeLayout) findViewById(R.id.right_layout_);
		centerLayout = (RelativeLayout) findViewById(R.id.center_layout_);

		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		centerLine = findViewById(R.id.center_line);

		shareButton = (Button) findViewById(R.id.share_btn);
		newButton = (Button) findViewById(R.id.new_btn);
		shopButton = (Button) findViewById(R.id.shop_btn);

		// Sets the page-0 highlight before the pager exists; currentLine and selectedButton are
		// still null here, so nothing is hidden first.
		showCurrentLine(leftLine);
		selectButton(shareButton);

		shareButton.setOnClickListener(this);
		newButton.setOnClickListener(this);
		shopButton.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		centerLayout.setOnClickListener(this);

		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_view);
		viewPager = (ViewPager) findViewById(R.id.down);
		viewPager.setOnPageChangeListener(this);
		viewPager.requestDisallowInterceptTouchEvent(false);

		// The config request is asynchronous and does not hold up building the pager.
		requestConfig();
		initViewPager();

		ImageView photo = (ImageView) findViewById(R.id.btn_photo);
		photo.setImageResource(R.drawable.icon_nailart_send);
		photo.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if the receiver was created, so a destroy without registration does not
		// call unregisterReceiver.
		if (resumeReceiver != null) {
			unregisterReceiver(resumeReceiver);
		}
	}

	private void initViewPager() {
		NailartHotOrNewFragment hotFragment = NailartHotOrNewFragment
				.newInstance("hot");
		NailartHotOrNewFragment newFragment = NailartHotOrNewFragment
				.newInstance("new");
		fragments.add(hotFragment);
		fragments.add(newFragment);
		BoringMineFragment mineFragment = BoringMineFragment
				.newInstance("nailart");
		fragments.add(mineFragment);

		tabAdapter = new TabAdapter(this);
		viewPager.setAdapter(tabAdapter);
		tabAdapter.setFragments(fragments);
	}

	private void requestConfig() {
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.shop.example/api/shownail/config/");

		StringRequest stringRequest = new StringRequest(0,
				request.buildUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("debug4", "response = " + response);
						// On an empty response it returns without touching the map, so any config
						// stored earlier stays in place.
						if (VolleyManager.getInstance().isEmptyResponse(response))
							return;
						Gson gson = new Gson();
						NailartConfigEntity entity = gson.fromJson(response,
								NailartConfigEntity.class);
						// Stored under "nailart_config" in the application-wide map, where it
						// stays after this activity finishes.
						UIApplication.getInstance().getObjMap().put(
								"nailart_config", entity);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (!TextUtils.isEmpty(arg0.getErrMsg())) {
							arg0.getErrMsg();
						}
					}
				});

		requestQueue.add(stringRequest);
	}

	private void showCurrentLine(View current) {
		// Null only on the first call, from bindViews.
		if (currentLine != null) {
			currentLine.setVisibility(View.GONE);
		}

		current.setVisibility(View.VISIBLE);
		currentLine = current;
	}

	private void selectButton(Button current) {
		if (selectedButton != null) {
			selectedButton.setSelected(false);
		}

		current.setSelected(true);
		selectedButton = current;
	}

	public class ResumeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Moving to page 1 shows the "new" fragment and fires onPageSelected, which updates
			// the line and button.
			if (intent.getAction().equals("com.android.pba.sendnailart.sucess")) {
				if (viewPager != null) {
					viewPager.setCurrentItem(1);
				}
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Position 2, or any other value, highlights the right tab.
		if (position == 0) {
			showCurrentLine(leftLine);
			selectButton(shareButton);
		} else if (position == 1) {
			showCurrentLine(centerLine);
			selectButton(newButton);
		} else {
			showCurrentLine(rightLine);
			selectButton(shopButton);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each button shares a case with its layout, so a tap on either sets the same page, line
		// and button.
		case R.id.share_btn:
		case R.id.left_layout_:
			showCurrentLine(leftLine);
			viewPager.setCurrentItem(0);
			selectButton(shareButton);
			break;
		case R.id.right_layout_:
		case R.id.shop_btn:
			showCurrentLine(rightLine);
			viewPager.setCurrentItem(2);
			selectButton(shopButton);
			break;
		case R.id.new_btn:
		case R.id.center_layout_:
			showCurrentLine(centerLine);
			viewPager.setCurrentItem(1);
			selectButton(newButton);
			break;
		// Opens the send screen; this activity stays on the back stack underneath.
		case R.id.btn_photo:
			Intent i = new Intent(this, SendNailartActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
}
