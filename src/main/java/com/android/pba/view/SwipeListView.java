/*
 * Extends ListView so one row at a time can be dragged horizontally, but only when swipeMode is
 * SWIPE_MODE_LEFT. On a touch down it records the row under the finger. Once a move is more
 * horizontal than vertical and past the touch slop, it claims the gesture: either in
 * onInterceptTouchEvent, or in onTouchEvent after sending the list a cancel. The row moves by
 * translationX between 0 and -openDistance and, on release, settles open or closed. openedPosition
 * tracks the single open row, which a swipe on another row or a tap on any row closes.
 */
package com.android.pba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * List whose rows can be swiped left to uncover the row's actions (swipe mode 3, left only) and
 * put back with closeAnimate. A tapped row and dismissed rows are reported to the
 * SwipeListenerBase. offsetLeft is how much of the row stays visible when it is open.
 */
public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_NONE = 0;
	/**
	 * This is the only swipeMode value acted on; any other value leaves touch handling to
	 * ListView.
	 */
	public static final int SWIPE_MODE_LEFT = 3;

	private int swipeMode = SWIPE_MODE_NONE;
	private int swipeActionLeft;
	private float offsetLeft;
	private SwipeListenerBase listener;

	private final int touchSlop;
	private float downX, downY;
	private int touchedPosition = INVALID_POSITION;
	private View touchedView;
	private boolean swiping;
	/**
	 * Holds the adapter position of the open row, or INVALID_POSITION; at most one row is open at
	 * a time.
	 */
	private int openedPosition = INVALID_POSITION;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// setOnItemClickListener is not overridden, so a caller that calls it on this view
		// replaces this handler.
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While a row is open, a tap closes it instead of reporting a selection.
				if (openedPosition != INVALID_POSITION) {
					closeAnimate(openedPosition);
				} else if (listener != null) {
					listener.setSelectedIndex(position);
				}
			}
		});
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(SwipeListenerBase listener) {
		this.listener = listener;
	}

	/**
	 * This is how far an open row slides: the list width minus the part left visible, never
	 * negative. Width 720 with offsetLeft 520 gives 200 px.
	 */
	private float openDistance() {
		return Math.max(0, getWidth() - offsetLeft);
	}

	/**
	 * Puts an open row back in place.
	 */
	public void closeAnimate(int position) {
		// The child index is the adapter position minus the first visible position. For a row off
		// screen getChildAt returns null, so only the bookkeeping is updated.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row != null) {
			row.animate().translationX(0).setDuration(200).start();
		}
		if (position == openedPosition) {
			openedPosition = INVALID_POSITION;
		}
	}

	/**
	 * Reports the row as dismissed; the listener removes its data.
	 */
	public void dismiss(int position) {
		if (position == openedPosition) {
			openedPosition = INVALID_POSITION;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row != null) {
			// The translation is reset at once, with no animation, before the listener removes the
			// row's data.
			row.setTranslationX(0);
		}
		if (listener != null) {
			// The single position is wrapped in an array to fit the callback's array form.
			listener.setItemOrder(new int[] { position });
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (swipeMode == SWIPE_MODE_LEFT) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				// pointToPosition gives an adapter position. touchedView is the visible child at
				// that position, or null when the press misses every row.
				touchedPosition = pointToPosition((int) downX, (int) downY);
				touchedView = touchedPosition == INVALID_POSITION ? null
						: getChildAt(touchedPosition - getFirstVisiblePosition());
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// The horizontal distance must beat the vertical one, so diagonal drags still
				// scroll the list.
				if (touchedView != null && Math.abs(dx) > touchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
					return true;
				}
				break;
			}
		}
		// Down events still reach ListView, so it can scroll or click if no swipe follows.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This catches the same horizontal swipe when moves arrive here without passing through
		// onInterceptTouchEvent. The synthetic cancel stops ListView's own scroll or press
		// handling for this gesture.
		if (!swiping && swipeMode == SWIPE_MODE_LEFT && touchedView != null
				&& ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > touchSlop
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			swiping = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping || touchedView == null) {
			return super.onTouchEvent(ev);
		}
		float dx = ev.getX() - downX;
		// Dragging a row that is already open starts from its open offset, so dx moves it relative
		// to -openDistance.
		float base = touchedPosition == openedPosition ? -openDistance() : 0;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The translation is clamped to the range -openDistance to 0. With openDistance 200,
			// an open row dragged right by 50 sits at -150.
			touchedView.setTranslationX(Math.max(-openDistance(), Math.min(0, base + dx)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row opens if it was released more than halfway: -150 is below -100, so it stays
			// open, while -90 closes.
			boolean open = touchedView.getTranslationX() < -openDistance() / 2;
			// A different open row is closed first, which keeps at most one row open.
			if (openedPosition != INVALID_POSITION && openedPosition != touchedPosition) {
				closeAnimate(openedPosition);
			}
			touchedView.animate().translationX(open ? -openDistance() : 0).setDuration(200).start();
			openedPosition = open ? touchedPosition : INVALID_POSITION;
			swiping = false;
			return true;
		}
		// Any other action during a swipe is consumed and kept from ListView.
		return true;
	}
}
