/*
 * Drop-down list of ages shown under an anchor view, with each age labelled with "岁". Tapping a
 * row closes the popup and hands the matching Integer age to the PupItemClickListener. The labels
 * are built in the same order as the copied ages, so a row position indexes that list directly.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.pba.R;
import com.android.pba.logic.PupItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 年龄popupwindow
 */
@SuppressWarnings("deprecation")
public class Age_PopupWindowView implements OnItemClickListener {

	private List<Integer> ages = new ArrayList<Integer>();

	private View downView;
	private PopupWindow mPopupWindow;
	private PupItemClickListener listener;

	public Age_PopupWindowView(Context context, final List<Integer> ages,
			View downView, int LayoutWidth) {
		// Copies the elements so later changes to the caller's list cannot shift positions away
		// from the labels.
		this.ages.addAll(ages);
		this.downView = downView;

		View convertView = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_type_share, null);
		ListView mListView = (ListView) convertView.findViewById(R.id.category);
		// Width comes from the caller, and the height wraps the list.
		mPopupWindow = new PopupWindow(convertView, LayoutWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// On older Android a PopupWindow needs a background for outside taps and the back key to
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		List<String> names = new ArrayList<String>();
		for (Integer age : this.ages) {
			// For example, 25 is shown as "25岁".
			names.add(age + "岁");
		}
		mListView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, names));
		mListView.setOnItemClickListener(this);
	}

	public void setResultListener(PupItemClickListener resultListener) {
		this.listener = resultListener;
	}

	public void show() {
		if (mPopupWindow != null) {
			// Does nothing if there is no popup.
			mPopupWindow.showAsDropDown(downView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
		if (listener != null)
			listener.onPupItemClick(ages.get(position));
	}

}
