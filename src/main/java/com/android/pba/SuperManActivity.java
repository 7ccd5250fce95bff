/*
 * Shows a four-tab pager of recommended members, collects the members picked for following, and
 * follows them all in one request. The public add/remove methods keep two id maps on this
 * activity, and the follow map alone decides whether the follow button is shown. Tapping the
 * button joins the followed ids with commas and sends them. On success every tab's fragment
 * receives the current maps before both maps are cleared. A destroyed flag stops late network
 * callbacks from touching the screen.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.adapter.TabAdapter;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.fragment.SuperManFragment;
import com.android.pba.fragment.SuperManThirdFragment;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.TabPageIndicator;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 超人推荐界面
 */
public class SuperManActivity extends BaseFragmentActivity_ implements View.OnClickListener {

    private TabPageIndicator tabIndicator;   // 选项卡指示器
    private ViewPager viewPager;
    private Button fansFocusButton;   // 关注按钮

    private List<Fragment> fragments;   // 子fragment列表
    private List<String> tabTitles;  // tab title

    private TabAdapter tabAdapter;

    /**
     * Each id is stored as both key and value, so the map acts as a set: adding the same id twice
     * keeps one entry, and get(key) returns the id itself when onClick joins the list.
     */
    public Map<String, String> followedIds = new HashMap<String, String>();   // 关注的超人id
    /**
     * Changes nothing on screen here; it is only handed to the first tab's fragment after a
     * successful follow and then cleared.
     */
    public Map<String, String> selectedIds = new HashMap<String, String>();

    private LoadingDialog loadingDialog;   // 提醒等待对话框

    /**
     * Set in onDestroy and checked first by both request callbacks, so a response that arrives
     * after the screen is gone returns without touching the dialog or the fragments.
     */
    private boolean destroyed;   // 当前activity是否已被销毁

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_superman);
        initTitleBar();
        initViews();
        loadingDialog = new LoadingDialog(this);
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.txt_title)).setText("推荐关注");
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txt_back)).setTextColor(getResources().getColor(R.color.new_share_type));
        findViewById(R.id.txt_back).setOnClickListener(this);
        fansFocusButton = (Button) findViewById(R.id.fans_focus_btn);
        fansFocusButton.setOnClickListener(this);
    }

    private void initViews() {
        tabIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        fragments = new ArrayList<Fragment>();
        // The first tab uses a different fragment class from the other three. resetAfterFollow
        // casts by position, so this order must stay in step with those casts: official at index
        // 0, then three SuperManFragment tabs.
        SuperManThirdFragment officialFragment = SuperManThirdFragment.newInstance(1, "official");
        SuperManFragment cityFragment = SuperManFragment.newInstance(2, "city");
        SuperManFragment ageFragment = SuperManFragment.newInstance(3, "age ");
        SuperManFragment starFragment = SuperManFragment.newInstance(4, "star ");
        // With four pages, a limit of 4 keeps every other page retained, so no tab's fragment is
        // torn down while swiping.
        viewPager.setOffscreenPageLimit(4);
        fragments.add(officialFragment);
        fragments.add(cityFragment);
        fragments.add(ageFragment);
        fragments.add(starFragment);
        tabTitles = new ArrayList<String>();
        tabTitles.add("官方推荐");
        tabTitles.add("同城汇");
        tabTitles.add("同龄人");
        tabTitles.add("同星座");
        tabAdapter = new TabAdapter(this);
        tabAdapter.setFragments(fragments);
        tabAdapter.setTitles(tabTitles);
        viewPager.setAdapter(tabAdapter);
        tabIndicator.setViewPager(viewPager);
    }

    /**
     * 添加关注的超人id
     *
     * @param id
     */
    public void addFollowId(String id) {
        // Empty or null ids are ignored, but the button is refreshed either way.
        if (!TextUtils.isEmpty(id))
            followedIds.put(id, id);
        refreshFollowButton();
    }

    /**
     * 把选择的超人id添加到已选列表
     *
     * @param id
     */
    public void addSelectedId(String id) {
        if (!TextUtils.isEmpty(id))
            selectedIds.put(id, id);
    }

    /**
     * 删除关注超人id
     *
     * @param id
     */
    public void removeFollowId(String id) {
        if (!TextUtils.isEmpty(id))
            followedIds.remove(id);
        refreshFollowButton();
    }

    /**
     * 删除已选超人id
     *
     * @param id
     */
    public void removeSelectedId(String id) {
        if (!TextUtils.isEmpty(id))
            selectedIds.remove(id);
    }

    /**
     * 刷新关注按钮
     */
    private void refreshFollowButton() {
        // fansFocusButton is bound in initTitleBar, so the add and remove methods that call this
        // must run after onCreate.
        if (followedIds.isEmpty()) {
            fansFocusButton.setVisibility(View.GONE);
        } else {
            fansFocusButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.fans_focus_btn:
                // Ids are joined in HashMap iteration order, not in the order they were added. For
                // example, ids 12 and 34 build "12,34,", and the substring up to the last comma
                // gives "12,34". A single id 7 gives "7".
                if (!followedIds.isEmpty()) {
                    Set<String> keys = followedIds.keySet();
                    StringBuilder sb = new StringBuilder();
                    Iterator<String> it = keys.iterator();
                    while (it.hasNext()) {
                        sb.append(followedIds.get(it.next()));
                        sb.append(",");
                    }
                    if (sb.length() > 0) {
                        int lastIndex = sb.toString().lastIndexOf(",");
                        String ids = sb.toString().substring(0, lastIndex);
                        followMembers(ids);
                    }
                }
                break;
        }
    }

    /**
     * 关注超人
     *
     * @param ids 超人id， 用逗号隔开
     */
    private void followMembers(String ids) {
        LogUtil.debug("BaseFragmentActivity_", "ids === " + ids);
        // The dialog is dismissed by whichever callback runs. If the activity was destroyed first,
        // onDestroy has already dismissed it.
        loadingDialog.show();
        ApiRequest request = ApiRequest.getInstance();
        request.setUrl("http://app.sample.example/api/member/batchfollow/");
        request.addParam("follow_member_ids", ids);
        StringRequest stringRequest = new StringRequest(request.buildUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        if (destroyed) {
                            return;
                        }
                        loadingDialog.dismiss();
                        ToastUtil.show("一键关注成功");
                        resetAfterFollow();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (destroyed) {
                            return;
                        }
                        loadingDialog.dismiss();
                        // On failure both maps stay untouched, so the same selection can be sent
                        // again.
                        ToastUtil.show(volleyError != null && !TextUtils.isEmpty(volleyError.b()) ? volleyError.b() : "您的网络不给力");
                    }
                });
        RequestManager.getInstance().addRequest(stringRequest);
    }

    /**
     * 关注成功后，刷新超人推荐列表
     */
    private void resetAfterFollow() {
        // The fragments get the current maps before they are cleared. After clearing,
        // refreshFollowButton hides the button.
        SuperManThirdFragment fragment = (SuperManThirdFragment) fragments.get(0);
        fragment.refreshSelected(selectedIds);
        fragment.refreshFollowed(followedIds);
        for (int i = 1; i < fragments.size(); i++) {
            ((SuperManFragment) fragments.get(i)).refreshFollowed(followedIds);
        }
        followedIds.clear();
        selectedIds.clear();
        refreshFollowButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        loadingDialog.dismiss();
        System.gc();
    }

}
