/*
 * Shows the shop home page inside the shop pager: a banner header above goods groups with sticky
 * section headers, inside a pull-to-refresh frame. The view is built once and reused, and the
 * goods list first loads when the page becomes visible. Pull-to-refresh and retry ask the parent
 * to reload banners for this page's index and reload the goods list, and the parent can push new
 * banners at any time through setBanners.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.GoodListAdapter;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.GoodListDetailEntity;
import com.android.pba.entity.GoodListEntity;
import com.android.pba.view.BlankView;
import com.android.pba.view.IBannerHeaderView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopV2HomeFragment extends BaseFragment {
	private IBannerHeaderView bannerHeader;
	private View rootView;
	/**
	 * Set on first visibility so later visibility changes do not request the list again.
	 */
	private boolean loaded;
	private RecyclerView recyclerView;
	private GoodListAdapter goodListAdapter;
	private List<GoodListEntity> goodsLists = new ArrayList<GoodListEntity>();
	private PBAPtrFrameLayout ptrFrame;
	private View loadingLayout;
	private BlankView blankView;
	private int bannerIndex;
	/**
	 * Set by the parent right after newInstance; refresh calls into it, so it must not be null by
	 * then.
	 */
	private ShopV2Fragment parentFragment;
	
	
	public void setParentFragment(ShopV2Fragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	public static ShopV2HomeFragment newInstance(int i, List<FindEntity> banners) {
		ShopV2HomeFragment fragment = new ShopV2HomeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("bannerIndex", i);
		// The banner list is stored as Serializable, so the list passed in must be serializable.
		bundle.putSerializable("banner", (Serializable)banners);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Once built, the view is only detached from any old parent and reused; listeners are
		// bound on the first build only.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			initViews();
			bindEvents();
		}
		return rootView;
	}
	
	private void bindEvents() {
		blankView.setOnClickListener(retryListener);
		ptrFrame.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refresh();
			}
		});
	}
	
	public void setBanners(List<FindEntity> banners) {
		// Banners pushed before the view exists are ignored; the first set comes from the
		// arguments in initViews.
		if (this.bannerHeader != null) {
			bannerHeader.notifyDataSetChanged(banners);
		}
	}
	
	/**
	 * 重新加载数据按钮监听器
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			blankView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			refresh();
		}
	};

	/**
	 * Two independent requests: banners through the parent, goods here; the refresh header closes
	 * when the goods request ends.
	 */
	private void refresh() {
		parentFragment.loadShopHome(bannerIndex);
		loadGoodsList();
	}
	
	// 加载商品列表
	private void loadGoodsList() {
		RequestManager.getInstance().sendRequest("http://app.mall.example/api/shop/shophomelist/",
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						if (!isAdded())
							return;

						loadingLayout.setVisibility(View.GONE);
						blankView.setVisibility(View.GONE);
						parseGoodsList(result);
						// Ending the refresh on both success and error keeps the pull-to-refresh
						// header from staying open.
						ptrFrame.refreshComplete();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAdded())
							return;

						loadingLayout.setVisibility(View.GONE);
						blankView.setVisibility(View.VISIBLE);
						ptrFrame.refreshComplete();
					}
				});
	}
	
	/**
	 * Expects a JSON array of objects, each with name, icon and goodslist; an array of two objects
	 * yields two GoodListEntity items in the same order. Results go into a temporary list, so a
	 * parse error leaves the current list shown and only reveals the blank view.
	 */
	private void parseGoodsList(String response) {
		if (RequestManager.getInstance().isEmptyResponse(response)) {
			return;
		}
		try {
			List<GoodListEntity> parsedLists = new ArrayList<GoodListEntity>();
			Gson gson = new Gson();  
			Type listType = new TypeToken<List<GoodListDetailEntity>>(){}.getType();  
			
			JSONArray array = new JSONArray(response);
			int len = array.length();
			JSONObject goodListObject;
			for (int i = 0; i < len; i++) {
				goodListObject = array.getJSONObject(i);
				String name = goodListObject.optString("name");
				String icon = goodListObject.optString("icon");
				// optString returns a nested array as its JSON text, which Gson then reads into
				// detail entries; a missing key gives an empty string.
				String goodslist = goodListObject.optString("goodslist");
				List<GoodListDetailEntity> goodslist2 = gson.fromJson(goodslist, listType);
				GoodListEntity entity = new GoodListEntity(name, icon, goodslist2);
				parsedLists.add(entity);
			}
			
			goodsLists.clear();
			goodsLists.addAll(parsedLists);
			goodListAdapter.notifyDataSetChanged();
			
		} catch (JSONException | JsonSyntaxException e) {
			e.printStackTrace();
			blankView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initViews() {
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_shop_v2_home, null);
		// Passed back to the parent on refresh to choose which banners to reload.
		this.bannerIndex = getArguments().getInt("bannerIndex");
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		blankView = (BlankView) rootView.findViewById(R.id.bv_beaty);
		ptrFrame = (PBAPtrFrameLayout)rootView.findViewById(R.id.pba_ptr_frame);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_shop_home);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		goodListAdapter = new GoodListAdapter(getActivity(), goodsLists);
		com.cundong.recyclerview.a_2 headerAdapter = new com.cundong.recyclerview.a_2();
		bannerHeader = new IBannerHeaderView(getActivity());
		bannerHeader.setFrom(4);
		bannerHeader.notifyDataSetChanged((List<FindEntity>)getArguments().getSerializable("banner"));
		headerAdapter.a(bannerHeader);
		headerAdapter.a(goodListAdapter);
		recyclerView.setAdapter(headerAdapter);
		// The sticky decoration reads the goods adapter, not the combined one; its cached headers
		// are dropped on every data change so they match the new groups.
		final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(goodListAdapter);
		recyclerView.addItemDecoration(headersDecor);
		goodListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads lazily: the pager calls this as pages become visible, and only the first visible
		// call requests.
		if (isVisibleToUser && !loaded) {
			loaded = true;
			loadGoodsList();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (bannerHeader != null) {
			// Banner auto-scroll runs only while the fragment is resumed.
			bannerHeader.setAutoScroll(false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (bannerHeader != null) {
			bannerHeader.setAutoScroll(true);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bannerHeader != null) {
			// Releases the banner view's resources once the fragment is destroyed.
			bannerHeader.recycle();
		}
	}
}
