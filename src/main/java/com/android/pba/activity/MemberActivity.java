/*
 * Shows a paged list of members, either the ones the user follows or the user's fans, chosen by an
 * int intent extra. onCreate loads the first ten items through getFollowInfo or getFansInfo, which
 * put a new adapter over myFansList. Pull-to-refresh and load-more call the same endpoint again,
 * and compareList merges the results by member id. isFans, set by the first loader, picks the
 * endpoint for later requests. onRestart and onNewIntent reload as many items as are already
 * shown, and finish returns follow_count with result code 11.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.adapter.MemberAdapter;
import com.android.pba.adapter.MemberFocusAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.Logger;
import com.android.pba.entity.Member;
import com.android.pba.entity.Mine;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注和粉丝页
 */
public class MemberActivity extends PBABaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener{
	/**
	 * 关注
	 */
	public static final int FOCUSE = 0;
	/**
	 * 粉丝
	 */
	public static final int FANS = 1;
	/**
	 * Intent extra key read in onCreate; a missing extra falls back to FOCUSE.
	 */
	public static final String TYPE = "type";
	protected Class<List<Member>> tyep;

	private LinearLayout mLoadlayout;//加载界面
	private BlankView mBlankView;
	/**
	 * Set once in onCreate; it decides the title and which first loader runs.
	 */
	private int type = FOCUSE;//0,关注; 1 粉丝
	private BaseAdapter adapter;
	private LoadMoreListView mListView;
	/**
	 * Holds whichever list is shown, despite the name. The adapter wraps this same instance, so
	 * in-place edits in compareList and onRefresh appear after notifyDataSetChanged. The first
	 * loaders replace the reference with a new parsed list.
	 */
	private List<Member> myFansList;
	private Mine mine;
	/**
	 * Set by getFansInfo or getFollowInfo. onRefresh and onLoadMore use it to pick the URL, and
	 * compareList runs its fans-only steps when it is true.
	 */
	private boolean isFans = false;
	/**
	 * True during a pull refresh and false during load-more; compareList reads it to prepend new
	 * fans instead of appending.
	 */
	private boolean isRefresh = false;
	/**
	 * Set in onDestroy; the refresh and first-load callbacks check it so they skip view updates
	 * once the activity is gone.
	 */
	private boolean isDestory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		type = getIntent().getIntExtra(TYPE, FOCUSE);
		init();
		initData();
		// mine is read after the first request is sent; it is needed only in finish.
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refreshListData();
	}

	private void init() {
		String title = "";
		// Any other type leaves the title empty.
		if(type == FANS){
			title = "粉丝";
		} else if(type == FOCUSE){
			title = "关注";
		}
		initToolbar(title);
		mListView = (LoadMoreListView) findViewById(R.id.listView);
		mLoadlayout = (LinearLayout) findViewById(R.id.loading_layout);
		mBlankView = (BlankView) findViewById(R.id.member_bv_view);

		mListView.setCanRefresh(true);
		mListView.setCanLoadMore(true);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setAutoLoadMore(true);
		
		mBlankView.setOnBtnClickListener(this);
		mBlankView.setOnActionClickListener(this);
	}

	private void initData() {
		// Any type other than FANS loads the follow list.
		if(type == FANS){
			getFansInfo(false);
		} else {
			getFollowInfo(false);
		}
	}
	
	@Override
	protected void onRestart() {
		// Reloads each time the activity comes back from stopped, keeping everything already
		// loaded: with 30 items shown, the request asks for page 1 with count 30.
		refreshListData();
		super.onRestart();
	}

	/**
	 * 刷新列表数据
	 */
	private void refreshListData() {
		if(type == FANS){
			getFansInfo(true);
		} else {
			getFollowInfo(true);
		}
	}

	/**
	 * 关注
	 * @param isRefresh 是不是刷新
	 */
	private void getFollowInfo(final boolean isRefresh) {
		isFans = false;
		Map<String, String> map = new HashMap<String, String>();
		// If myFansList is still null, for example after an empty first load, no count parameter
		// is sent at all.
		if(isRefresh) {
			map.put("page","1");
			if (myFansList != null) {
				map.put("count", ""+myFansList.size());
			}
		}else {
			map.put("page","1");
			map.put("count", "10");
		}
		// The request tag passed here is the same one registered with addVolleyTag just below.
		VolleyManager.getInstance().getWithParams("http://service.example/api/my/followmemberlist/v/2/", map, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				if(!isDestory){
					mLoadlayout.setVisibility(View.GONE);
					// An empty result shows the blank view and turns paging off, so load-more
					// never fires on an empty list.
					if(VolleyManager.getInstance().isEmptyResponse(response)){//加载到的数据为空
						mBlankView.setVisibility(View.VISIBLE);
						mBlankView.setTipText("你还没有关注好友");
						mBlankView.setActionGone();
						mBlankView.setImageResource(R.drawable.follow_fans_ico);
						mListView.removeFooterView(); 
						mListView.setAutoLoadMore(false);
						mListView.setCanLoadMore(false);
					} else {
						Gson gson = new Gson();
						// This local type shadows the field, which is why the next check reads
						// MemberActivity.this.type.
						Type type = new TypeToken<List<Member>>(){}.getType();
						myFansList = gson.fromJson(response, type);
						if(MemberActivity.this.type == FANS){
							adapter = new MemberAdapter(MemberActivity.this, myFansList, isFans);
						} else if(MemberActivity.this.type == FOCUSE){
							adapter = new MemberFocusAdapter(MemberActivity.this, myFansList,2);
						}
						mListView.setAdapter(adapter);
						// Fewer than 10 items means there is no further page, so the footer and
						// automatic loading are removed.
						if(myFansList.size()<10){
							mListView.removeFooterView();
							mListView.setAutoLoadMore(false);
							mListView.setCanLoadMore(false);
						}else{
							mListView.setAutoLoadMore(true);
							mListView.setCanLoadMore(true);
						}
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if(!isDestory){
					mLoadlayout.setVisibility(View.GONE);
				}
			}
		}, "MemberActivity_getFollowInfo");
		addVolleyTag("MemberActivity_getFollowInfo");
	}

	/**
	 * 获取粉丝列表
	 * @param isRefresh 是不是刷新
	 */
	private void getFansInfo(final boolean isRefresh) {
		isFans = true;
		Map<String, String> map = new HashMap<String, String>();
		if(isRefresh) {
			map.put("page","1");
			if (myFansList != null) {
				map.put("count", ""+myFansList.size());
			}
		}else {
			map.put("page","1");
			map.put("count", "10");
		}
		VolleyManager.getInstance().getWithParams("http://service.example/api/my/fansmemberlist/", map, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				if(!isDestory){
					mLoadlayout.setVisibility(View.GONE);
					// In this fans branch paging settings are left as they are; only the blank
					// view is shown.
					if(VolleyManager.getInstance().isEmptyResponse(response)){//加载到的数据为空
						mBlankView.setVisibility(View.VISIBLE);
						mBlankView.setTipText("你还没有粉丝");
						mBlankView.setActionText("发布精彩分享容易被关注哦");
						mBlankView.setActionGone();
						mBlankView.setImageResource(R.drawable.follow_fans_ico);
					} else {
						Gson gson = new Gson();
						Type type = new TypeToken<List<Member>>(){}.getType();
						myFansList = gson.fromJson(response, type);
						adapter = new MemberAdapter(MemberActivity.this, myFansList, isFans);
						mListView.setAdapter(adapter);
						if(myFansList.size()<10){
							mListView.removeFooterView();
							mListView.setAutoLoadMore(false);
							mListView.setCanLoadMore(false);
						}else{
							mListView.setAutoLoadMore(true);
							mListView.setCanLoadMore(true);
						}
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if(!isDestory){
					mLoadlayout.setVisibility(View.GONE);
				}
			}
		}, "MemberActivity_getFansInfo");
		addVolleyTag("MemberActivity_getFansInfo");
	}

	/**
	 * 比较列表
	 * type 0,加载;1刷新;
	 */
	private void compareList(List<Member> moreList, int type) {
		if(myFansList != null){
			List<Member> sameList = new ArrayList<Member>();
			for (Member member : myFansList) {
				for (Member member2 : moreList) {
					if(member.getMember_id().equals(member2.getMember_id())){
						sameList.add(member2);//新加载到的在原来的myFansList中已存在，移除
					}
				}
			}
			moreList.removeAll(sameList);//在原列表中已存在的列表数据
			if(isFans && isRefresh){
				// New fans found by a refresh go to the top of the list; all other merges append.
				myFansList.addAll(0, moreList);
			} else {
				myFansList.addAll(moreList);
			}
			// For fans, any new entry clears the new-fans counter on the server. No new entries
			// on load-more ends paging; on refresh only a toast shows.
			if(isFans && moreList.size()>0){
				// Clears the server's new-fans counter; with null listeners the response is
				// ignored.
				VolleyManager.getInstance().getSimple("http://service.example/api/my/cleannewfanscount/", null, null, TAG);
			}else if(isFans && moreList.size()==0){
				// Load-more that found only duplicates means the end was reached, so paging stops.
				if(type==0){
					mListView.setAutoLoadMore(false);
					mListView.setCanLoadMore(false);
					mListView.removeFooterView();
				}
				if(type==1){
					ToastUtils.showShortToast("无新粉丝");	
				}
			}
		}

	}

	/**
	 * 获取page
	 * @return
	 */
	private String getPage() {
		String page = null;
		if (myFansList == null) {
			page = "1";
		} else {
			int count = myFansList.size();
			// 20 items give "3"; 25 items give "3", so the last partial page is requested again
			// and compareList drops the repeats.
			page = count%10 == 0 ? count/10+1 +"" : (int)Math.ceil(count/10.0) +"";
		}
		return page;
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		Map<String, String> map = new HashMap<String, String>();
		// The endpoint follows isFans, which the last first-load call set, not the type field.
		String url = isFans ? "http://service.example/api/my/fansmemberlist/" : "http://service.example/api/my/followmemberlist/v/2/";
		// Unlike refreshListData, this always asks for just the first 10 items.
		map.put("page", "1");
		map.put("count", "10");
		VolleyManager.getInstance().getWithParams(url, map, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if(!isDestory){
					mListView.onRefreshComplete();
					if(!VolleyManager.getInstance().isEmptyResponse(response)){
						List<Member> tempList = new Gson().fromJson(response, 
								new TypeToken<List<Member>>(){}.getType());
						// Fans are merged so only new entries are added; the follow list is
						// replaced outright.
						if(isFans){
							//粉丝：比较有没有新粉丝，只加载新粉丝，不重新加载整个列表
							compareList(tempList, 1);
						} else {
							//关注：重新刷新列表
							if(myFansList == null){
								myFansList = new ArrayList<Member>();
								adapter = new MemberFocusAdapter(MemberActivity.this, myFansList,2);
								mListView.setAdapter(adapter);
							}
							// Clearing and refilling keeps the same list instance the adapter
							// holds.
							myFansList.clear();
							myFansList.addAll(tempList);
							if(myFansList.size()<10){
								mListView.removeFooterView();
								mListView.setAutoLoadMore(false);
								mListView.setCanLoadMore(false);
							}else{
								mListView.setAutoLoadMore(true);
								mListView.setCanLoadMore(true);
							}
						}
						
						// The adapter stays null when the fans list never loaded; compareList then
						// did nothing because myFansList is null.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							mListView.onRefreshComplete();
						}
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError e) {
				if(!isDestory){
					mListView.onRefreshComplete();
					Logger.logWarn("MemberActivity", "onRefresh error");
				}
			}
		}, "MemberActivity_onRefresh");
		addVolleyTag("MemberActivity_onRefresh");

	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		String url = isFans ? "http://service.example/api/my/fansmemberlist/" : "http://service.example/api/my/followmemberlist/v/2/";
		Map<String, String> map = new HashMap<String, String>();
		// For example, 20 items loaded requests page 3 and 25 items requests page 3 again;
		// compareList removes the repeated entries.
		map.put("page", getPage());
		map.put("count", "10");
		VolleyManager.getInstance().getWithParams(url, map, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				// This guard uses isFinishing, not isDestory.
				if(!isFinishing()){
					mListView.onLoadMoreComplete();
					if(VolleyManager.getInstance().isEmptyResponse(response)){//加载到的数据为空
						mListView.removeFooterView(); 
						mListView.setAutoLoadMore(false);
						mListView.setCanLoadMore(false);
					} else {
						List<Member> tempList = new Gson().fromJson(response, 
								new TypeToken<List<Member>>(){}.getType());
						// A short page ends paging before merging, even if some of its items turn
						// out to be duplicates.
						if(tempList.size()<10){
							mListView.removeFooterView();
							mListView.setAutoLoadMore(false);
							mListView.setCanLoadMore(false);
						}
						// For the follow list compareList only appends the unique entries; only
						// fans can stop paging on an all-duplicate page.
						compareList(tempList, 0);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							mListView.onRefreshComplete();
						}
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if(!isFinishing()){
					mListView.onLoadMoreComplete();
					// Any load-more error turns paging off until a refresh or reload turns it back
					// on.
					mListView.removeFooterView(); 
					mListView.setAutoLoadMore(false);
					mListView.setCanLoadMore(false);
					ToastUtils.showShortToast("加载失败，请重试");
				}
			}
		}, "MemberActivity_onLoadMore");
		addVolleyTag("MemberActivity_onLoadMore");
	}

	@Override
	public void onClick(View view) {
	}
	
	@Override
	public void finish() {
		// mine comes from the application object map in onCreate; when it is absent, no result is
		// set.
		if(mine != null){
			Intent data = new Intent();
			data.putExtra("follow_count", mine.getFollow_count());
			// Result code 11 carries follow_count back to the caller.
			setResult(11, data);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy so that later callbacks stop updating views.
		isDestory = true;
	}

}
