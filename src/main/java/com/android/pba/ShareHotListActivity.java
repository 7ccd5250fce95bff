/*
 * Hosts three ShareHostListFragment pages in a ViewPager, under header tabs and a post button.
 * onCreate reads the "category" and "iscomeskin" extras, builds the tab views, then the pager and
 * its pages. initFragments must run after viewPager is assigned, because it sets the adapter on
 * it. Every page gets the same category object. On the skin-share path, loadCategory fetches
 * category "4" from the server and updateFragmentCategory pushes the first result to each page.
 * The post button forwards the current category to UpLoadActivity.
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

import com.android.pba.parser.JsonParser;
import com.android.pba.network.ApiRequest;
import com.android.pba.network.RequestManager;
import com.android.pba.entity.ShareCategory;
import com.android.pba.fragment.ShareHostListFragment;
import com.android.pba.util.Constants;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.stats.agent.StatsAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Share list screen with three pager pages under three header tabs. The indicator line, the
 * selected button and the pager page are kept in step by onClick and onPageSelected.
 */
public class ShareHotListActivity extends BaseFragmentActivity_
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Pages in tab order: indexes 0, 1 and 2 match the share, shop and new buttons and the
     * positions used by onClick and onPageSelected.
     */
    private List<ShareHostListFragment> fragments = new ArrayList<ShareHostListFragment>();

    private View leftLine, rightLine, newLine;
    /**
     * currentLine and currentButton hold the last highlighted indicator and button, so the next
     * highlight can undo them. Both start null.
     */
    private View currentLine;

    private Button shareButton, shopButton, newButton;
    private Button currentButton;
    private RelativeLayout leftLayout, rightLayout, newLayout;
    /**
     * Comes from the intent and may be null. loadCategory can replace it with its first result,
     * and the post button sends whatever it holds at tap time.
     */
    private ShareCategory category;
    private RequestQueue requestQueue;
    private boolean isComeSkin = false; // 是否由"我的肌肤分享"跳入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_hots_list);
        category = (ShareCategory) getIntent().getSerializableExtra("category");
        isComeSkin = getIntent().getBooleanExtra("iscomeskin", false);
        requestQueue = RequestManager.getRequestQueue();
        // initViews only touches the tab views, so it can run before the pager is looked up. The
        // first tab is highlighted before any page exists.
        initViews();
        viewPager = (ViewPager) findViewById(R.id.down);
        // A limit of 2 keeps all three pages alive, so switching tabs does not rebuild their
        // fragments.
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
        // All pages get the same category. Coming from "我的肌肤分享" also pins their category id to
        // "4".
        ShareHostListFragment fragment1 = ShareHostListFragment.newInstance(String.valueOf(1));
        fragment1.setCategory(category);
        if (isComeSkin) { // 如果由"我的肌肤分享"跳入，则传递分类给Fragment
            fragment1.setCategoryId("4");
        }
        fragments.add(fragment1);

        ShareHostListFragment fragment2 = ShareHostListFragment.newInstance(String.valueOf(2));
        fragment2.setCategory(category);
        if (isComeSkin) { // 如果由"我的肌肤分享"跳入，则传递分类给Fragment
            fragment2.setCategoryId("4");
        }
        fragments.add(fragment2);

        ShareHostListFragment fragment3 = ShareHostListFragment.newInstance(String.valueOf(3));
        fragment3.setCategory(category);
        if (isComeSkin) { // 如果由"我的肌肤分享"跳入，则传递分类给Fragment
            fragment3.setCategoryId("4");
        }
        fragments.add(fragment3);

        // The adapter starts with its own empty list, so the pager first sees a count of 0.
        // setFragments then swaps in this list and notifies, which makes getCount return 3.
        HotListPagerAdapter pagerAdapter = new HotListPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setFragments(fragments);
        // Here loadCategory runs only on the skin path. A category passed in the intent is used as
        // received, with no server refresh.
        if (isComeSkin) { // 如果由"我的肌肤分享"跳入，需要从接口获取category
            loadCategory();
        }
    }

    /**
     * Serves a fixed, externally built fragment list instead of creating fragments on demand.
     * getItem returns the stored instance for a position, and getCount is the list size.
     */
    class HotListPagerAdapter extends FragmentPagerAdapter {
        private List<ShareHostListFragment> fragments = new ArrayList<ShareHostListFragment>();
        /**
         * With the activity that initFragments passes in, this is the same support FragmentManager
         * handed to the superclass.
         */
        private FragmentManager fragmentManager;

        public HotListPagerAdapter(FragmentActivity activity) {
            super(getSupportFragmentManager());
            fragmentManager = activity.getSupportFragmentManager();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return (Fragment) super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Queues removal of every fragment in the previous list and commits before installing the
         * new list. On the first call from initFragments, the previous list is the empty initial
         * one, so nothing is removed.
         */
        public void setFragments(List<ShareHostListFragment> fragments) {
            if (this.fragments != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment fragment : this.fragments) {
                    transaction.remove(fragment);
                }
                transaction.commit();
            }
            this.fragments = fragments;
            // Makes the pager re-read getCount and instantiate its pages from the new list.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onClick(View v) {
        // A tab's layout id and button id share one branch, so tapping either the text or the area
        // around it selects the same page.
        switch (v.getId()) {
            case R.id.left_layout_:
            case R.id.share_btn:
                showIndicator(leftLine);
                selectButton(shareButton);
                // When the page actually changes, setCurrentItem also fires onPageSelected. That
                // applies the same indicator and button again, which leaves the same final state.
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
            case R.id.share_head_wirte:
                // Sends the activity's category at tap time, which is the intent value, the loaded
                // value or null, and records the write-share event.
                Intent intent = new Intent(this, UpLoadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("category", category);
                intent.putExtras(bundle);
                startActivity(intent);
                StatsAgent.onEvent(this, Constants.EVENT_WRITE_SHARE);
                break;
        }
    }

    /**
     * Keeps one indicator visible: it hides the stored one, shows the given one and stores it.
     * Passing the stored view again leaves it visible, because it is hidden and then shown.
     */
    private void showIndicator(View indicator) {
        if (currentLine != null) {
            currentLine.setVisibility(View.GONE);
        }
        indicator.setVisibility(View.VISIBLE);
        currentLine = indicator;
    }

    /**
     * The same single-selection rule as showIndicator, applied through the buttons' selected
     * state.
     */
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
        // Any position other than 0 or 1 falls to the third tab. For example, 2 shows newLine and
        // selects newButton.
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

    /**
     * Hands the same category instance to each page. It runs from the network callback after
     * category has been replaced.
     */
    private void updateFragmentCategory() {
        for (int i = 0, size = fragments.size(); i < size; i++) {
            ShareHostListFragment fragment = fragments.get(i);
            fragment.updateCategory(category);
        }
    }

    /**
     * 加载category
     */
    public void loadCategory() {
        // Chooses the id to query: "4" on the skin path, otherwise the intent category's id. With
        // no category or an empty id, no request is made.
        String categoryId;

        if (isComeSkin) { // 如果由"我的肌肤分享"跳入，则category固定为4
            categoryId = "4";
        } else {
            if (category == null || TextUtils.isEmpty(category.getCategory_id())) { // 如果没有传递进来的category，直接返回
                return;
            }
            categoryId = category.getCategory_id();
        }

        // Builds a GET to the share-category list endpoint, with the chosen id sent as the
        // category_id query parameter.
        ApiRequest request = ApiRequest.create();
        request.setUrl("http://app.shop.example/api/sharecategory/list/v/2/");
        request.addParam("category_id", categoryId);
        StringRequest stringRequest = new StringRequest(Method.GET, request.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!ApiRequest.isEmptyResult(response)) { // 数据请求成功
                    List<ShareCategory> categories = JsonParser.parseShareCategories(response);
                    if (categories == null || categories.isEmpty()) { // 如果没有获取到数据，直接返回
                        return;
                    }

                    // Only the first parsed category is kept. For example, a response with three
                    // categories sets category to the first and ignores the other two, then each
                    // page is updated.
                    category = categories.get(0);
                    updateFragmentCategory();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Goes on the shared Volley queue. Volley delivers the listener callbacks on the main
        // thread later, after onCreate has returned.
        requestQueue.add(stringRequest);
    }

}
