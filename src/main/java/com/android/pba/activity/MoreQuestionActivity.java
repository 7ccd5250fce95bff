/*
 * Shows question categories as swipeable tabs, one page per category. onCreate binds the views and
 * starts the category request, and tapping the error view repeats that request. A non-empty reply
 * is parsed into mHotQuestionTypes, setFragment builds one MoreQuestionFragment per entry into
 * mFragments, and both lists are handed to the adapter and the tab indicator. Page i therefore
 * uses fragment i and category i, so the two lists must always be rebuilt together and in the same
 * order.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.entity.HotQuestionType;
import com.android.pba.fragment.MoreQuestionFragment;
import com.android.pba.view.BlankView;
import com.android.pba.view.TabPageIndicator;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多问题
 */
public class MoreQuestionActivity extends BaseFragmentActivity implements OnClickListener{

	private ViewPager mViewPager;
	/**
	 * Page fragments, rebuilt from mHotQuestionTypes on every successful load; the adapter reads
	 * count and items from here.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private QuestionPagerAdapter mQuestionAdapter;
	private TabPageIndicator mIndicator;

	private BlankView mBlankView;
	private LinearLayout mLoadLayout;
	/**
	 * Category list, in the same order as mFragments; it supplies the tab titles and the ids
	 * passed to the fragments.
	 */
	private List<HotQuestionType> mHotQuestionTypes=new ArrayList<HotQuestionType>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_question);
		initView();
		getQuestionType();
	}

	private void initView() {
		TextView headTitle = (TextView) findViewById(R.id.header_name);
		headTitle.setText("更多问题");
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);
		
		mBlankView=(BlankView) findViewById(R.id.bv_beaty);
		mBlankView.setTipText("抱歉，出现错误了哦！");
		mBlankView.setActionText("请点此刷新");
		mBlankView.setOnBtnClickListener(listener);
		mBlankView.setOnActionClickListener(listener);
		mLoadLayout=(LinearLayout) findViewById(R.id.loading_layout);
		mViewPager = (ViewPager) findViewById(R.id.vp_question_beauty);
		mIndicator= (TabPageIndicator) findViewById(R.id.indicator_beauty);

		// Keeps one page on each side of the current page alive while swiping.
		mViewPager.setOffscreenPageLimit(1);
		mQuestionAdapter = new QuestionPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mQuestionAdapter);
		mIndicator.setFragmentType(3);
		mIndicator.setViewPager(mViewPager);
	}
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Shared by the blank view's button and its action text, so either one re-sends the category
	 * request.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			getQuestionType();
		}
	};

	/**
	 * 页卡适配器
	 */
	class QuestionPagerAdapter extends FragmentPagerAdapter {
		public QuestionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager treat every page as changed after
			// notifyDataSetChanged, so a reload replaces the old pages.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Reads the title by position, which needs mHotQuestionTypes to be at least as long as
			// mFragments; setFragment keeps them equal in length.
			return mHotQuestionTypes.get(position).getName();
		}
	}
	//获取问题分类
	private void getQuestionType() {
		VolleyManager.getInstance().getSimple("http://app.makeup.example/api/qa/getcategory/", new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// The reply can arrive after the screen has started closing; the views are then
				// left alone.
				if (!isFinishing()) {
					mLoadLayout.setVisibility(View.GONE);
					boolean isSuccess=VolleyManager.getInstance().isEmptyResponse(response);
					// isEmptyResponse returning true means there is nothing to show, so the empty
					// tip appears and the existing pages stay as they were.
					if (isSuccess){
						mBlankView.setTipText("获取数据为空");
						mBlankView.setVisibility(View.VISIBLE);
					}else{
						mLoadLayout.setVisibility(View.GONE);
						mBlankView.setVisibility(View.GONE);
						
						// The anonymous TypeToken subclass keeps the generic List<HotQuestionType>
						// type, which Gson needs to build typed elements.
						java.lang.reflect.Type type = new TypeToken<List<HotQuestionType>>(){}.getType();
						List<HotQuestionType> objs = new Gson().fromJson(response, type);
						// The list must be refilled before setFragment, because setFragment
						// creates the fragments from it.
						mHotQuestionTypes.clear();
						mHotQuestionTypes.addAll(objs);
						setFragment();
						mIndicator.setHotQuestionTypes(mHotQuestionTypes);
						mIndicator.setFragments(mFragments);
						// Both the adapter and the indicator are notified so that the pages and
						// the tabs show the new categories.
						mQuestionAdapter.notifyDataSetChanged();
						mIndicator.notifyDataSetChanged();
					}

				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (!isFinishing()) {
					mLoadLayout.setVisibility(View.GONE);
					mBlankView.setVisibility(View.VISIBLE);
					String errMsg="获取数据失败";
					// The server's message replaces the default text only when it is non-empty.
					if (!TextUtils.isEmpty(error.getErrMsg())){
						errMsg=error.getErrMsg();
					}
					mBlankView.setTipText(errMsg);
					mBlankView.setVisibility(View.VISIBLE);
				}
			}
		}, TAG);
	}
	
	private void setFragment(){
		mFragments.clear();
		for (int i=0;i<mHotQuestionTypes.size();i++){
			// Each fragment is created with only its category id and loads its own questions.
			MoreQuestionFragment mAllFragment  = MoreQuestionFragment.newInstance(mHotQuestionTypes.get(i).getId());
			mFragments.add(mAllFragment);
		}
	}
}
