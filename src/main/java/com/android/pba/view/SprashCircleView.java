/*
 * Fills the area below a sine curve with white by drawing one vertical line per pixel column, from
 * the curve down to the bottom of the view. The heights are computed once in the constructor from
 * the display width rather than the view width, and nothing updates them afterwards, so the drawn
 * shape stays fixed.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

/**
 * 白色正弦波形填充视图
 */
public class SprashCircleView extends View {

    private final Paint paint;     // 线绘制工具
    private final Context context;
    private DrawFilter drawFilter; // 画布过滤器

    /**
     * Holds twice the screen width of samples; onDraw reads only the first screenWidth of them.
     */
    private float[] waveHeights;   //每个坐标点的波峰位置
    /**
     * One full period spans twice the width, so the drawn columns cover angles 0 to π. For a width
     * of 1080, the step is 2π/2160, about 0.00291 rad.
     */
    private float angleStep;       // 每个坐标点对应的角度步长
    private int screenWidth;       //屏幕宽度


    public SprashCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // 创建画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        // 创建画布过滤器
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

        //获取屏幕宽度
        screenWidth = getScreen();
        //初始每个坐标点波峰位置
        initWaveHeights();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewHeight = this.getHeight();
        canvas.drawColor(Color.TRANSPARENT);
        // 抗锯齿
        canvas.setDrawFilter(drawFilter);

        // Loops over the display width whatever the view's width; columns past the view's edge are
        // clipped.
        for (int i = 0; i < screenWidth; i++) {
            // 从波峰位置到底部画一条竖直线(x1,y1,x2,y2,paint)
            canvas.drawLine(i, waveHeights[i], i, viewHeight, paint);
            canvas.drawLine(i, waveHeights[i], i, viewHeight, paint);
            canvas.drawLine(i, waveHeights[i], i, viewHeight, paint);
            canvas.drawLine(i, waveHeights[i], i, viewHeight, paint);
        }
    }

    private void initWaveHeights() {
        //波峰数据数组
        waveHeights = new float[screenWidth * 2];
        //一个完整周期分布在两倍屏幕宽度上
        angleStep = (float) (Math.PI * 2 / (screenWidth * 2));

        //初始每个坐标点波峰位置
        for (int i = 0; i < screenWidth * 2; i++) {
            // Y runs downward, so at width 1080 column 0 gets 0 and column 540 gets sin(π/2)·40 =
            // 40. The white edge therefore dips 40 px at the middle.
            waveHeights[i] = 0 + (float) (40 * (Math.sin(angleStep * i)));
        }
    }

    /**
     * 获取屏幕宽度
     */
    private int getScreen() {
        // Read once at construction, in pixels, so a later rotation does not recompute the
        // heights.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
