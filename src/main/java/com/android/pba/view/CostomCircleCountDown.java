/*
 * Draws a circular countdown: a filled disc, a progress arc that grows clockwise from the three
 * o'clock position, a centred title and a seconds label below it. start() posts a repeating
 * Handler task that adds 3 degrees per tick, recomputes the seconds shown and requests a redraw.
 * At 360 degrees the task calls finish(), which notifies the OnFinishAnimListener and removes
 * pending ticks. Colours, stroke, text and time come from XML attributes when the attribute
 * constructor is used.
 */
package com.android.pba.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.pba.R;

public class CostomCircleCountDown extends View {
    private Paint paint;
    /**
     * Degrees of the progress arc, from 0 up to 360. It is written by the ticking task or by
     * setProgressNotInUiThread, and read in onDraw.
     */
    private float sweepAngle;
    private RectF arcRect;
    private Handler handler;
    private  OnFinishAnimListener onFinishListener;
    // attrs
    private int progressColor;
    private int backgroundColor;
    private float strokeWidth;
    private int textColor;
    /**
     * The number drawn in the "Ns" label; it stays 0 until the first tick runs.
     */
    private  int secondsLeft=0;
    private float textSize;
    /**
     * Countdown length used by start(). The one-argument constructor keeps 3, while the attribute
     * constructor falls back to defaultMaxTime when the attribute is absent.
     */
    private int maxTime = 3;
    private String text;
    private final int defaultStrokeWidth = 10;
    private final int defaultColor=0xff000000;
    private final int defaultBackgroundColor=0xffffffff;
    private final int defaultTextColor=0xff000000;
    private final int defaultTextSize=30;
    private final int defaultMaxTime=5;

    /**
     * Leaves every attribute field at its Java default: colours are 0, which is fully transparent,
     * and stroke width and text size are 0.
     */
    public CostomCircleCountDown(Context context) {
        super(context);
        init();
    }

    public CostomCircleCountDown(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by position in the styleable array: 0 progress colour, 1 stroke
        // width, 2 background colour, 3 text colour, 4 text size, 5 max time, 6 text.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CostomCircleCountDown);
        progressColor = array.getColor(0, defaultColor);
        backgroundColor = array.getColor(2, defaultBackgroundColor);
        strokeWidth = array.getDimension(1, defaultStrokeWidth);
        textColor = array.getColor(3, defaultTextColor);
        textSize = array.getDimension(4, defaultTextSize);
        text=array.getString(6);
        maxTime=array.getInteger(5,defaultMaxTime);
        init();
    }


    /**
     * 完成回调
     */
    public interface OnFinishAnimListener{
        void onFinish();
    }

    public void setOnFinishAnimListener(OnFinishAnimListener onFinishListener){
        this.onFinishListener=onFinishListener;
    }

    private void init() {
        paint = new Paint();
        arcRect = new RectF();
        paint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        updateArcBounds(width, height);
        drawBackground(canvas);
        drawProgress(canvas);
        drawLabels(canvas, width, height);
    }

    private void updateArcBounds(int width, int height) {
        // Insets the oval by the full stroke width at the left and top and by half of it at the
        // right and bottom. A 200x200 view with stroke 10 gives the rectangle 10,10 to 195,195.
        arcRect.left = strokeWidth;
        arcRect.top = strokeWidth;
        arcRect.right = width - strokeWidth / 2.0f;
        arcRect.bottom = height - strokeWidth / 2.0f;
    }

    private void drawBackground(Canvas canvas) {

        // All three draw steps share one Paint, so each sets its own colour, style and stroke
        // before drawing. The background is drawn first so the arc and text lie on top.
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(
                arcRect,   //弧线所使用的矩形区域大小
                0,  //开始角度
                360,  //扫过的角度
                false,  //是画线条还是扇形区域
                paint);
    }

    private void drawProgress(Canvas canvas) {
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Angle 0 is the three o'clock position and positive sweeps run clockwise, so progress
        // grows clockwise from the right.
        canvas.drawArc(
                arcRect,   //弧线所使用的矩形区域大小
                0,  //开始角度
                sweepAngle,  //扫过的角度
                false,  //是画线条还是扇形区域
                paint);
    }


    /**
     * 绘制圆心文字
     * @param canvas
     * @param width
     * @param height
     */
    private void drawLabels(Canvas canvas, int width, int height) {
           drawTitle(canvas,width,height);
           drawSecondsCount(canvas,width,height);
    }
    private void drawSecondsCount(Canvas canvas,int width, int height){//绘制秒
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        String countText = secondsLeft + "s";
        int countTextWidth = (int) paint.measureText(countText, 0, countText.length());
        // The title's width, 0 when there is no title, sets the label's vertical position.
        // With title width 60 and height 200 the baseline is at y=160.
        int titleTextWidth = TextUtils.isEmpty(text) ? 0 : (int) paint.measureText(text, 0, text.length());
        canvas.drawText(countText, (width/2-(countTextWidth/2)), (titleTextWidth+height/2), paint);
    }
    private void drawTitle(Canvas canvas,int width, int height){//绘制标题
        if (!TextUtils.isEmpty(text)){
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            int  titleTextWidth = (int) paint.measureText(text, 0, text.length());
            // The title's baseline sits at the vertical centre, so the title appears just above it
            // and the seconds label below.
            canvas.drawText(text, (width/2-(titleTextWidth/2)), (height/2), paint);
        }
    }
    /**
     * 开始动画
     */
    public void start(){
          // The Handler is created once, on the calling thread, which must have a Looper. Later
          // calls find it non-null and do nothing, even after stop().
          if (handler==null){
              handler=new Handler();
              // Integer milliseconds per degree, then three degrees per tick. With maxTime 3,
              // unitDelay is 3000/360 = 8 and delay is 24, so the 120 ticks take 2880 ms.
              final int unitDelay=maxTime*1000/360;
              final int delay=unitDelay*3;//每次走3度
              handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      sweepAngle+=3;
                      //强制重绘
                      postInvalidate();
                      //显示秒
                      secondsLeft=maxTime-((int)sweepAngle)/(360/maxTime)+1;
                      //时间完毕
                      if (sweepAngle==360){
                          finish();
                      }else{
                          handler.postDelayed(this,delay);
                      }
                  }
              },delay);
          }
    }

    public void setmMaxTime(int maxTime){
        // Stores one less than the requested value, but at least 1. So setmMaxTime(4) makes
        // maxTime 3, and by the formula in start() the label counts from 4s down to 1s.
        if(maxTime>1){
         this.maxTime=maxTime-1;
        }else{
            this.maxTime=1;//不小于1秒
        }
    }
    public void finish(){
        // The listener is notified before pending ticks are removed.
        if(onFinishListener!=null){
            onFinishListener.onFinish();
        }
     stop();
    }
    public void stop(){
        // Passing null removes every callback and message on this Handler, including the next
        // queued tick.
        handler.removeCallbacksAndMessages(null);
    }


    public void setProgressNotInUiThread(int progress) {

        this.sweepAngle = progress/ maxTime*360;
        // postInvalidate schedules the redraw on the UI thread, so this setter may run on a
        // background thread.
        postInvalidate();
    }
}
