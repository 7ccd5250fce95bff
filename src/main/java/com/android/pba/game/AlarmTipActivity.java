/*
 * Hosts the reminder-text picker: a ViewPager whose page stays in step with two header tabs, plus
 * emoji input sent to the EmojiconEditText a fragment registered. Tab clicks and page swipes both
 * go through setSelector, which moves the highlight from the last selected tab to the new one. A
 * fragment calls setResult(tip, id) to return the chosen text and its id with result code 8001 and
 * close the activity.
 */
package com.android.pba.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.adapter.TabAdapter;
import com.android.pba.fragment.AlarmTipFragment;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class AlarmTipActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	private ViewPager mViewPager;
	private RelativeLayout mLastLayout;
	private RelativeLayout leftBtnLayout, rightBtnLayout;
	/**
	 * The order of this list must match the page indices used in onPageSelected and onClick.
	 */
	private List<Fragment> frags = new ArrayList<Fragment>();
	private TabAdapter adapter;

	// 提醒语编辑框
	private EmojiconEditText mEditText;

	/**
	 * Fragments call this to receive emoji input; until one does, emoji and backspace clicks are
	 * ignored.
	 */
	public void setEmojiconEditText(EmojiconEditText mEditText) {
		this.mEditText = mEditText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_tip_main);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.header_name)).setText("设置提醒语");
		leftBtnLayout = (RelativeLayout) findViewById(R.id.left_layout_);
		rightBtnLayout = (RelativeLayout) findViewById(R.id.right_layout_);
		mViewPager = (ViewPager) findViewById(R.id.alarm_tip_pager);
		// Keeps up to two pages on each side of the current one alive, so swiping back does not
		// rebuild them.
		mViewPager.setOffscreenPageLimit(2);
		AlarmTipFragment tipFragment = AlarmTipFragment.newInstance("1");
		frags.add(tipFragment);
		adapter = new TabAdapter(this);
		adapter.setFragments(frags);
		mViewPager.setAdapter(adapter);
		findViewById(R.id.tips_but).setOnClickListener(this);
		findViewById(R.id.advice_but).setOnClickListener(this);
		leftBtnLayout.setOnClickListener(this);
		rightBtnLayout.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		// The left tab starts as the remembered selection, so the first switch clears its
		// highlight.
		mLastLayout = leftBtnLayout;
	}

	/** 切换选中标签的背景，mLastLayout记录上一次选中的标签 */
	private void setSelector(RelativeLayout mCurrentLayout) {
		if (mLastLayout != null) {
			mLastLayout.setBackgroundResource(android.R.color.transparent);
		}
		mCurrentLayout.setBackgroundResource(R.drawable.circle_soild_write_transparency);
		mLastLayout = mCurrentLayout;
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		if (mEditText != null) {
			EmojiconsFragment.backspace(mEditText);
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (mEditText != null) {
			EmojiconsFragment.input(mEditText, emojicon);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int currentPager) {
		// Page 0 maps to the left tab and page 1 to the right, which keeps the highlight correct
		// when the user swipes instead of tapping.
		switch (currentPager) {
		case 0:
			setSelector(leftBtnLayout);
			break;
		case 1:
			setSelector(rightBtnLayout);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab has two clickable views, its layout and its button, and both select the same
		// tab and page.
		switch (v.getId()) {
		case R.id.left_layout_:
		case R.id.tips_but:
			setSelector(leftBtnLayout);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.right_layout_:
		case R.id.advice_but:
			setSelector(rightBtnLayout);
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 类描述:提醒语的设置结果
	 */
	public void setResult(String tip, String id) {
		// The caller reads the tip and id through these keys, together with result code 8001.
		Intent intent = new Intent();
		intent.putExtra("Alarm_Tip_Result", tip);
		intent.putExtra("Alarm_Tip_Id", id);
		setResult(8001, intent);
		finish();
	}
}
