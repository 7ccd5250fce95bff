/*
 * Fetches the first page of up to 20 point-log entries. It shows the available points and this
 * month's gain in the two text views, and it fills the list through an adapter bound to the shared
 * logs list. The adapter is attached before the request, and every reply, good or failed, hides
 * the loading layout unless the activity is finishing.
 */
package com.android.pba.logic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.adapter.IntegralAdapter;
import com.android.pba.entity.IntegralEntity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的积分: loads the points and their log into the views the screen hands over.
 */
public class IntegralLogic {

	private Activity activity;
	private List<IntegralEntity.point_log> logs = new ArrayList<IntegralEntity.point_log>();

	public IntegralLogic(Activity activity) {
		this.activity = activity;
	}

	public void loadIntegral(final TextView unuseableText, final TextView useableText,
			final ListView listView, final LinearLayout loadingLayout) {
		final IntegralAdapter adapter = new IntegralAdapter(activity, logs);
		listView.setAdapter(adapter);
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("count", "20");
		VolleyManager.getInstance().getWithParams("http://service.example/api/my/point/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						// Replies can arrive after the screen has closed; returning early keeps
						// the callback off its views then.
						if (activity.isFinishing()) {
							return;
						}
						loadingLayout.setVisibility(View.GONE);
						// The loading layout is already hidden at this point, so an empty reply
						// leaves the screen with no loading view and an empty list.
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							return;
						}
						IntegralEntity entity = new Gson().fromJson(response, IntegralEntity.class);
						useableText.setText("可用积分: " + entity.getPoint());
						unuseableText.setText("您本月已获得" + entity.getMonth_get_point() + "积分");
						// Clearing before adding makes repeated loads replace the entries instead
						// of appending them; a null point_log leaves the list empty.
						logs.clear();
						if (entity.getPoint_log() != null) {
							logs.addAll(entity.getPoint_log());
						}
						adapter.notifyDataSetChanged();
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (activity.isFinishing()) {
							return;
						}
						loadingLayout.setVisibility(View.GONE);
						// The server's error message wins when present; otherwise a fixed retry
						// message is shown.
						ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg()
								: "获取积分记录失败，请重试");
					}
				}, "IntegralLogic_loadIntegral");
	}
}
