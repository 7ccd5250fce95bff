/*
 * Shows one BeauticianFragment per advisor from the launching intent in a pager, opening at the
 * intent's page index. The order in onCreate matters: getData builds the fragment list before
 * initView creates the adapter and selects the page, and setListener needs mViewPager, which
 * initView assigns. index follows the current page. It changes when the user swipes and when the
 * "换一个" button jumps to a random advisor. The back layout finishes the activity.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.KeFuType;
import com.android.pba.fragment.BeauticianFragment;
import com.android.pba.view.UnScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class BeauticianInfoActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    public static final String ADVISOR_ID = "advisor_id";

    public static final String INDEX = "index";

    public ArrayList<KeFuType> mKeFuTypes = new ArrayList<KeFuType>();

    private List<Fragment> mFragments = new ArrayList<Fragment>();

    public UnScrollViewPager mViewPager;

    public int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beautician_info);
        getData();
        initView();
        setListener();
    }

    private void getData() {
        Intent intent = getIntent();
        index = intent.getIntExtra(INDEX, 0);
        // The extra stored under ADVISOR_ID holds the whole serialized list of KeFuType entries,
        // not a single id.
        mKeFuTypes = (ArrayList<KeFuType>) intent.getSerializableExtra(ADVISOR_ID);
        int mKeFuTypesSize = mKeFuTypes.size();
        // The fragments are built in list order, so pager position j shows the advisor of
        // mKeFuTypes.get(j).
        for (int j = 0; j < mKeFuTypesSize; j++) {
            BeauticianFragment fragment = BeauticianFragment.newInstance(mKeFuTypes
                    .get(j).getAdvisor_id());
            mFragments.add(fragment);
        }
    }

    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps index in step with swipes, so the field always names the page on screen.
                index = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void initView() {
        ((TextView) findViewById(R.id.header_name)).setText("美容师");
        TextView exchangeTV = (TextView) findViewById(R.id.sure_text);
        exchangeTV.setText("换一个");
        // The exchange button gets its click listener but starts out hidden.
        exchangeTV.setVisibility(View.GONE);
        exchangeTV.setOnClickListener(this);
        findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.back_layout).setOnClickListener(this);
        mViewPager = (UnScrollViewPager) findViewById(R.id.vp_beautician_info);
        mViewPager.setOffscreenPageLimit(0);
        BeauticianAdapter adapter = new BeauticianAdapter(
                getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // ViewPager clamps the requested item to the adapter's range, so an index of 5 with 3
        // advisors opens page 2.
        mViewPager.setCurrentItem(index);
    }

    public class BeauticianAdapter extends FragmentPagerAdapter {

        public BeauticianAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            // Returns the fragments built in getData rather than creating new ones.
            return mFragments.get(arg0);
        }

        @Override
        public int getCount() {
            // Equals mFragments.size(), because getData adds exactly one fragment per entry.
            return mKeFuTypes.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as removed whenever the adapter
            // reports a change.
            return POSITION_NONE;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_text:
                int size = mKeFuTypes.size();
                // The random pick can land on the current page again, and then the pager stays
                // where it is.
                if (size > 1) {
                    // With size 3, size * Math.random() is in [0, 3), and the cast gives 0, 1 or 2.
                    index = (int) (size * Math.random());
                    mViewPager.setCurrentItem(index, true);
                } else if (size == 1) {
                    ToastUtils.showShortToast("没有其他客服哦！");
                } else {
                    ToastUtils.showShortToast("没有其他客服哦！");
                }
                break;
            case R.id.back_layout:
                finish();
                break;
        }
    }
}
