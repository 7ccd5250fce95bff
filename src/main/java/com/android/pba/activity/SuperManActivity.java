/*
 * Shows four recommended-follow tabs and lets the user follow every picked member with one
 * request. The tab fragments report picks through addFocusIds, removeFocusId, addThirdFocusIds and
 * removeThirdFocusId, which fill two id sets held here. The follow button is visible only while
 * the first set is non-empty. A click sends that set as one comma-joined id string. On success,
 * every fragment drops the followed members, and both sets are cleared.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.TabAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.fragment.SuperManFragment;
import com.android.pba.fragment.SuperManThirdFragment;
import com.android.pba.view.TabPageIndicator;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SuperManActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ViewPager viewpager;
	private TabPageIndicator tabPageIndicator;
	/**
	 * Index 0 holds a SuperManThirdFragment and indexes 1 to 3 hold SuperManFragment instances;
	 * refreshUIAfterFocusSuccess casts by these positions.
	 */
	private List<Fragment> frags;
	private List<String> tabTitles;
	private TabAdapter tabAdapter;

	private boolean isDestory;
	private Button mButton;
	
	/**
	 * Used as a set, with each id as both key and value, so a repeated add keeps a single entry;
	 * its ids are the ones sent by the follow button.
	 */
	public Map<String,String> mFocusMaps = new HashMap<String, String>();
	public Map<String,String> mThidFocusMaps = new HashMap<String, String>();//三级关注 Map

	/**
	 * Shown while the batch-follow request runs and dismissed in both callbacks and in onDestroy.
	 */
	private LoadDialog mLoadDialog;
	/**
	 * 数据加载相关初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_superman);
		initTitle();
		initView();
		// Created only after initView, so it exists before any tab can trigger a follow request.
		mLoadDialog = new LoadDialog(this);
	}

	private void initTitle() {
		((TextView)findViewById(R.id.txt_title)).setText("推荐关注");
		findViewById(R.id.bottom_line).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt_back)).setTextColor(getResources().getColor(R.color.new_share_type));
		findViewById(R.id.txt_back).setOnClickListener(this);
		mButton = (Button)findViewById(R.id.fans_focus_btn);
		mButton.setOnClickListener(this);
	}
	
	private void initView() {
		tabPageIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
		viewpager = (ViewPager) findViewById(R.id.viewPager);
		frags = new ArrayList<Fragment>();
		SuperManThirdFragment thirdFragment = SuperManThirdFragment.newInstance(1, "official");
		SuperManFragment cityFragment = SuperManFragment.newInstance(2, "city");
		SuperManFragment ageFragment = SuperManFragment.newInstance(3, "age");
		SuperManFragment starFragment = SuperManFragment.newInstance(4, "star");
		
		// With four pages, a limit of 4 keeps every page attached, so a fragment keeps its state
		// while the user switches tabs.
		viewpager.setOffscreenPageLimit(4);
		// The add order fixes the tab order and must match the order of tabTitles and the casts in
		// refreshUIAfterFocusSuccess.
		frags.add(thirdFragment);
		frags.add(cityFragment);
		frags.add(ageFragment);
		frags.add(starFragment);

		tabTitles = new ArrayList<String>();
		// superMan, city, same_age, constellation
		tabTitles.add("官方推荐");
		tabTitles.add("同城汇");
		tabTitles.add("同龄人");
		tabTitles.add("同星座");

		tabAdapter = new TabAdapter(this);
		tabAdapter.setFragments(frags);
		tabAdapter.setTitles(tabTitles);
		viewpager.setAdapter(tabAdapter);
		tabPageIndicator.setViewPager(viewpager);
	}

	/**
	 * An empty or null id is ignored, but the button visibility is still recomputed.
	 */
	public void addFocusIds(String focusId) {
		if(!TextUtils.isEmpty(focusId)) {
			mFocusMaps.put(focusId, focusId);
		}
		setButtonVisible();
	}
	
	/**
	 * Unlike addFocusIds, this leaves the button alone, because visibility depends only on
	 * mFocusMaps.
	 */
	public void addThirdFocusIds(String focusId) {
		if(!TextUtils.isEmpty(focusId)) {
			mThidFocusMaps.put(focusId, focusId);
		}
	}
	
	public void removeFocusId(String focusId) {
		if(!TextUtils.isEmpty(focusId)) {
			mFocusMaps.remove(focusId);
		}
		setButtonVisible();
	}

	public void removeThirdFocusId(String focusId) {
		if(!TextUtils.isEmpty(focusId)) {
			mThidFocusMaps.remove(focusId);
		}
	}
	
	private void setButtonVisible() {
		if(mFocusMaps.isEmpty()) {
			mButton.setVisibility(View.GONE);
		} else {
			mButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.fans_focus_btn:
			// Joins the ids in HashMap iteration order, not pick order; for example, "12" and "34"
			// build "12,34," and the last comma is cut to give "12,34".
			if(!mFocusMaps.isEmpty()) {
				Set<String> list = mFocusMaps.keySet();
				StringBuilder ids = new StringBuilder();
				Iterator<String> iterator = list.iterator();
				String text0;
				while (iterator.hasNext()) {
					text0 = iterator.next();
					ids.append(mFocusMaps.get(text0)).append(",");
				}
				if (ids.length() > 0) {
					String text = ids.toString();
					int index = text.lastIndexOf(",");
					ids.delete(index, text.length());
					doFocusMembers(ids.toString());
				}
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * 网络请求 - 一键关注
	 */
	private void doFocusMembers(String student_ids) {
		mLoadDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("follow_member_ids", student_ids);
		VolleyManager.getInstance().post("http://app.service.example/api/member/batchfollow/",
				params, new ResponseListener<String>() {
					@Override
					public void onResponse(String result) {
						// Skips UI work once the activity is finishing, so the dialog and
						// fragments are not touched after the user leaves.
						if (!isFinishing()) {
							mLoadDialog.dismiss();
							ToastUtils.showShortToast("一键关注成功");
							refreshUIAfterFocusSuccess();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (!isFinishing()) {
							mLoadDialog.dismiss();
							// A null error or a blank message falls back to a generic
							// network-failure toast.
							if (error == null
									|| TextUtils.isEmpty(error.getErrMsg())) {
								ToastUtils.showShortToast("您的网络不给力");
							} else {
								ToastUtils.showShortToast(error.getErrMsg());
							}
						}
					}
				}, TAG);
	}
	
	private void refreshUIAfterFocusSuccess() {
		SuperManThirdFragment superManThirdFragment = (SuperManThirdFragment)frags.get(0);
		superManThirdFragment.removeThirdMembers(mThidFocusMaps);
		superManThirdFragment.removeSuperMembers(mFocusMaps);
		// Starts at 1 because index 0 is the third-level fragment, which is handled above with
		// both maps.
		for( int i = 1; i < frags.size();i++){
			SuperManFragment superManFragment =  (SuperManFragment)frags.get(i);
			superManFragment.removeFollowed(mFocusMaps);
		}
		// Cleared only after the fragments have used the maps, then the button hides because the
		// set is now empty.
		mFocusMaps.clear();
		mThidFocusMaps.clear();
		setButtonVisible();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestory = true;
		mLoadDialog.dismiss();
		System.gc();
	}
}
