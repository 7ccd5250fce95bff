/*
 * Hosts a two-page pager, a chat fragment at index 0 and an FAQ fragment at index 1, with two tab
 * buttons and underlines kept in step with it. Tab clicks move the pager and page swipes update
 * the tabs, both through selectButton and selectLine, which each track one selected view. Emoji
 * picker callbacks write into the edit text a fragment registers through setEmojiEditText, and
 * network-state callbacks go to the fragment at index 0. The goods item and user type read from
 * the intent are exposed through getters.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.android.pba.adapter.FragmentViewPagerAdapter;
import com.android.pba.entity.GoodsInfo;
import com.android.pba.fragment.CustomerFragment;
import com.android.pba.fragment.FAQCustomerFragment;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceActivity extends BaseFragmentActivity_ implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.b_2 {

	private Button shareButton;
	private Button collectButton;
	private View leftLine;
	private View rightLine;
	private Button selectedButton;
	private View selectedLine;
	private ViewPager viewPager;

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentViewPagerAdapter pagerAdapter;
	
	private EmojiconEditText emojiEditText;//聊天输入框的emoji编辑框
	
	private GoodsInfo goodsInfo;
	
	
	/**
	 * Until this is called, emoji clicks and backspace do nothing because of the null checks
	 * below.
	 */
	public void setEmojiEditText(EmojiconEditText emojiEditText) {
		this.emojiEditText = emojiEditText;
	}


	/**
	 *    存储当前登录的用户类型
	 */
	private String userType = "1";

	public String getUserType() {
		return userType;
	}


	/**
	 * Null when the "good_from_merchant" extra is absent.
	 */
	public GoodsInfo getGoodsInfo() {
		return goodsInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		
		this.goodsInfo = (GoodsInfo) getIntent().getSerializableExtra("good_from_merchant");
		
		// getStringExtra returns null when the extra is absent, and then the "1" default is kept.
		String type = getIntent().getStringExtra("user_type");
		if (type != null) {
			userType = type;
		}
		
		initViews();
	}
	

	private void initViews() {
		shareButton = (Button) findViewById(R.id.mine_share_btn);
		collectButton = (Button) findViewById(R.id.mine_collect_btn);
		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		viewPager = (ViewPager) findViewById(R.id.down);

		// List order fixes the page index: the chat fragment must stay first, since onClick,
		// onPageSelected and the network callbacks address it by index 0.
		CustomerFragment shareFragment = CustomerFragment.newInstance("customer");
		FAQCustomerFragment collectFragment = FAQCustomerFragment.newInstance("faq");

		fragments.add(shareFragment);
		fragments.add(collectFragment);

		pagerAdapter = new FragmentViewPagerAdapter(this);
		pagerAdapter.setFragments(fragments);

		viewPager.setAdapter(pagerAdapter);

		// selectLine hides only the previously selected line and none exists yet, so the right
		// line is hidden here by hand.
		rightLine.setVisibility(View.GONE);
		selectLine(leftLine);
		selectButton(shareButton);

		shareButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);

	}

	/**
	 * On the first call selectedLine is null, so v is just shown and recorded.
	 */
	private void selectLine(View v) {
		if (selectedLine != null)
			selectedLine.setVisibility(View.GONE);
		v.setVisibility(View.VISIBLE);
		selectedLine = v;
	}

	private void selectButton(Button v) {
		if (selectedButton != null)
			selectedButton.setSelected(false);
		v.setSelected(true);
		selectedButton = v;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mine_share_btn:
			selectButton(shareButton);
			selectLine(leftLine);
			// setCurrentItem can also fire onPageSelected, which reselects the same button and
			// line; both helpers give the same result when repeated.
			viewPager.setCurrentItem(0);
			break;
		case R.id.mine_collect_btn:
			selectButton(collectButton);
			selectLine(rightLine);
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps tabs and underline in step when the user swipes instead of tapping.
		switch (position) {
		case 0:
			selectButton(shareButton);
			selectLine(leftLine);
			break;
		case 1:
			selectButton(collectButton);
			selectLine(rightLine);
			break;
		default:
			break;
		}
	}
	
	/**表情退格键点击事件*/
	@Override
	public void onEmojiconBackspaceClicked() {
		if(emojiEditText != null) {
			EmojiconsFragment.backspace(emojiEditText);
		}
		
	}


	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if(emojiEditText != null) {
			EmojiconsFragment.input(emojiEditText, emojicon);
		}
		
	}

	@Override
	public void isNoNetWork() {
		// The cast relies on index 0 holding the CustomerFragment added in initViews.
		CustomerFragment customerFragment = (CustomerFragment) fragments.get(0);
		if(customerFragment != null) {
			// Only the lost-connection path calls refreshNetState after setting the state and the
			// tip.
			customerFragment.setNetState(3);//更改当前的网络连接状态
			customerFragment.showNetTip("您的网络不给力,请稍候再试");
			customerFragment.refreshNetState();
			
		}
		
	}

	@Override
	public void isNetWorkable() {
		CustomerFragment customerFragment = (CustomerFragment) fragments.get(0);
		if(customerFragment != null) {
			customerFragment.setNetState(4);
			customerFragment.showNetTip("网络连接正常..");
		}
	}



}
