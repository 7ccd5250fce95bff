/*
 * Adds a pull-down refresh header, a load-more footer and a timed auto-refresh check to
 * MultiColumnListView. Touch moves at the top of the list drive a header state machine (0 release,
 * 1 pulling, 2 refreshing, 3 idle), and the header's top padding shows how far it is pulled.
 * Releasing in state 0 calls OnRefreshListener.onRefresh. Scroll callbacks record the visible
 * range, so stopping at the last row puts the footer into loading and calls
 * OnLoadListener.onLoadMore. When doRefreshOnUIChanged is set, attach and focus changes run
 * checkLastUpdate and two runnables that keep re-posting each other. The owner must call
 * onRefreshComplete and onLoadMoreComplete to return the header and footer to rest.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pba.R;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * The view registers itself as its own scroll listener in init, so outside code receives scroll
 * events through setCustListener, and only onScroll is forwarded there.
 */
public class WaterFallListView extends MultiColumnListView implements PLA_AbsListView.OnScrollListener {

    //是否允许加载更多
    private boolean canLoadMore = false;
    //是否允许下拉刷新
    private boolean canRefresh = false;

    /**
     * When true, stopping at the bottom starts loading at once; when false the footer only
     * switches to the tap-to-load prompt and loading waits for a click.
     */
    private boolean autoLoadMore = false;
    /*
    *  刷新后是否自动跳到第一个Item
    */
    private boolean moveToFirstItemAfterRefresh = false;


    /*
    *  出现在UI前端、取得焦点,进行数据刷新
    */
    private boolean doRefreshOnUIChanged = false;

    //自定义header view 和 footer view
    private LinearLayout headerView;
    private View footerView;

    //header view 中的控件
    private android.widget.ImageView headerArrowImage;
    private TextView headerTipsText;
    private TextView headerLastUpdatedText;
    private ProgressBar headerProgressBar;

    //footer view 中的控件
    private TextView footerLoadMoreText;
    private ProgressBar footerProgressBar;

    /**
     * Measured in initHeader before any layout; headerHeight is both the negative top padding that
     * hides the header and the pull distance that arms a refresh.
     */
    private int headerWidth;
    private int headerHeight;

    //滚动位置
    private int firstVisibleItem;
    /**
     * Both this and lastItemIndex are offset by 2 the same way in onScroll, so only whether they
     * are equal matters.
     */
    private int lastVisibleIndex;
    private int lastItemIndex;

    /**
     * Set in each onScroll: true when totalItemCount is greater than visibleItemCount.
     */
    private boolean hasScrollableContent;

    //Header旋转动画
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;

    // header状态：0 松开刷新，1 下拉中，2 正在刷新，3 初始
    private int headerState;
    // footer状态：1 正在加载，2 点击加载更多，3 自动加载更多
    private int footerState;

    //布局Inflater
    private LayoutInflater inflater;

    /**
     * True once a gesture has begun with the first item at the top; cleared on ACTION_UP and by
     * refreshIfPending.
     */
    private boolean pullStarted;
    /**
     * Set when the pull crosses the threshold into state 0; cleared on ACTION_UP, by
     * refreshIfPending, or when updateHeaderState falls back to state 1.
     */
    private boolean pullReleased;
    /**
     * Y of the touch where the current pull began; the header offset is (current Y - pullStartY) /
     * 3.
     */
    private int pullStartY;

    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private PLA_AbsListView.OnScrollListener custListener;

    //刷新动画
    private AnimationDrawable arrowAnimation;
    //最后一次更新的时间
    private String updateTime;

    /*
    * 上次更新的时间（毫秒）
    */
    private long lastUpdateTimeMillis = 0;
    // 距上次更新经过的时间（毫秒）
    private long timeSinceUpdateMillis = 0;
    // 当前列表是否处于数据刷新状态
    private boolean isRefreshing = false;
    /**
     * 日志中用来区分不同列表的标签
     */
    private String label;
    /*
    * 进行延时检查刷新的线程
    */
    private Runnable timeCheckRunnable = new Runnable() {
        // Spaces checks so the next one falls at least 10 s after the last update: with
        // timeSinceUpdateMillis at 3000 the delay is 7000 ms, and once 10 s or more have passed
        // the wait is a flat 10000 ms. timeSinceUpdateMillis is only refreshed by checkLastUpdate.
        @Override
        public void run() {
            // 检测距上次更新的时间是否小于10秒，小于则延时到满10秒再检查
            if (timeSinceUpdateMillis < 10000) {
            	postDelayed(autoRefreshRunnable, 10000 - timeSinceUpdateMillis);
            	System.out.println(label+"——延时检查时间长度为 "+ (10000 - timeSinceUpdateMillis));
            } else {
                //超过了10秒,延时10秒后再检查
            	postDelayed(autoRefreshRunnable, 10000);
            }
        }
    };
    /*
    * 循环检查上次更新时间，未在刷新时继续延时检查
    */
    private Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The check is skipped while a refresh is pending so the open header is not collapsed
            // under it.
            if (!isRefreshing) {
                // 核心检查方法
                checkLastUpdate();
            }
            // checkLastUpdate may have just set isRefreshing, so the flag is tested again; once a
            // refresh is pending the loop ends and only onAttachedToWindow or a focus loss starts
            // it again.
            if (!isRefreshing) {
            	post(timeCheckRunnable);
            }
        }
    };
    /**
     * Cleared when onFocusChanged has fired the pending refresh, so onWindowFocusChanged does not
     * fire it a second time; set again in onRefreshComplete.
     */
    private boolean refreshOnFocusAllowed = true;

    public void setCustListener(PLA_AbsListView.OnScrollListener custListener) {
        this.custListener = custListener;
    }
    public WaterFallListView(Context context){
    	super(context);
    	init(context);
    }
    public WaterFallListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaterFallListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * A footer is added only when none exists, so repeated calls do not stack footers; turning
     * this off leaves the footer until onScrollStateChanged removes it.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (this.canLoadMore && this.getFooterViewsCount() == 0) {
            this.addFooter();
        }
    }

    /**
     * Gates all pull handling in onTouchEvent and the header-state guards on the load-more paths;
     * the header view itself is added in every case.
     */
    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setMoveToFirstItemAfterRefresh(
            boolean moveToFirstItemAfterRefresh) {
        this.moveToFirstItemAfterRefresh = moveToFirstItemAfterRefresh;
    }

    /**
     * Read on each attach, focus change and check; setting it after attach starts no polling until
     * the next attach or focus loss.
     */
    public void setDoRefreshOnUIChanged(boolean doRefreshOnUIChanged) {
        this.doRefreshOnUIChanged = doRefreshOnUIChanged;
    }

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Runs from every constructor, so the header is already added at position 0 before any adapter
	 * is set. The animation length 0 falls back to 250 ms.
	 */
	private void init(Context context) {
    	updateTime = getUpdateTime();
        this.setHeaderDividersEnabled(false);
    	this.setCacheColorHint(context.getResources().getColor(R.color.transparent));
    	this.setOnLongClickListener(null);
        inflater = LayoutInflater.from(context);
        initHeader();
        this.setOnScrollListener(this);
        initAnimations(0);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 结束两个自动线程
        this.removeCallbacks(timeCheckRunnable);
        // Each runnable re-posts the other, so both are removed; clearing isRefreshing lets the
        // next attach run checkLastUpdate again.
        this.removeCallbacks(autoRefreshRunnable);
        isRefreshing = false;
    }
   
    @Override
    protected void onFocusChanged(boolean pGainFocus, int pDirection,
            Rect pPreviouslyFocusedRect) {
        super.onFocusChanged(pGainFocus, pDirection, pPreviouslyFocusedRect);
        // 如果出现在UI的前端，取得焦点,判断是否进行刷新
        if (doRefreshOnUIChanged) { 
            if (pGainFocus) { // 获得焦点、进入前台
                // A pending refresh here means checkLastUpdate left the header in state 2; gaining
                // focus fires onRefresh and blocks onWindowFocusChanged from firing it again.
                if (isRefreshing) {
                    refreshOnFocusAllowed = false;
                    refreshIfPending();
                    System.out.println(label+" --->>> "+"刷新啦 ~~~  onFocusChanged__pGainFocus = "+pGainFocus);
                }
                // Polling stops while the view holds focus; losing focus runs one check at once
                // and restarts the loop unless that check marked a refresh pending.
                this.removeCallbacks(timeCheckRunnable);
                this.removeCallbacks(autoRefreshRunnable);
            } else { // 失去焦点、进入后台
            	// 核心检查方法
                if (!isRefreshing) checkLastUpdate();
                // 开始进行延时检查
                if (!isRefreshing)	post(timeCheckRunnable);
            }
        }
    }
   
    /**
     * Covers the window regaining focus, such as after the home key, while this view is still
     * focused: a pending refresh fires only if onFocusChanged has not fired it since the last
     * onRefreshComplete.
     */
    @Override
    public void onWindowFocusChanged(boolean pHasWindowFocus) {
        super.onWindowFocusChanged(pHasWindowFocus);
        // 如果窗口获得或失去焦点（home键后）
        if (doRefreshOnUIChanged && pHasWindowFocus && isRefreshing
                && refreshOnFocusAllowed && this.isFocused()) {
            // 刷新视图
            refreshIfPending();
            System.out.println(label+" --->>> "+"刷新啦 ~~~  onWindowFocusChanged___pHasWindowFocus = " + pHasWindowFocus);
        }
    }
    /**
     * The first check runs before polling starts because it may set isRefreshing, in which case no
     * loop is started and the pending refresh waits for a focus change.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isRefreshing) {
            // 1、检查是否需自动显示刷新，需就把isRefreshing标识true并运行刷新
            checkLastUpdate();
        }
        
        //  2、如果开启自动刷新，那么就开启内容刷新线程
        if (doRefreshOnUIChanged && !isRefreshing) {          
        	System.out.println(label+" --->>> "+"onAttachedToWindow and 开启了自动刷新线程");
        	this.post(timeCheckRunnable); 
        }   
    }
    
    
    /**
     * Measuring here, before any layout, makes headerHeight available for collapsing and for the
     * pull threshold. The arrow image's drawable must be an AnimationDrawable, since it is cast
     * and later started and stopped.
     */
    private void initHeader() {
        headerView = (LinearLayout) inflater.inflate(
                R.layout.load_more_listview_refresh_header, null);
        headerArrowImage = (android.widget.ImageView) headerView
                .findViewById(R.id.head_arrowImageView);
        arrowAnimation = (AnimationDrawable) headerArrowImage.getDrawable();
        headerProgressBar = (ProgressBar) headerView
                .findViewById(R.id.head_progressBar);
        headerTipsText = (TextView) headerView
                .findViewById(R.id.head_tipsTextView);
        headerLastUpdatedText = (TextView) headerView
                .findViewById(R.id.head_lastUpdatedTextView);

        this.measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();

        // 添加header view
        addHeaderView(headerView, null, false);
    }

    /**
     * Uses the largest unit that fits and truncates: 45 gives 45 seconds, 150 gives 2 minutes,
     * 7200 gives 2 hours, 90000 gives 1 day.
     */
    private String formatElapsed(long pTimeDiffSeconds) {
        String finalString = "N天前更新";
        if (pTimeDiffSeconds < 60) {
            finalString = pTimeDiffSeconds + "秒前更新";
        } else if (pTimeDiffSeconds >= 60 && pTimeDiffSeconds < 3600) {
            finalString = pTimeDiffSeconds / 60 + "分钟前更新";
        } else if (pTimeDiffSeconds >= 3600 && pTimeDiffSeconds < 24 * 3600) {
            finalString = pTimeDiffSeconds / 3600 + "小时前更新";
        } else if (pTimeDiffSeconds >= 24 * 3600) {
            finalString = pTimeDiffSeconds / (24 * 3600) + "天前更新";
        }
        return finalString;
    }

    /**
     * A tap loads only while canLoadMore holds, no load is running (footerState 1) and, with pull
     * refresh on, the header is not refreshing (state 2).
     */
    private void addFooter() {
        footerView = inflater
                .inflate(R.layout.pull_to_refresh_load_more, null);
        footerView.setVisibility(View.VISIBLE);
        footerProgressBar = (ProgressBar) footerView
                .findViewById(R.id.pull_to_refresh_progress);
        footerLoadMoreText = (TextView) footerView.findViewById(R.id.load_more);

        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canLoadMore) {
                    if (canRefresh) {
                        if (footerState != 1
                                && headerState != 2) {
                            // The state is set before notifying so further taps and scroll stops
                            // are ignored during the load; footerState leaves 1 only in
                            // onLoadMoreComplete.
                            footerState = 1;
                            notifyLoadMore();
                        }
                    } else {
                        if (footerState != 1) {
                            footerState = 1;
                            notifyLoadMore();
                        }
                    }
                }
            }
        });
        addFooterView(footerView);
        // The resting footer state follows autoLoadMore as it was when the footer was added; later
        // changes take effect when onLoadMoreComplete() runs.
        if (autoLoadMore) {
            footerState = 3;
        } else {
            footerState = 2;
        }
    }

    /**
     * Call only after a footer exists, from setCanLoadMore(true) or setOnLoadListener, since
     * footerLoadMoreText is assigned in addFooter.
     */
    public void setFooterTip(String tip) {
        footerLoadMoreText.setText(tip);
    }

    /**
     * 添加动画
     */
    private void initAnimations(int animationDuration) {
        // Zero or negative durations fall back to 250 ms.
        if (animationDuration <= 0)
            animationDuration = 250;
        LinearInterpolator interpolator = new LinearInterpolator();

        // Both rotate the arrow 180 degrees about its centre and keep the end pose because
        // fillAfter is set.
        flipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(interpolator);
        flipAnimation.setDuration(animationDuration);
        flipAnimation.setFillAfter(true);

        reverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(interpolator);
        reverseFlipAnimation.setDuration(animationDuration);
        reverseFlipAnimation.setFillAfter(true);
    }

    /**
     * 测量当前view
     * 
     * @param pChild
     */
    private void measureView(View pChild) {
        // Views inflated with a null parent can lack layout params, so full width and wrap-content
        // height are assumed.
        ViewGroup.LayoutParams childLayoutParams = pChild.getLayoutParams();
        if (childLayoutParams == null) {
            childLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width is measured against parent spec 0 (unspecified, size 0); height is EXACTLY for a
        // positive pixel height and UNSPECIFIED otherwise, so a wrap-content header reports its
        // natural height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
                childLayoutParams.width);
        int lpHeight = childLayoutParams.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        pChild.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 当拖动滚动条时被调用
     */
    @Override
    public void onScroll(PLA_AbsListView view,
            final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) {
        // The -2 offsets cancel in the bottom test: first 5, visible 10 and total 15 give 13 and
        // 13, meaning the last row is on screen.
        this.firstVisibleItem = firstVisibleItem;
        // 当前最后一个可见Item的index
        this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 2; 
        // 所有Item数量的index，注意FooterViewItem如果加载状态的话也算一项
        this.lastItemIndex = totalItemCount - 2; 
        
        // 如果全部item大于显示的item
        if (totalItemCount > visibleItemCount) {
            this.hasScrollableContent = true;
        } else {
            this.hasScrollableContent = false;
        }
        if (custListener != null) {
            custListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    /**
     * 滚动停止后调用
     */
    @Override
    public void onScrollStateChanged(PLA_AbsListView view,
            final int scrollState) {
        // Bottom reached, scroll state 0 and no load running: in auto mode loading starts unless a
        // pull refresh is in state 2; otherwise the footer only shows the tap prompt.
        if (this.canLoadMore) {
            // 滚动到底部且停止时加载更多
            if (this.lastVisibleIndex == this.lastItemIndex
                    && scrollState == 0
                    && footerState != 1) {
                /* 
                 * Footer View带有自动加载的标志，加载更多数据 
                 */
                if (this.autoLoadMore) {
                		if (this.canRefresh) { // 如果已经添加了下拉刷新
                			if (headerState != 2) {
                				footerState = 1;
                				this.notifyLoadMore();
                				updateFooterState();
                			}
                		} else {
                			footerState = 1;
                			this.notifyLoadMore();
                			updateFooterState();
                		} 
                /* 没有自动加载 footerview，只响应响应点击事件  */
                } else {
                    footerState = 2;
                    updateFooterState(); // 将状态设置为主动点击加载更多数据
                }

            }
        }/* 不允许加载更多 */ else {
            // With load-more off, a visible footer is hidden and removed on the next scroll-state
            // change.
            if (footerView != null
                    && footerView.getVisibility() == View.VISIBLE) {
                System.out.println("this.removeFooterView(endRootView);...");
                footerView.setVisibility(View.GONE);
                removeFooterView(footerView);
            }
        }
    }
    /**
     * Removes the footer without changing canLoadMore or footerState, so later footer updates
     * still write to the removed view.
     */
    public void hideFooter() {
    	removeFooterView(footerView);    		
    }
    /*
    * 此方法处理canLoadMore为true的情况，即开启添加footerView
    */
    private void updateFooterState() {
    	// Only with load-more on: state 1 shows the loading text with the progress bar, while 2
    	// (tap) and 3 (auto) show their prompt, hide the progress bar and make the footer visible
    	// again.
    	if (this.canLoadMore) {
    		switch (footerState) {
    			case 1: // 正在加载
    				if (!footerLoadMoreText.getText().equals(R.string.p2refresh_doing_end_refresh)) {
    					footerLoadMoreText.setText(R.string.p2refresh_doing_end_refresh);
    					footerLoadMoreText.setVisibility(View.VISIBLE);
    					footerProgressBar.setVisibility(View.VISIBLE);
    				}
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
    }

    /**
     * Fires onRefresh only when the header is already in state 2, as left by checkLastUpdate, and
     * resets the pull flags so the next touch starts a fresh gesture. headerState stays 2 until
     * onRefreshComplete.
     */
    public void refreshIfPending() {
        if (headerState == 2) {
            notifyRefresh();
            pullStarted = false;
            pullReleased = false;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.canRefresh) {//如果开启下拉刷新
            // While a load-more runs, pulling is disabled and touches go straight to the list.
            if (this.canLoadMore && footerState == 1) {
                return super.onTouchEvent(ev);
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can only start with the first item at the top; another DOWN during a
                    // pull just moves the start point.
                    if (this.firstVisibleItem == 0 && !this.pullStarted) {
                        this.pullStarted = true;
                        this.pullStartY = (int) ev.getY();
                    } else if (this.firstVisibleItem == 0 && this.pullStarted) {
                        this.pullStartY = (int) ev.getY();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    int curY = (int) ev.getY();
                    // If DOWN happened away from the top, the pull starts at the first MOVE seen
                    // with the first item at the top.
                    if (!pullStarted && this.firstVisibleItem == 0) {
                        pullStarted = true;
                        pullStartY = curY;
                    }

                    if (headerState == 2
                            || !pullStarted) {
                        //正在刷新或未开始下拉时不处理
                        break;
                    }
                    // From state 0, dropping back under the threshold returns to state 1, and
                    // moving above the start point goes to state 3.
                    if (headerState == 0) {
                        this.setSelection(0);//重置视图
                        if ((curY - pullStartY) / 3 < headerHeight
                                && (curY - pullStartY) > 0) {
                            headerState = 1;
                            updateHeaderState();
                        } else if (curY - pullStartY <= 0) {
                            headerState = 3;
                            updateHeaderState();
                        }
                    }
                    // One MOVE can pass through several states, because the checks run in the
                    // order 0, 1, 3 and each sees the state the previous one set.
                    if (headerState == 1) {
                        this.setSelection(0);//重置视图
                        if ((curY - pullStartY) / 3 >= headerHeight) {
                            headerState = 0;
                            pullReleased = true;
                            updateHeaderState();
                        } else if (curY - pullStartY <= 0) {
                            headerState = 3;
                            updateHeaderState();
                        }
                    }
                    //从初始状态重新下拉
                    if (headerState == 3) {
                        if (curY - pullStartY > 0) {
                            headerState = 1;
                            updateHeaderState();
                        }
                    }
                    // With headerHeight 60: 120 px down gives 40, under 60, so state 1 and top
                    // padding -60 + 40 = -20; 180 px gives 60, state 0 and padding 0.
                    if (headerState == 1) {
                        headerView.setPadding(0, -1 * headerHeight
                                + (curY - pullStartY) / 3, 0, 0);
                    }
                    if (headerState == 0) {
                        headerView.setPadding(0, (curY - pullStartY) / 3
                                - headerHeight, 0, 0);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Releasing in state 1 collapses the header to state 3; releasing in state 0
                    // enters state 2 and calls onRefresh.
                    if (headerState != 2) {
                        if (headerState == 3) {
                        }
                        if (headerState == 1) {
                            headerState = 3;
                            updateHeaderState();
                        }
                        if (headerState == 0) {
                            headerState = 2;
                            updateHeaderState();
                            notifyRefresh();
                        }
                    }
                    this.pullStarted = false;
                    this.pullReleased = false;
                    break;
            }
        }
        // The event is always passed on so the list still scrolls during and after a pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Only states 2 and 3 set the padding here; for states 0 and 1 onTouchEvent sets it from the
     * finger position.
     */
    private void updateHeaderState() {
        switch (headerState) {
            case 0: // 松开刷新
                arrowAnimation.stop();
                headerTipsText.setVisibility(View.VISIBLE);
                headerLastUpdatedText.setVisibility(View.VISIBLE);
                headerTipsText.setText(R.string.pull_to_refresh_release_label);
                break;

            case 1: // 下拉中
                headerTipsText.setVisibility(View.VISIBLE);
                headerLastUpdatedText.setVisibility(View.VISIBLE);
                headerLastUpdatedText.setText(updateTime);
                arrowAnimation.stop();
                
                if (pullReleased) {
                    pullReleased = false;
                    arrowAnimation.stop();
                    headerTipsText
                            .setText(R.string.pull_to_refresh_pull_label);
                } else {
                    headerTipsText
                            .setText(R.string.pull_to_refresh_pull_label);
                }
                break;

            case 2: // 正在刷新
                this.showRefreshing();
                break;

            case 3: // 初始
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                arrowAnimation.stop();
                headerTipsText.setText(R.string.pull_to_refresh_pull_label);
                headerLastUpdatedText.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    /**
     * Formats the current date and time, abbreviated, with the application context, behind the
     * last-updated label.
     */
    private String getUpdateTime() {
    	return  "最后更新："+DateUtils.formatDateTime(this.getContext().getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * Opens the header fully and starts the arrow frame animation, which states 0, 1 and 3 stop.
     */
    private void showRefreshing() {
        headerView.setPadding(0, 0, 0, 0);
        arrowAnimation.start();
        headerTipsText.setText(R.string.pull_to_refresh_refreshing_label);
        headerLastUpdatedText.setVisibility(View.VISIBLE);
    }

    /**
     * A null listener is ignored and leaves canRefresh unchanged; a non-null one also turns pull
     * refresh on.
     */
    public void setOnRefreshListener(OnRefreshListener pRefreshListener) {
        if (pRefreshListener != null) {
            this.refreshListener = pRefreshListener;
            this.canRefresh = true;
        }
    }

    /**
     * A null listener is ignored; a non-null one turns load-more on and adds the footer if none
     * exists.
     */
    public void setOnLoadListener(OnLoadListener loadListener) {
        if (loadListener != null) {
            this.loadListener = loadListener;
            this.canLoadMore = true;
            if (this.canLoadMore && this.getFooterViewsCount() == 0) {
                this.addFooter();
            }
        }
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Stamps lastUpdateTimeMillis, which the auto-refresh check measures against, collapses the
     * header to state 3, clears isRefreshing and re-allows a focus-triggered refresh. Polling
     * restarts on the next attach or focus loss, not here.
     */
    public void onRefreshComplete() {
        updateTime = getUpdateTime();
        lastUpdateTimeMillis = System.currentTimeMillis();
        headerState = 3;
        headerLastUpdatedText.setText(updateTime);
        this.updateHeaderState();
        this.isRefreshing = false;
        
        if (this.moveToFirstItemAfterRefresh) {
            this.firstVisibleItem = 0;
            this.setSelection(0);
        }
        this.refreshOnFocusAllowed = true;
    }

    /**
     * The footer switches to loading text and progress only when a listener is set.
     */
    private void notifyLoadMore() {
        if (loadListener != null) {
            footerLoadMoreText.setText(R.string.p2refresh_doing_end_refresh);
            footerLoadMoreText.setVisibility(View.VISIBLE);
            footerProgressBar.setVisibility(View.VISIBLE);
            loadListener.onLoadMore();
        }
    }

    @Override
    public void onLoadMoreComplete() {
        // The resting state is read from autoLoadMore at completion time, so a later
        // setAutoLoadMore shows here.
        if (autoLoadMore) {
            footerState = 3;
        } else {
            footerState = 2;
        }
        updateFooterState();
    }
    
    
    /**
     * 检查上次更新时间，如果超过给定的时间就显示正在刷新，否则显示刷新间隔 
     */
    public void checkLastUpdate() {
        // At the starting value 0 the elapsed time is the whole current epoch time, far over 10 s,
        // so the first check after attach shows the refreshing header. Ten seconds or more, or a
        // stored -1, puts the header in state 2 and sets isRefreshing without calling onRefresh;
        // refreshIfPending on a later focus gain does that. Under 10 s only the elapsed label is
        // updated and the header collapses.
        long mLastSaveTime = lastUpdateTimeMillis;
        System.out.println(label+"mLastUpdateTimeMillis = "+lastUpdateTimeMillis);
        if (doRefreshOnUIChanged) {
        	headerTipsText.setText(R.string.p2refresh_doing_head_refresh);
            // 与当前时间做比较得到间隔时间
            timeSinceUpdateMillis = System.currentTimeMillis() - mLastSaveTime;
            // 转换成秒
            final long TimeDiffSeconds = timeSinceUpdateMillis / 1000;
            System.out.println(label+"___TimeDiffSeconds = "+TimeDiffSeconds);
            // ---》 上次更新时间为-1时，进行首次刷新
            if (mLastSaveTime == -1) {
            	System.out.println(label +"__第一次进入应用,显示正在刷新。 _LastSaveTime == -1........");
            	headerLastUpdatedText.setText("N天前更新");
                headerLastUpdatedText.setVisibility(View.VISIBLE);
                // The header is opened by setting padding directly instead of through
                // updateHeaderState, so the arrow animation is not started on this path.
                headerView.setPadding(0, 0, 0, 0);
                headerView.invalidate();
                headerState = 2;
                isRefreshing = true;
                setSelection(0); //重置视图一下
            } //  ---》 距上次更新超过10秒则显示正在刷新
            else if (TimeDiffSeconds >= 10)  {
            	System.out.println(label+"__直接显示正在刷新 _LastSaveTime >= mUpdateIntervalMillis ........");
                // 更新上次下拉刷新的文字
            	headerLastUpdatedText.setText(this.formatElapsed(TimeDiffSeconds));
                headerLastUpdatedText.setVisibility(View.VISIBLE);
                headerView.setPadding(0, 0, 0, 0);
                headerView.invalidate();
                headerState = 2;
                isRefreshing = true;
                setSelection(0); //重置视图一下
            } //---》 不足10秒只显示上次更新时间即可 
            else {
            	System.out.println(label+" 不显示正在刷新 __TimeDiffSeconds < mUpdateIntervalMillis ........");
            	
            	// For example 7 s since the last update shows 7 seconds and leaves headerState at
            	// 3, so polling continues.
            	headerLastUpdatedText.setText(this.formatElapsed(TimeDiffSeconds));
                headerLastUpdatedText.setVisibility(View.VISIBLE);
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                headerView.invalidate();
                headerState = 3;
                this.updateHeaderState();
            }
           
        	
        } else {
        	System.out.println(label+" 没有开启自动下拉刷新........");
        	// With auto-refresh off, each check collapses the header to state 3.
        	headerView.setPadding(0, -1 * headerHeight, 0, 0);
            headerView.invalidate();
            headerState = 3;
            this.updateHeaderState();
        }
    }

    /**
     * The owner reloads data here and must then call onRefreshComplete to collapse the header.
     */
    public static interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * Called when the footer enters loading; until the owner calls onLoadMoreComplete, taps and
     * scroll stops start no new load and pulling stays disabled.
     */
    public static interface OnLoadListener {
        public void onLoadMore();
    }
}
