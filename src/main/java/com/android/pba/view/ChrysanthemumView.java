/*
 * Draws a spinner-style flower of thin white rounded bars arranged around the view's centre.
 * setFlowerSize turns a pixel size into a petal count using a fixed 14dp spacing and requests a
 * redraw. onDraw then draws one bar per petal, each rotated a further 36 degrees. Until
 * setFlowerSize is called the count is 0, and nothing is drawn.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 菊花加载视图
 */
public class ChrysanthemumView extends View {

    private Paint paint;
    private RectF rect;

    public ChrysanthemumView(Context context) {
        super(context);
        init();
    }


    public ChrysanthemumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChrysanthemumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * 14dp and 2dp are converted to pixels for the current screen density in init(); flowerCount
     * starts at 0.
     */
    private int petalSpacing;
    private int petalWidth;
    private int flowerCount;

    /**
     * 初始化
     */
    private void init(){
        petalSpacing= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,14,getResources().getDisplayMetrics());
        petalWidth= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,getResources().getDisplayMetrics());
        paint=new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        rect=new RectF();
    }

    /**
     * EXACTLY sizes are used as given. Otherwise the size defaults to 100px, capped by the
     * parent's limit under AT_MOST: AT_MOST 80 gives 80, while UNSPECIFIED gives 100.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        //measure width
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            //精确值和match_parent
            width = widthSpecSize;
        } else {
            //wrap_content
            width = 100;
            if(widthSpecMode== MeasureSpec.AT_MOST){//at_most和wrap_content
                width = Math.min(width,widthSpecSize);
            }
        }
        //measure height
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            //精确值和match_parent
            height = heightSpecSize;
        } else {
            //wrap_content
            height = 100;
            if(heightSpecMode== MeasureSpec.AT_MOST){//at_most和wrap_content
                height = Math.min(height,heightSpecSize);
            }
        }

        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // These hold the full measured width and height; the rotation pivot below is half of each.
        final int centerX=getMeasuredWidth();
        final int centerY=getMeasuredHeight();
        // Each bar runs from the top edge down to one fifth of the width above the centre. For a
        // 100x100 view at density 1, the bar spans x 50..52 and y 0..30.
        final int exitlength=centerX/5;
        //draw flowerCount petals, rotating 36 degrees per petal
        for(int i=0;i<flowerCount;i++){
            canvas.save();
            canvas.rotate(i*36,centerX/2,centerY/2);
            // The four-float drawRoundRect overload exists only from API 21; older versions fill
            // the reused RectF with the same bounds instead.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                canvas.drawRoundRect(centerX/2,0,centerX/2+petalWidth,centerY/2-exitlength,2,2,paint);
            }else{
                rect.left=centerX/2;
                rect.top=0;
                rect.right=centerX/2+petalWidth;
                rect.bottom=centerY/2-exitlength;
                canvas.drawRoundRect(rect,2,2,paint);
            }
            canvas.restore();
        }
    }

    public void setFlowerSize(int size){
      // Integer division gives the size over the petal spacing, rounded down. At density 1 the
      // spacing is 14px, so a size of 140 gives 10 petals, which at 36 degrees each make one full
      // turn.
      this.flowerCount=size/petalSpacing;
      // postInvalidate lets this be called from a thread other than the UI thread.
      this.postInvalidate();
    }
}
