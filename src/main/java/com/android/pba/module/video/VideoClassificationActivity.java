/*
 * Shows a video category screen whose list holds a short preview of hot videos under a fixed
 * header. getData requests page 1 of the hot ordering with a count of 2 and replaces the shared
 * mVideos list that MoreVideoAdapter renders; there is no paging. The header's more link opens
 * MoreVideoActivity with the "hot" key, where the full paged list is loaded. Pull-to-refresh and
 * taps on the error view both re-run getData through refreshInfo, and the error view is shown
 * whenever a request fails.
 */
package com.android.pba.module.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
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

/**
 * 视频分类
 * 
 */
public class VideoClassificationActivity extends BaseActivity {

	private PullToRefreshListView mRefreshView;
	private ListView mVideoListView;
	private MoreVideoAdapter mVideoAdapter;
	private BlankView mBlankView;
	private LinearLayout mLoadLayout;

	private List<VideoEntity> mVideos = new ArrayList<VideoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_classification);
		initView();
		setListener();
		getData();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.header_name);
		title.setText("视频分类");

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

		// The header is added before setAdapter. It stays in place across refreshes, since only
		// mVideos changes.
		View header = getHeaderView();
		mVideoListView.addHeaderView(header);

		mVideoAdapter = new MoreVideoAdapter(this, mVideos);
		mVideoListView.setAdapter(mVideoAdapter);
	}

	private View getHeaderView() {
		View headerView = getLayoutInflater().inflate(
				R.layout.header_video_classification_layout, null);

		TextView tv_video_type = (TextView) headerView
				.findViewById(R.id.tv_video_type);
		tv_video_type.setText("热门视频");

		headerView.findViewById(R.id.tv_video_type_more).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(VideoClassificationActivity.this,
								MoreVideoActivity.class);
						// The "hot" key makes MoreVideoActivity send it as the order parameter
						// rather than a tag id, matching the query getData uses here.
						intent.putExtra(MoreVideoActivity.VIDEO_TYPE, "hot");
						intent.putExtra(MoreVideoActivity.TYPE_NAME, "热门视频");
						startActivity(intent);
					}
				});

		return headerView;
	}

	protected void refreshLisnrtener() {
		mRefreshView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshInfo();
					}

				});
	}

	/**
	 * Posts getData through the list view's queue so the request starts after the current callback
	 * returns. Unlike a tap on the blank view, pull-to-refresh does not show the loading layout.
	 */
	protected void refreshInfo() {
		mRefreshView.post(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		});
	}

	private void setListener() {
		mBlankView.setOnActionClickListener(mBlankListener);
		mBlankView.setOnBtnClickListener(mBlankListener);
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		// Fixed query: the first page of hot videos, asking for only two items.
		params.put("order", "hot");
		params.put("page", "1");
		params.put("count", "2");

		VolleyManager.getInstance().getWithParams("http://app.example/api/video/list/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						if (isFinishing()) {
							return;
						}
						// Ends the pull-to-refresh spinner and hides both the loading view and the
						// error view before the list is rebuilt.
						mRefreshView.onRefreshComplete();
						mLoadLayout.setVisibility(View.GONE);
						mBlankView.setVisibility(View.GONE);

						// The list is cleared before parsing, so an empty response or a JSON error
						// leaves an empty list with no error view.
						mVideos.clear();
						mVideoAdapter.notifyDataSetChanged();

						if (!VolleyManager.getInstance().isEmptyResponse(response)) {
							try {
								JSONObject obj = new JSONObject(response);
								// The reply is an object whose listdata field holds the JSON array
								// that Gson turns into VideoEntity objects. getString throws
								// JSONException if the field is missing.
								String listStr = obj.getString("listdata");

								Type type = new TypeToken<List<VideoEntity>>() {
								}.getType();
								List<VideoEntity> videos = new Gson().fromJson(
										listStr, type);
								mVideos.addAll(videos);
								mVideoAdapter.notifyDataSetChanged();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						// On failure the current rows stay and the error view is shown; tapping it
						// comes back here through mBlankListener.
						mRefreshView.onRefreshComplete();
						mLoadLayout.setVisibility(View.GONE);
						mBlankView.setVisibility(View.VISIBLE);
					}
				}, TAG);
	}

	/**
	 * Hides the error view and shows the loading layout before refreshing, since only the response
	 * and error callbacks hide them again.
	 */
	private OnClickListener mBlankListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mBlankView.setVisibility(View.GONE);
			mLoadLayout.setVisibility(View.VISIBLE);
			refreshInfo();
		}
	};

}
