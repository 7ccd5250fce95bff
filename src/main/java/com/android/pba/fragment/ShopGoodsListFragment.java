/*
 * Shows a paged goods list for one FindEntity below a banner header, with a footer that drives
 * loading further pages. The first page loads the first time the fragment becomes visible, and
 * again on pull-to-refresh or on a tap of the blank view. Scrolling to the end, or tapping the
 * footer's retry, asks for the next page. The shared page counter is incremented before a
 * next-page request and rolled back if that request fails, and refresh and retry reset it to 1, so
 * each request sends the page it intends. Views are built in onCreate, and onCreateView returns
 * that same root view every time it runs.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.GoodsItemEntity;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.module.newgoods.GoodsListAdapter;
import com.android.pba.module.shopmall.ShopMallFragment;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.DividerItemDecoration;
import com.android.pba.view.IBannerHeaderView;
import com.android.pba.view.LoadMoreFooter;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.a_2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopGoodsListFragment extends BaseFragment {

    /**
     * Also stored in the arguments; onCreate reads it back from there, so a fragment the system
     * recreates still has it.
     */
    private FindEntity entity;

    private View rootView;

    private View loadingView;

    private BlankView blankView;

    private PBAPtrFrameLayout ptrFrame;

    private RecyclerView recyclerView;

    private IBannerHeaderView bannerHeader;

    private GoodsListAdapter adapter;

    private LoadMoreFooter loadMoreFooter;

    /**
     * page is the 1-based page last requested. pageSize is both the count sent to the server and
     * the threshold for a short page.
     */
    private int page;
    private int pageSize;

    public ShopGoodsListFragment() {
        this.page = 1;
        this.pageSize = 10;
    }

    /**
     * Both the banner list and entity must be Serializable at runtime, or the casts throw
     * ClassCastException.
     */
    public static ShopGoodsListFragment newInstance(FindEntity entity, List<FindEntity> entities) {
        ShopGoodsListFragment fragment = new ShopGoodsListFragment();
        fragment.entity = entity;
        Bundle bundle = new Bundle();
        bundle.putSerializable("banner", (Serializable) entities);
        bundle.putSerializable("entity", (Serializable) entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and listeners are built once per instance here, so onCreateView only has to hand
        // back the cached rootView.
        entity = (FindEntity) getArguments().getSerializable("entity");
        initViews();
        initListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches the cached view from its previous parent before reuse. removeAllViews clears
        // all of that parent's children.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return rootView;
    }

    /**
     * Resets the footer to state 0 and page to 1, then repeats the first-page request as a first
     * load (-1).
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            blankView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadMoreFooter.setState(0);
            page = 1;
            fetchGoods(-1);
        }
    };

    private void initListeners() {
        blankView.setOnClickListener(retryListener);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is refused without a parent fragment, and the parent must be a
                // ShopMallFragment for the cast to succeed.
                ShopMallFragment parent = (ShopMallFragment) getParentFragment();
                if (parent == null) {
                    return false;
                } else {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            }
        });

        // The overridden scroll callback asks for the next page unless the footer reports isEnd().
        recyclerView.a(new EndlessRecyclerOnScrollListener() {
            @Override
            public void a(View view) {
                super.a(view);
                if (loadMoreFooter.isEnd()) {
                    return;
                }
                loadNextPage();
            }
        });

        // Retry goes through loadNextPage, which increments page again. This works because a
        // failed next-page request has already decremented it.
        loadMoreFooter.setRetryClickListener(new LoadMoreFooter.OnRetryClickListener() {
            @Override
            public void onRetry() {
                loadNextPage();
            }
        });
    }

    /**
     * Advances page before sending the request and puts the footer into state 1; the error path in
     * fetchGoods undoes the increment. Example: page 3 becomes 4; if that request fails, page
     * returns to 3, and a retry asks for 4 again.
     */
    private void loadNextPage() {
        page++;
        loadMoreFooter.setState(1);
        fetchGoods(0);
    }

    public void updateBanner(List<FindEntity> banners) {
        if (bannerHeader != null) {
            bannerHeader.notifyDataSetChanged(banners);
        }
    }

    /**
     * Restarts paging from page 1 as a refresh (-2) after telling the parent. Without a parent,
     * the indicator is closed at once. The footer is reset to state 0 in both branches.
     */
    private void refresh() {
        ShopMallFragment parent = (ShopMallFragment) getParentFragment();
        if (parent != null) {
            parent.onChildRefresh();
            page = 1;
            fetchGoods(-2);
        } else {
            ptrFrame.refreshComplete();
        }
        loadMoreFooter.setState(0);
    }

    // loadtype: -1 首次加载，-2 下拉刷新，0 加载下一页
    private void fetchGoods(final int loadtype) {
        // The request sends type and link from entity, plus page and count for paging. It relies
        // on entity being set, which onCreate ensures.
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(entity.getType()));
        params.put("link", entity.getLink());
        Log.e("dev","tag  ==="+entity.getType()+"link = "+entity.getLink());
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        VolleyManager.getInstance().post("http://app.mall.example/api/shop/search/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Parses before hiding the loading and blank views. The isAdded() check skips
                // replies that arrive after the fragment has left its activity.
                if (isAdded()) {
                    parseGoods(loadtype, response);
                    loadingView.setVisibility(View.GONE);
                    blankView.setVisibility(View.GONE);
                    ptrFrame.refreshComplete();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isAdded()) {
                    // A failed next page rolls page back and sets footer state 3. A failed first
                    // load shows the blank view, while a failed refresh or next page keeps the
                    // list visible.
                    if (loadtype == 0) {
                        page--;
                        loadMoreFooter.setState(3);
                    }
                    if (loadtype == -1) {
                        blankView.setVisibility(View.VISIBLE);
                    } else {
                        blankView.setVisibility(View.GONE);
                    }
                    loadingView.setVisibility(View.GONE);
                    ptrFrame.refreshComplete();
                }
            }
        }, tag);
    }

    /**
     * The response is a JSON array of goods, decoded by Gson. A page shorter than pageSize sets
     * footer state 2; for example, 7 items with pageSize 10. The load type is passed to the
     * adapter together with the decoded page.
     */
    private void parseGoods(int type, String response) {
        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
            Type listType = new TypeToken<List<GoodsItemEntity>>() {
            }.getType();
            Gson gson = new Gson();
            final List<GoodsItemEntity> goodses = gson.fromJson(response, listType);
            if (goodses.size() < pageSize) {
                loadMoreFooter.setState(2);
            }
            adapter.updateGoods(type, goodses);
        }
    }

    private void initViews() {
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_shop_goods_list, null);
        loadingView = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.bv_beaty);
        ptrFrame = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_shop_goods);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.a(new DividerItemDecoration(getActivity()));
        adapter = new GoodsListAdapter(getActivity());
        a_2 headerAndFooterAdapter = new a_2();
        bannerHeader = new IBannerHeaderView(getActivity());
        bannerHeader.setFrom(4);
        bannerHeader.notifyDataSetChanged((List<FindEntity>) getArguments().getSerializable("banner"));
        headerAndFooterAdapter.a(bannerHeader);
        loadMoreFooter = new LoadMoreFooter(getActivity());
        // This footer is the one whose state the paging code later reads through isEnd() and sets
        // through setState.
        headerAndFooterAdapter.b(loadMoreFooter);
        headerAndFooterAdapter.a(adapter);
        recyclerView.setAdapter(headerAndFooterAdapter);
    }

    /**
     * Makes the first fetch happen only the first time the fragment becomes visible.
     */
    private boolean loaded;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !loaded) {
            loaded = true;
            fetchGoods(-1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll is off while paused and back on after onResume. The header is recycled only
        // on destroy, since it lives with the instance and not with the view.
        if (bannerHeader != null) {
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
            bannerHeader.recycle();
        }
    }
}
