/*
 * Shows the invite-friends red envelope list, with a header image sized from a server config and a
 * footer holding the rules text around a pull-to-refresh list. onCreate creates the backing list,
 * and initView wires the header, footer, adapter and blank view. initView then starts two
 * independent requests, one for the list and one for the config. Every list reply replaces the
 * adapter's contents, and refreshType tells the callbacks whether a pull refresh is pending and
 * must be closed.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.AdapterSplitRed;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.SplitConfinEntity;
import com.android.pba.entity.SplitRedListEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplitRedEnvelopeActivity extends PBABaseActivity implements LoadMoreListView.OnRefreshListener{
	private LoadMoreListView mListView;
	private ImageView image;
	private TextView context;
	/**
	 * This class never changes the page, so every request asks for page 1.
	 */
	private int page = 1;
	/**
	 * Shared with the adapter; it is cleared and refilled in place so the adapter sees the new
	 * items.
	 */
	private List<SplitRedListEntity> list;
	private AdapterSplitRed adapter;
	private BlankView mBlankView;
	private LinearLayout mLoadLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_split_red_page);
		list = new ArrayList<SplitRedListEntity>();
		initView();
	}

	private void initView() {
		initToolbar("邀请好友拆红包");
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
		mBlankView.setImageResource(R.drawable.nodata_search);
		mBlankView.setActionGone();
		mBlankView.setTipText("暂时没有相关数据");
		// The blank view's action reloads the list as an initial load (-1).
		mBlankView.setOnActionClickListener(listener);
		mListView = (LoadMoreListView) findViewById(R.id.split_listview);
		View headView = LayoutInflater.from(this).inflate(R.layout.split_red_headview, null);
		image = (ImageView) headView.findViewById(R.id.split_blance);
		mListView.addHeaderView(headView);
		View footView = LayoutInflater.from(this).inflate(R.layout.split_red_footview, null);
		context = (TextView) footView.findViewById(R.id.split_context);
		mListView.addFooterView(footView);
		mListView.setCanRefresh(true);
		mListView.setOnRefreshListener(this);
		adapter = new AdapterSplitRed(this,list);
		mListView.setAdapter(adapter);
		// -1 marks a load that is not a pull refresh, so no refresh header is closed.
		doGetRedListData(-1);
		doGetAdvertImage();
	}

	/**
	 * 获得广告页面
	 */
	private void doGetAdvertImage() {
		Map<String,String> map = new HashMap<String,String>();
		// A fixed config id selects the settings for this page.
		map.put("config_id","250040");
		VolleyManager.getInstance().getWithParams("http://app.example/api/config/read/",map,new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if(VolleyManager.getInstance().isEmptyResponse(response))
					return;
				try {
					JSONObject imageJsonObj = new JSONObject(response);
					// config_content holds a JSON array as a string, so it is parsed a second
					// time. Only element 0 is used, and an empty array throws JSONException, which
					// is caught below.
					String resultArray = imageJsonObj.optString("config_content");
					JSONArray array = new JSONArray(resultArray);
					JSONObject jsonObject = array.getJSONObject(0);
					SplitConfinEntity entity = new SplitConfinEntity();
					entity.setSplit_image(jsonObject.optString("split_image"));
					entity.setHeight(jsonObject.optString("height"));
					entity.setWidth(jsonObject.optString("width"));
					entity.setSplit_rules(jsonObject.optString("split_rules"));
					getConfigDataSucess(entity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				ToastUtils.showShortToast(error.getErrMsg());
			}
		},"SplitRedEnvelopeActivity_doGetAdvertImage");
		addVolleyTag("SplitRedEnvelopeActivity_doGetAdvertImage");
	}

	private void getConfigDataSucess(SplitConfinEntity entity) {
		// Both values default to 0. If height fails to parse, width is never parsed and stays 0,
		// so the layout height is left as it is.
		int height = 0;
		int width = 0;
		try {
			height = Integer.valueOf(entity.getHeight());
			width = Integer.valueOf(entity.getWidth());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
		if(width != 0)
			params.height = height * UIApplication.ScreenWidth /width;
		image.setLayoutParams(params);
		image.requestLayout();
		ImageLoader.getInstance().displayImage(this,entity.getSplit_image(),image);
		context.setText(entity.getSplit_rules());
	}

	/**
	 * 获取数据
	 */
	private void doGetRedListData(final int refreshType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		// Five items per request.
		params.put("count", "5");
		VolleyManager.getInstance().getWithParams("http://app.example/api/split/list/",params,new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// Replies that arrive after finish are dropped, so no views of a closing activity
				// are touched.
				if(isFinishing())
					return;
				mLoadLayout.setVisibility(View.GONE);
				mBlankView.setVisibility(View.GONE);
				// Only onRefresh sends 0; the refresh header is closed whether or not data came
				// back.
				if (refreshType == 0){
					mListView.onRefreshComplete();
				}
				// An empty reply leaves the current list shown.
				if(VolleyManager.getInstance().isEmptyResponse(response))
					return;
				List<SplitRedListEntity> lists = JsonParser.parseSplitRedList(response);
				// The new items replace the old ones rather than being appended, so a refresh
				// shows only the latest page.
				list.clear();;
				list.addAll(lists);
				adapter.notifyDataSetChanged();
			}
		},new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if(isFinishing())
					return;
				if (refreshType == 0){
					mListView.onRefreshComplete();
				}
				// On error the blank view appears, and its action retries the load.
				mBlankView.setVisibility(View.VISIBLE);
				mLoadLayout.setVisibility(View.GONE);
				ToastUtils.showShortToast(error.getErrMsg());
			}
		},"SplitRedEnvelopeActivity_doGetRedListData");
		addVolleyTag("SplitRedEnvelopeActivity_doGetRedListData");
	}


	private final View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doGetRedListData(-1);
		}
	};
	
	@Override
	public void onRefresh() {
		// Pull to refresh reloads with type 0, so the callbacks close the refresh header.
		doGetRedListData(0);
		
	}

}
