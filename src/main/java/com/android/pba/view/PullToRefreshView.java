/*
 * Wraps one scrollable child with hidden header and footer tips and turns vertical drags into
 * refresh requests. onInterceptTouchEvent takes over a gesture only when the drag passes the touch
 * slop in a direction the child can no longer scroll, and only if a listener is set for that end.
 * onTouchEvent then shows the matching tip. On release past pullDistance it sets refreshing and
 * calls the listener. While refreshing is set, no new gesture is intercepted until the screen
 * calls the matching complete method.
 */
package com.android.pba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Vertical layout around one list, grid or scroll view with a refresh header and a load-more
 * footer: pulling down past the top starts a header refresh, pulling up past the end starts a
 * footer refresh; the screen ends each with onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * A drag must exceed this distance, in dp, on release to trigger a refresh. It is converted to
	 * pixels once in the constructor.
	 */
	private static final int PULL_DISTANCE_DP = 60;

	private TextView headerView;
	private TextView footerView;
	private View target;
	private OnHeaderRefreshListener headerRefreshListener;
	private OnFooterRefreshListener footerRefreshListener;
	/**
	 * Set when a refresh listener is called and cleared only by onHeaderRefreshComplete or
	 * onFooterRefreshComplete. It is shared by both ends.
	 */
	private boolean refreshing;
	private float downY;
	private final int touchSlop;
	private final float pullDistance;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_DISTANCE_DP,
				context.getResources().getDisplayMetrics());
		// init must run after pullDistance is assigned, because makeTip derives the tip padding
		// from it.
		init();
	}

	private void init() {
		headerView = makeTip("下拉刷新");
		footerView = makeTip("上拉加载更多");
		addView(headerView, 0);
		addView(footerView);
	}

	private TextView makeTip(String text) {
		TextView tip = new TextView(getContext());
		tip.setText(text);
		tip.setGravity(Gravity.CENTER);
		// The padding above and below is a quarter of pullDistance, so 60 dp becomes 15 dp.
		int padding = (int) (pullDistance / 4);
		tip.setPadding(0, padding, 0, padding);
		tip.setVisibility(GONE);
		return tip;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// inflated children sit after the header; the footer goes back to the end
		removeView(footerView);
		addView(footerView);
	}

	/**
	 * Takes the first AbsListView or ScrollView child and caches it. Once a target is cached, a
	 * child added later is not considered; while none is found, the search repeats on every call.
	 */
	private View getTarget() {
		if (target == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof AbsListView || child instanceof ScrollView) {
					target = child;
					break;
				}
			}
		}
		return target;
	}

	private boolean isAtTop() {
		View view = getTarget();
		// With no target, the view counts as being at both the top and the bottom, so drags in
		// either direction can start a refresh.
		return view == null || !view.canScrollVertically(-1);
	}

	private boolean isAtBottom() {
		View view = getTarget();
		return view == null || !view.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh is running, every gesture is left to the child.
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The downY recorded here is also the origin that onTouchEvent measures from after it
			// takes over the gesture.
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// A positive dy means the finger moved down. Returning true routes the rest of the
			// gesture to onTouchEvent.
			if ((dy > touchSlop && isAtTop() && headerRefreshListener != null)
					|| (dy < -touchSlop && isAtBottom() && footerRefreshListener != null)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getY() - downY;
		switch (event.getActionMasked()) {
		// This case is reached when no child consumed the down event. Returning true claims the
		// rest of the gesture here.
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The sign of dy picks which tip is visible, and each tip's text switches once the
			// drag passes pullDistance.
			headerView.setVisibility(dy > 0 && headerRefreshListener != null ? VISIBLE : GONE);
			headerView.setText(dy > pullDistance ? "松开刷新" : "下拉刷新");
			footerView.setVisibility(dy < 0 && footerRefreshListener != null ? VISIBLE : GONE);
			footerView.setText(-dy > pullDistance ? "松开加载" : "上拉加载更多");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// dy cannot be both above pullDistance and below its negative, so at most one listener
			// is called. A cancel past the threshold starts a refresh just as a release does.
			if (dy > pullDistance && headerRefreshListener != null) {
				refreshing = true;
				headerView.setText("正在刷新...");
				headerRefreshListener.onHeaderRefresh(this);
			} else if (-dy > pullDistance && footerRefreshListener != null) {
				refreshing = true;
				footerView.setText("正在加载...");
				footerRefreshListener.onFooterRefresh(this);
			} else {
				headerView.setVisibility(GONE);
				footerView.setVisibility(GONE);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		// This clears the flag shared by both ends, whichever refresh was running.
		refreshing = false;
		headerView.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		footerView.setVisibility(GONE);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
