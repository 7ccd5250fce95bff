/*
 * Hosts a ViewPager of balance-parameter pages with a page indicator and opens it at the page
 * chosen by the caller. The indicator is bound to the pager after the adapter is set. The start
 * page is then selected through the indicator. The title bar's back text closes the screen.
 */
package com.jalsaria.ble.balance;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.viewpagerindicator.PageIndicator;

public class BalanceParamsViewPagerActivity extends BaseFragmentActivity_ implements View.OnClickListener{

    private ViewPager mPager;
    private PageIndicator mIndicator;
    private PagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_params);
        initTitle();
        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (PageIndicator) findViewById(R.id.indicator);

        mAdapter = new BalanceParamsPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);

        // The caller picks the first page with the "index" extra; without it the pager opens on
        // page 0.
        int currentItem = getIntent().getIntExtra("index",0);
        // The index wraps by the page count, so with four pages an index of 5 opens page 1.
        mIndicator.setCurrentItem(currentItem%BalanceParamsPagerAdapter.PAGES.length);
    }

    private void initTitle(){
        findViewById(R.id.txt_title).setVisibility(View.INVISIBLE);
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                BalanceParamsViewPagerActivity.this.finish();
            }
        });
    }

    /**
     * Clicks are handled by the back listener set in initTitle; this handler has no effect.
     */
    @Override
    public void onClick(View v){
    }
}
