/*
 * Stacks its children vertically and treats the first child as a header that a vertical drag
 * scrolls away before a WaterFallListView below takes over. The list's first visible position
 * comes from a HotAndNewFragment rather than from the list. onInterceptTouchEvent uses scrollY,
 * the first child's height and the list's top to pick the owner of each move. onTouchEvent then
 * moves scrollY between 0 and that height, snapping on fast drags. A downward pull while fully
 * open also asks headerRefreshListener to refresh.
 */
package com.android.pba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.android.pba.util.LogUtil;
import com.android.pba.fragment.HotAndNewFragment;

/**
 * 瀑布流滑动View
 */
public class ScrollWaterFallView extends ViewGroup {

	private static final String TAG = ScrollWaterFallView.class.getSimpleName();
	private Scroller scroller;
	/**
	 * Set on ACTION_DOWN for the intercept check; onTouchEvent then moves lastY on every move.
	 */
	private float lastX, lastY;
	private int touchSlop;
	/**
	 * Shared with onTouchEvent: while true it scrolls the container, otherwise it only reports to
	 * scrollTopListener.
	 */
	private boolean intercepting = false;
	private OnClick2TopListener onClick2TopListener;
	/**
	 * Supplies the first child's top and the adapter count. When it is null, every move past the
	 * slop is left to the children.
	 */
	private WaterFallListView waterFallListView;
	private TopListener topListener;
	/**
	 * Source of the first visible position; without it, or without the list, position stays 0.
	 */
	private HotAndNewFragment fragment;
	
	public void setFragment(HotAndNewFragment fragment) {
        this.fragment = fragment;
    }

    public ScrollWaterFallView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 设置滑动监听
	 * @param scrollTopListener
	 */
	public void setScrollTopListener(ScrollTopListener scrollTopListener) {
		this.scrollTopListener = scrollTopListener;
	}

	public void setTopListener(TopListener topListener) {
		this.topListener = topListener;
	}

	public ScrollWaterFallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private ScrollTopListener scrollTopListener;

	/**
	 * 设置刷新头部监听
	 * @param headerRefreshListener
	 */
	public void setHeaderRefreshListener(
			HeaderRefreshListener headerRefreshListener) {
		this.headerRefreshListener = headerRefreshListener;
	}

	private HeaderRefreshListener headerRefreshListener;

	/**
	 * 设置点击可以让列表滚动的监听
	 * @param onClick2TopListener
	 */
	public void setOnClick2TopListener(
			OnClick2TopListener onClick2TopListener) {
		this.onClick2TopListener = onClick2TopListener;
	}


	public void setmListView(WaterFallListView waterFallListView) {
		this.waterFallListView = waterFallListView;
	}

	/**
	 * Called by every constructor; the slop is density-scaled by the platform.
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
		// The first child's height is the scroll limit; scrollY == mHeight means it is fully
		// hidden.
		int mHeight = getChildAt(0).getHeight();
		int position = 0;
		// The log reads the adapter count, so the list needs an adapter before touches arrive.
		if (waterFallListView != null && fragment != null) {
			position = fragment.getListFirstPosition(); 
			LogUtil.d(TAG,"---TotalNum---"+waterFallListView.getAdapter().getCount());
			LogUtil.d(TAG,"---First Visible Position---"+position);
		}
		View firstView = null;
		int listTop = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			// Each gesture starts with the children owning it.
			intercepting = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = y - lastY;
			float deltaX = x - lastX;
            // Moves shorter than the slop or mostly sideways, e.g. dx 30 and dy 10, stay with the
            // children.
            if (Math.abs(deltaY) < touchSlop
					|| Math.abs(deltaX) > Math.abs(deltaY)) {
				return intercepting = false;
			}

			// A partly scrolled header makes the container take any vertical drag.
			if (scrollY > 0 && scrollY < mHeight) {
				intercepting = true;
			}

			// Fully open: a downward drag of 10 px or more, e.g. deltaY 15, with over 2 adapter
			// items asks for a refresh. This can fire on every such move of one gesture, and the
			// drag still goes to the children. An upward drag starts collapsing.
			if (scrollY == 0) {
				if (deltaY > 0) {
					if(Math.abs(deltaY) < 10) {
					} else {
						if(waterFallListView != null && waterFallListView.getAdapter().getCount() > 2) {
							if( headerRefreshListener != null)
							    headerRefreshListener.onHeaderRefresh();
						}
					}
					
					intercepting = false;
				} else {
					intercepting = true;
				}
			}
			// 下滑的时候 ListView滑动到第一项 滚动距离为0 的时候 不能向下拉
			if (waterFallListView != null 
					&& (firstView = waterFallListView.getChildAt(0)) != null) {
				// Collapsed with the list exactly at its top: an upward drag stays with the list,
				// and a downward drag is taken so the header can be pulled back. No visible child
				// leaves the drag to the children.
				listTop = firstView.getTop();
				LogUtil.d(TAG,"----Padding Top---"+listTop);
				if (scrollY >= mHeight && position == 0 && listTop == 0) {
					if (deltaY < 0) {
						intercepting = false;
					} else {
					    LogUtil.d(TAG, "下滑的时候跳到这边来 是么");
						intercepting = true;
					}
				}
			} else {
				intercepting = false;
			}

			// Past position 0 while collapsed, the list keeps the drag until it scrolls back.
			if (scrollY >= mHeight && position > 0) {
				intercepting = false;
			}

            // Adapter counts of 1 or 2 count as empty. The container takes every vertical move and
            // returns early, skipping the button update.
            if (waterFallListView != null
					&& (waterFallListView.getAdapter().getCount() == 2 || waterFallListView
                            .getAdapter().getCount() == 1)) {// 没数据的时候可以滑动
				System.out.println("没数据的时候可以滑动 "
						+ waterFallListView.getAdapter().getCount());
				intercepting = true;
				return intercepting;
			}
			// The control shows only when the list owns the drag beyond position 2, e.g. position
			// 3 gives VISIBLE and 2 gives GONE.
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
	 * Always returns true, so the rest of an intercepted gesture keeps arriving here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int mHeight = getChildAt(0).getHeight();
		// Obtained lazily and recycled on ACTION_UP, so velocity is tracked per gesture.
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
			// Positive when the finger moves up. lastY moves on each event, so each move adds only
			// its own distance.
			float deltaY = lastY - y;
			lastY = y;
			if (intercepting) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				// Pixels per second; xVelocity holds the vertical component.
				velocityTracker.computeCurrentVelocity(1000);
				int xVelocity = (int) velocityTracker.getYVelocity();
				System.out.println("===滑动速度===" + xVelocity);
				float scrollY = getScrollY() < 0 ? 0 : getScrollY();
				float destinationY = scrollY  + deltaY;
				// Collapsing clamps to mHeight, or jumps there above 600 px/s. E.g. mHeight 300,
				// scrollY 250, deltaY 80 gives 330, clamped to 300, and topListener gets true. At
				// scrollY 0 no branch runs and the raw sum is applied.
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
					// Expanding clamps at 0 and jumps fully open above 600 px/s; topListener is
					// always told false.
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
                 
				scrollTo(0, (int)destinationY);
				// Every committed move is reported, with true only when the target reached
				// mHeight.
				if (scrollTopListener != null) {
					    scrollTopListener.onScrollTopChanged( (int)destinationY >= mHeight);
				}
			} else {
				// While the list owns the drag, any move past touchSlop is reported as being at
				// the top.
				if (scrollTopListener != null && (Math.abs(deltaY) > touchSlop)) {
					scrollTopListener.onScrollTopChanged(true);
				}
				break;
			}
			break;
		}
		return true;
	}

	private VelocityTracker velocityTracker;

	/**
	 * Queues a redraw after each scroll; postInvalidate may be called from any thread.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		// Applies each scroller position and invalidates for the next frame until the scroll
		// finishes.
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

	/**
	 * Invoked from onInterceptTouchEvent during a downward pull while fully open.
	 */
	public interface HeaderRefreshListener {
		public void onHeaderRefresh();
	}

	/**
	 * isTop is true when a collapsing move reaches or snaps to mHeight.
	 */
	public interface TopListener {
		public void onTopStateChanged(boolean isTop);
	}

	/**
	 * Receives View.VISIBLE or View.GONE from onInterceptTouchEvent.
	 */
	public interface OnClick2TopListener {
		/**
		 * 当按钮可以点击的时候
		 */
		public void onVisibilityChanged(int visibility);

	}

	/**
	 * Stacks children from y 0 at x 0 at their measured sizes, ignoring the given bounds; e.g.
	 * heights 300 and 1000 put the second at 300..1300.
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
	 * Height is the sum of the children's heights, so anything past the parent's height is reached
	 * by scrolling.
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
