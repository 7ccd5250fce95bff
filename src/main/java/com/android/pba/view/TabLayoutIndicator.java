/*
 * Builds one TextView tab per HotQuestionType inside a horizontal LinearLayout and marks the
 * selected tab by text colour. setHotQuestionTypes only stores the list, so the tabs appear when
 * notifyDataSetChanged rebuilds them, after the list is set. setCurrentItem recolours the tabs and
 * scrolls to centre the chosen one without calling the listener. A tap calls setCurrentItem and
 * then the listener.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.entity.HotQuestionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling row of question-category tabs (one per HotQuestionType, titled with its name). A tap
 * selects the tab and reports its position to the listener; setCurrentItem only moves the
 * selection, so two indicators can follow each other.
 */
public class TabLayoutIndicator extends HorizontalScrollView {

	private static final int SELECTED_COLOR = Color.rgb(0xff, 0x40, 0x6e);
	private static final int NORMAL_COLOR = Color.rgb(0x66, 0x66, 0x66);

	private final LinearLayout tabLayout;
	/**
	 * The list starts empty, so a rebuild before any set builds no tabs. It must not be null when
	 * notifyDataSetChanged runs, because size() is called on it.
	 */
	private List<HotQuestionType> hotQuestionTypes = new ArrayList<HotQuestionType>();
	/**
	 * Holds the selected tab index. An out-of-range value from setCurrentItem leaves every tab in
	 * the normal colour.
	 */
	private int currentItem;
	private OnTabReselectedListener listener;

	public TabLayoutIndicator(Context context) {
		this(context, null);
	}

	public TabLayoutIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setHotQuestionTypes(List<HotQuestionType> hotQuestionTypes) {
		this.hotQuestionTypes = hotQuestionTypes;
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Rebuilds the tabs from the categories set last.
	 */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < hotQuestionTypes.size(); i++) {
			// A final copy gives each click listener its own index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(hotQuestionTypes.get(i).getName());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position);
					if (listener != null) {
						listener.onTabReselected(position);
					}
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// The selection is kept across rebuilds while it is still in range. A selection of 5 with
		// 3 new categories resets to 0; an empty list also gives 0 with no tab to mark.
		if (currentItem >= hotQuestionTypes.size()) {
			currentItem = 0;
		}
		setCurrentItem(currentItem);
	}

	public void setCurrentItem(int position) {
		currentItem = position;
		// Every tab is recoloured, which clears the previous selection.
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			((TextView) tabLayout.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		final View tab = tabLayout.getChildAt(position);
		if (tab != null) {
			// The scroll is posted so it runs after layout, since freshly added tabs have no left
			// or width yet.
			post(new Runnable() {
				@Override
				public void run() {
					// This centres the tab. A tab at left 400 and 100 wide, in a view 360 wide,
					// scrolls to 400 - 130 = 270. smoothScrollTo clamps the result to the
					// scrollable range.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}
}
