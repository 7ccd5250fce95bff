/*
 * Stacks its children vertically and treats the first child as a header that a vertical drag can
 * scroll away, moving scrollY between 0 and that child's height before a ListView or
 * WaterFallListView below takes over. onInterceptTouchEvent compares scrollY, the list's first
 * visible position and its first child's top to decide who owns each move. onTouchEvent then moves
 * scrollY, clamping it and snapping it on fast drags. The two methods share lastX, lastY and the
 * intercepting flag. Listeners hear whether the header is fully hidden and whether a back-to-top
 * control should show.
 */
package com.android.pba.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 向上滑动的View
 */
public class ScrollTopView extends ViewGroup {
	/**
	 * Drives computeScroll, which moves the view only while this scroller reports an unfinished
	 * scroll.
	 */
	private Scroller scroller;
	/**
	 * Set on ACTION_DOWN. onInterceptTouchEvent measures the whole drag from here, while
	 * onTouchEvent moves lastY on every move.
	 */
	private float lastX, lastY;
	private int touchSlop;
	/**
	 * Result of the last intercept decision; onTouchEvent scrolls the container only while it is
	 * true.
	 */
	private boolean intercepting = false;
	private OnClick2TopListener onClick2TopListener;
	/**
	 * When both lists are set, the WaterFallListView supplies the position, but the ListView is
	 * checked first for the first child's top.
	 */
	private ListView listView;
	private WaterFallListView waterFallListView;
	private TopListener topListener;

	private ViewPager viewPager;

	public void setWaterFallListView(WaterFallListView waterFallListView) {
		this.waterFallListView = waterFallListView;
	}

	public ScrollTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setScrollTopListener(ScrollTopListener scrollTopListener) {
		this.scrollTopListener = scrollTopListener;
	}

	public void setTopListener(TopListener topListener) {
		this.topListener = topListener;
	}

	public ScrollTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private ScrollTopListener scrollTopListener;

	public void setHeaderRefreshListener(
			HeaderRefreshListener headerRefreshListener) {
		this.headerRefreshListener = headerRefreshListener;
	}

	private HeaderRefreshListener headerRefreshListener;

	public void setOnClick2TopListener(
			OnClick2TopListener onClick2TopListener) {
		this.onClick2TopListener = onClick2TopListener;
	}

	public ScrollTopView(Context context) {
		super(context);
		init();
	}

	public void setmListView(ListView listView) {
		this.listView = listView;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	/**
	 * Called by every constructor; the slop comes from the platform and is scaled to screen
	 * density.
	 */
	private void init() {
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		float scrollY = getScrollY();
		// The first child's height is the scroll limit; at scrollY == mHeight that child is fully
		// scrolled off.
		int mHeight = getChildAt(0).getHeight();
		int position = 0;
		if (listView != null) {
			position = listView.getFirstVisiblePosition();
		}
		if (waterFallListView != null) {
			position = waterFallListView.getFirstVisiblePosition();
		}
		View firstView = null;
		int listTop = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			// Each new gesture starts with the children owning it.
			intercepting = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = y - lastY;
			float deltaX = x - lastX;
			// Short or mostly horizontal moves stay with the children, e.g. dx 30 and dy 10 is
			// left alone.
			if (Math.abs(deltaY) < touchSlop
					|| Math.abs(deltaX) > Math.abs(deltaY)) {
				return intercepting = false;
			}

			// While the header is partly scrolled, the container takes any vertical drag so it can
			// finish opening or closing.
			if (scrollY > 0 && scrollY < mHeight) {
				intercepting = true;
			}

			// Fully open: a downward drag (deltaY > 0) cannot open it further, so it is left to
			// the children, while an upward drag starts collapsing.
			if (scrollY == 0) {
				if (deltaY > 0) {
					intercepting = false;
				} else {
					intercepting = true;
				}
			}
			// 下滑的时候 ListView滑动到第一项 滚动距离为0 的时候 不能向下拉
			if (listView != null) {
				// Collapsed with the list exactly at its top (position 0, top 0): an upward drag
				// scrolls the list, and a downward drag goes to the container to pull the header
				// back. A list with no visible child never gives the drag to the container here.
				if ((firstView = listView.getChildAt(0)) != null) {
					listTop = firstView.getTop();
					if (scrollY >= mHeight && position == 0 && listTop == 0) {
						if (deltaY < 0) {
							intercepting = false;
						} else {
							intercepting = true;
						}
					}
				} else {
					intercepting = false;
				}
			} else if (waterFallListView != null) {
				if ((firstView = waterFallListView.getChildAt(0)) != null) {
					listTop = firstView.getTop();
					if (scrollY >= mHeight && position == 0 && listTop == 0) {
						if (deltaY < 0) {
							intercepting = false;
						} else {
							intercepting = true;
						}
					}
				} else {
					intercepting = false;
				}

			} else {
				intercepting = false;
			}

			// Once the list is past its first item, the container never takes the drag while
			// collapsed, so the list scrolls back first.
			if (scrollY >= mHeight && position > 0) {
				intercepting = false;
			}

			// Adapter counts of 1 or 2 count as no content. The container takes every vertical
			// move and returns early, which skips the button update below.
			if (listView != null
					&& (listView.getAdapter().getCount() == 2 || listView
							.getAdapter().getCount() == 1)) {// 没数据的时候可以滑动
				System.out.println("没数据的时候可以滑动 "
						+ listView.getAdapter().getCount());
				intercepting = true;
				return intercepting;
			}
			if (waterFallListView != null
					&& (waterFallListView.getAdapter().getCount() == 2 || waterFallListView
							.getAdapter().getCount() == 1)) {// 没数据的时候可以滑动
				System.out.println("没数据的时候可以滑动 "
						+ waterFallListView.getAdapter().getCount());
				intercepting = true;
				return intercepting;
			}
			// Runs on each qualifying move. The control shows only when the list owns the drag and
			// is past position 2, e.g. position 3 gives VISIBLE and position 2 gives GONE.
			if (!intercepting && position > 2) {
				if (onClick2TopListener != null) {
					onClick2TopListener.onVisibilityChanged(View.VISIBLE);
				}
			} else {
				if (onClick2TopListener != null) {
					onClick2TopListener.onVisibilityChanged(View.GONE);
				}
			}
			break;
		}
		return intercepting;
	}

	/**
	 * Always returns true, so the container keeps getting the rest of a gesture it intercepted or
	 * that no child consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int mHeight = getChildAt(0).getHeight();
		// The tracker is obtained lazily and released on ACTION_UP, so each gesture measures its
		// velocity afresh.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves up, the reverse of the intercept sign. The first move
			// after interception is measured from the ACTION_DOWN point.
			float deltaY = lastY - y;
			lastY = y;
			if (intercepting) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				// A unit of 1000 gives pixels per second; xVelocity holds the vertical component.
				velocityTracker.computeCurrentVelocity(1000);
				int xVelocity = (int) velocityTracker.getYVelocity();
				System.out.println("===滑动速度===" + xVelocity);
				float scrollY = getScrollY() < 0 ? 0 : getScrollY();
				float destinationY = scrollY + deltaY;
				// Collapsing: the target is clamped to mHeight, or jumps straight there above 600
				// px/s. E.g. mHeight 300, scrollY 100, deltaY 40 gives 140, and at 800 px/s it
				// becomes 300 with topListener told true. At scrollY 0 no branch runs and the raw
				// sum is applied.
				if ((deltaY > 0) && (scrollY > 0)) {
					// 如果向上的速度 大于600 就速滚到顶部
					if (destinationY > mHeight) {
						destinationY = mHeight;
						if (topListener != null) {
							topListener.onTopStateChanged(true);
						}
					} else {
						if (Math.abs(xVelocity) > 600) {
							destinationY = mHeight;
							if (topListener != null) {
								topListener.onTopStateChanged(true);
							}
							System.out.println("===快速向上滑动的时候===");
						} else {
							if (topListener != null) {
								topListener.onTopStateChanged(false);
							}
						}
					}
				} else if ((deltaY < 0) && (scrollY >= 0)) {
					// Expanding: a target below 0 is clamped to 0, and a drag faster than 600 px/s
					// jumps fully open. Every path here tells topListener false.
					if (destinationY < 0) {
						if (topListener != null) {
							topListener.onTopStateChanged(false);
						}
						destinationY = 0;
					} else {
						// 如果向下的速度 大于600 就速滚到底部
						if (Math.abs(xVelocity) > 600) {
							if (topListener != null) {
								topListener.onTopStateChanged(false);
							}
							System.out.println("===快速向下滑动的时候===");
							destinationY = 0;
						} else {
							if (topListener != null) {
								topListener.onTopStateChanged(false);
							}
						}
					}
				}
				scrollTo(0, (int) destinationY);
				// Only moves longer than touchSlop are reported, with true once the target reaches
				// mHeight.
				if (scrollTopListener != null && Math.abs(deltaY) > touchSlop) {
					scrollTopListener.onScrollTopChanged((int) destinationY >= mHeight);
				}
			}
			break;
		}
		return true;
	}

	private VelocityTracker velocityTracker;

	/**
	 * postInvalidate queues a redraw after every scroll and may be called from any thread.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		// Applies each new scroller position and invalidates to request the next frame until the
		// scroll finishes.
		if (!scroller.isFinished()) {
			if (scroller.computeScrollOffset()) {
				int oldX = getScrollX();
				int oldY = getScrollY();
				int x = scroller.getCurrX();
				int y = scroller.getCurrY();

				if (oldX != x || oldY != y) {
					scrollTo(x, y);
				}
				invalidate();
			}
		}
	}

	public interface ScrollTopListener {
		public void onScrollTopChanged(boolean isTop);
	}

	public interface HeaderRefreshListener {

	}

	/**
	 * isTop is true when a collapsing move reaches or snaps to mHeight.
	 */
	public interface TopListener {
		public void onTopStateChanged(boolean isTop);
	}

	/**
	 * Receives View.VISIBLE or View.GONE, as decided in onInterceptTouchEvent.
	 */
	public interface OnClick2TopListener {
		/**
		 * 当按钮可以点击的时候
		 */
		public void onVisibilityChanged(int visibility);

	}

	/**
	 * Stacks children from y 0 at x 0 at their measured sizes and ignores the given bounds. E.g.
	 * heights 300 and 1000 place the second child at 300..1300, and scrolling by 300 brings it to
	 * the top. A null child stops the loop.
	 */
	@Override
	protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == null) {
				return;
			}
			int l2 = 0;
			int r2 = l2 + child.getMeasuredWidth();
			int t2 = top;
			int b2 = top + child.getMeasuredHeight();
			if (i == getChildCount() - 1) {
				child.layout(l2, t2, r2, b2);
			} else {
				child.layout(l2, t2, r2, b2);
			}
			top = b2;
		}
	}

	/**
	 * Width is the spec size and height is the sum of the children's heights, so the view can be
	 * taller than its parent and the extra is reached by scrolling.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			measureHeight += child.getMeasuredHeight();
		}
		setMeasuredDimension(measureWidth, measureHeight);
	}
}
