/*
 * Requests a page of comments for commentType and sourceId through Volley, with a fixed count of
 * 10. A failed request puts the footer into a tappable retry state, and a footer tap moves page
 * forward and requests again. The success listener, the load-more and refresh callbacks are empty,
 * and onCreateView returns null, so the fragment supplies no view of its own.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ApiRequest;
import com.android.pba.entity.ShareComment;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.PullToRefreshView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

public class ShareCommentFragment extends BaseFragment implements
		View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2 {

	private static final String tag = ShareCommentFragment.class
			.getSimpleName();


	private LinearLayout loadingLayout;// 加载布局
	private ListView listView = null;
	private TextView footerText;
	private RequestQueue requestQueue;
	// 加载更多数据
	private int page = 1;
	private int maxPage;
	private List<ShareComment> comments = new ArrayList<ShareComment>();// 评论列表
	private boolean canLoadMore = true;
	private boolean canRefresh = true;
	private String commentType;

	
	private String extraParam = "";
	private boolean autoLoad = true;
	
	private String sourceId;
	private int loadCount = 0;

	// 消费所有触摸事件
	private View.OnTouchListener blockTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestQueue = RequestManager.getRequestQueue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	/**
	 * 设置加载布局可见性
	 */
	private void setLayoutVisibility(int loadbar, int featurebar) {
		// Only loadbar is applied, to loadingLayout.
		loadingLayout.setVisibility(loadbar);

	}

	/**
	 * 获取评论数据
	 */
	private void loadComments(final int flag, PullToRefreshView pullToRefreshView) {
		// An empty sourceId puts the footer into its disabled end state; the request below is
		// still built and sent.
		if (TextUtils.isEmpty(sourceId)) {
			setLayoutVisibility(View.GONE, 0);
			footerText.setText("无更多评论了~");
			footerText.setEnabled(false);
		}
		// 评论数据接口
		ApiRequest api = ApiRequest.getInstance();
		api.setUrl("http://app.example/api/comment/list/v/3/");
		api.addParam("type", commentType);
		api.addParam("source_id", sourceId);
		api.addParam("page", String.valueOf(page));
		api.addParam("count", "10");
		String url = api.build();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Re-enabling the footer lets onClick, which ignores disabled views,
						// accept a retry tap.
						setLayoutVisibility(View.GONE, 0);
						footerText.setText("加载失败，点击重试");
						footerText.setEnabled(true);
					}
				});

		requestQueue.add(request);
	}

	@Override
	public void onClick(View view) {
		// Disabled views are ignored, so the footer disabled for an empty sourceId triggers no
		// further loads.
		if (view.isEnabled()) {
			switch (view.getId()) {
			case R.id.footer_text_view:// 点击查看更多加载更多
				// When maxPage is known, the next page follows it: maxPage 4 makes page 5.
				// Otherwise page just advances, for example from 1 to 2.
				if (maxPage != 0) {
					page = maxPage;
				}
				page++;
				loadComments(0, null);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
	}

}
