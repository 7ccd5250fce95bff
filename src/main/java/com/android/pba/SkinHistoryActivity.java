/*
 * Lists past skin readings on two pages of a ViewPager, one for position 1 (face) and one for
 * position 2, each a pull-up list that loads ten entries per page. onCreate binds the views, then
 * setupPullLists styles both lists, tags them with ids 0 and 1, puts them in the pager and calls
 * loadHistory to fetch page 1 of each. Later pulls reach onRefresh, which picks the list by that
 * id, asks computePageCount for the next page and appends the results to the list backing that
 * adapter. The radio buttons and onPageSelected keep the selected tab and the visible page in
 * step.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.adapter.HistoryListAdapter;
import com.android.pba.adapter.ViewPagerAdapter;
import com.android.pba.entity.SkinHistoryEntity;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SkinHistoryActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView> {

	public void refreshViewAfterLogin() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skinhistory);

		bindViews();

		setupPullLists();
	}

	private void setupPullLists() {

		facePullList.setBackgroundResource(R.drawable.skin_white_conner_shape);

		tPullList.setBackgroundResource(R.drawable.skin_white_conner_shape);

		// PULL_FROM_END means only a pull up from the bottom of a list triggers onRefresh, which
		// here loads the next page.
		facePullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		tPullList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// Labels are wrapped in HTML font tags so the pull text renders white, and the transparent
		// drawable hides the loading icon.
		ILoadingLayout proxy = facePullList.getLoadingLayoutProxy();
		proxy.setReleaseLabel(Html
				.fromHtml("<p><font color=\"#ffffff\">放开刷新...</p>"));
		proxy.setPullLabel(Html
				.fromHtml("<p><font color=\"#ffffff\">向上滑动加载更多...</p>"));
		proxy.setRefreshingLabel(Html
				.fromHtml("<p><font color=\"#ffffff\">加载中...</p>"));
		proxy.setLoadingDrawable(getResources().getDrawable(
				R.drawable.transparent));

		ILoadingLayout proxy2 = tPullList.getLoadingLayoutProxy();
		proxy2.setReleaseLabel(Html
				.fromHtml("<p><font color=\"#ffffff\">放开刷新...</p>"));
		proxy2.setPullLabel(Html
				.fromHtml("<p><font color=\"#ffffff\">向上滑动加载更多...</p>"));
		proxy2.setRefreshingLabel(Html
				.fromHtml("<p><font color=\"#ffffff\">加载中...</p>"));
		proxy2.setLoadingDrawable(getResources().getDrawable(
				R.drawable.transparent));

		facePullList.getRefreshableView()
				.setDivider(getResources().getDrawable(R.drawable.white_line));
		facePullList.getRefreshableView()
				.setHeaderDividersEnabled(true);

		tPullList.getRefreshableView().setDivider(getResources()
				.getDrawable(R.drawable.white_line));
		tPullList.getRefreshableView().setHeaderDividersEnabled(true);

		// onRefresh switches on these ids, so they must stay 0 and 1 and match the page order
		// added below.
		facePullList.setId(0);
		tPullList.setId(1);
		facePullList.setOnRefreshListener(this);
		tPullList.setOnRefreshListener(this);

		// Page 0 is the face list and page 1 the other list; onClick and onPageSelected rely on
		// that order.
		List<View> lists = new ArrayList<View>();
		lists.add(facePullList);
		lists.add(tPullList);

		ViewPagerAdapter adapter = new ViewPagerAdapter(lists);
		viewPager.setAdapter(adapter);

		loadHistory();
	}

	private void loadHistory() {

		// New lists are created and handed to the adapters here, so calling this again empties
		// both tabs before the first page arrives.
		faceEntries = new ArrayList<SkinHistoryEntity>();
		tEntries = new ArrayList<SkinHistoryEntity>();

		faceAdapter = new HistoryListAdapter(this, faceEntries);
		tAdapter = new HistoryListAdapter(this, tEntries);

		facePullList.setAdapter(faceAdapter);
		tPullList.setAdapter(tAdapter);

		// Both requests ask for page 1 with a count of 10; the count must agree with the 10 used
		// by computePageCount and onRefresh.
		ApiRequest faceEntity = new ApiRequest();
		faceEntity.setUrl("http://app.skinlab.example/api/skin/history/");
		faceEntity.addParam("position", "1");
		faceEntity.addParam("page", "1");
		faceEntity.addParam("count", "10");

		ApiRequest tEntity = new ApiRequest();
		tEntity.setUrl("http://app.skinlab.example/api/skin/history/");
		tEntity.addParam("position", "2");
		tEntity.addParam("page", "1");
		tEntity.addParam("count", "10");

		StringRequest faceReq = new StringRequest(faceEntity.buildUrl(),
				new Response.Listener<String>() {

					public void onResponse(String response) {
						Logger.logDebug(TAG, "response" + response);
						// An empty body or [] leaves the list unchanged; any other body is parsed
						// as a JSON array of entries and appended.
						if (!TextUtils.isEmpty(response)
								&& !response.equals("[]")) {
							Gson gson = new Gson();

							Type type = new TypeToken<List<SkinHistoryEntity>>() {
							}.getType();
							List<SkinHistoryEntity> list = gson.fromJson(
									response, type);
							// Rows appear because entries are appended to the list the adapter
							// already holds, followed by notifyDataSetChanged.
							faceEntries.addAll(list);
							Logger.logDebug(TAG, faceEntries.size() + "list size");
							faceAdapter.notifyDataSetChanged();
						}

					}
				}, new Response.ErrorListener() {

					// Errors are ignored, so the tab stays empty.
					public void onErrorResponse(VolleyError error) {

					}
				});

		// The two requests run independently, so either tab can fill first.
		RequestManager.getQueue().add(faceReq);

		StringRequest tReq = new StringRequest(tEntity.buildUrl(),
				new Response.Listener<String>() {

					public void onResponse(String response) {
						if (!TextUtils.isEmpty(response)
								&& !response.equals("[]")) {
							Gson gson = new Gson();

							Type type = new TypeToken<List<SkinHistoryEntity>>() {
							}.getType();
							List<SkinHistoryEntity> list = gson.fromJson(
									response, type);
							tEntries.addAll(list);
							tAdapter.notifyDataSetChanged();
						}

					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {

					}
				});

		RequestManager.getQueue().add(tReq);

	}

	private void bindViews() {

		findViewById(R.id.skinHistory_tv_back).setOnClickListener(this);

		faceRadio = (RadioButton) findViewById(R.id.skinHistory_rb_face);
		tRadio = (RadioButton) findViewById(R.id.skinHistory_rb_t);
		// The lists are built in code, not taken from the layout, and become visible only once
		// setupPullLists adds them to the pager.
		facePullList = new PullToRefreshListView(this);
		tPullList = new PullToRefreshListView(this);

		viewPager = (ViewPager) findViewById(R.id.skinHistory_vp_viewPager);

		faceRadio.setOnClickListener(this);
		tRadio.setOnClickListener(this);

		// After this, the face radio is clicked in code, so onClick selects page 0 and the face
		// tab starts selected.
		viewPager.setOnPageChangeListener(this);

		// show defult radio
		faceRadio.performClick();
	}

	private RadioButton faceRadio;
	private RadioButton tRadio;

	private PullToRefreshListView facePullList;
	private PullToRefreshListView tPullList;

	private ViewPager viewPager;

	/**
	 * These back the two adapters; they grow as pages load, and their sizes drive
	 * computePageCount.
	 */
	private ArrayList<SkinHistoryEntity> faceEntries;
	private ArrayList<SkinHistoryEntity> tEntries;

	private HistoryListAdapter faceAdapter;
	private HistoryListAdapter tAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skinHistory_tv_back:
			finish();
			break;

		case R.id.skinHistory_rb_face:
			// radio check
			viewPager.setCurrentItem(0);
			break;

		case R.id.skinHistory_rb_t:

			viewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

		// A swipe is mirrored into the radio group by clicking the matching button, and that click
		// calls setCurrentItem with the page already shown.
		if (arg0 == 0) {
			faceRadio.performClick();
		} else {
			tRadio.performClick();
		}
	}

	@Override
	public void onRefresh(final PullToRefreshBase<ListView> view) {
		// The id set in setupPullLists tells which list was pulled.
		switch (view.getId()) {
		case 0:

			// With fewer than ten entries the toast says there is no new data, but the request
			// below is still sent.
			if (faceEntries.size() < 10) {
				ToastUtils.showShortToast("无新数据");
				// 没有新数据
			}
			ApiRequest faceEntity = new ApiRequest();
			faceEntity.setUrl("http://app.skinlab.example/api/skin/history/");
			faceEntity.addParam("position", "1");
			// The page number follows from how many entries are held; for example, 10 entries ask
			// for page 2.
			faceEntity.addParam("page", computePageCount(faceEntries));
			faceEntity.addParam("count", "10");

			StringRequest faceReq = new StringRequest(faceEntity.buildUrl(),
					new Response.Listener<String>() {

						public void onResponse(String response) {
							// Both listeners complete the refresh first, so the loading header
							// hides whether or not data came back.
							view.onRefreshComplete();
							if (!TextUtils.isEmpty(response)
									&& !response.equals("[]")) {
								Gson gson = new Gson();

								Type type = new TypeToken<List<SkinHistoryEntity>>() {
								}.getType();
								List<SkinHistoryEntity> list = gson.fromJson(
										response, type);
								faceEntries.addAll(list);
								faceAdapter.notifyDataSetChanged();
							}

						}
					}, new Response.ErrorListener() {

						public void onErrorResponse(VolleyError error) {
							view.onRefreshComplete();
						}
					});

			RequestManager.getQueue().add(faceReq);

			break;

		case 1:

			if (tEntries.size() < 10) {
				ToastUtils.showShortToast("无新数据");
				// 没有新数据
			}

			ApiRequest tEntity = new ApiRequest();
			tEntity.setUrl("http://app.skinlab.example/api/skin/history/");
			tEntity.addParam("position", "2");
			tEntity.addParam("page", computePageCount(tEntries));
			tEntity.addParam("count", "10");

			StringRequest tReq = new StringRequest(tEntity.buildUrl(),
					new Response.Listener<String>() {

						public void onResponse(String response) {
							view.onRefreshComplete();
							if (!TextUtils.isEmpty(response)
									&& !response.equals("[]")) {
								Gson gson = new Gson();

								Type type = new TypeToken<List<SkinHistoryEntity>>() {
								}.getType();
								List<SkinHistoryEntity> list = gson.fromJson(
										response, type);
								tEntries.addAll(list);
								tAdapter.notifyDataSetChanged();
							}

						}
					}, new Response.ErrorListener() {

						public void onErrorResponse(VolleyError error) {
							view.onRefreshComplete();
						}
					});

			RequestManager.getQueue().add(tReq);

			break;
		default:
			break;
		}
	}

	/**
	 * Turns the number of loaded entries into the next page to request, at ten per page. For
	 * example, 0 gives 1, 10 gives 10/10+1 = 2, 15 gives ceil(1.5)+1 = 3, and 20 gives 3.
	 */
	private String computePageCount(List<SkinHistoryEntity> list) {

		int divisor = 10;
		int size = list.size();
		int remainder = size % divisor;
		int quotient = 0;

		if (remainder == 0) {
			quotient = (size / divisor) + 1;
		} else {
			quotient = (int) Math.ceil((double) size / divisor) + 1;
		}

		return quotient + "";
	}
}
