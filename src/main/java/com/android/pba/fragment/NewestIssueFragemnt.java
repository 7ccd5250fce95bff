/*
 * Inflates the newest-issue layout once in onCreate and returns that same view from every
 * onCreateView, first detaching it from any earlier parent so it can be attached again.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.R;

/**
 * 最新一期
 */
public class NewestIssueFragemnt extends BaseFragment {

	private View issueView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		issueView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_newest_issue, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) issueView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return issueView;
	}

}
