/*
 * Builds a points mall screen: a two-column grid of goods below a full-width header with a banner,
 * the user's point balance and links to points history and exchange records. The first
 * onCreateView call inflates the view, wires it up and starts loading; later calls reuse it.
 * loadData pairs the goods request with refreshIntegral, which reads the cached "mine" profile
 * from the application object map or fetches it through loadMine. Pull-to-refresh and the blank
 * view's retry both go through loadData. A login-state listener registered in initFragment
 * refreshes the balance, and the banner's auto-scroll follows onResume and onPause.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.IntegralActivity_;
import com.android.pba.activity.IntegralExchangeRecordActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.IntegralMallAdapter;
import com.android.pba.entity.IntegralMallEntity;
import com.android.pba.entity.IntegralMallGoodsEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.BlankView;
import android.support.v7.widget.LinearLayoutManager;
import com.android.pba.view.DividerItemDecoration2;
import com.android.pba.view.IBannerHeaderView;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class IntegralMallFragment extends BaseFragmentWithCount implements
		View.OnClickListener {

	private View contentView;
	private BlankView blankView;
	private LinearLayout loadingLayout;
	private TextView integralTv;
	private PBAPtrFrameLayout ptrFrame;
	private RecyclerView recyclerView;
	private IntegralMallAdapter adapter;
	private IntegralMallEntity mallEntity;
	/**
	 * Created empty in the constructor and passed to IntegralMallAdapter by reference. Responses
	 * refill it in place so the adapter sees the new goods.
	 */
	private List<IntegralMallGoodsEntity> goods;
	private IBannerHeaderView bannerHeader;

	/**
	 * The "type" argument picks the toolbar mode in initViews: "2" hides the toolbar, and any
	 * other value shows the mall title and a back action.
	 */
	public static IntegralMallFragment newInstance(String mall) {
		IntegralMallFragment integralMallFragment = new IntegralMallFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", mall);
		integralMallFragment.setArguments(bundle);
		return integralMallFragment;
	}

	/**
	 * Both fields are initialized here so initViews can build the adapter over an empty list
	 * before any response arrives.
	 */
	public IntegralMallFragment() {
		mallEntity = new IntegralMallEntity();
		goods = new ArrayList<IntegralMallGoodsEntity>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built and loaded only on the first call. Later calls detach it from its old
		// parent; only this view is removed from that parent.
		if (contentView != null) {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		} else {
			contentView = getActivity().getLayoutInflater().inflate(
					R.layout.activity_integral_mall, null);
			initViews();
			loadData();
			bindListeners();
		}
		return contentView;
	}
	
	/**
	 * The blank view is hidden and the loading layout shown before reloading. A failed reload
	 * shows the blank view again through the error listener.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			loadData();
		}
		};
		
	/**
	 * Runs after initViews because it needs blankView and ptrFrame assigned.
	 */
	private void bindListeners(){
		blankView.setOnActionClickListener(retryClickListener);
		blankView.setOnBtnClickListener(retryClickListener);
		
		ptrFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData();
			}
		});
	}
	
	private void loadData(){
		loadMallData();
		refreshIntegral();
	}

   
	private void loadMallData() {
		String url = "http://app.service.example/api/point/index/";
		ResponseListener<String> listener = new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// The response can arrive after the fragment is removed, so it is ignored then
				// instead of touching views and the adapter.
				if (!isAdded()) {
					return;
				}
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					Gson gson = new Gson();
					mallEntity = gson.fromJson(response,
							IntegralMallEntity.class);
					// The goods list is updated in place so the adapter keeps the same list. The
					// banner gets its data from the same response.
					goods.clear();
					goods.addAll(mallEntity.getGoods());
					adapter.notifyDataSetChanged();
					bannerHeader.notifyDataSetChanged(mallEntity.getBanner());
				}
				// The loading layout and blank view are hidden and the refresh is ended even for
				// an empty response. The grid then keeps its previous goods.
				loadingLayout.setVisibility(View.GONE);
				blankView.setVisibility(View.GONE);
				ptrFrame.refreshComplete();
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (!isAdded()) {
					return;
				}
				ptrFrame.refreshComplete();
				loadingLayout.setVisibility(View.GONE);
				blankView.setVisibility(View.VISIBLE);
			}
		};
		VolleyManager.getInstance().getSimple(url, listener, errorListener,
				tag);

	}

	private void initViews() {
		Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.id_toorbar);
		// getArguments must be set, as newInstance does. Otherwise this throws before any view is
		// bound.
		String type = getArguments().getString("type");
		if (!type.equals("2")) {
			TextView header_name = (TextView) contentView
					.findViewById(R.id.header_name);
			header_name
					.setText(getResources().getString(R.string.integral_mall));
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.finish();
				}
			});
		} else {
			toolbar.setVisibility(View.GONE);
		}

		blankView = (BlankView) contentView.findViewById(R.id.bv_beaty);
		blankView.setImageResource(R.drawable.blank_share_content);
		loadingLayout = (LinearLayout) contentView
				.findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.VISIBLE);

		ptrFrame = (PBAPtrFrameLayout) contentView.findViewById(R.id.pba_ptr_frame);
		recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view_integral_mall);
		initRecyclerView();
	
		// The header is added to the wrapping adapter before the goods adapter, so it always sits
		// at position 0. The span lookup and spacing decoration rely on that.
		HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = new HeaderAndFooterRecyclerViewAdapter();
		adapter = new IntegralMallAdapter(getActivity(),goods);
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_integrall_mall, null);
		headerAndFooterAdapter.addHeaderView(headerView);
		headerAndFooterAdapter.setAdapter(adapter);
		integralTv = (TextView) headerView.findViewById(R.id.tv_integral);
		headerView.findViewById(R.id.ll_integral_exchange).setOnClickListener(this);
		headerView.findViewById(R.id.ll_integral_num).setOnClickListener(this);
		bannerHeader=(IBannerHeaderView)headerView.findViewById(R.id.banner);
		bannerHeader.setFrom(5);
		recyclerView.setAdapter(headerAndFooterAdapter);
		// Needs integralTv, assigned just above, because it may write the balance at once.
		refreshIntegral();
	}


	private void initRecyclerView() {
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity() , 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		// the header spans both columns
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
		    @Override
		    public int getSpanSize(int i) {
		        return i == 0 ? 2 : 1;
		    }
		});
		
		// Goods start at position 1, so odd positions fall in the left column and even ones in the
		// right. Position 1 gets left 10dp and right 3dp, and position 2 gets left 3dp and right
		// 10dp. That gives a 10dp outer margin on each side and a 6dp gap between the two cards.
		// The header at 0 gets no offset.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
					private int edgeSpacing;

					private int innerSpacing;
					{
						edgeSpacing = ViewUtil.dpToPx(getActivity()
								.getApplication(), 10.0F);
						innerSpacing = ViewUtil.dpToPx(getActivity()
								.getApplication(), 3.0F);
					}

					@Override
					public void getItemOffsets(Rect outRect, View view,
							RecyclerView parent, RecyclerView.State state) {
						super.getItemOffsets(outRect, view, parent, state);
						int pos = parent.getChildAdapterPosition(view);
						if (pos == 0) {
							return;
						}
						if (pos % 2 != 0) {
							outRect.left = edgeSpacing;
							outRect.right = innerSpacing;
						} else {
							outRect.left = innerSpacing;
							outRect.right = edgeSpacing;
						}
					}
				});
		
		recyclerView.addItemDecoration(new DividerItemDecoration2(getActivity(), LinearLayoutManager.VERTICAL));
	}
	/**
	 * 获取个人中心信息
	 */
	private void refreshIntegral(){
		if(isTouristLogin()){
			Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
			if(mine == null){
				loadMine();
			}else{
				integralTv.setText(mine.getIntegral());
			}
		}else{
			integralTv.setText("--");
		}
	}
	
	private void loadMine() {
		// Nothing is requested unless isLogined() is true, so the balance text stays as it was.
		if (isLogined()) {
			String url = "http://app.service.example/api/my/info/v/2/";
			ResponseListener<String> listener = new ResponseListener<String>() {
				@Override
				public void onResponse(String response) {
					if (!VolleyManager.getInstance().isEmptyResponse(response)) {
						Mine mine = null;
						Gson gson = new Gson();
						mine = gson.fromJson(response, Mine.class);
						if (mine != null) {
							// The parsed profile is cached under "mine", so later refreshIntegral
							// calls read the cache instead of calling loadMine again.
							UIApplication.getInstance().getObjMap()
									.put("mine", mine);	
							integralTv.setText(mine.getIntegral());
						}
					}
				}
			};

			ErrorListener errorListener = new ErrorListener() {

				@Override
				public void onError(VolleyError error) {
					if (!isAdded()) {
						return;
					}
					integralTv.setText("--");
				}
			};
			VolleyManager.getInstance()
					.getSimple(url, listener, errorListener, tag);
		}
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_integral_num:
			startActivityIfLoggedIn(IntegralActivity_.class);
			break;
		case R.id.ll_integral_exchange:
			startActivityIfLoggedIn(IntegralExchangeRecordActivity.class);
			break;
		}
	}
	
	/**
	 * autoJudgeAndLogin comes from the base class. The target activity is only started when it
	 * returns true.
	 */
	public void startActivityIfLoggedIn(Class<?> cls) {
		if(autoJudgeAndLogin()){
			startActivity(new Intent(getActivity(), cls));
		}
	}

	@Override
	protected void initFragment() {
		// Only a change to logged-in refreshes the balance. A change to logged-out leaves the
		// current text in place.
		setTouristLoginUtil(new TouristLoginManager(getActivity(), new TouristLoginManager.LoginStateListener() {
			
			@Override
			public void onLoginStateChanged(boolean isLogined, TouristLoginEvent loginEvent) {
				if(isLogined){
					refreshIntegral();
				}
			}
		}));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// bannerHeader is only assigned once initViews has run, so the lifecycle hooks guard
		// against null.
		if (bannerHeader!=null) {
			bannerHeader.recycle();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(bannerHeader!=null){
			bannerHeader.setAutoScroll(false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(bannerHeader!=null){
			bannerHeader.setAutoScroll(true);
		}
	}
}
