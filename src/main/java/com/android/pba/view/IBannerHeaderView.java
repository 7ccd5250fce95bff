/*
 * Shows a header banner carousel made of a ViewPager and a LoopCirclePageIndicator.
 * notifyDataSetChanged copies the banner list, shows or hides the pager and indicator, and creates
 * MyBannerAdapter on first use. With two or more banners it starts a Handler timer that moves the
 * pager forward one page every five seconds. The indicator's page-change listener pauses that
 * movement while the user drags and resumes it when scrolling stops, and recycle cancels the
 * timer.
 */
package com.android.pba.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.MyBannerAdapter;
import com.android.pba.entity.FindEntity;
import com.android.pba.view.LoopCirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 头部页面广告
 */
public class IBannerHeaderView extends LinearLayout {
    private Context mContext;
    private ViewPager mViewPager;
    private MyBannerAdapter bannerAdapter;
    private Handler mHandler;
    private Runnable mRunnable;  //定时任务
    private static final int Delayed_Time = 5000;  //延迟时间
    private LoopCirclePageIndicator mIndicator;
    private boolean isAutoScroll;
    /**
     * Passed to the adapter only when it is first created, so setFrom must be called before the
     * first notifyDataSetChanged to take effect.
     */
    private int from = -1;

    /**
     * List handed to the adapter; it is cleared and refilled in place so the same adapter sees the
     * new data.
     */
    private List<FindEntity> mBanners = new ArrayList<>();

    public IBannerHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public IBannerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IBannerHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化页面
     */
    private void initView(Context context) {
        this.mContext = context;
        inflate(context, R.layout.layout_banner_header_layout, this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicator = (LoopCirclePageIndicator) findViewById(R.id.indicator);

        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        // Pager height keeps a 200:640 ratio to the screen width; a width of 1080 gives 337.
        layoutParams.height = UIApplication.ScreenWidth * 200 / 640;
        mViewPager.setLayoutParams(layoutParams);

        setListener();
    }

    public void setLayoutHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        layoutParams.height = height;
        mViewPager.setLayoutParams(layoutParams);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * 显示轮播
     */
    public void notifyDataSetChanged(List<FindEntity> results) {
        if (results == null || results.isEmpty()) {
            mViewPager.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            mIndicator.setVisibility(View.VISIBLE);
            mBanners.clear();
            mBanners.addAll(results);
            // A single banner gets no indicator and no auto scrolling.
            if (results.size() < 2) {
                mIndicator.setVisibility(View.GONE);
                isAutoScroll = false;
            } else {
                isAutoScroll = true;
                mIndicator.setVisibility(View.VISIBLE);
                mIndicator.setmSideBuffer(results.size());
                setAutoScroll(Delayed_Time); //设置定时滚动
            }
            if (bannerAdapter == null) {
                bannerAdapter = new MyBannerAdapter(mContext, mBanners, from);
                mViewPager.setAdapter(bannerAdapter);
                mIndicator.setViewPager(mViewPager);
                // Starts far from position 0; with 3 banners the pager opens at 3000.
                mIndicator.setCurrentItem(results.size() * 1000);    //设置成中间一个 便于快速向左滚动
            } else {
                bannerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setAutoScroll(final int time) {
        //定时滚动到下一个广告位
        if (mHandler == null)
            mHandler = new Handler();
        // Created once, so repeated data updates never stack a second timer; the delay from the
        // first call is kept.
        if (mRunnable == null) {
            mRunnable = new Runnable() {

                @Override
                public void run() {
                    if (isAutoScroll && mViewPager != null) {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    }
                    // Reposts itself on every tick even while paused, so the loop runs until
                    // recycle removes it.
                    mHandler.postDelayed(this, time);
                }
            };
            mHandler.postDelayed(mRunnable, time);
        }
    }

    /**
     * 滑动监听
     */
    private void setListener() {
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isAutoScroll = false;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Idle also follows each automatic page change, so auto scrolling stays on
                        // after a tick.
                        isAutoScroll = true;
                        break;
                }
            }
        });
    }

    public void setAutoScroll(boolean isAutoScroll) {

        // Ignored with fewer than two banners, so auto scrolling cannot be switched on for a
        // single page.
        if (mBanners.size() < 2) {
            return;
        }

        this.isAutoScroll = isAutoScroll;
    }

    public void recycle() {
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
        mContext = null;
    }
}
