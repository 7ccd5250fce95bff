/*
 * Shows a product's images as a swipeable pager with a page indicator, both inflated from one
 * layout when the view is built. Callers pass image strings to notifyDataSetChanged, which decides
 * what is visible, builds the adapter on the first non-empty call and only refreshes it
 * afterwards. Page selections reach the owner through OnBannerSelectedListener, which is checked
 * when each page is selected, so it can be set before or after data arrives.
 */
package com.android.pba.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.adapter.ImageAdapter;
import com.android.pba.view.LoopCirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品轮播图
 */
public class IProductBannerView extends LinearLayout {
    private Context mContext;
    private ViewPager mViewPager;
    private LoopCirclePageIndicator mIndicator;
    private ImageAdapter bannerAdapter;
    /**
     * The adapter is given this list object when it is first built; later updates clear and refill
     * the same list instead of replacing it.
     */
    private List<String> mBanners = new ArrayList<String>();
    private OnBannerSelectedListener bannerSelectedListener;

    public IProductBannerView(Context context) {
        super(context);
        initView(context);
    }

    public IProductBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IProductBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor ends here, and setListener must run after the lookups because it registers
     * on the indicator.
     */
    private void initView(Context context) {
        mContext = context;
        inflate(mContext, R.layout.layout_banner_product_detail, this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicator = (LoopCirclePageIndicator) findViewById(R.id.indicator);
        setListener();
    }

    /**
     * A null or empty list hides both pager and indicator and leaves the stored banners as they
     * were. With one banner the indicator is hidden; with two or more it is shown and given the
     * banner count. The first non-empty call also binds the indicator to the pager and selects
     * page 0.
     */
    public void notifyDataSetChanged(List<String> banners) {
        if (banners != null && !banners.isEmpty()) {
            mViewPager.setVisibility(View.VISIBLE);
            mIndicator.setVisibility(View.VISIBLE);

            mBanners.clear();
            mBanners.addAll(banners);

            if (banners.size() < 2) {
                mIndicator.setVisibility(View.GONE);
            } else {
                mIndicator.setVisibility(View.VISIBLE);
                mIndicator.setmSideBuffer(banners.size());
            }

            if (bannerAdapter == null) {
                bannerAdapter = new ImageAdapter(mContext, mBanners);
                mViewPager.setAdapter(bannerAdapter);
                mIndicator.setViewPager(mViewPager);
                mIndicator.setCurrentItem(0);
            } else {
                bannerAdapter.notifyDataSetChanged();
            }
        } else {
            mViewPager.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        // The page listener is given to the indicator rather than the pager, and only
        // onPageSelected is passed on, with its position.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (bannerSelectedListener != null) {
                    bannerSelectedListener.onBannerSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 设置当前项
     */
    public void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position);
    }

    /**
     * 监听器
     */
    public void setBannerSelectedListener(OnBannerSelectedListener bannerSelectedListener) {
        this.bannerSelectedListener = bannerSelectedListener;
    }

    public interface OnBannerSelectedListener {
        public void onBannerSelected(int position);
    }

}
