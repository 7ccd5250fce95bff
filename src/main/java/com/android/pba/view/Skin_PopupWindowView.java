/*
 * Shows QuesiontAdd2Entiy options in a dropdown PopupWindow anchored below a given view and
 * reports the tapped one. The constructor inflates the layout, builds the popup at the given width
 * and binds a SkinAdapter over its own list. show() opens the popup, and onItemClick closes it and
 * hands the chosen entity to the ResultListener.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.pba.R;
import com.android.pba.adapter.SkinAdapter;
import com.android.pba.entity.QuesiontAdd2Entiy;
import com.android.pba.logic.ResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 肤质popupwindow
 */
@SuppressWarnings("deprecation")
public class Skin_PopupWindowView implements OnItemClickListener {

	/**
	 * Backs the adapter. Entries are only appended, so onItemClick positions index straight into
	 * it.
	 */
	private List<QuesiontAdd2Entiy> category = new ArrayList<QuesiontAdd2Entiy>();

	private Context context;
	private View downView;
	private PopupWindow mPopupWindow;
	private ListView mListView;
	private ResultListener listener;
	private SkinAdapter adapter;

	public Skin_PopupWindowView(Context context,
			final List<QuesiontAdd2Entiy> category, View downView, int LayoutWidth) {
		this.context = context;
		// Copies the caller's entries, so later changes to the caller's list do not reach the
		// adapter.
		this.category.addAll(category);
		this.downView = downView;

		View convertView = LayoutInflater.from(this.context).inflate(
				R.layout.popupwindow_type_share, null);
		mListView = (ListView) convertView.findViewById(R.id.category);
		mPopupWindow = new PopupWindow(convertView, LayoutWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus, outside touches and a background together let a touch outside the popup or the
		// back key close it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		adapter = new SkinAdapter(this.context, this.category);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	public void setResultListener(ResultListener resultListener) {
		this.listener = resultListener;
	}

	public void show() {
		if (mPopupWindow != null) {
			mPopupWindow.showAsDropDown(downView);

		}
	}

	public void notifyDataChanged(List<QuesiontAdd2Entiy> category) {
		// Appends rather than replaces, so passing the full list again duplicates every entry.
		this.category.addAll(category);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The popup closes before the result is sent, and the listener is optional.
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
		if (listener != null)
			listener.onResult(category.get(position));
	}

}
