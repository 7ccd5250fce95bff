/*
 * Shows the progress of one trial application, identified by the tryId extra, in a header view
 * placed on a list that cannot load more. onCreate builds the header and wires a ListViewUtil to
 * the list, adapter, loading layout and blank view. getScheduleList then posts try_id to the
 * server, and reDrawViewHeader fills the header from the parsed entity. The page value is handed
 * back to ListViewUtil, which ends loading or shows an empty or error state. Blank-view taps and
 * refreshes both call getScheduleList again, and leaving by the back button or the back key sets
 * the TRY_SCHEDUL ordinal as the result code before finishing.
 */
package com.android.pba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ApiClient;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.TryScheduleAdapter;
import com.android.pba.util.DensityUtils;
import com.android.pba.util.ListViewUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.TryScheduleEntity;
import com.android.pba.logic.ShareLogic;
import com.android.pba.view.BlankView;
import com.android.pba.view.ImageView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 试用进度
 * 
 */
public class TryScheduleActivity extends BaseActivity implements ListViewUtil.BlankClickListener,ListViewUtil.BlankClickListener2{
	/**
	 * Used as the log tag and also passed to ApiClient.post as the request tag.
	 */
	public static final String TAG = TryScheduleActivity.class.getSimpleName();
	
	private Button mBackButton;
	private LoadMoreListView mListView;
	private BaseAdapter mAdapter;
	private List<TryScheduleEntity> mList;
	
	
	private View mLoadLayout;
	private BlankView mBlankView;
	private ListViewUtil listViewUtil;
	private Context mContext;
	
	//顶部视图
	private ImageView shopImageView;
	private TextView tipsTextView,statusTextView,submitView,goodsNameTextView,applytimeTextView;
	private String tryId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Read before any request is made, because getScheduleList sends it as try_id; if the
		// extra is missing, tryId stays null.
		tryId = getIntent().getStringExtra("tryId");
		setContentView(R.layout.activity_try_schedul);
		initTitle();
		initBackButton();
		mListView = (LoadMoreListView)findViewById(R.id.listView);
		mLoadLayout = findViewById(R.id.loading_layout);
		mBlankView = (BlankView)findViewById(R.id.blank_view);
		// The header is inflated here so its views are bound to fields before any response
		// arrives, since reDrawViewHeader writes to them.
		View topView = initViewHeader();
		mListView.addHeaderView(topView);
		
		mList = new ArrayList<TryScheduleEntity>();
		mAdapter = new TryScheduleAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
		// ListViewUtil shares this list, adapter and these views, so the finishLoad, showEmpty and
		// showError calls in the response handlers decide what is visible; it calls
		// handleBlankClick and handleRefresh back on this activity.
		listViewUtil = new ListViewUtil();
		listViewUtil.setListView(mListView);
		listViewUtil.setAdapter(mAdapter);
		listViewUtil.setList(mList);
		listViewUtil.setLoadLayout(mLoadLayout);
		listViewUtil.setBlankView(mBlankView);
		listViewUtil.setBlankClickListener(this);
		listViewUtil.setBlankClickListener2(this);
		listViewUtil.setLoading(false);
		
		listViewUtil.refresh();
		// Load-more is off because the schedule comes back as a single entity rather than in
		// pages.
		mListView.setCanLoadMore(false);
		mListView.setAutoLoadMore(false);
		mListView.setClickable(false);
		mListView.setDividerHeight(0);
		
		mBlankView.setTipText("暂无试用内容");
		mBlankView.setActionText("请点此刷新");
		// -1 marks the first load, and handleRefresh passes 1 instead; the value is only passed
		// through to ListViewUtil.
		getScheduleList(-1);
	}
 
	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.header_name);
		tvTitle.setText("查看进度");
	}
	
	private View initViewHeader(){
		// Reuses the list item layout as the header; with a null parent, the root's layout params
		// are not resolved against the list.
		View topView = LayoutInflater.from(mContext).inflate(R.layout.adapter_try_schedule, null);
		
		shopImageView = (ImageView) topView.findViewById(R.id.image_shop);
		statusTextView = (TextView) topView.findViewById(R.id.txt_status);
		tipsTextView = (TextView) topView.findViewById(R.id.txt_tips);
		goodsNameTextView = (TextView) topView.findViewById(R.id.txt_shop_name);
		applytimeTextView = (TextView) topView.findViewById(R.id.txt_apply_time);
		submitView = (TextView) topView.findViewById(R.id.view_select);
		DensityUtils.adjust(shopImageView);
		return topView;
	}
	
	private void reDrawViewHeader(final TryScheduleEntity entity){
		// Status 0 and 1 hide the share button, 2 and 3 share one branch that shows it according
		// to is_share, and any other value hides it.
		switch(Integer.valueOf(entity.getStatus())){
		case 0:
			statusTextView.setText("我的审核状态：  "+"待审核");
			submitView.setVisibility(View.GONE);
			break;
		case 1:
			statusTextView.setText("我的审核状态：  "+"审核未通过");
			submitView.setVisibility(View.GONE);
			break;
		case 2:
		case 3:
			statusTextView.setText("我的审核状态：  "+"审核通过");
			int isShare = Integer.valueOf(entity.getIs_share());
			// is_share 1 shows a disabled button and 0 shows an active one; any other value leaves
			// the button as an earlier draw left it.
			if(isShare == 1){ //已分享
				submitView.setText("已提交试用分享");
				submitView.setClickable(false);
				submitView.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
				submitView.setVisibility(View.VISIBLE);
			}else if(isShare == 0){ //没分享
				submitView.setText("提交试用分享");
				submitView.setBackgroundResource(R.drawable.pink_bg_selector);
				submitView.setVisibility(View.VISIBLE);
				submitView.setClickable(true);
				// Opens UpLoadActivity with the entity's share category preset as a serializable
				// ShareCategory under "category", with isAbleSelect set to false.
				submitView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, UpLoadActivity.class);
						ShareCategory category = new ShareCategory();
						category.setCategory_id(entity.getShare_category_id());
						category.setCategory_name(entity.getShare_category_name());
						Bundle bundle = new Bundle();
						bundle.putSerializable("category",category);
						intent.putExtra("isAbleSelect", false);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
			}
			
			break;
		default:
			submitView.setVisibility(View.GONE);
			break;
		}
		
		// apply_time holds seconds and is converted by TimeStamp2Date.
		applytimeTextView.setText("申请时间：  "+TimeStamp2Date(entity.getApply_time(),"yyyy-MM-dd   HH:mm"));
		tipsTextView.setText(entity.getTips());
		goodsNameTextView.setText("试用商品：  "+entity.getGoods_name());
		com.android.pba.image.ImageLoader.getInstance().display(this,entity.getGoods_picture(), shopImageView);
	}
	
	public String TimeStamp2Date(String timestampString, String formats){
		
		    // Seconds are multiplied by 1000 to get milliseconds, so "60" becomes 60000; a null or
		    // non-numeric string makes parseLong throw. Formatting uses the device's default
		    // locale and time zone.
		    Long timestamp = Long.parseLong(timestampString)*1000;  
		    String date = new SimpleDateFormat(formats).format(new Date(timestamp));  
		    return date;
		} 
	
	private void initBackButton() {
		mBackButton = (Button) findViewById(R.id.back_btn);
		// 点击返回
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result code is the ordinal of TRY_SCHEDUL, which lets the caller tell that
				// this screen returned; onKeyDown repeats the same steps for the back key.
				setResult(TryContentActivity.ENUM_TRY.TRY_SCHEDUL.ordinal());
				LogUtil.d(TAG, "---------"+TryContentActivity.ENUM_TRY.TRY_SCHEDUL.ordinal());
				finish();
			}
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling does not run after this
		// finish.
		if (keyCode == event.KEYCODE_BACK) {
			setResult(TryContentActivity.ENUM_TRY.TRY_SCHEDUL.ordinal());
			LogUtil.d(TAG, "----onKeyDown-----"+TryContentActivity.ENUM_TRY.TRY_SCHEDUL.ordinal());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	// 获取试用进度
	private void getScheduleList(final int page) {
		String url = "http://app.shop.example/api/trycenter/schedule/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("try_id", tryId);
		ApiClient.getInstance().post(url, params,
				new ResponseListener<String>() {
					@Override
					public void onSuccess(String data) {
						// The reply may arrive after the activity has started finishing, so
						// returning early avoids updating its views.
						if(isFinishing()){
							return;
						}
						// A no-data reply shows the empty state with a tip and skips parsing.
						if(ApiClient.getInstance().isNoData(data)){
							listViewUtil.showEmpty(page, "暂时无更多数据");
						}else{
							try{
								TryScheduleEntity scheduleEntity = ShareLogic.parseSchedule(data);
								reDrawViewHeader(scheduleEntity);
								// finishLoad runs only after the header is drawn, with the same
								// page value the request was made with.
								listViewUtil.finishLoad(page);
							}catch(JSONException e){
								e.printStackTrace();
								// A parse failure is shown as an empty state with a parse-error
								// tip.
								listViewUtil.showEmpty(page, "数据解析错误");
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(isFinishing()){
							return;
						}
						listViewUtil.showError(page, error);
					}
				}, TAG);
	}
	
	@Override
	public void handleBlankClick() {
		// A tap on the blank view repeats the first load with page -1.
		getScheduleList(-1);
	}

	@Override
	public void handleRefresh() {
		// Load-more is switched off again before each refresh.
		mListView.setAutoLoadMore(false);
		mListView.setCanLoadMore(false);
		getScheduleList(1);
	}
}
