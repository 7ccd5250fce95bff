/*
 * Hosts the special details page: a list of share content with a footer of past issues, wrapped in
 * a pull-to-refresh frame. onCreate builds the views before loadNetData creates the presenter and
 * starts the first load. Loads are tagged -1 for the first load, the blank-view retry and issue
 * switches, which use the loading overlay, and 1 for pull-to-refresh, which uses the frame's
 * spinner. The callbacks undo the indicator matching that tag. The presenter reads the current
 * issue through getRequestParams, so switchIssueSpecial changes mSpecialId before reloading.
 */
package com.android.pba.module.special;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.pba.R;
import com.android.pba.entity.SpecialDetailBean;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.special.contract.SpecialContract;
import com.android.pba.module.special.contract.SpecialPresenter;
import com.android.pba.view.BlankView;
import com.android.pba.view.ShareDialog;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 专题详情界面
 * <p/>
 * 1.上半部分是专题详情内容列表 2.下半部分是往期专题列表的入口列表
 */
public class SpecialDetailsActivity extends PBABaseActivity implements SpecialContract.SpecialView {

    public static final String TAG = "SpecialDetailsActivity";
    private RecyclerView mRecycleView;
    private ShareContentAdapter2 mSpecialDetailsAdapter;
    private PBAPtrFrameLayout mPtrFrameLayout;
    private View mLoadingView;
    private BlankView mBlankView;

    private SpecialDetailsFootView mFootView;
    private ShareDialog mSharePopubView;
    private SpecialPresenter mSpecialPresenter;
    private HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter;
    /**
     * Starts from the intent's "id" extra, is replaced by switchIssueSpecial, and is read on every
     * request through getRequestParams.
     */
    private String mSpecialId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_details);
        initUI();
        // Runs after initUI because the refresh and retry handlers built there call
        // mSpecialPresenter, which is created here.
        loadNetData();
    }

    /**
     * 初始化主体部分
     */
    private void initUI() {
        initToolbar(getResources().getString(R.string.special_detail));
        mPtrFrameLayout = (PBAPtrFrameLayout) findViewById(R.id.pba_ptr_frame);
        mLoadingView = findViewById(R.id.loading_layout);
        initBlankView();
        initRecycleView();
        // 下拉刷新
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Hides a blank page left by a failed first load so content can show once the
                // refresh succeeds.
                mBlankView.setVisibility(View.GONE);
                mSpecialPresenter.load(1);
            }
        });
    }

    /**
     * 初始化RecycleView及相关控件
     */
    public void initRecycleView() {
        mRecycleView = (RecyclerView) findViewById(R.id.recycler_view_special_details);
        mSpecialDetailsAdapter = new ShareContentAdapter2(this);
        headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter();

        // 往期列表
        mFootView = new SpecialDetailsFootView(this);
        // The footer is placed after the share content rows, so the past-issue grid appears below
        // the current issue.
        headerAndFooterRecyclerViewAdapter.addFooterView(mFootView);

        headerAndFooterRecyclerViewAdapter.setAdapter(mSpecialDetailsAdapter);

        mRecycleView.setAdapter(headerAndFooterRecyclerViewAdapter);

        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * 初始化空白页
     */
    private void initBlankView() {
        mBlankView = (BlankView) findViewById(R.id.blank_view);
        mBlankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the blank page for the loading overlay; the -1 tag makes onSpecialSuccess
                // or onSpecialFailed hide the overlay again.
                mBlankView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                // 网络请求
                mSpecialPresenter.load(-1);
            }
        });
    }

    /**
     * 初始化网络数据
     */
    private void loadNetData() {
        // If the intent has no "id" extra this is null, and that null is what getRequestParams
        // puts into the request.
        mSpecialId = getIntent().getStringExtra("id");

        mSpecialPresenter = new SpecialPresenter(this);
        mSpecialPresenter.setActivity(this);
        mSpecialPresenter.load(-1);
    }


    /**
     * 切换期刊专题
     *
     * @param id 期刊ID
     */
    public void switchIssueSpecial(String id) {
        // Jumps to the top so the newly chosen issue is shown from its first item once loaded,
        // instead of staying at the footer where the tap happened.
        mRecycleView.scrollToPosition(0);
        mSpecialId = id;
        mLoadingView.setVisibility(View.VISIBLE);
        // Uses tag -1 so the loading overlay shown above is dismissed by the result callback.
        mSpecialPresenter.load(-1);
    }


    @Override
    public void onSpecialSuccess(int type, SpecialDetailBean specialDetailBean) {
        // -1: 首次加载, 1: 下拉刷新
        switch (type) {
            case -1:
                mLoadingView.setVisibility(View.GONE);
                break;
            case 1:
                mPtrFrameLayout.refreshComplete();
                break;
        }
        // A null result keeps the old content; both adapters also ignore empty lists, so items
        // from the previous issue can stay visible.
        if (specialDetailBean != null) {
            mSpecialDetailsAdapter.setShareContents(specialDetailBean.getShare_content());
            mFootView.refreshView(specialDetailBean.getHistory_list());
        }
    }

    @Override
    public void onSpecialFailed(int type, String msg) {
        // The overlay is hidden for both tags, but only a failed -1 load shows the blank page, so
        // a failed refresh keeps the existing content.
        mLoadingView.setVisibility(View.GONE);
        if (type == 1) {
            mPtrFrameLayout.refreshComplete();
        }
        // 首次加载失败时显示空白页
        if (type == -1) {
            mBlankView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        // Sends whichever issue id is current at request time, which is the one switchIssueSpecial
        // last set.
        params.put("id", mSpecialId);
        return params;
    }

    private void initShareView() {
        // The titles array is paired by order with the five icons below, so its entries must
        // follow the same platform order.
        String[] titles = getResources().getStringArray(
                R.array.special_share);
        mSharePopubView = new ShareDialog(this,
                ShareDialog.createPlatformList(titles,
                        new int[]{R.drawable.more_weixin, R.drawable.more_circlefriends, R.drawable.more_weibo,
                                R.drawable.more_zone, R.drawable.more_sheet}));
        mSharePopubView.setLinkCopyListener(new ShareDialog.LinkCopyListener() {
            @Override
            public void onLinkCopy() {
            }
        });
    }
}
