/*
 * Shows a search bar whose text is set to a fixed prompt; a tap anywhere on its root view starts
 * MakeUpSearchActivity. The only state it keeps is the inflated view.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.R;
import com.android.pba.activity.MakeUpSearchActivity;

public class ModeSearchMakeUpFragment extends BaseFragment {

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mode_search, null);

		TextView search_et = (TextView) rootView.findViewById(R.id.search_et);

		search_et.setText("搜索照片主人···");
		// The listener sits on the whole root view, so any tap on the bar opens the search screen,
		// not just taps on the text.
		rootView.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MakeUpSearchActivity.class);
				getActivity().startActivity(intent);
			}
		});
		return rootView;
	}

}
