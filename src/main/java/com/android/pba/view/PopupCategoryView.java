/*
 * Drop-down popup that lists ShareCategory entries in a grid below an anchor view. A tap dismisses
 * the popup and passes the chosen category to the result listener. The grid adapter and the tap
 * handler use the same internal list, so a position always maps to the entry it shows.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.android.pba.R;
import com.android.pba.adapter.UploadCategoryAdapter;
import com.android.pba.entity.ShareCategory;
import com.android.pba.logic.OnPupItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PopupCategoryView implements OnItemClickListener {
	private Context context;
	private GridView mGridView;
	private PopupWindow mPopupWindow;
	private List<ShareCategory> category = new ArrayList<ShareCategory>();
	private UploadCategoryAdapter adapter;
	private View downView;
	private OnPupItemClickListener listener;

	public PopupCategoryView(Context context, List<ShareCategory> category,
			View downView, int width) {
		this.context = context;
		// Copies the entries into its own list, so later edits to the caller's list aren't seen.
		this.category.addAll(category);
		this.downView = downView;
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.popupwindow_category, null);
		// An alpha of 225 out of 255 leaves the popup background slightly translucent.
		view.findViewById(R.id.popupwindow).getBackground().setAlpha(225);
		mGridView = (GridView) view.findViewById(R.id.category);
		mPopupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// The background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		adapter = new UploadCategoryAdapter(this.context, this.category);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
	}

	public void setResultListener(OnPupItemClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (mPopupWindow != null) {
			mPopupWindow.showAsDropDown(downView);
		}
	}

	/**
	 * Appends rather than replaces, so passing entries already shown lists them twice.
	 */
	public void notifyDataChanged(List<ShareCategory> category) {
		this.category.addAll(category);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Dismisses first, then reports the category at the tapped position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if (listener != null) {
			listener.onPupItemClick(category.get(position));
		}
	}

}
