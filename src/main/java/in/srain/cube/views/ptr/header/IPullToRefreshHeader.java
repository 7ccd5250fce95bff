/*
 * Header view for the pull-to-refresh frame: it inflates a layout with a title, a subtitle and an
 * animated image, and reacts to the frame's UI callbacks. Reset and prepare set the pull or
 * release label. Begin starts the animation with the refreshing label, and complete stops it and
 * stamps a new last-updated time. Position changes flip the label and the animation when the pull
 * crosses the refresh offset while touched in the prepare state.
 */
package in.srain.cube.views.ptr.header;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class IPullToRefreshHeader extends FrameLayout implements PtrUIHandler {

	private FrameLayout mInnerLayout;

	private TextView mHeaderText;
	private TextView mSubHeaderText;
	private ImageView mHeaderImage;

	private Animatable mHeaderAnimatable;

	private String mLastUpdateTime;

	public IPullToRefreshHeader(Context context) {
		super(context);
		initView(context);
	}

	public IPullToRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public IPullToRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {

		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);

		mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
		mHeaderText = (TextView) mInnerLayout.findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) mInnerLayout.findViewById(R.id.pull_to_refresh_sub_text);
		mHeaderImage = (ImageView) mInnerLayout.findViewById(R.id.pull_to_refresh_image);

		// The image's drawable must be an Animatable or this cast fails; it is stopped so the
		// header starts idle.
		mHeaderAnimatable = (Animatable) mHeaderImage.getDrawable();
		mHeaderAnimatable.stop();

		mLastUpdateTime = getUpdateTime();
		mSubHeaderText.setText(mLastUpdateTime);

	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		if (mHeaderAnimatable.isRunning()) {
			mHeaderAnimatable.stop();
		}
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {

		// Label depends on the frame's isPullToRefresh flag: release label when true, pull label
		// otherwise.
		if (frame.isPullToRefresh()) {
			mHeaderText.setText(R.string.pull_to_refresh_release_label);
		} else {
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		}
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {

		if (!mHeaderAnimatable.isRunning()) {
			mHeaderAnimatable.start();
		}

		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {

		if (mHeaderAnimatable.isRunning()) {
			mHeaderAnimatable.stop();
		}

		mHeaderText.setText(R.string.pull_to_refresh_complete_label);

		mLastUpdateTime = getUpdateTime();
		mSubHeaderText.setText(mLastUpdateTime);
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

		// Example with offset 100: moving from 120 to 90 takes the first branch, from 90 to 120
		// the second, and 100 to 100 takes neither.
		final int mOffsetToRefresh = frame.getOffsetToRefresh();
		final int currentPos = ptrIndicator.getCurrentPosY();
		final int lastPos = ptrIndicator.getLastPosY();

		// moved back below the refresh offset
		if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
			// Only while the finger is down and the frame is in prepare status; a return below the
			// offset in any other state leaves text and animation unchanged.
			if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
				mHeaderText.setText(R.string.pull_to_refresh_pull_label);

				mHeaderAnimatable.stop();

			}
			return;
		}

		// passed the refresh offset
		if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
			if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
				mHeaderText.setText(R.string.pull_to_refresh_release_label);

				mHeaderAnimatable.start();
			}
			return;
		}
	}

	private String getUpdateTime() {
		// Prefix is Chinese for "last updated:"; date and time follow, formatted abbreviated in
		// the device locale.
		String s = "最后更新：";
		return s + DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL |
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
	}

}
