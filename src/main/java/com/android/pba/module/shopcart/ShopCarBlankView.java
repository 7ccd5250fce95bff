/*
 * A LinearLayout that inflates one child layout and switches it between two states: an error
 * state, whose action text passes clicks to the registered OnBlankClickListener, and an empty-cart
 * state, which shows the given goods in a two-column grid. Both state methods rely on initView
 * having run from a constructor, so the text and list fields are set.
 */
package com.android.pba.module.shopcart;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.GoodsItemAdapter;
import com.android.pba.entity.GoodsItemEntity;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.DividerItemDecoration2;

import java.util.List;

/**
 * 购物车空状态界面
 *
 */
public class ShopCarBlankView extends LinearLayout {

	private View view;
	private Context mContext;
	private TextView tvTip;
	private TextView tvIntent;
	private TextView tvGoodTitle;
	private RecyclerView recyclerView;
	/**
	 * Guards addItemDecoration so that repeated showList calls keep a single divider decoration,
	 * because a RecyclerView applies every decoration added to it.
	 */
	private boolean decorationAdded;

	public interface OnBlankClickListener {
		void onAction();
	}

	private OnBlankClickListener onBlankClick;
	
	public void setOnBlankClick(OnBlankClickListener onBlankClick) {
		this.onBlankClick = onBlankClick;
	}

	public ShopCarBlankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public ShopCarBlankView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	private void initView() {
		// Inflated with a null parent and then added with addView, so the layout params declared
		// on the inflated root are not applied.
		view = LayoutInflater.from(getContext()).inflate(R.layout.shop_car_blankview, null);
		tvTip = (TextView) view.findViewById(R.id.tv_car_blank_tip);
		tvGoodTitle = (TextView) view.findViewById(R.id.blank_good_title);
		tvIntent = (TextView) view.findViewById(R.id.blank_action);
		recyclerView = (RecyclerView) view.findViewById(R.id.shop_blank_recyclerview);
		addView(view);
	}
	
	public void showErrorView(){
		tvTip.setText("抱歉，出现错误了哦！");
		tvIntent.setVisibility(View.VISIBLE);
		tvGoodTitle.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		// The click reads onBlankClick when it happens, so a listener set after showErrorView
		// still receives it; with no listener set, the click does nothing.
		tvIntent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBlankClick != null) {
					onBlankClick.onAction();
				}
			}
		});
	}
	
	public void showList(List<GoodsItemEntity> list){
		tvTip.setText("购物车空空的哦～");
		tvIntent.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		tvGoodTitle.setVisibility(View.VISIBLE);
        // A new GridLayoutManager and a new adapter are set on every call, so the grid is rebuilt
        // from the given list rather than updated.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext,2));
        if (!decorationAdded) {
            recyclerView.addItemDecoration(new DividerItemDecoration2(mContext,LinearLayoutManager.VERTICAL,
                    ViewUtil.dpToPx(mContext,5.0F), getResources().getColor(R.color.pba_color_tab_gray)));
            decorationAdded = true;
        }
        GoodsItemAdapter adapter = new GoodsItemAdapter(mContext,list);
        recyclerView.setAdapter(adapter);
	}
}
