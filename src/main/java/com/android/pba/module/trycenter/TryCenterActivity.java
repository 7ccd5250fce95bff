/*
 * Shows two tabs of try-out goods in a ViewPager with a sliding tab strip, and each tab is a
 * TryCenterFragment driven by its own ListPresenter and model. onCreate builds the fragments, then
 * the pager, then subscribes to EventBus, and onDestroy unsubscribes. When an apply event arrives
 * carrying a goods id, the matching item is looked up in the first tab's list. That item has its
 * status set to "1" and is handed to the second tab, but only once that second tab has done its
 * first load.
 */
package com.android.pba.module.trycenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.android.pba.R;
import com.android.pba.entity.TryGoodsEntity;
import com.android.pba.entity.event.TryCenterEvent;
import com.android.pba.module.base.ListPresenter;
import com.android.pba.module.base.PBABaseActivity;
import com.astuetz.PagerSlidingTabStrip;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TryCenterActivity extends PBABaseActivity{

    private List<Fragment> mFragments=new ArrayList<>();
    private String[] mFragmentMarks;
    private TryPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip slidingTabStrip;

    private TryCenterFragment allTryCenterFragment, mineTryCenterFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_center);
        
        // initFragment has to run before initView, because the pager adapter reads mFragments for
        // its count and items as soon as it is set on the ViewPager.
        initFragment();
        initView();
        
        EventBus.getDefault().register(this);
    }

    private void initFragment() {
        allTryCenterFragment = TryCenterFragment.newInstance(0);
        mineTryCenterFragment = TryCenterFragment.newInstance(0);
        
        // Each ListPresenter pairs one fragment with one model; the presenter objects are not kept
        // in this activity.
        new ListPresenter(this, allTryCenterFragment, new AllTryCenterModel());
        new ListPresenter(this, mineTryCenterFragment, new MineTryCenterModel());
        
        mFragments.add(allTryCenterFragment);
        mFragments.add(mineTryCenterFragment);
    }

    private void initView() {
        ((Toolbar) findViewById(R.id.id_toorbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tab titles come from this string array by position, so it needs at least as many entries
        // as mFragments, or getPageTitle throws ArrayIndexOutOfBoundsException.
        mFragmentMarks = getResources().getStringArray(R.array.try_center_mark);
        mViewPager = (ViewPager) findViewById(R.id.view_pager_try_center);
        mPagerAdapter = new TryPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        slidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator_try_center);
        slidingTabStrip.setViewPager(mViewPager);
    }

    /**
     * 监听申请免费试用事件
     */
    public void onEventMainThread(TryCenterEvent tryCenterEvent){
        if(tryCenterEvent != null && !isFinishing() && mineTryCenterFragment != null && 
                allTryCenterFragment != null && !TextUtils.isEmpty(tryCenterEvent.getMsg())){
            
            // If the second tab has not done its first load yet, the event is dropped here, so
            // only an already loaded list receives the item.
            if(!mineTryCenterFragment.isPendingLoad()){
                // The event message is used as the goods id; if the first tab's adapter holds no
                // item with that id, nothing is added.
                TryGoodsEntity tryGoodsEntity = allTryCenterFragment.findGoods(tryCenterEvent.getMsg());
                if(tryGoodsEntity != null){
                    tryGoodsEntity.setStatus("1");
                    mineTryCenterFragment.addGoods(tryGoodsEntity);
                }
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    class TryPagerAdapter extends FragmentPagerAdapter{

        public TryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentMarks[position];
        }
    }
}
