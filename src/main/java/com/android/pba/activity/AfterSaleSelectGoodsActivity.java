/*
 * Lets the user choose whether an after-sale request covers every item of an order or only some of
 * them, then finishes. The order, the request kind and a type id come from the intent. The type id
 * picks which option starts selected, and the two option views and the goods list are toggled
 * together. On confirm, the whole-order choice copies every goods item into the shared
 * UIApplication.mSelectGoods, and the chosen mode is written to UIApplication.selectTag for the
 * calling screen to read.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.AfterSaleGoodAdapter;
import com.android.pba.util.Logger;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.OrderInfo;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class AfterSaleSelectGoodsActivity extends PBABaseActivity implements
		View.OnClickListener {
	
	private TextView allGoodsTv;
	private TextView partGoodsTv;
	private TextView selectTitleTv;
	private LoadMoreListView goodsList;
	private Button sureBut;
	/**
	 * Filled once from mOrderInfo by showListView; it stays empty when no order was passed.
	 */
	private List<GoodsList> goodInfos = new ArrayList<GoodsList>();
	private OrderInfo mOrderInfo;
	private AfterSaleGoodAdapter mGoodAdapter;
	private int selectTag = 1;// 1:选择全部，2：部分
	/**
	 * 1：退货/退款，2：换货
	 */
	private int clickTag;
	
	private String typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aftersale_selectgoods);
		mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("order_info");
		// Defaults to 0 when absent, in which case the option views keep their layout text.
		clickTag = getIntent().getIntExtra("select", 0);
		typeId = getIntent().getStringExtra("typeid");
		initView();
	}

	private void initView() {
		initToolbar("售后申请");
		
		allGoodsTv = (TextView) findViewById(R.id.all_return);
		partGoodsTv = (TextView) findViewById(R.id.part_return);
		selectTitleTv = (TextView) findViewById(R.id.select_title);
		if(clickTag == 1){
			allGoodsTv.setText("全部退货/退款");
			partGoodsTv.setText("部分退货/退款");
		}else if(clickTag == 2){
			allGoodsTv.setText("全部换货");
			partGoodsTv.setText("部分换货");
		}
		selectTitleTv.setText("请点击下方确认选择");
		goodsList = (LoadMoreListView) findViewById(R.id.goods_list);
		sureBut = (Button) findViewById(R.id.view_select);
		allGoodsTv.setOnClickListener(this);
		partGoodsTv.setOnClickListener(this);
		sureBut.setOnClickListener(this);
		
		mGoodAdapter = new AfterSaleGoodAdapter(this, goodInfos);
		goodsList.setAdapter(mGoodAdapter);
		
		// Type 50 with a return request, or type 70 with an exchange request, starts on "all",
		// with the goods list hidden. Any other combination, including a missing type id, starts
		// on "part", with the list shown.
		if(typeId != null && 
				((typeId.equals("50") && clickTag == 1)
				|| (typeId.equals("70") && clickTag == 2))){
			//选择全部时的界面
			selectView(allGoodsTv, 2);
			selectView(partGoodsTv, 1);
			
			goodsList.setVisibility(View.GONE);
		}else{
			selectTag = 2;
			selectView(allGoodsTv, 1);
			selectView(partGoodsTv, 2);
			
			goodsList.setVisibility(View.VISIBLE);
			selectTitleTv.setText("选择所需退款退货的商品");
		}
		showListView();
	}
	
	/**
	 * Loads the order's goods even in "all" mode, because confirming "all" copies this list.
	 */
	private void showListView(){
		if(goodInfos == null || mOrderInfo == null){
			return;
		}
		goodInfos.addAll(mOrderInfo.getGoods());
		mGoodAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Here the argument 1 means the unselected style and 2 the selected style; any other value
	 * changes nothing.
	 */
	private void selectView(TextView textView, int selectTag){
		if(selectTag == 1){
			textView.setBackgroundResource(R.drawable.corner_circle_n);
			textView.setTextColor(0xFF535353);
		}else if(selectTag == 2){
			textView.setBackgroundResource(R.drawable.corner_circle_n_select);
			textView.setTextColor(0xFFFF498C);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_return:
			selectTag = 1;
			selectView(allGoodsTv, 2);
			selectView(partGoodsTv, 1);
			goodsList.setVisibility(View.GONE);
			selectTitleTv.setText("请点击下方确认选择");
			break;

		case R.id.part_return:
			selectTag = 2;
			selectView(allGoodsTv, 1);
			selectView(partGoodsTv, 2);
			goodsList.setVisibility(View.VISIBLE);
			selectTitleTv.setText("选择所需退款退货的商品");
			break;
			
		// The confirm step leaves the shared selection untouched in "part" mode, and only rebuilds
		// it in "all" mode.
		case R.id.view_select:
			if(selectTag == 1){
				//选择全部时记录所有的商品属性
				UIApplication.mSelectGoods.clear();
				for(int i=0;i<goodInfos.size();i++){
					UIApplication.mSelectGoods.put(String.valueOf(i), goodInfos.get(i));
					Logger.logDebug("test", "id = " + goodInfos.get(i).getGoods_id());
				}
			}
			// Written in both modes so the caller can tell which choice was confirmed.
			UIApplication.selectTag = selectTag;
			finish();
			break;
		default:
			break;
		}
	}

}
