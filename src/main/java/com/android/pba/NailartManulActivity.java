/*
 * Shows a paged list of nail-art tutorials and handles three load modes: -1 for the first load or
 * a retry, 0 for load-more and 1 for pull-to-refresh. onLoadMore and onRefresh adjust page before
 * calling loadManuals. The response's "manuallist" field is parsed and merged into the manuals
 * list shared with ManualListAdapter, while empty or failed replies go to showError, which reacts
 * by mode. A publish button is shown only when the "memberid" extra matches the logged-in member,
 * and it opens UpLoadActivity with a category id.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.activity.UpLoadActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.ManualListAdapter;
import com.android.pba.logic.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.Mine;
import com.android.pba.entity.NailartConfigEntity;
import com.android.pba.entity.NailartManulEntity;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.LoadMoreListView.OnLoadMoreListener;
import com.android.pba.view.LoadMoreListView.OnRefreshListener2;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美甲教程列表界面
 *
 */
public class NailartManulActivity extends BaseFragmentActivity_ implements OnClickListener,OnLoadMoreListener,OnRefreshListener2{

	private RequestQueue requestQueue;
	
	private BlankView blankView;
	private LoadMoreListView listView;
	private LinearLayout loadingLayout;
	private ManualListAdapter adapter;
	/**
	 * showManuals only clears and appends to this instance and never reassigns it, then notifies
	 * the adapter that was built on it.
	 */
	private List<NailartManulEntity> manuals=new ArrayList<NailartManulEntity>();
	
	/**
	 * page is 1-based and is sent as "page"; pageSize is sent as "count".
	 */
	private int page=1,pageSize=20;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nailart_manul);
		requestQueue = RequestManager.getQueue();
		initViews();
		loadManuals(-1);
	}

	private void initViews() {
		String member_id = getIntent().getStringExtra("memberid");
		
		TextView sureView = (TextView) findViewById(R.id.sure_text);
		Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		// The publish button shows only when both ids are present and equal; otherwise it is
		// hidden.
		if(member_id!=null
				&&mine!=null
				&&member_id.equals(mine.getMember_id())){
			sureView.setVisibility(View.VISIBLE);
			sureView.setText("发布");
		}else{
			sureView.setVisibility(View.GONE);
		}
		sureView.setOnClickListener(this);
		((TextView) findViewById(R.id.header_name)).setText("DIY教程");
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setTipText("获取数据失败");
		blankView.setImageResource(R.drawable.bg_make_blank_view);
		blankView.dismissActionText();
		blankView.setOnBtnClickListener(retryListener);
		listView = (LoadMoreListView) findViewById(R.id.event_listview);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);	//开始加载更多
		listView.setCanRefresh(true);	//可以刷新
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);
		
		adapter = new ManualListAdapter(this,manuals);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Brings back the spinner, hides the blank view and reloads in mode -1, reusing the current
	 * page value.
	 */
	private OnClickListener retryListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			loadManuals(-1);
		}
	};
	
	/**
	 * 加载数据
	 * @param mode
	 */
	private void loadManuals(final int mode){
		ApiRequest mApiRequest = ApiRequest.getInstance();
		mApiRequest.setUrl("http://app.service.example/api/shownail/listmanual/");
		mApiRequest.addParam("page", String.valueOf(page));
		mApiRequest.addParam("count", String.valueOf(pageSize));
		StringRequest mStringRequest = new StringRequest(Method.GET, mApiRequest.buildUrl(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("devtag", "responseaaaaaaaaaaaaaa = "+response);
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Any empty reply goes to showError with a fixed message, whatever the mode.
				if(VolleyManager.getInstance().isEmptyResponse(response)){		//无数据
					showError(mode,"无更多数据");
				}else{	
					listView.setVisibility(View.VISIBLE);
						try {
							JSONObject mJsonObject = new JSONObject(response);
							// optString yields an empty string if the key is missing; if the reply
							// is not a JSON object, the raw text passes on unchanged.
							response = mJsonObject.optString("manuallist");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showManuals(mode,response);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Default message, used when the VolleyError has no message of its own.
				String error = "您的网络不给力";
				if (!TextUtils.isEmpty(volleyError.getErrMsg())) {
					error = volleyError.getErrMsg();
				}
				showError(mode, error);
			}
		});
		requestQueue.add(mStringRequest);
	}
	
	/**
	 * 显示错误信息
	 * @param mode
	 * @param error
	 */
	private void showError(int mode,String error){
		// In every handled mode, load-more is turned off; mode 0 and mode 1 show a toast, and mode
		// -1 swaps the list for the blank view. Any other mode does nothing.
		switch(mode){
		case 0:	//往前加载
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.onNoMoreData();
			listView.onLoadMoreComplete();
			//toast
			ToastUtils.showShortToast(error);
			break;
		case -1:	//直接加载(刚进入Activity)
			//显示blankView
			blankView.setTipText(error);
			blankView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.onNoMoreData();
			break;
		case 1:	//下拉刷新
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.onNoMoreData();
			listView.onRefreshComplete();
			ToastUtils.showShortToast(error);
			break;
		}
	}
	
	/**
	 * 显示美甲列表信息
	 * @param mode
	 * @param results
	 */
	private void showManuals(int mode,String results){
		// Parsed before the mode switch, so the same result is used by every branch and by the
		// size check below.
		List<NailartManulEntity> tempManuals = JsonParser.parseManuals(results);
		if(manuals==null){
			return;
		}
		switch(mode){
		case 0:		//往前加载
			manuals.addAll(tempManuals);
			listView.onLoadMoreComplete();		//重置view
			break;
		case 1:		//下拉刷新
			manuals.clear();
			manuals.addAll(tempManuals);
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
			listView.onRefreshComplete();	//重置view
			break;
		case -1: //直接加载(刚进入Activity)
			manuals.clear();
			manuals.addAll(tempManuals);
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
			break;
		}
		adapter.notifyDataSetChanged();
		// The cutoff is 10 while 20 are requested: a page of 12 items keeps load-more on, and a
		// page of 8 turns it off.
		if(tempManuals.size()<10){	//数据全部加载完，不在显示加载的view
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false); 
			listView.onNoMoreData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.sure_text:			//跳转到上传界面
				Intent intent=new Intent(NailartManulActivity.this,UpLoadActivity.class);
				//存分类id
				NailartConfigEntity entity = (NailartConfigEntity) UIApplication.getInstance().getObjMap().get("nailart_config");
				// Without a configured category id, the fixed value "26" is passed instead.
				if (entity != null && entity.getManual_category_id()!=null) {
					intent.putExtra("nailart_id", entity.getManual_category_id());
				}else{
					intent.putExtra("nailart_id", "26");
				}
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onRefresh() {
		// Set to 1 before the request so the first page is fetched again and replaces the whole
		// list in mode 1.
		page=1;
		loadManuals(1);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request so it asks for the next page, whose items are appended in
		// mode 0.
		page++;		
		loadManuals(0);
	}

	
}
