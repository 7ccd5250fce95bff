/*
 * Lists the user's diary notes page by page over a translucent background, leaning on the base
 * list activity for paging and load-more. getData builds a GET URL with page and count and parses
 * the reply as a JSON array of notes. It then hands the controller either the new items or an
 * error for the given mode. The adapter and getList share one list instance.
 */
package com.jalsaria.ble.balance;

import android.widget.BaseAdapter;

import com.android.pba.R;
import com.android.pba.activity.StandLoadMoreListActivity;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.pba.util.LoadMoreController;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BalanceMoodListActivity extends StandLoadMoreListActivity {

	/**
	 * 更换布局文件
	 */
	@Override
	protected void setListContentView() {
		setContentView(R.layout.activity_standard_list_writetitle_translucent);
		// The background is set after setContentView, since the layout view must exist before it
		// can be found.
		findViewById(R.id.layout_standard).setBackgroundResource(R.drawable.balance_bg);
	}

	/**
	 * 数据源
	 */
	private List<BalanceMoodListEntity> mList = new ArrayList<BalanceMoodListEntity>();

	/**
	 * 设置加载更多
	 */
	@Override
	protected boolean isLoadMore() {
		return true;
	}

	@Override
	protected List getList() {
		return mList;
	}

	@Override
	protected BaseAdapter getAdapter() {
		// Wraps mList itself, the same instance getList returns, so both see the same contents.
		return new BalanceMoodListAdapter(this, mList);
	}

	@Override
	protected void getData(final int mode, final LoadMoreController callback,
			int startPageIndex, final int pageSize) {
		// Shared ApiRequest instance. The URL and both params are set before buildUrl; for
		// example, start page 2 and size 20 give page=2 and count=20.
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://server.example:8002/api/note/list/");
		request.addParam("page", String.valueOf(startPageIndex));
		request.addParam("count", String.valueOf(pageSize));
		// With only a URL and listeners, this StringRequest uses GET.
		StringRequest getListDataRequest = new StringRequest(request.buildUrl(),
				new Listener<String>() {

					@Override
					public void onResponse(String msg) {

						if (VolleyManager.getInstance().isEmptyResponse(msg)) {
							// An empty reply is reported to the controller as "no more data"
							// rather than as an empty page.
							callback.onLoadError(mode, "暂时无更多数据");
						} else {
							Gson gs = new Gson();
							// The reply must be a JSON array of notes; anything else is reported
							// as a load error.
							List<BalanceMoodListEntity> dataList;
							try {
								dataList = gs
									.fromJson(
											msg,
											new TypeToken<List<BalanceMoodListEntity>>() {
											}.getType());
							} catch (JsonParseException e) {
								callback.onLoadError(mode, "数据加载失败");
								return;
							}
							callback.updateList(dataList, mode, pageSize);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.logError("BaseFragmentActivity_", "msg all list error:--");
						callback.onLoadVolleyError(mode, error);
					}
				});

		RequestManager.getQueue().add(getListDataRequest);

	}

	@Override
	protected String setTitle() {
		return "体重日记本";
	}

}
