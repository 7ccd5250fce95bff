/*
 * Lists the videos of one category in a pull-to-refresh list that loads ten at a time. The
 * launching intent supplies the category key and the header title. getVideoData builds the query
 * from that key and fills the shared mVideos list that MoreVideoAdapter renders. Mode 0 (first
 * load, pull-to-refresh, blank-view tap) resets to page 1 and replaces the list, while mode 1
 * (scrolling down to the footer) moves to the next page and appends. The footer's visibility also
 * marks whether more pages may exist: it is hidden once a page comes back short or empty, and only
 * a refresh shows it again.
 */
package com.android.pba.module.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.entity.VideoEntity;
import com.android.pba.view.BlankView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreVideoActivity extends BaseActivity implements OnClickListener {

	/**
	 * Intent extra holding the category key. getVideoData handles "history" and "hot" specially
	 * and sends any other value as a tag id.
	 */
	public static final String VIDEO_TYPE = "videoType";

	public static final String TYPE_NAME = "type_name";

	private PullToRefreshListView mRefreshView;

	private ListView mVideoListView;

	private MoreVideoAdapter mVideoAdapter;

	private BlankView mBlankView;

	private LinearLayout mLoadLayout;

	private ProgressBar mFootProgress;

	private TextView mFootLoadText;

	/**
	 * Backing list shared by reference with mVideoAdapter, so it must be changed in place and
	 * followed by notifyDataSetChanged.
	 */
	private List<VideoEntity> mVideos = new ArrayList<VideoEntity>();

	private String videoType;

	/**
	 * page is the 1-based page the next request asks for. count is the page size and also the
	 * threshold for deciding that no more pages exist.
	 */
	private int page = 1, count = 10;

	/**
	 * Set while an append request is in flight, so repeated idle-scroll events at the bottom
	 * cannot move page forward twice. Only mode 1 callbacks clear it.
	 */
	private boolean isLoadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_video);

		initView();
		setListener();
		getVideoData(0);
	}

	private void initView() {
		
		Intent intent = getIntent();
		// The extra must be present, because getVideoData calls equals on this value.
		videoType = intent.getStringExtra(VIDEO_TYPE);
		String typeName = intent.getStringExtra(TYPE_NAME);
		TextView title = (TextView) findViewById(R.id.header_name);
		title.setText(typeName);

		findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.sure_text).setVisibility(View.GONE);

		mBlankView = (BlankView) findViewById(R.id.bv_beaty);
		mBlankView.setTipText("抱歉，出现错误了哦！");
		mBlankView.setActionText("请点此刷新");
		mBlankView.setImageResource(R.drawable.blank_share_content);
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);

		mRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mVideoListView = mRefreshView.getRefreshableView();
		refreshLisnrtener();

		mVideoAdapter = new MoreVideoAdapter(this, mVideos);
		View footView = getLayoutInflater().inflate(
				R.layout.pull_to_refresh_load_more, null);
		mFootProgress = (ProgressBar) footView
				.findViewById(R.id.pull_to_refresh_progress);
		mFootLoadText = (TextView) footView.findViewById(R.id.load_more);
		// The footer is added before setAdapter. The scroll listener checks its progress bar's
		// visibility before loading more.
		mVideoListView.addFooterView(footView);
		mVideoListView.setAdapter(mVideoAdapter);
	}

	protected void refreshLisnrtener() {
		mRefreshView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						mBlankView.setVisibility(View.GONE);
						mLoadLayout.setVisibility(View.VISIBLE);
						refreshInfo();
					}

				});
	}

	/**
	 * Shows the footer again so paging can resume, resets to page 1, and posts a mode 0 load
	 * through the view's message queue so it runs after the current callback returns.
	 */
	protected void refreshInfo() {
		mFootProgress.setVisibility(View.VISIBLE);
		mFootLoadText.setVisibility(View.VISIBLE);
		page = 1;
		mRefreshView.post(new Runnable() {

			@Override
			public void run() {
				getVideoData(0);
			}
		});
	}

	/**
	 * Guarded by isLoadingMore. For example, after the first page, the next call requests page 2
	 * and appends its videos.
	 */
	public void loadMore() {
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		page++;
		getVideoData(1);
	}

	private void setListener() {
		mBlankView.setOnActionClickListener(mBlankListener);
		mBlankView.setOnBtnClickListener(mBlankListener);
		findViewById(R.id.back_layout).setOnClickListener(this);

		mVideoListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last position visible. The footer is
				// counted in getCount, so that last position is the footer view.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// A visible footer means more pages may exist; it is hidden after a short
					// page.
					if (mFootProgress.isShown() && mFootProgress.isShown()) {
						loadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * mode 0 replaces the list; mode 1 appends to it and releases the isLoadingMore guard.
	 */
	private void getVideoData(final int mode) {
		Map<String, String> params = new HashMap<String, String>();
		String url = null;
		// "history" uses its own endpoint with no filter parameter, "hot" is sent as the order,
		// and any other key is sent as tag_id.
		if (videoType.equals("history")) {
			url = "http://app.example/api/video/myvisit/";
		} else {
			if (videoType.equals("hot")) {
				params.put("order", videoType);
			} else {
				params.put("tag_id", videoType);
			}
			url = "http://app.example/api/video/list/";
		}
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				// Results that arrive after the activity has begun finishing are dropped, so a
				// closing screen's views are not touched.
				if (isFinishing()) {
					return;
				}
				if (mode == 1) {
					isLoadingMore = false;
				}
				mRefreshView.onRefreshComplete();
				mBlankView.setVisibility(View.GONE);
				mLoadLayout.setVisibility(View.GONE);

				// The list is cleared before parsing so a refresh replaces rows rather than
				// duplicating them; if parsing then fails, the list stays empty.
				if (mode == 0) {
					mVideos.clear();
					mVideoAdapter.notifyDataSetChanged();
				}

				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					try {
						JSONObject obj = new JSONObject(response);
						String listStr = obj.getString("listdata");

						Type type = new TypeToken<List<VideoEntity>>() {
						}.getType();
						List<VideoEntity> videos = new Gson().fromJson(listStr,
								type);
						if (!videos.isEmpty()) {
							mVideos.addAll(videos);
							mVideoAdapter.notifyDataSetChanged();
						}

						// A short page ends paging. With count 10, a reply of 7 videos hides the
						// footer, so the scroll listener stops calling loadMore.
						if (videos.size() < count) {
							mFootProgress.setVisibility(View.GONE);
							mFootLoadText.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mFootProgress.setVisibility(View.GONE);
					mFootLoadText.setVisibility(View.GONE);
				}

			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if (isFinishing()) {
					return;
				}
				if (mode == 1) {
					isLoadingMore = false;
				}
				// On failure the rows already shown stay, and the blank view appears; tapping it
				// runs refreshInfo.
				mRefreshView.onRefreshComplete();
				mLoadLayout.setVisibility(View.GONE);
				mBlankView.setVisibility(View.VISIBLE);
			}
		}, TAG);
	}

	/**
	 * Both the action text and the button of the blank view trigger a full refresh from page 1.
	 */
	private OnClickListener mBlankListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			refreshInfo();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void initTouristLoginUtil() {
		super.initTouristLoginUtil();
		setTouristLoginUtil(new TouristLoginManager(this, null));
	}
}
