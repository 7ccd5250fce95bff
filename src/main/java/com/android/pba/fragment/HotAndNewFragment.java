/*
 * Shows a paged waterfall list of makeup entries for one of three string types (mine, hot or
 * lasted), with pull refresh and load more. onCreate builds the view tree once; for hot and lasted
 * it also builds a header filled from the DailyMakeUpActivity host, and onCreateView only
 * reattaches that tree. loadList picks the endpoint by type and sends page and pageSize. Its
 * callbacks send the result to applyList on data, or to showLoadResult on an empty body or error;
 * both switch on loadType (-1 first load, 0 load more, 1 refresh). The fragment also keeps a
 * registry of MakeUpObserver2 listeners to notify, and its update marks a makeup as praised when
 * given its id.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.DailyMakeUpActivity;
import com.android.pba.activity.UploadMakeUpActivity;
import com.android.pba.activity.UserActivity;
import com.android.pba.adapter.DailyMakeUpAdapter;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.DailyHeaderEntity;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.MakeUpObserver;
import com.android.pba.logic.MakeUpObserver2;
import com.android.pba.logic.JsonParser;
import com.android.pba.view.BlankView;
import com.android.pba.view.ImageView;
import com.android.pba.view.WaterFallListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 妆容列表fragment（热门、最新、我的）
 */
public class HotAndNewFragment extends BaseFragmentWithCount implements
        View.OnClickListener,
        MakeUpObserver, MakeUpObserver2,
        WaterFallListView.OnLoadListener,
        WaterFallListView.OnRefreshListener {
    /*
     * Constant
     */
    private static final String TAG = HotAndNewFragment.class.getSimpleName();

    /*
     * Member variables
     */
    private View contentView;
    /** 列表部分 */
    private WaterFallListView listView;
    /** 数据加载部分 */
    private LinearLayout loadingLayout;
    /** 空白页 */
    private BlankView blankView;
    /**
     * Created in onCreate with a mode argument of 3 for mine, 1 for hot and 2 for lasted; it
     * shares makeupList, so every list change needs notifyDataSetChanged.
     */
    private DailyMakeUpAdapter adapter;
    /** 头部数据 */
    private DailyHeaderEntity headerEntity;
    private List<DailyMakeUpEntity> makeupList = new ArrayList<DailyMakeUpEntity>();
    /**
     * Current page, counted from 1; onLoadMore raises it before requesting and onRefresh resets it
     * to 1.
     */
    private int page = 1;
    /**
     * Rows requested per page; applyList treats a batch with fewer than 10 rows as the last page.
     */
    private int pageSize = 10;
    /**
     * When non-empty, the mine list asks for that member's makeups; when null or empty, it asks
     * for the current user's own.
     */
    private String memberId;
    /** 宿主Activity */
    private FragmentActivity activity;
    /**
     * Built only for hot and lasted and null for mine, which makes removeHeader, updateHeader and
     * updateShareButton return without doing anything.
     */
    private View headerView;
    private ImageView headerImage;
    private Button uploadButton;
    private TextView todayNumText;
    private TextView totalNumText;
    private TextView tipsText;
    /** 是否已分享标记 */
    private String isShareToday;
    /**
     * One of mine, hot or lasted, read from the arguments in onCreate; it picks the adapter mode,
     * the header and the list endpoint.
     */
    private String type;

    /** 是否需要初次加载数据 */
    private boolean needsInitialLoad = false;

    /** 对Observers的对应类的添加与提醒 */
    private Vector<MakeUpObserver2> observers = new Vector<MakeUpObserver2>(3);

    /*
     * Member methods
     */
    public int getPage() {
        return this.page;
    }

    /**
     * 构造
     *
     */
    public static HotAndNewFragment newInstance(String type) {
        HotAndNewFragment fragment = new HotAndNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 获取首个可见条目的位置信息
     *
     * @return the index of the first item that is at least partially visible.
     */
    public int getListFirstPosition(){
        // Returns 0 before onCreate has found the list view, so callers can ask at any time.
        return listView != null ? listView.getFirstVisiblePosition() : 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Logger.logDebug(TAG, "---onAttach---");
        // Used by initHeader and by the header updates, which cast it to DailyMakeUpActivity, and
        // by the padding check in onCreate; onAttach runs before onCreate, so it is set by then.
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init member
        type = getArguments().getString("type");
        // Built once per instance and reused by every onCreateView, so views and their state
        // outlive view recreation.
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_hot_new, null);

        blankView = (BlankView) contentView.findViewById(R.id.blank_view);
        blankView.setTipText("获取数据失败");
        blankView.setImageResource(R.drawable.bg_make_blank_view);
        // showLoadResult replaces the tip text with the real message, and only the mine list ever
        // shows this blank page.
        blankView.setActionGone();
        blankView.setOnBtnClickListener(retryClickListener);

        listView = (WaterFallListView) contentView.findViewById(R.id.hot_water_listview);
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.loading_layout);
        // 支持下拉刷新
        listView.setCanRefresh(true);
        // Paging starts enabled and is turned off by short pages or failures; onRefresh is the
        // only place that turns it back on.
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);

        // type must be one of mine, hot or lasted; any other value leaves adapter null, and the
        // call after this chain then throws NullPointerException.
        if (type.equals("mine")) {
            adapter = new DailyMakeUpAdapter(getActivity(), makeupList, 3);
            // 增加listview底部的padding
            if (activity instanceof UserActivity) {
                // Only under a UserActivity host does the list get 45dp of bottom padding.
                listView.setPadding(0, 0, 0, ViewUtil.dpToPx(activity, 45.0F));
            }
        } else if (type.equals("hot")) {
            // initHeader fills the header from the host right away, so for hot and lasted the host
            // must be a DailyMakeUpActivity.
            initHeader();
            listView.addHeaderView(headerView);
            adapter = new DailyMakeUpAdapter(getActivity(), makeupList, 1);
        } else if (type.equals("lasted")){
            initHeader();
            listView.addHeaderView(headerView);
            adapter = new DailyMakeUpAdapter(getActivity(), makeupList, 2);
        }
        // Registers this fragment with the adapter as its MakeUpObserver.
        adapter.setmObservableInterface(this);
        listView.setAdapter(adapter);

        // 需要初次加载数据
        if (getUserVisibleHint()) {
            // A visible fragment loads at once; a hidden one waits for the next setUserVisibleHint
            // call.
            loadList(-1);
        } else {
            needsInitialLoad = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 需要在每次重建fragment ui且复用contentView的时候，手动移除掉contentView
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            // Clears every child of the old container, not just contentView, without a layout
            // pass, so the reused view can be attached again.
            parent.removeAllViewsInLayout();
        }

        return contentView;
    }

    /**
     * 创建后首次调用时加载列表
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The deferred load runs on the first hint after onCreate, whether it reports visible or
        // hidden, and runs only once.
        if (needsInitialLoad) {
            needsInitialLoad = false;
            loadList(-1);
        }
    }

    /**
     * 初始化Header
     */
    protected void initHeader() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_daily_layout, null);
        headerImage = (ImageView) headerView.findViewById(R.id.header_image);
        uploadButton = (Button) headerView.findViewById(R.id.upload_makeup);
        todayNumText = (TextView) headerView.findViewById(R.id.today_num);
        totalNumText = (TextView) headerView.findViewById(R.id.total_num);
        tipsText = (TextView) headerView.findViewById(R.id.tips);
        // The header is filled from the host's current header data before the button listener is
        // attached.
        updateHeader();
        uploadButton.setOnClickListener(this);
    }

    /**
     * 移除head
     */
    public void removeHeader() {
        // Does nothing for the mine list, or before onCreate, when there is no header or list view
        // yet.
        if (listView != null && headerView != null) {
            listView.removeHeaderView(headerView);
        }
    }

    /**
     * 更新头部显示
     */
    public void updateHeader() {
        // May be called at any time; without an attached host, or without a header as in the mine
        // list, nothing changes.
        if (activity == null || headerView == null) {
            return;
        }

        //　数据
        headerEntity = ((DailyMakeUpActivity) activity).getDailyHeaderEnity();
        // A missing header entity hides the whole header row, including the upload button.
        if (headerEntity == null) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(getActivity(), headerEntity.getMakeup_ico(), headerImage);
            // The counts arrive as strings; buildCountText styles the label and the number in two
            // colours.
            todayNumText.setText(buildCountText("今日", headerEntity.getTotal_today()));
            totalNumText.setText(buildCountText("累计", headerEntity.getTotal()));
            tipsText.setText(headerEntity.getDescription());
            updateShareButton();
        }
    }

    /**
     * 更新头部"上传"
     */
    public void updateShareButton() {
        if (activity == null || headerView == null) {
            return;
        }

        isShareToday = ((DailyMakeUpActivity) activity).getIsShareToday();
        // The host's share flag decides the button: empty hides it, "1" shows the uploaded state,
        // and any other value shows the upload state.
        if (TextUtils.isEmpty(isShareToday)) {
            uploadButton.setVisibility(View.GONE);
        } else {
            uploadButton.setVisibility(View.VISIBLE);
            // 已上传
            if (isShareToday.equals("1")) {
                uploadButton.setBackgroundResource(R.drawable.white_bg_p);
                uploadButton.setText("已上传");
                uploadButton.setTextColor(activity.getResources().getColor(R.color.new_share_type));
                // 未上传
            } else {
                uploadButton.setBackgroundResource(R.drawable.upload_bg);
                uploadButton.setText("上传");
                uploadButton.setTextColor(activity.getResources().getColor(R.color.pba_color_red));
            }
        }
    }

    /**
     * Retry from the blank page: the spinner is shown, the blank view hidden and the first load
     * repeated.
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
     * 构造当日与累计数量描述
     *
     * @param kind
     * @param num
     * @return
     */
    private Spanned buildCountText(String kind, String num) {
        // kind
        String kindHtml = "<font color = '#535353'>" + kind + "</font>";

        // num
        if (TextUtils.isEmpty(num)) {
            // An empty count shows only the label; otherwise a leading space separates the two, so
            // "12" is shown as the label followed by " 12" in the second colour.
            num = "";
        } else {
            num = "<font color = '#ff498c'> " + num + "</font>";
        }

        // Html.fromHtml turns the font tags into colour spans for the TextView.
        return Html.fromHtml(kindHtml + num);
    }

    /**
     * 初始化显示列表
     *
     * @param loadType
     */
    private void loadList(final int loadType) {
        Map<String, String> params = new HashMap<String, String>();
        String url;
        // 我的
        if (type.equals("mine")) {
            // The mine list asks for another member's list when memberId is set, otherwise for the
            // signed-in user's own list, with no type param either way.
            if (!TextUtils.isEmpty(memberId)) {
                url = "http://app.site.example/api/makeup/otherlist/";
                params.put("member_id", memberId);
            } else {
                url = "http://app.site.example/api/makeup/mylist/";
            }
        } else {
            // Hot and lasted share one endpoint and pass the type argument itself as the type
            // param.
            url = "http://app.site.example/api/makeup/list/";
            params.put("type", getArguments().getString("type"));
        }

        // Every request carries page and count, so a load more sends the page number already
        // raised by onLoadMore.
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is hidden and the list shown on both outcomes; the mine
                        // first-load failure path then hides the list again.
                        loadingLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // success
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            listView.setVisibility(View.VISIBLE);
                            applyList(loadType, response);
                        }
                        // failed --> 无数据
                        else{
                            // An empty body means there are no rows, so for the mine first load
                            // this text becomes the blank-page tip.
                            showLoadResult(loadType, "还没上传妆容哦");
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        loadingLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // The error text falls back to the generic message when the server gives
                        // none.
                        String errMsg = !TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "获取数据失败";
                        showLoadResult(loadType, errMsg);
                    }
                }, TAG);
    }

    /**
     * 显示加载结果
     *
     * @param loadType
     */
    private void showLoadResult(int loadType, String errMsg) {
        switch (loadType) {
            // 第一次加载
            case -1:
                // This local type shadows the field with the same argument value; only mine
                // switches to the blank page, while hot and lasted keep the list and its header
                // visible and just stop paging.
                String type = getArguments().getString("type");
                if (!TextUtils.isEmpty(type) && type.equals("mine")) {
                    blankView.setTipText(errMsg);
                    blankView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setCanLoadMore(false);
                    listView.setAutoLoadMore(false);
                    listView.hideFooter();
                }
                break;
            // 加载更多
            case 0:
                // 不支持上拉加载
                listView.setCanLoadMore(false);
                // A load more that fails or returns nothing stops paging and shows a fixed no-more
                // toast; errMsg is not shown in this case.
                listView.setAutoLoadMore(false);
                // 移除加载更多
                listView.hideFooter();

                // 加载完成
                listView.onLoadMoreComplete();

                // 提示无更多数据
                ToastUtils.showShortToast("没有更多了哦！");
                break;
            // 下拉刷新
            case 1:
                // 不支持上拉加载
                listView.setCanLoadMore(false);
                // A failed refresh also stops paging and closes the refresh indicator; the old
                // rows stay.
                listView.setAutoLoadMore(false);
                // 移除加载更多
                listView.hideFooter();

                // 刷新完成
                listView.onRefreshComplete();

                // 提示信息
                ToastUtils.showShortToast(errMsg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows from makeupList on every resume, so changes made to entities while the
        // fragment was paused, such as praise updates, become visible.
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载列表
     *
     * @param loadType
     * @param response
     */
    private void applyList(int loadType, String response) {
        // JsonParser turns the body into DailyMakeUpEntity rows; the code below calls addAll and
        // size on the result, so it must not be null.
        List<DailyMakeUpEntity> temp = JsonParser.parseMakeUpList(response);

        // -1 and 1 replace the rows and 0 appends; makeupList is the adapter's own list, so it is
        // changed in place.
        switch (loadType){
            // 第一次加载
            case -1:
                makeupList.clear();
                makeupList.addAll(temp);
                break;
            // 加载更多
            case 0:
                makeupList.addAll(temp);
                listView.onLoadMoreComplete();
                break;
            // 下拉刷新
            case 1:
                makeupList.clear();
                makeupList.addAll(temp);
                listView.onRefreshComplete();
                break;
            default:
                break;
        }

        adapter.notifyDataSetChanged();

        // 不支持上拉加载
        if (temp.size() < 10) {
            // A batch under the page size ends paging: page 3 returning 4 rows turns load more
            // off, while 10 rows keeps it on for page 4.
            listView.setCanLoadMore(false);
            listView.setAutoLoadMore(false);
            listView.hideFooter();
        }
    }

    /*
     * ------------------------- listener ---------------------
     */
    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // 基础数据判空
        if (listView == null || adapter == null || makeupList == null) {
            // Guard for a refresh that arrives before onCreate has built the list and adapter.
            Logger.logWarn(TAG, "onRefresh -- " +
                    "mListView == null || adapter == null || dailyMakeUpList == null");
            return;
        }

        page = 1;
        // 支持上拉加载
        listView.setCanLoadMore(true);
        // A refresh starts paging over, so load more is re-enabled after any earlier short page or
        // failure turned it off.
        listView.setAutoLoadMore(true);
        // 刷新
        loadList(1);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // The page is raised before the request, so after the first page, page 2 is requested.
        page++;
        // 加载更多
        loadList(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_makeup:
                // The button is visible only when isShareToday is non-empty, so this compares a
                // value set by updateShareButton; only "0" opens the upload screen, and anything
                // else shows the already-posted toast.
                if (isShareToday.equals(String.valueOf(0))) {
                    Intent intent = new Intent(activity, UploadMakeUpActivity.class);
                    // Started from the host activity, so the result with request code 9 goes to
                    // the activity's onActivityResult, not to this fragment's.
                    activity.startActivityForResult(intent, 9);
                } else {
                    ToastUtils.showShortToast("你今日已发过妆容");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only a hint to the VM to collect garbage after the fragment detaches.
        System.gc();
    }

    /**
     * 继承此接口的类集中进行管理
     *
     * @param observer
     */
    public synchronized void addObserver(MakeUpObserver2 observer) {
        // Null observers are refused with NullPointerException and duplicates are ignored, so each
        // observer is told once per notification.
        if (observer == null) {
            throw new NullPointerException();
        }

        if (!observers.contains(observer)) {
            observers.addElement(observer);
        }
    }

    /**
     * 集中对继承此接口的类进行提醒-单向一次
     *
     * @param arg update(arg)传递过去的参数
     */
    @Override
    public void notifyObservers(Object arg) {
        Object[] arrLocal;

        // The registry is copied under the same lock that addObserver uses, and the callbacks run
        // on the copy outside the lock, so an observer may register others during update without
        // disturbing this pass.
        synchronized (this) {
            // 同步问题
            arrLocal = observers.toArray();
        }

        // Observers are called from the last registered to the first, each receiving this fragment
        // as the source.
        for (int i = arrLocal.length - 1; i >= 0; i--){
            ((MakeUpObserver2) arrLocal[i]).update(this, arg);
        }
    }

    /**
     * 按妆容id更新列表中的点赞状态与点赞数
     *
     * @param function 通知来源
     * @param arg 妆容id
     */
    @Override
    public void update(MakeUpObserver function, Object arg) {
        // arg must be a String makeup id; any other type throws ClassCastException.
        String sourceId = (String) arg;

        if (TextUtils.isEmpty(sourceId)) {
            Logger.logDebug(TAG, "update -- sourceId error");
            return;
        }

        if (makeupList == null || makeupList.isEmpty()) {
            Logger.logWarn(TAG, "update -- dailyMakeUpList is null");
            return;
        }

        // Each matching entry not yet praised is marked as praised and its count raised by one, so
        // a repeated notice for the same id changes nothing.
        for (DailyMakeUpEntity temp : makeupList) {
            String dstId = temp.getMakeup_id();
            int isPraise = temp.getIs_praise();

            // An entry with an empty id ends the whole scan, so entries after it are not checked.
            if (TextUtils.isEmpty(dstId)) {
                Logger.logDebug(TAG, "update -- dstId error");
                return;
            }

            if (isPraise == 0 && sourceId.equals(dstId)) {
                // 点赞状态
                temp.setIs_praise(1);

                // 点赞数
                int tempCount = Integer.valueOf(temp.getPraise_count());
                // praise_count is a decimal string, so "5" becomes "6"; a non-numeric count makes
                // Integer.valueOf throw NumberFormatException.
                tempCount = tempCount + 1;
                temp.setPraise_count(String.valueOf(tempCount));

                adapter.notifyDataSetChanged();
            }
        }
    }
}
