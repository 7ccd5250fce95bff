/*
 * Shows the posts of one share category as a list with pull-to-refresh and load-more, under a
 * header that describes the category. onCreate inflates the layout once, builds the header and the
 * list, requests the category header and registers broadcast receivers. The first list request
 * runs once through setUserVisibleHint, guarded by needsLoad. The type argument (1, 2 or 3) picks
 * one of three list requests, loadNew, loadEssence or loadNewest, for every initial, refresh and
 * load-more call, passed as a loadType of -1, 1 or 0. Responses go to updateList or finishLoading,
 * which change the shares list that the adapter also holds, and the destroyed flag stops late
 * callbacks from touching views after onDestroy.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.ShareContentAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.Logger;
import com.android.pba.entity.CategoryTag;
import com.android.pba.entity.Share;
import com.android.pba.entity.ShareCategory;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ShareHeadProductAdapter;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.logic.JsonParser;
import com.android.pba.image.ImageLoader;
import com.android.volley.VolleyError;
import com.taobao.openimui.CustomerServiceLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ShareDetailFragment extends BaseFragmentWithCount implements LoadMoreListView.OnScrollPositionListener,LoadMoreListView.OnLoadMoreListener,LoadMoreListView.OnRefreshListener{
	private static final String TAG = ShareDetailFragment.class.getSimpleName();
	private LoadMoreListView listView;
	private ShareContentAdapter shareAdapter;
	/**
	 * The same list instance is handed to ShareContentAdapter, so it is only changed in place and
	 * then followed by notifyDataSetChanged; it is never reassigned.
	 */
	private List<Share> shares = new ArrayList<Share>();
	private ShareHeadProductAdapter productAdapter;
	/**
	 * Sent as the page parameter: onLoadMore adds one to it, and refresh and both receivers set it
	 * back to 1.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Set in onDestroy and checked first by every list callback, so responses that arrive later
	 * change no views.
	 */
	private boolean destroyed = false;
	/**
	 * Parsed from the "type" argument in onCreate; any value other than 1, 2 or 3 means no list
	 * request is ever sent.
	 */
	private int type; //列表类型，决定请求的接口
	private Activity attachedActivity;
	private View contentView;
	private ImageButton toTopButton;
	private BlankView blankView;
	private LinearLayout loadingLayout;
	private ShareActionReceiver actionReceiver;
	private ManageReceiver manageReceiver;
	//是否需要首次加载
	private boolean needsLoad;
	private View headerView;
	//帖子头部内容
	private TextView titleText,priceText,discussText,todayText;
	private LinearLayout  productLayout,customerLayout;
	private TextView customerText;
	private UnScrollGridView productGrid;
	private View customerView;
	//表头图片
	ImageView headImage;
	//head的分类相关数据
	private ShareCategory category;
	private List<CategoryTag> categoryTags = new ArrayList<CategoryTag>();
	/**
	 * Sent as category_id by every request; refreshHeader replaces it with the id from the
	 * category response.
	 */
	private String categoryId;
	//列表模板
	private int listTemplate;
	
	/**
	 * Must be called before onCreate, because loadCategory runs there and reads this field.
	 */
	public void setCategoryId(String categoryId) {
		Logger.logWarn(TAG, "---set data 4 request---");
		this.categoryId = categoryId;
	}

	/**
	 * Read by initView during onCreate to drop list dividers when it is 2 and to pass to the
	 * adapter, so it has to be set before onCreate; refreshHeader later overwrites the field from
	 * the response.
	 */
	public void setListTemplate(int listTemplate) {
		this.listTemplate = listTemplate;
	}
	
	/**
	 * The type is stored as a String and parsed with Integer.parseInt in onCreate, so a
	 * non-numeric value throws NumberFormatException there.
	 */
	public static ShareDetailFragment newInstance(String type) {
		ShareDetailFragment fragment = new ShareDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected void initFragment() {
		// Supplies the login helper that autoJudgeAndLogin uses when the customer service entry is
		// tapped.
		setTouristLoginUtil(new TouristLoginManager(getActivity(), null));
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.logInfo(TAG, "---Attach Activity Success---");
		// Kept because onCreate, which runs after onAttach, uses this activity to inflate views
		// and register receivers.
		this.attachedActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once with no parent, so onCreateView can hand back the same view each time the
		// fragment's view is rebuilt.
		contentView = LayoutInflater.from(attachedActivity).inflate(R.layout.fragment_detail, null);
		// 初始化列表类型
		type = Integer.parseInt(getArguments().getString("type"));
		// Arms the single first load that setUserVisibleHint performs.
		needsLoad = true;
		// 初始化
		initView(contentView);
		loadCategory();
		// 注册广播
		actionReceiver = new ShareActionReceiver();
		IntentFilter filter = new IntentFilter("com.action.share_delete_in_shareinfo");
		filter.addAction("com.action.share_success");
		attachedActivity.registerReceiver(actionReceiver, filter);
		// Only type 1 listens for the manage broadcast, because ManageReceiver reloads with
		// loadNew.
		if (type == 1) {
			manageReceiver = new ManageReceiver();
			IntentFilter manageFilter = new IntentFilter("com.action.manage");
			attachedActivity.registerReceiver(manageReceiver, manageFilter);
		}
		// The pager hints its pages before their onCreate, so the first load starts here.
		setUserVisibleHint(getUserVisibleHint());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The cached view may still hang in a previous container, and a view with a parent cannot
		// be attached again, so it is detached first.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return contentView;
	}

	/**
	 * 首次被调用时 加载数据
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// needsLoad is cleared before the request, so later visibility hints never reload; after
		// this, only refresh, retry, load-more and the broadcasts send list requests.
		if (needsLoad) {
			needsLoad = false;
			if (type == 1) {// 最新
				loadNew(-1,null);
			} else if (type == 2) {// 精华
				loadEssence(-1,null);
			} else if (type == 3) {
				loadNewest(-1,null);
			}
		}
	}
	
	private void loadCategory(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("category_id", categoryId);
		// No error listener is passed, so a failed header request leaves the header as it was
		// inflated.
		VolleyManager.getInstance().getWithParams("http://app.sharecircle.example/api/sharecategory/content/", params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// The destroyed flag is not checked here, so the activity state is checked
				// instead. If parsing throws, category keeps its earlier value, which is null on
				// the first call, and refreshHeader does nothing with null.
				if (getActivity() != null && !getActivity().isFinishing() && !VolleyManager.getInstance().isEmptyResponse(response)) {
					try {
						category = JsonParser.parseShareCategory(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					refreshHeader(category);
				}
			}
		}, null, TAG);
	}
	
	// 头部
	public void refreshHeader(ShareCategory category){
		Logger.logError(TAG, "---刷新头部---");
		if(category!=null){
			// An empty template gives 0, otherwise the string is parsed, so "2" gives 2 and a
			// non-numeric value throws NumberFormatException.
			listTemplate = Integer.valueOf(TextUtils.isEmpty(category.getList_template()) ? "0" : category.getList_template());
			Logger.logError(TAG, "----isDeletePic--- " + listTemplate);
			titleText.setText(category.getCategory_name());
			discussText.setText("讨论  " + (TextUtils.isEmpty(category.getTopic_count()) ? "" : category.getTopic_count()));
			todayText.setText("今日 " + (TextUtils.isEmpty(category.getTopic_day_count()) ? "" : category.getTopic_day_count()));
			// The price is only set when it is non-empty; otherwise the view keeps its layout
			// default or an earlier price.
			if (category.getShop_price() != null && !category.getShop_price().equals("")) {
				priceText.setText("¥" + category.getShop_price());
			}
			ImageLoader.getInstance().displayImage(getActivity(), category.getCategory_icon(), headImage);
			categoryTags = category.getCategory_tag();
			// Later list requests then carry the server's category id.
			categoryId= category.getCategory_id();
			// The product grid is made visible only when tags exist, and nothing here hides it
			// again.
			if(categoryTags!=null && categoryTags.size()>0){
				productLayout.setVisibility(View.VISIBLE);
				productAdapter = new ShareHeadProductAdapter(attachedActivity, categoryTags);
				productGrid.setAdapter(productAdapter);
			}
			//客服中心分类显示客服入口
			if (!(TextUtils.isEmpty(category.getCategory_id()) || TextUtils.isEmpty(category.getCategory_name())) && category.getCategory_id().equals("12") && category.getCategory_name().equals("客服中心")) {
				customerLayout.setVisibility(View.VISIBLE);
				customerView.setVisibility(View.VISIBLE);
				// A click listener is attached only in the online branch; the offline branch
				// attaches none.
				if (TimeFormatUtil.isWithinBusinessHours()) {
					customerText.setText("在线");
					customerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_customer_online, 0, 0, 0);
					customerText.setTextColor(getResources().getColor(R.color.pba_color_red));
					customerLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The chat opens only when the base class's autoJudgeAndLogin returns
							// true.
							if (autoJudgeAndLogin()) {
								CustomerServiceLauncher.getInstance().startDefaultChat(ShareDetailFragment.this.getActivity());
							}
						}
					});
				} else {
					customerText.setText("离线");
					customerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_customer_unline, 0, 0, 0);
					customerText.setTextColor(getResources().getColor(R.color.new_share_type));
				}
			}
		}	
	}
	
	
	// 初始化头部
	private void initHeaderView() {
		// The header is inflated before the list is built because addHeaderView needs it; its text
		// and image are filled in later by refreshHeader.
		headerView = LayoutInflater.from(attachedActivity).inflate(R.layout.header_plate_detail, null);
		headImage =  (ImageView) headerView.findViewById(R.id.share_head_image);
		titleText = (TextView) headerView.findViewById(R.id.share_head_title);
		priceText = (TextView) headerView.findViewById(R.id.share_head_price);
		discussText = (TextView) headerView.findViewById(R.id.share_head_theme);
		todayText = (TextView) headerView.findViewById(R.id.share_head_topic);
		productLayout = (LinearLayout) headerView.findViewById(R.id.share_head_product);
		productGrid = (UnScrollGridView) headerView.findViewById(R.id.share_head_product_grid);
		customerLayout = (LinearLayout) headerView.findViewById(R.id.customer_layout);
		customerText = (TextView) headerView.findViewById(R.id.layout_text_right);
		customerView = headerView.findViewById(R.id.customer_view);
	}
	
	private void initView(View view) {
		initHeaderView();
		//加载状态
		loadingLayout = (LinearLayout) view	.findViewById(R.id.loading_layout);
		listView = (LoadMoreListView) view.findViewById(R.id.listView);
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);
		listView.setVisibleListener(this);
		Log.i("test", "isDeletePic = " + listTemplate);
		// At this point listTemplate holds only what setListTemplate gave, because the header
		// response has not arrived yet.
		if (listTemplate == 2) {
			listView.setDivider(null);
		}
		blankView = (BlankView) view.findViewById(R.id.blank_view);
		// 设置空白页点击事件
		blankView.setOnBtnClickListener(retryListener);
		blankView.setOnActionClickListener(retryListener);
		blankView.setTipText("暂无分享内容");
		blankView.setActionText("请点此刷新");
		// 屏蔽空白页的点击事件
		blankView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		listView.addHeaderView(headerView);
		shareAdapter = new ShareContentAdapter(attachedActivity, shares,6);
		shareAdapter.isDeletePic(listTemplate);
		// Type 1 passes 9 to isShowTime, and types 2 and 3 pass 8.
		if (type == 1) {// 新帖
			shareAdapter.isShowTime(true, 9);
		} else if (type == 2) {// 精华帖
			shareAdapter.isShowTime(true, 8);
		} else if (type == 3) {
			shareAdapter.isShowTime(true, 8);
		}
		listView.setAdapter(shareAdapter);
		toTopButton = (ImageButton) view.findViewById(R.id.to_up);
		toTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});
	}
	
	/**
	 * Sends page, count and category_id, plus last_comment_time when onLoadMore supplies it. An
	 * empty initial result shows the blank view; an empty or failed refresh or load-more turns
	 * load-more off and removes the footer.
	 */
	private void loadNewest(final int loadType, String mLastCommentTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(pageSize));
		params.put("category_id", categoryId);
		// Initial and refresh calls pass null, so only load-more sends the cursor.
		if(!TextUtils.isEmpty(mLastCommentTime)){
			params.put("last_comment_time", mLastCommentTime);
		}
		VolleyManager.getInstance().getWithParams("http://app.sharecircle.example/api/share/newestlist/",params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					// On a refresh (loadType 1) an empty response also takes the load-more branch
					// below, so old items stay and load-more is turned off.
					if (VolleyManager.getInstance().isEmptyResponse(response)) {
						finishLoading(loadType);
						if (loadType == -1) {// 初始请求
							blankView.setImageResource(R.drawable.blank_share_content);
							blankView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {// 加载更多
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.removeFooterView();
						}
					} else {
						updateList(loadType, parseShares(response));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					finishLoading(loadType);
					String message = "获取数据失败";
					// The toast appears only when an error object is present; without one, the
					// default message is still used for the blank view tip.
					if (error != null) {
						if (!TextUtils.isEmpty(error.getErrMsg())) {
							message = error.getErrMsg();
						}
						ToastUtils.showShortToast(message);
					}
					if (loadType == -1) {// 初始请求
						// The tip becomes the error text; the empty-response branches set only the
						// image and visibility, so they keep whatever tip is already set.
						blankView.setTipText(message);
						blankView.setImageResource(R.drawable.blank_share_content);
						blankView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {// 加载更多
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.removeFooterView();
					}
				}
			}
		}, TAG);
	}

	// 精华帖
	private void loadEssence(final int loadType, String mLastCommentTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(pageSize));
		params.put("category_id", categoryId);
		if(!TextUtils.isEmpty(mLastCommentTime)){
			params.put("last_comment_time", mLastCommentTime);
		}
		VolleyManager.getInstance().getWithParams("http://app.sharecircle.example/api/share/essenceshare/", params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					if (TextUtils.isEmpty(response) || response.equals("[]") || response.equals("null")) {// 空数据
						finishLoading(loadType);
						if (loadType == -1) {// 初始请求
							blankView.setImageResource(R.drawable.blank_share_content);
							blankView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {// 加载更多
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.removeFooterView();
						}
					} else {
						updateList(loadType, parseShares(response));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					finishLoading(loadType);
					String message = "获取数据失败";
					if (error != null) {
						if (!TextUtils.isEmpty(error.getErrMsg())) {
							message = error.getErrMsg();
						}
						ToastUtils.showShortToast(message);
					}
					if (loadType == -1) {// 初始请求
						blankView.setTipText(message);
						blankView.setImageResource(R.drawable.blank_share_content);
						blankView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {// 加载更多
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.removeFooterView();
					}
				}
			}
		}, TAG);
	}

	// 最新帖
	private void loadNew(final int loadType,String mLastCommentTime) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(pageSize));
		params.put("category_id", categoryId);
		if(!TextUtils.isEmpty(mLastCommentTime)){
			params.put("last_comment_time", mLastCommentTime);
		}
		VolleyManager.getInstance().getWithParams("http://app.sharecircle.example/api/share/newlist/",params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					if (VolleyManager.getInstance().isEmptyResponse(response)) {
						finishLoading(loadType);
						if (loadType == -1) {// 初始请求
							blankView.setImageResource(R.drawable.blank_share_content);
							blankView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {// 加载更多
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.removeFooterView();
						}
					} else {
						updateList(loadType, parseShares(response));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					finishLoading(loadType);
					String message = "获取数据失败";
					if (error != null) {
						if (!TextUtils.isEmpty(error.getErrMsg())) {
							message = error.getErrMsg();
						}
						ToastUtils.showShortToast(message);
					}
					if (loadType == -1) {// 初始请求
						blankView.setTipText(message);
						blankView.setImageResource(R.drawable.blank_share_content);
						blankView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {// 加载更多
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.removeFooterView();
					}
				}
			}
		}, TAG);
	}

	// -1 初始请求，0 加载更多，1 刷新
	private void finishLoading(int type) {
		switch (type) {
		case -1:
			listView.setVisibility(View.GONE);
			break;
		case 0:
			listView.onLoadMoreComplete();
			break;
		case 1:
			listView.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Example: an initial load of 15 items replaces the list, and since 15 is not below 10,
	 * load-more stays on. A load-more of 7 items appends them, then 7 < 10 turns load-more off,
	 * removes the footer and shows a toast. The threshold of 10 does not depend on pageSize, so a
	 * page of 12 keeps load-more on.
	 */
	private void updateList(int type, List<Share> data) {
		switch (type) {
		case -1:
			listView.setVisibility(View.VISIBLE);
			if (data != null && !data.isEmpty()) {
				Logger.logInfo(TAG, "获得的数量 ： " + data.size());
				shares.clear();
				shares.addAll(data);
				shareAdapter.notifyDataSetChanged();
			} else if (data == null || data.size() == 0) {
				blankView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;
		case 0:
			listView.onLoadMoreComplete();
			if (data != null && !data.isEmpty()) {
				shares.addAll(data);
				shareAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			listView.onRefreshComplete();
			// A refresh that returns nothing keeps the old items on screen.
			if (data != null && !data.isEmpty()) {
				shares.clear();
				shares.addAll(data);
				shareAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		if (data == null || data.isEmpty() || data.size() < 10) {
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.removeFooterView();
			// An initial load never shows the "no more data" toast.
			if (type != -1) {
				ToastUtils.showShortToast("已无更多数据");
			}
		}
	}
	
	/**
	 * The parser may return null; updateList handles null the same way as an empty list.
	 */
	private List<Share> parseShares(String jsonString) {
		return JsonParser.parseShareList(jsonString);
	}
	
	/**
	 * Both blank view buttons use this: it shows the loading layout, hides the blank view and the
	 * list, and repeats the initial request for the current type.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			if (type == 1) {// 最新
				loadNew(-1,null);
			} else if (type == 2) {// 精华
				loadEssence(-1,null);
			} else if (type == 3) {
				loadNewest(-1,null);
			}
		}
	};

	@Override
	public void onLoadMore() {
		// page advances before the request, so the first load-more after page 1 asks for page 2.
		page += 1;
		
		String mLastCommentTime = null;
		// The cursor comes from the last item: last_comment_time for type 1, add_time for types 2
		// and 3. An empty list or a null last item sends no cursor.
		if(!shares.isEmpty()){
			if(shares.get(shares.size() - 1) != null){
				if(type == 1){//最新
					mLastCommentTime = shares.get(shares.size() - 1).getLast_comment_time();
				}else if(type == 2){//精华
					mLastCommentTime = shares.get(shares.size() - 1).getAdd_time();
				}else if(type == 3){
					mLastCommentTime = shares.get(shares.size() - 1).getAdd_time();
				}
			}
		}
		
		if (type == 1) {// 最新
			loadNew(0,mLastCommentTime);
		} else if (type == 2) {// 精华
			loadEssence(0,mLastCommentTime);
		} else if (type == 3) {
			loadNewest(0,mLastCommentTime);
		}
	}

	@Override
	public void onRefresh() {
		// Load-more is turned back on right after the request is sent, and updateList may turn it
		// off again if the response has fewer than 10 items; the header is reloaded as well.
		page = 1;
		if (type == 1) {// 最新
			loadNew(1,null);
		} else if (type == 2) {// 精华
			loadEssence(1,null);
		} else if (type == 3) {
			loadNewest(1,null);
		}
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		loadCategory();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver is set to null after unregistering, so a second pass here does not
		// unregister it again.
		if (actionReceiver != null) {
			attachedActivity.unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
		if (manageReceiver != null) {
			attachedActivity.unregisterReceiver(manageReceiver);
			manageReceiver = null;
		}
		// Pending list callbacks check this flag and return without touching views.
		destroyed = true;
	}

	@Override
	public void onScrollChanged(int scrollY) {

	}

	@Override
	public void onPositionChanged(int top, int scrollState,int firstVisibleItem) {
		// The back-to-top button shows once the reported top value is above 10.
		if (top > 10) {
			toTopButton.setVisibility(View.VISIBLE);
		} else {
			toTopButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollOffset(int offset) {

	}

	/**
	 * A delete broadcast removes the post with the given id; a share-success broadcast reloads the
	 * first page, but only for type 1.
	 */
	class ShareActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals("com.action.share_delete_in_shareinfo")) {
				String delete_id = intent.getStringExtra("delete_id");
				Logger.logInfo(TAG, "--删除分享成功的时候-- " + delete_id);
				if (!TextUtils.isEmpty(delete_id)) {
					removeShare(delete_id);
				}
			}
			if (intent != null && intent.getAction() != null&& intent.getAction().equals("com.action.share_success")) {
				if (type == 1) {
					page = 1;
					// loadType -1 sends the result through updateList's initial case, which
					// replaces the whole list.
					loadNew(-1,null);
				}
			}
		}
	}

	/**
	 * The scan keeps the index of the last match, so only one item is removed even if an id
	 * appears twice; an empty id changes nothing.
	 */
	public void removeShare(String shareId) {
		if (!TextUtils.isEmpty(shareId)) {
			int index = -1;
			int size = shares.size();
			for (int i = 0; i < size; i++) {
				Share share = shares.get(i);
				if (share != null && share.getShare_id().equals(shareId)) {
					index = i;
				}
			}
			if (-1 != index) {
				shares.remove(index);
				shareAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Registered only when type is 1. On the manager operation tag it resets page and pageSize and
	 * reloads the first page as an initial request.
	 */
	public class ManageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals("com.action.manage")) {
				if (intent.getStringExtra("tag").equals("manager_operation")) {
					page = 1;
					pageSize = 20;
					loadNew(-1,null);
				}
			}
		}
	}

}
