/*
 * Shows two entry rows, one for works and one for the collection, whose labels depend on the type
 * argument from newInstance. A click opens BoringMineShenActivity or BoringMineCollectActivity
 * with that type passed on as the tag extra. The view is inflated once in onCreate and reused by
 * onCreateView.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.BoringMineCollectActivity;
import com.android.pba.BoringMineShenActivity;
import com.android.pba.R;

public class BoringMineFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private LinearLayout worksLayout;
	private LinearLayout collectLayout;
	private String type;
	/**
	 * Stores the value under type; initViews reads it back and calls equals on it, so it must be
	 * set before onCreate.
	 */
	public static BoringMineFragment newInstance(String url){
		BoringMineFragment fragment = new BoringMineFragment();
		Bundle args = new Bundle();
		args.putString("type", url);
		fragment.setArguments(args);
		return fragment;
	}
	
	public BoringMineFragment(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_boring_mine, null);
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// rootView is created once in onCreate, so any earlier parent is cleared before the view
		// is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	private void initViews() {
		worksLayout = (LinearLayout) rootView.findViewById(R.id.mine_zuo);
		collectLayout = (LinearLayout) rootView.findViewById(R.id.mine_collect);
		worksLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		TextView text = (TextView) rootView.findViewById(R.id.text);
		TextView textCollect = (TextView) rootView.findViewById(R.id.text2);
		ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
		// Only broing and nailart change the labels, and only nailart changes the icon; any other
		// value keeps the layout's own texts.
		type = this.getArguments().getString("type");
		if(type.equals("broing")){
			text.setText("我的神作");
			textCollect.setText("我的收藏");
		}else if(type.equals("nailart")){
			text.setText("我的美甲");
			textCollect.setText("我喜欢的");
			icon.setBackgroundResource(R.drawable.nailart_mine_send);
		}
	}

	@Override
	public void onClick(View v) {
		// Both rows pass the stored type unchanged as the tag extra.
		switch (v.getId()) {
		case R.id.mine_zuo:
			Intent intent = new Intent(getActivity(),BoringMineShenActivity.class);
			intent.putExtra("tag", type);
			startActivity(intent);
			break;
		case R.id.mine_collect:
			Intent intent1 = new Intent(getActivity(),BoringMineCollectActivity.class);
			intent1.putExtra("tag", type);
			startActivity(intent1);
			break;
		}

	}
}
