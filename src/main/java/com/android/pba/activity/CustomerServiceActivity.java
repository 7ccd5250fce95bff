/*
 * Hosts a two-page ViewPager, with the chat fragment at index 0 and the FAQ fragment at index 1.
 * Two tab buttons with underline views are kept in step with it, so tapping a tab or swiping
 * updates both. The goods info and user type extras are exposed through getters for the fragments.
 * Emoji clicks and backspace go to whichever edit text a fragment registered. While the activity
 * lives, a connectivity receiver tells the chat fragment to disconnect or reports that the network
 * is back.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.android.pba.R;
import com.android.pba.adapter.FragmentViewPagerAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.GoodsInfo;
import com.android.pba.fragment.CustomerFragment;
import com.android.pba.fragment.FAQCustomerFragment;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener ,EmojiconGridFragment.OnEmojiconClickedListener ,EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	
	/**
	 * The receiver is registered for this action in onCreate and unregistered in onDestroy.
	 */
	public static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	
	private ViewPager downPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentViewPagerAdapter adapter;
	private Button mLastButton;
	private View mLastLine;
	private Button mCustomerBtn;
	private Button mCommonBtn;
	private View leftLine ,rightLine ;
	private EmojiconEditText mEditText;
	private GoodsInfo mGoodInfo;
	public GoodsInfo getGoodInfo(){
		return mGoodInfo;
	}
	/**
	 * The "1" default is overwritten in onCreate by the "user_type" extra, which becomes null when
	 * that extra is absent.
	 */
	private String ut = "1";
	
	public String getUserType() {
	    return ut;
    }
	protected BaseBroadCastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		mGoodInfo = (GoodsInfo) getIntent().getSerializableExtra("good_from_merchant");
		ut = getIntent().getStringExtra("user_type");
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		receiver = new BaseBroadCastReceiver();
		registerReceiver(receiver, filter);
	}
	private void initView() {
		mCustomerBtn = (Button) findViewById(R.id.mine_share_btn);
		mCommonBtn = (Button) findViewById(R.id.mine_collect_btn);
		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		
        downPager = (ViewPager) this.findViewById(R.id.down);
		CustomerFragment customerFragment = CustomerFragment.newInstance("customer");
		FAQCustomerFragment commonFragment = FAQCustomerFragment.newInstance("faq");
		
		// Order matters: isNoNetWork and isNetWorkable cast index 0 to CustomerFragment.
		fragments.add(customerFragment);
		fragments.add(commonFragment);
		
		adapter = new FragmentViewPagerAdapter(this);
		adapter.setFragments(fragments);
		downPager.setAdapter(adapter);
		// Starts with the chat tab selected and only the left underline showing.
		rightLine.setVisibility(View.GONE);
		setVisible(leftLine);
		setButtonText(mCustomerBtn);
		mCustomerBtn.setOnClickListener(this);
		mCommonBtn.setOnClickListener(this);
		downPager.setOnPageChangeListener(this);
    }
	/**
	 * Hides the previously shown underline before showing the new one, so at most one underline
	 * tracked through mLastLine is visible.
	 */
	private void setVisible(View right) {
		if (mLastLine != null) {
			mLastLine.setVisibility(View.GONE);
		}
		right.setVisibility(View.VISIBLE);
		mLastLine = right;
	}
	/**
	 * Works like setVisible: only one tab button stays selected, tracked through mLastButton.
	 */
	private void setButtonText(Button btn) {
		if(mLastButton != null){
			mLastButton.setSelected(false);
		}
		btn.setSelected(true);
		mLastButton = btn;
	}
	@Override
	protected void onDestroy (){
		super.onDestroy();
		
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_share_btn:
			setButtonText(mCustomerBtn);
			setVisible(leftLine);
			// Moving the pager also fires onPageSelected, which repeats the same selection without
			// visible change.
			downPager.setCurrentItem(0);
			break;
		case R.id.mine_collect_btn:
			setButtonText(mCommonBtn);
			setVisible(rightLine);
			downPager.setCurrentItem(1);
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int position) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// Swiping keeps the tabs in step with the page; the indexes match the order the fragments
		// were added.
		switch (position) {
		case 0:
			setButtonText(mCustomerBtn);
			setVisible(leftLine);
			break;
		case 1:
			setButtonText(mCommonBtn);
			setVisible(rightLine);
			break;
		}
	}
	/**
	 * The chat fragment registers its input field here; the emoji callbacks do nothing until it
	 * does.
	 */
	public void setEmojjEditText(EmojiconEditText mEditText){
		this.mEditText = mEditText ;
	}
	@Override
    public void onEmojiconBackspaceClicked(View v) {
		if(mEditText != null){
			EmojiconsFragment.backspace(mEditText);
		}
    }
	@Override
    public void onEmojiconClicked(Emojicon emojicon) {
		if(mEditText != null){
			 EmojiconsFragment.input(mEditText, emojicon);
		}
    }
	
	public class BaseBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null ) {
				return;
			}
				
			String action = intent.getAction();
			if(ACTION.equals(action)){ //如果是网络状态变化
				ConnectivityManager manager = (ConnectivityManager) context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);

				// A null NetworkInfo leaves the previous state in place rather than clearing it.
				NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifi != null) {
					wifiState = wifi.getState();
				}
	            NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (gprs != null) {
					mobileState = gprs.getState();
				}
				
				// The device is treated as offline when at least one state is known and neither is
				// CONNECTED. If both states are unknown, the connected branch is taken.
				if( (wifiState != null || mobileState != null)
						&& NetworkInfo.State.CONNECTED != wifiState
						&& NetworkInfo.State.CONNECTED != mobileState){
					ToastUtils.showShortToast("手机没有任何网络");
					isNoNetWork();
				}else{
					isNetWorkable();
				}
			}
		}
	}
	
	/**
	 * Shared between the receiver and the getters; both stay null until the first connectivity
	 * broadcast.
	 */
	NetworkInfo.State wifiState = null;
	NetworkInfo.State mobileState = null;
	
	public NetworkInfo.State getWifiState(){
		return wifiState;
	}
	public NetworkInfo.State getMobileState(){
		return mobileState;
	}
	
	public void isNoNetWork(){
		CustomerFragment fragment = (CustomerFragment)fragments.get(0);
		if(fragment != null){
			// The codes 3 and 4 are handed to CustomerFragment together with a system message
			// shown in the chat.
			fragment.setNetworkState(3);
			fragment.showSystemMessage("您的网络不给力,请稍候再试");
			// Going offline also tells the chat fragment to disconnect; isNetWorkable does not
			// reconnect it here.
			fragment.disconnect();
		}
	}
	public void isNetWorkable(){
		CustomerFragment fragment = (CustomerFragment)fragments.get(0);
		if (fragment != null) {
			fragment.setNetworkState(4);
			fragment.showSystemMessage("网络连接正常..");
		}
	}
}
