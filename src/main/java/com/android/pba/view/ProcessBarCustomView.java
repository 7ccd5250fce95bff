package com.android.pba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Task progress bar: a rounded grey track filled to progress / total, with "progress/total"
 * written on it.
 */
public class ProcessBarCustomView extends View {

	private static final int TRACK_COLOR = Color.rgb(0xe5, 0xe5, 0xe5);
	private static final int FILL_COLOR = Color.rgb(0xff, 0x40, 0x6e);

	private int progress;
	private int total;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ProcessBarCustomView(Context context) {
		this(context, null);
	}

	public ProcessBarCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
				context.getResources().getDisplayMetrics()));
	}

	public void setProgress(int progress, int total) {
		this.progress = Math.max(0, progress);
		this.total = Math.max(0, total);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		paint.setColor(TRACK_COLOR);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (total > 0 && progress > 0) {
			rect.right = getWidth() * Math.min(1f, (float) progress / total);
			paint.setColor(FILL_COLOR);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
		paint.setColor(Color.DKGRAY);
		float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
		canvas.drawText(progress + "/" + total, getWidth() / 2f, y, paint);
	}
}
