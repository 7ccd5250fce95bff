/*
 * Shows a paged list of the members the user has invited, fetched ten at a time from a server
 * endpoint through VolleyManager and parsed with Gson into Member objects. A what code travels
 * with each request: -1 is the first load, 0 is load-more and 1 is pull-to-refresh. doSuccess and
 * doFailed branch on that code to replace or append items and to finish the matching list
 * indicator. The page field is shared state: onRefresh resets it to 1, onLoadMore advances it
 * before requesting, and a failed load-more steps it back.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.adapter.MemberAdapter;
import com.android.pba.entity.Member;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommentMineActivity extends PBABaseActivity implements LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {
    private List<Member> members = new ArrayList<Member>();
    private LoadMoreListView mListView;
    private MemberAdapter adapter;
    private LinearLayout mLoadLayout;
    /**
     * Filter taken from the "type" intent extra; it is sent with the request only when it is
     * non-empty.
     */
    private String type;
    /**
     * 1-based number of the page the next request asks for.
     */
    private int page = 1;
    private BlankView mBlankView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initView();
        // Read before the first request so that request already carries the filter.
        type = getIntent().getStringExtra("type");
        doGetLists(-1);
    }

    private void initView() {
        initToolbar("我的邀请");
        mListView = (LoadMoreListView) findViewById(R.id.include_listview);
        mListView.setVisibility(View.GONE);
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);
        mListView.setOnLoadListener(this);
        mListView.setCanRefresh(true);
        mListView.setOnRefreshListener(this);
        // 0.5dp converted to pixels for the divider.
        mListView.setDividerHeight(ViewUtil.dpToPx(this, 0.5f));
        adapter = new MemberAdapter(this, members, false);
        adapter.setIsRecommend(true);
        mListView.setAdapter(adapter);
        mBlankView = (BlankView) findViewById(R.id.blank_view);
        mBlankView.setTipText("无法获取到数据");
        mBlankView.setActionGone();
        mBlankView.setImageResource(R.drawable.bg_friends_blank);
        mBlankView.setOnBtnClickListener(listener);
    }

    /**
     * Retry from the blank view hides it, shows the loading layout and repeats the first load with
     * page unchanged.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBlankView.setVisibility(View.GONE);
            mLoadLayout.setVisibility(View.VISIBLE);
            doGetLists(-1);
        }
    };

    private void doGetLists(final int what) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", String.valueOf(page));
        param.put("count", String.valueOf(10));
        if (type != null && !type.equals("")) {
            param.put("type", type);
        }
        VolleyManager.getInstance().getWithParams("http://app.service.example/api/inviteuser/listuser/", param, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Replies that arrive after the activity is finishing are dropped, so views are no
                // longer touched.
                if (!isFinishing()) {
                    mLoadLayout.setVisibility(View.GONE);
                    // An empty response counts as a failure and gets its own message.
                    if (VolleyManager.getInstance().isEmptyResponse(response)) {
                        doFailed("获取数据为空", what);
                    } else {
                        doSuccess(response, what);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError mError) {
                if (!isFinishing()) {
                    mLoadLayout.setVisibility(View.GONE);
                    doFailed(TextUtils.isEmpty(mError.getErrMsg()) ? "您的网络不给力" : mError.getErrMsg(), what);
                }
            }
        }, "RecommentMineActivity_doGetLists");
    }

    /**
     * 请求成功数据处理--
     */
    private void doSuccess(String response, int what) {
        Type mGsonType = new TypeToken<List<Member>>() {
        }.getType();
        List<Member> _list = new Gson().fromJson(response, mGsonType);
        // Fewer than ten items marks the last page, so load-more is turned off and the footer is
        // removed. A page of 4 stops paging. A full page of 10 keeps it on, and the next scroll to
        // the end requests page + 1.
        if (_list != null && _list.size() < 10) {
            mListView.setCanLoadMore(false);
            mListView.setAutoLoadMore(false);
            mListView.removeFooterView();
        } else {
            mListView.setCanLoadMore(true);
            mListView.setAutoLoadMore(true);
        }
        // The first load and a refresh replace the contents; load-more appends to them.
        switch (what) {
            case -1:
                mListView.setVisibility(View.VISIBLE);
                members.clear();
                members.addAll(_list);
                break;
            case 0:
                members.addAll(_list);
                mListView.onLoadMoreComplete();
                break;
            case 1:
                members.clear();
                members.addAll(_list);
                mListView.onRefreshComplete();
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 请求错误数据处理--
     *
     * @param error
     *            异常信息
     */
    private void doFailed(String error, int what) {
        // Only a failed first load swaps the list for the blank view. Failed load-more and refresh
        // attempts show a toast and keep the current items.
        switch (what) {
            case -1:
                mBlankView.setTipText("您当前未邀请好友");
                mBlankView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                break;
            case 0:
                // Undoes the increment from onLoadMore so the next attempt asks for the same page
                // again.
                page -= 1;
                ToastUtils.showShortToast(error);
                mListView.onLoadMoreComplete();
                break;
            case 1:
                ToastUtils.showShortToast(error);
                mListView.onRefreshComplete();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Reset before the request so the refresh fetches the first page.
        page = 1;
        doGetLists(1);
    }

    @Override
    public void onLoadMore() {
        page += 1;
        doGetLists(0);
    }
}
