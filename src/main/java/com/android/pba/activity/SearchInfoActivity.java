/*
 * Shows search results for one keyword as either a member list or a goods list, chosen once by the
 * type extra, and pages through them in a list that supports pull-to-refresh and automatic
 * load-more. onCreate reads the extras, builds the matching adapter in init and sends the first
 * request; after that, onRefresh and onLoadMore call doGetDataByType with a mode of 1 or 0. Both
 * request methods send page and count as query parameters and write into members or gls, which are
 * the lists the adapters were built on, so notifyDataSetChanged redraws them. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, updates the follow state of a
 * listed member.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.SearcUserAdapter;
import com.android.pba.adapter.SearchGoodAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Member;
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
 * 搜索页面,用户,商品列表
 */
public class SearchInfoActivity extends BaseActivity implements LoadMoreListView.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {

    /**用户*/
    public static final int USER = 1;
    /**商品*/
    public static final int GOOD = 2;

    /**
     * Either USER or GOOD, taken from the launching intent; any other value, including the default
     * 0, leaves the list without an adapter and sends no request.
     */
    private int type = 0;
    private String keyWord;
    
    private LinearLayout mLoadLayout;
    private LoadMoreListView mListView;
    private SearcUserAdapter userAdapter;
    private SearchGoodAdapter goodAdapter;
    private TextView mTitleTextView;
    private ImageButton mCloseBtn;
    private SearchReceiver receiver;

    /**
     * Page number sent with each request; it starts at 1, is raised before a load-more request,
     * lowered again when that request fails, and reset to 1 on refresh.
     */
    private int page = 1;
    /**
     * Page size sent to the server; the response handlers treat fewer than 10 items as the last
     * page, which matches this value.
     */
    private int count = 10;

    /**
     * Backing lists handed to the adapters; they are only cleared and refilled in place, never
     * reassigned, and each change is followed by notifyDataSetChanged on the adapter built from
     * them.
     */
    private List<GoodsList> gls = new ArrayList<GoodsList>();
    private List<Member> members = new ArrayList<Member>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_info);
        
        // type must be read before init, because init picks the adapter and the title from it;
        // keyWord is both the search parameter and the key passed to the adapter.
        keyWord = getIntent().getStringExtra("keyWord");
        type = getIntent().getIntExtra("type", 0);
        
        init();
        // -1 marks the first load; on data it is handled like a refresh, but unlike a refresh an
        // empty response leaves the load-more state unchanged.
        doGetDataByType(-1, type);
        
        // Listens on the custom action for follow-state changes; onDestroy unregisters it.
        receiver = new SearchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.search.info.action");
        registerReceiver(receiver, filter);
    }

    private void init() {
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mListView = (LoadMoreListView) findViewById(R.id.info_list);
        // Refresh, auto load-more and manual load-more all start enabled; a short or empty page
        // later turns load-more off, and onRefresh turns it back on.
        mListView.setCanRefresh(true);
        mListView.setAutoLoadMore(true);
        mListView.setCanLoadMore(true);
        mListView.setOnLoadListener(this);
        mListView.setOnRefreshListener(this);
        switch (type) {
            case USER:
                userAdapter = new SearcUserAdapter(this, members);
                userAdapter.setKey(keyWord);
                mListView.setAdapter(userAdapter);
                break;
            case GOOD:
                goodAdapter = new SearchGoodAdapter(this, gls);
                goodAdapter.setKey(keyWord);
                mListView.setAdapter(goodAdapter);
                break;
            default:
                break;
        }
        mTitleTextView = (TextView) findViewById(R.id.title);
        mCloseBtn = (ImageButton) findViewById(R.id.close_btn);
        
        switch (type) {
            case USER:
                mTitleTextView.setText("相关用户");
                break;
            case GOOD:
                mTitleTextView.setText("相关商品");
                break;
            default:
                break;
        }
        
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    // mode: -1 首次加载, 1 刷新, 0 加载更多
    private void doGetDataByType(final int mode , int type){
        // Dispatches on the type argument rather than the field, though every caller passes the
        // field; an unknown type sends nothing, so the list gets no completion callback.
        switch (type) {
            case USER:
                doGetUser(mode);
                break;
            case GOOD:
                doGetGood(mode);
                break;
            default:
                break;
        }
    }
    
    /**
     * Requests one page of members matching keyWord and merges it into members according to mode.
     */
    private void doGetUser(final int mode){
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", this.keyWord);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
    	VolleyManager.getInstance().getWithParams("http://api-host.example/api/search/member/", params, new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
                        // The reply can arrive after the activity has started finishing; returning
                        // early keeps views and lists that are being torn down from being touched.
                        if (isFinishing()) {
                            return;
                        }
						mLoadLayout.setVisibility(View.GONE);
						// A non-empty response that parses to null or to an empty list goes
						// through neither branch, so only the loading layout is hidden.
						if(!VolleyManager.getInstance().isEmptyResponse(response)){
							Type listType = new TypeToken<List<Member>>() {
                            }.getType();
                            List<Member> ms = new Gson().fromJson(response, listType);
							if (ms != null && !ms.isEmpty()) {
								// Fewer than 10 items marks the last page; for example, a 7-item
								// reply disables load-more and removes the footer, so no further
								// page is requested.
								if(ms.size() < 10) {
		                            mListView.setCanLoadMore(false);
		                            mListView.setAutoLoadMore(false);
		                            mListView.removeFooterView();
								}
								// Modes -1 and 1 replace the whole list with page 1, and 0 appends
								// the new page after those already shown; each also stops the
								// matching spinner on the list.
								switch (mode) {
	                            case -1:
	                            case 1:
	                                mListView.onRefreshComplete();
	                                members.clear();
	                                members.addAll(ms);
	                                break;
	                            case 0:
	                                mListView.onLoadMoreComplete();
	                                members.addAll(ms);
	                                break;
	                            default:
	                                break;
	                        }
	                        userAdapter.notifyDataSetChanged();
							}
						}else{
							// An empty reply on load-more means the previous page was the last
							// one, so load-more is switched off and a toast is shown; on refresh
							// it is switched off without a toast. Mode -1 has no case here.
							switch (mode) {
							case 0:
	                            ToastUtils.showShortToast("无更多数据");
	                            mListView.setCanLoadMore(false);
	                            mListView.setAutoLoadMore(false);
	                            mListView.removeFooterView();
	                            mListView.onLoadMoreComplete();
	                            break;
	                        case 1:
	                            mListView.setCanLoadMore(false);
	                            mListView.setAutoLoadMore(false);
	                            mListView.removeFooterView();
	                            mListView.onRefreshComplete();
	                            break;
							}
						}
					}
        }, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
						mLoadLayout.setVisibility(View.GONE);
                        // The failure toast appears only when the error carries a message.
                        if (!TextUtils.isEmpty(error.getErrMsg())) {
                            ToastUtils.showShortToast("获取数据失败");
                        }
                        switch (mode) {
                            case -1:
                            case 1:
                                mListView.onRefreshComplete();
                                break;
                            case 0:
                                // onLoadMore raised page before sending, so a failed load-more
                                // steps it back: page 3 fails and returns to 2, and the next
                                // scroll asks for 3 again.
                                page--;
                                mListView.onLoadMoreComplete();
                                break;
                            default:
                                break;
                        }
					}
        }, TAG);
    }
    
    /**
     * Applies follow changes made elsewhere to a member shown here. The extra item is a position
     * in members, and focus is 1 for followed and any other value except -1 for not followed.
     */
    public class SearchReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                int item = intent.getIntExtra("item", -1);
                int focus = intent.getIntExtra("focus", -1);
                // The bounds check also means a goods search never reaches userAdapter, because
                // members stays empty there and userAdapter is created only for USER.
                if(item >= 0 && item < members.size() && focus != -1) {
                    Member member = members.get(item);
                    if(member != null) {
                        member.setIs_follow(focus == 1 ? true : false);
                        userAdapter.notifyDataSetChanged();
                        if (item < 5) {// 前5条的关注状态同时广播出去
                            Intent intent1 = new Intent();
                            intent1.setAction("com.search_direct.action");
                            intent1.putExtra("item", item);
                            intent1.putExtra("focus", focus);
                            sendBroadcast(intent1);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Same flow as doGetUser, but against the goods endpoint, parsing GoodsList items into gls and
     * refreshing goodAdapter; the paging, mode and last-page rules are identical.
     */
    private void doGetGood(final int mode){
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", this.keyWord);
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
    	VolleyManager.getInstance().getWithParams("http://api-host.example/api/search/goods/", params ,new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
						mLoadLayout.setVisibility(View.GONE);
						if(!VolleyManager.getInstance().isEmptyResponse(response)){
							Type listType = new TypeToken<List<GoodsList>>() {
                            }.getType();
                            List<GoodsList> gs = new Gson().fromJson(response, listType);
                            if (gs != null && !gs.isEmpty()) {
                            	if(gs.size() < 10) {
		                            mListView.setCanLoadMore(false);
		                            mListView.setAutoLoadMore(false);
		                            mListView.removeFooterView();
		                            
                            	}
                            	switch (mode) {
	                            case -1:
	                            case 1:
	                                mListView.onRefreshComplete();
	                                gls.clear();
	                                gls.addAll(gs);
	                                break;
	                            case 0:
	                                mListView.onLoadMoreComplete();
	                                gls.addAll(gs);
	                                break;
	                            default:
	                                break;
	                        }
	                        goodAdapter.notifyDataSetChanged();
                            }
						}else{
							switch (mode) {
							case 0:
	                            ToastUtils.showShortToast("无更多数据");
	                            mListView.setCanLoadMore(false);
	                            mListView.setAutoLoadMore(false);
	                            mListView.removeFooterView();
	                            mListView.onLoadMoreComplete();
	                            break;
	                        case 1:
	                            mListView.setCanLoadMore(false);
	                            mListView.setAutoLoadMore(false);
	                            mListView.removeFooterView();
	                            mListView.onRefreshComplete();
	                            break;
							}
						}
					}
	        }, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
						mLoadLayout.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(error.getErrMsg())) {
                            ToastUtils.showShortToast("获取数据失败");
                        }
                        switch (mode) {
                            case -1:
                            case 1:
                                mListView.onRefreshComplete();
                                break;
                            case 0:
                                // Same step-back of page as in the member request, so the failed
                                // goods page is asked for again.
                                page--;
                                mListView.onLoadMoreComplete();
                                break;
                            default:
                                break;
                        }
					}
	        }, TAG);
    }
    
    @Override
    public void onLoadMore() {
        // page is raised before the request because doGetUser and doGetGood read it when building
        // their parameters; their error path undoes this.
        page++;
        doGetDataByType(0, type);
    }
    @Override
    public void onRefresh() {
        // Goes back to page 1 and re-enables load-more, which an earlier short or empty page may
        // have turned off.
        page = 1;
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);
        doGetDataByType(1, type);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; setting receiver to null keeps a second pass
        // from unregistering it again.
        if(receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (!gls.isEmpty()) {// 释放内存
            gls.clear();
        }
        if(!members.isEmpty()) {// 释放内存
            members.clear();
        }
        System.gc();// 建议系统回收
    }
}
