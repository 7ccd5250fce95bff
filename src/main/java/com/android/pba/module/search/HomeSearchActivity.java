/*
 * Runs the home search screen: a search box, a history list and a ViewPager with four result
 * pages, each a HomeSearchFragment. It acts as the presenter's view, so search results, load-more
 * states, empty states, tab dots and history records all arrive through the interface methods
 * below. Each result method sends its data to one fragment by its fixed index in fragments. The
 * keyword field holds the last searched text. Fragments read it through the getMore methods to
 * page the same search, and the blog adapter reads it through getKeyWord to highlight matches.
 * onCreate must build the views and history adapter before loading history or adding listeners,
 * because both use them.
 */
package com.android.pba.module.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Member;
import com.android.pba.entity.SearchChosen;
import com.android.pba.entity.SearchRecordEntity;
import com.android.pba.entity.Share;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.view.DividerItemDecoration2;
import com.android.pba.view.PBAPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchActivity extends PBABaseActivity implements SearchContract.SearchView {

    private PBAPagerSlidingTabStrip pagerSlidingTabStrip;
    /**
     * Fixed page order used by every index lookup below: 0 goods (type 1), 1 chosen (type 0), 2
     * blog (type 3), 3 user (type 2). It must stay in step with the titles in SearchPagerAdapter.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private TextView mSearchBtn;
    private EditText mSearchEdit;
    private ImageView mDeleteView;
    private LoadDialog mLoadDialog;
    private RecyclerView mRecordRecyclerView;
    private SearchHistoryAdapter mRecordAdapter;
    /**
     * Starts empty and is replaced on each search. Editor-action searches store the text
     * untrimmed; button searches store it trimmed.
     */
    private String keyword = "";
    private SearchContract.SearchPresenter mPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        // The presenter is built before initView, but nothing asks it to load anything until
        // getHistoryRecord runs after the views and mRecordAdapter exist.
        mPresenter = new SearchPresenter(this);
        initView();
        getHistoryRecord();
        setListener();
    }



    private void getHistoryRecord() {
        mPresenter.loadSearchRecord();
    }

    private void setListener() {
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            // Non-empty text shows the clear icon and turns the button into a search button. Empty
            // text hides the icon, turns the button back into cancel and brings the history list
            // back if it was hidden.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mDeleteView.setVisibility(View.VISIBLE);
                    mSearchBtn.setText(getString(R.string.search));
                } else {
                    if (mRecordRecyclerView.getVisibility() == View.GONE) {
                        showOrHideRecordList(View.VISIBLE);
                    }
                    mDeleteView.setVisibility(View.GONE);
                    mSearchBtn.setText(getString(R.string.cancel));
                }
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key uses the raw text. Empty text closes the screen,
                // whitespace such as "  " shows a toast, and anything else is searched. Returning
                // true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    keyword = mSearchEdit.getText().toString();
                    if (keyword.length() == 0) {
                        finish();
                    } else if (keyword.length() != 0 && keyword.trim().length() == 0) {
                        ToastUtils.showShortToast(getString(R.string.please_input_search_word));
                    } else {
                        mPresenter.search(keyword);
                    }
                    return true;
                } else if (actionId == EditorInfo.IME_NULL) {
                    mSearchEdit.setText("");
                    return true;
                }
                return false;
            }
        });
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers the watcher's empty branch. The button text and
                // list visibility are still set here directly.
                mSearchEdit.setText("");
                mSearchBtn.setText(getString(R.string.cancel));
                showOrHideRecordList(View.VISIBLE);
            }
        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the checks, so whitespace-only input counts as empty
                // and closes the activity just as an empty box does.
                keyword = mSearchEdit.getText().toString().trim();
                if (keyword.length() == 0) {
                    finish();
                } else if (keyword.length() != 0 && keyword.trim().length() == 0) {
                    ToastUtils.showShortToast(getString(R.string.please_input_search_word));
                } else {
                    mPresenter.search(keyword);
                }
            }
        });
        mRecordAdapter.setListener(new SearchHistoryAdapter.OnHistoryListener() {
            @Override
            public void onRecordClick(String keyword) {

                // The parameter hides the field, so the field is set through the outer instance.
                // Paging then continues with this history keyword.
                HomeSearchActivity.this.keyword = keyword;
                // Setting the text fires the watcher's non-empty branch, which shows the clear
                // icon. The cursor is then moved to the end of the keyword.
                mSearchEdit.setText(keyword);
                mSearchEdit.setSelection(keyword.length());
                mPresenter.search(keyword);
            }

            @Override
            public void onClearHistory() {
                // The list is emptied on screen at once, and the presenter is asked to clear the
                // stored records.
                mRecordAdapter.clearRecords();
                mPresenter.clearSearchRecord();
            }
        });
    }

    @Override
    public void showOrHideRecordList(int visible) {
        mRecordRecyclerView.setVisibility(visible);
    }

    @Override
    public void removeRecord(int position) {
        mRecordAdapter.removeItem(position);
    }

    @Override
    public void addSearchRecord(SearchRecordEntity searchRecord) {
        mRecordAdapter.addRecord(searchRecord);
    }

    @Override
    public void showLoadDialog() {
        // The dialog is created on first use and reused on later calls.
        if (mLoadDialog == null) {
            mLoadDialog = new LoadDialog(this);
        }
        mLoadDialog.show();
    }

    private void initView() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_search);
        linearLayout.setBackgroundResource(R.color.pba_color_high_light_gray);
        mSearchBtn = (TextView) findViewById(R.id.tv_search_btn);
        mSearchBtn.setTextColor(ContextCompat.getColor(this, R.color.pba_color_pink));
        mSearchEdit = (EditText) findViewById(R.id.ed_search);
        mDeleteView = (ImageView) findViewById(R.id.iv_search_delete);
        pagerSlidingTabStrip = (PBAPagerSlidingTabStrip) findViewById(R.id.tab_search);
        pagerSlidingTabStrip.setTextSize(ViewUtil.spToPx(getApplicationContext(), 14.0F));
        // The order of these four calls sets the page order and the indexes used by every routing
        // method below.
        fragments.add(HomeSearchFragment.newInstance(1));
        fragments.add(HomeSearchFragment.newInstance(0));
        fragments.add(HomeSearchFragment.newInstance(3));
        fragments.add(HomeSearchFragment.newInstance(2));
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager_search);
        // With four pages and a limit of three, every page is within the limit of any other, so no
        // page's view is torn down when swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        pagerSlidingTabStrip.setViewPager(viewPager);

        mRecordRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_record);
        mRecordRecyclerView.addItemDecoration(new DividerItemDecoration2(this, LinearLayoutManager.VERTICAL));
        mRecordRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecordAdapter = new SearchHistoryAdapter(this);
        mRecordRecyclerView.setAdapter(mRecordAdapter);
    }

    public String setRequestTag() {
        return TAG;
    }

    @Override
    public void hideLoadDialog() {
        // Hiding is ignored if no dialog has been created yet.
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
    }

    @Override
    public void notifySearchResultWithGoods(int type, List<GoodsList> data) {
        // Index 0 is the goods page. The type value is passed on unchanged to that page's adapter.
        HomeSearchFragment fragmentByGoods = (HomeSearchFragment) fragments.get(0);
        if (fragmentByGoods != null) {
            fragmentByGoods.setResultData(type, data);
        }
    }

    @Override
    public void notifySearchResultWithChosen(int type, List<SearchChosen> data) {
        // Index 1 is the chosen page.
        HomeSearchFragment fragmentByChosen = (HomeSearchFragment) fragments.get(1);
        if (fragmentByChosen != null) {
            fragmentByChosen.setResultData(type, data);
        }
    }

    @Override
    public void notifySearchResultWithBlog(int type, List<Share> data) {
        // Index 2 is the blog page, although the local is named for chosen.
        HomeSearchFragment fragmentByChosen = (HomeSearchFragment) fragments.get(2);
        if (fragmentByChosen != null) {
            fragmentByChosen.setResultData(type, data);
        }
    }

    @Override
    public void notifySearchResultWithUser(int type, List<Member> data) {
        // Index 3 is the user page.
        HomeSearchFragment fragmentByChosen = (HomeSearchFragment) fragments.get(3);
        if (fragmentByChosen != null) {
            fragmentByChosen.setResultData(type, data);
        }
    }

    @Override
    public void setLoadMoreStateForGoods(int state) {
        // Load-more footer states are routed to pages by the same indexes used for results.
        HomeSearchFragment fragmentByGoods = (HomeSearchFragment) fragments.get(0);
        if (fragmentByGoods != null) {
            fragmentByGoods.setLoadMoreState(state);
        }
    }

    @Override
    public void setLoadMoreStateForChosen(int state) {
        HomeSearchFragment fragmentByChosen = (HomeSearchFragment) fragments.get(1);
        if (fragmentByChosen != null) {
            fragmentByChosen.setLoadMoreState(state);
        }
    }

    @Override
    public void setLoadMoreStateForBlog(int state) {
        HomeSearchFragment fragmentByChosen = (HomeSearchFragment) fragments.get(2);
        if (fragmentByChosen != null) {
            fragmentByChosen.setLoadMoreState(state);
        }
    }

    @Override
    public void setLoadMoreStateForUser(int state) {
        HomeSearchFragment fragmentByChosen = (HomeSearchFragment) fragments.get(3);
        if (fragmentByChosen != null) {
            fragmentByChosen.setLoadMoreState(state);
        }
    }

    @Override
    public void setEmptyForGoods(int emptyVisibility) {
        // emptyVisibility is a View visibility constant that is applied to the page's blank view.
        HomeSearchFragment fragmentByGoods = (HomeSearchFragment) fragments.get(0);
        if (fragmentByGoods != null) {
            fragmentByGoods.setEmptyVisibility(emptyVisibility);
        }
    }

    @Override
    public void setEmptyForChosen(int emptyVisibility) {
        HomeSearchFragment fragmentByChosen = (HomeSearchFragment) fragments.get(1);
        if (fragmentByChosen != null) {

            fragmentByChosen.setEmptyVisibility(emptyVisibility);
        }
    }

    @Override
    public void setEmptyForBlog(int emptyVisibility) {
        HomeSearchFragment fragmentByChosen = (HomeSearchFragment) fragments.get(2);
        if (fragmentByChosen != null) {
            fragmentByChosen.setEmptyVisibility(emptyVisibility);
        }
    }

    @Override
    public void setEmptyForUser(int emptyVisibility) {
        HomeSearchFragment fragmentByChosen = (HomeSearchFragment) fragments.get(3);
        if (fragmentByChosen != null) {
            fragmentByChosen.setEmptyVisibility(emptyVisibility);
        }
    }

    @Override
    public void notifyTabCircleVisibility(List<Integer> circleVisibilities) {
        // Passes one visibility per tab to the tab strip, in page order.
        pagerSlidingTabStrip.notifyTabCircleVisibility(circleVisibilities);
    }

    @Override
    public void setSearchRecord(List<SearchRecordEntity> records) {
        mRecordAdapter.setRecords(records);
    }

    /**
     * Serves the prebuilt fragments instead of creating new ones. The page count comes from
     * titles, so titles and fragments must have the same length.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter implements PBAPagerSlidingTabStrip.TabLayoutProvider {

        private String[] titles = {getString(R.string.goods), getString(R.string.chosen),
                getString(R.string.blog), getString(R.string.user)};

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getPageTabLayoutResId(int position) {
            // Every tab uses the same custom tab layout.
            return R.layout.tab_pager_sliding_search;
        }
    }

    /**
     * Called by the goods page when it scrolls to its end or retries, so the next page uses the
     * current keyword.
     */
    public void getMoreGoods() {
        mPresenter.loadMoreGoods(keyword);
    }

    /**
     * Called by the user page. It maps to the presenter's user paging.
     */
    public void getMoreMember() {
        mPresenter.loadMoreUser(keyword);
    }

    public void getMoreBlog() {
        mPresenter.loadMoreBlog(keyword);
    }

    public void getMoreChosen() {
        mPresenter.loadMoreChosen(keyword);
    }

    /**
     * Read by HomeSearchBlogAdapter to highlight the keyword in blog titles.
     */
    public String getKeyWord() {
        return keyword;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter that was created with this view in onCreate, after the base
        // teardown.
        mPresenter.detach();
    }
}
