/*
 * Builds the consultation tab: a header with a history button, a banner, two service cards (free
 * and professional) and a ViewPager of question lists with one page per category. The layout is
 * inflated once in onCreate and its views are bound. Then three independent loads run for the
 * service cards, the categories and the banner, and their network callbacks fill the same fields
 * later. Categories drive two index-aligned lists: questionTypes supplies tab titles and
 * questionFragments supplies pages, and the inner adapter reads both. One ScrollTopView is
 * repointed at whichever page's list is selected, and the blank view's clicks rerun every load.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.MoreQuestionActivity;
import com.android.pba.customer.ConsultationHistory;
import com.android.pba.customer.QuestionAddActivity;
import com.android.pba.entity.BeauticianService;
import com.android.pba.entity.HotQuestionType;
import com.android.pba.image.ImageLoader;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.LoginChecker;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ScrollTopView;
import com.android.pba.view.TabPageIndicator;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.b_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BeautyConsultationV2Fragment extends BaseFragmentWithCount implements OnClickListener {

    /**
     * Inflated once in onCreate and returned by every onCreateView call, so bound views and loaded
     * data outlive view recreation.
     */
    private View contentView;

    /**
     * pager
     */
    private ViewPager viewPager;

    /**
     * Shared scroll-to-top control; hidden until categories arrive, then repointed at the selected
     * page's list by pageChangeListener and setListView.
     */
    private ScrollTopView scrollTopView;

    private TabPageIndicator tabIndicator;

    private LinearLayout loadingLayout;

    private BlankView blankView;

    /**
     * Pages of the pager, kept index-aligned with questionTypes: entry i is built from type i by
     * buildQuestionFragments.
     */
    private List<Fragment> questionFragments = new ArrayList<Fragment>();

    /**
     * Categories from the last successful category load; getPageTitle reads names from here by the
     * same index that getItem uses on questionFragments.
     */
    private List<HotQuestionType> questionTypes = new ArrayList<HotQuestionType>();

    private HotQuestionPagerAdapter pagerAdapter;

    // 免费，专业布局及相关控件
    private ImageView freeImage, professionalImage;
    private TextView freeTitle, freeDesc, professionalTitle, professionalDesc;
    /**
     * Last parsed service list; null until the first non-empty response, and replaced whole on
     * each reload.
     */
    private List<BeauticianService> services;

    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // The cast relies on buildQuestionFragments adding only QuestionFragment instances to
            // the list.
            QuestionFragment f = (QuestionFragment) questionFragments.get(position);
            scrollTopView.setmListView(f.getListView());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 初始化布局_
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_beautyconsultation_v2, null);

        // Order matters: views must be bound before loadData and bindBlankActions, because their
        // callbacks and listeners use the fields initViews sets.
        initViews();

        loadData();

        bindBlankActions();
    }

    /**
     * Runs all three loads without waiting on each other, so any may finish first; the blank
     * view's retry also comes through here.
     */
    private void loadData() {

        loadHomeTop();
        loadCategories();
        loadBanner();
    }

    private void loadHomeTop() {

        RequestManager.getInstance().request("http://app.service.example/api/qa/hometop/", new ResponseListener<String>() {

            @Override
            public void onResponse(String t) {

                // Callbacks can arrive after the fragment has left its activity; skipping them
                // then avoids using a detached fragment's activity and views.
                if (isAdded()) {
                    if (!RequestManager.getInstance().isEmptyResponse(t)) {
                        Gson gson = new Gson();
                        // The body is read as a JSON array of services.
                        Type type = new TypeToken<List<BeauticianService>>() {}.getType();
                        services = gson.fromJson(t, type);
                        if (services != null)
                            fillServiceViews();
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {

                if (isAdded()) {
                    // A failure here only toasts the error number and message; the blank view is
                    // left to loadCategories.
                    ToastUtil.show(error.getErrNo() + ": " + error.getErrMsg());
                }
            }
        }, TAG);

    }

    /**
     * Walks every service and fills one of two cards: an entry whose link equals "995" goes to the
     * free card, and any other goes to the professional card. Later entries overwrite earlier ones
     * on the same card, so with links ["995","12","13"] the professional card ends up showing the
     * third service.
     */
    protected void fillServiceViews() {

        BeauticianService service;
        int count = services.size();
        for (int i = 0; i < count; i++) {
            service = services.get(i);
            if (service.getLink().equals("995")) { // 转到免费咨询帖页面
                ImageLoader.getInstance().displayImage(getActivity(), service.getUrl(), freeImage);
                freeTitle.setText(service.getTitle());
                freeDesc.setText(service.getDesc());
            } else { // 转到专业咨询
                ImageLoader.getInstance().displayImage(getActivity(), service.getUrl(), professionalImage);
                professionalTitle.setText(service.getTitle());
                professionalDesc.setText(service.getDesc());
            }
        }
    }

    private void bindBlankActions() {

        // Both the action text and the button on the blank view retry in the same way.
        blankView.setOnActionClickListener(blankClickListener);
        blankView.setOnBtnClickListener(blankClickListener);
    }

    /**
     * A retry reloads everything, not just the part that failed.
     */
    private OnClickListener blankClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // 加载
            loadData();
        }
    };

    /**
     * Points the shared scroll-to-top view at the given list directly, in addition to the updates
     * on page change.
     */
    public void setListView(LoadMoreListView pullListView) {

        scrollTopView.setmListView(pullListView);
    }

    private void initViews() {

        TextView name = (TextView)contentView.findViewById(R.id.header_name);
        name.setText(getActivity().getResources().getString(R.string.main_tab4));
        name.setTextColor(getActivity().getResources().getColor(R.color.white));
        contentView.findViewById(R.id.back_layout).setVisibility(View.GONE);

        // The header's right-hand text slot becomes an icon-only history button: its text is
        // cleared and a history icon becomes its background; onClick handles it by the id
        // sure_text.
        TextView gift = (TextView)contentView.findViewById(R.id.sure_text);
        gift.setOnClickListener(this);
        gift.setText("");
        gift.setBackgroundResource(R.drawable.icon_history);
        gift.setTextColor(android.graphics.Color.WHITE);
        contentView.findViewById(R.id.header).setBackgroundResource(R.drawable.corner_main_shape);

        blankView = (BlankView)contentView.findViewById(R.id.bv_beaty);
        // Default tip; loadCategories replaces it with the empty-data or error message.
        blankView.setTipText("抱歉，出现错误了哦！");
        blankView.setActionText("请点此刷新");

        loadingLayout = (LinearLayout)contentView.findViewById(R.id.loading_layout);

        viewPager = (ViewPager)contentView.findViewById(R.id.vp_question_beauty);
        tabIndicator = (TabPageIndicator)contentView.findViewById(R.id.indicator_beauty);

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new HotQuestionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabIndicator.setFragmentType(1);
        viewPager.setOnPageChangeListener(pageChangeListener);
        tabIndicator.setViewPager(viewPager);

        scrollTopView = (ScrollTopView)contentView.findViewById(R.id.top_view);
        // Hidden until the first category response, which shows it on data and hides it again on
        // empty data or error.
        scrollTopView.setVisibility(View.GONE);

        freeImage = (ImageView)contentView.findViewById(R.id.iv_free_consultation);
        freeTitle = (TextView)contentView.findViewById(R.id.tv_title_free_consultation);
        freeDesc = (TextView)contentView.findViewById(R.id.tv_title_desc_free_consultation);
        professionalImage = (ImageView)contentView.findViewById(R.id.iv_professional_consultation);
        professionalTitle = (TextView)contentView.findViewById(R.id.tv_title_professional_consultation);
        professionalDesc = (TextView)contentView.findViewById(R.id.tv_desc_professional_consultation);
        // The more-questions link and both service cards share this fragment's onClick.
        contentView.findViewById(R.id.tv_more_quesetion).setOnClickListener(this);
        contentView.findViewById(R.id.rl_free_consultation).setOnClickListener(this);
        contentView.findViewById(R.id.rl_professional_consultation).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // contentView outlives the hierarchy it was last attached to, so it is detached from any
        // old parent first; a view that still has a parent cannot be added to the new container.
        ViewGroup parent = (ViewGroup)contentView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return contentView;
    }

    /**
     * 生成banner
     */
    private void loadBanner() {

        // replace with a fixed tag makes each reload swap the banner in fl_banner for a fresh one
        // instead of stacking fragments; "2" serves as both the argument and the tag.
        BannerFragment bannerFragment = BannerFragment.newInstance(String.valueOf(2));
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fl_banner, bannerFragment, String.valueOf(2));
        ft.commit();

    }

    /**
     * 生成热门问题列表
     */
    private void buildQuestionFragments() {

        // Clears first so a reload builds exactly one page per current category, in category
        // order; three types give pages 0 to 2 from types 0 to 2.
        questionFragments.clear();
        for (int i = 0; i < questionTypes.size(); i++) {

            QuestionFragment questionFragment = QuestionFragment.newInstance(questionTypes.get(i).getId());
            questionFragment.setHostFragment(this, 1);
            questionFragments.add(questionFragment);
        }
    }

    // 初始化数据
    private void loadCategories() {

        RequestManager.getInstance().request("http://app.service.example/api/qa/getcategory/", new ResponseListener<String>() {

            @Override
            public void onResponse(String t) {

                if (isAdded()) {
                    // Any response ends the loading state and shows the scroll-top view; the empty
                    // branch below hides it again.
                    loadingLayout.setVisibility(View.GONE);
                    scrollTopView.setVisibility(View.VISIBLE);
                    if (RequestManager.getInstance().isEmptyResponse(t)) {
                        blankView.setTipText("获取数据为空");
                        blankView.setVisibility(View.VISIBLE);
                        scrollTopView.setVisibility(View.GONE);
                    } else {
                        blankView.setVisibility(View.GONE);
                        Type type = new TypeToken<List<HotQuestionType>>() {}.getType();
                        Gson gson = new Gson();

                        // Parsed into a temporary list so that questionTypes is replaced whole by
                        // clear and then addAll.
                        List<HotQuestionType> tmpTypes = gson.fromJson(t, type);
                        questionTypes.clear();
                        questionTypes.addAll(tmpTypes);
                        // Pages must be rebuilt before the adapter and the indicator are notified,
                        // and the adapter before the indicator, so both read the new counts and
                        // titles from the two aligned lists.
                        buildQuestionFragments();
                        tabIndicator.setScrollTopView(scrollTopView);
                        tabIndicator.setFragments(questionFragments);
                        pagerAdapter.notifyDataSetChanged();
                        tabIndicator.notifyDataSetChanged();
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {

                if (isAdded()) {
                    loadingLayout.setVisibility(View.GONE);
                    scrollTopView.setVisibility(View.VISIBLE);
                    // Uses the error's own message when it has one, else a default text.
                    String msg = "";
                    if (!TextUtils.isEmpty(error.getErrMsg())) {
                        msg = error.getErrMsg();
                    } else {
                        msg = "获取数据失败";
                    }
                    blankView.setTipText(msg);
                    blankView.setVisibility(View.VISIBLE);
                    scrollTopView.setVisibility(View.GONE);
                }
            }
        }, TAG);
    }

    @Override
    public void onClick(View v) {

        // The history button and both consultation cards act only when checkLogin returns true,
        // while the more-questions link opens without that check; each case first passes its own
        // event key to b_2.b.
        switch (v.getId()) {
            case R.id.sure_text:
                b_2.b(getActivity(), "beauty_history");
                if (LoginChecker.checkLogin(getActivity()))
                    startActivity(new Intent(getActivity(), ConsultationHistory.class));
                break;
            case R.id.rl_free_consultation:
                b_2.b(getActivity(), "beauty_free");
                if (LoginChecker.checkLogin(getActivity()))
                    openConsultation(0);
                break;
            case R.id.rl_professional_consultation:
                b_2.b(getActivity(), "beauty_professional");
                if (LoginChecker.checkLogin(getActivity()))
                    openConsultation(1);
                break;
            case R.id.tv_more_quesetion:
                b_2.b(getActivity(), "beauty_more");
                startActivity(new Intent(getActivity(), MoreQuestionActivity.class));
                break;

        }

    }

    /**
     * 打开指定的咨询
     * @param position 第position个咨询
     */
    private void openConsultation(int position) {

        // Position 0 opens the question form; any other value takes the second branch with
        // "random" and 0.
        if (position == 0)
            this.startActivity(new Intent(getActivity(), QuestionAddActivity.class));
        else {
            com.taobao.openimui.b_2.a().a(getActivity(), "random", 0);
        }
    }

    /**
     * Serves pages and titles from the fragment's two aligned lists and keeps no state of its own.
     */
    class HotQuestionPagerAdapter extends FragmentPagerAdapter {

        public HotQuestionPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {

            return questionFragments.get(arg0);
        }

        @Override
        public int getCount() {

            return questionFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {

            // Reporting every page as changed makes the ViewPager drop and re-add its pages on
            // notifyDataSetChanged after the categories reload.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Indexing questionTypes is valid here because it has the same length and order as
            // questionFragments.
            HotQuestionType type = questionTypes.get(position);
            return type.getName();
        }
    }
}
