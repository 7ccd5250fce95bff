/*
 * Shows customer FAQs: a header with a hot-question list sits above an expandable list of question
 * categories. A single request fetches the FAQ tree; for type "skinhelp" it is sent from onCreate,
 * otherwise on the first setUserVisibleHint after onCreate, and pending makes sure it runs once.
 * The type also picks the endpoint. Gson parses the response into CustomerFAQ; categories go into
 * the expandable adapter and hot questions into the header list, and a section that comes back
 * empty hides its label.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.R;
import com.android.pba.adapter.FAQExpandAdapter;
import com.android.pba.adapter.FAQListAdapter;
import com.android.pba.entity.CustomerFAQ;
import com.android.pba.entity.FAQEntity;
import com.android.pba.entity.FAQInfoEntity;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见问答fragment
 */
public class FAQCustomerFragment extends BaseFragmentWithCount {
	/** 根view */
	private View rootView;
	/**
	 * Inflated in initHeaderView before the root layout, because it is added as a header before
	 * setAdapter is called.
	 */
	private View headerView;

	/** 列表视图 */
	private ExpandableListView expandListView;

	/** 上下文对象 */
	private Activity activity;

	/** 首次可见时是否需要加载数据 */
	private boolean pending;

	/** 问答树 */
	private CustomerFAQ faq;

	/** 分类列表 */
	private List<FAQEntity> categoryList = new ArrayList<FAQEntity>();

	/** 热门问答列表 */
	private List<FAQInfoEntity> hotList = new ArrayList<FAQInfoEntity>();

	/** 分类适配器 */
	private FAQExpandAdapter expandAdapter;

	/** 热门适配器 */
	private FAQListAdapter hotAdapter;

	/** 热门listview */
	private ListView headerListView;

	/** 常见问题 */
	private TextView headerText;

	/** 页面加载提示 */
	private LinearLayout loadingLayout;

	/** 间隙填充 */
	private TextView footerText;

	/** 请求类型，决定请求地址 */
	private String type;

	public static FAQCustomerFragment newInstance(String type) {
		FAQCustomerFragment fragment = new FAQCustomerFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Set in onDestroy so that network callbacks arriving later leave the views alone.
	 */
	private boolean destroyed = false;
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        System.gc();
    }
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here so that the first setUserVisibleHint triggers the load; the "skinhelp" branch
		// clears it again.
		pending = true;
		initHeaderView();
		/* 加载Activity的布局 */
		rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_faq_customer, null);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		expandListView = (ExpandableListView) rootView.findViewById(R.id.faq_expandListview);
		// 分类
		expandAdapter = new FAQExpandAdapter(activity, categoryList);
		// The header is added before setAdapter, which older ListView versions require.
		expandListView.addHeaderView(headerView);
		expandListView.setAdapter(expandAdapter);

		// type must be non-null here. "skinhelp" requests the tree right away, without
		// waiting for visibility, and clears the flag.
		type = getArguments().getString("type");
		if (type.equals("skinhelp")) {
			pending = false;
			loadFaqTree();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/* 缓存的rootView需要判断是否已经被加过parent 如果有parent需要从parent删除 要不然会发生这个rootview已经有parent的错误。 */
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs on the first call after onCreate whether visibility is true or false; calls before
		// onCreate see the default false and do nothing.
		if (pending) {
			pending = false;
			loadFaqTree();
		}
	}

	/**
	 * 初始化头部View
	 */
	private void initHeaderView() {
		headerView = LayoutInflater.from(activity).inflate(R.layout.header_faq, null);
		headerListView = (ListView) headerView.findViewById(R.id.faq_header_listview);
		headerText = (TextView) headerView.findViewById(R.id.faq_header_tv);
		footerText = (TextView) headerView.findViewById(R.id.faq_footer_tv);
		// 热门
		hotAdapter = new FAQListAdapter(activity, hotList);
		headerListView.setAdapter(hotAdapter);
	}

	/**
	 * 加载网络数据
	 */
	private void loadFaqTree() {
		String FAQ_URL = "";
		// The type picks between two servers; any value other than "skinhelp" uses the app server.
		if (type.equals("skinhelp")) {
			FAQ_URL = "http://skin.service.example/api/faq/tree/";
		} else {
			FAQ_URL = "http://app.service.example/api/faq/tree/";

		}
		VolleyManager.getInstance().getSimple(FAQ_URL, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					if (!VolleyManager.getInstance().isEmptyResponse(response)) {
						showFaqData(response);
					} else {
						ToastUtils.showShortToast("获取数据为空");
						// On an empty response or an error the header is removed, so neither the
						// hot list nor its label shows.
						expandListView.removeHeaderView(headerView);
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "获取数据失败" : error.getErrMsg());
					expandListView.removeHeaderView(headerView);
				}
			}
		}, tag);
	}

	/**
	 * 加载数据
	 */
	private void showFaqData(String response) {
		Gson gson = new Gson();
		faq = gson.fromJson(response, CustomerFAQ.class);
		// Results are appended rather than replacing earlier data, which holds up because pending
		// lets the tree load only once per instance.
		if (faq.getCategorylist() == null || faq.getCategorylist().isEmpty()) {// 问答分类
			footerText.setVisibility(View.GONE);
		} else {
			categoryList.addAll(faq.getCategorylist());
			expandAdapter.notifyDataSetChanged();
		}

		if (faq.getHotfaqs() == null || faq.getHotfaqs().isEmpty()) {// 热门问答
			headerText.setVisibility(View.GONE);
		} else {
			hotList.addAll(faq.getHotfaqs());
			hotAdapter.notifyDataSetChanged();
		}
	}
}
