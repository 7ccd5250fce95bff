/*
 * Shows the current user's fans list when the intent extra "type" is 1, and the follow list
 * otherwise, loading Member lists with Volley and parsing them with Gson. onCreate, and later
 * onNewIntent or onRestart, call requestFansList or requestFollowList, which set isFans, replace
 * members and build a new adapter. Pull-to-refresh and load-more then use isFans to pick the
 * endpoint and merge pages through appendMembers. Each callback checks the destroyed flag before
 * touching views. Leaving sends a refresh broadcast and returns the follow count of the shared
 * "mine" object with result code 11.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.FollowListAdapter;
import com.android.pba.adapter.MemberAdapter;
import com.android.pba.d.ApiRequest;
import com.android.pba.d.RequestManager;
import com.android.pba.entity.Member;
import com.android.pba.entity.Mine;
import com.android.pba.g.LogUtil;
import com.android.pba.g.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MemberActivity extends BaseFragmentActivity implements View.OnClickListener,
		LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2 {
	/**
	 * Kept so anonymous listeners can pass the activity as a context and read self.type, because
	 * those listeners declare a local named type that hides the field.
	 */
	MemberActivity self;
	private LoadMoreListView listView;
	// 粉丝（1） 关注（0）
	private int type = 0;
	private BlankView blankView;
	private LinearLayout loadingLayout;
	/**
	 * destroyed is set in onDestroy; isFans is set to true by requestFansList and to false by
	 * requestFollowList, and it decides which endpoint onRefresh and onLoadMore call.
	 */
	private boolean destroyed, isFans = false;// 此标识是用来区分请求的是关注列表还是粉丝列表
	private BaseAdapter adapter;
	/**
	 * Null until the first non-empty full load; appendMembers does nothing while it is null, and
	 * getNextPage and reload size their requests from it.
	 */
	private List<Member> members;
	/**
	 * Read from the application attributes under "mine"; when null, neither onBackPressed nor
	 * onDestroy sets a result.
	 */
	private Mine mine;

	// 是否是刷新
	private boolean refreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		bindBackButtons();
		self = this;
		// A missing extra gives 0, so the follow list is the default.
		type = getIntent().getIntExtra("type", 0);
		initViews();
		loadInitial();

		mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-requests page 1 sized to the rows already shown, so the list keeps its length.
		reload();
	};

	private void bindBackButtons() {
		View backLayoutView = findViewById(R.id.back_layout);
		backLayoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		View backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initViews() {
		String title = "";
		if (type == 1) {
			title = "粉丝";
		} else if (type == 0) {
			title = "关注";
		}
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_name)).setText(title);

		listView = (LoadMoreListView) findViewById(R.id.listView);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

		blankView = (BlankView) findViewById(R.id.member_bv_view);

		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// 是否可以自动加载更多数据，即当数据到达底部时，不点击按钮即自动请求数据
		listView.setAutoLoadMore(true);

		blankView.setOnBtnClickListener(this);
		blankView.setOnActionClickListener(this);
	}

	private void loadInitial() {
		if (type == 1) {
			requestFansList(false);
		} else {
			requestFollowList(false);
		}
	}

	@Override
	protected void onRestart() {
		// Reloads whenever the activity returns from being stopped, using the current row count.
		reload();
		super.onRestart();
	}

	private void reload() {
		if (type == 1) {
			requestFansList(true);
		} else {
			requestFollowList(true);
		}
	}

	// 请求关注列表
	private void requestFollowList(boolean isRefresh) {
		isFans = false;
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.example/api/my/followmemberlist/v/2/");
		if (isRefresh) {
			request.addParam("page", "1");
			// A refresh asks for as many rows as are loaded: with 23 members it sends page 1,
			// count 23, so earlier load-more pages are fetched again in one request; before any
			// data it falls back to 10.
			request.addParam("count", members != null ? members.size() + "" : "10");
		} else {
			request.addParam("page", "1");
			request.addParam("count", "10");
		}
		StringRequest followRequest = new StringRequest(request.buildUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Responses arriving after onDestroy are ignored, so the views of a
						// finished activity are not touched.
						if (!destroyed) {
							loadingLayout.setVisibility(View.GONE);
							// An empty result shows the blank view and switches off load-more, so
							// the footer does not keep requesting.
							if (ApiRequest.isEmptyResponse(response)) {
								// 返回空
								blankView.setVisibility(View.VISIBLE);
								blankView.setTipText("你还没有关注好友");
								blankView.hideButton();
								blankView
										.setImageResource(R.drawable.follow_fans_ico);
								listView.hideFooter();
								listView.setAutoLoadMore(false);
								listView.setCanLoadMore(false);
							} else {
								Gson gson = new Gson();
								Type type = new TypeToken<List<Member>>() {
								}.getType();
								// The whole list and adapter are replaced, dropping any rows
								// merged in earlier.
								members = gson.fromJson(response, type);
								// self.type is needed because the local Type named type hides the
								// field here.
								if (self.type == 1) {
									adapter = new MemberAdapter(self, members,
											isFans);
								} else if (self.type == 0) {
									adapter = new FollowListAdapter(self,
											members, 2);
								}
								listView.setAdapter(adapter);
								// 如果返回的数据量小于10，则不再显示加载更多按钮
								if (members.size() < 10) {
									listView.hideFooter();
									listView.setAutoLoadMore(false);
									listView.setCanLoadMore(false);
								} else {
									// Paging is turned back on here because an earlier short or
									// empty result may have switched it off.
									listView.setAutoLoadMore(true);
									listView.setCanLoadMore(true);
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!destroyed) {
							// On failure only the loading view is hidden; no blank view or message
							// is shown.
							loadingLayout.setVisibility(View.GONE);
						}
					}
				});
		RequestManager.getRequestQueue().add(followRequest);
	}

	// 请求粉丝列表
	private void requestFansList(boolean isRefresh) {
		isFans = true;
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.example/api/my/fansmemberlist/");
		if (isRefresh) {
			request.addParam("page", "1");
			request.addParam("count", members != null ? members.size() + "" : "10");
		} else {
			request.addParam("page", "1");
			request.addParam("count", "10");
		}
		StringRequest followRequest = new StringRequest(request.buildUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (!destroyed) {
							loadingLayout.setVisibility(View.GONE);
							// Unlike the follow list, an empty fans result leaves the load-more
							// settings unchanged and adds an action hint.
							if (ApiRequest.isEmptyResponse(response)) {
								// 返回空
								blankView.setVisibility(View.VISIBLE);
								blankView.setTipText("你还没有粉丝");
								blankView
										.setActionText("发布精彩分享容易被关注哦");
								blankView.hideButton();
								blankView
										.setImageResource(R.drawable.follow_fans_ico);
							} else {
								Gson gson = new Gson();
								Type type = new TypeToken<List<Member>>() {
								}.getType();
								members = gson.fromJson(response, type);
								// Fans always use MemberAdapter, with isFans true.
								adapter = new MemberAdapter(self, members,
										isFans);
								listView.setAdapter(adapter);
								// 如果返回的数据量小于10，则不再显示加载更多按钮
								if (members.size() < 10) {
									listView.hideFooter();
									listView.setAutoLoadMore(false);
									listView.setCanLoadMore(false);
								} else {
									listView.setAutoLoadMore(true);
									listView.setCanLoadMore(true);
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!destroyed) {
							loadingLayout.setVisibility(View.GONE);
						}
					}
				});
		RequestManager.getRequestQueue().add(followRequest);
	}

	// 剔除已经加载了的数据后添加新的数据；粉丝列表刷新时插入到最前面
	private void appendMembers(List<Member> members, int state) {
		// Without a first full load there is nothing to merge into, so the new rows are dropped.
		if (this.members == null) {
			return;
		}
		List<Member> removeMembers = new ArrayList<Member>();
		// 剔除已有数据
		for (Member mine : this.members) {
			for (Member newMine : members) {
				if (mine.getMember_id().equals(newMine.getMember_id())) {
					removeMembers.add(newMine);
				}
			}
		}
		// removeAll runs after the loops, so the list being iterated is not modified during
		// iteration.
		members.removeAll(removeMembers);
		if (isFans) {
			if (refreshing) {
				this.members.addAll(0, members);
			} else {
				this.members.addAll(members);
			}
		} else {
			this.members.addAll(members);
		}
		// Fires only when deduplication left at least one new fan; the response is ignored and no
		// error listener is given.
		if (isFans && members.size() > 0) {

			// 清空新增粉丝数
			StringRequest request = new StringRequest(
					"http://app.example/api/my/cleannewfanscount/",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

						}
					}, null);
			RequestManager.getRequestQueue().add(request);

		} else if (isFans && members.size() == 0) {

			// With no new fans, paging stops, and only a pull-to-refresh (state 1) shows a toast.
			listView.setAutoLoadMore(false);
			listView.setCanLoadMore(false);
			listView.hideFooter();
			if (state == 1) {
				ToastUtil.show("无新粉丝");
			}
		}

	}

	// 获取页数
	private String getNextPage() {
		int size = members != null ? members.size() : 0;
		int count = size / 10;
		// A full last page asks for the next page, and a partial one is asked for again: 0 rows
		// give page 1, 20 give 3, 23 give ceil(2.3) = 3, and appendMembers drops the rows already
		// held.
		int page = size % 10 == 0 ? count + 1
				: (int) Math.ceil(size / 10.0);
		return page + "";
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending Volley callbacks check this flag and skip all view work once it is set.
		this.destroyed = true;
		if (mine != null) {
			Intent intent = new Intent();
			intent.putExtra("follow_count", mine.getFollow_count());
			setResult(11, intent);
			finish();
			System.gc();
		}
	}

	@Override
	public void refreshViewAfterLogin() {
	}

	// 刷新
	@Override
	public void onRefresh() {
		// Marks a refresh so appendMembers puts new fans first; onLoadMore clears it.
		refreshing = true;
		ApiRequest request = ApiRequest.getInstance();
		if (isFans) {
			request.setUrl("http://app.example/api/my/fansmemberlist/");
		} else {
			request.setUrl("http://app.example/api/my/followmemberlist/v/2/");
		}
		// A refresh always fetches only the first 10 rows, however many are loaded.
		request.addParam("page", "1");
		request.addParam("count", "10");
		StringRequest followRequest = new StringRequest(request.buildUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (!destroyed) {
							listView.stopRefresh();
							if (ApiRequest.isEmptyResponse(response)) {
								// 返回空
							} else {
								List<Member> members = new Gson().fromJson(
										response,
										new TypeToken<List<Member>>() {
										}.getType());
								// Fans are merged and older rows are kept; the follow list is
								// replaced by the fresh first page.
								if (isFans) {
									appendMembers(members, 1);
								} else {
									// When the follow list never loaded, after an empty or failed
									// first response, the list and adapter are created here and
									// the blank view is hidden.
									if (MemberActivity.this.members == null) {
										MemberActivity.this.members = new ArrayList<Member>();
										if (self.type == 0) {
											adapter = new FollowListAdapter(self,
													MemberActivity.this.members, 2);
											listView.setAdapter(adapter);
										}
										blankView.setVisibility(View.GONE);
									}
									MemberActivity.this.members.clear();
									MemberActivity.this.members
											.addAll(members);
									if (MemberActivity.this.members.size() < 10) {
										listView.hideFooter();
										listView.setAutoLoadMore(false);
										listView.setCanLoadMore(false);
									} else {
										listView.setAutoLoadMore(true);
										listView.setCanLoadMore(true);
									}
								}
								// adapter is null when no full load has succeeded yet, so there is
								// nothing to notify.
								if (adapter != null) {
									adapter.notifyDataSetChanged();
									listView.stopRefresh();
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!destroyed) {
							listView.stopRefresh();
							LogUtil.d("MemberActivity", "onRefresh error");
						}
					}
				});
		RequestManager.getRequestQueue().add(followRequest);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		refreshing = false;
		ApiRequest request = ApiRequest.getInstance();
		if (isFans) {
			request.setUrl("http://app.example/api/my/fansmemberlist/");
		} else {
			request.setUrl("http://app.example/api/my/followmemberlist/v/2/");
		}
		// The page number is derived from the loaded row count.
		request.addParam("page", getNextPage());
		request.addParam("count", "10");
		StringRequest followRequest = new StringRequest(request.buildUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (!destroyed) {
							listView.stopLoadMore();
							if (ApiRequest.isEmptyResponse(response)) {
								// 返回空
								listView.hideFooter();
								listView.setAutoLoadMore(false);
								listView.setCanLoadMore(false);
							} else {
								List<Member> members = new Gson().fromJson(
										response,
										new TypeToken<List<Member>>() {
										}.getType());
								// A short page is the last one, so paging is switched off before
								// merging.
								if (members.size() < 10) {
									listView.hideFooter();
									listView.setAutoLoadMore(false);
									listView.setCanLoadMore(false);
								}
								appendMembers(members, 0);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
									listView.stopRefresh();
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!destroyed) {
							// After a failure, paging stays off until a later full load or
							// follow-list refresh with 10 or more rows turns it back on.
							listView.stopLoadMore();
							listView.hideFooter();
							listView.setAutoLoadMore(false);
							listView.setCanLoadMore(false);
							ToastUtil.show("加载失败，请重试");
						}
					}
				});
		RequestManager.getRequestQueue().add(followRequest);
	}

	@Override
	public void onBackPressed() {
		// Lets other screens listening for com.jalsaria.refresh update their counts before this one
		// closes.
		Intent intent = new Intent("com.jalsaria.refresh");
		sendBroadcast(intent);
		// Sets the same result as onDestroy: code 11 carrying the current follow_count.
		if (mine != null) {
			Intent result = new Intent();
			result.putExtra("follow_count", mine.getFollow_count());
			setResult(11, result);
		}
		finish();
	}
}
