/*
 * Shows the wallet bill list in pages of 15. It requests each page with a GET, parses the response
 * as a JSON array of BillEntity with Gson, and replaces or extends the adapter's list. The tag
 * passed to doGetBills tells the callbacks which list state to close: -1 for the first load, 0 for
 * load-more, 1 for pull-to-refresh. Paging stops, with load-more disabled and the footer removed,
 * when a page comes back empty, when it holds fewer than 15 items, or when load-more or refresh
 * fails.
 */
package com.android.pba.module.red;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.adapter.BillAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.BillEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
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

/**
* @des 红包账单
*/
public class RedBillActivity extends PBABaseActivity implements
LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

	private BillAdapter adapter;
	private List<BillEntity> bes = new ArrayList<BillEntity>();
	private BlankView blankView;
	private LoadMoreListView mListView;
	/**
	 * One-based; onLoadMore increments it before requesting and onRefresh resets it to 1.
	 */
	private int page = 1;
	private LinearLayout mLoadLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_bill);
		initView();
	}

	private void initView() {
		initToolbar("账单");
		mListView = (LoadMoreListView) findViewById(R.id.red_lv);
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		blankView = (BlankView) findViewById(R.id.blankView);
		blankView.setTipText("无更多数据");
		blankView.setActionGone();
		adapter = new BillAdapter(this, bes);
		mListView.setAdapter(adapter);
		mListView.setOnLoadListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setCanRefresh(true);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		// The list stays hidden behind the loading layout until the first response or error
		// arrives.
		mListView.setVisibility(View.GONE);
		doGetBills(-1);
	}

	private void doGetBills(final int tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(15));
		VolleyManager.getInstance().getWithParams("https://app.acme.example/api/bill/list/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String result) {
						mListView.setVisibility(View.VISIBLE);
						mLoadLayout.setVisibility(View.GONE);
						// An empty response ends paging; the blank view appears only when nothing
						// has been loaded yet.
						if (VolleyManager.getInstance().isEmptyResponse(result)) {
							mListView.removeFooterView();
							mListView.onLoadMoreComplete();
							mListView.onRefreshComplete();
							mListView.setCanLoadMore(false);
							mListView.setAutoLoadMore(false);
							if (bes.isEmpty())
								blankView.setVisibility(View.VISIBLE);
						} else {
							blankView.setVisibility(View.GONE);
							doGetDataSuccess(tag, result);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						mListView.setVisibility(View.VISIBLE);
						mLoadLayout.setVisibility(View.GONE);
						ToastUtils.showShortToast(TextUtils
								.isEmpty(error.getErrMsg()) ? "网络不给力" : error
								.getErrMsg());
						// A failed first load (-1) leaves the paging settings unchanged; load-more
						// and refresh failures close their indicator and disable paging.
						switch (tag) {
						case -1:
							break;
						case 0:
							mListView.onLoadMoreComplete();
							mListView.setCanLoadMore(false);
							mListView.setAutoLoadMore(false);
							mListView.removeFooterView();
							break;
						case 1:
							mListView.onRefreshComplete();
							mListView.setCanLoadMore(false);
							mListView.setAutoLoadMore(false);
							mListView.removeFooterView();
							break;
						default:
							break;
						}
					}
				}, "RedBillActivity_doGetBills");
		// Registers the same tag string that was given to the request.
		addVolleyTag("RedBillActivity_doGetBills");
	}

	/**
	 * request success
	 * 
	 * @param tag
	 * @param result
	 */
	private void doGetDataSuccess(int tag, String result) {
		Type mType = new TypeToken<List<BillEntity>>() {
		}.getType();
		// Gson needs the TypeToken to keep the List element type, which erasure would otherwise
		// lose.
		List<BillEntity> tmpBes = new Gson().fromJson(result, mType);
		// A null or empty parse leaves the list and the indicators as they are.
		if (tmpBes != null && !tmpBes.isEmpty()) {
			// A short page is taken as the last one, e.g. 9 bills turn off load-more and remove
			// the footer.
			if (tmpBes.size() < 15) {
				mListView.setAutoLoadMore(false);
				mListView.setCanLoadMore(false);
				mListView.removeFooterView();
			} else {
				mListView.setCanLoadMore(true);
				mListView.setAutoLoadMore(true);
			}

			// First load and refresh replace the list; load-more appends to it.
			switch (tag) {
			case -1:
				bes.clear();
				bes.addAll(tmpBes);
				break;
			case 0:
				mListView.onLoadMoreComplete();
				bes.addAll(tmpBes);
				break;
			case 1:
				mListView.onRefreshComplete();
				bes.clear();
				bes.addAll(tmpBes);
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		page += 1;
		doGetBills(0);
	}

	@Override
	public void onRefresh() {
		page = 1;
		doGetBills(1);
	}

}
