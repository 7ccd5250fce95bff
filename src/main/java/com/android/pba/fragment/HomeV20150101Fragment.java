/*
 * Shows a paged, pull-to-refresh list of shares from one of three server feeds, picked by the
 * "type" argument: 1 is recommended, 2 is essence and 3 is newest. onCreate builds the view once,
 * and onCreateView, the retry button, the receivers and the list's load and refresh callbacks all
 * call the same three loader methods with a mode constant. Each loader's Volley callbacks route
 * the result through showShares or setLoadState, which update the shared shares list, the adapter
 * and the list, blank and loading views. The page and pageSize fields are shared between loaders
 * and callbacks, and the destroyed flag stops late responses from touching views after onDestroy.
 * Type 1 also gets a banner header with a switch button and a receiver for manage broadcasts.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.CustomerServiceActivity;
import com.android.pba.R;
import com.android.pba.UIApplication;
import com.android.pba.adapter.ShareListAdapter;
import com.android.pba.json.JsonParser;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ApiRequest;
import com.android.pba.entity.CategoryTag;
import com.android.pba.entity.Share;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.TouristLoginUtil;
import com.android.pba.util.DateUtil2;
import com.android.pba.util.LogUtil;
import com.android.pba.image.ImageOptions;
import com.android.pba.image.ImageRecycler;
import com.android.pba.view.BlankView;
import com.android.pba.view.ImageView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.CategoryTagAdapter;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享列表Fragment
 */
public class HomeV20150101Fragment  extends BaseFragment implements OnClickListener , LoadMoreListView.OnLoadListener, LoadMoreListView.OnRefreshListener, LoadMoreListView.VisibleListener {
    private static final String TAG = HomeV20150101Fragment.class.getSimpleName();

    /**
     * Inflated once in onCreate and returned again from every onCreateView, so views and list
     * state outlive view re-creation.
     */
    private View rootView ;
    /**
     * Set in onAttach, which runs before onCreate, so it is non-null when onCreate inflates views
     * and registers receivers.
     */
    private Activity activity;
    private RequestQueue requestQueue;
    private ShareActionReceiver shareReceiver;
    private ManageReceiver manageReceiver;
    private LoadMoreListView listView;
    private ShareListAdapter shareAdapter;
    /**
     * Backing list owned by this fragment and handed to shareAdapter; every change to it is
     * followed by notifyDataSetChanged.
     */
    private List<Share> shares = new ArrayList<Share>();
    private List<CategoryTag> categoryTags = new ArrayList<CategoryTag>();
    /**
     * Parsed from the "type" argument in onCreate; values other than 1, 2 or 3 make every loader
     * branch do nothing.
     */
    private int pageType;   //分享类型
    /**
     * One-based page counter: onLoadMore increments it, onRefresh and the manage broadcast reset
     * it to 1, and the switch button increments it.
     */
    private int page = 1;
    /**
     * Also the threshold in showShares: a response with fewer items than this is treated as the
     * last page.
     */
    private int pageSize = 10;
    private boolean loaded;
    private LinearLayout loadingLayout;
    private BlankView blankView;
    /**
     * Set in onDestroy; every network callback checks it first, so responses that arrive after
     * destruction are dropped.
     */
    private boolean destroyed = false;
    private CategoryTagAdapter tagAdapter;

    private ImageButton toTopButton;
    /**
     * Taken from the category in refreshHeader and sent with the newest-list request.
     */
    private String categoryId;
    private ShareCategory category;
    private BannerFragment bannerFragment;

    /**
     * Stores the feed type as a string; onCreate parses it with Integer.parseInt, so it must be a
     * decimal integer such as "1", or parseInt throws NumberFormatException.
     */
    public static HomeV20150101Fragment newInstance(String type) {
        HomeV20150101Fragment f = new HomeV20150101Fragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.debug(TAG, "---Attach Activity Success---");
        this.activity=activity;

    }

    /**
     * Hides the back button and sets the title to the app name on the shared title bar layout.
     */
    private void initTitleBar(View v) {
        v.findViewById(R.id.txt_back).setVisibility(View.INVISIBLE);
        String title=getActivity().getResources().getString(R.string.app_name);
        ((TextView)v.findViewById(R.id.txt_title)).setText(title);
        v.findViewById(R.id.txt_back).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.layout_title).setBackgroundResource(R.drawable.corner_main_shape);
    }

    /**
     * Builds the whole view tree here rather than in onCreateView, then registers the share
     * receiver for every feed and the manage receiver only for type 1. onDestroy unregisters both.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue=RequestManager.getRequestQueue();
        // Inflated with a null parent, so the root has no container until onCreateView returns it.
        rootView  = LayoutInflater.from(activity).inflate(R.layout.fragment_home_v20150101, null);
        initTitleBar(rootView);
        pageType=Integer.parseInt(getArguments().getString("type"));
        loaded=true;
        initListView(rootView);
        shareReceiver = new ShareActionReceiver();
        IntentFilter receiverFilter =new IntentFilter("com.action.share_delete_in_shareinfo");
        receiverFilter.addAction("com.action.share_success");
        activity.registerReceiver(shareReceiver, receiverFilter);
        if (pageType == 1) {
            manageReceiver = new ManageReceiver();
            IntentFilter filter = new IntentFilter("com.action.manage");
            activity.registerReceiver(manageReceiver, filter);
        }
    }

    /**
     * Because rootView is reused, an earlier parent must drop it before it can be attached again.
     * Each call also starts a fresh first-page load for the current type.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            // removeAllViewsInLayout clears every child of the old parent, not only rootView.
            parent.removeAllViewsInLayout();
        }
        if (pageType == 1) {
            loadCommendShares(-1, null);
        } else if (pageType == 2) {
            loadEssenceShares(-1, null);
        } else if (pageType == 3) {
            loadNewestShares(-1, null);
        }
        return rootView;
    }

    /**
     * Wires the list, the blank view, the adapter and the to-top button; the header views must be
     * inflated first, so initHeader runs before anything else.
     */
    private void initListView(View v) {
        initHeader();
        loadingLayout = (LinearLayout) v.findViewById(R.id.loading_layout);
        listView = (LoadMoreListView) v.findViewById(R.id.listView);
        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(true);
        listView.setCanRefresh(true);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);
        listView.setVisibleListener(this);
        listView.setDividerHeight(0);
        listView.setDivider(null);

        blankView = (BlankView) v.findViewById(R.id.blank_view);
        // retryListener is a field initializer, so it already exists when onCreate reaches this
        // point.
        blankView.setOnBtnClickListener(retryListener);
        blankView.setOnActionClickListener(retryListener);
        blankView.setTipText("暂无分享内容");
        blankView.setActionText("请点此刷新");
        // Returning true consumes every touch on the blank view, so touches do not reach the
        // hidden list beneath it.
        blankView.setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The adapter and list share the same shares instance, so later clear and addAll calls are
        // visible to it after notifyDataSetChanged.
        shareAdapter = new ShareListAdapter(activity, shares, 6);
        if (pageType == 1) {
            shareAdapter.setListType(true, 9);
            shareAdapter.setItemStyle(2);
            shareAdapter.setRecommendMode(true);
            // Only the recommended feed gets the banner and switch header.
            listView.addHeaderView(createHeaderView());
        } else if (pageType == 2) {
            shareAdapter.setListType(true, 8);
        } else if (pageType == 3) {
            shareAdapter.setListType(true, 8);
        }

        listView.setAdapter(shareAdapter);

        //置顶按钮
        toTopButton = (ImageButton) v.findViewById(R.id.to_up);
        toTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first row, which for type 1 is the header.
                listView.setSelection(0);
            }
        });
    }

    /**
     * Mode passed by onRefresh; in showShares it replaces the list contents.
     */
    private static final int MODE_UP_REFRESH = 1;      //下拉刷新
    /**
     * Mode passed by onLoadMore; in showShares it appends to the list.
     */
    private static final int MODE_DOWN_REFRESH = 0;//上拉刷新
    /**
     * Mode for the initial or retry load; it toggles the list and blank views instead of finishing
     * a refresh gesture.
     */
    private static final int MODE_FIRST_REFRESH = -1;  //首次刷新
    /**
     * 获取最新分享列表
     * @param lastCommentTime
     */
    private void loadNewestShares(final int mode, String lastCommentTime) {

        ApiRequest request = ApiRequest.newInstance();
        request.setUrl("http://app.example/api/share/newestlist/");
        request.addParam("page", String.valueOf(page));
        request.addParam("count", String.valueOf(pageSize));
        request.addParam("category_id",categoryId);
        if (!TextUtils.isEmpty(lastCommentTime)) {
            request.addParam("last_comment_time", lastCommentTime);
        }
        StringRequest sr = new StringRequest(request.buildUrl(), new Response.Listener<String>() {
            @Override public void onResponse(String response) {
                if (!destroyed) {
                    loadingLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("null")) {
                        showShares(mode, parseShares(response));
                    } else {
                        setLoadState(mode);
                        if (mode == MODE_FIRST_REFRESH) {
                            blankView.setImageResource(R.drawable.blank_share_content);
                            blankView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            listView.setCanLoadMore(false);
                            listView.setAutoLoadMore(false);
                            listView.hideFooter();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                if (!destroyed) {
                    loadingLayout.setVisibility(View.GONE);
                    setLoadState(mode);
                    String msg = "获取数据失败";
                    if (null != error) {
                        // When the error is non-null and error.b() is non-empty, that text
                        // replaces the default message; a null error skips the toast but still
                        // updates the views below.
                        if (!TextUtils.isEmpty(error.b())) {
                            msg = error.b();
                        }
                        ToastUtil.show(msg);
                    }
                    if (mode == MODE_FIRST_REFRESH) {
                        // On a first load the same message becomes the blank view's tip, replacing
                        // the default set in initListView.
                        blankView.setTipText(msg);
                        blankView.setImageResource(R.drawable.blank_share_content);
                        blankView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        listView.setCanLoadMore(false);
                        listView.setAutoLoadMore(false);
                        listView.hideFooter();
                    }

                }
            }
        });

        requestQueue.add(sr);
    }

    /**
     * 加载精华分享
     * @param mode
     * @param lastCommentTime
     */
    private void loadEssenceShares(final int mode, String lastCommentTime) {
        ApiRequest request = ApiRequest.newInstance();
        request.setUrl("http://app.example/api/share/essenceshare/");
        request.addParam("count", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(lastCommentTime)) {
            request.addParam("last_comment_time", lastCommentTime);
        }
        StringRequest sr = new StringRequest(request.buildUrl(), new Response.Listener<String>() {
            @Override public void onResponse(String response) {
                if (!destroyed) {
                    loadingLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("null")) {
                        showShares(mode, parseShares(response));
                    } else {
                        setLoadState(mode);
                        if (mode == MODE_FIRST_REFRESH) {
                            blankView.setImageResource(R.drawable.blank_share_content);
                            blankView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            listView.setCanLoadMore(false);
                            listView.setAutoLoadMore(false);
                            listView.hideFooter();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                if (!destroyed) {
                    loadingLayout.setVisibility(View.GONE);
                    setLoadState(mode);
                    String msg = "获取数据失败";
                    if (null != error) {
                        if (!TextUtils.isEmpty(error.b())) {
                            msg = error.b();
                        }
                        ToastUtil.show(msg);
                    }
                    if (mode == MODE_FIRST_REFRESH) {
                        blankView.setTipText(msg);
                        blankView.setImageResource(R.drawable.blank_share_content);
                        blankView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        listView.setCanLoadMore(false);
                        listView.setAutoLoadMore(false);
                        listView.hideFooter();
                    }
                }
            }
        });

        requestQueue.add(sr);
    }

    /**
     * 获取推荐列表
     * @param mode
     * @param lastCommentTime
     */
    private void loadCommendShares(final int mode , String lastCommentTime) {
        ApiRequest request = ApiRequest.newInstance();
        request.setUrl("http://app.example/api/share/commendlist/");
        int pageindex = page%3;
        request.addParam("page", String.valueOf(pageindex==0?3:pageindex));
        request.addParam("count", String.valueOf(pageSize));
        // The leading 0 is Volley's Request.Method.GET, matching the one-argument-URL constructor
        // the other loaders use.
        StringRequest sr = new StringRequest(0, request.buildUrl(), new Response.Listener<String>() {
            @Override public void onResponse(String response) {
                if (!destroyed) {
                    loadingLayout.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("null")) {
                        LogUtil.debug(TAG,"===得到data=== " + response);
                        showShares(mode, parseShares(response));

                    } else {

                        setLoadState(mode);
                        if (mode == MODE_FIRST_REFRESH) {
                            blankView.setImageResource(R.drawable.blank_share_content);
                            blankView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            listView.setCanLoadMore(false);
                            listView.setAutoLoadMore(false);
                            listView.hideFooter();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                if (!destroyed) {
                    loadingLayout.setVisibility(View.GONE);
                    setLoadState(mode);
                    String msg = "获取数据失败";
                    if (null != error) {
                        if (!TextUtils.isEmpty(error.b())) {
                            msg = error.b();
                        }
                        ToastUtil.show(msg);

                    }
                    if (mode == MODE_FIRST_REFRESH) {
                        blankView.setTipText(msg);
                        blankView.setImageResource(R.drawable.blank_share_content);
                        blankView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        listView.setCanLoadMore(false);
                        listView.setAutoLoadMore(false);
                        listView.hideFooter();
                    }

                }
            }
        });

        requestQueue.add(sr);
    }

    /**
     * Ends whichever gesture started the request when there is no data to show: it closes the
     * footer for load-more and the header for refresh, and for a first load it hides the list so
     * the caller can show the blank view.
     */
    private void setLoadState(int mode) {
        switch (mode) {
            case MODE_DOWN_REFRESH:
                listView.onLoadMoreComplete();
                break;
            case MODE_UP_REFRESH:
                listView.onRefreshComplete();
                break;
            case MODE_FIRST_REFRESH:
                listView.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * 填充数据到listview
     * @param mode
     * @param s_data
     */
    private void showShares(int mode, List<Share> s_data) {
        switch (mode) {
            case MODE_UP_REFRESH:
                listView.onRefreshComplete();
                if (s_data != null && !s_data.isEmpty()) {
                    shares.clear();
                    shares.addAll(s_data);
                    shareAdapter.notifyDataSetChanged();
                }
                break;
            case MODE_DOWN_REFRESH:
                listView.onLoadMoreComplete();
                if (s_data != null && !s_data.isEmpty()) {
                    shares.addAll(s_data);
                    shareAdapter.notifyDataSetChanged();
                }
                break;
            case MODE_FIRST_REFRESH:
                listView.setVisibility(View.VISIBLE);
                if (null != s_data && !s_data.isEmpty()) {
                    LogUtil.debug(TAG,"获得的数量 ： " + s_data.size());
                    shares.clear();
                    shares.addAll(s_data);
                    shareAdapter.notifyDataSetChanged();
                } else if (null == s_data || s_data.size() == 0) {
                    blankView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                break;
        }

        if (s_data == null || s_data.isEmpty() || s_data.size() < pageSize) {
            listView.setCanLoadMore(false);
            listView.setAutoLoadMore(false);
            listView.hideFooter();
            if (mode != MODE_FIRST_REFRESH) {
                ToastUtil.show("已无更多数据");
            }
        }
    }

    /**
     * Delegates to JsonParser; callers handle both a null and an empty result.
     */
    private List<Share> parseShares(String json) {
        return JsonParser.parseShareList(json);
    }

    /**
     * Advances page and builds a cursor from the last loaded item: type 1 uses its last comment
     * time, types 2 and 3 use its add time. When the list is empty or the last item is null, the
     * cursor stays null and no cursor parameter is sent.
     */
    @Override public void onLoadMore() {
        page++;
        String lastCommentTime = null;
        if (!shares.isEmpty() && shares.get(shares.size() - 1) != null) {
            if (pageType == 1) {
                lastCommentTime = shares.get(shares.size() - 1).getLast_comment_time();
            } else if (pageType == 2) {
                lastCommentTime = shares.get(shares.size() - 1).getAdd_time();
            } else if (pageType == 3) {
                lastCommentTime = shares.get(shares.size() - 1).getAdd_time();
            }
        }
        if (pageType == 1) {
            loadCommendShares(MODE_DOWN_REFRESH, lastCommentTime);
        } else if (pageType == 2) {
            loadEssenceShares(MODE_DOWN_REFRESH, lastCommentTime);
        } else if (pageType == 3) {
            loadNewestShares(MODE_DOWN_REFRESH, lastCommentTime);
        }

    }

    /**
     * Restarts from page 1 without a cursor and turns load-more back on, because an earlier short
     * page or failure may have turned it off. It then refreshes the embedded module fragments as
     * well.
     */
    @Override public void onRefresh() {
        page = 1;
        if (pageType == 1) {
            loadCommendShares(MODE_UP_REFRESH, null);
        } else if (pageType == 2) {
            loadEssenceShares(MODE_UP_REFRESH, null);
        } else if (pageType == 3) {
            loadNewestShares(MODE_UP_REFRESH, null);
        }


        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(true);
        //刷新滚屏控件
        refreshModeFragments();
    }

    /**
     * Looks up four fragments by their ids in the activity's support fragment manager and casts
     * them directly, so the activity layout must host all four, or the cast or the refresh call
     * fails.
     */
    private void refreshModeFragments() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ModeNoticeBarFragment modeNoticeBarFragment = (ModeNoticeBarFragment) fm.findFragmentById(R.id.fragment_notice_bar);
        ModeShopFragment modeShopFragment = (ModeShopFragment) fm.findFragmentById(R.id.fragment_ModeShopFragment);
        ModeShopLoveFragment modeShopLoveFragment = (ModeShopLoveFragment) fm.findFragmentById(R.id.fragment_ModeShopLoveFragment);
        ModeRecommendFragment modeRecommendFragment = (ModeRecommendFragment) fm.findFragmentById(R.id.fragment_recommend);
        modeNoticeBarFragment.refresh();
        modeShopFragment.refresh();
        modeShopLoveFragment.refresh();
        modeRecommendFragment.refresh();
    }

    /**
     * Unregisters both receivers (the manage receiver exists only for type 1), raises destroyed so
     * pending callbacks stop, then recycles the bitmaps the adapter reports as loaded.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (null != shareReceiver) {
            activity.unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
        if (null != manageReceiver) {
            activity.unregisterReceiver(manageReceiver);
            manageReceiver = null;
        }
        destroyed = true;

        if (null != shareAdapter) {
            ImageRecycler recycler = new ImageRecycler(shareAdapter.getLoadedImages());
            recycler.recycle();
        }
        System.gc();
    }

    /**
     * Handles two actions: a delete broadcast removes the share named by its "delete_id" extra,
     * and a share-success broadcast reloads the first page, but only for the recommended feed.
     */
    class ShareActionReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            if (null != intent && null != intent.getAction() && intent.getAction().equals("com.action.share_delete_in_shareinfo")) {
                String deleteId = intent.getStringExtra("delete_id");
                LogUtil.debug(TAG,"--删除分享成功的时候-- " + deleteId);
                if (!TextUtils.isEmpty(deleteId)) {
                    removeShare(deleteId);
                }
            }

            if (null != intent && null != intent.getAction() && intent.getAction().equals("com.action.share_success")) {
                //分享成功刷新
                if (pageType == 1) {
                    loadCommendShares(MODE_FIRST_REFRESH, null);
                }
            }
        }


    }

    /**
     * Registered only for type 1; on the "manager_operation" tag it resets page and pageSize to
     * their defaults and reloads the recommended list as a first load.
     */
    public class ManageReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            if (null != intent && null != intent.getAction() && intent.getAction().equals("com.action.manage")) {
                // Reads the "tag" extra without a null check, so senders of this action must
                // always include it.
                if (intent.getStringExtra("tag").equals("manager_operation")) {

                    page = 1;
                    pageSize = 10;
                    loadCommendShares(MODE_FIRST_REFRESH, null);
                }
            }
        }

    }

    /**
     * 刷新失败重试监听器
     */
    private OnClickListener retryListener = new OnClickListener() {

        @Override public void onClick(View v) {
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            if (pageType == 1) {
                loadCommendShares(MODE_FIRST_REFRESH, null);
            } else if (pageType == 2) {
                loadEssenceShares(MODE_FIRST_REFRESH, null);
            } else if (pageType == 3) {
                loadNewestShares(MODE_FIRST_REFRESH, null);
            }
        }
    };

    /**
     * 根据id删除某一条share
     */
    public void removeShare(String share_id) {
        if (!TextUtils.isEmpty(share_id)) {
            int removePos = -1;
            int size = shares.size();
            for (int i = 0; i < size; i++) {
                Share share = shares.get(i);
                if (null != share && share.getShare_id().equals(share_id)) {
                    removePos = i;
                }
            }

            if (removePos != -1) {
                shares.remove(removePos);
                shareAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the to-top button once the first visible row index is above 10, which means from row
     * 11 on, counting header rows.
     */
    @Override public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > 10) {
            toTopButton.setVisibility(View.VISIBLE);
        } else {
            toTopButton.setVisibility(View.GONE);
        }
    }

    @Override public void onScrollStart(int scrollState) {

    }

    @Override public void onScrollStop(int scrollState) {

    }

    /**
     * Views of the plate detail header, filled by refreshHeader; the header built by initHeader is
     * separate from the one createHeaderView adds to the list.
     */
    private View headerView;
    private TextView titleText, themeText, topicText, priceText;
    private UnScrollGridView productGrid;
    private LinearLayout productLayout;
    private LinearLayout customerLayout;
    private TextView customerText;
    private View customerView;
    ImageView headImage;

    /**
     * Fills the header from a category and stores its id for the newest-list request. The price is
     * shown only when it is non-null and non-empty, and the tag grid only when the tag list has
     * entries. The customer block appears only for category id "12" with that exact name, and only
     * the working-time branch sets a click handler that opens CustomerServiceActivity. A null
     * category leaves every view unchanged.
     */
    public void refreshHeader(ShareCategory category) {
        LogUtil.info(TAG,"---刷新头部---");
        if(category!=null){
            titleText.setText(category.getCategory_name());
            themeText.setText("讨论  " + category.getTopic_count());
            topicText.setText("今日 " + category.getTopic_day_count());
            if (category.getShop_price() != null && !category.getShop_price().equals("")) {
                priceText.setText("¥" + category.getShop_price());
            }
            headImage.setOptionType(3);
            UIApplication.imageLoader.displayImage(category.getCategory_icon(), headImage, UIApplication.defaultDisplayOptions, new ImageOptions(1, null));

            categoryTags = category.getCategory_tag();
            categoryId = category.getCategory_id();
            if(categoryTags.size()>0){
                productLayout.setVisibility(View.VISIBLE);
                tagAdapter = new CategoryTagAdapter(activity, categoryTags);
                productGrid.setAdapter(tagAdapter);
            }
            if(category.getCategory_id().equals("12")&&category.getCategory_name().equals("客服中心")){
                customerLayout.setVisibility(View.VISIBLE);
                customerView.setVisibility(View.VISIBLE);
                if(DateUtil2.isWorkingTime()){
                    customerText.setText("在线");
                    customerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_customer_online,0,0,0);
                    customerText.setTextColor(getResources().getColor(R.color.deeppink));
                    customerLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity,CustomerServiceActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                }else{
                    customerText.setText("离线");
                    customerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_customer_unline,0,0,0);
                    customerText.setTextColor(getResources().getColor(R.color.new_share_type));
                }
            }

        }
    }
    /**
     * Inflates the header and binds every field refreshHeader touches; it must run before any
     * refreshHeader call, and here it runs with the category field as it stands, which changes
     * nothing when that field is null.
     */
    private void initHeader(){
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_plate_detail,null);
        headImage = (ImageView) headerView.findViewById(R.id.share_head_image);
        titleText = (TextView) headerView.findViewById(R.id.share_head_title);
        priceText = (TextView) headerView.findViewById(R.id.share_head_price);
        themeText = (TextView) headerView.findViewById(R.id.share_head_theme);
        topicText = (TextView) headerView.findViewById(R.id.share_head_topic);
        productLayout = (LinearLayout) headerView.findViewById(R.id.share_head_product);
        productGrid =  (UnScrollGridView) headerView.findViewById(R.id.share_head_product_grid);
        customerLayout =  (LinearLayout)headerView.findViewById(R.id.customer_layout);
        customerText  = (TextView) headerView.findViewById(R.id.layout_text_right);
        customerView = headerView.findViewById(R.id.customer_view);
        refreshHeader(category);
    }

    /**
     * Builds the type-1 list header: it adds the banner child fragment into the activity view and
     * makes the switch layout call onClick on this fragment.
     */
    private View createHeaderView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.header_home_page_v20150101, null);
        // The banner transaction targets R.id.layout_banner by id in this fragment's view
        // hierarchy; the header is inflated just above, before the container is attached.
        initBanner(R.id.layout_banner);
        v.findViewById(R.id.layout_switch).setOnClickListener(this);
        return v;
    }

    /**
     * The switch button advances page, so through the modulo in loadCommendShares it shows the
     * next of three batches. It clears the list at once so the old items disappear while the
     * request runs, then spins the icon.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_switch:
                page++;
                shares.clear();
                shareAdapter.notifyDataSetChanged();
                loadCommendShares(MODE_FIRST_REFRESH, null);
                startRotateAnimation(v.findViewById(R.id.icon_switch));

                break;

            default:
                break;
        }
    }

    /**
     * One full turn, from 0 to -360 degrees, around the view's own center over 1000 ms; the
     * animation is not repeated.
     */
    private void startRotateAnimation(View v) {
        RotateAnimation rotateAni = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAni.setDuration(1000);
        v.startAnimation(rotateAni);
    }

    /**
     * Restarts the notice bar scrolling every time the fragment becomes visible; the notice bar
     * fragment must exist in the activity layout.
     */
    @Override public void onStart() {
        super.onStart();
        ModeNoticeBarFragment modeNoticeBarFragment = (ModeNoticeBarFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_notice_bar);
        modeNoticeBarFragment.startScroll();
    }

    /**
     * Adds the banner through the child fragment manager under tag "0". commitAllowingStateLoss
     * lets the commit go through even if the host has already saved its state.
     */
    private void initBanner(int layoutId) {
        bannerFragment = BannerFragment.newInstance(String.valueOf(0));
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(layoutId, bannerFragment, String.valueOf(0));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Once the guest login completes, whether it succeeded or not, onRefresh reloads the list and
     * the embedded modules.
     */
    @Override
    protected void initTouristLoginUtil() {
        super.initTouristLoginUtil();
        setTouristLoginUtil(new TouristLoginUtil(getActivity(), new TouristLoginUtil.TouristLoginListener() {
            @Override
            public void onLoginFinished(boolean success, TouristLoginEvent event) {
                onRefresh();
            }
        }));
    }

    /**
     * Resumes banner scrolling only once initBanner has created the banner, which happens only for
     * type 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerFragment != null) {
            bannerFragment.startScroll();
        }
    }
}
