/*
 * A list view whose height limit is replaced at measure time, so it can take the full height of
 * its content inside a scrolling parent.
 */
package com.android.pba.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 测量时高度几乎不受限制的listview，嵌套时可完整展开显示
 */
public class UnsWaterListView extends WaterFallListView {

	public UnsWaterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UnsWaterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size field of a MeasureSpec holds 30 bits; MAX_VALUE shifted right by 2 fits in them
		// without spilling into the mode bits.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
