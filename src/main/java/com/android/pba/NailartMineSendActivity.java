/*
 * Shows the logged-in user's profile header and a grid of their published works, fetched page by
 * page. loadMine requests a page and reads its "showlist" field; addShows then appends one picture
 * group and one show id per work to two parallel lists that BoringShenAdapter was built on.
 * Pulling the footer increments page and loads in mode 0; the blank view is shown only for mode
 * -1, the first load or a retry, when the reply is empty or fails.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.android.pba.entity.Mine;
import com.android.pba.entity.NailartMineSentEntity;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.image.ImageOptions;
import com.android.pba.view.BlankView;
import com.android.pba.view.PullToRefreshView;
import com.android.pba.view.PullToRefreshView.OnFooterRefreshListener;
import com.android.pba.view.PullToRefreshView.OnHeaderRefreshListener;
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
 * 我发的美甲秀
 *
 */
public class NailartMineSendActivity extends BaseFragmentActivity_ implements OnClickListener,OnFooterRefreshListener,OnHeaderRefreshListener{

	private RequestQueue requestQueue;
	
	private GridView gridView;
	private ImageView avatarView;
	private LinearLayout loadingLayout;
	/**
	 * Built in onCreate before initViews, because the adapter constructor receives it.
	 */
	private ImageOptions imageLoader;
	private BoringShenAdapter adapter;
	
	private PullToRefreshView refreshView;
	private TextView nameView,addressView;
	private BlankView blankView;
	private Mine currentUser;
	private int page=1,pageSize=20;
	
	/**
	 * Index-aligned with showIds: entry i of each list comes from the same work.
	 */
	private List<List<String>> pictureGroups=new ArrayList<List<String>>();
	private List<String> showIds=new ArrayList<String>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boring_shen);
		requestQueue = RequestManager.getQueue();
		imageLoader=new ImageOptions(1, null);
		initViews();
		loadMine(-1);
		// The header is filled from the cached "mine" object; if none is cached, the header views
		// keep their layout content.
		currentUser = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		if(currentUser!=null){
			if(!TextUtils.isEmpty(currentUser.getAvatar())){
				// The "!appavatar" suffix is appended to the avatar URL; a missing avatar falls
				// back to the local no-face drawable.
				ImageLoader.getInstance().displayCircleImage(NailartMineSendActivity.this, currentUser.getAvatar()+"!appavatar", avatarView);
			}else{
				avatarView.setImageResource(R.drawable.no_face_circle);
			}
			nameView.setText(currentUser.getMember_nickname());
			LevelBadgeUtils.setLevelIconFromString(this, nameView, currentUser.getMember_rank());	//设置等级
			addressView.setText(currentUser.getCity());
		}
		blankView = (BlankView) findViewById(R.id.blank_view);
		// Tapping the blank view triggers retryListener, which reloads in mode -1.
		blankView.setActionText("点此刷新");
		blankView.setImageResource(R.drawable.blank_share_content);
		blankView.setTipText("暂无内容");
		blankView.setOnBtnClickListener(retryListener);
	}
	

	private void initViews() {
		View sureView = findViewById(R.id.sure_text);
		sureView.setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_name)).setText("我的神作");
		loadingLayout=(LinearLayout) findViewById(R.id.loading_layout);
		avatarView = (ImageView) findViewById(R.id.user_heard);
		nameView=(TextView) findViewById(R.id.user_name);
		addressView=(TextView) findViewById(R.id.user_address);
		refreshView=(PullToRefreshView) findViewById(R.id.pull);
		// Only the footer listener is registered here, so this screen's paging runs through
		// onFooterRefresh.
		refreshView.setOnFooterRefreshListener(this);
		gridView=(GridView) findViewById(R.id.gridview);
		// The adapter holds the same list instances that addShows appends to.
		adapter=new BoringShenAdapter(this, pictureGroups,showIds,imageLoader,"a");
		gridView.setAdapter(adapter);
	}
	
	private OnClickListener retryListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reloads with the current page value; the blank view is hidden again only by a
			// non-empty reply.
			loadMine(-1);

			
		}
	};
	
	/**
	 * 加载作品
	 * @param mode
	 */
	private void loadMine(final int mode){
		ApiRequest mApiRequest = ApiRequest.getInstance();
		mApiRequest.setUrl("http://app.service.example/api/shownail/listmine/");
		mApiRequest.addParam("page", String.valueOf(page));
		mApiRequest.addParam("count", String.valueOf(pageSize));
		StringRequest mStringRequest = new StringRequest(Method.GET, mApiRequest.buildUrl(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("devtag", "response = "+response);
				loadingLayout.setVisibility(View.GONE);
				// Items already in the grid stay; the footer spinner is ended, and the blank view
				// appears only on the first load.
				if(VolleyManager.getInstance().isEmptyResponse(response)){		//无数据
					refreshView.onFooterRefreshComplete();
					//显示blankView
					if(mode==-1){
						blankView.setVisibility(View.VISIBLE);
					}
				}else{	
					blankView.setVisibility(View.GONE);
						try {
							JSONObject mJsonObject = new JSONObject(response);
							// optString gives an empty string when "showlist" is missing, and that
							// string goes to the parser.
							String showList = mJsonObject.optString("showlist");
							addShows(JsonParser.parseNailartMineSents(showList));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					// After a successful page, only mode 0 ends the footer spinner, since only a
					// footer pull starts it.
					if(mode==0){
						refreshView.onFooterRefreshComplete();
					}
					
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(error.getErrMsg())) {
					error.getErrMsg();
				}
				// An error ends the footer spinner. The blank view appears only on the first load.
				refreshView.onFooterRefreshComplete();
				if(mode==-1){
					blankView.setVisibility(View.VISIBLE);
				}
			}
		});
		requestQueue.add(mStringRequest);
	}
	
	/**
	 * 往后加载
	 */
	private void addShows(List<NailartMineSentEntity> works){
		// Returns without notifying the adapter, so an empty page leaves the grid as it was.
		if(works==null||works.size()==0){
			return;
		}
		// For example, three works where the second has an empty picture list add two entries to
		// each list.
		for(int i=0;i<works.size();i++){
			// Only the first picture of each work is kept. Only works with pictures add
			// an entry to both lists, so the two lists stay index-aligned.
			if(works.get(i).getPicture()!=null&&works.get(i).getPicture().size()>0){
				pictureGroups.add(works.get(i).getPicture().get(0));
				showIds.add(works.get(i).getShow_id());
			}
		}
		// Notified once after the whole batch rather than once per work.
		adapter.notifyDataSetChanged();
		
	}
	
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {	//往后加载
		// Incremented before the request so loadMine asks for the next page in mode 0.
		page++;
		loadMine(0);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {	//下拉刷新
		
	}
}
