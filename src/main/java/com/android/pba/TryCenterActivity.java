/*
 * Shows a two-page pager of TryCenterFragment instances, built with 0 and 1, under a pair of tabs.
 * Each tab is a button, a clickable layout and an indicator line. Taps on either tab and swipes of
 * the pager both end in selectLine and selectButton. These keep one line visible and one button
 * selected through the selectedLine and selectedButton fields.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.pba.adapter.TabAdapter;
import com.android.pba.fragment.TryCenterFragment;
import com.android.pba.view.ScrollTopView;

import java.util.ArrayList;
import java.util.List;

/**   
 * 试用中心主界面
 */
public class TryCenterActivity extends BaseFragmentActivity_ implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private ViewPager viewPager;
    private TabAdapter tabAdapter;
    private View leftLine ;
	private View rightLine;
	
	private Button shareButton;
	private Button shopButton;
	
	private RelativeLayout leftLayout ;
	private RelativeLayout rightLayout;
	
	/**
	 * Page order matters: index 0 belongs to the left tab and index 1 to the right tab, matching
	 * onClick and onPageSelected.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ScrollTopView topView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try_center);
		initTopView();
		initTabs();
		topView = (ScrollTopView) findViewById(R.id.top_view);
		viewPager = (ViewPager) findViewById(R.id.down);
		viewPager.setOnPageChangeListener(this);
		viewPager.requestDisallowInterceptTouchEvent(false);

		// Runs only after viewPager is assigned, because initFragments calls setAdapter on it.
		initFragments();
	}
	
	private void initTopView(){
		
	}
	
	/**
	 * 初始化选项卡
	 */
	private void initTabs() {
		
		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		shareButton = (Button) findViewById(R.id.share_btn);
		shopButton = (Button) findViewById(R.id.shop_btn);
		
		leftLayout = (RelativeLayout) findViewById(R.id.left_layout_);
		rightLayout = (RelativeLayout) findViewById(R.id.right_layout_);
		
		// Starts on the left tab so the line and button match page 0, which the pager shows first.
		selectLine(leftLine);
		selectButton(shareButton);
		
		shareButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
	}
	
	/**
	 * 初始化Fragment
	 */
	private void initFragments(){
		TryCenterFragment channelFragment = new TryCenterFragment(0);
		fragments.add(channelFragment);
		TryCenterFragment topicFragment = new TryCenterFragment(1);
		fragments.add(topicFragment);
		
		tabAdapter = new TabAdapter(this);
        viewPager.setAdapter(tabAdapter);
        tabAdapter.setFragments(fragments);
	}
	
	@Override
	public void onClick(View view) {
		// A side's button and layout share a case, so tapping either moves to the same page;
		// setCurrentItem may also fire onPageSelected, which repeats the same selections.
		switch (view.getId()) {
		case R.id.share_btn:
		case R.id.left_layout_:	
			selectLine(leftLine);
			viewPager.setCurrentItem(0);
			selectButton(shareButton);
			break;
		case R.id.shop_btn:
		case R.id.right_layout_:
			selectLine(rightLine);
			viewPager.setCurrentItem(1);
			selectButton(shopButton);
			break;
	
		default:
			break;
		}
		
	}
	
	/**
	 * Null until the first selectLine call, so that call has nothing to hide.
	 */
	private View selectedLine;
	
    /**
     * 显示选中的选项卡
     * @param view
     */
	private void selectLine(View view) {
		// Hiding before showing still works when the same view is passed twice: it is hidden, then
		// shown again.
		if(selectedLine != null){
			selectedLine.setVisibility(View.GONE);
		}
		view.setVisibility(View.VISIBLE);
		selectedLine = view;
	}
	
	private Button selectedButton;
	
	/**
	 * 选择左右切换按钮
	 * @param btn
	 */
	private void selectButton(Button btn){
		if(selectedButton != null){
			selectedButton.setSelected(false);
		}
		btn.setSelected(true);
		selectedButton = btn;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// Any index other than 0 selects the right tab, which covers page 1.
		if(index == 0){
			selectLine(leftLine);
			selectButton(shareButton);
		}else{
			selectLine(rightLine);
			selectButton(shopButton);
		}
	}

}
