/*
 * Shows a screen where the user types a keyword, searches goods through a POST request and picks
 * goods from the results. The search button's label doubles as its mode: it closes the screen
 * until text is typed, and then starts a new search. doGetGood fills the shared list behind the
 * adapter, or shows the blank view, depending on the response and the load type. Chosen goods live
 * in the static UIApplication.mSelectGoods. Leaving through the toolbar, the confirm button, or
 * back with a non-empty selection sends the "com.upload_good.action" broadcast.
 */
package com.android.pba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.UplodGoodAdapter;
import com.android.pba.entity.GoodsList;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpLoadSearchActivity extends PBABaseActivity implements
		View.OnClickListener, LoadMoreListView.OnLoadMoreListener {

	private EditText mEditText;
	private TextView mButton;
	private LoadMoreListView mListView;
	private UplodGoodAdapter adapter;
	/**
	 * The adapter holds this same list, so results are cleared and appended in place and then
	 * followed by notifyDataSetChanged, never replaced.
	 */
	private List<GoodsList> gls = new ArrayList<GoodsList>();
	private Button mSelectedButton;
	/**
	 * The page is 1-based. It is reset to 1 for a new search and is sent with every request.
	 */
	private int page = 1;
	/**
	 * Page size sent to the server. A reply shorter than this is treated as the last page.
	 */
	private final int count = 10;

	private LinearLayout mLoadLayout;
	private BlankView mBlankView;

	// Shows the soft keyboard once the view is ready
	Handler mHandler = new Handler() {
		// The message's what value is ignored, so any message shows the keyboard.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			keyBordShow();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_search);
		initView();
	}

	private void initView() {
		initToolbar("选择商品");
		// Navigating up always broadcasts before finishing, even with nothing selected.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.upload_good.action");
				sendBroadcast(intent);
				finish();
			}
		});

		mEditText = (EditText) findViewById(R.id.search_et);
		mButton = (TextView) findViewById(R.id.search_btn);
		mListView = (LoadMoreListView) findViewById(R.id.load_search_list);

		mSelectedButton = (Button) findViewById(R.id.btn_selected_good);
		mSelectedButton.setOnClickListener(this);
		// Reads the shared selection, so the label reflects goods chosen before this screen
		// opened.
		refreshButtonNums();
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mLoadLayout.setVisibility(View.GONE);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
		// The blank view's action is a retry that starts a new search (see listener).
		mBlankView.setActionGone();
		mBlankView.setTipText("获取数据失败");
		mBlankView.setOnActionClickListener(listener);

		mButton.setOnClickListener(this);
		// Starts as the cancel label; onClick compares against the search label to decide between
		// searching and closing.
		mButton.setText("取消");

		adapter = new UplodGoodAdapter(this, gls);
		mListView.setAdapter(adapter);

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only non-empty text switches the label to search, and nothing here sets it back.
				if (s != null && s.length() > 0) {
					mButton.setText("搜索");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The 100 ms delay lets the layout attach before the keyboard is requested.
		mHandler.sendEmptyMessageDelayed(1, 100);

	}

	private void keyBordDismiss() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	private void keyBordShow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// toggleSoftInput flips the keyboard state, so it shows only if it is currently
			// hidden.
			imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			mEditText.requestFocus();
		}

	}

	public void refreshButtonNums() {
		// With three goods selected the label reads "确定选择(3)", and with none it has no count.
		if (UIApplication.mSelectGoods.size() == 0) {
			mSelectedButton.setText("确定选择");
		} else {
			mSelectedButton.setText("确定选择("
					+ UIApplication.mSelectGoods.size() + ")");
		}

	}

	// loadType: -1 new search, 0 load more, 1 refresh
	private void doGetGood(final int loadType) {
		// A blank keyword shows a toast and hides the loading overlay, and no request is made.
		if (TextUtils.isEmpty(mEditText.getText().toString())) {
			ToastUtils.showShortToast("请输入搜索关键字");
			mLoadLayout.setVisibility(View.GONE);
		} else {
			if (loadType == -1) {
				page = 1;
			}
			adapter.setTag(1, mEditText.getText().toString());
			Map<String, String> params = new HashMap<String, String>();
			params.put("keyword", mEditText.getText().toString());
			params.put("page", String.valueOf(page));
			params.put("count", String.valueOf(count));

			VolleyManager.getInstance().post(
					"http://app.example/api/search/goods/", params,
					new ResponseListener<String>() {

						@Override
						public void onResponse(String response) {
							// Replies can arrive after the screen starts closing, so views are
							// touched only while it is not finishing.
							if (!isFinishing()) {
								mLoadLayout.setVisibility(View.GONE);

								if (!VolleyManager.getInstance().isEmptyResponse(response)) {
									Type type = new TypeToken<List<GoodsList>>() {
									}.getType();
									List<GoodsList> gl = new Gson().fromJson(response, type);
									// An empty list only changes the views for a new search. For
									// load more or refresh the views are left as they are.
									if (gl == null || gl.isEmpty()) {
										if (loadType == -1) {
											mBlankView.setTipText("获取数据为空");
											mBlankView.setVisibility(View.VISIBLE);
											mListView.setVisibility(View.GONE);
										}

									} else {
										mListView.setVisibility(View.VISIBLE);
										mBlankView.setVisibility(View.GONE);
										// For example, with count 10 a reply of 7 items disables
										// further loading and removes the footer, while exactly 10
										// keeps loading on.
										if (gl.size() < count) {
											mListView.setCanLoadMore(false);
											mListView.setAutoLoadMore(false);
											mListView.removeFooterView();
										}
										// New search and refresh replace the list contents, while
										// load more appends to them.
										switch (loadType) {
										case -1:
										case 1:
											mListView.onRefreshComplete();
											gls.clear();
											gls.addAll(gl);
											break;
										case 0:
											mListView.onLoadMoreComplete();
											gls.addAll(gl);
											break;
										}
										adapter.notifyDataSetChanged();

									}
								} else {
									// An empty response has a different outcome for each load
									// type: a blank view for a new search, a toast and end of
									// paging for load more, and end of paging for a refresh.
									switch (loadType) {
									case -1:
										mBlankView.setTipText("获取数据为空");
										mBlankView
												.setVisibility(View.VISIBLE);
										mListView.setVisibility(View.GONE);
										break;
									case 0:
										ToastUtils.showShortToast("无更多数据");
										mListView.setCanLoadMore(false);
										mListView.setAutoLoadMore(false);
										mListView.removeFooterView();
										mListView.onLoadMoreComplete();
										break;
									case 1:
										mListView.setCanLoadMore(false);
										mListView.setAutoLoadMore(false);
										mListView.removeFooterView();
										mListView.onRefreshComplete();
										break;
									}

								}

							}
						}

					}, new ErrorListener() {

						@Override
						public void onError(VolleyError error) {
							if (!isFinishing()) {
								mLoadLayout.setVisibility(View.GONE);
								// The failure toast appears only when the error carries a message.
								// The per-type view changes below happen either way.
								if (!TextUtils.isEmpty(error.getErrMsg())) {
									ToastUtils.showShortToast("获取数据失败");
								}

								switch (loadType) {
								case -1:
									mBlankView.setTipText("获取数据失败");
									mBlankView.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
									break;
								case 0:
									mListView.onLoadMoreComplete();
									break;
								case 1:
									mListView.onRefreshComplete();
									break;
								}
							}
						}
					}, "UpLoadSearchActivity_doGetGood");
			// Registers the same tag string passed to post with the base activity.
			addVolleyTag("UpLoadSearchActivity_doGetGood");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// Searches only when the label is the search label, and hides the keyboard after the
			// request is sent.
			if (mButton.getText().toString().equals("搜索")) {
				mLoadLayout.setVisibility(View.VISIBLE);
				doGetGood(-1);
				keyBordDismiss();
			} else {
				finish();
			}

			break;
		case R.id.btn_selected_good:
			Intent intent = new Intent();
			intent.setAction("com.upload_good.action");
			sendBroadcast(intent);
			// Result code 456 tells the caller that the selection was confirmed.
			setResult(456);
			finish();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onBackPressed() {		
		// With a selection, this broadcasts and finishes before the default back handling runs.
		if (!UIApplication.mSelectGoods.isEmpty()) {
			Intent intent = new Intent();
			intent.setAction("com.upload_good.action");
			sendBroadcast(intent);
			finish();
		}
		super.onBackPressed();
	}

	/**
	 * Retry shows the loading overlay, hides the blank view, and reruns the search from page 1.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mLoadLayout.setVisibility(View.VISIBLE);
			mBlankView.setVisibility(View.GONE);
			doGetGood(-1);

		}
	};

	@Override
	public void onLoadMore() {
		// Only advances the page number. The next doGetGood call that is not a new search sends
		// it.
		page += 1;

	}
}
