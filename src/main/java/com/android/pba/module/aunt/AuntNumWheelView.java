package com.android.pba.module.aunt;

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

import com.android.pba.wheelview.NumericWheelAdapter2;
import com.android.pba.wheelview.WheelView;

/**
 * Number wheel at the bottom of the screen for the period settings: type 1 the period length
 * (3 to 15 days), type 2 the cycle length (21 to 45 days). "确定" hands the chosen number and the
 * type to the listener.
 */
public class AuntNumWheelView {

	private static final int DAY_MIN = 3;
	private static final int DAY_MAX = 15;
	private static final int CYCLE_MIN = 21;
	private static final int CYCLE_MAX = 45;

	private final PopupWindow popupWindow;
	private final WheelView wheelView;
	private int type = 1;
	private AuntNumWheelListener listener;

	public AuntNumWheelView(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView sure = new TextView(context);
		sure.setText("确定");
		sure.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		sure.setPadding(padding, padding, padding, padding);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (listener != null) {
					listener.genderIs(wheelView.getAdapter().getItem(wheelView.getCurrentItem()), type);
				}
			}
		});
		root.addView(sure, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		wheelView = new WheelView(context);
		wheelView.setVisibleItems(5);
		wheelView.setLabel("天");
		root.addView(wheelView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		popupWindow = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		show();
	}

	public void setListener(AuntNumWheelListener listener) {
		this.listener = listener;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Fills the wheel with the numbers of the current type.
	 */
	public void show() {
		if (type == 2) {
			wheelView.setAdapter(new NumericWheelAdapter2(CYCLE_MIN, CYCLE_MAX));
		} else {
			wheelView.setAdapter(new NumericWheelAdapter2(DAY_MIN, DAY_MAX));
		}
	}

	public void showAt(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Index of the number to show: the number less the type's smallest value.
	 */
	public void setCurrentValue(int index) {
		wheelView.setCurrentItem(index);
	}

	public interface AuntNumWheelListener {
		void genderIs(String value, int type);
	}
}
