/*
 * Draws a skin-check header gauge made of three filled concentric circles, four white quarter arcs
 * on the innermost circle, and a bitmap marker placed on that inner circle at an angle taken from
 * the progress value. onDraw first squares the drawing area to its smaller side. It then calls the
 * draw methods in a fixed order, so each layer paints over the one before. All of them reuse one
 * RectF and read the size fields that onDraw has just set, and the whole figure is shifted right
 * by outCircleLeft.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;

/**
 * 皮肤检查 - 头部圆环 
 */
public class SkinCircleProgressBar extends View {

	private Context context;

	// 最大进度
    private int maxProgress = 180;

    /**
     * Default -45 of 180 maps to about -90 degrees, which on a y-down canvas puts the marker at
     * the top of the inner circle.
     */
    private int progress = -45;

    private int ringPadding = 4;
    // 三个圆之间的距离
    private int circleRingWidth = 60;

    // 整体左边距
    private int outCircleLeft = 50;

    // 外圆的颜色
    private int outCircleColor = 0xff1E79CA;
    // 内圆的颜色
    private int insideCircleColor = 0xff2C8ED4;
    // 中间圆的颜色
    private int middleCircleColor = 0xff1A80CB;

    /**
     * Shared bounds, rewritten by every draw method before use, so no method may rely on what
     * another left in it.
     */
    RectF rect;

    Paint circlePaint;
    /**
     * Only arcPaint is set to stroke with anti-aliasing; circlePaint keeps the Paint defaults and
     * fills.
     */
    Paint arcPaint;

    public SkinCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        rect = new RectF();
        circlePaint = new Paint();
        arcPaint = new Paint();

        // The bitmap is decoded once here, before the first draw, because onDraw and
        // drawProgressIcon read it.
        loadIcon();

    }

    private Bitmap icon;

    public void loadIcon() {
        icon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.skin_test_run_icon);
    }

    private int viewWidth;
    private int viewHeight;
    private int iconWidth;
    private int radius;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is re-read on every draw, so a layout change needs no extra call.
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();

        if (icon != null) {
            // With no bitmap, iconWidth keeps its previous value, which starts at 0.
            iconWidth = icon.getWidth();
        }
        // Forces a square so the circles stay round: a 400 by 500 view becomes 400 by 400, and the
        // spare space lies below or to the right.
        if (viewWidth != viewHeight) {
            viewWidth = Math.min(viewWidth, viewHeight);
            viewHeight = viewWidth;
        }

        radius = viewWidth > viewHeight ? viewHeight / 2 : viewWidth / 2;

        // draw 外圆
        drawOuterCircle(canvas);

        // draw 中间圆
        drawMiddleCircle(canvas);

        // draw 内圆
        drawInsideCircle(canvas);

        // draw 弧线
        drawRingArcs(canvas);

        // draw 图标
        drawProgressIcon(canvas);


    }
    /**
     * 画外圆
     * @param canvas
     */
    private void drawOuterCircle(Canvas canvas) {
        // Spans the whole square shifted by outCircleLeft; in the 400 example that is x 50 to 450
        // and y 0 to 400.
        rect.left = outCircleLeft;
        rect.top = 0;
        rect.right = viewWidth + outCircleLeft;
        rect.bottom = viewHeight;

        circlePaint.setColor(outCircleColor);
        canvas.drawOval(rect, circlePaint);
    }
    /**
     * 画中圆
     * @param canvas
     */
    private void drawMiddleCircle(Canvas canvas) {
        // Inset by circleRingWidth - 20 on every side, which is 40 with the default 60, giving a
        // 320-wide circle in a 400 square.
        rect.left = outCircleLeft + circleRingWidth - 20;
        rect.top = circleRingWidth - 20;
        rect.right = viewWidth - (circleRingWidth - 20) + outCircleLeft;
        rect.bottom = viewHeight - (circleRingWidth - 20);

        circlePaint.setColor(middleCircleColor);
        canvas.drawOval(rect, circlePaint);
    }
    /**
     * 画内圆
     * @param canvas
     */
    private void drawInsideCircle(Canvas canvas) {
    	// Inset by twice circleRingWidth, 120 by default, leaving a 160-wide circle in a 400
    	// square; a ring width of a quarter of the side or more leaves an empty or inverted rect.
    	rect.left = outCircleLeft + circleRingWidth * 2;
    	rect.top = circleRingWidth * 2;
    	rect.right = viewWidth - circleRingWidth * 2 + outCircleLeft;
    	rect.bottom = viewHeight - circleRingWidth * 2;

    	circlePaint.setColor(insideCircleColor);
    	canvas.drawOval(rect, circlePaint);
    }
    /**
     * 画内圆上的四段白色弧线
     * @param canvas
     */
    private void drawRingArcs(Canvas canvas) {
    	rect.left = outCircleLeft + circleRingWidth * 2;
    	rect.top = circleRingWidth * 2;
    	rect.right = viewWidth - circleRingWidth * 2 + outCircleLeft;
    	rect.bottom = viewHeight - circleRingWidth * 2;

        // Stroke style is what keeps these as outlines; with the fill default, each drawArc would
        // fill the region between its arc and its chord.
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(5);

    	arcPaint.setColor(0xffffffff);
    	// Four 90-degree sweeps starting at 0, 90, 180 and 270 degrees, measured clockwise from 3
    	// o'clock, together close the full circle.
    	canvas.drawArc(rect, 0, 90, false, arcPaint);

    	arcPaint.setColor(0xffffffff);
    	canvas.drawArc(rect, 90, 90, false, arcPaint);

    	arcPaint.setColor(0xffffffff);
    	canvas.drawArc(rect, 180, 90, false, arcPaint);

    	arcPaint.setColor(0xffffffff);
    	canvas.drawArc(rect, 270, 90, false, arcPaint);


    }

    private float thumbX;
    private float thumbY;
    // 按当前进度在内圆上画图标
    private void drawProgressIcon(Canvas canvas) {

    	int teseInt = UIApplication.ScreenHeight;
        int timeGap = 0;
    	if (UIApplication.ScreenHeight == 1800) {
    		int screenWidth = UIApplication.ScreenWidth;
    	}
        viewHeight += timeGap;

        // The marker centre lies on the inner circle's edge at radius half the side minus twice
        // the ring width. The angle is progress/maxProgress of 360 degrees, turned into radians by
        // 3.14/180: for a 400 square with the defaults, radius 80 at about -90 degrees gives
        // roughly (200, 120).
        thumbX = (float) (viewWidth / 2 + ((viewWidth / 2) - circleRingWidth * 2) * Math.cos((float) progress / maxProgress * 360 * 3.14 / 180));
        thumbY = (float) (viewHeight / 2 + ((viewWidth / 2) - circleRingWidth * 2) * Math.sin((float) progress / maxProgress * 360 * 3.14 / 180));

        // Adds the same outCircleLeft shift as the circles, and subtracts half the icon width on
        // both axes so the bitmap is centred on the point.
        thumbX = thumbX - iconWidth / 2 + outCircleLeft;
        thumbY = thumbY - iconWidth / 2;

        canvas.drawBitmap(icon, thumbX, thumbY, null);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // The new maximum is used from the next draw, which this setter does not request.
        this.maxProgress = maxProgress;
    }

    /**
     * invalidate must be called on the UI thread; other threads use setProgressNotInUiThread,
     * whose postInvalidate schedules the redraw there.
     */
    public void setProgress(int progress) {
    	this.progress = progress;
        invalidate();
    }

    public void setProgressNotInUiThread(int progress) {
    	this.progress = progress;
        postInvalidate();
    }

    public int getInsideCircleColor() {
        return insideCircleColor;
    }

    public void setInsideCircleColor(int insideCircleColor) {
        this.insideCircleColor = insideCircleColor;
        invalidate();
    }

    public int getOutCircleColor() {
        return outCircleColor;
    }

    public void setOutCircleColor(int outCircleColor) {
        this.outCircleColor = outCircleColor;
        invalidate();
    }

    public int getMiddleCircleColor() {
        return middleCircleColor;
    }

    public void setMiddleCircleColor(int middleCircleColor) {
        this.middleCircleColor = middleCircleColor;
        invalidate();
    }

    public int getCircleRingWidth() {
        return circleRingWidth;
    }

    public void setCircleRingWidth(int circleRingWidth) {
        this.circleRingWidth = circleRingWidth;
        invalidate();
    }

    public int getOutCircleLeft() {
        return outCircleLeft;
    }

    public void setOutCircleLeft(int outCircleLeft) {
        // Unlike the colour setters, this requests no redraw, so the shift appears on the next
        // draw.
        this.outCircleLeft = outCircleLeft;
    }


}
