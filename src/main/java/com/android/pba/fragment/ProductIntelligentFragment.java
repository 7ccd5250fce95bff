/*
 * Shows a fixed list of share posts from the "data" argument under a header row whose share text
 * is set from shareTitle, without loading anything from the network. The view tree, header and
 * adapter are built once in onCreate, and onCreateView returns that same view.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.ProductShareContentAdapter;
import com.android.pba.entity.Share;
import com.android.pba.view.UnScrollListView;

import java.util.List;

public class ProductIntelligentFragment extends BaseFragmentWithCount implements View.OnClickListener{
	private View rootView;
	private List<Share> shares;
	private UnScrollListView listView;
	private ProductShareContentAdapter adapter;
	private View headerView;
	private TextView shareTextView;
	private String shareTitle;
	public static final String  TAG=ProductIntelligentFragment.class.getSimpleName();
	private String goodsId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.include_listview, null);
		// The "data" argument must hold a serializable List<Share>; the cast is unchecked.
		shares = (List<Share>) getArguments().getSerializable("data");
		goodsId = getArguments().getString("goods_id");
		listView = (UnScrollListView) rootView.findViewById(R.id.list_view);
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.product_listview_header, null);
		headerView.findViewById(R.id.iv_more).setVisibility(View.GONE);
		shareTextView = (TextView) headerView.findViewById(R.id.intelligent_share);
		shareTextView.setText(shareTitle);
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		listView.addHeaderView(headerView);
		adapter = new ProductShareContentAdapter(getActivity(),shares,0);
        adapter.isShow(true);
		listView.setAdapter(adapter);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the kept rootView's earlier container is emptied
		// before the view is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}
}
