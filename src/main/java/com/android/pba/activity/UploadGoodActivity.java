/*
 * Lets the user pick goods from two lists: a paged "last bought" list shown in a header above the
 * main list, and the main list of goods for the category tab that is selected. onCreate builds the
 * header first, which starts the last-bought and category requests, and then the main list that
 * the header is attached to. The category response sets category_id, draws one tab per category
 * and starts the first goods load. A tab click resets contentPage and reloads, and reaching the
 * end of the list loads the next page. The confirm button, the toolbar navigation and back with a
 * non-empty UIApplication.mSelectGoods all send the "com.upload_good.action" broadcast and finish.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.UplodGoodAdapter;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.MerchantTypeEntity;
import com.android.pba.entity.UploadGoodEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadGoodActivity extends PBABaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {

	/**
	 * Request code for the search screen; onActivityResult closes this screen whenever that
	 * request returns.
	 */
	public static final int RESULT_ACION = 456;
	private static final String TAG = UploadGoodActivity.class.getSimpleName();

	// 顶部搜索
	private LinearLayout mSearchLayout;
	// 确认按钮
	private Button mSelectButton;
	// 最后一次选中的按钮
	private Button mLastButton;
	// 最后一次显示的布局
	private View mLastView;
	// 列表
	private LoadMoreListView mListView;
	// 加载对话框
	private LoadDialog mDialog;
	// 头布局
	private View mHeadView;
	// 顶部Tab
	private LinearLayout mTabLayout;
	// 最后购买列表
	private UnScrollListView mLastBuyListView;
	// 加载更多布局
	private LinearLayout mLoadMoreLayout;
	// 加载布局
	private LinearLayout mLoadLayout;

	// 最后购买标题
	private TextView mLastBuyTextView;

	// 默认商品类别id
	private String category_id;
	// 最后购买的当前页
	private int page = 1;
	// 最后购买每个页面的个数
	private int count = 5;
	// 商品的当前页
	private int contentPage = 1;
	// 商品每个页面的个数
	private int contentCount = 10;

	/**
	 * Adapter for the last-bought list over gls, while goodAdapter below serves the main list over
	 * goodLists.
	 */
	private UplodGoodAdapter adapter;
	// 商品列表
	private UplodGoodAdapter goodAdapter;

	// 最后购买的list
	private List<GoodsList> gls = new ArrayList<GoodsList>();
	// 下面的商品列表
	private final List<GoodsList> goodLists = new ArrayList<GoodsList>();
	// 商户类型列表
	private List<MerchantTypeEntity> mtes = new ArrayList<MerchantTypeEntity>();

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_good);

		// Must run before initView, because initView attaches mHeadView as the list header; the
		// header's request callbacks also use mLoadLayout and mDialog, which initView assigns.
		intiHeadView();
		initView();
	}

	private void initView() {

		this.initToolbar("选择商品");
		mSearchLayout = (LinearLayout) findViewById(R.id.searLayout_);
		// 确认选择按钮
		mSelectButton = (Button) findViewById(R.id.btn_selected_good);
		mSelectButton.setOnClickListener(this);

		mListView = (LoadMoreListView) findViewById(R.id.shop_content_listView);
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		// Paging starts on; doGetGoodsList turns it off after a short or empty page, and a tab
		// click turns it back on.
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setOnLoadListener(this);
		goodAdapter = new UplodGoodAdapter(this, goodLists);
		mListView.addHeaderView(mHeadView);
		mListView.setAdapter(goodAdapter);

		mSearchLayout.setOnClickListener(this);
		mDialog = new LoadDialog(this);
		
		// Unlike onBackPressed, the toolbar arrow always sends the broadcast and finishes, even
		// when nothing is selected.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setAction("com.upload_good.action");
				sendBroadcast(intent);
				finish();
				
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// refreshButtonNums already notifies both adapters, so the two checks below repeat that
		// refresh each time the screen resumes.
		refreshButtonNums();
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if (goodAdapter != null) {
			goodAdapter.notifyDataSetChanged();
		}

	}

	private void intiHeadView() {
		// Inflated without a parent and later added as the list header.
		mHeadView = LayoutInflater.from(this).inflate(R.layout.fragment_upload_up, null);
		mTabLayout = (LinearLayout) mHeadView.findViewById(R.id.tab_linearlayout);
		mLastBuyListView = (UnScrollListView) mHeadView.findViewById(R.id.buy_list);
		mLastBuyTextView = (TextView) mHeadView.findViewById(R.id.last_buy_text);
		mLoadMoreLayout = (LinearLayout) mHeadView.findViewById(R.id.load_more_layout);
		mHeadView.findViewById(R.id.foot_layout).setOnClickListener(this);
		mHeadView.findViewById(R.id.footer_more_text).setOnClickListener(this);
		// Stays hidden until doGetLastBuy finds that the server reports more items than gls holds.
		mLoadMoreLayout.setVisibility(View.GONE);
		adapter = new UplodGoodAdapter(this, gls);
		mLastBuyListView.setAdapter(adapter);
		// 最后购买
		doGetLastBuy(-1);

		// 商户分类
		doGetMerchantType();
	}

	/**
	 * 商户分类列表
	 */
	private void doGetMerchantType() {

		Map<String, String> map = new HashMap<String, String>();
		// Fetches the category list with parent_id fixed to 0.
		map.put("parent_id", String.valueOf(0));

		VolleyManager.getInstance().getWithParams("http://app.goods-app.example/api/goods/categorylist/", map, new ResponseListener<String>() {

			@Override
			public void onResponse(String re) {
				if (isFinishing() || VolleyManager.getInstance().isEmptyResponse(re)) {
					return;
				}
				Type typeClass = new TypeToken<List<MerchantTypeEntity>>() {
				}.getType();
				List<MerchantTypeEntity> result = new Gson().fromJson(re, typeClass);
				// Categories are appended, not replaced. The first entry's id becomes the default
				// category only if it is present and not empty; otherwise category_id stays unset
				// and doGetGoodsList stops with a toast.
				mtes.addAll(result);

				if (!mtes.isEmpty() && mtes.get(0) != null && !TextUtils.isEmpty(mtes.get(0).getCategory_id())) {
					category_id = mtes.get(0).getCategory_id();
				}
				drawHeadeTab();

				// The first goods load waits for this response because it needs category_id.
				doGetGoodsList(-1);
			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if (isFinishing()) {
					return;
				}
				// On failure no tabs are drawn and no goods request is made.
				mLoadLayout.setVisibility(View.GONE);
				ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "获取数据失败" : error.getErrMsg());
			}
		},"UploadGoodActivity_doGetMerchantType");
		this.addVolleyTag("UploadGoodActivity_doGetMerchantType");
	}

	/**
	 * 顶部使用Tab
	 */
	private void drawHeadeTab() {
		// Each category gets one inflated tab with weight 1, so the tabs share the row width
		// equally, at a height of 40dp converted to pixels.
		int length = mtes.size();
		for (int i = 0; i < length; i++) {
			View itemView = LayoutInflater.from(this).inflate(R.layout.upload_good_header, null);
			Button tabButton = (Button) itemView.findViewById(R.id.share_btn);
			View leftLine = itemView.findViewById(R.id.left_line);
			
			tabButton.setText(mtes.get(i).getCategory_name());
			// The tag carries the category id that TabClickListener reads back on click.
			tabButton.setTag(mtes.get(i).getCategory_id());
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(this, 40.0F));
			layoutParams.weight = 1f;
			mTabLayout.addView(itemView, layoutParams);
			
			if (i == 0) {
				// 默认第一个按钮为选中状态
				setSelecter4Tab(tabButton, leftLine);
			}
			
			// Both the whole item and its button get a listener, so a click on either selects the
			// tab.
			itemView.setOnClickListener(new TabClickListener(itemView, tabButton, leftLine));
			tabButton.setOnClickListener(new TabClickListener(itemView, tabButton, leftLine));

		}
	}

	/**
	 * 设置被选择Tab的选中样式
	 * 
	 * @param curButton
	 *            当前点击按钮子按钮
	 * @param leftLine
	 *            当前点击按钮的左侧分割线
	 */
	private void setSelecter4Tab(Button curButton, View leftLine) {
		// Keeps exactly one tab selected and one left line visible by undoing the previously
		// remembered pair before storing the new one.
		if (mLastButton != null) {
			mLastButton.setSelected(false);
		}
		curButton.setSelected(true);
		mLastButton = curButton;
		if (mLastView != null) {
			mLastView.setVisibility(View.GONE);
		}
		leftLine.setVisibility(View.VISIBLE);
		mLastView = leftLine;
	}

	/**
	 * 最后购买
	 * 
	 * @param flag
	 *            -1 为首次加载
	 */
	private void doGetLastBuy(final int flag) {

		// onClick advances page before a later call, and a failed later call moves it back.
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(page));
		map.put("count", String.valueOf(count));

		VolleyManager.getInstance().getSigned("http://app.goods-app.example/api/member/havepaygoods/v/2/", map, new ResponseListener<String>() {
			@Override
			public void onResponse(String re) {
                Logger.logError("devlog", "re == " + re);
				if (isFinishing()) {
					return;
				}
				// An empty reply on the first load hides the whole last-bought section: title,
				// list and the first and second views. On later pages it only ends loading.
				if (VolleyManager.getInstance().isEmptyResponse(re)) {
					if (flag == -1) {
						// 为空，则隐藏最后购买栏目
						mLastBuyTextView.setVisibility(View.GONE);
						mLastBuyListView.setVisibility(View.GONE);
						mHeadView.findViewById(R.id.first).setVisibility(View.GONE);
						mHeadView.findViewById(R.id.second).setVisibility(View.GONE);
					}
					return;
				}
				UploadGoodEntity goodEntity = new Gson().fromJson(re, UploadGoodEntity.class);
				List<GoodsList> result = goodEntity.getListdata();
				if (result == null || result.isEmpty()) {
					if (flag != -1)
						return;
					// 为空，则隐藏最后购买栏目
					mLastBuyTextView.setVisibility(View.GONE);
					mLastBuyListView.setVisibility(View.GONE);
					mHeadView.findViewById(R.id.first).setVisibility(View.GONE);
					mHeadView.findViewById(R.id.second).setVisibility(View.GONE);
					return;
				}
				Logger.logError(TAG, "get data by request === " + result.size() + "/" + goodEntity.getCount());
				mLastBuyTextView.setVisibility(View.VISIBLE);
				mLastBuyListView.setVisibility(View.VISIBLE);
				mHeadView.findViewById(R.id.first).setVisibility(View.VISIBLE);
				mHeadView.findViewById(R.id.second).setVisibility(View.VISIBLE);

				// 添加到gls集合中，最后购买集合
				gls.addAll(result);
				adapter.notifyDataSetChanged();
				// The footer stays while the server total exceeds what is loaded; for example, a
				// total of 12 with 5 loaded gives 7, so it is shown, and with 12 loaded it hides.
				if (goodEntity.getCount() - gls.size() > 0) {
					mLoadMoreLayout.setVisibility(View.VISIBLE);
				} else {
					mLoadMoreLayout.setVisibility(View.GONE);
				}
			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				// A failed first load stays silent. A failed later page rolls page back, so the
				// next tap asks for the same page again.
				if (isFinishing() || flag == -1)
					return;
				page--;
				ToastUtils.showShortToast((error == null || TextUtils.isEmpty(error.getErrMsg())) ? "获取数据失败" : error.getErrMsg());
			}
		},"UploadGoodActivity_doGetLastBuy");
		this.addVolleyTag("UploadGoodActivity_doGetLastBuy");
	}

	/**
	 * 获取商品列表
	 * 
	 * @param flag
	 *            -1 为首次加载
	 */
	private void doGetGoodsList(final int flag) {

		// Without a category no request is sent, and the list is shown as it is, with a toast.
		if (TextUtils.isEmpty(category_id)) {
			mLoadLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			ToastUtils.showShortToast("类别数据为空");
			return;
		}
		// Captures the category at send time; both callbacks drop a reply whose category is no
		// longer selected, so a slow reply for a tab the user has left cannot overwrite the new
		// tab's goods.
		final String requestCategoryId = category_id;
		Map<String, String> map = new HashMap<String, String>();
		map.put("category_id", category_id);
		map.put("page", String.valueOf(contentPage));
		map.put("count", String.valueOf(contentCount));

		VolleyManager.getInstance().getWithParams("http://app.goods-app.example/api/goods/list/", map, new ResponseListener<String>() {

			@Override
			public void onResponse(String re) {
				if (!requestCategoryId.equals(category_id)) return;
				mDialog.dismiss();
				if (isFinishing()) {
					return;
				}
				mLoadLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// An empty reply on a first load clears the list and turns paging off; on a later
				// page it marks the end of the data.
				if (VolleyManager.getInstance().isEmptyResponse(re)) {
					
					
					if (flag == -1) {
						mLoadLayout.setVisibility(View.GONE);
						// 清除数据
						goodLists.clear();
						goodAdapter.notifyDataSetChanged();
						mListView.setCanLoadMore(false);
						mListView.setAutoLoadMore(false);
						mListView.removeFooterView();
						
						ToastUtils.showShortToast("该分类没有商品");

					} else {
						// 这里设置所有数据已经加载完成
						mListView.onRefreshComplete();
						mListView.setCanLoadMore(false);
						mListView.setAutoLoadMore(false);
						mListView.removeFooterView();
					}
					return;
				}

				mListView.setVisibility(View.VISIBLE);
				Type typeClass = new TypeToken<List<GoodsList>>() {
				}.getType();
				List<GoodsList> result = new Gson().fromJson(re, typeClass);
				if (result == null) {
					ToastUtils.showShortToast("获取数据为空");
					return;
				}
				// 首次加载时清空原有数据
				if (flag == -1) {
					goodLists.clear();
				}
				goodLists.addAll(result);
				// On a first load the list was just cleared, so it is refreshed even when the new
				// page is empty.
				if (flag == -1 || !result.isEmpty()) {
					goodAdapter.notifyDataSetChanged();
				}

				// 判断数据是否加载完毕
				if (result.size() < 10) {
					// 这里设置所有数据已经加载完成
					mListView.setCanLoadMore(false);
					// The limit of 10 matches contentCount: a page of 7 turns paging off, and a
					// full page of 10 keeps it on, so an exact multiple ends with one more request
					// that takes the empty-reply branch.
					mListView.setAutoLoadMore(false);
					mListView.removeFooterView();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (!requestCategoryId.equals(category_id)) return;
				mDialog.dismiss();
				if (isFinishing()) {
					return;
				}
				mLoadLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				String errorInfo = "获取数据失败";
				if (!TextUtils.isEmpty(error.getErrMsg())) {
					errorInfo = error.getErrMsg();
				}
				// A failed first load of a category keeps the list, whose header holds the category
				// tabs, and shows the error. A failed later page also rolls the page back.
				if (flag == -1) {
					mLoadLayout.setVisibility(View.GONE);
					ToastUtils.showShortToast(errorInfo);
				} else {
					// For example, if page 3 fails, contentPage goes back to 2, and the next
					// onLoadMore asks for page 3 again.
					contentPage--;
					mListView.onLoadMoreComplete();
					ToastUtils.showShortToast(errorInfo);
				}
			}
		},"UploadGoodActivity_doGetGoodsList");
		this.addVolleyTag("UploadGoodActivity_doGetGoodsList");
	}

	@Override
	public void onClick(View v) {
		// The confirm button broadcasts and finishes, the search bar opens the search screen with
		// RESULT_ACION, and both footer views ask for the next last-bought page with flag 0 so
		// that errors roll the page back.
		switch (v.getId()) {
		case R.id.btn_selected_good:

			Intent intent = new Intent();
			intent.setAction("com.upload_good.action");
			sendBroadcast(intent);
			finish();
			break;

		case R.id.searLayout_:
			Intent intentSearch = new Intent(this, UpLoadSearchActivity.class);
			startActivityForResult(intentSearch, RESULT_ACION);
			break;

		case R.id.foot_layout:
		case R.id.footer_more_text:

			page++;
			doGetLastBuy(0);

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked, so a cancelled search also closes this screen.
		if (requestCode == RESULT_ACION) {
			// 关闭自身
			Logger.logError(TAG, "---close self---");
			finish();
		}
	}

	@Override
	public void onBackPressed() {

		// With nothing selected this is a normal back; otherwise the broadcast is sent first.
		if (UIApplication.mSelectGoods.isEmpty()) {
			super.onBackPressed();
		} else {
			Intent intent = new Intent();
			intent.setAction("com.upload_good.action");
			sendBroadcast(intent);
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * 刷新按钮数字
	 */
	public void refreshButtonNums() {
		// The label shows the selection count, for example "确定选择(3)" for three selected goods, and
		// the adapters are refreshed to match.
		if (UIApplication.mSelectGoods.size() == 0) {
			mSelectButton.setText("确定选择");
		} else {
			mSelectButton.setText("确定选择" + "(" + UIApplication.mSelectGoods.size() + ")");
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if (goodAdapter != null) {
			goodAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Holds one tab's views so that a click can restyle that tab and read its category id from the
	 * button tag.
	 */
	class TabClickListener implements View.OnClickListener {
		View itemView;
		Button tabButton;
		View leftLine;

		public TabClickListener(View itemView, Button tabButton, View leftLine) {
			this.itemView = itemView;
			this.tabButton = tabButton;
			this.leftLine = leftLine;
		}

		@Override
		public void onClick(View v) {
			// 点击Tab的回调
			// 重置商品页码为1
			contentPage = 1;

			// The tag was set from the category id in drawHeadeTab.
			category_id = tabButton.getTag().toString();
			Logger.logError(TAG, "---category_id is " + category_id);

			// Dismissed by doGetGoodsList's callbacks once the reply for this category arrives.
			mDialog.show();

			doGetGoodsList(-1);
			setSelecter4Tab(tabButton, leftLine);
			// Turns paging back on, since the last page of the previous category may have switched
			// it off.
			mListView.setCanLoadMore(true);
			mListView.setAutoLoadMore(true);

		}
	}

	@Override
	public void onLoadMore() {
		// Called by the list when it reaches its end; the page is advanced before the request, and
		// a failure moves it back.
		contentPage++;
		doGetGoodsList(0);
	}

}
