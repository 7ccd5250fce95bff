/*
 * Loads one FAQ entry named by the faq_id intent extra with a single Volley GET. It parses the
 * response with Gson as a JSON list of FAQInfoEntity, appends the items to faqList, which
 * FaqAdapter shares, and shows the first item's title. The loading layout is hidden in both the
 * success and error callbacks. onDestroy recycles the images the adapter has collected.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.adapter.FaqAdapter;
import com.android.pba.entity.FAQInfoEntity;
import com.android.pba.image.ImageRecycler;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.ToastUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FAQInfoActivity extends BaseFragmentActivity_ {

	private String faqId;
	private RequestQueue requestQueue;
	private LinearLayout loadingLayout;
	private ListView contentList;
	private FaqAdapter faqAdapter;
	private TextView titleText;
	private List<FAQInfoEntity> faqList = new ArrayList<FAQInfoEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.acivity_faq_info);
		faqId = getIntent().getStringExtra("faq_id");

		((TextView) findViewById(R.id.header_name)).setText("问答详情");
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		loadingLayout = ((LinearLayout) findViewById(R.id.loading_layout));
		contentList = ((ListView) findViewById(R.id.content_list));
		// The app-wide queue from RequestManager, used for the single request in loadFaqContent.
		requestQueue = RequestManager.getInstance();
		titleText = ((TextView) findViewById(R.id.title));
		faqAdapter = new FaqAdapter(FAQInfoActivity.this, faqList);
		contentList.setAdapter(faqAdapter);
		loadFaqContent();
	}

	/**
	 * 获取回答内容
	 */
	private void loadFaqContent() {
		ApiRequest builder = ApiRequest.create();
		builder.setUrl("http://app.community.example/api/faq/content/");
		builder.addParam("faq_id", faqId);
		StringRequest stringRequest = new StringRequest(builder.buildUrl(),
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Hidden before the response is checked, so the indicator goes away on
						// both API errors and success.
						loadingLayout.setVisibility(View.GONE);

						if (!ApiRequest.isError(response)) {
							parseFaqList(response);
						} else {
							ToastUtil.show("问答数据为空");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						ToastUtil.show(TextUtils.isEmpty(error.b()) ? "获取数据失败"
								: error.b());
					}
				});
		requestQueue.add(stringRequest);
	}

	private void parseFaqList(String response) {
		// The anonymous TypeToken subclass keeps the List<FAQInfoEntity> element type, which
		// erasure would otherwise lose, so Gson builds FAQInfoEntity objects.
		Type listType = new TypeToken<List<FAQInfoEntity>>() {
		}.getType();
		Gson gson = new Gson();
		List<FAQInfoEntity> enList = gson.fromJson(response, listType);
		// Items are appended, not replacing what is already there.
		faqList.addAll(enList);
		// The title comes from the first entry. The adapter is only notified when at least one
		// entry arrived.
		if (!faqList.isEmpty()) {
			FAQInfoEntity entity = faqList.get(0);
			if (entity != null) {
				titleText.setText(entity.getFaq_title());
			}
			faqAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (faqAdapter != null) {
			// Recycles the images the adapter tracked.
			new ImageRecycler(faqAdapter.getImageList()).recycle();;
		}
		System.gc();
	}

}
