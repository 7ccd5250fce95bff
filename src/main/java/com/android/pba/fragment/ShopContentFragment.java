/*
 * Shows one paged list of goods for a single category id, or for the new-goods tag when the type
 * argument is "newShop". The view tree is built once in onCreate and handed back by every
 * onCreateView, and the goodsList field is shared by reference with the adapter. The first load
 * runs at once for "newShop" or for a page that is already visible; otherwise pendingLoad defers
 * it to setUserVisibleHint. Pull-to-refresh resets page to 1 and sends request code 1, while
 * scrolling to the end increments page and sends code 0. Each response is routed by that code
 * through updateGoodsList or onLoadFinished, and the parent ShopFragment is told which list its
 * scroll-to-top control should follow through bindListView.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.RequestManager;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.ShopAdapterV2;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.GoodsItemEntity;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城的主要内容
 */
public class ShopContentFragment extends BaseFragment implements
        LoadMoreListView.OnRefreshListener, LoadMoreListView.OnLoadListener {
    /**
     * Inflated with no parent in onCreate and reused by each onCreateView, so list state and
     * loaded goods survive view recreation.
     */
    private View rootView;
    private LoadMoreListView listView;
    private ShopAdapterV2 adapter;
    /**
     * One-based page number sent as "page": onLoadMore increments it before requesting and
     * onRefresh resets it, so after two load-mores the request asks for page 3.
     */
    private int page = 1;
    /**
     * Sent as "count" and compared with the size of each returned page: a page of 7 items (fewer
     * than 10) switches load-more off.
     */
    private final int pageSize = 10;

    /**
     * 类型，如果是“newShop”，则是新品
     */
    private String type;
    private BlankView blankView;
    private LinearLayout loadingLayout;

    /**
     * 上层fragment
     */
    private ShopFragment shopFragment;

    /**
     * Must be set before the page becomes visible or creates its view, otherwise every
     * bindListView call here is skipped.
     */
    public void setShopFragment(ShopFragment shopFragment) {
	this.shopFragment = shopFragment;
    }

    /**
     * 是否需要新加载
     */
    private boolean pendingLoad = false;

    /**
     * 是否显示尾部
     */
    private boolean hasFooter = true;

    public ShopContentFragment() {
	super();
    }

    /**
     * 创建一个实例
     * 
     * @param type 分类id或“newShop”
     * @return 新的实例
     */
    public static ShopContentFragment newInstance(String type) {
	// The type is kept in the arguments bundle so it is still available when the framework
	// recreates the fragment; onCreate reads it back.
	ShopContentFragment f = new ShopContentFragment();
	Bundle bundle = new Bundle();
	bundle.putString("type", type);
	f.setArguments(bundle);
	return f;
    }

    public LoadMoreListView getListView() {
	return listView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	System.out.println("---ShopContentFragment onCreate---");
	// Cleared by whichever path issues the first load, so that load runs only once.
	pendingLoad = true;

	// Assumes creation through newInstance; without arguments this line would throw.
	type = getArguments().getString("type");

	rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_shop_content, null);
	listView = (LoadMoreListView) rootView.findViewById(R.id.shop_content_listView);
	loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
	listView.setCanLoadMore(true);
	listView.setCanRefresh(true);
	listView.setAutoLoadMore(true);
	listView.setOnRefreshListener(this);
	listView.setOnLoadListener(this);
	// A 12-pixel spacer header above the goods; the "newShop" list removes it and its padding.
	TextView takePlaceView = new EmojiconTextView(getActivity());
	takePlaceView.setHeight(12);
	listView.addHeaderView(takePlaceView);
	// The adapter holds goodsList itself, so updateGoodsList only mutates that list and calls
	// notifyDataSetChanged.
	adapter = new ShopAdapterV2(getActivity(), goodsList);
	listView.setAdapter(adapter);
	blankView = (BlankView) rootView.findViewById(R.id.blank_view);
	blankView.setOnBtnClickListener(retryClickListener);
	blankView.setOnActionClickListener(retryClickListener);
	blankView.setTipText("该类别没有商品");
	blankView.setActionText("请点此刷新");

	if ("newShop".equals(type)) {
	    loadData(-1);
	    listView.removeHeaderView(takePlaceView);
	    listView.setPadding(0, 0, 0, 0);
	} else if (getUserVisibleHint()) {
	    pendingLoad = false;
	    loadData(-1);
	}

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	System.out.println("---ShopContentFragment onCreateView---");
	// Points the parent's scroll-to-top control at this page's list when the view is (re)created
	// while the page is shown.
	if (shopFragment != null && getUserVisibleHint()) {
	    shopFragment.bindListView(listView);
	}
	// A view can have only one parent, so the reused rootView is detached from its old container
	// before being returned again.
	ViewGroup parent = (ViewGroup) rootView.getParent();
	if (parent != null) {
	    parent.removeAllViewsInLayout();
	}
	return rootView;
    }

    /**
     * Can be called before onCreate, hence the listView null check; when a page becomes visible it
     * rebinds the parent's scroll-to-top control to its own list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	Logger.logDebug(tag, "---ShopContentFragment setUserVisibleHint---" + isVisibleToUser);
	if (isVisibleToUser && shopFragment != null && listView != null) {
	    shopFragment.bindListView(listView);
	}
	if (pendingLoad) {
	    pendingLoad = false;
	    loadData(-1);
	}
    }

    /**
     * 加载数据
     * 
     * @param requestCode -1 首次加载，0 加载更多，1 刷新
     */
    private void loadData(final int requestCode) {
	Map<String, String> params = new HashMap<String, String>();
	String url = "";
	if ("newShop".equals(type)) {
	    url = "http://app.mall.example/api/goods/listbytag/tag_id/1/";
	    params.put("page", String.valueOf(page));
	    params.put("count", String.valueOf(pageSize));
	} else {
	    url = "http://app.mall.example/api/goods/list/";
	    params.put("category_id", type);
	    params.put("page", String.valueOf(page));
	    params.put("count", String.valueOf(pageSize));
	}
	VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {

	    @Override
	    public void onResponse(String result) {
		// Responses can arrive after the activity has gone, and the handler would otherwise touch
		// views of a dead screen.
		if (getActivity() == null || getActivity().isFinishing()) {
		    return;
		}
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if (shopFragment != null && getUserVisibleHint()) {
		    shopFragment.bindListView(listView);
		}
		// On an empty response the footer is removed only once, guarded by hasFooter, and auto
		// load-more is switched off before the spinner or blank view is settled.
		if (VolleyManager.getInstance().isEmptyResponse(result)) {// 无数据
		    loadingLayout.setVisibility(View.GONE);
		    listView.setVisibility(View.VISIBLE);
		    if (hasFooter) {
			hasFooter = false;
			listView.removeFooterView();
			listView.setAutoLoadMore(false);
		    }
		    onLoadFinished(requestCode, "该分类别没有商品");
		} else {// 成功
		    Type goodsType = new TypeToken<List<GoodsItemEntity>>() {

		    }.getType();

		    // Gson turns the JSON array into the list that updateGoodsList merges according to the
		    // request code.
		    List<GoodsItemEntity> goods = new Gson().fromJson(result, goodsType);
		    updateGoodsList(requestCode, goods);
		}
	    }
	}, new ErrorListener() {

	    @Override
	    public void onError(VolleyError error) {
		if (getActivity() == null || getActivity().isFinishing()) {
		    return;
		}

		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		String msg = "获取数据失败";
		// A server-supplied message replaces the default failure text for both the blank view and
		// the toast.
		if (!TextUtils.isEmpty(error.getErrMsg())) {
		    msg = error.getErrMsg();
		}
		if (hasFooter) {
		    hasFooter = false;
		    listView.removeFooterView();
		    listView.setAutoLoadMore(false);
		}

		onLoadFinished(requestCode, msg);
		ToastUtils.showShortToast(msg);
	    }
	}, tag);
    }

    /**
     * 重新加载点击监听
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    // Shows the loading spinner, hides the blank view and list, then repeats the first load
	    // with the current page value.
	    loadingLayout.setVisibility(View.VISIBLE);
	    blankView.setVisibility(View.GONE);
	    listView.setVisibility(View.GONE);
	    loadData(-1);
	}
    };

    /**
     * 加载没有更多的数据
     */
    private void onNoMoreData() {
	listView.removeFooterView();
	ToastUtils.showShortToast("无更多数据");
	listView.setAutoLoadMore(false);
    }

    /**
     * 加载结束时的回调
     * 
     * @param requestCode -1 首次加载，0 加载更多，1 刷新
     * @param msg 提示文字
     */
    private void onLoadFinished(final int requestCode, String msg) {
	// Refresh and load-more only stop their spinners; a first load, code -1, instead shows the
	// blank view with the message, and any other code does nothing.
	switch (requestCode) {
	case 1:
	    listView.onRefreshComplete();
	    break;
	case 0:
	    listView.onLoadMoreComplete();
	    break;
	case -1:
	    blankView.setTipText(msg);
	    blankView.setVisibility(View.VISIBLE);
	    break;
	}
    }

    /**
     * 产品列表
     */
    private List<GoodsItemEntity> goodsList = new ArrayList<GoodsItemEntity>();

    /**
     * 更新产品列表
     */
    private void updateGoodsList(final int requestCode, Object object) {
	List<GoodsItemEntity> goods = (List<GoodsItemEntity>) object;
	// Refresh (1) and first load (-1) replace the list while load-more (0) appends; any page
	// shorter than pageSize disables load-more and removes the footer, so a second page returning
	// 4 items is appended and ends paging, and a null list goes to onNoMoreData.
	switch (requestCode) {
	case 1:
	    listView.onRefreshComplete();
	    if (goods != null) {
		goodsList.clear();
		goodsList.addAll(goods);
		adapter.notifyDataSetChanged();
		if (goods.size() < pageSize) {
		    listView.setAutoLoadMore(false);
		    listView.setCanLoadMore(false);
		    listView.removeFooterView();
		}
	    } else {
		onNoMoreData();
	    }
	    break;
	case 0:
	    listView.onLoadMoreComplete();
	    if (goods != null) {
		goodsList.addAll(goods);
		adapter.notifyDataSetChanged();
		if (goods.size() < pageSize) {
		    listView.setAutoLoadMore(false);
		    listView.setCanLoadMore(false);
		    listView.removeFooterView();
		}
	    } else {
		onNoMoreData();
	    }
	    break;
	case -1:
	    if (goods != null) {
		goodsList.clear();
		goodsList.addAll(goods);
		adapter.notifyDataSetChanged();
		if (goods.size() < pageSize) {
		    listView.setAutoLoadMore(false);
		    listView.setCanLoadMore(false);
		    listView.removeFooterView();
		}
	    } else {
		onNoMoreData();
	    }
	    break;
	}
    }

    @Override
    public void onLoadMore() {
	page++;
	loadData(0);
    }

    @Override
    public void onRefresh() {
	// Re-enables refresh and load-more that an earlier short page switched off, then reloads from
	// page 1 with request code 1.
	page = 1;
	listView.setAutoLoadMore(true);
	listView.setCanRefresh(true);
	listView.setCanLoadMore(true);
	loadData(1);
    }
}
