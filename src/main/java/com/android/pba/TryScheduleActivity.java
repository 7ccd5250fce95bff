/*
 * Shows the progress of one try-out application. It reads a tryId extra, requests its schedule,
 * parses one TryScheduleEntity and writes it into a header placed above a list run by
 * LoadMoreCallback. The status line and the share button follow the entity's status and is_share
 * values. The share button opens an upload screen with a preset category. Leaving by the back
 * button or the back key sets the result code to the TRY_SCHEDUL ordinal, 2, before finishing.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.adapter.TryScheduleAdapter;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.TryScheduleEntity;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**   
 * 查看进度页面
 */
public class TryScheduleActivity extends BaseFragmentActivity_ implements LoadMoreCallback.RefreshListener,LoadMoreCallback.BlankClickListener{
	
	public static final String TAG = TryScheduleActivity.class.getSimpleName();
	
	private String tryId;
	private View loadingLayout;
	
	private BlankView blankView;
	private LoadMoreListView listView;
	private List<TryScheduleEntity> entities;
	private BaseAdapter adapter;
	private LoadMoreCallback loader;
	
	private Button backButton;
	private TextView statusText;
	private TextView tipsText;
	private TextView shopNameText;
	private TextView applyTimeText;
	private TextView shareButtonText;
	private ImageView goodsImage;
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		// getStringExtra returns null when the extra is absent; the value is sent as the try_id
		// parameter.
		tryId = getIntent().getStringExtra("tryId");
		
		setContentView(R.layout.activity_try_schedul);
		((TextView)findViewById(R.id.header_name)).setText("查看进度");
		initBackButton();
		
		listView = (LoadMoreListView) findViewById(R.id.listView);
		loadingLayout = findViewById(R.id.loading_layout);
		blankView = (BlankView) findViewById(R.id.blank_view);
		
		// The header is built before loading so that bindEntity's view fields exist when the
		// response arrives.
		View header = createHeader();
		listView.addHeaderView(header);
		
		entities = new ArrayList<TryScheduleEntity>();
		adapter = new TryScheduleAdapter(this, entities);
		listView.setAdapter(adapter);
		
		loader = new LoadMoreCallback();
		loader.setListView(listView);
		loader.setAdapter(adapter);
		loader.setEntities(entities);
		loader.setLoadingView(loadingLayout);
		loader.setBlankView(blankView);
		loader.setRefreshListener(this);
		loader.setBlankClickListener(this);
		loader.setRefreshEnabled(false);
		loader.start();
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		listView.setClickable(false);
		
		listView.setDividerHeight(0);
		
		blankView.setTipText("暂无试用内容");
		blankView.setActionText("请点此刷新");
		
		// -1 marks the first load, as in handleBlankClick; handleRefresh passes 1.
		loadSchedule(-1);
		
	}
	
	private View createHeader(){
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_try_schedule, null);
		goodsImage = (ImageView) view.findViewById(R.id.image_shop);
		statusText = (TextView) view.findViewById(R.id.txt_status);
		tipsText = (TextView) view.findViewById(R.id.txt_tips);
		shopNameText = (TextView) view.findViewById(R.id.txt_shop_name);
		applyTimeText = (TextView) view.findViewById(R.id.txt_apply_time);
		shareButtonText = (TextView) view.findViewById(R.id.view_select);
		
		DensityUtil.adjustImageSize(goodsImage);
		return view;
	}
	
	private void bindEntity(final TryScheduleEntity entity){
		// Status is parsed from a decimal string: 0 is pending review and 1 is rejected, while 2
		// and 3 are both approved. Any other value hides the share button.
		switch (Integer.valueOf(entity.getStatus())) {
		case 0:
			statusText.setText("我的审核状态：  待审核");
			shareButtonText.setVisibility(View.GONE);
			break;
		case 1:
			statusText.setText("我的审核状态：  审核未通过");
			shareButtonText.setVisibility(View.GONE);
			break;
		case 2:
		case 3:
			statusText.setText("我的审核状态：  审核通过");
			// is_share 1 shows a disabled submitted label and 0 a clickable submit button; any
			// other value leaves the button as it was.
			int share = Integer.valueOf(entity.getIs_share());
			if(share == 1){
				shareButtonText.setText("已提交试用分享");
				shareButtonText.setClickable(false);
				shareButtonText.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
				shareButtonText.setVisibility(View.VISIBLE);
			}else if(share == 0){
				shareButtonText.setText("提交试用分享");
				shareButtonText.setBackgroundResource(R.drawable.pink_bg_selector);
				shareButtonText.setVisibility(View.VISIBLE);
				shareButtonText.setClickable(true);
				shareButtonText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context , UpLoadActivity.class);
						// The category id and name come from the entity and isAbleSelect is false,
						// so the upload screen receives a preset category.
						ShareCategory category = new ShareCategory();
						category.setCategory_id(entity.getShare_category_id());
						category.setCategory_name(entity.getShare_category_name());
						Bundle bundle = new Bundle();
						bundle.putSerializable("category", category);
						intent.putExtra("isAbleSelect", false);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
			}
			break;
		default:
			shareButtonText.setVisibility(View.GONE);
			break;
		}
		// apply_time holds seconds; for example "0" formats as 1970-01-01   00:00 in a UTC default
		// zone, keeping the pattern's three spaces.
		applyTimeText.setText("申请时间：  "+formatTime(entity.getApply_time(), "yyyy-MM-dd   HH:mm"));
		tipsText.setText(entity.getTips());
		shopNameText.setText("试用商品："+"  "+entity.getGoods_name());
		UIApplication.imageLoader.displayImage(entity.getGoods_picture(), goodsImage, UIApplication.longDefaultDisplayOptions, new ImageOptions(1 , null));
	}
	
	//字符串转日期
	public String formatTime(String date,String format){
		// Seconds times 1000 become milliseconds, formatted with the default locale and time zone.
		// A null or non-numeric input makes parseLong throw NumberFormatException.
		Long time = Long.parseLong(date);
		time = time * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date dt = new Date(time);
        String dateFormat = sdf.format(dt);
        return dateFormat;  
    }
	
	/**
	 * 初始化返回按钮
	 */
	private void initBackButton(){
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View view) {
				// Result 2 is the value TryContentActivity.onActivityResult checks before
				// reloading its item.
				setResult(TryContentActivity.TryActivityCode.TRY_SCHEDUL.ordinal());
				LogUtil.i(TAG, "---------"+TryContentActivity.TryActivityCode.TRY_SCHEDUL.ordinal());
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed here; other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Same result code as the back button, so both ways out report identically.
			setResult(TryContentActivity.TryActivityCode.TRY_SCHEDUL.ordinal());
			LogUtil.i(TAG, "----onKeyDown-----"+TryContentActivity.TryActivityCode.TRY_SCHEDUL.ordinal());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 加载数据
	 */
	private void loadSchedule(final int action) {
		RequestQueue queue = RequestManager.getInstance();

		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.shop.example/api/trycenter/schedule/");
		apiRequest.addParam("try_id", tryId);

		StringRequest stringRequest = new StringRequest(apiRequest.build(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// An empty response ends the load with the no-more-data message and leaves the
				// header untouched.
				if (ApiRequest.isEmptyResponse(response)) {
					loader.finishLoad(action, "暂时无更多数据");
				} else {
					
					try {
						TryScheduleEntity entity = JsonParser.parseSchedule(response);
						// Binding comes before finishLoad, so the header already shows the new
						// data when loading ends.
						bindEntity(entity);
						loader.finishLoad(action);
					} catch (JSONException e) {
						e.printStackTrace();
						loader.finishLoad(action, "数据解析错误");
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.i(TAG, "doGetGoodsInfo:--");
				// Network errors are handed to the loader with the action unchanged.
				loader.finishLoad(action, error);
			}
		});
		queue.add(stringRequest);
	}
	
	@Override
	public void handleBlankClick() {
		loadSchedule(-1);
	}

	@Override
	public void handleRefresh() {
		// Load-more is switched off again before each refresh, matching onCreate.
		listView.setAutoLoadMore(false);
		listView.setCanLoadMore(false);
		loadSchedule(1);
	}
	
}
