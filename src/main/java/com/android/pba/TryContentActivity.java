/*
 * Shows one try-out item. The activity reads a tryId extra, fetches the item's details with Volley
 * and fills a list header with them. It then passes the item's description to a LoadMoreCallback
 * that drives the list, the loading view and the blank view. The header's action text follows the
 * item's status and opens either an apply screen for a result or a progress screen. The first
 * load, a blank-view tap and a refresh all call loadGoodsInfo, whose action argument (-1 or 1)
 * goes unchanged to the loader.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.entity.TryGoodsInfoEntity;
import com.android.pba.image.ImageOptions;
import com.android.pba.json.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.LoadMoreCallback;
import com.android.pba.util.LogUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.ImageView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.PictureAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**   
 * 试用中心内容
 */
public class TryContentActivity extends BaseFragmentActivity_ implements LoadMoreCallback.RefreshListener,LoadMoreCallback.BlankClickListener{
	
	private static final String TAG = TryContentActivity.class.getSimpleName();
	
	private LoadMoreListView listView;
	private BaseAdapter adapter;
	/**
	 * The adapter and the loader are both given this same list instance in onCreate.
	 */
	private List entities;
	private View loadingLayout;
	
	private BlankView blankView;
	private LoadMoreCallback loader;

	private String tryId;
	
	private ImageView shopImage;
	private View applyStatusLayout;
	private TextView actionText;
	private TextView shopNameText;
	private TextView applyTimeText;
	private TextView receiveNameText;
	private TextView applyNumText;
	private TextView receiveAddrText;
	
	private TextView ruleText;
	
	private Context context;
	
	private TextView headerName;
	/**
	 * Set by bindGoods and read when the apply button is tapped, so the extra carries the value
	 * from the latest load.
	 */
	private String costIntegral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_try_content);
		actionText = (TextView) findViewById(R.id.view_select);
		applyStatusLayout = findViewById(R.id.apply_status_layout);
		
		context = this;
		
		tryId = getIntent().getExtras().getString("tryId");
		
		setTitle("试用中心");
		
		// Without a tryId the method returns before the list, adapter and loader are set up, so no
		// request is sent.
		if(tryId == null){
			LogUtil.d(TAG, "error tryId");
			return;
		}
		
		listView = (LoadMoreListView) findViewById(R.id.listView);
		loadingLayout = findViewById(R.id.loading_layout);
		blankView = (BlankView) findViewById(R.id.blank_view);
		
		entities = new ArrayList();
		
		// Header views are bound before any request, because bindGoods writes into them when the
		// response arrives.
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_try_content, null);
		bindHeader(headerView);
		listView.addHeaderView(headerView);
		
		adapter = new PictureAdapter(this, entities);
		listView.setAdapter(adapter);
		
		loader = new LoadMoreCallback();
		loader.setListView(listView);
		loader.setAdapter(adapter);
		loader.setEntities(entities);
		loader.setLoadingView(loadingLayout);
		loader.setBlankView(blankView);
		loader.setRefreshListener(this);
		loader.setBlankClickListener(this);
		loader.start();
		
		listView.setAutoLoadMore(false);
		listView.setCanLoadMore(false);
		listView.hideFooterView();
		listView.setFooterDividersEnabled(false);
		
		listView.setDividerHeight(0);
		
		blankView.setTipText("暂无试用内容");
		blankView.setActionText("请点此刷新");
		
		// -1 marks the first load; handleBlankClick passes the same value and handleRefresh passes
		// 1.
		loadGoodsInfo(-1, tryId);
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	private void setTitle(String title){
		headerName = (TextView) findViewById(R.id.header_name);
		headerName.setText(title);
	}
	
	/**
	 * 根据货品id加载商品信息
	 */
	private void loadGoodsInfo(final int action ,String goodsId) {
		RequestQueue queue = RequestManager.getInstance();

		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.shop.example/api/trycenter/content/");
		apiRequest.addParam("try_id", goodsId);

		StringRequest stringRequest = new StringRequest(apiRequest.build(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// An empty response ends the load with the no-more-data message and leaves the
				// header unchanged.
				if (ApiRequest.isEmptyResponse(response)) {
					loader.finishLoad(action, "暂时无更多数据");
				} else {
					TryGoodsInfoEntity entity = JsonParser.parseGoodsInfo(response);
					bindGoods(entity);

				 	// With no description the load is just ended; otherwise the loader receives
				 	// the description, the same action and 1000.
				 	if(entity.getGoods_desc() == null){
						loader.finishLoad(action);
					}else{
						loader.loadContent(entity.getGoods_desc(),action , 1000);
					}
				 
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.i(TAG, "doGetGoodsInfo:--");
				loader.finishLoad(action, error);
			}
		});
		queue.add(stringRequest);
	}
	
	/**
	 * 绑定ListView头部
	 * @param headerView
	 */
	private void bindHeader(View headerView){
		shopImage = (ImageView) headerView.findViewById(R.id.image_shop);
		shopNameText = (TextView) headerView.findViewById(R.id.txt_shop_name);
		applyTimeText = (TextView) headerView.findViewById(R.id.txt_apply_time);
		receiveNameText = (TextView) headerView.findViewById(R.id.txt_receive_name);
		applyNumText = (TextView) headerView.findViewById(R.id.txt_apply_num);
		receiveAddrText = (TextView) headerView.findViewById(R.id.txt_receive_addr);
		ruleText = (TextView) headerView.findViewById(R.id.txt_rule_content);
		
		DensityUtil.adjustImageSize(shopImage);
	}
	
	//字符串转日期
	public String formatTime(String date,String format){
		// The input is a count of seconds as a decimal string, and multiplying by 1000 gives
		// milliseconds for Date. For example "86400" becomes 86400000 ms, which is one day after
		// the epoch. With "yyyy.MM.dd" in a UTC default zone it formats as 1970.01.02. A null or
		// non-numeric string makes parseLong throw NumberFormatException.
		Long time = Long.parseLong(date);
		time = time * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date dt = new Date(time);
        String dateFormat = sdf.format(dt);
        return dateFormat;  
    }
	
	private void bindGoods(TryGoodsInfoEntity entity){
		UIApplication.imageLoader.displayImage(entity.getGoods_picture(), shopImage, UIApplication.longDefaultDisplayOptions, new ImageOptions(1 , null));
		shopNameText.setText("试用商品:  "+entity.getGoods_name());

		receiveNameText.setText("试用数量:  "+entity.getTry_num()+"份");
		applyNumText.setText("申请人数:  "+entity.getApply_num()+"人");
		costIntegral = entity.getCost_integral();
		receiveAddrText.setText("消耗积分:  "+costIntegral+"积分");
		ruleText.setText(entity.getRules());
		
		//试用中时间字符串拼接
		String str1 = formatTime(entity.getTry_start_time(), "yyyy.MM.dd");
		String str2 = formatTime(entity.getTry_end_time(), "yyyy.MM.dd");
		String applyTime = str1 +"-"+ str2;
		applyTimeText.setText(applyTime);
		
		// Parsed from a decimal string; values other than 1, 2 and 3 only make the layout visible
		// and leave the action text as it was.
		int status = Integer.valueOf(entity.getStatus());
		applyStatusLayout.setVisibility(View.VISIBLE);
		//1未试用，2试用中，3试用结束
		switch (status) {
		case 1:
			actionText.setText("立即申请");
			actionText.setBackgroundResource(R.drawable.pink_bg_selector);
			actionText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					Intent intent = new Intent(context , TryApplyActivity.class);
					intent.putExtra("tryId", tryId);
					intent.putExtra("cost", costIntegral);
					// The request code is the TRY_CONTENT ordinal, 1.
					startActivityForResult(intent, TryActivityCode.TRY_CONTENT.ordinal());
				}
			});
			break;
		case 2:
			actionText.setText("查看进度");
			actionText.setBackgroundResource(R.drawable.green_selector);
			actionText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context , TryScheduleActivity.class);
					intent.putExtra("tryId", tryId);
					startActivity(intent);
				}
			});
			break;
		case 3:
			actionText.setText("试用已结束");
			actionText.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
			// Removing the listener makes a tap on the ended label do nothing.
			actionText.setOnClickListener(null);
		default:
			break;
		}
	
	}
	
	
	/**
	 * The ordinals serve as request and result codes (TRY_CENTER 0, TRY_CONTENT 1, TRY_SCHEDUL 2,
	 * TRY_APPLY 3). Reordering the constants changes the codes the activities exchange.
	 */
	public static enum TryActivityCode{
		
		TRY_CENTER,TRY_CONTENT, TRY_SCHEDUL ,TRY_APPLY;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult   requestCode:"+requestCode+"   resultCode:"+resultCode);
		// Only the result code is checked, so any activity started for a result that finishes with
		// 2 reloads the item, whatever the request code.
		if(resultCode == TryActivityCode.TRY_SCHEDUL.ordinal()){
			loadGoodsInfo(-1, tryId);
		}
	}

	@Override
	public void handleBlankClick() {
		loadGoodsInfo(-1, tryId);
	}

	@Override
	public void handleRefresh() {
		// Refresh passes 1 and keeps load-more off, as onCreate set it.
		loadGoodsInfo(1, tryId);
		listView.setAutoLoadMore(false);
		listView.setCanLoadMore(false);
	}
}
