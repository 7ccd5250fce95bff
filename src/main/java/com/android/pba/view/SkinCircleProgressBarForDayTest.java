/*
 * Draws the daily-test header gauge: a filled outer circle, a second circle inset by
 * circleRingWidth, four white quarter arcs on the second circle's edge, and a bitmap marker on
 * that same edge at an angle taken from the progress value. onDraw squares the area to its smaller
 * side, then draws the layers in order through one reused RectF, so later layers cover earlier
 * ones. With the default ring width of 1, the second circle leaves only a one-pixel rim of the
 * outer one.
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
 * 每日测肤 - 头部圆环 
 */
public class SkinCircleProgressBarForDayTest extends View {

	private Context context;

	// 最大进度
    private int maxProgress = 180;

    /**
     * Default -45 of 180 maps to about -90 degrees, which places the marker at the top of the
     * ring.
     */
    private int progress = -45;

    private int ringPadding = 4;
    // 三个圆之间的距离
    private int circleRingWidth = 1;

    // 整体左边距
    private int outCircleLeft = 50;

    // 外圆的颜色
    private int outCircleColor = 0xff1E79CA;
    // 内圆的颜色
    private int insideCircleColor = 0xff2C8ED4;
    // 中间圆的颜色
    private int middleCircleColor = 0xff1A80CB;

    /**
     * Shared bounds, rewritten by every draw method before use.
     */
    RectF rect;

    Paint circlePaint;
    Paint arcPaint;

    public SkinCircleProgressBarForDayTest(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        rect = new RectF();
        circlePaint = new Paint();
        arcPaint = new Paint();

        // Decoded here because the first onDraw already reads the bitmap's width.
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
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();

        // Read without a check, so loadIcon must have produced a bitmap before the first draw.
        iconWidth = icon.getWidth();
        // Squares the area to the smaller side, so a 300 by 420 view is drawn as 300 by 300.
        if (viewWidth != viewHeight) {
            viewWidth = Math.min(viewWidth, viewHeight);
            viewHeight = viewWidth;
        }

        radius = viewWidth > viewHeight ? viewHeight / 2 : viewWidth / 2;

        // draw 外圆
        drawOuterCircle(canvas);

        // draw 中间圆
        drawMiddleCircle(canvas);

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
        // Inset by circleRingWidth on each side; with the default 1 in a 300 square, it spans x 51
        // to 349 and y 1 to 299.
        rect.left = outCircleLeft + circleRingWidth;
        rect.top = circleRingWidth;
        rect.right = viewWidth - circleRingWidth + outCircleLeft;
        rect.bottom = viewHeight - circleRingWidth;

        circlePaint.setColor(middleCircleColor);
        canvas.drawOval(rect, circlePaint);
    }
    /**
     * 画中圆上的四段白色弧线
     * @param canvas
     */
    private void drawRingArcs(Canvas canvas) {
    	// Same bounds as the middle circle, so the arcs trace its edge.
    	rect.left = circleRingWidth + outCircleLeft;
    	rect.top = circleRingWidth;
    	rect.right = viewWidth - circleRingWidth + outCircleLeft;
    	rect.bottom = viewHeight - circleRingWidth;

        // Stroke style keeps the arcs as outlines instead of filled segments.
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(5);

    	arcPaint.setColor(0xffffffff);
    	// Four 90-degree sweeps from 0, 90, 180 and 270 degrees close the full circle.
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
    // 按当前进度在圆环上画图标
    private void drawProgressIcon(Canvas canvas) {

    	int screenWidth = UIApplication.ScreenWidth;
     	int offwidth = screenWidth * 2 / 108;

        // Radius is half the side minus circleRingWidth, so the marker rides on the middle
        // circle's edge; for a 300 square with the defaults, radius 149 at about -90 degrees gives
        // roughly (150, 1).
        thumbX = (float) (viewWidth / 2 + ((viewWidth / 2) - circleRingWidth) * Math.cos((float) progress / maxProgress * 360 * 3.14 / 180));
        thumbY = (float) (viewHeight / 2 + ((viewWidth / 2) - circleRingWidth) * Math.sin((float) progress / maxProgress * 360 * 3.14 / 180));

        // Adds outCircleLeft and removes half the icon width on both axes, centring the bitmap on
        // the point.
        thumbX = thumbX - iconWidth / 2 + outCircleLeft;
        thumbY = thumbY - iconWidth / 2;

        canvas.drawBitmap(icon, thumbX, thumbY, null);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Takes effect on the next draw; no redraw is requested here.
        this.maxProgress = maxProgress;
    }

    /**
     * For the UI thread only; setProgressNotInUiThread uses postInvalidate for other threads.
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

    /**
     * Requests no redraw, so the new offset shows on the next draw.
     */
    public void setOutCircleLeft(int outCircleLeft) {
        this.outCircleLeft = outCircleLeft;
    }


}
