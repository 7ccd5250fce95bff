package com.android.pba.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.pba.entity.HotQuestionType;

import java.util.List;

/**
 * The library's tab strip (tabs from the pager adapter's page titles) that also knows the pager's
 * fragments: when a page is selected, the list shown by that page is handed to the ScrollTopView
 * above the pager, so that view scrolls with the list of the visible page.
 */
public class TabPageIndicator extends com.viewpagerindicator.TabPageIndicator implements PageIndicator {

	private List<? extends Fragment> fragments;
	private ScrollTopView scrollTopView;
	private int fragmentType;
	private List<HotQuestionType> hotQuestionTypes;

	public TabPageIndicator(Context context) {
		super(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFragments(List<? extends Fragment> fragments) {
		this.fragments = fragments;
	}

	public void setScrollTopView(ScrollTopView scrollTopView) {
		this.scrollTopView = scrollTopView;
	}

	/**
	 * Kind of the pages (3: question lists), kept with the pages.
	 */
	public void setFragmentType(int fragmentType) {
		this.fragmentType = fragmentType;
	}

	/**
	 * Question categories of the pages, one per page, in page order.
	 */
	public void setHotQuestionTypes(List<HotQuestionType> hotQuestionTypes) {
		this.hotQuestionTypes = hotQuestionTypes;
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		if (scrollTopView != null && fragments != null && position >= 0 && position < fragments.size()) {
			ListView listView = findListView(fragments.get(position).getView());
			if (listView != null) {
				scrollTopView.setmListView(listView);
			}
		}
	}

	private static ListView findListView(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findListView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
