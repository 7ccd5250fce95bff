/*
 * Draws a small filled white triangle pointing up, 10dp wide and 5dp tall, in the top-left corner
 * of the view, rebuilding its path on each onDraw.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.android.pba.util.ViewUtil;

/**
 * 白色小三角
 */
public class FutureTriangleView extends View {

	private Paint paint;
	private Path trianglePath;

	public FutureTriangleView(Context context) {
		super(context);
		initPaint();
	}

	public FutureTriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(ViewUtil.dpToPx(getContext(), 1.0F));

		trianglePath = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The single Path is reset and reused so nothing is allocated per draw; its base runs
		// along y = 5dp with the apex at (5dp, 0).
		trianglePath.reset();
		trianglePath.moveTo(0, ViewUtil.dpToPx(getContext(), 5.0F));
		trianglePath.lineTo(ViewUtil.dpToPx(getContext(), 5.0F), 0);
		trianglePath.lineTo(ViewUtil.dpToPx(getContext(), 10.0F), ViewUtil.dpToPx(getContext(), 5.0F));
		trianglePath.close();
		canvas.drawPath(trianglePath, paint);
	}
}
