/*
 * Draws one circle per real page for a pager whose adapter reports more pages than it holds. The
 * pager callbacks, setViewPager and setCurrentItem keep currentPage and pageOffset in step with
 * the pager. onMeasure and onDraw then size the view for sideBuffer circles and fill the circle at
 * currentPage modulo sideBuffer. Radius, colours, orientation, snap and centring are read from the
 * superclass getters on every pass, so changes made there show on the next layout or draw.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * CirclePageIndicator for the endless banners, whose adapters report far more pages than they
 * hold. Given the number of real pages (the side buffer), it draws that many circles and fills the
 * one of the current page modulo that number; without one it draws like the served indicator.
 */
public class LoopCirclePageIndicator extends CirclePageIndicator {

    /**
     * Count of circles drawn; zero or negative hands measuring and drawing back to the superclass.
     */
    private int sideBuffer;
    /**
     * Raw adapter position, which can be far above sideBuffer; onDraw reduces it.
     */
    private int currentPage;
    /**
     * Fraction of the way toward the next page, from onPageScrolled.
     */
    private float pageOffset;
    /**
     * Reused on every draw; onDraw sets style and colour each time before use.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoopCirclePageIndicator(Context context) {
        super(context);
    }

    public LoopCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The number of real pages; 0 counts the adapter's pages, as the served indicator does.
     */
    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
        // The measured size depends on the circle count, so layout is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        super.setViewPager(view);
        currentPage = view.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        currentPage = item;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stored before the superclass sees the scroll, so any redraw it schedules uses these
        // values.
        currentPage = position;
        pageOffset = positionOffset;
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // In snap mode the filled circle moves on selection only, so the leftover scroll offset is
        // cleared.
        if (isSnap()) {
            currentPage = position;
            pageOffset = 0;
        }
        super.onPageSelected(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sideBuffer <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float radius = getRadius();
        boolean horizontal = getOrientation() == LinearLayout.HORIZONTAL;
        int longPadding = horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int shortPadding = horizontal ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        // Circles are 2r wide with a gap of r. With sideBuffer 4, radius 5 and no padding this
        // gives 40 + 15 + 1 = 56 pixels.
        int longSize = (int) (longPadding + sideBuffer * 2 * radius + (sideBuffer - 1) * radius + 1);
        int shortSize = (int) (shortPadding + 2 * radius + 1);
        // resolveSize lets an exact or at-most spec from the parent override or cap the wanted
        // size.
        setMeasuredDimension(resolveSize(horizontal ? longSize : shortSize, widthMeasureSpec),
                resolveSize(horizontal ? shortSize : longSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sideBuffer <= 0) {
            super.onDraw(canvas);
            return;
        }
        boolean horizontal = getOrientation() == LinearLayout.HORIZONTAL;
        int longSize = horizontal ? getWidth() : getHeight();
        int longPaddingBefore = horizontal ? getPaddingLeft() : getPaddingTop();
        int longPaddingAfter = horizontal ? getPaddingRight() : getPaddingBottom();
        int shortPaddingBefore = horizontal ? getPaddingTop() : getPaddingLeft();
        float radius = getRadius();
        // Centre-to-centre distance: one diameter plus a gap of one radius, matching onMeasure.
        float step = radius * 3;
        float shortOffset = shortPaddingBefore + radius;
        float longOffset = longPaddingBefore + radius;
        if (isCentered()) {
            // Shifts the row so sideBuffer * step sits in the middle of the padded space. Width
            // 100, no padding, 4 circles of radius 5: 5 + 50 - 30 = 25, so centres fall at 25, 40,
            // 55 and 70.
            longOffset += (longSize - longPaddingBefore - longPaddingAfter) / 2f - sideBuffer * step / 2f;
        }
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(getPageColor());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getStrokeColor());
        strokePaint.setStrokeWidth(getStrokeWidth());
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getFillColor());
        // With a stroke, the page fill shrinks by half the stroke width so the ring drawn at full
        // radius surrounds it.
        float pageRadius = getStrokeWidth() > 0 ? radius - getStrokeWidth() / 2f : radius;

        for (int i = 0; i < sideBuffer; i++) {
            float along = longOffset + i * step;
            float cx = horizontal ? along : shortOffset;
            float cy = horizontal ? shortOffset : along;
            // A fully transparent page colour skips the fill draw.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, pageRadius, pagePaint);
            }
            // pageRadius differs from radius only when the stroke width is positive, so the ring
            // is drawn only then.
            if (pageRadius != radius) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }

        // The filled circle follows the real page; between the last and the first page it jumps.
        int page = currentPage % sideBuffer;
        // With currentPage 9 and sideBuffer 4, page is 1 and the circle sits one step from the
        // start.
        float along = longOffset + page * step;
        // The last real page gets no offset, so the fill never slides past the row's end.
        if (!isSnap() && page < sideBuffer - 1) {
            along += pageOffset * step;
        }
        // Drawn last at full radius, covering the page fill and the stroke ring beneath.
        canvas.drawCircle(horizontal ? along : shortOffset, horizontal ? shortOffset : along, radius, fillPaint);
    }
}
