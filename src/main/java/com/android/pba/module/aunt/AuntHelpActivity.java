/*
 * Hosts two pages in a ViewPager, each an AuntHelpFragment for one help category. onCreate wires
 * the views first and then requests the category list. Only a reply that parses to at least two
 * categories turns the first two category ids into fragments for HelpPagerAdapter. The two buttons
 * and the page-change callback keep the left and right layout backgrounds in step with the visible
 * page: page 0 highlights the left layout and page 1 the right.
 */
package com.android.pba.module.aunt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.entity.AuntHelpCatEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AuntHelpActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
	private RelativeLayout leftView;
	private RelativeLayout rightView;
	private Button tipsBut;
	private Button adviceBut;
	private ViewPager downPager;
	private HelpPagerAdapter fragmentAdapter;
	/**
	 * Holds the page fragments. getSucessData appends to it, so each qualifying reply adds two
	 * entries.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aunthelp);
		initView();
		doGetAuntCatData();
	}

	private void initView(){
		leftView = (RelativeLayout) findViewById(R.id.left_layout_);
		rightView = (RelativeLayout) findViewById(R.id.right_layout_);
		tipsBut = (Button)findViewById(R.id.tips_but);
		adviceBut = (Button)findViewById(R.id.advice_but);
		downPager = (ViewPager) findViewById(R.id.down);
		// With a limit of 3, both pages stay attached to the pager, so switching tabs does not
		// rebuild either page's view.
		downPager.setOffscreenPageLimit(3);
		tipsBut.setOnClickListener(this);
		adviceBut.setOnClickListener(this);
	}

	private void getSucessData(List<AuntHelpCatEntity> mList){
		// With fewer than two categories the pager gets no adapter and shows no page; entries
		// after the second are ignored.
		if(mList!=null&&mList.size()>=2){
			// Index 0 becomes the tips page and index 1 the advice page, matching the positions
			// used in onClick and onPageSelected.
			Fragment tips = AuntHelpFragment.newInstance(mList.get(0).getCat_id());
			Fragment advice = AuntHelpFragment.newInstance(mList.get(1).getCat_id());
			fragments.add(tips);
			fragments.add(advice);

			fragmentAdapter = new HelpPagerAdapter(AuntHelpActivity.this);
			downPager.requestDisallowInterceptTouchEvent(false);
			fragmentAdapter.setFragmentList(fragments);
			downPager.setAdapter(fragmentAdapter);
			downPager.setCurrentItem(0);
			downPager.setOnPageChangeListener(this);
		}
	}

	/**获取助理分类数据*/
	private void doGetAuntCatData(){
		VolleyManager.getInstance().getSimple("http://api.example/api/aunt/helpcat/", new ResponseListener<String>(){
			@Override
			public void onResponse(String response) {
				if(!isFinishing()){
					if (!VolleyManager.getInstance().isEmptyResponse(response)) {
						List<AuntHelpCatEntity> data;
						Type type;
						Gson gson;
						// The whole response body is parsed as a JSON array; the TypeToken keeps
						// List<AuntHelpCatEntity> at runtime so Gson builds entity objects.
						type = new TypeToken<List<AuntHelpCatEntity>>(){}.getType();
						gson = new Gson();
						data = gson.fromJson(response,type);

						if (data != null &&!data.isEmpty()) {
							getSucessData(data);
						}
					}
				}
			}
		}, (ErrorListener) null,TAG);
	}


	class HelpPagerAdapter extends FragmentPagerAdapter{
		private List<Fragment> fragmentList = new ArrayList<Fragment>();
		private FragmentManager fragmentManager;

		public HelpPagerAdapter(FragmentActivity context){
			// The superclass gets the outer activity's manager and removals use the manager of the
			// passed context. Here both are the same, since the only caller passes
			// AuntHelpActivity.this.
			super(getSupportFragmentManager());
			fragmentManager  =context.getSupportFragmentManager();
			}
		@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}

			@Override
			public int getCount() {

				return fragmentList.size();
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE marks every current item as gone whenever notifyDataSetChanged
				// runs, so the pager instantiates its pages again from the current fragment list.
				return POSITION_NONE;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// 页面不销毁，保留fragment
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return (Fragment) super.instantiateItem(container, position);
			}

			public void setFragmentList(List<Fragment> newList) {

				// Before the lists are swapped, each fragment of the previous list is removed in
				// one transaction. commitAllowingStateLoss lets this run even after state was
				// saved, though that removal can then be lost on restore.
				if (fragmentList != null) {
					FragmentTransaction ft = fragmentManager.beginTransaction();
					for (Fragment f : fragmentList) {
						ft.remove(f);
					}
					ft.commitAllowingStateLoss();

				}

				// Stored by reference, not copied, so later changes to the caller's list show
				// through getItem and getCount.
				this.fragmentList = newList;
				notifyDataSetChanged();
			}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Only positions 0 and 1 are handled; background resource 0 clears the other side's
		// highlight.
		switch(arg0){
		case 0:
			leftView.setBackgroundResource(R.drawable.circle_soild_write_transparency);
			rightView.setBackgroundResource(0);
			break;
		case 1:
			rightView.setBackgroundResource(R.drawable.circle_soild_write_transparency);
			leftView.setBackgroundResource(0);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onClick(View v) {
		// Backgrounds are set here as well as in onPageSelected. This covers tapping the button of
		// the page already shown, which raises no selection event.
		switch (v.getId()){
		case R.id.tips_but:
			downPager.setCurrentItem(0);
			leftView.setBackgroundResource(R.drawable.circle_soild_write_transparency);
			rightView.setBackgroundResource(0);
			break;
		case R.id.advice_but:
			downPager.setCurrentItem(1);
			rightView.setBackgroundResource(R.drawable.circle_soild_write_transparency);
			leftView.setBackgroundResource(0);
			break;
		}
	}

}
