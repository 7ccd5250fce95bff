/*
 * Shows point exchange records in a two-column grid that supports pull-to-refresh and endless
 * scrolling, with a LoadMoreFooter at the bottom. The shared page counter and the footer state
 * together control paging. getData(0) replaces the records and is used by the initial load, by
 * refresh and by a tap on the blank view, while getData(1) appends the next page and is used by
 * scrolling and by the footer's retry. The footer moves through the states Normal, Loading, TheEnd
 * and Failed. Once it reports isEnd, the scroll listener stops calling loadMore. An empty or
 * failed replace-mode load shows the blank view, and tapping that view reloads.
 */
package com.android.pba.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.adapter.IntegralRecordAdapter;
import com.android.pba.util.ViewUtil;
import com.android.pba.entity.IntegralEechangeRecordEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreFooter;
import android.support.v7.widget.LinearLayoutManager;
import com.android.pba.view.DividerItemDecoration2;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 兑换记录
 */
public class IntegralExchangeRecordActivity extends PBABaseActivity {
    /**
     * Pull-to-refresh container. Every response and every failure outside load-more calls
     * refreshComplete on it, so its refresh indicator does not stay shown.
     */
    private PBAPtrFrameLayout mPtrFrame;
    //空白页
    private BlankView mBlankView;
    //数据加载
    private LinearLayout mLoadLayout;
    private RecyclerView mRecyclerView;
    /**
     * This list backs the record adapter. The span lookup also reads its size to tell the footer's
     * position apart from record positions.
     */
    private List<IntegralEechangeRecordEntity> mIntegralExchangeRecords = new ArrayList<IntegralEechangeRecordEntity>();
    private IntegralRecordAdapter integralRecordAdapter;
    /**
     * Page numbers start at 1. loadMore increments this, refreshInfo resets it to 1, and a failed
     * load-more decrements it.
     */
    private int page = 1;
    /**
     * The footer's state decides whether scrolling asks for more rows, and it also offers a retry
     * after a failed load.
     */
    private LoadMoreFooter loadMoreFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_exchange_record);
        initView();
        getData(0);
        setListener();
    }

    private void setListener() {
        // Both clicks on the blank view use one listener, which reloads in replace mode.
        mBlankView.setOnActionClickListener(mBlankListener);
        mBlankView.setOnBtnClickListener(mBlankListener);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshInfo();
            }
        });
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {

            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // Once the footer has been set to TheEnd, reaching the bottom no longer triggers a
                // request.
                if (!loadMoreFooter.isEnd()) {
                    loadMore();
                }
            }
        });
        loadMoreFooter.setRetryClickListener(new LoadMoreFooter.OnRetryClickListener() {
            @Override
            public void onRetry() {
                // Retry calls loadMore again. Because the failed attempt already lowered page,
                // this retry asks for the same page once more.
                loadMore();
            }
        });
    }

    private void refreshInfo() {
        // Pull-to-refresh restarts at page 1 and resets the footer to state Normal before reloading.
        page = 1;
        loadMoreFooter.setState(LoadMoreFooter.Normal);
        getData(0);
    }

    private void loadMore() {
        page++;
        // Sets the footer to Loading before the request, and the response or the error handler
        // then moves it on to TheEnd or Failed.
        loadMoreFooter.setState(LoadMoreFooter.Loading);
        getData(1);
    }

    /**
     * A mode of 0 replaces the records, or shows the blank view if nothing comes back. A mode of 1
     * appends the rows, and an empty response only marks the footer as TheEnd.
     */
    private void getData(final int mode) {
        Map<String, String> params = new HashMap<String, String>();
        // The value 10 must stay in step with the size check in the response handler, which treats
        // any shorter page as the last one.
        params.put("count", "10");
        params.put("page", page + "");
        VolleyManager.getInstance().getWithParams("http://service.example/api/point/log/", params,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {

                        if (isFinishing()) {
                            return;
                        }

                        mLoadLayout.setVisibility(View.GONE);
                        // The refresh indicator is completed on every response, including those
                        // from the initial load and from load-more.
                        mPtrFrame.refreshComplete();

                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            mBlankView.setVisibility(View.GONE);
                            List<IntegralEechangeRecordEntity> data = new Gson().fromJson(response, new TypeToken<List<IntegralEechangeRecordEntity>>() {
                            }.getType());

                            // Clearing happens only after a non-empty response has been parsed, so
                            // a refresh that returns nothing keeps the old rows behind the blank
                            // view.
                            if (mode == 0) {
                                mIntegralExchangeRecords.clear();
                            }
                            // A page shorter than the requested 10 rows is treated as the last
                            // one. The footer is set to state TheEnd, and the scroll listener checks
                            // isEnd before loading more.
                            if (data.size() < 10) {
                                loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                            }
                            mIntegralExchangeRecords.addAll(data);
                            integralRecordAdapter.notifyDataSetChanged();
                        } else {
                            // An empty response on a replace load shows the blank view with the
                            // no-records tip. An empty response on a load-more only marks the end.
                            if (mode == 0) {
                                mBlankView.setTipText(getResources().getString(R.string.no_integral_exchange_record));
                                mBlankView.setVisibility(View.VISIBLE);
                            } else {
                                loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                            }
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError error) {

                        if (isFinishing()) {
                            return;
                        }

                        // Mode 1 is load-more. The page is rolled back, so the retry listener's
                        // loadMore increments it to the same page again. The footer is set to
                        // state Failed on this path.
                        if (mode == 1) {
                            page--;
                            loadMoreFooter.setState(LoadMoreFooter.Failed);
                        } else {
                            // A failed initial or refresh load hides the loading view and shows
                            // the blank view, and tapping that view triggers the reload.
                            mLoadLayout.setVisibility(View.GONE);
                            mBlankView.setVisibility(View.VISIBLE);
                            mPtrFrame.refreshComplete();
                        }
                    }
                }, "IntegralExchangeRecordActivity_getData");
        addVolleyTag("IntegralExchangeRecordActivity_getData");
    }


    private void initView() {
        // Finds the views, then wraps the record adapter in a header-and-footer adapter so that
        // loadMoreFooter is drawn after the last record.
        initToolbar(getResources().getString(R.string.integral_exchange_record));
        mBlankView = (BlankView) findViewById(R.id.bv_beaty);
        mBlankView.setImageResource(R.drawable.blank_share_content);
        //数据加载
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadLayout.setVisibility(View.VISIBLE);
        mPtrFrame = (PBAPtrFrameLayout) findViewById(R.id.pba_ptr_frame);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_integral_change_record);
        //设置RecyclerView
        recycleviewSetManager();
        integralRecordAdapter = new IntegralRecordAdapter(this, mIntegralExchangeRecords);
        HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = new HeaderAndFooterRecyclerViewAdapter();
        headerAndFooterAdapter.setAdapter(integralRecordAdapter);
        loadMoreFooter = new LoadMoreFooter(this);
        headerAndFooterAdapter.addFooterView(loadMoreFooter);
        mRecyclerView.setAdapter(headerAndFooterAdapter);
    }

    /**
     * 设置RecyclerView的相关属性
     */
    private void recycleviewSetManager() {
        // The grid has 2 columns. Records take one column each, and the footer spans both columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions at or past the record count belong to the footer. For example, with 5
                // records, positions 0 to 4 are records with span 1, and position 5 is the footer
                // with span 2.
                return position >= mIntegralExchangeRecords.size() ? 2 : 1;
            }
        });

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                            // Outer edges get 10dp and the gap between columns gets 3dp on each
                            // side, converted to pixels once when the decoration is created.
                            private int edgeSpacing = ViewUtil.dpToPx(getApplication(), 10);
                            private int innerSpacing = ViewUtil.dpToPx(getApplication(), 3);

                            @Override
                            public void getItemOffsets(Rect outRect, View view,
                                                       RecyclerView parent, RecyclerView.State state) {
                                super.getItemOffsets(outRect, view, parent, state);
                                int position = parent.getChildAdapterPosition(view);
                                int spanCount = 2;
                                // Parity of the adapter position picks the column. An even
                                // position gets 10dp on the left and 3dp on the right, and an odd
                                // position gets the reverse; for example, position 3 gets 3dp left
                                // and 10dp right.
                                if ((position % spanCount) == 0) {
                                    outRect.left = edgeSpacing;
                                    outRect.right = innerSpacing;
                                } else {
                                    outRect.left = innerSpacing;
                                    outRect.right = edgeSpacing;
                                }
                            }
                        }

        );

        mRecyclerView.addItemDecoration(new DividerItemDecoration2(this, LinearLayoutManager.VERTICAL));
    }

    /**
     * Shows the loading view, hides the blank view and reloads in replace mode at the current
     * page.
     */
    private View.OnClickListener mBlankListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoadLayout.setVisibility(View.VISIBLE);
            mBlankView.setVisibility(View.GONE);
            getData(0);
        }
    };
}
