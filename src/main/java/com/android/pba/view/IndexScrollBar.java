/*
 * Draws a vertical strip of 27 index entries, A to Z and '#', and turns touches on it into
 * selected entries. The touch handler maps the finger's y to an entry, reports each change of
 * entry once to OnTouchBarListener, shows the entry in an optional hint TextView and invalidates,
 * so onDraw can bold the current entry and shade the strip while pressed. Lifting the finger
 * clears the selection, hides the hint and redraws.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.pba.activity.UIApplication;

public class IndexScrollBar extends View {
    public interface OnTouchBarListener {
        public void onIndexSelected(String index);
    }

    private OnTouchBarListener touchBarListener;
    private TextView hintView;
    private Paint paint = new Paint();
    private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    /**
     * pressed, currentIndex and lastIndex are written by onTouchEvent and read by onDraw; -1 means
     * no entry is selected or reported.
     */
    private boolean pressed;
    private int currentIndex = -1;
    private int lastIndex = -1;

    public IndexScrollBar(Context context) {
        super(context);
    }

    public IndexScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexScrollBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Integer division gives each entry an equal slot; the remainder of the height stays empty
        // at the bottom.
        int singleHeight = height / letters.length;
        if (pressed)
            canvas.drawColor(Color.parseColor("#40000000"));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#535353"));
            paint.setAntiAlias(true);
            int txtSize = 22;
            if (UIApplication.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
                // Density ratio: 480 dpi gives 22 * 2 = 44, while 320 dpi gives 22 * 1.33 = 29.
                txtSize = (int) (22 * (UIApplication.densityDpi / (float) DisplayMetrics.DENSITY_HIGH));
            }
            paint.setTextSize(txtSize);
            float bX = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of each slot: with 27-pixel slots, entry 2 is drawn
            // at y = 81.
            float bY = singleHeight * i + singleHeight;
            if (i == currentIndex) {
                paint.setColor(Color.parseColor("#535353"));
                paint.setFakeBoldText(true);
            }
            canvas.drawText(letters[i], bX, bY, paint);
            // Resetting the paint each pass keeps the bold setting from carrying over to the next
            // entry.
            paint.reset();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for the down event keeps the following move and up events coming to this
        // view.
        boolean returnValue = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // Entry = y / height * 27, truncated: on a 540-pixel strip, y = 100 gives 5, entry
                // F. A y outside the strip gives an index that is neither reported nor shown, but
                // is still stored in lastIndex.
                currentIndex = (int) ((event.getY() / getHeight()) * letters.length);
                // lastIndex suppresses repeat callbacks for the same letter within one touch. It is
                // reset on ACTION_UP, so a new touch on the previously chosen letter notifies again.
                if (touchBarListener != null && lastIndex != currentIndex) {
                    if (currentIndex >= 0 && currentIndex < letters.length) {
                        touchBarListener.onIndexSelected(letters[currentIndex]);
                        invalidate();
                    }
                    lastIndex = currentIndex;
                }
                if (hintView != null && currentIndex >= 0 && currentIndex < letters.length) {
                    hintView.setText(letters[currentIndex]);
                    hintView.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
                pressed = false;
                currentIndex = -1;
                lastIndex = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Same mapping as on down: dragging from F into G reports G once, and further
                // moves within G report nothing.
                currentIndex = (int) ((event.getY() / getHeight()) * letters.length);
                if (touchBarListener != null && currentIndex != lastIndex) {
                    if (currentIndex >= 0 && currentIndex < letters.length) {
                        touchBarListener.onIndexSelected(letters[currentIndex]);
                        invalidate();
                    }
                    lastIndex = currentIndex;
                }
                if (hintView != null && currentIndex >= 0 && currentIndex < letters.length) {
                    hintView.setText(letters[currentIndex]);
                    hintView.setVisibility(View.VISIBLE);
                }
                break;
            // Other actions, cancel among them, go to the base View and leave pressed and the hint
            // as they are.
            default:
                returnValue = super.onTouchEvent(event);
        }
        return returnValue;
    }

    public void setOnTouchBarListener(OnTouchBarListener touchIndexListener) {
        this.touchBarListener = touchIndexListener;
    }

}
