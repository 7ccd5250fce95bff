/*
 * Shows a grid of the user's own posts: the "tag" extra "broing" loads the lookpic mygod endpoint,
 * and "nailart" loads the shownail listmine endpoint, 20 per page. onCreate fills the profile
 * header from the cached "mine" object. Each response then appends the first picture and the id of
 * each post to pictureUrls and showIds, the parallel lists that BoringShenAdapter is built over.
 * The first load and the blank-view retry use mode -1, and pulling the footer advances page and
 * loads with mode 0. In the lookpic branch the header is refilled from the first returned entity.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.image.ImageLoader;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.BoringShenAdapter;
import com.android.pba.logic.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.LookpicListEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.NailartMineSentEntity;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.image.ImageOptions;
import com.android.pba.view.BlankView;
import com.android.pba.view.PullToRefreshView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BoringMineShenActivity extends BaseFragmentActivity_ implements View.OnClickListener , PullToRefreshView.OnFooterRefreshListener , PullToRefreshView.OnHeaderRefreshListener {
	
	private RequestQueue requestQueue;
	private int page = 1;
	/**
	 * Sent as "count". No handler compares the page length against it, and an empty response only
	 * closes the footer.
	 */
	private int pageSize = 20;
	private GridView gridView ;
	private ImageOptions imageFetcher ;
	private LinearLayout loadingLayout ;
	private ImageView avatarView ;
	private TextView nameView ;
	private TextView addressView ;
	/**
	 * Parallel lists: index i here is the first picture list of the post whose id sits at index i
	 * of showIds. They are handed to the adapter in initViews, only ever appended to in place, and
	 * followed by notifyDataSetChanged.
	 */
	private List<List<String>> pictureUrls = new ArrayList<List<String>>() ;
	private List<String>  showIds = new ArrayList<String>() ;
	private Mine mine ;
	private BlankView blankView ;
	private BoringShenAdapter adapter ;
	private PullToRefreshView  pullRefreshView ;
	private String tag ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boring_shen);
		requestQueue = RequestManager.getQueue();
		imageFetcher = new ImageOptions(1,null) ;
		tag = getIntent().getStringExtra("tag") ;
		initViews();
		// Only queues the request. Its callbacks use blankView, which is assigned further down,
		// before they can run on the main thread.
		loadData(-1) ;
		// Cached profile stored in the application object map under "mine". It may be null, and
		// then the header keeps its layout defaults until a lookpic response fills it.
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine") ;  
		if(mine != null){
			if(!TextUtils.isEmpty(mine.getAvatar())){
				ImageLoader.getInstance().displayCircleImage(BoringMineShenActivity.this, mine.getAvatar()+"!appavatar", avatarView);
			}else{
				avatarView.setImageResource(R.drawable.no_face_circle);						
			}
			nameView.setText(mine.getMember_nickname()) ;
			LevelBadgeUtils.setLevelIconFromString(this,nameView, mine.getMember_rank()) ;
			Log.i("devlog", "city = "+ mine.getCity()) ;
			// Only a null city hides the address view; an empty string leaves it visible but
			// blank.
			if(mine.getCity() == null){
				addressView.setVisibility(View.GONE) ;
			}else{
				addressView.setText(mine.getCity()) ;
			}
			
		}
		
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setActionText("点此刷新");
		blankView.setImageResource(R.drawable.blank_share_content);
		blankView.setTipText("暂无内容");
		blankView.setOnBtnClickListener(retryClickListener);
	}

	private void initViews() {
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		if(tag.equals("nailart")){
			((TextView)findViewById(R.id.header_name)).setText("我的美甲");
		}else if(tag.equals("broing")){
			((TextView)findViewById(R.id.header_name)).setText("我的神作");
			
		}
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		avatarView = (ImageView) findViewById(R.id.user_heard);
		nameView = (TextView) findViewById(R.id.user_name);
		addressView = (TextView) findViewById(R.id.user_address);
		pullRefreshView = (PullToRefreshView) findViewById(R.id.pull);
		pullRefreshView.setOnFooterRefreshListener(this);
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new BoringShenAdapter(this, pictureUrls, showIds,imageFetcher,tag) ;
		gridView.setAdapter(adapter);
	}
	


	/**
	 * Dispatches on tag. Both branches send the current page, so a retry with mode -1 requests
	 * whatever page was last reached.
	 */
	private void loadData(final int mode){
		if(tag.equals("nailart")){
			loadNailartMine(mode) ;
		}else if(tag.equals("broing")){ 
			
			ApiRequest apiRequest = ApiRequest.getInstance();
			apiRequest.setUrl("http://app.beauty.example/api/lookpic/mygod/");
			apiRequest.addParam("page", String.valueOf(page));
			apiRequest.addParam("count", String.valueOf(pageSize));
			StringRequest request = new StringRequest(Request.Method.GET, apiRequest.buildUrl(), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i("devlog", "response = "+ response) ;
					loadingLayout.setVisibility(View.GONE);
					// An empty response closes the footer. The blank view appears only on a first
					// load, so earlier grid items stay visible after an empty append.
					if(VolleyManager.getInstance().isEmptyResponse(response)){
						pullRefreshView.onFooterRefreshComplete();  
						if(mode == -1){
							blankView.setVisibility(View.VISIBLE);
						}
					}else{
						blankView.setVisibility(View.GONE);
						List<LookpicListEntity> list = JsonParser.parseLookpicList(response) ;
						showBoringEntities(list) ;
						// The footer is completed only for mode 0, since a first load has no
						// footer refresh in progress.
						if(mode == 0){
							pullRefreshView.onFooterRefreshComplete();  
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					loadingLayout.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(error.getErrMsg())){
						error.getErrMsg();
					}
					blankView.setVisibility(View.VISIBLE);
				}
			});
			requestQueue.add(request);
		}
	}
	/**
	 * Refills the header from the first entity and then appends only entries that have at least
	 * one picture, keeping both lists the same length. For example, three entities where the
	 * second has no pictures add two grid cells.
	 */
	private void showBoringEntities(List<LookpicListEntity> list) {
		if(list == null || list.size() == 0){
			return ;
		}
		LookpicListEntity  entity = list.get(0) ;
		if(!TextUtils.isEmpty(entity.getAvatar())){
			ImageLoader.getInstance().displayCircleImage(BoringMineShenActivity.this, entity.getAvatar()+"!appavatar", avatarView);
		}else{
			avatarView.setImageResource(R.drawable.no_face_circle);						
		}
		nameView.setText(entity.getMember_nickname()) ;
		LevelBadgeUtils.setLevelIconFromString(this,nameView, entity.getMember_rank()) ;
		addressView.setText(entity.getCity()) ;
		for(int i = 0 ;i < list.size() ; i ++){
			if(list.get(i).getLook_pic() != null && list.get(i).getLook_pic().size() > 0){
				pictureUrls.add(list.get(i).getLook_pic().get(0)) ;
				showIds.add(list.get(i).getLook_id());
			}
		}
		adapter.notifyDataSetChanged() ;
	}

	/**
	 * The nail-art response nests the posts under "showlist". optString returns that member as
	 * text for the parser, and malformed JSON shows the blank view instead.
	 */
	private void loadNailartMine(final int mode) {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.beauty.example/api/shownail/listmine/");
		apiRequest.addParam("page", String.valueOf(page));
		apiRequest.addParam("count", String.valueOf(pageSize));
		StringRequest request = new StringRequest(Request.Method.GET, apiRequest.buildUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("devlog", "response = "+ response) ;
				loadingLayout.setVisibility(View.GONE);
				if(VolleyManager.getInstance().isEmptyResponse(response)){
					pullRefreshView.onFooterRefreshComplete();  
					if(mode == -1){
						blankView.setVisibility(View.VISIBLE);
					}
				}else{
					blankView.setVisibility(View.GONE);
					try {
						JSONObject jsonObject = new JSONObject(response) ;
						String user  = jsonObject.optString("showlist");
						List<NailartMineSentEntity>  list = JsonParser.parseNailartMineSents(user) ;
						showNailartEntities(list) ;
					} catch (JSONException e) {
						e.printStackTrace();
						blankView.setVisibility(View.VISIBLE);
					}
					
					if(mode == 0){
						pullRefreshView.onFooterRefreshComplete();   
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(error.getErrMsg())){
					error.getErrMsg();
				}
				blankView.setVisibility(View.VISIBLE);
			}
		});
		requestQueue.add(request);
	} 
	/**
	 * Same filtering and appending as showBoringEntities, but the header is left as onCreate set
	 * it.
	 */
	private void showNailartEntities(List<NailartMineSentEntity> list) {
		if(list == null || list.size() == 0){
			return ;
		}
		for(int i = 0 ; i < list.size() ; i ++){
				if(list.get(i).getPicture() != null && list.get(i).getPicture().size() > 0){
					pictureUrls.add(list.get(i).getPicture().get(0)) ;
					showIds.add(list.get(i).getShow_id());
				}
		}
		adapter.notifyDataSetChanged() ;
	}
	@Override
	public void onClick(View v) {
	}

	/**
	 * Retries with mode -1 at the current page.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() { // 重试
		@Override
		public void onClick(View v) {
			loadData(-1) ;
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Incremented before the request is queued.
		page ++ ;
		loadData(0) ;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
	}

}
