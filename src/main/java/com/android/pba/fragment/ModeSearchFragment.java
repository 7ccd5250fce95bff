/*
 * Shows a search bar whose whole root view, when tapped, opens SearchActivity.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.R;
import com.android.pba.activity.SearchActivity;

public class ModeSearchFragment extends BaseFragment {
	private View rootView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root itself is the tap target, so any touch in the bar starts the search screen.
		rootView = inflater.inflate(R.layout.mode_search, null);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		return rootView;
	}
}
