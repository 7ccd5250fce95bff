/*
 * Builds a small horizontal menu in code with a dark translucent background and a delete entry. It
 * shows the menu centred just above an anchor view. Callers reach the entries through
 * getContentView() or getOperateLayout(), and dismiss() closes the menu.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pba.R;

/**
 * Small operation menu shown above a long-pressed item: a "删除" entry (R.id.txt_delte) in an
 * operation row that callers may hide or add their own entries to.
 */
public class BriefPopup {

	private final PopupWindow popupWindow;
	private final LinearLayout operateLayout;

	public BriefPopup(Context context) {
		// 10dp of side padding and half that vertically; at density 2 that is 20px and 10px.
		int padding = dp(context, 10);
		operateLayout = new LinearLayout(context);
		operateLayout.setOrientation(LinearLayout.HORIZONTAL);
		operateLayout.setBackgroundColor(Color.argb(0xdd, 0x33, 0x33, 0x33));
		operateLayout.setPadding(padding, padding / 2, padding, padding / 2);

		TextView deleteView = new TextView(context);
		// The id lets callers find the entry with getContentView().findViewById(R.id.txt_delte)
		// and attach a click handler.
		deleteView.setId(R.id.txt_delte);
		deleteView.setText("删除");
		deleteView.setTextColor(Color.WHITE);
		deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		deleteView.setGravity(Gravity.CENTER);
		deleteView.setPadding(padding, padding / 2, padding, padding / 2);
		operateLayout.addView(deleteView);

		// Focusable, so with the transparent background set below, the back key and outside taps
		// close it.
		popupWindow = new PopupWindow(operateLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
	}

	private static int dp(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public View getContentView() {
		return popupWindow.getContentView();
	}

	public LinearLayout getOperateLayout() {
		return operateLayout;
	}

	/**
	 * Shows the menu centred above the anchor.
	 */
	public void show(View anchor) {
		View content = popupWindow.getContentView();
		// The content has not been laid out yet, so it is measured at its natural size to get the
		// width and height used below.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Example: an anchor at x=100 that is 300 wide, with content 120 wide, gives x = 100 + 90
		// = 190.
		int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
		int y = location[1] - content.getMeasuredHeight();
		// y is clamped to 0, so for an anchor near the top the menu stays on screen and overlaps
		// the anchor.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, Math.max(0, y));
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
