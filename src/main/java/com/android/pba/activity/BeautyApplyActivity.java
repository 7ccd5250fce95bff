/*
 * Screen for applying to one of two roles, chosen by the intent's "tag" extra (0 or 1). mTag sets
 * both the header text and which pair of endpoints is called. onCreate runs initView and then
 * doGetApplyData. That fetch fills the list with the result_one items followed by the result_two
 * items. When result_all is "1", it arms the apply button, whose click calls doGetApply unless
 * status is already "1". A successful application sets status to "1". The blank view's buttons and
 * onRefresh run the fetch again. Every callback returns early once the activity is finishing.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.BeautyApplyAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.BeautyApplyEntity;
import com.android.pba.logic.JsonParser;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class BeautyApplyActivity extends BaseActivity implements LoadMoreListView.OnRefreshListener {

	private BlankView mBlankView;

	private LoadMoreListView mListView;

	private LinearLayout mLoadLayout;
	
	private String status;

	/**
	 * Number of leading result_one items in infos. For example, 3 result_one items and 2
	 * result_two items give 5 rows, and index 3 marks where the second group starts.
	 */
	private int index = 0;
	
	private int mTag;
	
	private List<BeautyApplyEntity.BeaultyApplyItem> infos = new ArrayList<BeautyApplyEntity.BeaultyApplyItem>();
	
	private BeautyApplyAdapter adpater;
	
	private Button applyBut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty_apply);

		status = getIntent().getStringExtra("status");
		mTag = getIntent().getIntExtra("tag", 0);
		initView();
		doGetApplyData();
	}

	private void initView() {
		
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		
		if (mTag == 0) {
			((TextView) findViewById(R.id.header_name)).setText("申请美妆达人");
		} else if (mTag == 1) {
			((TextView) findViewById(R.id.header_name)).setText("申请荣誉管理组");
		}

		mBlankView = (BlankView) findViewById(R.id.blank_view);
		mBlankView.setOnBtnClickListener(listener);
		mBlankView.setOnActionClickListener(listener);
		mBlankView.setTipText("暂无分享内容");
		mBlankView.setActionText("请点此刷新");
		// Consuming every touch on the blank view keeps those touches from reaching the views
		// behind it.
		mBlankView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mListView = (LoadMoreListView) findViewById(R.id.listView);

		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mListView.setCanRefresh(false);
		mListView.setAutoLoadMore(false);
		mListView.setCanLoadMore(false);

		// The adapter is given the infos list itself, so the clear and addAll in the response
		// callback change what it shows once it is notified.
		adpater = new BeautyApplyAdapter(this, infos, index);
		mListView.setAdapter(adpater);

		applyBut = (Button) findViewById(R.id.btn_apply);
		
		if (status != null && status.equals("1")) {
			applyBut.setText("审核中");
			applyBut.setBackgroundColor(0xFF3AB755);
		}
	}

	/**
	 * Both blank view buttons share this retry: it shows the loading layout, hides the blank view
	 * and the list, and fetches again.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mLoadLayout.setVisibility(View.VISIBLE);
			mBlankView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			doGetApplyData();
		}
	};

	/**
	 * 获取数据
	 */
	private void doGetApplyData() {
		
		// For any tag other than 0 or 1, the url stays empty.
		String url = "";
		
		if (mTag == 0) {
			url = "http://app.pba.example/api/beautymember/condition/";
		} else if (mTag == 1) {
			url = "http://app.pba.example/api/honouradmin/condition/";
		}

		VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {

			@Override
			public void onResponse(String result) {
				if (isFinishing()) {
					return;
				}
				mLoadLayout.setVisibility(View.GONE);
				mBlankView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// An empty response still hides the loading layout and shows the list, but leaves
				// the rows and the button as they were.
				if (!VolleyManager.getInstance().isEmptyResponse(result)) {
					
					BeautyApplyEntity entity = JsonParser.parseBeautyApply(result);
					infos.clear();
					
					// Read before the two addAll calls, so the value is the size of the first
					// group only.
					index = entity.getResult_one().size();
					infos.addAll(entity.getResult_one());
					infos.addAll(entity.getResult_two());
					adpater.setIndex(index);
					adpater.notifyDataSetChanged();
					
					// Unless result_all is "1", the button gets no click listener.
					if (entity.getResult_all().equals("1")) {
						applyBut.setBackgroundColor(0xFF3AB755);
						// Each successful fetch installs a new listener, which replaces the one
						// set before.
						applyBut.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// status is "1" for a pending application (from the launching intent
								// or an application just sent), which blocks a second request.
								if (status != null && status.equals("1")) {
									ToastUtils.showShortToast("审核中");
								} else {
									doGetApply();
								}
							}
						});
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if (isFinishing()) {
					return;
				}
				// On failure the blank view with its retry action is shown, and the list's
				// visibility is left unchanged.
				mBlankView.setVisibility(View.VISIBLE);
				mLoadLayout.setVisibility(View.GONE);
				ToastUtils.showShortToast(error.getErrMsg());
			}
		}, TAG);
	}
	
	/**
	 * 申请
	 */
	private void doGetApply() {
		String url = "";
		if (mTag == 0) {
			url = "http://app.pba.example/api/beautymember/apply/";
		} else if (mTag == 1) {
			url = "http://app.pba.example/api/honouradmin/apply/";
		}
		
		VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {

			@Override
			public void onResponse(String result) {
				if (isFinishing()) {
					return;
				}
				// Only a non-empty response counts as a successful application and switches the
				// screen to its pending state.
				if (!VolleyManager.getInstance().isEmptyResponse(result)) {
					if (mTag == 0) {
						ToastUtils.showShortToast("美妆达人申请成功，请等待审核！");
					} else if (mTag == 1) {
						ToastUtils.showShortToast("荣誉管理组申请成功，请等待审核！");
					}
					applyBut.setText("审核中");
					// With status set to "1", later clicks show the pending toast instead of
					// sending another application.
					status = "1";
				}
			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if (isFinishing()) {
					return;
				}
				// Hides the loading layout in case a retry left it visible, then shows the error
				// message.
				mLoadLayout.setVisibility(View.GONE);
				ToastUtils.showShortToast(error.getErrMsg());
			}
		}, TAG);
	}

	@Override
	public void onRefresh() {
		// A refresh runs the same conditions fetch, reloading both groups and the button state.
		doGetApplyData();
	}
}
