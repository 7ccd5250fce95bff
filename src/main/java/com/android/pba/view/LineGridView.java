/*
 * Draws divider lines over a grid after its children are drawn, with a paint whose width and color
 * come from XML attributes or the field defaults. Each cell gets a right-hand line unless it is in
 * the last column, and a bottom line unless it is in the last row, so the lines separate cells
 * rather than outlining the grid. When the last row is short, extra vertical lines continue to the
 * right of the final cell.
 */
package com.android.pba.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.pba.R;

/**
 * 带分割线的GridView
 */
public class LineGridView extends UnScrollGridView {

	private Paint linePaint; // 绘制线的Paint
	/**
	 * In pixels; an XML dimension replaces it after truncation to int.
	 */
	private int lineSpacing = 2; // 分割线宽度，单位像素
	private int lineColor = 0xfff8f8f8; // 分割线的颜色值
	
	public LineGridView(Context context) {
		super(context);
		initPaint(context, null);
	}
	
	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context, attrs);
	}
	
	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint(context, attrs);		
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint(Context context, AttributeSet attrs) {
		
		// 自定义属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
			R.styleable.LineGridView);
		// 读取属性，未设置时使用默认值
		lineSpacing = (int) typedArray.getDimension(
				0, lineSpacing);
		lineColor = typedArray.getColor(
				1, lineColor);
		typedArray.recycle();
		
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(lineSpacing);
		// 设置颜色
		linePaint.setColor(lineColor);
	}

	/**
	 * 重写dispatchDraw，自动绘制水平和垂直分割线
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int numColumns = this.getNumColumns(); // 获得列的个数
		// -1 is GridView's auto-fit value; with it or 0 no divider position can be computed, so
		// only the children are drawn.
		if (numColumns == -1 || numColumns == 0) {
			return;
		}
		int childCount = getChildCount(); // 子View的个数
		int rowCount = 0; // 行数
		// Rows round up: 7 children in 3 columns give 3 rows, so indices below 6 lie above the
		// last row.
		if (childCount % numColumns == 0) {
			rowCount = childCount / numColumns;
		} else {
			rowCount = childCount / numColumns + 1;
		}
		for (int index = 0; index < childCount; index++) {
			View cellView = getChildAt(index);
			if ((index + 1) % numColumns == 0) {
				// 绘制非最后一行的水平分割线
				if (index < (rowCount - 1) * numColumns) {
					canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
							cellView.getRight(), cellView.getBottom(),
							linePaint);
				}
			} else if ((index + 1) > (childCount - (childCount % numColumns))) {
				// A cell in a short last row gets only its right-hand line; with 7 children in 3
				// columns that is index 6, since 7 > 7 - 1.
				canvas.drawLine(cellView.getRight(), cellView.getTop(),
						cellView.getRight(), cellView.getBottom(), linePaint);
			} else {
				// 绘制垂直分割线
				canvas.drawLine(cellView.getRight(), cellView.getTop(),
						cellView.getRight(), cellView.getBottom(), linePaint);
				if (index < (rowCount - 1) * numColumns) {
					canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
							cellView.getRight(), cellView.getBottom(),
							linePaint);
				}
			}
		}
		
		// 当最后一行不满时（比如共7个item，列数为3）
		// 额外绘制列数减去item数除以列数的余数（3-1=2）列
		if (childCount % numColumns != 0) {
			// 垂直分割线
			for (int a = 0; a < numColumns - (childCount % numColumns); a++) {
				// Each extra line is a whole cell width further right of the last child's right
				// edge; at a = 0 it falls on the line already drawn for that child.
				View cellView = getChildAt(childCount - 1);
				canvas.drawLine(cellView.getRight() + cellView.getWidth() * a,
						cellView.getTop(), cellView.getRight() + cellView.getWidth() * a,
						cellView.getBottom(), linePaint);
			}
		}
	}
}
