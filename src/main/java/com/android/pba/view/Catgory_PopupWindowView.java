/*
 * Drop-down list of question categories under an anchor view, labelled by each entity's getName().
 * Tapping a row closes the popup and passes the whole entity to the CategorySelectListener. The
 * names are built in the same order as the copied category list, so a row position indexes it
 * directly.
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
import com.android.pba.entity.QuesiontAdd3Entiy;
import com.android.pba.logic.CategorySelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题类别popupwindow
 */
@SuppressWarnings("deprecation")
public class Catgory_PopupWindowView implements OnItemClickListener {

	private List<QuesiontAdd3Entiy> category = new ArrayList<QuesiontAdd3Entiy>();

	private View downView;
	private PopupWindow mPopupWindow;
	private CategorySelectListener listener;

	public Catgory_PopupWindowView(Context context,
			final List<QuesiontAdd3Entiy> category, View downView, int LayoutWidth) {
		// Copies the elements so that positions stay aligned with the labels if the caller's list
		// changes.
		this.category.addAll(category);
		this.downView = downView;

		View convertView = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_type_share, null);
		ListView mListView = (ListView) convertView.findViewById(R.id.category);
		mPopupWindow = new PopupWindow(convertView, LayoutWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background is needed on older Android for outside taps and the back key to dismiss the
		// popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		List<String> names = new ArrayList<String>();
		for (QuesiontAdd3Entiy entiy : this.category) {
			// Labels follow list order, which is what lets onItemClick index category by position.
			names.add(entiy.getName());
		}
		mListView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, names));
		mListView.setOnItemClickListener(this);
	}

	public void setResultListener(CategorySelectListener resultListener) {
		this.listener = resultListener;
	}

	public void show() {
		if (mPopupWindow != null) {
			// Nothing is shown when the popup is missing.
			mPopupWindow.showAsDropDown(downView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
		if (listener != null)
			listener.onSelect(category.get(position));
	}

}
