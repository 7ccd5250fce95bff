/*
 * Shows two ranking lists as the two pages of a ViewPager, with the "id" intent extra choosing
 * which pair of HonorFragment instances and which button labels are used. Each page has a tab made
 * of a button and an underline. Swipes reach onPageSelected and taps reach onClick, and both go
 * through setVisible and setButtonText. Those two helpers remember the last underline and button,
 * so only one of each is highlighted at a time. getId and getCurrentID expose the resolved extra
 * and the current page index to other code.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.pba.R;
import com.android.pba.adapter.FragmentViewPagerAdapter;
import com.android.pba.fragment.HonorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜页面，两个标签页对应两个排行
 */
public class HonorActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * mHotBtn labels page 0 and mNewBtn labels page 1; their text is set per id in initData.
     */
    private Button mHotBtn;
    private Button mNewBtn;
    private View leftLine;
    private View rightLine;
    /**
     * The underline and button highlighted right now; both are null until the first setVisible or
     * setButtonText call.
     */
    private View mLastLine;
    private Button mLastButton;
    /**
     * Holds exactly two fragments once initData has run, and the list index equals the pager page.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager downPager;
    private FragmentViewPagerAdapter fragmentAdapter;
    private RelativeLayout rightLayout;
    private RelativeLayout leftLayout;
    /**
     * Raw "id" extra; initData replaces a null or empty value with "1".
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_honor);
        id = getIntent().getStringExtra("id");
        // initView must run first because initData uses every view it looks up.
        initView();
        initData();
    }

    /**
     * Returns the id after initData has resolved it, so it is "1" when no extra was supplied.
     */
    public String getId() {
        return id;
    }
    
    /**
     * Returns the pager position (0 or 1), not the id extra.
     */
    public int getCurrentID() {
        return downPager.getCurrentItem();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mHotBtn = (Button) findViewById(R.id.hot_btn);
        mNewBtn = (Button) findViewById(R.id.new_btn);
        leftLine = findViewById(R.id.left_line);
        rightLine = findViewById(R.id.right_line);
        downPager = (ViewPager) findViewById(R.id.down);
        rightLayout = (RelativeLayout) findViewById(R.id.right_layout_);
        leftLayout = (RelativeLayout) findViewById(R.id.left_layout_);

    }

    /**
     * 设置数据，viewpager的适配器
     */
    private void initData() {

        setVisible(leftLine);
        setButtonText(mHotBtn);
        // rightLine is hidden directly because setVisible only hides the previous line, and none
        // exists on this first call.
        rightLine.setVisibility(View.GONE);
        Fragment fragment1 = null;
        Fragment fragment2 = null;
        // Without this default, parseInt would throw NumberFormatException on a null or empty
        // extra.
        if (TextUtils.isEmpty(id)) {
            id = "1";
        }
        // Id n creates fragments with arguments 2n-1 and 2n; for example id 3 gives
        // HonorFragment.newInstance(5) and newInstance(6).
        switch (Integer.parseInt(id)) {
            case 1:
                mHotBtn.setText("今日排行");
                mNewBtn.setText("本周排行");
                fragment1 = HonorFragment.newInstance(1);
                fragment2 = HonorFragment.newInstance(2);
                break;
            case 2:
                mHotBtn.setText("本月排行");
                mNewBtn.setText("总排行");
                fragment1 = HonorFragment.newInstance(3);
                fragment2 = HonorFragment.newInstance(4);
                break;
            case 3:
                mHotBtn.setText("本月排行");
                mNewBtn.setText("总排行");
                fragment1 = HonorFragment.newInstance(5);
                fragment2 = HonorFragment.newInstance(6);
                break;
            case 4:
                mHotBtn.setText("本周排行");
                mNewBtn.setText("本月排行");
                fragment1 = HonorFragment.newInstance(7);
                fragment2 = HonorFragment.newInstance(8);
                break;
            default:
                break;
        }

        fragments.add(fragment1);
        fragments.add(fragment2);

        fragmentAdapter = new FragmentViewPagerAdapter(this);
        // Passing false clears any request that ancestors of the pager stop intercepting its touch
        // events.
        downPager.requestDisallowInterceptTouchEvent(false);
        fragmentAdapter.setFragments(fragments);
        downPager.setAdapter(fragmentAdapter);
        downPager.setOnPageChangeListener(this);

        mHotBtn.setOnClickListener(this);
        mNewBtn.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    /**
     * Hides the previously shown line, shows this one and records it. Passing the current line
     * again just hides and re-shows it.
     */
    private void setVisible(View line) {
        if (mLastLine != null) {
            mLastLine.setVisibility(View.GONE);
        }
        line.setVisibility(View.VISIBLE);
        mLastLine = line;
    }

    /**
     * Changes only the selected state, not the text: it deselects the previous button, selects
     * this one and records it.
     */
    private void setButtonText(Button button) {
        if (mLastButton != null) {
            mLastButton.setSelected(false);
        }
        button.setSelected(true);
        mLastButton = button;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the tabs in step when the user swipes; indexes other than 0 and 1 are ignored.
     */
    @Override
    public void onPageSelected(int index) {
        switch (index) {
            case 0:
                setVisible(leftLine);
                setButtonText(mHotBtn);
                break;
            case 1:
                setVisible(rightLine);
                setButtonText(mNewBtn);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab's surrounding layout and its button share a case, so tapping either one behaves
        // the same. When setCurrentItem changes the page, onPageSelected then repeats the same
        // highlighting.
        switch (v.getId()) {
            case R.id.left_layout_:
            case R.id.hot_btn:
                setVisible(leftLine);
                setButtonText(mHotBtn);
                downPager.setCurrentItem(0);
                break;
            case R.id.right_layout_:
            case R.id.new_btn:
                setVisible(rightLine);
                setButtonText(mNewBtn);
                downPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
