/*
 * Shows one paged list of shares, chosen by the "type" argument: 0 recommended, 1 newest, 2
 * followed. The root view is inflated once in onCreate and reused by onCreateView, and the first
 * setUserVisibleHint call starts the initial load. Each load goes through one of three request
 * methods with a mode of -1 (initial), 1 (pull to refresh) or 0 (load more). On data the callbacks
 * pass the reply to updateList, and on an empty or failed reply to finishLoading. The page counter
 * and the shares list that the adapter reads are shared by all these paths, and a broadcast
 * receiver registered from onCreate to onDestroy also changes them.
 */
package com.android.pba.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.network.ApiClient;
import com.android.pba.network.ErrorListener;
import com.android.pba.network.ResponseListener;
import com.android.pba.adapter.ShareContentAdapter;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.entity.Share;
import com.android.pba.logic.ShareLogic;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the list's load, refresh and visibility callbacks itself, so the list calls back into
 * onLoadMore, onRefresh and onPositionChanged on this fragment.
 */
public class MainShareContentFragment extends BaseFragmentWithCount implements View.OnClickListener, LoadMoreListView.OnLoadListener, LoadMoreListView.OnRefreshListener, LoadMoreListView.OnVisibleListener {

    private static final String TAG = MainShareContentFragment.class.getSimpleName();

    private int type;

    private LoadMoreListView listView;
    private LinearLayout loadingLayout;
    private ShareContentAdapter adapter;
    /**
     * Page number sent with each request. It starts at 1 and onLoadMore raises it before the
     * request goes out. finishLoading lowers it again when a load-more reply is empty or fails.
     * Refresh and the share-success broadcast reset it to 1.
     */
    private int page = 1;
    private int pageSize = 20;
    private BlankView blankView;
    private View rootView;
    /**
     * Handed to the adapter in onCreate and then changed in place with clear, addAll and remove,
     * never replaced, so the adapter sees every change after notifyDataSetChanged.
     */
    private List<Share> shares = new ArrayList<Share>();
    private View refreshingView;
    private ShareBroadcastReceiver receiver;

    /**
     * Sent as category_id by the newest list only. It holds "0" and is not reassigned in this
     * class.
     */
    private String categoryId = String.valueOf(0);

    private ImageView toTopButton;
    /**
     * Static, so one flag is shared by every instance of this fragment. updateList clears it after
     * using it.
     */
    private static boolean shouldScrollToTop = false;

    private boolean isLoading = false;
    /** 數據是否需要加載*/
    private boolean needsLoad = false;

    /** 删除分享的时候使用 */
    public void removeShareById(String shareId) {
        // Scans the whole list and keeps the index of the last matching share, so at most one
        // entry is removed per call even if the id occurs twice. An empty id or no match leaves
        // the list and adapter untouched.
        if (!TextUtils.isEmpty(shareId)) {
            int len = shares.size();
            int removeIndex = -1;
            for (int i = 0; i < len; i++) {
                final Share share = shares.get(i);
                if (share != null && share.getShare_id().equals(shareId)) {
                    removeIndex = i;
                }
            }

            if (-1 != removeIndex) {
                shares.remove(removeIndex);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty "type" argument falls back to 0, the recommended list. This value
        // picks the request method in every switch below.
        type = Integer.parseInt((TextUtils.isEmpty(getArguments().getString("type"))) ? "0" : getArguments().getString("type"));

        // Inflated once here with no parent, so the same view, with its list and adapter, is
        // returned each time onCreateView runs.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_share_content, null);

        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setOnBtnClickListener(retryClickListener);
        blankView.setOnActionClickListener(retryClickListener);
        blankView.setTipText("暂无分享内容");
        blankView.setActionText("请点此刷新");
        // Returning true consumes the touches on the blank view that its children don't handle, so
        // they don't fall through to views beneath it.
        blankView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 回到顶部
        toTopButton = (ImageView) rootView.findViewById(R.id.to_up);
        toTopButton.setOnClickListener(this);

        listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);

        // Load-more starts enabled. updateList turns it off when a page comes back short, and
        // onRefresh turns it on again.
        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(true);
        listView.setCanRefresh(true);

        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);
        listView.setVisibleListener(this);

        adapter = new ShareContentAdapter(getActivity(), shares, type);
        adapter.isShowTime(false, View.GONE);
        listView.setAdapter(adapter);

        needsLoad = true;

        receiver = new ShareBroadcastReceiver();
        // Registered against the activity here and unregistered in onDestroy, so the receiver
        // lives exactly as long as this fragment instance.
        IntentFilter filter = new IntentFilter("com.action.share_delete_in_shareinfo");
        filter.addAction("com.share.success");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs on the first call whether isVisibleToUser is true or false and sends the initial
        // (-1) request for this type. Later calls do nothing.
        if (needsLoad) {
            needsLoad = false;
            switch (type) {
            case 0:
                loadCommendList(-1);
                break;
            case 1:
                loadNewList(-1);
                break;
            case 2:
                loadFollowList(-1);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reused rootView may still be attached to the container of an earlier view. Clearing
        // that parent lets the view be returned and added again, which Android refuses for a view
        // that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }

    /**
     * -1是初次加载，1是下拉刷新，0是加载更多
     */
    private void updateList(int mode, List<Share> lists) {
        // An initial load (-1) replaces the list, or shows the blank view instead when nothing
        // came back. Load more (0) appends. A refresh (1) replaces the list only when the reply is
        // non-empty, so an empty refresh keeps the old rows.
        switch (mode) {
        case -1:
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (lists != null && !lists.isEmpty()) {
                LogUtil.log(TAG, "获得的数量 ： " + lists.size());
                blankView.setVisibility(View.GONE);
                shares.clear();
                shares.addAll(lists);
                adapter.notifyDataSetChanged();
            } else if (lists == null || lists.size() == 0) {
                blankView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            // When the shared flag is set, the list jumps to position 16 once and the flag is
            // cleared.
            if (shouldScrollToTop) {
                listView.setSelection(16);
                shouldScrollToTop = false;
            }
            break;
        case 0:
            listView.onLoadMoreComplete();
            if (lists != null && !lists.isEmpty()) {
                shares.addAll(lists);
                adapter.notifyDataSetChanged();
            }
            break;
        case 1:
            listView.onRefreshComplete();
            if (lists != null && !lists.isEmpty()) {
                shares.clear();
                shares.addAll(lists);
                adapter.notifyDataSetChanged();
            }
            break;
        }
        // Fewer than 10 items is treated as the last page, whatever the count sent. With a count
        // of 16, a reply of 7 turns off load-more and removes the footer, while a reply of 12
        // leaves it on.
        if (lists == null || lists.isEmpty() || lists.size() < 10) {
            listView.setCanLoadMore(false);
            listView.setAutoLoadMore(false);
            listView.removeFooterView();
        }

        // When a refreshing view is held, it gets a single completion toast and is then hidden and
        // released.
        if (refreshingView != null) {
            ToastUtil.show("刷新完成");
            refreshingView.setVisibility(View.GONE);
            refreshingView = null;
        }
    }

    /**
     * Counterpart of updateList for empty or failed replies. It ends the list's loading state and
     * leaves shares untouched.
     */
    private void finishLoading(int mode) {
        switch (mode) {
        case -1:
            loadingLayout.setVisibility(View.GONE);
            // Also hides the list. For an initial load, the callers then show the blank view in
            // its place.
            listView.setVisibility(View.GONE);
            break;
        case 0:
            listView.onLoadMoreComplete();
            // Undoes the increment made in onLoadMore, so the next scroll asks for the same page
            // again. A failed request for page 3 sets page back to 2, and the next load-more
            // requests page 3 once more.
            page--;
            break;
        case 1:
            // onRefresh has already set page to 1, so there is nothing to undo here.
            listView.onRefreshComplete();
            break;
        }
        if (refreshingView != null) {
            ToastUtil.show("刷新完成");
            refreshingView.setVisibility(View.GONE);
            refreshingView = null;
        }
    }

    /**
     * Parsing is delegated to ShareLogic. updateList treats a null or empty result as no data.
     */
    private List<Share> parseShares(String jsonStr) {
        return ShareLogic.parseShareList(jsonStr);
    }

    /**
     * 类型为推荐的数据
     */
    private void loadCommendList(final int mode) {
        // The recommended list asks for 16 items on every load, so that page 2 starts after the 16
        // already shown. The newest and follow lists never change pageSize, so they keep the
        // initial 20.
        pageSize = 16;
        Map<String, String> params = new HashMap<String, String>();
        // For load more, page has already been raised by onLoadMore when this parameter is built.
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        ApiClient.getInstance().sendRequest("http://app.sharehub.example/api/share/commendlist/", params, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // An empty reply means no more data. The loading state ends through finishLoading,
                // which also rolls back page for load more, and an initial load shows the blank
                // view instead of the list.
                if (ApiClient.getInstance().isEmptyResponse(response)) {
                    finishLoading(mode);
                    ToastUtil.show("无更多数据了");
                    if (mode == -1) {
                        blankView.setImageResource(R.drawable.blank_share_content);
                        blankView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    updateList(mode, parseShares(response));
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                finishLoading(mode);
                // The default message is replaced by the error's own message when that is
                // non-empty. The toast appears only when an error object was passed, but an
                // initial load shows the message in the blank view either way.
                String errMsg = "获取数据失败";
                if (error != null) {
                    errMsg = TextUtils.isEmpty(error.getErrMsg()) ? errMsg : error.getErrMsg();
                    ToastUtil.show(errMsg);
                }
                if (mode == -1) {
                    blankView.setTipText(errMsg);
                    blankView.setImageResource(R.drawable.blank_share_content);
                    blankView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }, TAG);
    }

    /**
     * 类型为最新的数据
     */
    private void loadNewList(final int mode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        // The only list request that sends a category.
        params.put("category_id", categoryId);
        ApiClient.getInstance().sendRequest("http://app.sharehub.example/api/share/newlist/", params, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (ApiClient.getInstance().isEmptyResponse(response)) {
                    finishLoading(mode);
                    ToastUtil.show("无更多数据了");
                    if (mode == -1) {
                        blankView.setImageResource(R.drawable.blank_share_content);
                        blankView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    updateList(mode, parseShares(response));
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                finishLoading(mode);
                String errMsg = "获取数据失败";
                if (error != null) {
                    errMsg = TextUtils.isEmpty(error.getErrMsg()) ? errMsg : error.getErrMsg();
                    ToastUtil.show(errMsg);
                }
                if (mode == -1) {
                    blankView.setTipText(errMsg);
                    blankView.setImageResource(R.drawable.blank_share_content);
                    blankView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }, TAG);
    }

    /**
     * 类型为关注的数据
     */
    private void loadFollowList(final int mode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(pageSize));
        ApiClient.getInstance().sendRequest("http://app.sharehub.example/api/share/myfollowlist/", params, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (ApiClient.getInstance().isEmptyResponse(response)) {
                    finishLoading(mode);
                    ToastUtil.show("无更多数据了");
                    if (mode == -1) {
                        blankView.setImageResource(R.drawable.blank_share_content);
                        blankView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    updateList(mode, parseShares(response));
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                finishLoading(mode);
                String errMsg = "获取数据失败";
                if (error != null) {
                    errMsg = TextUtils.isEmpty(error.getErrMsg()) ? errMsg : error.getErrMsg();
                    ToastUtil.show(errMsg);
                }
                if (mode == -1) {
                    blankView.setTipText(errMsg);
                    blankView.setImageResource(R.drawable.blank_share_content);
                    blankView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }, TAG);
    }

    @Override
    public void onLoadMore() {
        // Raised before the request is sent. finishLoading lowers it again on an empty or failed
        // reply, and a successful page keeps it.
        page++;
        switch (type) {
        case 0:
            loadCommendList(0);
            break;
        case 1:
            loadNewList(0);
            break;
        case 2:
            loadFollowList(0);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh() {
        // Re-enables load-more, which updateList may have switched off after a short page, before
        // loading again from page 1 in refresh mode.
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setOnLoadListener(this);
        page = 1;
        switch (type) {
        case 0:
            loadCommendList(1);
            break;
        case 1:
            loadNewList(1);
            break;
        case 2:
            loadFollowList(1);
            break;
        default:
            break;
        }
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shows the spinner in place of both the blank view and the list, then repeats the
            // initial (-1) load for this type with the current page value.
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            switch (type) {
            case 0:
                loadCommendList(-1);
                break;
            case 1:
                loadNewList(-1);
                break;
            case 2:
                loadFollowList(-1);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.to_up:
            // Hides the button at once. onPositionChanged shows it again when the list scrolls
            // back past item 10.
            toTopButton.setVisibility(View.GONE);
            listView.setSelection(0);
            break;

        default:
            break;
        }
    }

    @Override
    public void onScrollChanged(int dy) {
    }

    @Override
    public void onPositionChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Shown only when the first visible index is above 10: an index of 11 shows the button and
        // 10 hides it.
        if (firstVisibleItem > 10) {
            toTopButton.setVisibility(View.VISIBLE);
        } else {
            toTopButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onScrollOffset(int dy) {
        
    }

    /**
     * 用来接收删除的分享的广播
     */
    class ShareBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A delete broadcast carries the share id as delete_id, and an empty id is ignored.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("com.action.share_delete_in_shareinfo")) {
                String deleteId = intent.getStringExtra("delete_id");
                LogUtil.log(TAG, "--删除分享成功的时候-- " + deleteId);
                if (!TextUtils.isEmpty(deleteId)) {
                    removeShareById(deleteId);
                }
            }
            // A share-success broadcast resets page to 1 and reloads the newest list as an initial
            // load, whatever type this fragment shows.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("com.share.success")) {
                page = 1;
                loadNewList(-1);
            }
        }
    }

}
