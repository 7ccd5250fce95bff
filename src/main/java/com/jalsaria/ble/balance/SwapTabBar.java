/*
 * A four-tab switch bar built from an inflated layout: each tab view sends its clicks here, and
 * onClick repaints every tab with the normal background before marking the clicked one as pressed,
 * stores its position in index and passes the view and position to the registered listener. The
 * first tab starts selected with index 0.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.pba.R;

public class SwapTabBar extends FrameLayout implements View.OnClickListener{
	
	/**
	 * Null until setSwapTabListener is called; clicks still move the highlight and index without
	 * it.
	 */
	private OnTabClickListener tabListener;									//选项卡点击回调接口
	
	public View tab1View; 
	public View tab2View;
	public View tab3View; 
	public View tab4View;

	/**
	 * Position of the selected tab, 0 to 3 in tab order; only init and onClick change it.
	 */
	private int index=0;		//选项卡选择的位置
	
	public SwapTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwapTabBar(Context context) {
		super(context);
		init();
	}
	
	
	private void init(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Attaching to this view makes the inflated tabs its children, so the findViewById calls
		// below find them; the layout must contain all four ids or the setOnClickListener calls
		// throw a NullPointerException.
		inflater.inflate(R.layout.widget_sw_tab_bar, this, true);
		 tab1View = findViewById(R.id.txt_tab1);			//获取当前选项卡控件
		 tab1View.setOnClickListener(this);
		 tab2View = findViewById(R.id.txt_tab2);
		 tab2View.setOnClickListener(this);
		 tab3View = findViewById(R.id.txt_sw_tab3);
		 tab3View.setOnClickListener(this);
		 tab4View = findViewById(R.id.txt_sw_tab4);
		 tab4View.setOnClickListener(this);
		 tab1View.setBackgroundResource(R.drawable.switch_bar_p);	//默认点击第一个
		 tab2View.setBackgroundResource(R.drawable.switch_bar_n);
		 tab3View.setBackgroundResource(R.drawable.switch_bar_n);
		 tab4View.setBackgroundResource(R.drawable.switch_bar_n);
		 index=0;
	}
	
	/**
	 * 设置tab的标题
	 */
	public void setTitleName(String[] name){
		
		// Only arrays of exactly one, two or three names are applied, to the first tabs in order;
		// the fourth tab's text is never set here, and each tab view must be a TextView for the
		// casts to hold.
		if(name==null||name[0]==null) return;
		if(name.length==1){				//设置一个
			((TextView) tab1View).setText(name[0]);
		}
		if(name.length==2){				//设置两个
			((TextView) tab1View).setText(name[0]);
			((TextView) tab2View).setText(name[1]);
		}
		if(name.length==3){				//设置三个
			((TextView) tab1View).setText(name[0]);
			((TextView) tab2View).setText(name[1]);
			((TextView) tab3View).setText(name[2]);
		}
		
	}
	
	public int getIndex(){
		return index;
	}

	
	/**
	 * 读取当前选项卡状态值，不做其他处理
	 * @param i	当前选项卡状态值
	 * @param b
	 */
	public void getState(Integer i,Boolean b){
		Integer  get = index;              	//获取当前状态值
	}

	@Override
	public void onClick(View v) { 
		// All four tabs go back to the normal background first, so only the clicked one shows as
		// pressed.
		tab1View.setBackgroundResource(R.drawable.switch_bar_n);
		tab2View.setBackgroundResource(R.drawable.switch_bar_n);
		tab3View.setBackgroundResource(R.drawable.switch_bar_n);
		tab4View.setBackgroundResource(R.drawable.switch_bar_n);
		switch (v.getId()) {
		case R.id.txt_tab1:
			tab1View.setBackgroundResource(R.drawable.switch_bar_p);
			index=0;
			// The position is stored before the callback, so a listener that calls getIndex sees
			// the new value.
			if(tabListener!=null){
				tabListener.onSwapClick(v, index);
			}
			break;
		case R.id.txt_tab2:
			tab2View.setBackgroundResource(R.drawable.switch_bar_p);
			index=1;
			if(tabListener!=null){
				tabListener.onSwapClick(v, index);
			}
			break;
		case R.id.txt_sw_tab3:
			tab3View.setBackgroundResource(R.drawable.switch_bar_p);
			index=2;
			if(tabListener!=null){
				tabListener.onSwapClick(v, index);
			}
			break;
		case R.id.txt_sw_tab4:
			tab4View.setBackgroundResource(R.drawable.switch_bar_p);
			index=3;
			if(tabListener!=null){
				tabListener.onSwapClick(v, index);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置选项卡点击接口
	 * @param listener	点击事件
	 */
	public void setSwapTabListener(OnTabClickListener listener){
		// Replaces any earlier listener; passing null stops the callbacks.
		this.tabListener=listener;
	}
	
	/**
	 * 选项卡点击事件接口
	 */
	public interface OnTabClickListener{
		/**
		 * 
		 * @param v	被点击对象
		 * @param index	当前选项卡位置
		 */
		void onSwapClick(View v,int index);	//选项卡点击回调接口
	}
}
