/*
 * Lists daily makeup tutorials in a paging LoadMoreListView backed by the shares list. Every
 * request goes through doGetData with a mode that the callbacks use to choose a branch in
 * getDataSuccess or getDataFailed: 1 for refresh with page reset to 1, 0 for load-more with the
 * page advanced first, and -1 for a load that swaps the list for the blank view when nothing comes
 * back. The first load uses the refresh path. Paging is switched off once a page is short, empty
 * or fails, and a back-to-top button tracks the scroll position.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.adapter.ShareContentAdapter;
import com.android.pba.entity.Share;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每日一妆的界面
 */
public class MakeupShareActivity extends PBABaseActivity implements LoadMoreListView.OnScrollPositionListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

    private LoadMoreListView mListView;
    private ShareContentAdapter adapter;
    private List<Share> shares = new ArrayList<Share>();
    /**
     * page counts from 1. count is the page size sent to the server, while the last-page check in
     * getDataSuccess compares against a literal 10.
     */
    private int page = 1;
    private int count = 10;
    private ImageButton mTopImageButton;
    private BlankView mBlankView;
    private LinearLayout mLoadLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeup_share);
        initView();
        // The first load reuses the refresh path: page 1, mode 1.
        onRefresh();

    }

    private void initView() {

        initToolbar("每日一妆教程");
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mListView = (LoadMoreListView) findViewById(R.id.listView);
        mListView.setAutoLoadMore(true);
        mListView.setCanLoadMore(true);
        mListView.setCanRefresh(true);
        mListView.setOnLoadListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setVisibleListener(this);

        mBlankView = (BlankView) findViewById(R.id.blank_view);
        mBlankView.setOnBtnClickListener(listener);
        mBlankView.setOnActionClickListener(listener);
        mBlankView.setTipText("暂无分享内容");
        mBlankView.setActionText("请点此刷新");
        // Returning true consumes every touch event delivered to the blank view itself.
        mBlankView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        adapter = new ShareContentAdapter(MakeupShareActivity.this, shares, 6);
        adapter.isShowTime(true, 9);
        mListView.setAdapter(adapter);
        mTopImageButton = (ImageButton) findViewById(R.id.to_up);
        mTopImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setSelection(0);
            }
        });
    }

    /**
     * Sends page and count as query parameters. A body that is empty, "[]" or "null" counts as no
     * data: mode -1 then shows the blank view in place of the list, and any other mode turns
     * load-more off and removes the footer.
     */
    private void doGetData(final int mode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        VolleyManager.getInstance().getWithParams("http://app.api.example/api/share/daymakeuplist/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                mLoadLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("null")) {
                    getDataSuccess(mode, JsonParser.parseShareList(response));
                } else {
                    getDataFailed(mode);
                    if (mode == -1) {
                        mBlankView.setImageResource(R.drawable.blank_share_content);
                        mBlankView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        // 数据没有了，不应该有再次刷新
                        mListView.setCanLoadMore(false);
                        mListView.setAutoLoadMore(false);
                        mListView.removeFooterView();
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                mLoadLayout.setVisibility(View.GONE);
                String errorMsg = "获取数据失败";
                // A toast appears only when an error object is present. The default message is
                // used when the error carries no text, and for mode -1 that same message becomes
                // the blank view's tip.
                if (null != error) {
                    if (!TextUtils.isEmpty(error.getErrMsg())) {
                        errorMsg = error.getErrMsg();
                    }
                    ToastUtils.showShortToast(errorMsg);
                }
                getDataFailed(mode);
                if (mode == -1) {
                    mBlankView.setTipText(errorMsg);
                    mBlankView.setImageResource(R.drawable.blank_share_content);
                    mBlankView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mListView.setCanLoadMore(false);
                    mListView.setAutoLoadMore(false);
                    mListView.removeFooterView();
                }
            }
        },TAG);

    }

    /**
     * Ends the spinner that matches the mode: the refresh header for 1 and the load-more footer
     * for 0. Mode -1 hides the list.
     */
    private void getDataFailed(int mode) {
        switch (mode) {
            case 1:
                mListView.onRefreshComplete();
                break;
            case 0:
                mListView.onLoadMoreComplete();
                break;
            case -1:
                mListView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Modes -1 and 1 replace shares with the new page, and mode 0 appends it. An empty page in
     * mode -1 shows the blank view, while in modes 1 and 0 it keeps the current items.
     */
    private void getDataSuccess(int mode, List<Share> list) {
        switch (mode) {
            case -1:
                mListView.setVisibility(View.VISIBLE);
                if (null != list && !list.isEmpty()) {
                    Logger.logInfo(TAG,"获得的数量 ： "+list.size());
                    shares.clear();
                    shares.addAll(list);
                    adapter.notifyDataSetChanged();
                } else if (null == list || list.size() == 0) {
                    mBlankView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                break;
            case 1:
                mListView.onRefreshComplete();
                if (null != list && !list.isEmpty()) {
                    shares.clear();
                    shares.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 0:
                mListView.onLoadMoreComplete();
                if (null != list && !list.isEmpty()) {
                    shares.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

        // A page with fewer than 10 items is treated as the last one. Example: a page of 7 turns
        // off load-more and removes the footer. A full page of 10 keeps paging on, so the next
        // load-more may return an empty body, which doGetData handles by switching paging off as
        // well.
        if (null == list || list.isEmpty() || list.size() < 10) {
            mListView.setCanLoadMore(false);
            mListView.setAutoLoadMore(false);
            mListView.removeFooterView();
        }
    }


    @Override
    public void onScrollChanged(int position) {

    }

    @Override
    public void onPositionChanged(int start, int count, int total) {
        // The back-to-top button shows while start is above 10 and hides otherwise.
        if (start > 10) {
            mTopImageButton.setVisibility(View.VISIBLE);
        } else {
            mTopImageButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollOffset(int offset) {

    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request is sent. A failed load-more does not roll it back,
        // but it does disable further loading.
        page++;
        doGetData(0);
    }

    @Override
    public void onRefresh() {
        // Paging is re-enabled after the request is issued. The response arrives later and can
        // switch paging off again if the first page is short or empty.
        page = 1;
        doGetData(1);
        mListView.setAutoLoadMore(true);
        mListView.setCanLoadMore(true);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Swaps the blank view for the loading layout and hides the list.
            mLoadLayout.setVisibility(View.VISIBLE);
            mBlankView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    };
}
