/*
 * Shows a grid of recommended users that can be followed in one tap, inside a parent
 * DynamicFragment. onCreate inflates the view and asks for the first page with mode -1; an empty
 * first page makes the parent hide the whole panel. Tapping a cell toggles its hook mark and its
 * member id in selectedIds, which is also passed to the adapter. The switch button steps through
 * pages and wraps back to the first after the last one, and the follow button joins selectedIds
 * into one comma-separated list sent in a single batch follow request.
 */
package com.android.pba.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.UIApplication;
import com.android.pba.adapter.FocusCommendAdapter;
import com.android.pba.request.RequestManager;
import com.android.pba.request.ApiRequest;
import com.android.pba.entity.FocusCommendEntity;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.image.ImageRecycler;
import com.android.pba.view.UnScrollGridView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一键关注界面
 */
public class OneKeyFoucsFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	private View rootView;
	private UnScrollGridView gridView;
	private FocusCommendAdapter adapter;
	private DynamicFragment dynamicFragment;
	/**
	 * 推荐人列表
	 */
	private List<FocusCommendEntity> commendList = new ArrayList<FocusCommendEntity>();
	/**
	 * 已选择的用户ID
	 */
	private Set<String> selectedIds = new HashSet<String>();

	/**
	 * 第一页界面
	 */
	private int page = 1;
	/**
	 * 每页显示数量
	 */
	private static int pageSize = 8;
	
	/**
	 * 是否是最后页
	 */
	private boolean isLastPage = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host is DynamicFragment, whose hideOneKeyFocus finds this panel among its children.
		dynamicFragment = (DynamicFragment) getParentFragment();
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_onekey_foucs, null);
		initViews();
		// Starts from the page field, 1, with 8 users per page.
		loadCommendList(-1, page, pageSize);
	}

	private void initViews() {
		rootView.findViewById(R.id.txt_switch).setOnClickListener(this);
		rootView.findViewById(R.id.colse_btn).setOnClickListener(this);
		gridView = (UnScrollGridView) rootView.findViewById(R.id.gridView_icon);
		// A transparent selector removes the default press highlight; the hook image shows the
		// selection instead.
		gridView.setSelector(new ColorDrawable(0));
		// The adapter gets the selected-id set as well as the list, so it can draw the hook for
		// ids already selected.
		adapter = new FocusCommendAdapter(getActivity(), commendList,selectedIds);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		((Button) rootView.findViewById(R.id.onekey_foucs_but)).setOnClickListener(this);
	}

	/**
	 * 加载推荐关注的用户，mode 为 -1 表示首次加载
	 */
	private void loadCommendList(final int mode, int page, int pageSize) {
		// The grid stays invisible until a response arrives. The error listener shows it again.
		gridView.setVisibility(View.INVISIBLE);
		RequestQueue requestQueue = RequestManager.getRequestQueue();
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.service.example/api/member/commendbydynamic/");
		// Page and count come from the arguments; onClick passes in the page field it has just
		// updated.
		request.addParam("page", String.valueOf(page));
		request.addParam("count", String.valueOf(pageSize));
		StringRequest stringRequest = new StringRequest(request.buildUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.i("devlog3", "responseaaaaaaaaaaaaa = " + s);
				gridView.setVisibility(View.VISIBLE);
				// Mode -1 marks the first load, where an empty page hides the panel; for a later
				// page the toast appears and isLastPage makes the next switch go back to page 1.
				if (ApiRequest.isEmptyResponse(s)) {
					if (mode == -1) {
						dynamicFragment.hideOneKeyFocus();
					} else {
						ToastUtil.show("已经是最后一组");
						isLastPage=true;
					}
				} else {
					Gson gson = new Gson();
					List<FocusCommendEntity> entitys = gson.fromJson(s,
							new TypeToken<List<FocusCommendEntity>>() {
							}.getType());
					// Each response replaces the grid contents, so only the latest page is shown.
					commendList.clear();
					// This checks the page field, not the parameter of the same name: on the first
					// page every user gets setNeed(1) and is added to selectedIds, so all start
					// selected, while later pages are added without selection.
					if(OneKeyFoucsFragment.this.page==1){
						for (FocusCommendEntity focusCommendEntity : entitys) {
							focusCommendEntity.setNeed(1);
							commendList.add(focusCommendEntity);
							selectedIds.add(focusCommendEntity.getMember_id());
						}
					}else{
						commendList.addAll(entitys);
					}
					
					adapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				gridView.setVisibility(View.VISIBLE);
				ToastUtil.show("加载失败，请稍后重试");
			}
		});
		requestQueue.add(stringRequest);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The hook's current visibility in the tapped cell decides the toggle, and the id set is
		// updated to match it.
		FocusCommendEntity focusCommendEntity = commendList.get(position);
		ImageView hook =  ((ImageView) view.findViewById(R.id.imageView_hook));
		if (hook.getVisibility()==View.VISIBLE) {
			hook.setVisibility(View.INVISIBLE);
			selectedIds.remove(focusCommendEntity.getMember_id());
		} else {
			hook.setVisibility(View.VISIBLE);
			selectedIds.add(focusCommendEntity.getMember_id());
		}
	}
	
	/**
	 * 一键关注选中的用户
	 */
	private void followSelected(){
		// Needs at least one id; the loop adds a comma after all but the last, so {a, b, c}
		// becomes "a,b,c" and a single id is sent as is, in HashSet iteration order.
		if(selectedIds.size()>=1){
			String[] ids = selectedIds.toArray(new String[selectedIds.size()]);
			String end = "";
			for(int i=0;i<ids.length-1;i++){
				end = end + ids[i]+",";
			}
			end = end + ids[ids.length-1];
			batchFollow(end);
		}
	}
	
	/**
	 * 关注选中的用户
	 */
	private void batchFollow(String ids){
		RequestQueue requestQueue = RequestManager.getRequestQueue();
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.service.example/api/member/batchfollow/");
		request.addParam("follow_member_ids", ids);
		Log.i("devlog3", "ids = "+ids);
		StringRequest stringRequest = new StringRequest(request.buildUrl(),
				new Response.Listener<String>() {
					// Any response counts as success: it shows a success toast, stores false under
					// "isfristlogin" and hides the panel.
					@Override
					public void onResponse(String s) {
						Log.i("devlog2", "response = " + s);
						ToastUtil.show("关注成功");
						UIApplication.utils.saveBoolean("isfristlogin", false);
						rootView.setVisibility(View.GONE);
						ApiRequest.isEmptyResponse(s);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtil.show("关注失败，请稍后重试");
					}
				});
		requestQueue.add(stringRequest);
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_switch:
			// After an empty page the switch goes back to page 1; otherwise it moves to the next
			// page.
			if(isLastPage){
				page=1;
				isLastPage=false;
			}else{
				page++;
			}
			loadCommendList(0, page, pageSize);
			break;
		case R.id.colse_btn:
			dynamicFragment.hideOneKeyFocus();
			break;
		case R.id.onekey_foucs_but:
			followSelected();
			break;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.log("OneKeyFoucsFragment", "---- 关闭一键关注 ----");
		// Recycles the bitmaps held by the adapter's items when the panel leaves its activity.
		if (adapter != null) {
			ImageRecycler recycler=new ImageRecycler(adapter.getRecycleItems());
			if(recycler!=null){
				recycler.recycle();
			}
		}
		System.gc();
	}
}
