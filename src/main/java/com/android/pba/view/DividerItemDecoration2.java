/*
 * Draws separators between RecyclerView items, using the theme's list divider drawable and, when a
 * height and colour are given, a filled rectangle painted over it. getItemOffsets reserves space
 * below each child, and onDraw paints into that gap after layout. onDraw picks the row routine or
 * the column routine by the orientation fixed at construction.
 */
package com.android.pba.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration{
	/**
	 * Theme attribute looked up once per instance; index 0 of the TypedArray matches this single
	 * entry.
	 */
	private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
	private Drawable divider;
	private int orientation;
	private Paint paint;
	/**
	 * Gap in pixels reserved by getItemOffsets and used as the stripe thickness; it is 2 unless
	 * the four-argument constructor sets it.
	 */
	private int dividerHeight = 2;//默认的分割线高度

	public DividerItemDecoration2(Context context, int orientation) {
		// Only the two LinearLayoutManager constants are accepted; any other value throws before
		// any field is set.
		if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL){
			throw new IllegalArgumentException("请输入正确的参数！");
		}
		this.orientation = orientation;
		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		// May be null when the theme has no list divider, in which case the draw loops skip it.
		// The TypedArray must be recycled once read.
		divider = a.getDrawable(0);
		a.recycle();
	}
	
	//设置分割线的尺寸和颜色
	public DividerItemDecoration2(Context context, int orientation, int dividerHeight, int dividerColor){
		this(context,orientation);
		this.dividerHeight = dividerHeight;
		// The Paint exists only through this constructor, so the two-argument path draws the theme
		// drawable alone.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(dividerColor);
		paint.setStyle(Paint.Style.FILL);
		
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Replaces whatever the superclass wrote: every item, in either orientation, gets
		// dividerHeight of extra space under it and none on the other sides.
		outRect.set(0, 0, 0, dividerHeight);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
		if (orientation == LinearLayoutManager.VERTICAL){
			drawVertical(c,parent);
		}else{
			drawHorizontal(c,parent);
		}
	}
	
	private void drawVertical(Canvas c,RecyclerView parent){
		final int left = parent.getPaddingLeft();
		final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++){
			final View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
			// The stripe starts just below the child's margin box; for example bottom 300,
			// bottomMargin 4 and height 2 give top 304 and bottom 306, spanning the padded width.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + dividerHeight;
			if (divider != null){
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
			if (paint != null){
				c.drawRect(left, top, right, bottom,paint);
			}
		}
	}
	
	private void drawHorizontal(Canvas c,RecyclerView parent){
		final int top = parent.getPaddingTop();
		final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++){
			final View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
			// Same as the vertical case turned sideways: the stripe sits to the right of the
			// child's margin and spans the padded height.
			final int left = child.getRight() + params.rightMargin;
			final int right = left + dividerHeight;
			if (divider != null){
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
			if (paint != null){
				c.drawRect(left, top, right, bottom,paint);
			}
		}
	}
}
