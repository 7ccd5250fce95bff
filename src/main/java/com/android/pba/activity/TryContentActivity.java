/*
 * Shows one trial product, read from the "tryId" extra, as a list whose header holds the product
 * details and whose rows come from the goods description. doGetGoodsInfo fetches the content,
 * fills the header through redrawHeader, and gives the rows to LoadMoreController.
 * LoadMoreController also drives the loading view, the blank view, retries and refresh. The status
 * in the response chooses the bottom button: apply, view progress, or ended. Returning from the
 * apply screen with the schedule result code loads everything again.
 */
package com.android.pba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.module.trycenter.TryScheduleActivity;
import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.LoadMoreController;
import com.android.pba.entity.TryGoodsInfoEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.JsonParser;
import com.android.pba.view.BlankView;
import com.android.pba.view.ImageView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ProductImageAdapter;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TryContentActivity extends BaseActivity implements
		LoadMoreController.BlankClickListener, LoadMoreController.RefreshListener {
	
	private static final String TAG = TryContentActivity.class.getSimpleName();
	
	private BaseAdapter mAdapter;
	private LoadMoreController mListViewUtil;
	private LoadMoreListView mListView;

	private ImageView shopImageView;
	private TextView shopNameTextView;
	private TextView applyTimeTextView;
	private TextView tryQuantityTextView;
	private TextView apllyNumTextView;
	private TextView costIntegralTextView;
	private TextView ruleTextView;
	private TextView titTextView;
	private TextView selectView;
	private View selectLayoutView;

	private Context mContext;
	private String tryIdString;
	/**
	 * Raw list shared by the adapter and LoadMoreController; updateList fills it in place.
	 */
	private List mList;
	private View mLoadLayout;
	private BlankView mBlankView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try_content);
		selectView = (TextView) findViewById(R.id.view_select);
		selectLayoutView = findViewById(R.id.apply_status_layout);
		mContext = this;
		// getExtras() returns null when the intent has no extras, and then this line throws; a
		// bundle without "tryId" yields null, handled below.
		tryIdString = this.getIntent().getExtras().getString("tryId");
		initTitle("试用中心");
		
		// With no id, only an error is logged and the list, views and controller stay unset, so
		// the screen shows no content.
		if (tryIdString == null) {
			Logger.logError(TAG, "error tryId");
		} else {
			mListView = (LoadMoreListView) findViewById(R.id.listView);
			mLoadLayout = findViewById(R.id.loading_layout);
			mBlankView = (BlankView) findViewById(R.id.blank_view);
			
			mList = new ArrayList();
			
			View headView = LayoutInflater.from(this).inflate(R.layout.header_try_content, null);
			initheader(headView);
			// The header is added before setAdapter, which older Android versions require for
			// ListView headers.
			mListView.addHeaderView(headView);
			
			mAdapter = new ProductImageAdapter(this, mList);
			mListView.setAdapter(mAdapter);

			// utils
			mListViewUtil = new LoadMoreController();
			mListViewUtil.setListView(mListView);
			mListViewUtil.setAdapter(mAdapter);
			mListViewUtil.setDataList(mList);
			mListViewUtil.setLoadingView(mLoadLayout);
			mListViewUtil.setBlankView(mBlankView);
			mListViewUtil.setBlankClickListener(this);
			mListViewUtil.setLoadListener(this);
			mListViewUtil.initListView();

			// Applied after LoadMoreController.init: the content arrives in one response, so load-more
			// and its footer are turned off.
			mListView.setAutoLoadMore(false);
			// Calling these after initListView keeps the controller's defaults from turning
			// load-more back on.
			mListView.setCanLoadMore(false);
			mListView.removeFooterView();
			mListView.setFooterDividersEnabled(false);
			mListView.setDividerHeight(0);
			
			mBlankView.setTipText("暂无试用内容");
			mBlankView.setActionText("请点此刷新");
			
			// Type -1 marks the first load and 1 marks a refresh. LoadMoreController uses the type to
			// decide which loading state to finish.
			doGetGoodsInfo(-1, tryIdString);
			findViewById(R.id.ll_trycenter_main).setPadding(0, 0, 0, ViewUtil.dpToPx(this, 65.0F));
		}
	}
	
	private void initTitle(String title){
		titTextView = (TextView) findViewById(R.id.header_name);
		titTextView.setText(title);
	}
	
	/**
	 * 网络请求
	 */
	private void doGetGoodsInfo(final int type,String id) {
		Map<String,String> map = new HashMap<String, String>();
		// Passed as the try_id query parameter; the same id is forwarded to the apply and schedule
		// screens.
		map.put("try_id", id);
		VolleyManager.getInstance().getWithParams("http://app.service.example/api/trycenter/content/", map,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String result) {
						if (!isFinishing()) {
							if (VolleyManager.getInstance().isEmptyResponse(result)) {
								// An empty response goes through the controller's error path,
								// which shows the blank view with this tip.
								mListViewUtil.onLoadError(type, "暂时无更多数据");
							} else {
								TryGoodsInfoEntity entity = JsonParser.parseTryGoodsInfo(result);
								// The header is redrawn before the rows are handled, so the
								// product details show even when there is no description.
								redrawHeader(entity);
								// A null description still has to end the loading state, which
								// onLoadComplete does without adding rows.
								if(entity.getGoods_desc()==null){
									mListViewUtil.onLoadComplete(type);
								}else{
									mListViewUtil.updateList(entity.getGoods_desc(),type,1000);
								}
								
							}
						}
					}
				},new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (!isFinishing()) {
							mListViewUtil.onLoadVolleyError(type, error);
						}
					}
				},TAG);
	}

	private void initheader(View headView) {
		shopImageView = (ImageView) headView.findViewById(R.id.image_shop);
		shopNameTextView = (TextView) headView.findViewById(R.id.txt_shop_name);
		applyTimeTextView = (TextView) headView.findViewById(R.id.txt_apply_time);
		tryQuantityTextView = (TextView) headView.findViewById(R.id.txt_receive_name);
		apllyNumTextView = (TextView) headView.findViewById(R.id.txt_apply_num);
		costIntegralTextView = (TextView) headView.findViewById(R.id.txt_receive_addr);
		ruleTextView = (TextView) headView.findViewById(R.id.txt_rule_content);
		ViewUtil.setFullWidthImage(shopImageView);
	}

	/**
	 * The input is in seconds and is multiplied by 1000 to get milliseconds; for example, "60"
	 * becomes 60000 ms, one minute after the epoch. It is formatted in the device's default time
	 * zone. A null or non-numeric string makes parseLong throw NumberFormatException.
	 */
	public String TimeStamp2Date(String timestampString, String formats) {
		Long timestamp = Long.parseLong(timestampString) * 1000;
		String date = new SimpleDateFormat(formats).format(new Date(timestamp));
		return date;
	}
	/**
	 * 结束加载后刷新Header
	 */
	private String costIntegral;
	private void redrawHeader(TryGoodsInfoEntity entity) {
		
		ImageLoader.getInstance().displayImage(mContext, entity.getGoods_picture(), shopImageView);
		shopNameTextView.setText("试用商品:  " + entity.getGoods_name());
		tryQuantityTextView.setText("试用数量:  " + entity.getTry_num() + "份");
		apllyNumTextView.setText("申请人数:  " + entity.getApply_num() + "人");
		costIntegral = entity.getCost_integral();
		costIntegralTextView.setText("消耗积分:  " + costIntegral + "积分");
		ruleTextView.setText(entity.getRules());		
		// Formats both ends of the trial period with the same pattern and joins them with a
		// hyphen.
		String applyTime = TimeStamp2Date(entity.getTry_start_time(),"yyyy.MM.dd")+"-"+ TimeStamp2Date(entity.getTry_end_time(),"yyyy.MM.dd");
		applyTimeTextView.setText(applyTime);
		// valueOf throws NumberFormatException for a non-numeric status.
		int flag = Integer.valueOf(entity.getStatus());// 1.立即申请按钮 2.查看进度按钮 3.试用已结束
		// Shown for every status; a value other than 1, 2 or 3 leaves the button text and listener
		// unchanged.
		selectLayoutView.setVisibility(View.VISIBLE);
		switch (flag) {
		case FLAG_APPLY://立即申请
			selectView.setText("立即申请");
			selectView.setBackgroundResource(R.drawable.pink_bg_selector);
			selectView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent applyIntent = new Intent(mContext, TryApplyActivity.class);
					applyIntent.putExtra("tryId", tryIdString);
					applyIntent.putExtra("cost", costIntegral);
					// The request code is the ordinal of TRY_CONTENT, so reordering ENUM_TRY
					// changes this code.
					startActivityForResult(applyIntent, ENUM_TRY.TRY_CONTENT.ordinal());
				}
			});
			break;
		case FLAG_LOOK://查看进度
			selectView.setText("查看进度");
			selectView.setBackgroundResource(R.drawable.green_selector);
			selectView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent scheduleIntent = new Intent(mContext, TryScheduleActivity.class);
					scheduleIntent.putExtra("tryId", tryIdString);
					startActivity(scheduleIntent);
				}
			});
			break;
		case FLAG_END://已结束
			selectView.setText("试用已结束");
			selectView.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
			// Removes any listener left from an earlier response, so an ended trial's button does
			// nothing.
			selectView.setOnClickListener(null);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logDebug(TAG, "onActivityResult   requestCode:"+requestCode+"   resultCode:"+resultCode);
		// Only resultCode is checked, not requestCode; returning TRY_SCHEDUL's ordinal from any
		// started screen reloads the page as a first load.
		if (resultCode == ENUM_TRY.TRY_SCHEDUL.ordinal()) {
			doGetGoodsInfo(-1, tryIdString);
		}
	}

	private static final int FLAG_APPLY = 1;
	private static final int FLAG_LOOK = 2;
	private static final int FLAG_END = 3;
	
	/**
	 * Ordinals of these constants are used as request and result codes, so their order must stay
	 * fixed.
	 */
	public enum ENUM_TRY{
		TRY_CENTER,
		TRY_CONTENT,
		TRY_SCHEDUL,
		TRY_APPLY
	}

	@Override
	public void handleBlankClick() {
		// 空数据页面的重试按钮
		doGetGoodsInfo(-1, tryIdString);
	}

	@Override
	public void handleRefresh() {
		// The controller may turn load-more back on while refreshing, so it is switched off again
		// here.
		doGetGoodsInfo(1, tryIdString);
		mListView.setAutoLoadMore(false);
		mListView.setCanLoadMore(false);
	}

	
}
