/*
 * Shows a drop-down list of share categories below a given view and reports the picked category to
 * an optional listener. The constructor builds the popup and the adapter over a private copy of
 * the titles. notifyDataChanged refills that same list, and onItemClick closes the popup before
 * reporting the pick.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.pba.R;
import com.android.pba.adapter.UploadCategoryAdapter;
import com.android.pba.entity.ShareCategory;
import com.android.pba.logic.OnPupItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowView implements AdapterView.OnItemClickListener {

	private Context context;
	private PopupWindow mPopupWindow;
	private ListView mListView;
	/**
	 * The adapter holds this exact list, so it is refilled in place rather than replaced;
	 * assigning a new list would leave the adapter showing the old rows.
	 */
	private List<ShareCategory> category = new ArrayList<ShareCategory>();
	private OnPupItemClickListener listener;
	private UploadCategoryAdapter adapter;
	private View downView;

	public PopupWindowView(Context context, List<ShareCategory> titles,
			View downView, int width) {
		this.context = context;
		category.addAll(titles);
		this.downView = downView;
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.popupwindow_type_share, null);
		mListView = (ListView) view.findViewById(R.id.category);
		// The caller sets the width, and the height wraps the list.
		mPopupWindow = new PopupWindow(view, width,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		adapter = new UploadCategoryAdapter(this.context, category);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	public void setResultListener(OnPupItemClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (mPopupWindow != null) {
			mPopupWindow.showAsDropDown(downView);
		}
	}

	public void notifyDataChanged(List<ShareCategory> titles) {
		category.clear();
		category.addAll(titles);
		// An empty titles list leaves the drop-down with no rows.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		// The listener is optional; without one, a pick only closes the popup.
		if (listener != null)
			listener.onPupItemClick(category.get(position));
	}
}
