/*
 * Shows one FAQ entry. onCreate reads faq_id, binds an adapter to the empty infos list and
 * requests the content. The response is parsed into entries that are appended to infos, the first
 * entry's title fills the header, and the adapter is told to redraw. The loading view is hidden on
 * both success and error, and nothing is touched once the activity is finishing.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.FAQContentAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.FAQInfoEntity;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FAQInfoActivity extends BaseActivity {
	private TextView title;
	private ListView mListView;
	private LinearLayout mLoadLayout;
	private FAQContentAdapter adapter;
	/**
	 * The same list is handed to the adapter, so setUp changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<FAQInfoEntity> infos = new ArrayList<FAQInfoEntity>();
	private String faqId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_faq_info);
		faqId = getIntent().getStringExtra("faq_id");
		((TextView) findViewById(R.id.header_name)).setText("问答详情");
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mListView = (ListView) findViewById(R.id.content_list);
		title = (TextView) findViewById(R.id.title);
		adapter = new FAQContentAdapter(this, infos);
		mListView.setAdapter(adapter);
		doGetInfo();
	}

	private void doGetInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("faq_id", faqId);
		VolleyManager.getInstance().getWithParams("http://app.lumi.example/api/faq/content/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String result) {
						if (!isFinishing()) {
							mLoadLayout.setVisibility(View.GONE);
							if (!VolleyManager.getInstance().isEmptyResponse(result)) {
								setUp(result);
							}else{
								// An empty body shows a toast and leaves the list empty.
								ToastUtils.showShortToast("问答数据为空");
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (!isFinishing()) {
							mLoadLayout.setVisibility(View.GONE);
							// Falls back to a fixed message when the error carries no text.
							ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg())?"获取数据失败":error.getErrMsg());
						}
					}
				}, TAG);
	}

	/**
	 * Gson reads the body as a JSON array of FAQInfoEntity; the first entry supplies the title,
	 * and an empty array leaves title and list unchanged.
	 */
	private void setUp(String result) {
		Type type = new TypeToken<List<FAQInfoEntity>>() {
		}.getType();
		Gson gson = new Gson();
		List<FAQInfoEntity> tempList = gson.fromJson(result, type);
		infos.addAll(tempList);
		if (!infos.isEmpty()) {
			FAQInfoEntity titleInfo = infos.get(0);
			if (titleInfo != null) {
				title.setText(titleInfo.getFaq_title());
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
