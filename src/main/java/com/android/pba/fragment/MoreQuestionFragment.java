/*
 * Lists the questions of one category in a LoadMoreListView, ten per page, fetched by POST and
 * parsed with Gson. Views are built once in onCreate, and a one-time flag lets setUserVisibleHint
 * start the first load. loadQuestions takes a load type of -1 (first load or retry), 1 (refresh)
 * or 0 (load more). It passes the result to showQuestions, or to showListError when the response
 * is empty or the request fails. Load-more is switched off when a page comes back short or
 * missing, and after that only the retry and refresh paths switch it back on.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.BeautyConsultationAdapter;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.Question2Entiy;
import com.android.pba.entity.QuestionListEntiy;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreQuestionFragment extends BaseFragmentWithCount implements LoadMoreListView.OnRefreshListener, LoadMoreListView.OnLoadListener {

    private View rootView;
    private LoadMoreListView listView;
    private LinearLayout loadingLayout;
    private BlankView blankView;
    private TextView backToTopView;
    private BeautyConsultationAdapter adapter;

    /**
     * Page to request next, starting at 1; onRefresh resets it and onLoadMore advances it before
     * its request.
     */
    private int page = 1;
    private final int pageSize = 10;
    private String categoryId;
    /**
     * Armed in initViews so the first visibility hint after onCreate loads once; later hints do
     * nothing.
     */
    private boolean needLoad = false;
    /**
     * Tracks whether the load-more footer is still attached, so an empty or failed response
     * removes it only once; the retry listener sets it back to true.
     */
    private boolean footerShown = true;

    private List<Question2Entiy> questions = new ArrayList<Question2Entiy>();

    public static MoreQuestionFragment newInstance(String type) {
        MoreQuestionFragment fragment = new MoreQuestionFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        // The pager hints its pages before their onCreate, so the first load starts here.
        setUserVisibleHint(getUserVisibleHint());
    }

    private void bindListeners() {

        listView.setVisibleListener(new LoadMoreListView.OnVisibleListener() {

            @Override
            public void onScrollOffset(int count) {
            }

            @Override
            public void onScrollChanged(int position) {
            }

            @Override
            public void onPositionChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button appears once the first visible row is past index 6, e.g.
                // at 7, and hides again at 6 or less.
                if (firstVisibleItem > 6) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
            }
        });

        backToTopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
    }

    private void initViews() {

        needLoad = true;
        // The type argument holds the category id sent with each request.
        categoryId = getArguments().getString("type");
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_more_question_content, null);
        listView = (LoadMoreListView) rootView.findViewById(R.id.shop_content_listView);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);

        //listView
        listView.setCanLoadMore(true);
        listView.setCanRefresh(true);
        listView.setAutoLoadMore(true);
        // Refresh and load-more gestures call back into onRefresh and onLoadMore on this fragment.
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);

        adapter = new BeautyConsultationAdapter(getActivity(), questions);
        listView.setAdapter(adapter);

        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setOnBtnClickListener(retryListener);
        // Both the blank view's button and its action text rerun the first load.
        blankView.setOnActionClickListener(retryListener);
        blankView.setTipText("该类别没有商品");
        blankView.setActionText("请点此刷新");

        backToTopView = (TextView) rootView.findViewById(R.id.tv_top);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is created once in onCreate, so it is detached from any earlier parent before
        // being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Logger.logDebug(tag, "---ShopContentFragment setUserVisibleHint---" + isVisibleToUser);

        if (needLoad) {
            needLoad = false;
            loadQuestions(-1);
        }
    }

    private void loadQuestions(final int loadType) {

        Map<String, String> params = new HashMap<>();
        // Asks for pageSize questions of categoryId on page page, with order set to homehot.
        params.put("order", "homehot");
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        params.put("category_id", categoryId);

        VolleyManager.getInstance().post("http://app.service.example/api/qa/questionlist", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Skips all view work when the fragment is no longer attached to an activity.
                if (isAdded()) {
                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (VolleyManager.getInstance().isEmptyResponse(response)) {
                        loadingLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // An empty response ends paging: the footer and auto load-more are dropped
                        // once, and then the message or completion for the load type runs.
                        if (footerShown) {
                            footerShown = false;
                            listView.removeFooterView();
                            listView.setAutoLoadMore(false);
                        }
                        showListError(loadType, "该分类暂无相关问题哦");
                    } else {
                        QuestionListEntiy listEntiy = new Gson().fromJson(response, QuestionListEntiy.class);
                        showQuestions(loadType, listEntiy);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isAdded()) {
                    loadingLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    String errMsg = "获取数据失败";
                    if (!TextUtils.isEmpty(error.getErrMsg())) {
                        errMsg = error.getErrMsg();
                    }
                    // A failure is handled like an empty response; its message is both passed to
                    // showListError and shown as a toast.
                    if (footerShown) {
                        footerShown = false;
                        listView.removeFooterView();
                        listView.setAutoLoadMore(false);
                    }
                    showListError(loadType, errMsg);
                    ToastUtils.showShortToast(errMsg);
                }
            }
        }, tag);
    }

    private void showNoMoreData() {
        listView.removeFooterView();
        ToastUtils.showShortToast("无更多数据");
        listView.setAutoLoadMore(false);
    }

    /**
     * Only the first load shows the message in the blank view; load-more and refresh just end
     * their list indicators.
     */
    private void showListError(int loadType, String errMsg) {
        switch (loadType) {
            case -1:
                blankView.setTipText(errMsg);
                blankView.setVisibility(View.VISIBLE);
                break;
            case 0:
                listView.onLoadMoreComplete();
                break;
            case 1:
                listView.onRefreshComplete();
                break;
        }
    }

    /**
     * Applies a parsed page by load type: -1 and 1 replace the list and 0 appends. A missing list
     * shows the no-more-data message, and a page shorter than pageSize, e.g. 4 of 10, turns off
     * load-more and removes the footer.
     */
    private void showQuestions(int loadType, QuestionListEntiy listEntiy) {

        List<Question2Entiy> listdata = listEntiy.getListdata();

        switch (loadType) {
            case -1:
                // On a first load with no list, the current questions are kept and only the
                // no-more-data toast and footer removal run.
                if (listdata == null) {
                    showNoMoreData();
                    break;
                }
                questions.clear();
                questions.addAll(listdata);
                adapter.notifyDataSetChanged();

                if (listdata.size() < pageSize) {
                    listView.setAutoLoadMore(false);
                    listView.setCanLoadMore(false);
                    listView.removeFooterView();
                }
                break;
            case 0:
                // The load-more indicator is ended before the branch, so it stops even when no
                // list came back.
                listView.onLoadMoreComplete();
                if (listdata == null) {
                    showNoMoreData();
                    break;
                }
                questions.addAll(listdata);
                adapter.notifyDataSetChanged();

                if (listdata.size() < pageSize) {
                    listView.setAutoLoadMore(false);
                    listView.setCanLoadMore(false);
                    listView.removeFooterView();
                }
                break;
            case 1:
                listView.onRefreshComplete();
                if (listdata == null) {
                    showNoMoreData();
                    break;
                }
                questions.clear();
                questions.addAll(listdata);
                adapter.notifyDataSetChanged();

                if (listdata.size() < pageSize) {
                    listView.setAutoLoadMore(false);
                    listView.setCanLoadMore(false);
                    listView.removeFooterView();
                }
                break;
        }
    }

    /**
     * Restores the loading state and re-arms footerShown and load-more, which an earlier empty or
     * failed response may have turned off, before loading again as a first load.
     */
    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            footerShown = true;
            listView.setAutoLoadMore(true);
            listView.setCanLoadMore(true);
            loadQuestions(-1);
        }
    };

    @Override
    public void onLoadMore() {
        ++page;
        loadQuestions(0);
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Re-enables the flags that a short or missing page turned off, then reloads page 1 as
        // type 1.
        listView.setAutoLoadMore(true);
        listView.setCanRefresh(true);
        listView.setCanLoadMore(true);
        loadQuestions(1);
    }
}
