/*
 * Lists recommended members in pages of 20 on top of StandLoadMoreListFragment, which calls the
 * overridden hooks for page size, blank text, adapter and data loading. loadData requests a page
 * for the commend type from the arguments and hands the result or error to the given
 * LoadMoreController, along with the state it received. The adapter used is the one in the adapter
 * package, over the entities list. removeFollowed drops the listed members from that list and
 * redraws.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.LoadMoreController;
import com.android.pba.entity.SuperManEntity;
import com.android.pba.view.BlankView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SuperManFragment extends StandLoadMoreListFragment {
	private com.android.pba.adapter.SuperManAdapter adapter;
	List<SuperManEntity> entities = new ArrayList<SuperManEntity>();

	public void removeFollowed(Map<String, String> member_id) {
		// A null or empty map returns at once without redrawing.
		if (member_id == null || member_id.isEmpty()) {
			return;
		}
		if (entities != null && !entities.isEmpty()) {
			Iterator<SuperManEntity> iterator = entities.iterator();
			while (iterator.hasNext()) {
				SuperManEntity entity = iterator.next();
				// An entity is removed only when the map maps its member id to that same id. With
				// {"12":"12"} member 12 is removed; with {"12":"x"} it stays.
				String strName = member_id.get(entity.getMember_id());
				if (entity.getMember_id().equals(strName)) {
					iterator.remove();
				}
			}
			// The redraw runs only when entities was non-empty.
			adapter.notifyDataSetChanged();
		}
	}

	public static SuperManFragment newInstance(int UpOrDown, String indexString) {
		SuperManFragment fragment = new SuperManFragment();
		Bundle bundle = new Bundle();
		// UpOrDown is stored as "indexInt", but loadData reads only "indexString".
		bundle.putInt("indexInt", UpOrDown);
		bundle.putString("indexString", indexString);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getPageSize() {
		return 20;
	}

	@Override
	protected void setBlankText(BlankView emptyView) {
		emptyView.setImageResource(R.drawable.blank_comment);
		emptyView.setTipText("暂时没有达人，等你上榜噢");
		emptyView.setActionGone();
		emptyView.setOnClickListener(null);
	}

	@Override
	protected boolean shouldLoadMore() {
		return true;
	}

	@Override
	protected List getDataList() {
		return entities;
	}

	@Override
	protected BaseAdapter createAdapter() {
		adapter = new com.android.pba.adapter.SuperManAdapter(getActivity(), entities);

		return adapter;
	}

	@Override
	protected void loadData(final int state, final LoadMoreController listUtil, int page, final int count) {
		// Without arguments, commend_type is sent as an empty string.
		String indexString = "";
		if (getArguments() != null) {
			indexString = getArguments().getString("indexString");
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(page));
		map.put("count", String.valueOf(count));
		map.put("commend_type", indexString);
		VolleyManager.getInstance().getWithParams("http://app.beauty.example/api/membertask/mastercommend/", map,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							// An empty response is reported as a load error that carries the same
							// text setBlankText uses.
							listUtil.onLoadError(state, "暂时没有达人，等你上榜噢");
						} else {
							Type typi = new TypeToken<List<SuperManEntity>>() {
							}.getType();
							List<SuperManEntity> entity = new Gson().fromJson(
									response, typi);
							// listUtil puts the page into entities (the list the adapter shows).
							listUtil.updateList(entity, state, count);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						// After the controller handles the error, the blank view's action and
						// button click are switched off, so it offers no retry.
						listUtil.onLoadVolleyError(state, error);
						blankView.setActionGone();
						blankView.setOnBtnClickListener(null);
					}
				}, tag);
	}

}
