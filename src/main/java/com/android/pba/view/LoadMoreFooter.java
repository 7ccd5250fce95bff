/*
 * A list footer that shows a progress spinner and a status text for five load states. setState
 * chooses which of the two is visible and which message appears, while getState and isEnd let the
 * list decide whether to request another page. In the Failed state a click on the footer calls the
 * retry listener to load again.
 */
package com.android.pba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pba.R;

/**
 * 加载更多的Listview底部
 */
public class LoadMoreFooter extends LinearLayout {

	/**
	 * States are plain ints; a value outside 0 to 4 is stored by setState without changing
	 * anything on screen.
	 */
	public static final int Normal = 0;		//正常
	public static final int Loading = 1;	//加载中
	public static final int TheEnd = 2;		//加载完
	public static final int Failed = 3;		//加载失败，点击重新加载
    public static final int None = 4;		//什么都不显示

	private ProgressBar loadMoreProgress;
	private TextView loadMoreText;

	/**
	 * Starts at 0, equal to Normal, so the setState(Normal) call in init is skipped and the
	 * layout's own initial visibility stays until another state is set.
	 */
	private int state;

	private OnRetryClickListener onRetryClickListener;

	public LoadMoreFooter(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.footer_load_more, this);
		// The footer gives itself match-parent width and wrap-content height and centers its
		// children horizontally.
		setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_HORIZONTAL);

		loadMoreProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		loadMoreText = (TextView) findViewById(R.id.load_more);

		setState(Normal);
	}

	public void setState(int state) {
		// A call with the current state is ignored, except Failed, which is always applied again.
		if (getState() != state || state == Failed) {
			this.state = state;
			switch (state){
				// Normal and Loading look the same: spinner plus loading text.
				case Normal:
					loadMoreProgress.setVisibility(View.VISIBLE);
					loadMoreText.setVisibility(View.VISIBLE);
					loadMoreText.setText(R.string.loading_data);
					break;
				case Loading:
					loadMoreProgress.setVisibility(View.VISIBLE);
					loadMoreText.setVisibility(View.VISIBLE);
					loadMoreText.setText(R.string.loading_data);
					break;
				case TheEnd:
					loadMoreProgress.setVisibility(View.GONE);
					loadMoreText.setVisibility(View.VISIBLE);
					loadMoreText.setText(R.string.load_end);
					break;
				case Failed:
					loadMoreProgress.setVisibility(View.GONE);
					loadMoreText.setVisibility(View.VISIBLE);
					loadMoreText.setText(R.string.load_failed);
					// A retry click shows the progress again but does not change state. The footer
					// stays Failed until the caller sets another state, and a second
					// setState(Failed) shows the failure text again. Without a retry listener,
					// or outside Failed, the click does nothing.
					setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getState() == Failed && onRetryClickListener != null) {
								loadMoreProgress.setVisibility(View.VISIBLE);
								loadMoreText.setText(R.string.loading_data);
								onRetryClickListener.onRetry();
							}
						}
					});
					break;
                // Both children are hidden, leaving an empty footer.
                case None:
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.GONE);
                    break;
			}
		}
	}

    //是否是最后一页
    public boolean isEnd(){
        // TheEnd and None both count as the last page, so a caller checking isEnd stops loading in
        // either.
        return state == TheEnd || state == None;
    }

	public void setRetryClickListener(OnRetryClickListener onRetryClickListener) {
		this.onRetryClickListener = onRetryClickListener;
	}

	public int getState() {
		return state;
	}

	public interface OnRetryClickListener{
		public void onRetry();
	}

}
