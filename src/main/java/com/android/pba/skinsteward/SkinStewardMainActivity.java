/*
 * Hosts the skin steward main menu: a list of rows plus help and discussion tabs. The rows start
 * as names from a string-array resource and are replaced once the server tag list arrives.
 * loadTags is requested from loadTitles, onCreate and onResume. Its response filters the tags into
 * tabItems, which backs the adapter, and mainItems, which supplies the extras for the screens that
 * row taps open. Row clicks are routed by list position rather than by tag id, so the ordering
 * rules in loadTags decide what each row opens.
 */
package com.android.pba.skinsteward;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.R;
import com.android.pba.activity.SharePlateDetailsActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.SkinMainAdapter;
import com.android.pba.json.RecordParser;
import com.android.pba.entity.SkinMainEntity;
import com.android.pba.entity.SkinMainTagEntity;
import com.android.pba.net.RequestManager;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(18)
public class SkinStewardMainActivity extends BaseFragmentActivity implements
		OnClickListener,  OnItemClickListener{
	private LoadMoreListView listView;
	private SkinMainAdapter adapter;
	/**
	 * Filtered tag entities by position. onItemClick reads them as intent extras, and
	 * saveMaskRemind reads them as well. Both lists are cleared and rebuilt on every successful
	 * tag response.
	 */
	private List<SkinMainEntity> mainItems;
	/**
	 * The list the adapter shows. It is mutated in place, so notifyDataSetChanged is enough to
	 * refresh the rows.
	 */
	private List<SkinMainEntity> tabItems ;
	private String category;
	private RequestQueue requestQueue;
	
	/************************************** 生命周期 **************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_main_v2);
		requestQueue = RequestManager.getQueue();
		tabItems = new ArrayList<SkinMainEntity>();
		mainItems = new ArrayList<SkinMainEntity>();
		initViews();
		loadTags();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadTags();
	}

	private void initViews() {
			listView = (LoadMoreListView) findViewById(R.id.loadMoreListView);
			adapter = new SkinMainAdapter(this, tabItems);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		
		findViewById(R.id.layout_balance_tab_help).setOnClickListener(this);
		findViewById(R.id.layout_balance_tab_discuss).setOnClickListener(this);
		loadTitles();
	}

	private void loadTitles(){
		// Placeholder rows that carry only a tag name until the server tags replace them.
		String[] titles = getResources().getStringArray(R.array.skin_main_title);
		tabItems.clear();
		for (int i = 0; i < titles.length; i++) {
			SkinMainEntity entity = new SkinMainEntity();
			entity.setTag_name(titles[i]);
			tabItems.add(entity);
		}
		adapter.notifyDataSetChanged();
		loadTags();
	}
	private void animateClick(View v) {
		// Shrinks the view to 90% about its centre for 50 ms. No fill-after is set, so the view
		// returns to full size when the animation ends.
		ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(50);//动画持续时间50ms
		v.startAnimation(animation);
	}
	/************************************** 业务 *****************************************************************/
	
	private void loadTags(){
		StringRequest loadBanner = new StringRequest(Method.GET,"http://jifu.skinsteward.example/api/skin/taglist/",new Response.Listener<String>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String response) {//解析数据
				Log.i("skinlog1", "response = " + response);
				// Empty, "[]" and "null" bodies return early, leaving the current rows in place.
				if (TextUtils.isEmpty(response) || response.equals("[]")
						|| response.equals("null")) {
					return;
				}
				SkinMainTagEntity entity = RecordParser.parseSkinMainTag(response);
				if(null != entity){
					mainItems.clear();
					tabItems.clear();
					// Tag 110 goes to position 1, 120 to 2 and 130 to 3, or to the end when
					// fewer entries are present yet. The server order decides this.
					for (int i = 0; i < entity.getTaglist().size(); i++) {
						String id = entity.getTaglist().get(i).getTag_id();
						// Example with server order 10, 80, 110: tabItems becomes [10], then [10,
						// 80], then 110 goes in at min(1, 2) = 1, giving [10, 110, 80].
						if(id.equals("10")||id.equals("80")||id.equals("110")||id.equals("120")||id.equals("130")){
							if(id.equals("110")){
								tabItems.add(Math.min(1, tabItems.size()), entity.getTaglist().get(i));
								
							}else if (id.equals("120")){
								tabItems.add(Math.min(2, tabItems.size()), entity.getTaglist().get(i));
							}else if (id.equals("130")){
								tabItems.add(Math.min(3, tabItems.size()), entity.getTaglist().get(i));
								
							}else{
								tabItems.add(entity.getTaglist().get(i));
								
							}
						}
						
						// mainItems takes a wider set than the tabs (20, 30 and 40 as well). It
						// repositions only 110 and 120; 130 and the others are appended in server
						// order.
						if(id.equals("10")||id.equals("20")||id.equals("30")||id.equals("40")
								||id.equals("80")||id.equals("110")||id.equals("120")||id.equals("130")){
							if(id.equals("110")){
								mainItems.add(Math.min(1, mainItems.size()), entity.getTaglist().get(i));
								
							}else if (id.equals("120")){
								mainItems.add(Math.min(2, mainItems.size()), entity.getTaglist().get(i));
							}else{
								mainItems.add(entity.getTaglist().get(i));
								
							}
							// Runs after each matching entry, so the stored value is finally taken
							// from mainItems index 1 as it stands after the last matching tag.
							saveMaskRemind();
						}
					}
					category = entity.getRunningtask();
					// The adapter is told once, after both lists are complete.
					adapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		requestQueue.add(loadBanner);
	}
	
	private void saveMaskRemind(){
		String maskRemind = null;
		// Stores null when there are fewer than two entries or when entry 1 has no tips.
		if (mainItems.size() > 1
				&& mainItems.get(1).getTips() != null) {
			maskRemind = mainItems.get(1).getTips().getResult_after4();
		}
		UIApplication.mSharePreference.putString("maskremind",maskRemind);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void refreshViewAfterLogin() {
		
	}

	@Override
	public void onClick(View v) {
		// The press animation plays for every click, including ids that the switch ignores.
		animateClick(v);
		switch (v.getId()) {
		case R.id.layout_balance_tab_help:
			Intent helpIntent = new Intent(SkinStewardMainActivity.this,SkinHelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.layout_balance_tab_discuss:
			Intent intentDiscuss = new Intent(this, SharePlateDetailsActivity.class);
			intentDiscuss.putExtra("plateid", "4");
	        startActivity(intentDiscuss);
			break;
		default:
			break;
		}
	}

	/******************************************* 事件回调 ******************************* *******************************/
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        Log.i("skinlog3", "position = "+position);
		// Cases go by raw list position. Position 0 and positions above 5 open nothing.
		switch (position) {
		case 1:
			Intent intent = new Intent(this, SkinEvaluateTestActivity.class);
			// The day test receives mainItems index 0 when it exists. The tag extra is set in
			// every case.
			if (mainItems != null && mainItems.size() > 0) {
				intent.putExtra("dayinfo", mainItems.get(0));
			}
			intent.putExtra("tag", "day");
			startActivity(intent);
        	break;
		case 2:
			Intent intent2 = null;
			if (mainItems != null && mainItems.size() > 1) {
			// A skin_id that is null or "0" opens goods selection. Any other value opens the
			// evaluation test with tag "eva". With fewer than two entries, goods selection opens
			// as well.
			if (mainItems.get(1).getSkin_id() == null
					|| mainItems.get(1).getSkin_id().equals("0")) {
				intent2 = new Intent(SkinStewardMainActivity.this,
						SkinSelectGoodActivity.class);
			}else{
				intent2 = new Intent(SkinStewardMainActivity.this,
						SkinEvaluateTestActivity.class);
				intent2.putExtra("tag", "eva");
			}
                }else{
                	intent2 = new Intent(SkinStewardMainActivity.this,
    						SkinSelectGoodActivity.class);
                }
			
			
                if (mainItems != null && mainItems.size() > 1) {
                	intent2.putExtra("evaluate", mainItems.get(1));
                }
                startActivity(intent2);
			break;
		case 3:
			Intent intent3 = new Intent(SkinStewardMainActivity.this,SkinSquarePostActivity.class);
			startActivity(intent3);
			break;
		case 4:
			Intent intent4 = new Intent(this,SkinTestActivity.class);
			// Needs at least five entries: mask comes from index 3 and mist from index 4, and care
			// from index 5 only when a sixth entry exists.
			if (mainItems != null && mainItems.size() > 4) {
				intent4.putExtra("maskinfo", mainItems.get(3));
				intent4.putExtra("mistinfo", mainItems.get(4));
				if (mainItems.size() > 5) {
					intent4.putExtra("careinfo", mainItems.get(5));
				}
			}
			intent4.putExtra("position", position);
			startActivity(intent4);
			
			break;
		case 5:			
			Intent intentLastShop = new Intent(SkinStewardMainActivity.this, ProductInfoActivity.class);
		    intentLastShop.putExtra("goods_id", "83");
		    startActivity(intentLastShop);
			break;
		default:
			break;
		}
	}
}
