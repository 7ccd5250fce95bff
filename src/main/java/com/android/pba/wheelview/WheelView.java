/*
 * Shows the items of a NumericWheelAdapter2 as centred rows of text and turns vertical drags into
 * item changes. onMeasure sizes the height from the row count. onDraw paints the rows around
 * currentItem, shifted by scrollOffset. onTouchEvent adds drag distance to scrollOffset and steps
 * currentItem through setCurrentItem, which clamps the index and notifies the changing listeners.
 * The two colour fields are protected so SkinWheelView can change them.
 */
package com.android.pba.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of adapter items: the current item sits in the middle row, dragging up or down
 * moves it one item per row height, and each change is reported to the changing listeners.
 */
public class WheelView extends View {

	private static final int MIN_VISIBLE_ITEMS = 3;

	private NumericWheelAdapter2 adapter;
	private int currentItem;
	/**
	 * Odd, so one row is the middle; setVisibleItems keeps any later value odd as well.
	 */
	private int visibleItems = 5;
	private String label;
	protected int valueTextColor = 0xFF333333;
	protected int itemsTextColor = 0xFF999999;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * scrollOffset is the pixel shift of an unfinished drag; the move loops keep it within half a
	 * row, except at either end of the list.
	 */
	private float lastY;
	private float scrollOffset;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The text size is 18sp converted to pixels, and itemHeight doubles it, so the measured height
	 * follows the user's font scale.
	 */
	private void init(Context context) {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
	}

	public void setAdapter(NumericWheelAdapter2 adapter) {
		this.adapter = adapter;
		// Resets to the first item without notifying listeners.
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public NumericWheelAdapter2 getAdapter() {
		return adapter;
	}

	/**
	 * Rows shown at once; at least three, and an odd number so one row is the middle.
	 */
	public void setVisibleItems(int count) {
		// Raising to three, then setting the lowest bit, rounds even counts up: 4 gives 5, 6 gives
		// 7, 1 gives 3, and 5 stays 5.
		visibleItems = Math.max(count, MIN_VISIBLE_ITEMS) | 1;
		requestLayout();
		invalidate();
	}

	/**
	 * Text written after the current value, e.g. "年".
	 */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Without an adapter or items, the call is ignored and currentItem keeps its value.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamped into range: with 10 items, 12 becomes 9 and -2 becomes 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			// Here `this` has the static type WheelView, so the WheelView overload is chosen even
			// on a subclass; SkinWheelView overrides this method to reach its own overload.
			listener.onWheelChanged(this, oldValue, newValue);
		}
	}

	/**
	 * The live list is returned, so subclasses iterate the same listeners that add and remove
	 * change.
	 */
	protected List<OnWheelChangedListener> getChangingListeners() {
		return changingListeners;
	}

	private float itemHeight() {
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows are measured at twice the text size, but onDraw divides the real height instead, so
		// resolveSize may give rows of another height.
		int height = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float rowHeight = (float) getHeight() / visibleItems;
		// textOffset moves the baseline so glyphs centre on each row; ascent is negative, so the
		// sum is halved and negated.
		float centerY = getHeight() / 2f + scrollOffset;
		float textOffset = -(paint.descent() + paint.ascent()) / 2;
		// One extra row on each side is drawn, so rows slide in during a drag: five visible items
		// draw indexes -3 to 3. Out-of-range indexes give null and are skipped.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text == null) {
				continue;
			}
			if (i == 0 && label != null) {
				text = text + label;
			}
			paint.setColor(i == 0 ? valueTextColor : itemsTextColor);
			canvas.drawText(text, getWidth() / 2f, centerY + i * rowHeight + textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return false;
		}
		float rowHeight = (float) getHeight() / visibleItems;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking the drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// dragging down shows earlier items, dragging up later ones
			while (scrollOffset > rowHeight / 2 && currentItem > 0) {
				setCurrentItem(currentItem - 1);
				scrollOffset -= rowHeight;
			}
			while (scrollOffset < -rowHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
				setCurrentItem(currentItem + 1);
				scrollOffset += rowHeight;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release or cancel, the rows snap back to their resting place.
			scrollOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
