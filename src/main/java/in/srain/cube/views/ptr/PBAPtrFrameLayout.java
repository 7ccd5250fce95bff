/*
 * Pull-to-refresh frame that installs an IPullToRefreshHeader as both header view and UI handler
 * and ignores horizontal drags. Touch dispatch checks whether a RecyclerView first child has a
 * nonzero vertical nested-scroll consumption, read by reflection. When it has, the event goes to
 * dispatchTouchEventSupper instead of the normal dispatch.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import in.srain.cube.views.ptr.header.IPullToRefreshHeader;

import java.lang.reflect.Field;

public class PBAPtrFrameLayout extends PtrFrameLayout {

	private View childView;

	public PBAPtrFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public PBAPtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PBAPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		IPullToRefreshHeader header = new IPullToRefreshHeader(context);

		setHeaderView(header);
		addPtrUIHandler(header);
		disableWhenHorizontalMove(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (childView == null) {
			// Cached on the first event; the null check below covers a layout that has no child
			// yet.
			childView = getChildAt(0);
		}

		// While the RecyclerView child has consumed a nested scroll, bypass the pull-to-refresh handling
		if (childView == null || !(childView instanceof RecyclerView) || getNestedScrollConsumed((RecyclerView) childView)[1] == 0) {
			return super.dispatchTouchEvent(e);
		}
		return dispatchTouchEventSupper(e);
	}

	/**
	 * Reads RecyclerView's private int[] field named an by reflection. If the field is missing or
	 * inaccessible, a fresh {0, 0} array is returned, so dispatch falls back to normal handling.
	 */
	private int[] getNestedScrollConsumed(RecyclerView scrollView) {
		int[] nestedScrollConsumed = new int[2];
		try {
			Field field = RecyclerView.class.getDeclaredField("an");
			if (field != null) {
				field.setAccessible(true);
				nestedScrollConsumed = (int[]) field.get(scrollView);
			}

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return nestedScrollConsumed;
	}

}
