/*
 * Lets the user pick a product to evaluate from a paged, category-tabbed list, or type a product
 * name, and then opens SkinEvaluateTestActivity in evaluation mode. loadGoods fetches one page for
 * the current categoryId and page. loadType -1 replaces the rows and 0 appends them, and the first
 * non-empty reply also supplies the category tabs. A tab click resets the page and reloads, and
 * reaching the list end advances the page. The choice itself lives in the shared
 * UIApplication.goodsCache and mSkinInputShopName: onCreate clears both and the confirm button
 * checks them.
 */
package com.android.pba.skinsteward;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.adapter.GoodsAdapter3;
import com.android.pba.image.ImageRecycler;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.SkinMainEntity;
import com.android.pba.entity.SkinSelectShopListEntity;
import com.android.pba.entity.SkinShopCategoryEntity;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollListView;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SkinSelectGoodActivity extends BaseFragmentActivity_ implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener{
	
    private final static String TAG = SkinSelectGoodActivity.class.getSimpleName();
	
	private int firstPage = 1;
	
	private int firstPageSize = 10;
	
	/**
	 * 1-based page number sent with each request. onLoadMore raises it, and a failed append lowers
	 * it again.
	 */
	private int page = 1;
	
	/**
	 * Sent as count. The end-of-list test in loadGoods compares against the literal 10, which
	 * equals this value.
	 */
	private int pageSize = 10;
	
	private boolean destroyed = false;
	
	private List<GoodsList> goodsList = new ArrayList<GoodsList>();
	
	/**
	 * Rows the adapter shows. Each replacing load clears them, and each appended page extends
	 * them.
	 */
	private  final List<GoodsList> selectedGoods = new ArrayList<GoodsList>() ;
	
	private GoodsAdapter3 goodsAdapter;
	
	private UnScrollListView buyList;
	
	private LoadMoreListView shopListView;
	
	private LinearLayout searchLayout,loadingLayout;
	
	private LinearLayout tabLayout ,loadMoreLayout;
	
	/**
	 * Null until a tab is clicked, so the first request goes out without a category filter.
	 */
	private String categoryId ;
	
	private EditText goodInput;
	
	private Button selectedCategoryButton;	
	
	/**
	 * While true, the next non-empty response appends its categories, adds tabs and sets it false.
	 * A tab click also sets it false.
	 */
	private boolean firstLoad = true;
	
	private RequestQueue requestQueue;
	
	private	TextView headerName ;
	
	private View selectedCategoryLine,headerView;
	
	private Button selectedGoodButton;
	
	private List<SkinShopCategoryEntity> categories = new ArrayList<SkinShopCategoryEntity>();

	private TextView lastBuyText;

	private SkinMainEntity evaluateEntity;

	private LoadDialog loadingDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_select_good);
		requestQueue = RequestManager.getQueue();
		evaluateEntity = (SkinMainEntity) getIntent().getSerializableExtra("evaluate");
		initHeaderViews();
		initViews();
		// Clears the shared selection from an earlier visit before the first load.
		UIApplication.goodsCache.clear();
		UIApplication.mSkinInputShopName = null;
		// -1 marks a replacing load, and firstLoad is still true, so the category tabs come from
		// this reply.
		loadGoods(-1);
	}

	private void initViews() {
		headerName = (TextView) findViewById(R.id.header_name);
		View sureTextView = findViewById(R.id.sure_text);
		sureTextView.setVisibility(View.GONE);
		searchLayout = (LinearLayout) findViewById(R.id.searLayout_);
		selectedGoodButton = (Button) findViewById(R.id.btn_selected_good);
		selectedGoodButton.setOnClickListener(this);
		goodInput = (EditText) findViewById(R.id.et_input_good);
		shopListView = (LoadMoreListView) findViewById(R.id.shop_content_listView);
		loadingLayout =(LinearLayout) findViewById(R.id.loading_layout);
		shopListView.setCanLoadMore(true);
		shopListView.setAutoLoadMore(true);
		shopListView.setOnLoadListener(this);
		goodsAdapter = new GoodsAdapter3(SkinSelectGoodActivity.this, selectedGoods);
		// headerView must already exist here, which holds because onCreate calls initHeaderViews
		// before initViews. The header is also added before setAdapter.
		shopListView.addHeaderView(headerView);
		shopListView.setAdapter(goodsAdapter);
		findViewById(R.id.back_btn).setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		headerName.setText("选择商品");
		loadingDialog = new LoadDialog(SkinSelectGoodActivity.this);
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(goodsAdapter != null){
			// Redraws the rows each time the screen comes back to the front.
			goodsAdapter.notifyDataSetChanged();
		}
	}



	/**
	 * 初始化头部view
	 */
	private void initHeaderViews() {
		headerView = LayoutInflater.from(this).inflate(R.layout.fragment_upload_up, null);
		tabLayout = (LinearLayout) headerView.findViewById(R.id.tab_linearlayout);
		headerView.findViewById(R.id.last_category_text).setVisibility(View.GONE);
		buyList = (UnScrollListView) headerView.findViewById(R.id.buy_list);
		buyList.setVisibility(View.GONE);
		lastBuyText = (TextView) headerView.findViewById(R.id.last_buy_text);
		lastBuyText.setVisibility(View.GONE);
		loadMoreLayout = (LinearLayout) headerView.findViewById(R.id.load_more_layout);
		loadMoreLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 添加tab
	 */
	private void addCategoryTabs(){
		// Adds one weighted tab per stored category, each 40dp high, and marks the first as
		// selected without loading. The category id is kept on the button tag for
		// CategoryClickListener. firstLoad keeps this to one call, since a second call would add
		// every category again.
		int length = categories.size();
		for(int i = 0;i < length; i++){
			View tabView = LayoutInflater.from(this).inflate(R.layout.upload_good_header, null);
			Button button = (Button) tabView.findViewById(R.id.share_btn);
			View view = tabView.findViewById(R.id.left_line);
			button.setText(categories.get(i).getCategory_name());
			button.setTag(categories.get(i).getCategory_id());
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					ViewUtil.dpToPx(this, 40.0F));
			layoutparams.weight = 1;
			tabLayout.addView(tabView,layoutparams);
			if(i == 0)selectCategory(button, view);
			// Both the tab row and its button get a listener, so a tap on either one reloads.
			tabView.setOnClickListener(new CategoryClickListener(tabView,button,view));
			button.setOnClickListener(new CategoryClickListener(tabView,button,view));
		}
	}
	
	/**
	 * 标题点击监听器，刷新列表数据
	 *
	 */
	class CategoryClickListener implements View.OnClickListener{
		//标题view
		View headerView;
		//标题button
		Button categoryButton;
		//选择的时候底部的线条
		View categoryLine;
		

		public CategoryClickListener(View headerView,Button categoryButton,View categoryLine){
			this.headerView = headerView;
			this.categoryButton = categoryButton;
			this.categoryLine = categoryLine;
		}
		
		@Override
		public void onClick(View v) {
			// Switching category restarts from page 1 and turns loading more back on, which an
			// earlier short or empty page may have turned off. Setting firstLoad to false stops
			// tabs from being added again.
			firstLoad = false;
			page = 1;
			// The tag is the category id set in addCategoryTabs.
			categoryId = categoryButton.getTag().toString();
			Log.i("test", "responserrrrrrrrr222222 = "+ categoryId);
			loadingDialog.show();
			loadGoods(-1);
			selectCategory(categoryButton,categoryLine);
			shopListView.setCanLoadMore(true);
			shopListView.setAutoLoadMore(true);
		}
		
	}
	
	/**
	 * Keeps one tab highlighted: it clears the previous button's selected state and hides its line
	 * before marking the new pair.
	 */
	private void selectCategory(Button button,View line){
		if(selectedCategoryButton != null){
			selectedCategoryButton.setSelected(false);
		}
		button.setSelected(true);
		selectedCategoryButton = button;
		
		if(selectedCategoryLine != null){
			selectedCategoryLine.setVisibility(View.GONE);
		}
		line.setVisibility(View.VISIBLE);
		selectedCategoryLine = line;
	}

	/**
	 * 获取商品列表
	 * @param loadType
	 */
	private void loadGoods(final int loadType) {
		// Builds a GET with an optional category_id plus page and count. Example: tab id 5 on page
		// 2 sends category_id 5, page 2, count 10.
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.beautyshop.example/api/evaluate/list/");
		if(!TextUtils.isEmpty(categoryId)){
			Log.i("test", "category_id = "+ categoryId);
			apiRequest.addParam("category_id", categoryId);
		}
		apiRequest.addParam("page", String.valueOf(page));
		apiRequest.addParam("count", String.valueOf(pageSize));
		StringRequest request = new StringRequest(Method.GET, apiRequest.buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i("test", "responserrrrrrrrr = "+ response);
				loadingDialog.dismiss();
				// A reply that arrives after onDestroy only dismisses the dialog and touches no
				// other views.
				if(!destroyed){
					loadingLayout.setVisibility(View.GONE);
					shopListView.setVisibility(View.VISIBLE);
					// An empty reply to a replacing load clears the rows and stops paging. An
					// empty reply to an appended page only shows the end marker and stops paging,
					// keeping the rows already shown.
					if(VolleyManager.getInstance().isEmptyResponse(response)){
						if(loadType == -1){
							loadingLayout.setVisibility(View.GONE);
							selectedGoods.clear();
							goodsAdapter.notifyDataSetChanged();
							shopListView.setCanLoadMore(false);
							shopListView.setAutoLoadMore(false);
							shopListView.finishLoadMore();
							ToastUtils.showShortToast("该分类没有商品");
						}else{
							shopListView.showNoMore();
							shopListView.setCanLoadMore(false);
							shopListView.setAutoLoadMore(false);
							shopListView.finishLoadMore();
						}
					}else{
						shopListView.setVisibility(View.VISIBLE);
						SkinSelectShopListEntity result = new Gson().fromJson(response, SkinSelectShopListEntity.class);
						if(firstLoad){
							List<SkinShopCategoryEntity> category = result.getCategory_list();
							categories.addAll(category);
							addCategoryTabs();
							firstLoad = false;
						}
						// Rows from this page replace the list when loadType is -1 and are
						// appended when it is 0.
						List<GoodsList> goodsList = result.getGoods_list();
						if(goodsList != null){
							if(loadType == -1){
								selectedGoods.clear();
							}
							selectedGoods.addAll(goodsList);
							if(!goodsList.isEmpty()){
								goodsAdapter.notifyDataSetChanged();
							}

							// Fewer than 10 rows means this was the last page. Example: page 3
							// returns 7 rows, so they are appended and auto-loading stops. Exactly
							// 10 rows keeps it on, and the next page may then come back empty.
							if(goodsList.size() < 10){
								shopListView.setCanLoadMore(false);
								shopListView.setAutoLoadMore(false);
								shopListView.finishLoadMore();
							}
							
						}else{
							ToastUtils.showShortToast("获取数据为空");
						}
					}
					
				}
				

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				if(!destroyed){
					loadingLayout.setVisibility(View.GONE);
					shopListView.setVisibility(View.VISIBLE);
					String alertString = "获取数据失败";
					// error.getErrMsg() text replaces the default message when it is not empty.
					if (!TextUtils.isEmpty(error.getErrMsg())) {
						alertString = error.getErrMsg();
					}
					// A failed first load hides the list without a toast. A failed later page steps
					// the page back, ends the load and shows the toast.
					if(loadType == -1){
						loadingLayout.setVisibility(View.GONE);
						shopListView.setVisibility(View.GONE);
					}else{
						page--;
						shopListView.finishLoadMore();
						ToastUtils.showShortToast(alertString);
					}
				}
			}

		});
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_selected_good:
			// Confirming needs a choice. With nothing cached and no typed name, it shows a prompt
			// and stays. With one cached good plus a typed name, it refuses and stays.
			if(UIApplication.goodsCache.size() == 0 && (goodInput.getText().toString() == null ||  goodInput.getText().toString().equals(""))){
				ToastUtils.showShortToast("请选择或输入一款产品");
				break;
			}else if(UIApplication.goodsCache.size() == 1 && goodInput.getText().toString() != null && !goodInput.getText().toString().equals("")){
				ToastUtils.showShortToast("只能输入1款商品，请重新操作");
				return;
			}
			if(goodInput.getText().toString() != null && !goodInput.getText().toString().equals("")){
				// The typed name is passed on through this shared static field, while picked goods
				// stay in goodsCache.
				UIApplication.mSkinInputShopName = goodInput.getText().toString();
				Log.i("test", "mSkinInputShopName = "+UIApplication.mSkinInputShopName);
			}
			Intent intent = new Intent(SkinSelectGoodActivity.this,SkinEvaluateTestActivity.class);
			intent.putExtra("evaluate", evaluateEntity);
			// "eva" makes SkinEvaluateTestActivity show the evaluation fragment with this entity.
			intent.putExtra("tag", "eva");
			startActivity(intent);
			finish();
			break;
		case R.id.searLayout_:
			Intent searchIntent = new Intent(SkinSelectGoodActivity.this,SkinShopSearchActivity.class);
			searchIntent.putExtra("evaluate", evaluateEntity);
			// Request code 456 is matched in onActivityResult, which finishes this screen whatever
			// the result code.
			startActivityForResult(searchIntent, 456);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 456){
			Logger.logDebug(TAG, "---close self---");
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// With goods cached, a broadcast with this action goes out before the screen closes. With
		// none, it just goes back.
		if(UIApplication.goodsCache.isEmpty()){
			super.onBackPressed();
		}else{
			Intent intent = new Intent();
			intent.setAction("com.upload_good.action");
			sendBroadcast(intent);
			finish();
			super.onBackPressed();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super so later Volley callbacks skip their view work.
		destroyed = true;
		if(goodsAdapter != null){
			new ImageRecycler(goodsAdapter.getImageViews()).recycle();
		}
		
		if(goodsAdapter != null){
			new ImageRecycler(goodsAdapter.getImageViews()).recycle();
		}
		
		System.gc();
		
	}

	@Override
	public void onLoadMore() {
		// Advances first so the request asks for the next page. The error path steps it back.
		page++;
		loadGoods(0);
	}

	
}
