/*
 * Plate detail screen with three ShareDetailFragment pages in a ViewPager, header tabs and a post
 * button. onCreate reads an optional "category" extra and a "plateid" extra, builds the tabs, then
 * the pager. initFragments gives each page a category id and a list template derived from those
 * extras. Tab taps and page swipes both go through showIndicator and selectButton, so one
 * indicator and one button stay highlighted. Posting first checks autoJudgeAndLogin, then opens
 * UpLoadActivity with a category object.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.pba.network.RequestManager;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.fragment.ShareDetailFragment;
import com.android.pba.util.Constants;
import com.android.pba.util.LogUtil;
import com.android.pba.util.TouristLoginUtil;
import com.android.volley.RequestQueue;
import com.stats.agent.StatsAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用板块详情页面
 */
public class SharePlateDetailsActivity extends BaseFragmentActivity_
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private List<ShareDetailFragment> fragments = new ArrayList<ShareDetailFragment>();

    private View leftLine, rightLine, newLine;
    private View currentLine;

    private Button shareButton, shopButton, newButton;
    private Button currentButton;
    private RelativeLayout leftLayout, rightLayout, newLayout;
    private ShareCategory category;
    private RequestQueue requestQueue;
    private String plateId; // 部分页面没有category，只有plateId

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_plate_details);
        category = (ShareCategory) getIntent().getSerializableExtra("category");
        // getExtras() is dereferenced directly, so the intent must carry an extras bundle. The
        // "plateid" entry itself may be absent, which leaves plateId null.
        plateId = getIntent().getExtras().getString("plateid");
        requestQueue = RequestManager.getRequestQueue();
        initViews();
        viewPager = (ViewPager) findViewById(R.id.down);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
        viewPager.requestDisallowInterceptTouchEvent(false);
        initFragments();
    }

    private void initViews() {
        leftLine = findViewById(R.id.left_line);
        rightLine = findViewById(R.id.right_line);
        newLine = findViewById(R.id.new_line);
        shareButton = (Button) findViewById(R.id.share_btn);
        shopButton = (Button) findViewById(R.id.shop_btn);
        newButton = (Button) findViewById(R.id.new_btn);
        leftLayout = (RelativeLayout) findViewById(R.id.left_layout_);
        rightLayout = (RelativeLayout) findViewById(R.id.right_layout_);
        newLayout = (RelativeLayout) findViewById(R.id.new_layout_);
        // The first tab starts highlighted, matching the pager's initial page 0.
        showIndicator(leftLine);
        selectButton(shareButton);

        shareButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        newButton.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        newLayout.setOnClickListener(this);

        findViewById(R.id.share_head_wirte) // 发布按钮
                .setOnClickListener(this);
    }

    private void initFragments() {
        ShareDetailFragment fragment1 = ShareDetailFragment.newInstance(String.valueOf(1));
        // The category's id takes precedence over plateId. For example, no category with plateid
        // "15" gives the page id "15".
        fragment1.setCategoryId(category != null ? category.getCategory_id() : plateId);
        // The template is the category's list_template text parsed as an integer: no category or
        // empty text gives 0, and "2" gives 2. A non-empty value must be numeric, since
        // Integer.valueOf throws NumberFormatException otherwise.
        fragment1.setListTemplate(category != null ? Integer.valueOf(TextUtils.isEmpty(category.getList_template()) ? "0" : category.getList_template()).intValue() : 0);
        fragments.add(fragment1);

        ShareDetailFragment fragment2 = ShareDetailFragment.newInstance(String.valueOf(2));
        fragment2.setCategoryId(category != null ? category.getCategory_id() : plateId);
        fragment2.setListTemplate(category != null ? Integer.valueOf(TextUtils.isEmpty(category.getList_template()) ? "0" : category.getList_template()).intValue() : 0);
        fragments.add(fragment2);

        ShareDetailFragment fragment3 = ShareDetailFragment.newInstance(String.valueOf(3));
        fragment3.setCategoryId(category != null ? category.getCategory_id() : plateId);
        fragment3.setListTemplate(category != null ? Integer.valueOf(TextUtils.isEmpty(category.getList_template()) ? "0" : category.getList_template()).intValue() : 0);
        fragments.add(fragment3);

        // The adapter starts with an empty list. setFragments installs these three pages and
        // notifies the pager.
        PlateDetailsPagerAdapter pagerAdapter = new PlateDetailsPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setFragments(fragments);
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, this drops the references to the intent data and asks the
        // runtime to run pending finalizers and a garbage collection.
        super.onDestroy();
        this.category = null;
        this.plateId = null;
        System.runFinalization();
        System.gc();
    }

    /**
     * Serves the prebuilt page list instead of creating fragments. getItem returns the stored
     * instance, getCount is the list size, and most overrides log under the tag
     * "BaseFragmentActivity_".
     */
    class PlateDetailsPagerAdapter extends FragmentPagerAdapter {
        private List<ShareDetailFragment> fragments = new ArrayList<ShareDetailFragment>();
        private FragmentManager fragmentManager;

        public PlateDetailsPagerAdapter(FragmentActivity activity) {
            super(getSupportFragmentManager());
            fragmentManager = activity.getSupportFragmentManager();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.info("BaseFragmentActivity_", "=====FramentAdapter instantiateItem====");
            return (Fragment) super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil.info("BaseFragmentActivity_", "=====FramentAdapter destroyItem====");
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.info("BaseFragmentActivity_", "=====FramentAdapter getItem====");
            return fragments.get(position);
        }

        /**
         * Queues removal of each fragment in the previous list, which is empty on the first call,
         * then commits. After that it installs the new list and notifies the pager.
         */
        public void setFragments(List<ShareDetailFragment> fragments) {
            LogUtil.info("BaseFragmentActivity_", "=====FramentAdapter setFragments====");
            if (this.fragments != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment fragment : this.fragments) {
                    transaction.remove(fragment);
                }
                transaction.commit();
            }
            this.fragments = fragments;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onClick(View v) {
        // A tab's layout id and button id share one branch, so either one selects the same page.
        // setCurrentItem may also fire onPageSelected, which repeats the same highlight.
        switch (v.getId()) {
            case R.id.left_layout_:
            case R.id.share_btn:
                showIndicator(leftLine);
                selectButton(shareButton);
                viewPager.setCurrentItem(0);
                break;
            case R.id.right_layout_:
            case R.id.shop_btn:
                showIndicator(rightLine);
                selectButton(shopButton);
                viewPager.setCurrentItem(1);
                break;
            case R.id.new_btn:
            case R.id.new_layout_:
                showIndicator(newLine);
                selectButton(newButton);
                viewPager.setCurrentItem(2);
                break;
            case R.id.share_head_wirte: // 先判断是否在登录，再决定是否发帖
                // autoJudgeAndLogin decides whether posting may go ahead. When it returns false,
                // this branch does nothing.
                if (autoJudgeAndLogin()) {
                    Intent intent = new Intent(this, UpLoadActivity.class);
                    Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(plateId) && plateId.equals("15")) { // 如果是发布"姨妈社区"的帖子，这里需要特殊的category对象
                        // This overwrites the activity's category field, including a category that
                        // came from the intent, with one built from the plate id.
                        category = new ShareCategory();
                        category.setCategory_id(plateId);
                        category.setCategory_name("姨妈社区");
                    }
                    // For other plates, the intent category is forwarded as received and may be
                    // null.
                    bundle.putSerializable("category", category);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    StatsAgent.onEvent(this, Constants.EVENT_WRITE_SHARE);
                }
                break;
        }
    }

    /**
     * Keeps one indicator visible: it hides the stored one, then shows and stores the given one.
     */
    private void showIndicator(View indicator) {
        if (currentLine != null) {
            currentLine.setVisibility(View.GONE);
        }
        indicator.setVisibility(View.VISIBLE);
        currentLine = indicator;
    }

    private void selectButton(Button button) {
        if (currentButton != null) {
            currentButton.setSelected(false);
        }
        button.setSelected(true);
        currentButton = button;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Positions other than 0 and 1 fall to the third tab. For example, 2 highlights newLine
        // and newButton.
        if (arg0 == 0) {
            showIndicator(leftLine);
            selectButton(shareButton);
        } else if (arg0 == 1) {
            showIndicator(rightLine);
            selectButton(shopButton);
        } else {
            showIndicator(newLine);
            selectButton(newButton);
        }
    }

    @Override
    protected void initTouristLoginUtil() { // 忽略游客登录的回调
        // The base setup runs first. Its util is then replaced by one whose listener has an empty
        // body, so a tourist-login result triggers no action here.
        super.initTouristLoginUtil();
        setTouristLoginUtil(new TouristLoginUtil(this, new TouristLoginUtil.TouristLoginListener() {
            @Override
            public void onLoginResult(boolean isSuccess, TouristLoginEvent event) {
            }
        }));
    }

}
