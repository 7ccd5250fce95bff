/*
 * Full-screen popup that moves a share to another category. Its grid is built from the
 * application-wide UIApplication.shareCategorys list. Tapping a category sends a GET request with
 * share_id and category_id. On success the popup dismisses and broadcasts "com.action.manage" with
 * tag "manager_operation"; on error it logs and dismisses. The cancel view only dismisses.
 */
package com.android.pba.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.ShareCategoryGridViewAdapter;
import com.android.pba.entity.ShareCategory;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更换分享分类 popupwindow
 *
 */
public class PopupManagerChangeCategoryView implements OnClickListener, OnItemClickListener {

	private Context mContext;
	private PopupWindow mPopupWindow;
	private GridView mGridView;
	private ShareCategoryGridViewAdapter gridViewAdapter;
	private List<ShareCategory> gridViewCategoriesList;
	/**
	 * The share being moved, sent as share_id.
	 */
	private String srcShareId;
	private View cancelView;

	public PopupManagerChangeCategoryView(Context context,String shareId) {
		mContext = context;
		 srcShareId =shareId;
		View menuView = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_shareinfo_manager_change_category, null);
		// The fourth argument true makes the popup focusable, and it covers the whole window.
		mPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mGridView = (GridView) menuView.findViewById(R.id.ungridview_type);
		// Held by reference, so the adapter and onItemClick index the same shared list.
		gridViewCategoriesList = UIApplication.shareCategorys;
		gridViewAdapter = new ShareCategoryGridViewAdapter(mContext,
				gridViewCategoriesList);
		mGridView.setAdapter(gridViewAdapter);
		mGridView.setOnItemClickListener(this);
		cancelView = menuView.findViewById(R.id.txt_cancel);
		cancelView.setOnClickListener(this);
	}

	/**
	 * Centers the popup in the window of the given view.
	 */
	public void show(View siblingScreen) {
		mPopupWindow.showAtLocation(siblingScreen, Gravity.CENTER, 0, 0);

	}

	/**
	 * Registered only on the cancel view, so any click here closes the popup.
	 */
	@Override
	public void onClick(View v) {
		mPopupWindow.dismiss();

	}

	/**
	 * Builds the request from the stored share id and the category at the tapped position. The
	 * popup stays open until the response or the error arrives.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 更换分享分类
		Map<String, String> params = new HashMap<String, String>();
		params.put("share_id", srcShareId);
		params.put("category_id",
				gridViewCategoriesList.get(position).getCategory_id());
		VolleyManager.getInstance().getWithParams(
				"http://app.service.example/api/share/changesharecategory/",
				params,new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// Success: closes the popup, then broadcasts the manage action so
						// receivers can react to the change.
						mPopupWindow.dismiss();
						Intent intent = new Intent(
								"com.action.manage");
						intent.putExtra("tag",
								"manager_operation");
						mContext.sendBroadcast(intent);

					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						Logger.logDebug(
								"dev",
								"SHARE_SHARE_CHANGE_CATEGORY - error");
						// Failure: only logs and closes; the user is not told anything.
						mPopupWindow.dismiss();

					}
				}, null);

	}

}
