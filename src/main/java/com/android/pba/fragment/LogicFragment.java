/*
 * Shows a list of logistics entries for one order. addLogistics appends entries to the list the
 * adapter also holds. onCreate reads the "order_id" and "tag" arguments, inflates the view once
 * and passes the tag to LogisticAdapter. onCreateView returns that same view after detaching it
 * from any earlier container.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.LogisticAdapter;
import com.android.pba.entity.LogisticEntity;
import com.android.pba.module.base.BaseFragmentWithCount;

import java.util.ArrayList;
import java.util.List;

public class LogicFragment extends BaseFragmentWithCount {

	private static final String TAG = LogicFragment.class.getSimpleName();

	View contentView;

	private ListView listView;
	private LogisticAdapter adapter;
	private List<LogisticEntity> logistics = new ArrayList<LogisticEntity>();

	private Activity hostActivity;

	private int tag2 = 0;
	private String orderId;

	private TextView errorTv;
	private ImageView imageView;

	/**
	 * 创建一个实例
	 */
	public static LogicFragment newInstance(String order_id, int tag) {
		LogicFragment logicFragment = new LogicFragment();
		Bundle args = new Bundle();
		args.putString("order_id", order_id);
		args.putInt("tag", tag);
		logicFragment.setArguments(args);
		return logicFragment;
	}

	/**
	 * A null list is ignored. This only appends and does not notify the adapter, so entries added
	 * before onCreate appear when the adapter is first attached.
	 */
	public void addLogistics(List<LogisticEntity> logistics) {
		if (logistics != null) {
			this.logistics.addAll(logistics);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.hostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must be present, so the fragment is expected to come from newInstance.
		tag2 = getArguments().getInt("tag");
		orderId = getArguments().getString("order_id");

		contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_logic_layout, null);

		listView = (ListView) contentView.findViewById(R.id.logistic_list);
		errorTv = (TextView) contentView.findViewById(R.id.logistic_error_tv);
		imageView = (ImageView) contentView.findViewById(R.id.imge);
		imageView.setVisibility(View.GONE);

		adapter = new LogisticAdapter(hostActivity, logistics, tag2);
		listView.setAdapter(adapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// removeAllViewsInLayout clears every child of the old parent so the retained contentView
		// can be attached again.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}

		// The image is hidden again on each view creation, not only when the view is first
		// inflated.
		imageView.setVisibility(View.GONE);

		return contentView;
	}

}
