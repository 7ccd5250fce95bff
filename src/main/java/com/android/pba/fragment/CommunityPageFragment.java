/*
 * Builds the community screen: a title bar with an avatar button and a four-page ViewPager whose
 * pages are tied to a HeaderTab4Bar. The root view is inflated once in onCreate and reused by
 * onCreateView, so initPages and initTitleBar run before any view request and fill the viewPager,
 * tabBar and faceImage fields. Tab taps go through tabListener to the pager, and page changes come
 * back through onPageSelected to keep the tab bar and currentPage in step. Pages 2 and 3 need a
 * login; on resume the user's Mine record is taken from the application object map or fetched, and
 * its avatar is shown.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.http.request.HttpRequest;

import com.android.pba.R;
import com.android.pba.api.ApiClient;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.LogUtil;
import com.android.pba.util.TouristLoginUtil;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.residermenu.ResiderMenu;
import com.android.pba.view.HeaderTab4Bar;
import com.android.pba.view.ImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Community page: title bar plus a four-tab pager.
 *
 * Tab structure:
 * 1. 社区板块: EssenceSelectFragment
 * 2. 社区推荐: CommunityRecommedFragment
 * 3. 好友动态: DynamicCommunityFragment created with "1"
 * 4. 随便看看: DynamicCommunityFragment created with "0"
 */
public class CommunityPageFragment extends BaseFragmentWithCount implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Side menu opened from the avatar; built in onCreate and refreshed on every onResume.
     */
    public ResiderMenu residerMenu;
    private View rootView;
    private PageAdapter pagerAdapter;
    private ViewPager viewPager;
    private HeaderTab4Bar tabBar;
    private ImageView faceImage;
    private DynamicCommunityFragment dynamicFragment;  // 好友动态
    private DynamicCommunityFragment latestDynamicFragment;  // 随便看看
    /**
     * Index of the visible page; only onPageSelected changes it, so it stays 0 until the first
     * page change.
     */
    private int currentPage;
    /**
     * Page order here sets the pager positions that hasRefreshableContent, tabListener and
     * onPageSelected rely on.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private Mine mine;
    /**
     * Set when scrollToPage is called before the pager exists; initPages then opens page 2 instead
     * of the requested position.
     */
    private boolean pendingScroll;

    public static CommunityPageFragment newInstance(String type) {
        CommunityPageFragment fragment = new CommunityPageFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private void initTitleBar(View root) {
        root.findViewById(R.id.txt_back).setVisibility(View.INVISIBLE);
        ((TextView) root.findViewById(R.id.txt_title)).setText("社区");
        faceImage = (ImageView) root.findViewById(R.id.imageView_face);
        faceImage.setOnClickListener(this);
        root.findViewById(R.id.layout_title).setBackgroundResource(R.drawable.corner_main_shape);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        residerMenu = new ResiderMenu(getActivity());
        // Inflated without a parent so the same view can be returned from every onCreateView call.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_community, null);
        initPages();
        initTitleBar(rootView);
    }

    public View getEmojiconsLayout() {
        return rootView.findViewById(R.id.emojicons_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        return rootView;
    }

    private void initPages() {
        // Commits allowing state loss because this runs inside onCreate, which may come after
        // state has been saved.
        getChildFragmentManager().beginTransaction().add(R.id.emojicons_layout, new EmojiconsFragment()).commitAllowingStateLoss();
        tabBar = (HeaderTab4Bar) rootView.findViewById(R.id.tab4Bar);
        tabBar.setText("社区板块", "社区推荐", "好友动态", "随便看看");
        tabBar.setListener(tabListener);

        viewPager = (ViewPager) rootView.findViewById(R.id.down);
        // A limit of 3 keeps all four pages alive at once.
        viewPager.setOffscreenPageLimit(3);

        dynamicFragment = DynamicCommunityFragment.newInstance("1");       // 好友动态
        latestDynamicFragment = DynamicCommunityFragment.newInstance("0"); // 随便看看

        EssenceSelectFragment essenceSelectFragment = EssenceSelectFragment.newInstance();

        fragments.add(essenceSelectFragment);
        fragments.add(CommunityRecommedFragment.newInstance(String.valueOf(1)));
        fragments.add(dynamicFragment);
        fragments.add(latestDynamicFragment);

        pagerAdapter = new PageAdapter();
        viewPager.requestDisallowInterceptTouchEvent(false);
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Jumps to page 2 without animation when a scroll was requested before the pager existed.
        if (pendingScroll) {
            viewPager.setCurrentItem(2, false);
        }
    }

    public void refresh() {
        // When the fragment on the current page is a feed, its input panel is hidden when it is
        // open.
        Fragment current = fragments.get(currentPage);
        if (!(current instanceof DynamicCommunityFragment)) {
            return;
        }
        DynamicCommunityFragment dynFrag = (DynamicCommunityFragment) current;
        if (dynFrag != null && dynFrag.isInputShowing()) {
            dynFrag.hideInput();
        }
    }

    /**
     * True only on the two feed pages (2 and 3) while their input panel is open, e.g. currentPage
     * 3 with input showing gives true.
     */
    public boolean hasRefreshableContent() {
        switch (currentPage) {
            case 0:
            case 1:
                return false;
            default:
                // The cast holds because positions 2 and 3 always hold DynamicCommunityFragment
                // instances.
                DynamicCommunityFragment fragment = (DynamicCommunityFragment) fragments.get(currentPage);
                return fragment != null && fragment.isInputShowing();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_face:
                // The side menu opens only when autoJudgeAndLogin returns true.
                if (autoJudgeAndLogin()) {
                    residerMenu.openMenu();
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int any, float v, int v2) {
    }

    private HeaderTab4Bar.OnTabListener tabListener = new HeaderTab4Bar.OnTabListener() {
        @Override
        public boolean onTabSelected(int position) {
            // group 3 (好友动态) and 4 (随便看看) require login
            if (position > 1) {
                // The result is returned to the tab bar; when it is false the pager is not moved.
                boolean judge = autoJudgeAndLogin();
                if (judge) {
                    viewPager.setCurrentItem(position);
                }
                return judge;
            }
            // Pages 0 and 1 are shown without a login check.
            viewPager.setCurrentItem(position);
            return true;
        }
    };

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Update tab bar selection
        if (!tabBar.setTab(position)) {
            viewPager.setCurrentItem(position - 1);
            autoJudgeAndLogin();
        }
        Fragment fragment = fragments.get(position);
        if (fragment instanceof DynamicCommunityFragment) {
            DynamicCommunityFragment frag = (DynamicCommunityFragment) fragment;
            // Tells the feed it is now visible.
            frag.onShown();
        }
    }

    private void loadMineInfo() {
        if (isLogin()) {
            new HttpRequest(18000, "http://app.example/api/my/info/v/2/", null, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only a response that ApiClient does not flag as an error is parsed; on error
                    // nothing is cached and the avatar is left as it is.
                    if (!ApiClient.getInstance().isError(response)) {
                        mine = new Gson().fromJson(response, Mine.class);
                        // Cached under "mine" so ensureMineLoaded can reuse it on later resumes
                        // without a new request.
                        UIApplication.getInstance().getObjMap().put("mine", mine);
                        loadAvatar();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    String errStr = null;
                    if (!TextUtils.isEmpty(volleyError.getErrMsg())) {
                        errStr = volleyError.getErrMsg();
                    } else {
                        // Fallback text when the error carries no message; it is only logged.
                        errStr = "获取数据失败";
                    }
                    LogUtil.d(TAG, errStr);
                }
            });
        }
    }

    private void loadAvatar() {
        // Requires mine to be set; both callers set it first.
        ImageLoader.getInstance().displayImage(getActivity(), mine.getAvatar(), faceImage);
    }

    private void ensureMineLoaded() {

        // A cached record means only the avatar is redrawn; with no cache, a network fetch runs,
        // and only for a logged-in user.
        mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        if (mine == null) {
            loadMineInfo();
        } else {
            loadAvatar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ensureMineLoaded();
        residerMenu.refresh();
    }

    @Override
    protected void initTouristLoginUtil(){
        super.initTouristLoginUtil();
        // Replaces the login helper so that a successful login reloads both feeds.
        setTouristLoginUtil(new TouristLoginUtil(getActivity(), new TouristLoginUtil.TouristLoginCallback() {
            @Override
            public void onLoginResult(boolean result, TouristLoginEvent event) {
                // 登录完成回调：刷新好友动态和随便看看列表
                if (result) {
                    // Both feeds need a login, so both are refreshed even if only one is visible.
                    dynamicFragment.onRefresh();
                    latestDynamicFragment.onRefresh();
                }
            }
        }));
    }

    public void scrollToPage(final int position) {
        if (viewPager != null) {
            // Posted to the pager's queue so the page change runs after the current layout pass.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(position, false);
                }
            });
            // Cleared here because the pager exists and the scroll has been queued.
            pendingScroll = false;
        } else {
            pendingScroll = true;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Serves the fragments list in order through the child fragment manager.
     */
    class PageAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private FragmentManager fragmentManager;

        public PageAdapter(){
            super(getChildFragmentManager());
            fragmentManager = getChildFragmentManager();
        }
        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a new list replaces
            // the old pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            return fragment;
        }

        /**
         * Removes the old fragments in one transaction before switching lists; on the first call
         * the list is empty and nothing is removed.
         */
        public void setFragments(List<Fragment> fragments) {
            if (this.fragments != null) {
                FragmentTransaction transaction = this.fragmentManager.beginTransaction();
                for (Fragment fragment : this.fragments) {
                    transaction.remove(fragment);
                }
                transaction.commitAllowingStateLoss();
            }

            this.fragments = fragments;
            this.notifyDataSetChanged();
        }
    }
}
