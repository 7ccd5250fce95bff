/*
 * Shows a fixed grid of six body-area fitness choices that initData builds in memory, under a
 * title bar with a back button. The adapter is bound to the still-empty list first. initData then
 * fills that list and calls notifyDataSetChanged so the grid draws the items. Tapping any cell
 * shows the same short toast and opens nothing.
 */
package com.jalsaria.ble.balance;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BalanceTaskMoreFitnessActivity extends BaseFragmentActivity_ implements View.OnClickListener, AdapterView.OnItemClickListener{
	private GridView gridView;
	/**
	 * Shared by reference with the adapter, so items added here appear in the grid after a notify
	 * call.
	 */
	private List<BalanceTaskMoreFitnessAdapter.FitnessItem> mList = new ArrayList<BalanceTaskMoreFitnessAdapter.FitnessItem>();
	private BaseAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_task_more_fitness);
		initTitle();
		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new BalanceTaskMoreFitnessAdapter(this, mList);
		gridView.setAdapter(adapter);
		// A transparent selector removes the default highlight when a cell is tapped.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(this);
		initData();
	}
	
	private void initTitle() {
		((TextView) findViewById(R.id.txt_title)).setText("更多塑形选择");
		findViewById(R.id.txt_back).setOnClickListener(this);
	}
	
	/**
	 * The order of the add calls is the order of the grid cells. Each item is given a label and a
	 * drawable resource.
	 */
	private void initData() {
		BalanceTaskMoreFitnessAdapter.FitnessItem fitness1 = new BalanceTaskMoreFitnessAdapter.FitnessItem();
		fitness1.setName("臀部");
		fitness1.setIconRes(R.drawable.icon_fitness_tuibu);
		mList.add(fitness1);
		
		BalanceTaskMoreFitnessAdapter.FitnessItem fitness2 = new BalanceTaskMoreFitnessAdapter.FitnessItem();
		fitness2.setName("腰腹");
		fitness2.setIconRes(R.drawable.icon_fitness_yaofu);
		mList.add(fitness2);
		
		BalanceTaskMoreFitnessAdapter.FitnessItem fitness3 = new BalanceTaskMoreFitnessAdapter.FitnessItem();
		fitness3.setName("手臂");
		fitness3.setIconRes(R.drawable.icon_fitness_shoubi);
		mList.add(fitness3);
		
		BalanceTaskMoreFitnessAdapter.FitnessItem fitness4 = new BalanceTaskMoreFitnessAdapter.FitnessItem();
		fitness4.setName("胸部");
		fitness4.setIconRes(R.drawable.icon_fitness_xiongbu);
		mList.add(fitness4);
		
		BalanceTaskMoreFitnessAdapter.FitnessItem fitness5 = new BalanceTaskMoreFitnessAdapter.FitnessItem();
		fitness5.setName("腿部");
		fitness5.setIconRes(R.drawable.icon_fitness_tuibu);
		mList.add(fitness5);
		
		BalanceTaskMoreFitnessAdapter.FitnessItem fitness6 = new BalanceTaskMoreFitnessAdapter.FitnessItem();
		fitness6.setName("减肥");
		fitness6.setIconRes(R.drawable.icon_fitness_jianfei);
		mList.add(fitness6);
		// Needed because the items are added after setAdapter has already run; without it the grid
		// could stay empty.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; any other id falls through and is
		// ignored.
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Position and id are ignored, so every cell gives the same toast.
		ToastUtils.showShortToast("任务暂未开放，敬请期待");
	}
	
	
}
