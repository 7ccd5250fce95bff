package com.android.pba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * ImageView whose option type says what it shows: 1 pager and guide banners (stretched to the
 * page), 2 content pictures (cropped to fill), 3 avatars (cropped and clipped to a circle).
 */
public class ImageView extends android.widget.ImageView {

	private int optionType;
	private final Path clipPath = new Path();

	public ImageView(Context context) {
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOptionType(int optionType) {
		this.optionType = optionType;
		switch (optionType) {
		case 1:
			setScaleType(ScaleType.FIT_XY);
			break;
		case 2:
		case 3:
			setScaleType(ScaleType.CENTER_CROP);
			break;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (optionType == 3 && getWidth() > 0 && getHeight() > 0) {
			clipPath.reset();
			clipPath.addCircle(getWidth() / 2f, getHeight() / 2f,
					Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
