/*
 * Shows one person's body-composition record and a server-written analysis of it. onCreate reads
 * the peopleId extra and, when it is non-empty, requests one record by GET. The reply is parsed
 * with Gson, and combineDataShow turns the record into eight tiles in mList, the same list the
 * grid adapter holds. combineDataShow then posts the same values to the analyse endpoint and puts
 * the raw reply in the analysis text. The loading view stays up until a GET callback hides it.
 * Tabs open this person's measurement history, and open the diary and task screens only for the
 * main account.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.UnScrollGridView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 分析报告
 */
public class BalanceAnalysisReportActivity extends BaseFragmentActivity_ implements View.OnClickListener {
	private UnScrollGridView gridView;
	/**
	 * Same list instance the adapter reads, so combineDataShow only has to add items and call
	 * notifyDataSetChanged.
	 */
	private List<BalanceAnalysisShowEntity> mList = new ArrayList<BalanceAnalysisShowEntity>();
	private BalanceAnalysisAdapter adapter;
	private BlankView blankView;		//数据异常时的视图
	private TextView testTextView;	//测量时间
	private TextView analysisTextView;	//分析
	private View loadingView;	//加载的页面
	private String peopleId;
    /**
     * Gates the diary and task tabs. It is read only when a person id is present, so it stays
     * false otherwise.
     */
    private boolean isMainPeople=false;				//是否是主账户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_balance_analysis_report);
		// Both helpers look up views, so they must follow setContentView. They must also come
		// before the request, because its callbacks use the loading, blank and grid views.
		initTitle();
		init();
		peopleId=getIntent().getStringExtra("peopleId");
		// With no person id nothing is requested, so the loading view shown by init stays visible.
		if(!TextUtils.isEmpty(peopleId)){
			doGetDataRecord(peopleId);
			isMainPeople=getIntent().getBooleanExtra("isMainPeople",false);
		}
	}
	//初始化头视图
	private void initTitle(){
		((TextView)findViewById(R.id.txt_title)).setText("分析报告");
		findViewById(R.id.txt_back).setOnClickListener(this);
		TextView tipTextView=(TextView)findViewById(R.id.txt_tip);
		tipTextView.setOnClickListener(this);
		tipTextView.setText("目标");
		tipTextView.setTextColor(Color.WHITE);
		tipTextView.setCompoundDrawables(null, null, null, null);
		// Hidden with INVISIBLE, so tapping cannot reach the target branch in onClick until
		// something makes this view visible again.
		tipTextView.setVisibility(View.INVISIBLE);
	}
	private void init(){
		gridView=(UnScrollGridView) findViewById(R.id.unGridView);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter=new BalanceAnalysisAdapter(this, mList);
		// Four columns match the adapter, which hides the divider of every fourth tile.
		gridView.setNumColumns(4);
		gridView.setAdapter(adapter);
		findViewById(R.id.layout_tab1).setOnClickListener(this);
		findViewById(R.id.layout_tab2).setOnClickListener(this);
		findViewById(R.id.layout_tab3).setOnClickListener(this);
		testTextView=(TextView) findViewById(R.id.txt_time);
		analysisTextView=(TextView) findViewById(R.id.txt_analysis);
		blankView=(BlankView) findViewById(R.id.blank_view);
		// The blank view appears only on a GET error; either GET callback hides the loading view.
		blankView.setVisibility(View.GONE);
		blankView.setTipText("数据异常");
		loadingView=findViewById(R.id.loading_layout);
		loadingView.setVisibility(View.VISIBLE);
	}
	//将获取到的数据转化为界面要显示的数据
	private void combineDataShow(BalanceAnalyEntity data){
		//--------第一个体重-------
		BalanceAnalysisShowEntity one=new BalanceAnalysisShowEntity();
		one.setName("体重");
		one.setUnit("kg");
		one.setValue(data.getRecord_weight());
		mList.add(one);
		//----------脂肪率--------
		BalanceAnalysisShowEntity two=new BalanceAnalysisShowEntity();
		two.setName("脂肪率");
		two.setUnit("%");
		two.setValue(data.getRecord_fat());
		mList.add(two);
		//-----------基础代谢--------
		BalanceAnalysisShowEntity three=new BalanceAnalysisShowEntity();
		three.setName("基础代谢");
		three.setUnit("大卡");
		three.setValue(data.getRecord_bmr());
		mList.add(three);
		//-----------水分--------
		BalanceAnalysisShowEntity four=new BalanceAnalysisShowEntity();
		four.setName("水含量");
		four.setUnit("%");
		four.setValue(data.getRecord_water());
		mList.add(four);
		//------------bmi--------
		BalanceAnalysisShowEntity five=new BalanceAnalysisShowEntity();
		five.setName("BMI");
		five.setUnit("");
		five.setValue(data.getRecord_bmi());
		mList.add(five);
		//-------------身体年龄-------
		BalanceAnalysisShowEntity six=new BalanceAnalysisShowEntity();
		six.setName("身体年龄");
		// No unit is set here; the adapter shows a null or empty unit as blank.
		six.setValue(data.getRecord_age());
		mList.add(six);
		//------------肌肉率-------
		BalanceAnalysisShowEntity seven=new BalanceAnalysisShowEntity();
		seven.setName("肌肉率");
		seven.setUnit("%");
		seven.setValue(data.getRecord_muscle());
		mList.add(seven);
		//-------------骨量------
		BalanceAnalysisShowEntity eight=new BalanceAnalysisShowEntity();
		eight.setName("骨量");
		eight.setUnit("%");
		eight.setValue(data.getRecord_bone());
		mList.add(eight);
		// One notify after all eight adds refreshes the grid once.
		adapter.notifyDataSetChanged();
		SimpleDateFormat timeFormat=new SimpleDateFormat("yyyy/MM/dd",Locale.CHINA);
		// day_time holds seconds. For "1500000000" the long multiply gives 1500000000000 ms, which
		// an int multiply would overflow. Integer.valueOf throws for a null or non-numeric value.
		Date time=new Date(Integer.valueOf(data.getDay_time())*1000L);
		testTextView.setText("测量时间： "+timeFormat.format(time));
		// The analyse request is started only from here, so it always follows a successful record
		// fetch and sends the same eight values.
		BalanceMeasureEntity value=new BalanceMeasureEntity();
		value.setAge(data.getRecord_age());
		value.setBmi(data.getRecord_bmi());
		value.setBmr(data.getRecord_bmr());
		value.setBone(data.getRecord_bone());
		value.setFat(data.getRecord_fat());
		value.setMuscle(data.getRecord_muscle());
		value.setWater(data.getRecord_water());
		value.setWeight(data.getRecord_weight());
		doPostDataMesureAnalsy(peopleId,value);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_tip://目标
			Intent intent=new Intent(this,BalanceTargetActivity.class);
			// Reads the extra again instead of using peopleId; both come from the same intent.
			intent.putExtra("peopleId",getIntent().getStringExtra("peopleId"));
			startActivity(intent);
			break;

		case R.id.layout_tab1:
			//-----------测量历史--------
			Intent intent1=new Intent(this,BalanceHistoryActivity.class);
			intent1.putExtra("peopleId",peopleId);
			startActivity(intent1);
			break;
			
		case R.id.layout_tab2:
			//------------日记本-------
            if(isMainPeople){
				Intent intent2=new Intent(this,BalanceMoodListActivity.class);
				startActivity(intent2);
			}else{
				ToastUtils.showShortToast("不可以偷看主账户的日记本咯");
			}
			break;
			
		case R.id.layout_tab3:
			//-------------任务---------
            if(isMainPeople){
				Intent intent3=new Intent(this,BalanceTaskActivity.class);
				startActivity(intent3);
			}else{
				ToastUtils.showShortToast("亲爱的，只有主账户才有任务咯！");
			}
			break;

		default:
			break;
		}
		
	}
	/**
	 * Renders each BalanceAnalysisShowEntity as a tile with name, value, unit and a divider.
	 */
	class BalanceAnalysisAdapter extends BaseAdapter{
		
		
		List<BalanceAnalysisShowEntity> items;
		private Context context;
		
		public BalanceAnalysisAdapter(Context context,List<BalanceAnalysisShowEntity> items){
			this.items=items;
			this.context=context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BalanceAnalysisViewHolder holder=null;
			// On first use the tile is inflated and its child views are cached in the tag;
			// recycled views reuse the cached holder.
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.adapter_balance_analysis, null);
				holder=new BalanceAnalysisViewHolder();
				holder.nameView=(TextView) convertView.findViewById(R.id.txt_name);
				holder.infoView=(TextView) convertView.findViewById(R.id.txt_info);
				holder.lineView = convertView.findViewById(R.id.view_line);
				holder.unitView=(TextView) convertView.findViewById(R.id.txt_unit);
				convertView.setTag(holder);
			}else{
				holder=(BalanceAnalysisViewHolder) convertView.getTag();
			}
			//隐藏虚线
			if((position+1)%4==0){
				holder.lineView.setVisibility(View.INVISIBLE);
			}else{
				holder.lineView.setVisibility(View.VISIBLE);
			}
			BalanceAnalysisShowEntity showInfo=items.get(position);
			holder.nameView.setText(showInfo.getName());	//名称
			holder.infoView.setText(showInfo.getValue());	//数据
			// A null or empty unit is written as an empty string, so a recycled tile drops its
			// previous unit.
			if(TextUtils.isEmpty(showInfo.getUnit())){
				holder.unitView.setText("");
			}else{
				holder.unitView.setText(showInfo.getUnit());
			}
			
			return convertView;
		}
		class BalanceAnalysisViewHolder{
			private TextView nameView;
			private TextView infoView;//测量数据
			private TextView unitView;	//单位
			private View lineView;		//虚线
		}
		
	}
	//----------获取体脂测量历史记录----------
		private void doGetDataRecord(final String people_id){
			RequestQueue queue=RequestManager.getQueue();
			String URL="http://scale-service.example:8002/api/record/list";
			ApiRequest apiRequest=ApiRequest.getInstance();		//此处用get
			apiRequest.setUrl(URL);
			apiRequest.addParam("people_id", people_id);
			apiRequest.addParam("page", "1");
			apiRequest.addParam("count", "1");
			StringRequest request=new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Hidden first so it goes away on both the empty path and the data path.
					loadingView.setVisibility(View.GONE);
					if(VolleyManager.getInstance().isEmptyResponse(response)){
						Logger.logDebug("BaseFragmentActivity_", "data is empty");
						// An empty reply shows the none image rather than the blank view, which is
						// kept for errors.
						findViewById(R.id.imageView_none).setVisibility(View.VISIBLE);
					}else{
						Gson gson = new Gson();
						// The TypeToken keeps the List element type for Gson; get(0) needs at
						// least one element in the parsed list.
						List<BalanceAnalyEntity> tempArrayList = gson.fromJson(response, new TypeToken<List<BalanceAnalyEntity>>(){}.getType());
						combineDataShow(tempArrayList.get(0));
					}
					
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					Logger.logDebug("BaseFragmentActivity_", "error get data");
					loadingView.setVisibility(View.GONE);
					blankView.setVisibility(View.VISIBLE);
				}
			});
			queue.add(request);
			
		}
		
		/**
		 * POST to the analyse endpoint. Volley sends the map from getParams as the form body, and
		 * the reply text is shown unchanged.
		 */
		private void doPostDataMesureAnalsy(final String people_id,final BalanceMeasureEntity value){
			RequestQueue queue=RequestManager.getQueue();
			String URL="https://scale-service.example:8002/api/record/analyse";
			StringRequest stringRequest=new StringRequest(Request.Method.POST, URL,new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					analysisTextView.setText(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A toast appears only when the error carries a message; otherwise a failure
					// leaves the analysis text unchanged.
					if(!TextUtils.isEmpty(error.getErrMsg())){
						ToastUtils.showShortToast(error.getErrMsg());
					}
				}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("people_id", people_id);
					params.put("record_weight", value.getWeight());
					params.put("record_bmi", value.getBmi());
					params.put("record_bmr", value.getBmr());
					params.put("record_water", value.getWater());
					params.put("record_fat", value.getFat());
					params.put("record_age", value.getAge());
					params.put("record_muscle", value.getMuscle());
					params.put("record_bone", value.getBone());
					return params;
				}
			};
			queue.add(stringRequest);
		}
}
