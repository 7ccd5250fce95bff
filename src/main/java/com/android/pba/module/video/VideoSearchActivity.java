/*
 * Runs a keyword search over videos and shows the results in a list that loads further pages as
 * the user scrolls. Typing switches the button between cancel and search; pressing search, or the
 * blank view's action, runs doSearch, which requests page 1 and replaces the shared searchs list.
 * onLoadMore then requests the following pages and appends to that same list, which the adapter
 * displays. Both requests reuse the stored keyword msg and the page counter. A blank view takes
 * the list's place when a search returns no results or fails with a message.
 */
package com.android.pba.module.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.activity.SearchActivity;
import com.android.pba.activity.SearchInfoActivity;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.VideoEntity;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.util.AppUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频搜索页面
 */
public class VideoSearchActivity extends BaseActivity implements
        View.OnClickListener, LoadMoreListView.OnLoadMoreListener {
    /**
     * Passed as the last argument of every getWithParams call made here, for both the first-page
     * and the load-more requests.
     */
    private static final String TAG = SearchActivity.class.getSimpleName();

    private EditText mEditText;
    private Button mButton;
    private LoadMoreListView mListView;
    private LinearLayout mLoadLayout;
    private BlankView mBlankView;

    private MoreVideoAdapter adapter;
    /**
     * The adapter holds this same list, so results are cleared or appended in place and then
     * notifyDataSetChanged is called; replacing the reference would leave the adapter showing a
     * stale list.
     */
    private List<VideoEntity> searchs = new ArrayList<VideoEntity>();
    /**
     * One-based page index: doSearch resets it to 1, onLoadMore increments it before its request,
     * and a failed load-more decrements it again.
     */
    private int page = 1;
    /**
     * Sent as the page size and also used as the end-of-data threshold: a page with fewer than 10
     * items is treated as the last one.
     */
    private final int count = 10;

    /**
     * Trimmed keyword captured by the last doSearch; onLoadMore and showIntent reuse it, so
     * editing the field changes nothing until a new search runs.
     */
    private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_search);
        init();
    }

    private void init() {
        mEditText = (EditText) findViewById(R.id.search_et);
        mButton = (Button) findViewById(R.id.search_btn);
        mListView = (LoadMoreListView) findViewById(R.id.search_list_view);
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mBlankView = (BlankView) findViewById(R.id.blank_view);
        mBlankView.setImageResource(R.drawable.nodata_search);
        mBlankView.setActionGone();
        mBlankView.setTipText("暂时没有相关数据");
        // The first-page error handler clears this hint, so doSearch's empty-result paths set it
        // again before showing the blank view.
        mBlankView.setHtml4Search(getSpannerString());
        mBlankView.setOnActionClickListener(listener);
        mButton.setOnClickListener(this);
        // The field starts empty, so the button starts as cancel; the text watcher flips it
        // afterwards.
        mButton.setText("取消");
        mLoadLayout.setVisibility(View.GONE);
        mEditText.addTextChangedListener(watcher);
        // The soft-keyboard toggle is posted to run 200 ms later instead of immediately during
        // init.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.toggleSoftInput2(VideoSearchActivity.this);
            }
        }, 200);

        // Built over searchs itself, which both response handlers fill.
        adapter = new MoreVideoAdapter(this, searchs);
        mListView.setAdapter(adapter);
    }

    private String getSpannerString() {
        return "请尝试<font color='#ff3881'>减少关键词</font>再进行搜索哦";
    }

    /**
     * Starts a fresh search: only the loading layout stays visible until a callback chooses
     * between the list and the blank view.
     */
    private void doSearch() {
        page = 1;
        mLoadLayout.setVisibility(View.VISIBLE);
        mBlankView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        msg = mEditText.getText().toString().trim();
        Map<String, String> map = new HashMap<String, String>();
        map.put("video_title", msg);
        map.put("page", String.valueOf(page));
        map.put("count", String.valueOf(count));
        // Typing " cat " sends video_title=cat, page=1, count=10.
        VolleyManager.getInstance().getWithParams("http://app.host.example/api/video/list/", map,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Callbacks can arrive after the screen starts closing; onDestroy also
                        // nulls searchs, so nothing below may run then.
                        if (isFinishing()) { // Activity已经关闭，不再执行网络请求返回操作
                            return;
                        }

                        mLoadLayout.setVisibility(View.GONE);
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            mListView.setVisibility(View.VISIBLE);
                            mBlankView.setVisibility(View.GONE);
                            // Cleared before parsing so a new search replaces the old results; if
                            // the JSON throws, the list stays empty and the blank view is shown.
                            searchs.clear();
                            List<VideoEntity> list = null;
                            try {
                                JSONObject jo = new JSONObject(response);
                                String listData = jo.getString("listdata");
                                Type type = new TypeToken<List<VideoEntity>>() {
                                }.getType();
                                list = new Gson().fromJson(listData, type);
                                searchs.addAll(list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (searchs != null) { // 数据不为空才显示加载更多的进度条
                                // Example: 10 items keeps auto load-more on and registers this
                                // activity as the listener; 7 items, or none, removes the footer
                                // because there can be no next page.
                                if (searchs.isEmpty()
                                        || searchs.size() < count) {
                                    mListView.setCanLoadMore(false);
                                    mListView.setAutoLoadMore(false);
                                    mListView.removeFooterView();
                                } else {
                                    mListView.setCanLoadMore(true);
                                    mListView.setAutoLoadMore(true);
                                    mListView.setOnLoadListener(VideoSearchActivity.this);
                                }

                                if (searchs.isEmpty()) {
                                    mListView.setVisibility(View.GONE);
                                    mBlankView.setTipText("暂时没有相关数据");
                                    mBlankView.setHtml4Search(getSpannerString());
                                    mBlankView.setVisibility(View.VISIBLE);
                                } else {
                                    adapter.notifyDataSetChanged();
                                    // Scrolls back to the top so a new result set is not shown
                                    // from the old scroll position.
                                    mListView.setSelection(0);
                                }
                            }

                        } else {
                            mListView.setVisibility(View.GONE);
                            mBlankView.setTipText("暂时没有相关数据");
                            mBlankView.setHtml4Search(getSpannerString());
                            mBlankView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (isFinishing()) { // Activity已经关闭，不再执行网络请求返回操作
                            return;
                        }

                        mLoadLayout.setVisibility(View.GONE);
                        // With an empty error message only the loading layout is hidden, leaving
                        // both the list and the blank view gone.
                        if (!TextUtils.isEmpty(error.getErrMsg())) {
                            String msg = error.getErrMsg();
                            mListView.setVisibility(View.GONE);
                            mBlankView.setTipText(msg);
                            // Drops the keyword hint so the blank view shows just the error text.
                            mBlankView.setHtml4Search("");
                            mBlankView.setVisibility(View.VISIBLE);
                        }
                    }
                }, TAG);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_btn:
            // The label set by the text watcher decides the action: an empty field closes the
            // screen, otherwise a search runs; the keyboard is hidden either way.
            if (mButton.getText().equals("取消")) {
                finish();
            } else {
                doSearch();
            }
            AppUtils.hideSoftInput(this);
            break;
        default:
            break;
        }
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Whitespace-only input still shows the search label, although doSearch trims it to an
            // empty keyword.
            if (null != s && s.length() > 0) {
                mButton.setText("搜索");
            } else {
                mButton.setText("取消");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Opens SearchInfoActivity with the given type and the last searched keyword, not the field's
     * current text.
     */
    public void showIntent(int type) {
        Intent intent = new Intent(this, SearchInfoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("keyWord", msg);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, searchs is null; the isFinishing checks in the callbacks stop late responses
        // from touching it.
        if (searchs != null) {
            searchs.clear();
            searchs = null;
        }
    }

    /**
     * Attached to the blank view's action, so it reruns the search with whatever text is currently
     * in the field.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doSearch();
        }
    };

    @Override
    public void onLoadMore() {
        // The page is advanced before the request is sent and is rolled back when the request
        // fails.
        page++;
        // Same query as doSearch except for the page, so the keyword stays the one from the last
        // search.
        Map<String, String> map = new HashMap<String, String>();
        map.put("video_title", msg);
        map.put("page", String.valueOf(page));
        map.put("count", String.valueOf(count));
        VolleyManager.getInstance().getWithParams("http://app.host.example/api/video/list/", map,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) { // Activity已经关闭，不再执行网络请求返回操作
                            return;
                        }
                        // Called first so the list leaves its loading state whatever the response
                        // turns out to be.
                        mListView.onLoadMoreComplete();
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            List<VideoEntity> list = null;
                            try {
                                JSONObject jo = new JSONObject(response);
                                String listData = jo.getString("listdata");
                                Type type = new TypeToken<List<VideoEntity>>() {
                                }.getType();
                                list = new Gson().fromJson(listData, type);
                                // Appended and redrawn only when parsing succeeds; a JSON failure
                                // leaves list null, which is handled below.
                                searchs.addAll(list);
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (list != null) {
                                // Example: page 3 returning 4 items shows the toast and removes
                                // the footer, because 4 < 10 means nothing remains.
                                if (list.isEmpty() || list.size() < count) {
                                    // 没有数据了，设置列表不再滑动请求数据
                                    ToastUtils.showShortToast("无更多数据");
                                    mListView.setCanLoadMore(false);
                                    mListView.setAutoLoadMore(false);
                                    mListView.removeFooterView();
                                } else {
                                    mListView.setCanLoadMore(true);
                                    mListView.setAutoLoadMore(true);
                                }
                            } else {
                                // Reached when parsing failed; paging stops instead of retrying a
                                // response that cannot be read.
                                mListView.setCanLoadMore(false);
                                mListView.setAutoLoadMore(false);
                                mListView.removeFooterView();
                            }
                        } else {
                            ToastUtils.showShortToast("无更多数据");
                            mListView.setCanLoadMore(false);
                            mListView.setAutoLoadMore(false);
                            mListView.removeFooterView();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (isFinishing()) { // Activity已经关闭，不再执行网络请求返回操作
                            return;
                        }
                        // Undoes the advance in onLoadMore: if page 2 fails, page returns to 1 and
                        // the next scroll asks for page 2 again.
                        page--;
                        mListView.onLoadMoreComplete();
                        // Falls back to a generic failure message when the error carries no text
                        // of its own.
                        ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error
                                .getErrMsg() : "获取数据失败");
                    }
                }, TAG);
    }
}
