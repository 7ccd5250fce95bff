/*
 * Builds its share list view once in onCreate, backed by a shares list that starts empty, and
 * returns that same view each time onCreateView runs. Before returning it, the view is detached
 * from any earlier parent, and the header is hidden while shares holds nothing.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.adapter.ShareContentAdapter;
import com.android.pba.c.LogUtil;
import com.android.pba.entity.Share;
import com.android.pba.view.UnScrollListView;

import java.util.ArrayList;
import java.util.List;

public class SpecialShareContentFragment extends BaseFragment {

	private static final String LOG_TAG = SpecialShareContentFragment.class.getSimpleName();

	private UnScrollListView listView;
	private ShareContentAdapter adapter;
	private LinearLayout headerLayout;

	private List<Share> shares = new ArrayList<Share>();
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.info(LOG_TAG, "--onCreate--");

		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_special_share,
				null);
		listView = (UnScrollListView) rootView.findViewById(R.id.listview);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.header_text_layout);
		// The adapter is given the fragment's own shares list.
		adapter = new ShareContentAdapter(getActivity(), shares, 0);
		listView.setAdapter(adapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LogUtil.info(LOG_TAG, "--onCreateView--");
		// rootView is created only once per onCreate, so a re-created view must first be removed
		// from the parent it had.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		if (shares.isEmpty()) {
			headerLayout.setVisibility(View.GONE);
		}
		return rootView;
	}

}
