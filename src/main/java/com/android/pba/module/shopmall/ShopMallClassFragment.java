/*
 * Shows the mall's category page: a banner header above a 12-column grid of categories, with
 * pull-to-refresh. onCreate creates the CategoryPresenter and asks it for the first load (flag
 * -1). A pull asks again with flag -2. Results return through onCategoryLoaded and
 * onCategoryError, which hide the loading view, end a refresh and replace classList. The root view
 * is built once and kept, so the same views and adapter are reused when the view is created again.
 */
package com.android.pba.module.shopmall;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.android.pba.R;
import com.android.pba.adapter.ShopTagAdapter;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.ShopClassificationEntity;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.view.BlankView;
import com.android.pba.view.IBannerHeaderView;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopMallClassFragment extends BaseFragment implements ShopMallContract.CategoryView {
    private static final String TAG = ShopMallClassFragment.class.getSimpleName();
    private View rootView;
    private ShopTagAdapter classAdapter;
    private List<ShopClassificationEntity> classList = new ArrayList<>();
    public PBAPtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private CategoryPresenter presenter;
    private IBannerHeaderView bannerView;
    public BlankView blankView;
    public ViewStub blankStub;
    private View loadingView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and the first request are set up in onCreate, before any view exists, so
        // loading starts as soon as the fragment is created.
        presenter = new CategoryPresenter(this);
        presenter.setActivity((PBABaseActivity) getActivity());
        loadData(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root view is detached from its old parent before it is returned, because a view
        // can have only one parent. removeAllViews clears every child of that old parent, not only
        // this view.
        if (rootView != null) {

            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        } else {

            initView();
        }
        return rootView;
    }

    private void initView() {
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_main_shopmall, null);
        loadingView = rootView.findViewById(R.id.loading_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_shopcalss_details);
        refreshLayout = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);
        classAdapter = new ShopTagAdapter(getActivity(), classList);
        // The grid has 12 spans. Each cell's width comes from setSpanLookup.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 12);
        recyclerView.setLayoutManager(layoutManager);
        setSpanLookup(layoutManager);
        com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter wrapperAdapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter(true);
        // The banner is built before it is added as the header, which becomes adapter position 0.
        initBanner();
        wrapperAdapter.addHeaderView(bannerView);
        wrapperAdapter.setAdapter(classAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(-2);
            }
        });
    }

    private void initBanner() {
        bannerView = new IBannerHeaderView(getActivity());
        bannerView.setFrom(4);
        // This needs fragment arguments that hold a "banner" entry, because getArguments() is used
        // without a null check.
        List<FindEntity> list = (List<FindEntity>) getArguments().getSerializable("banner");
        bannerView.notifyDataSetChanged(list);
    }


    public void showBlank(String text) {
        // Nothing is shown while blankStub is null. The stub is inflated on the first call, and
        // later calls reuse the cached blankView.
        if (blankStub != null) {
            if (blankView == null) {
                blankView = (BlankView) blankStub.inflate().findViewById(R.id.id_blank);
            }
            blankView.setVisibility(View.VISIBLE);
            blankView.setTipText(text);
            blankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the blank view retries the first load (flag -1) and shows the
                    // loading view while it runs.
                    blankView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadData(-1);
                }
            });
        }
    }

    private void setSpanLookup(GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 0;
                // Position 0 is the banner and fills all 12 spans. Position p ≥ 1 uses
                // classList.get(p - 1) and takes its item type as the span size. For example, type
                // 4 gives three cells per row, and type 6 gives two. With an empty list, every
                // position other than 0 gets 0.
                if (classList.size() > 0 || position == 0) {
                    if (position == 0) {
                        return 12;
                    } else {
                        ShopClassificationEntity topicEntity = classList.get(position - 1);
                        spanSize = topicEntity.getItemType();
                    }
                }
                return spanSize;
            }
        });
    }


    private void loadData(int flag) {
        presenter.load(flag);
    }

    @Override
    public void onCategoryLoaded(int type, List<ShopClassificationEntity> entityList) {
        loadingView.setVisibility(View.GONE);
        if (type == -2) {
            refreshLayout.refreshComplete();
        }
        // Both the first load and a refresh replace the whole list. entityList must not be null,
        // because addAll throws on null.
        classList.clear();
        classList.addAll(entityList);
        classAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCategoryError(int type, String error) {
        loadingView.setVisibility(View.GONE);
        // Only a failed first load shows the blank view; a failed refresh ends the refresh
        // indicator.
        if (type == -1) {
            showBlank(error);
        } else if (type == -2) {
            refreshLayout.refreshComplete();
        }

    }

    @Override
    public Map<String, String> getRequestParams() {
        return null;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll is on only between onResume and onPause, so the banner stops scrolling while
        // the fragment is not in front.
        if (bannerView != null) {
            bannerView.setAutoScroll(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.setAutoScroll(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerView != null) {
            bannerView.recycle();
        }
    }

}
