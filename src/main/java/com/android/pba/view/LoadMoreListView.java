/*
 * A top padding equal to minus its own measured height hides the refresh header above the first
 * row. onTouchEvent turns a downward drag at the top of the list into that header's state machine:
 * 3 idle, then 1 pulling, then 0 ready to release. Releasing in state 0 moves to 2 and calls
 * OnRefreshListener, and the caller must end it with onRefreshComplete(). onScroll records where
 * the last visible row is, and when scrolling stops with the footer in view, onScrollStateChanged
 * either starts a load or shows the click-to-load text. Footer state 1 blocks another load until
 * onLoadMoreComplete(). While a load runs, pulls are ignored, and while a refresh runs, loads are
 * skipped.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pba.R;

/**
 * ListView with a pull-down refresh header and a load-more footer, the single-column twin of
 * WaterFallListView. Header states are 0 release, 1 pulling, 2 refreshing and 3 idle; footer
 * states are 1 loading, 2 click to load and 3 auto load.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    //是否允许加载更多
    private boolean canLoadMore = false;
    //是否允许下拉刷新
    private boolean canRefresh = false;

    /**
     * True starts a load as soon as the bottom is reached; false only shows the click-to-load
     * text.
     */
    private boolean autoLoadMore = false;
    //刷新后是否自动跳到第一个Item
    private boolean moveToFirstItemAfterRefresh = false;

    //自定义header view 和 footer view
    private LinearLayout headerView;
    /**
     * Created the first time loading is allowed; later it is only removed and re-added.
     */
    private View footerView;

    //header view 中的控件
    private android.widget.ImageView headerArrowImage;
    private TextView headerTipsText;
    private TextView headerLastUpdatedText;

    //footer view 中的控件
    private TextView footerLoadMoreText;
    private ProgressBar footerProgressBar;

    /**
     * The header's natural height; the pull distance is compared with it.
     */
    private int headerHeight;

    //滚动位置
    private int firstVisibleItem;
    /**
     * Both indexes subtract 2, one for the header row and one for zero-based counting, so they are
     * equal exactly when the footer is visible.
     */
    private int lastVisibleIndex;
    private int lastItemIndex;

    // header状态：0 松开刷新，1 下拉中，2 正在刷新，3 初始
    private int headerState = 3;
    // footer状态：1 正在加载，2 点击加载更多，3 自动加载更多
    private int footerState;

    private LayoutInflater inflater;

    /**
     * Marks whether this gesture has a start point at the top of the list.
     */
    private boolean pullStarted;
    private int pullStartY;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadListener;
    private OnScrollPositionListener visibleListener;

    //刷新动画
    private AnimationDrawable arrowAnimation;
    //最后一次更新的时间
    private String updateTime;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The header is added here, before any adapter can be set, which older Android versions
        // require.
        updateTime = getUpdateTime();
        setHeaderDividersEnabled(false);
        setCacheColorHint(context.getResources().getColor(R.color.transparent));
        inflater = LayoutInflater.from(context);
        initHeader();
        // The list is its own scroll listener. A caller's setOnScrollListener replaces it and
        // stops load-more; callers use setVisibleListener instead.
        super.setOnScrollListener(this);
    }

    /**
     * Turning loading off leaves the footer in place until the next scroll stop, where
     * onScrollStateChanged removes it.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (this.canLoadMore && footerView == null) {
            addFooter();
        } else if (this.canLoadMore && getFooterViewsCount() == 0) {
            // a footer taken off by removeFooterView() comes back when loading is allowed again
            addFooterView(footerView);
            resetFooter();
        }
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItemAfterRefresh) {
        this.moveToFirstItemAfterRefresh = moveToFirstItemAfterRefresh;
    }

    public void setVisibleListener(OnScrollPositionListener visibleListener) {
        this.visibleListener = visibleListener;
    }

    private void initHeader() {
        // Inflated with no parent, so layout params may be missing; measureView supplies defaults.
        headerView = (LinearLayout) inflater.inflate(
                R.layout.load_more_listview_refresh_header, null);
        headerArrowImage = (android.widget.ImageView) headerView
                .findViewById(R.id.head_arrowImageView);
        Drawable arrow = headerArrowImage.getDrawable();
        if (arrow instanceof AnimationDrawable) {
            arrowAnimation = (AnimationDrawable) arrow;
        }
        headerTipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        headerLastUpdatedText = (TextView) headerView
                .findViewById(R.id.head_lastUpdatedTextView);

        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // A negative top padding equal to the full height hides the header above the list.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        // false makes the header row unselectable.
        addHeaderView(headerView, null, false);
    }

    private void addFooter() {
        footerView = inflater.inflate(R.layout.pull_to_refresh_load_more, null);
        footerView.setVisibility(View.VISIBLE);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
        footerLoadMoreText = (TextView) footerView.findViewById(R.id.load_more);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts nothing while a load is running or a refresh is in progress.
                if (canLoadMore && footerState != 1 && !(canRefresh && headerState == 2)) {
                    footerState = 1;
                    updateFooterState();
                    notifyLoadMore();
                }
            }
        });
        addFooterView(footerView);
        resetFooter();
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The width is left unconstrained; a fixed height is used when one is given, otherwise the
        // natural height is measured.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        if (p.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Example: with the header, 10 items and the footer, the total is 12. First 5 and count 7
        // give lastVisibleIndex 10 and lastItemIndex 10, so the footer is showing.
        this.firstVisibleItem = firstVisibleItem;
        // 当前最后一个可见Item的index（不计header）
        this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
        // 所有Item数量的index，footer也算一项
        this.lastItemIndex = totalItemCount - 2;
        if (visibleListener != null) {
            visibleListener.onPositionChanged(firstVisibleItem, visibleItemCount, totalItemCount);
            View first = getChildAt(0);
            if (first != null) {
                // Pixels of the first visible row scrolled off the top; this is not a total across
                // rows.
                visibleListener.onScrollOffset(-first.getTop());
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (visibleListener != null) {
            visibleListener.onScrollChanged(scrollState);
        }
        if (canLoadMore) {
            // 滚动到底部且停止时加载更多
            if (lastVisibleIndex == lastItemIndex && scrollState == SCROLL_STATE_IDLE
                    && footerState != 1) {
                if (autoLoadMore) {
                    if (!(canRefresh && headerState == 2)) {
                        footerState = 1;
                        updateFooterState();
                        notifyLoadMore();
                    }
                } else {
                    // Manual mode only updates the text; the footer click handler starts the load.
                    footerState = 2;
                    updateFooterState();
                }
            }
        } else if (footerView != null && footerView.getVisibility() == View.VISIBLE
                && footerState != 0) {
            // 不允许加载更多时去掉footer
            footerView.setVisibility(View.GONE);
            super.removeFooterView(footerView);
        }
    }

    private void updateFooterState() {
        // State 0 matches no case, so the end text set by setNoMoreData is left alone.
        if (!canLoadMore || footerView == null) {
            return;
        }
        switch (footerState) {
            case 1: // 正在加载
                footerLoadMoreText.setText(R.string.p2refresh_doing_end_refresh);
                footerLoadMoreText.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.VISIBLE);
                break;
            case 2: // 点击加载更多
                footerLoadMoreText.setText(R.string.p2refresh_end_click_load_more);
                footerLoadMoreText.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
                break;
            case 3: // 自动加载更多
                footerLoadMoreText.setText(R.string.p2refresh_end_load_more);
                footerLoadMoreText.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a load runs, pull handling is skipped, but the list still scrolls.
        if (canRefresh && !(canLoadMore && footerState == 1)) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull may begin only when the list is at its top.
                    if (firstVisibleItem == 0) {
                        pullStarted = true;
                        pullStartY = (int) ev.getY();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    int curY = (int) ev.getY();
                    // A drag that began mid-list starts a pull once it reaches the top, taking
                    // that point as its origin.
                    if (!pullStarted && firstVisibleItem == 0) {
                        pullStarted = true;
                        pullStartY = curY;
                    }
                    if (headerState == 2 || !pullStarted) {
                        break;
                    }
                    // Dividing by 3 makes the header move one pixel for every three of the finger;
                    // a 60px header needs 180px of drag to reach state 0.
                    int pulled = (curY - pullStartY) / 3;
                    if (headerState == 0) {
                        // setSelection(0) keeps the list pinned to the top while the header grows.
                        setSelection(0);
                        if (pulled < headerHeight && curY - pullStartY > 0) {
                            headerState = 1;
                            updateHeaderState();
                        } else if (curY - pullStartY <= 0) {
                            headerState = 3;
                            updateHeaderState();
                        }
                    } else if (headerState == 1) {
                        setSelection(0);
                        if (pulled >= headerHeight) {
                            headerState = 0;
                            updateHeaderState();
                        } else if (curY - pullStartY <= 0) {
                            headerState = 3;
                            updateHeaderState();
                        }
                    } else if (headerState == 3 && curY - pullStartY > 0) {
                        headerState = 1;
                        updateHeaderState();
                    }
                    if (headerState == 1 || headerState == 0) {
                        // pulled 0 hides the header, pulled equal to headerHeight shows all of it,
                        // and more pull adds space above it.
                        headerView.setPadding(0, pulled - headerHeight, 0, 0);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Released short of the threshold, the header only collapses; released past
                    // it, a refresh starts.
                    if (headerState == 1) {
                        headerState = 3;
                        updateHeaderState();
                    } else if (headerState == 0) {
                        headerState = 2;
                        updateHeaderState();
                        notifyRefresh();
                    }
                    // Cleared so that the next gesture must find a new start point.
                    pullStarted = false;
                    break;
            }
        }
        // The event always reaches ListView, so normal scrolling works alongside the pull.
        return super.onTouchEvent(ev);
    }

    private void updateHeaderState() {
        switch (headerState) {
            case 0: // 松开刷新
                stopArrow();
                headerTipsText.setVisibility(View.VISIBLE);
                headerLastUpdatedText.setVisibility(View.VISIBLE);
                headerTipsText.setText(R.string.pull_to_refresh_release_label);
                break;
            case 1: // 下拉中
                stopArrow();
                headerTipsText.setVisibility(View.VISIBLE);
                headerLastUpdatedText.setVisibility(View.VISIBLE);
                headerLastUpdatedText.setText(updateTime);
                headerTipsText.setText(R.string.pull_to_refresh_pull_label);
                break;
            case 2: // 正在刷新
                // During a refresh, the header is shown at its full height until
                // onRefreshComplete().
                headerView.setPadding(0, 0, 0, 0);
                if (arrowAnimation != null) {
                    arrowAnimation.start();
                }
                headerTipsText.setText(R.string.pull_to_refresh_refreshing_label);
                headerLastUpdatedText.setVisibility(View.VISIBLE);
                break;
            case 3: // 初始
                // Hides the header again.
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                stopArrow();
                headerTipsText.setText(R.string.pull_to_refresh_pull_label);
                headerLastUpdatedText.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void stopArrow() {
        if (arrowAnimation != null) {
            arrowAnimation.stop();
        }
    }

    private String getUpdateTime() {
        // The prefix is followed by the current date and time in DateUtils' abbreviated,
        // locale-dependent form.
        return "最后更新：" + DateUtils.formatDateTime(getContext().getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        // A null listener is ignored; a non-null one also turns refresh on.
        if (refreshListener != null) {
            this.refreshListener = refreshListener;
            this.canRefresh = true;
        }
    }

    public void setOnLoadListener(OnLoadMoreListener loadListener) {
        if (loadListener != null) {
            this.loadListener = loadListener;
            // Registering a load listener also turns loading on and creates the footer.
            setCanLoadMore(true);
        }
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void notifyLoadMore() {
        if (loadListener != null) {
            loadListener.onLoadMore();
        }
    }

    /**
     * Called after each onRefresh: collapses the header and stamps the update time.
     */
    public void onRefreshComplete() {
        // The time stamp changes only here and in init(), so it shows when the last refresh
        // finished.
        updateTime = getUpdateTime();
        headerState = 3;
        headerLastUpdatedText.setText(updateTime);
        updateHeaderState();
        if (moveToFirstItemAfterRefresh) {
            // Reset here so that a pull can start before onScroll next reports.
            firstVisibleItem = 0;
            setSelection(0);
        }
    }

    /**
     * Called after each onLoadMore: puts the footer back into its resting state.
     */
    public void onLoadMoreComplete() {
        resetFooter();
    }

    public void finishLoadMore() {
        onLoadMoreComplete();
    }

    public void resetFooter() {
        // Uses the autoLoadMore value at the moment of the call.
        footerState = autoLoadMore ? 3 : 2;
        updateFooterState();
    }

    /**
     * Takes the load-more footer off the list (no more pages).
     */
    public void removeFooterView() {
        // The footer view is kept, so setCanLoadMore(true) can add it back.
        if (footerView != null) {
            super.removeFooterView(footerView);
        }
    }

    public void hideFooter() {
        removeFooterView();
    }

    /**
     * No more data: loading stops and the footer shows that everything is loaded.
     */
    public void setNoMoreData() {
        // Both flags go off, so neither a scroll stop nor a footer click loads again until
        // setCanLoadMore(true).
        canLoadMore = false;
        autoLoadMore = false;
        if (footerView != null) {
            footerState = 0;
            footerProgressBar.setVisibility(View.GONE);
            footerLoadMoreText.setVisibility(View.VISIBLE);
            footerLoadMoreText.setText(R.string.load_end);
        }
    }

    /**
     * Like the other no-more methods around it, this only forwards to setNoMoreData().
     */
    public void showNoMore() {
        setNoMoreData();
    }

    public void onNoMoreData() {
        setNoMoreData();
    }

    public void onLoadEnd() {
        setNoMoreData();
    }

    public void setNoMore() {
        setNoMoreData();
    }

    public void onLoadNoMore() {
        setNoMoreData();
    }

    public void showNoMoreData() {
        setNoMoreData();
    }

    /**
     * Shows the footer in its loading state while a page is being fetched.
     */
    public void showLoadingFooter() {
        // Only the footer changes; no listener is called.
        if (footerView != null) {
            footerState = 1;
            updateFooterState();
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * These sub-interfaces add no methods, so any implementation can be passed where the base
     * listener is taken.
     */
    public interface OnRefreshListener2 extends OnRefreshListener {
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnLoadMoreListener2 extends OnLoadMoreListener {
    }

    public interface OnLoadListener extends OnLoadMoreListener {
    }

    public interface LoadMoreListener extends OnLoadMoreListener {
    }

    /**
     * Receives the raw scroll state, positions that include the header and footer rows, and the
     * pixel offset of the first row.
     */
    public interface OnScrollPositionListener {
        void onScrollChanged(int scrollState);

        void onPositionChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollOffset(int offset);
    }

    public interface OnVisibleListener extends OnScrollPositionListener {
    }
}
