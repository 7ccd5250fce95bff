/*
 * Shows one ranking list, chosen by the integer type argument, with an optional intro header above
 * it. onCreate builds the view tree once and starts both the list request and the header request;
 * each later onCreateView only reattaches that tree. loadList picks the endpoint and parameters by
 * type, and its callbacks send the result to applyListResult on data or to showLoadResult on an
 * empty body or error; both switch on loadType (-1 first load, 0 load more, 1 pull refresh). The
 * header text comes from a config request for types 1 and 2, or from a category request otherwise.
 * The header is removed when no intro arrives, and its text is copied onto the blank view while
 * that view is showing.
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
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.HonorActivity;
import com.android.pba.adapter.HonorAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.HonorEntity;
import com.android.pba.view.BlankView;
import android.widget.ScrollView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜列表fragment，按type加载不同的榜单
 */
public class HonorFragment extends BaseFragmentWithCount implements
        LoadMoreListView.OnRefreshListener,
        PullToRefreshBase.OnRefreshListener<ScrollView>{
    /*
     * Member variables
     */
    private View contentView;
    private LoadMoreListView honorListView;
    private List<HonorEntity> honorList = new ArrayList<HonorEntity>();
    private HonorAdapter adapter;
    /**
     * Set true in onCreate and cleared by the first setUserVisibleHint call after it, so the list
     * and header requests start once per fragment instance; hints that arrive before onCreate find
     * it still false and load nothing.
     */
    private boolean needsInitialLoad;
    /**
     * Page number sent only by the day and week ranks (types 1 and 2); onRefresh sets it back to
     * 1.
     */
    private int pageIndex = 1;
    /**
     * Sent as count for types 1 and 2 and as rankcount for types 3 to 8, so each request asks for
     * up to 30 rows.
     */
    private int pageSize = 30;
    /** 数据加载 */
    private LinearLayout loadingLayout;
    /** 空白页 */
    private BlankView blankView;
    /** 头部介绍 */
    private View headerView;
    private TextView headerText;

    /**
     * Retry from the failure page: show the spinner, hide the blank view and repeat the first
     * load, so a success clears and refills honorList.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);

            loadList(-1);
        }
    };

    /**
     * The type stored here picks the list endpoint in loadList and the header source in
     * loadHeaderByType; values outside 1 to 8 leave the list URL empty.
     */
    public static HonorFragment newInstance(int type) {
        HonorFragment fragment = new HonorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /*
     * Member methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 需要初次加载数据
        needsInitialLoad = true;
        // 头布局
        initHeader();

        // Inflated once per fragment instance with no parent, so the list, adapter and header
        // survive view recreation and onCreateView only hands this same tree back.
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_honor, null);
        honorListView = (LoadMoreListView) contentView.findViewById(R.id.honor_listview);
        // The header is added before setAdapter; the header requests may later remove it when no
        // intro text arrives.
        honorListView.addHeaderView(headerView);

        // The host must be a HonorActivity whose getId is empty or a decimal number: an empty id
        // becomes 0, "25" becomes 25, and any other text makes Integer.parseInt throw
        // NumberFormatException.
        adapter = new HonorAdapter(getActivity(), honorList,
                Integer.parseInt(TextUtils.isEmpty(((HonorActivity)getActivity()).getId()) ? "0" :
                        String.valueOf(((HonorActivity)getActivity()).getId())), getArguments().getInt("type"));
        honorListView.setAdapter(adapter);
        // 支持下拉刷新
        honorListView.setCanRefresh(true);
        honorListView.setOnRefreshListener(this);

        loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading_layout);

        blankView = (BlankView) contentView.findViewById(R.id.blank_view);
        blankView.setTipText("获取数据失败");
        blankView.setActionText("请点此刷新");
        // When a first load fails, showLoadResult replaces the tip text set above with the actual
        // error message.
        blankView.setOnBtnClickListener(retryClickListener);
        // The pager hints its pages before their onCreate, so the first load starts here.
        setUserVisibleHint(getUserVisibleHint());
    }

    /**
     * A view can have only one parent. The reused contentView is detached from the old container
     * first, leaving that container's other children in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 需要在每次重建fragment ui且复用contentView的时候，手动移除掉contentView
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // A reused view may still be attached to the container of an earlier view creation; only
        // that one child is removed before the view is returned.
        if (parent != null) {
            parent.removeView(contentView);
        }

        return contentView;
    }

    /**
     * 创建后首次调用时加载列表与头部介绍
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only once: the flag is cleared before the requests start, so later visibility
        // changes, in either direction, do not reload.
        if (needsInitialLoad) {
            needsInitialLoad = false;
            loadList(-1);

            loadHeaderByType();
        }
    }

    /**
     * 初始化头布局
     */
    private void initHeader(){
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_honor, null);
        headerText = (TextView) headerView.findViewById(R.id.header_honor_text);
    }

    /**
     * 解析介绍并显示在头部
     *
     * @param response
     */
    private void showIntro(String response){
        try {
            JSONObject obj = new JSONObject(response);
            String intro = ""; 
            // The host's getCurrentID picks the intro field: 0 reads intro_one, any other value
            // intro_two; a missing field gives an empty string through optString.
            if(((HonorActivity)getActivity()).getCurrentID() == 0){
                intro = obj.optString("intro_one");
            }else{
                intro = obj.optString("intro_two");
            }
            if(!TextUtils.isEmpty(intro)){
                headerText.setText("奖励说明：" + "\n" + intro);
                // If the first list load has already failed, the blank view covers the list and
                // its header, so the intro is copied onto the blank view too.
                if(blankView.getVisibility() == View.VISIBLE){
                    blankView.setHeaderViewText(headerText.getText().toString());
                }
            }else{
                // No intro for this category, so the header is dropped and the list starts without
                // an empty block.
                honorListView.removeHeaderView(headerView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按type读取对应的介绍配置
     *
     * @param type
     */
    private void loadIntroConfig(int type){
        // Only types 1 and 2 reach this method, each mapped to its own config id; any other type
        // would leave the URL empty.
        String url = "";
        if(1 == type){
            url = "http://app.site.example/api/config/read/config_id/140010/";
        }else if(2 == type){
            url = "http://app.site.example/api/config/read/config_id/140020/";
        }

        VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            // Unlike showIntro, an empty config_content here leaves the header in
                            // place unchanged; only a request error removes it.
                            String intro = obj.optString("config_content");
                            if(!TextUtils.isEmpty(intro)){
                                headerText.setText("奖励说明：" + "\n" + intro);
                                if(blankView.getVisibility() == View.VISIBLE){
                                    blankView.setHeaderViewText(headerText.getText().toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        honorListView.removeHeaderView(headerView);
                    }
                }, tag);
    }

    /**
     * 分类介绍配置读取
     *
     */
    private void loadCategoryIntro(){
        // The category id comes from the host activity, so the host must be a HonorActivity.
        String id = ((HonorActivity)getActivity()).getId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);

        VolleyManager.getInstance().getWithParams("http://app.site.example/api/statistic/honorcategoryone/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // success
                        if(!VolleyManager.getInstance().isEmptyResponse(response)){
                            showIntro(response);
                        }
                        // failed
                        else{
                            // An empty response, as judged by VolleyManager, means there is no
                            // intro, so the header is removed just as on a request error.
                            honorListView.removeHeaderView(headerView);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        honorListView.removeHeaderView(headerView);
                    }
                }, tag);
    }

    /**
     * 配置读取 -- 头布局
     */
    private void loadHeaderByType(){
        // Types 1 and 2 take their intro from a fixed config entry; every other type, including a
        // missing argument read as 0, asks for the category intro of the host's id.
        int type = getArguments().getInt("type", 0);
        // type为1、2时读取介绍配置
        if (1 == type || 2 == type) {
            loadIntroConfig(type);
        }
        // 其余读取分类介绍
        else{
            loadCategoryIntro();
        }
    }

    /**
     * 加载数据
     *
     * @param loadType
     */
    private void loadList(final int loadType) {
        // loadType decides how the result is merged later: -1 first load or retry, 0 load more, 1
        // pull refresh.
        String url = "";
        Map<String, String> params = new HashMap<String, String>();
        // Types 1 and 2 share one endpoint, differ only in msr_type (day or week) and are the only
        // types that page; types 3 to 8 each have their own endpoint and send just rankcount.
        switch (getArguments().getInt("type")) {
            case 1:
                url = "http://app.site.example/api/statistic/membersharerank/";
                params.put("msr_type", "day");
                params.put("page", String.valueOf(pageIndex));
                params.put("count", String.valueOf(pageSize));
                break;
            case 2:
                url = "http://app.site.example/api/statistic/membersharerank/";
                params.put("msr_type", "week");
                params.put("page", String.valueOf(pageIndex));
                params.put("count", String.valueOf(pageSize));
                break;
            case 3:
                url = "http://app.site.example/api/statistic/memberfansmonthrank/";
                params.put("rankcount",String.valueOf(pageSize));
                break;
            case 4:
                url = "http://app.site.example/api/statistic/memberfanstotalrank/";
                params.put("rankcount",String.valueOf(pageSize));
                break;
            case 5:
                url = "http://app.site.example/api/statistic/essencesharemonthrank/";
                params.put("rankcount",String.valueOf(pageSize));
                break;
            case 6:
                url = "http://app.site.example/api/statistic/essencesharetotalrank/";
                params.put("rankcount",String.valueOf(pageSize));
                break;
            case 7:
                url = "http://app.site.example/api/statistic/memberfeecountweekrank/";
                params.put("rankcount",String.valueOf(pageSize));
                break;
            case 8:
                url = "http://app.site.example/api/statistic/memberfeecountmonthrank/";
                params.put("rankcount",String.valueOf(pageSize));
                break;
            // An unknown type leaves both the URL and the params map empty, and the request is
            // still sent.
            default:
                break;
        }

        VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is hidden on every outcome before the result is routed by
                        // loadType.
                        loadingLayout.setVisibility(View.GONE);

                        // success
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            honorListView.setVisibility(View.VISIBLE);
                            applyListResult(loadType, response);
                        }
                        // failed --> 无更多数据
                        else{
                            // An empty body is reported as no more data and handled like a
                            // failure, so for a first load it shows the blank page.
                            showLoadResult(loadType, "无更多数据");
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        loadingLayout.setVisibility(View.GONE);

                        // The server message is used when present; an empty one falls back to the
                        // generic load failure text.
                        String errMsg = TextUtils.isEmpty(error.getErrMsg()) ? "获取数据失败" : error.getErrMsg();
                        showLoadResult(loadType, errMsg);
                    }
                }, tag);
    }

    private void showLoadResult(int loadType, String errMsg) {
        // Failure handling per loadType; any other value does nothing.
        switch (loadType) {
            // 第一次加载
            case -1:
                blankView.setTipText(errMsg);
                // The blank view repeats the header's text because the list, and the header inside
                // it, are hidden next.
                blankView.setHeaderViewText(headerText.getText().toString());
                blankView.setVisibility(View.VISIBLE);
                honorListView.setVisibility(View.GONE);
                break;
            // 加载更多
            case 0:
                honorListView.onLoadMoreComplete();
                ToastUtils.showShortToast(errMsg);
                // 不支持上拉加载
                honorListView.setCanLoadMore(false);
                // A failed or empty load more stops paging and removes the footer; the rows
                // already shown stay.
                honorListView.setAutoLoadMore(false);
                honorListView.removeFooterView();
                break;
            // 下拉刷新
            case 1:
                // Only the refresh indicator is closed; the existing rows stay as they were.
                honorListView.onRefreshComplete();
                ToastUtils.showShortToast(errMsg);
                break;
            default:
                break;
        }
    }

    /**
     * 加载列表
     *
     * @param loadType
     * @param response
     */
    private void applyListResult(int loadType, String response) {
        Type listType = new TypeToken<List<HonorEntity>>(){}.getType();
        // The body is read as a JSON array of HonorEntity; Gson throws JsonSyntaxException if it
        // is not JSON of that shape.
        List<HonorEntity> honorEntityList = new Gson().fromJson(response, listType);
        // First load and pull refresh replace honorList, while load more appends to it; the
        // adapter holds the same list object, so the list is changed in place, not reassigned.
        switch (loadType) {
            // 第一次加载
            case -1:
                honorList.clear();
                honorList.addAll(honorEntityList);
                break;
            // 加载更多
            case 0:
                honorList.addAll(honorEntityList);
                honorListView.onLoadMoreComplete();
                break;
            // 下拉刷新
            case 1:
                honorList.clear();
                honorList.addAll(honorEntityList);
                honorListView.onRefreshComplete();
                break;
            default:
                break;
        }

        // 不支持上拉加载
        if (honorEntityList.size() < 10) {
            // A batch under 10 rows is taken as the last one: with 7 rows paging stops and the
            // footer is removed, while with 30 it stays on.
            honorListView.setAutoLoadMore(false);
            honorListView.setCanLoadMore(false);
            honorListView.removeFooterView();
        }

        // Runs after the list and footer changes so the adapter redraws from the updated
        // honorList.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Pull refresh from the list starts again at page 1 and replaces the rows when the data
        // arrives.
        pageIndex = 1;
        loadList(1);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Asks the VM for a garbage collection when the fragment leaves its activity; the VM may
        // ignore the request.
        System.gc();
    }

    /**
     * 下拉刷新 --Fragment
     *
     * @param refreshView
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A refresh from an outer pull-to-refresh ScrollView runs as a first load, so on failure
        // it shows the blank page instead of a toast.
        loadList(-1);
    }
}
