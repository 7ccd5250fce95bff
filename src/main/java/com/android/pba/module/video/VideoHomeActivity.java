/*
 * Shows a video home screen: a banner fragment, a header with the hot videos, and a
 * pull-to-refresh list of video categories loaded page by page. getData starts three loads
 * (banner, hot videos, first page of categories); their callbacks fill shared lists and header
 * views that initView must already have created. Category requests share a sequence counter and a
 * loading flag, so a refresh discards any pending page response and scrolling cannot start a
 * second request. Reaching the footer at rest calls loadMore, which asks for the next page and
 * appends to the list.
 */
package com.android.pba.module.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.util.AppConfig;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.entity.VideoClassEntity;
import com.android.pba.entity.VideoEntity;
import com.android.pba.fragment.BannerFragment;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.BlankView;
import com.android.pba.util.ViewFinder;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created once by initBannerFragment on the first getData; later calls refresh this same
     * fragment instead of adding another.
     */
    private BannerFragment mBanner;

    private LinearLayout mLoadLayout;

    /**
     * Replaced as a whole by each hot-video response, then drawn into the header by setHeaderView.
     */
    private List<VideoEntity> mHotVideoList = new ArrayList<VideoEntity>();

    /**
     * Shared by reference with mVideoAdapter, so clearing or appending here followed by
     * notifyDataSetChanged updates the list on screen.
     */
    private List<VideoClassEntity> mVideoList = new ArrayList<VideoClassEntity>();

    /**
     * Hot-video header views keyed by position, so a refresh rebinds the views it has already
     * inflated instead of adding new ones to mHeaderLayout.
     */
    private Map<Integer, View> mHeadViewMap = new HashMap<Integer, View>();

    private PullToRefreshListView mRefreshView;

    private ListView mVideoListView;

    private VideoHomeAdapter mVideoAdapter;

    private ProgressBar mFootProgress;

    private TextView mFootLoadText;

    private LinearLayout mHeaderLayout;

    private BlankView mBlankView;

    /**
     * Category page to request next; refreshInfo sets it back to 1 and loadMore raises it by one.
     */
    private int page = 1;

    /**
     * Categories asked for per page; a response with fewer than this means there is no next page,
     * so the footer is hidden.
     */
    private int count = 10;

    /** True while a category request is pending, so loadMore does not send another one. */
    private boolean mTypeLoading = false;

    /** Sequence of the latest category request. Responses to older requests are ignored. */
    private int mTypeSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_home);
        // initView must run first, because getData's callbacks and setListener use the views it
        // finds.
        initView();
        getData();
        setListener();
    }

    private void setListener() {
        mBlankView.setOnActionClickListener(mBlankListener);
        mBlankView.setOnBtnClickListener(mBlankListener);
        mVideoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // getCount includes the header and footer rows, so this is true once the footer
                // row is visible and scrolling has stopped.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {

                    // The footer is hidden once the last page has arrived, so isShown stops
                    // paging; mTypeLoading blocks a second request while one is pending.
                    if (mFootLoadText.isShown() && mFootProgress.isShown() && !mTypeLoading) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Also run by every refresh, so the banner reloads, the hot videos are fetched again, and the
     * categories restart from the current page.
     */
    private void getData() {

        if (mBanner == null) {
            initBannerFragment();
        } else {
            mBanner.refresh();
        }

        getHotVideo();

        getTypeVideo(0);
    }

    /**
     * loadType 0 replaces the category list with the response and 1 appends to it. Example: after
     * a refresh with page 1, loadMore sends page 2 with type 1, so its categories follow the first
     * ten.
     */
    private void getTypeVideo(final int loadType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        // Each request takes a new number; a callback whose seq no longer equals mTypeSeq belongs
        // to a request that a later one has replaced, and it changes nothing.
        final int seq = ++mTypeSeq;
        mTypeLoading = true;

        VolleyManager.getInstance().getWithParams(AppConfig.videoTagListUrl, params, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {

                // The isFinishing check keeps a late response from touching views of an activity
                // that is closing.
                if (!isFinishing() && seq == mTypeSeq) {
                    mTypeLoading = false;
                    mRefreshView.onRefreshComplete();
                    mLoadLayout.setVisibility(View.GONE);
                    mBlankView.setVisibility(View.GONE);

                    // An empty response is treated as the end of the data: nothing is added and
                    // the footer is hidden.
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray listdata = obj.optJSONArray("listdata");
                            int length = listdata.length();

                            Type type = new TypeToken<List<VideoEntity>>() {
                            }.getType();
                            Gson gson = new Gson();

                            // The clear happens only when the new response arrives, so the old
                            // categories stay on screen while a refresh is loading.
                            if (loadType == 0) {
                                mVideoList.clear();
                            }

                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    JSONObject classObj = listdata.optJSONObject(i);

                                    String category_id = classObj.optString("category_id");
                                    String title = classObj.optString("title");
                                    String icon = classObj.optString("icon");
                                    String list = classObj.optString("list");
                                    // Each category carries its videos as a JSON string that Gson
                                    // turns into a list of VideoEntity.
                                    List<VideoEntity> videoList = gson.fromJson(list, type);

                                    VideoClassEntity videoClassEntity = new VideoClassEntity(category_id, title, icon,
                                            videoList);
                                    mVideoList.add(videoClassEntity);
                                }
                            }

                            // Example: with count 10, a page of 7 categories hides the footer, and
                            // the scroll listener stops calling loadMore until a refresh shows it
                            // again.
                            if (length < count) {
                                mFootProgress.setVisibility(View.GONE);
                                mFootLoadText.setVisibility(View.GONE);
                            }

                            mVideoAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mFootProgress.setVisibility(View.GONE);
                        mFootLoadText.setVisibility(View.GONE);
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {

                // A stale or late error is ignored just like a stale response.
                if (!isFinishing() && seq == mTypeSeq) {
                    mTypeLoading = false;
                    mRefreshView.onRefreshComplete();

                    mLoadLayout.setVisibility(View.GONE);
                    // The blank view offers a retry through mBlankListener; the categories already
                    // loaded are kept.
                    mBlankView.setVisibility(View.VISIBLE);
                }
            }
        }, TAG);
    }

    /**
     * Asks for the first two videos ordered by "hot"; the header gets one row per video returned.
     * Errors are not handled, so a failed request leaves the header as it was.
     */
    private void getHotVideo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("order", "hot");
        params.put("page", "1");
        params.put("count", "2");

        VolleyManager.getInstance().getWithParams("http://app.example/api/video/list/", params, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {

                if (!isFinishing()) {

                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String listdata = obj.getString("listdata");

                            Type type = new TypeToken<List<VideoEntity>>() {
                            }.getType();
                            Gson gson = new Gson();
                            mHotVideoList = gson.fromJson(listdata, type);

                            setHeaderView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, null, TAG);
    }

    /**
     * Binds one header row per hot video, inflating and adding a row only for a position not yet
     * in mHeadViewMap.
     */
    private void setHeaderView() {
        int length = mHotVideoList.size();
        for (int i = 0; i < length; i++) {
            final VideoEntity entity = mHotVideoList.get(i);

            final int index = i;
            // A refresh that returns the same number of videos rebinds the existing rows, so the
            // header does not grow on each refresh.
            View itemView = mHeadViewMap.get(i);

            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.include_hot_video_itme, null);
                mHeaderLayout.addView(itemView);
                mHeadViewMap.put(i, itemView);
            }

            ImageView videoImg = (ImageView) ViewFinder.findViewCached(itemView, R.id.iv_video_img);
            TextView videoTitle = (TextView) ViewFinder.findViewCached(itemView, R.id.tv_video_title);
            TextView videoDesc = (TextView) ViewFinder.findViewCached(itemView, R.id.tv_video_desc);
            TextView videoTimes = (TextView) ViewFinder.findViewCached(itemView, R.id.tv_play_times);

            ImageLoader.getInstance().displayImage(this, entity.getVideo_pics(), videoImg);
            videoTitle.setText(entity.getVideo_title());
            videoDesc.setText(entity.getVideo_shorttitle());
            videoTimes.setText(entity.getSee_count());

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VideoHomeActivity.this, VideoDetailActivity.class);
                    intent.putExtra("video_extra", entity);
                    startActivity(intent);
                    // The analytics event name includes the row position, for example
                    // "hot_video_0" for the first row.
                    MobclickAgent.onEvent(VideoHomeActivity.this, "hot_video_" + index);
                }
            });
        }
    }

    private void initView() {
        TextView headName = (TextView) findViewById(R.id.header_name);
        headName.setText("美妆视频");

        View backbtn = findViewById(R.id.back_btn);
        backbtn.setVisibility(View.INVISIBLE);
        findViewById(R.id.back_layout).setOnClickListener(this);

        TextView text = (TextView) findViewById(R.id.sure_text);
        text.setOnClickListener(this);
        text.setText("分类");
        text.setTextColor(getResources().getColor(R.color.pba_color_pink));

        mBlankView = (BlankView) findViewById(R.id.bv_beaty);
        mBlankView.setImageResource(R.drawable.blank_share_content);

        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);

        mRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // List setup runs through the inner ListView, the one PullToRefreshListView wraps.
        mVideoListView = mRefreshView.getRefreshableView();
        refreshLisnrtener();

        View header = getLayoutInflater().inflate(R.layout.header_video_home_layout, null);
        header.findViewById(R.id.ll_video_search_layout).setOnClickListener(this);
        header.findViewById(R.id.iv_video_history).setOnClickListener(this);

        mHeaderLayout = (LinearLayout) header.findViewById(R.id.ll_video_header);
        TextView typeName = (TextView) header.findViewById(R.id.tv_video_type);
        header.findViewById(R.id.tv_video_type_more).setOnClickListener(this);
        typeName.setText("热门视频");
        // The header takes list position 0, so adapter rows start at position 1 in the ListView.
        mVideoListView.addHeaderView(header);

        mVideoAdapter = new VideoHomeAdapter(this, mVideoList);

        View footView = getLayoutInflater().inflate(R.layout.pull_to_refresh_load_more, null);
        mFootProgress = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
        mFootLoadText = (TextView) footView.findViewById(R.id.load_more);
        // The footer is added before setAdapter, which the ListView on older platform versions
        // requires for header and footer views.
        mVideoListView.addFooterView(footView);

        mVideoListView.setAdapter(mVideoAdapter);
    }

    private void initBannerFragment() {
        // The argument and the fragment tag are both the string "3".
        mBanner = BannerFragment.newInstance(String.valueOf(3));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_banner_video, mBanner, String.valueOf(3));
        ft.commit();
    }

    /** 注册监听器 */
    protected void refreshLisnrtener() {
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshInfo();
            }
        });
    }

    /** 刷新信息 */
    protected void refreshInfo() {
        // Shows the footer again, so paging works after a refresh even if the previous load
        // reached the last page.
        mFootProgress.setVisibility(View.VISIBLE);
        mFootLoadText.setVisibility(View.VISIBLE);
        page = 1;
        // Bumping the sequence drops any pending category response, for example a loadMore still
        // in flight, and the flag blocks loadMore until the posted getData sends its own request.
        mTypeSeq++;
        mTypeLoading = true;
        // getData runs on a later pass of the UI thread, not within the refresh callback itself.
        mRefreshView.post(new Runnable() {

            @Override
            public void run() {
                getData();
            }
        });
    }

    /**
     * page is raised before the request, so the request asks for the next page.
     */
    private void loadMore() {
        page++;
        getTypeVideo(1);
    }

    /**
     * Used for both the action and the button of the blank view: hides it, shows the loading
     * layout, and reloads everything from page 1.
     */
    private View.OnClickListener mBlankListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mBlankView.setVisibility(View.GONE);
            mLoadLayout.setVisibility(View.VISIBLE);
            refreshInfo();
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.sure_text:
                startActivity(new Intent(VideoHomeActivity.this, VideoClassificationActivity.class));
                break;
            case R.id.ll_video_search_layout:
                startActivity(new Intent(this, VideoSearchActivity.class));
                break;
            case R.id.iv_video_history: // 视频历史
                // The history screen opens only when autoJudgeAndLogin returns true.
                if (autoJudgeAndLogin()) {
                    startOtherActivity("history", "历史播放");
                }
                break;
            case R.id.tv_video_type_more: // 更多热门视频
                startOtherActivity("hot", "热门视频");
                break;
        }
    }

    /**
     * Opens MoreVideoActivity with the type key and title; the adapter sends a category id under
     * the same "videoType" key.
     */
    public void startOtherActivity(String videoType, String typeName) {
        Intent intent = new Intent(this, MoreVideoActivity.class);
        intent.putExtra("videoType", videoType);
        intent.putExtra("type_name", typeName);
        startActivity(intent);
    }

    @Override
    protected void initTouristLoginUtil() {
        super.initTouristLoginUtil();
        // Replaces the tourist login helper set up by the base class with a TouristLoginManager
        // for this activity.
        setTouristLoginUtil(new TouristLoginManager(this, null));

    }
}
