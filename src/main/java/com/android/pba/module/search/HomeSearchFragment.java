/*
 * Shows one page of search results. Its type argument (0 chosen, 1 goods, 2 user, 3 blog) picks
 * the adapter, the blank-view image and text, and which paging call goes to the activity. The
 * adapter is wrapped with a LoadMoreFooter. Scrolling to the end or tapping retry calls
 * HomeSearchActivity, which asks the presenter for the next page of the current keyword. The
 * activity pushes data back through setResultData, setLoadMoreState and setEmptyVisibility. Only
 * the user page registers with EventBus, so follow changes can update its rows.
 */
package com.android.pba.module.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.entity.event.FollowEvent;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.view.BlankView;
import com.android.pba.view.DividerItemDecoration2;
import com.android.pba.view.LoadMoreFooter;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import de.greenrobot.event.EventBus;

import java.util.List;

public class HomeSearchFragment extends BaseFragment {

    private BlankView blankView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private LoadMoreFooter loadMoreFooter;


    public static HomeSearchFragment newInstance(int type) {
        HomeSearchFragment fragment = new HomeSearchFragment();
        Bundle args = new Bundle();
        // The type is kept in the arguments so it is still available when the framework recreates
        // the fragment.
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    // 0: chosen, 1: goods, 2: user, 3: blog
    private int fragmentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentType = getArguments().getInt("type");
        // The adapter is built here rather than with the view, so it exists before initViews wraps
        // it and outlives any view rebuild.
        adapter = createAdapter();
        if (fragmentType == 2) {
            // Only the user page registers. onDestroy unregisters under the same condition, so the
            // two stay paired.
            EventBus.getDefault().register(this);
        }
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and its listeners are built only once. On later calls the cached view is
        // removed from its old parent first, because a view cannot be added to a second parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_search_by_goods, container, false);
            initViews();
            initListeners();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initListeners() {
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // The scroll trigger stops once the footer reports the end. Retry below calls
                // getMore without that check.
                if (!loadMoreFooter.isEnd()) {
                    getMore();
                }
            }
        });
        loadMoreFooter.setRetryClickListener(new LoadMoreFooter.OnRetryClickListener() {
            @Override
            public void onRetry() {
                getMore();
            }
        });
    }

    /**
     * Assumes the host is HomeSearchActivity. Types outside 0 to 3 do nothing.
     */
    private void getMore() {
        switch (fragmentType) {
            case 0:
                ((HomeSearchActivity) getActivity()).getMoreChosen();
                break;
            case 1:
                ((HomeSearchActivity) getActivity()).getMoreGoods();
                break;
            case 2:
                ((HomeSearchActivity) getActivity()).getMoreMember();
                break;
            case 3:
                ((HomeSearchActivity) getActivity()).getMoreBlog();
                break;
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration2(getActivity(), LinearLayoutManager.VERTICAL));
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter();
        headerAndFooterRecyclerViewAdapter.setAdapter(adapter);
        loadMoreFooter = new LoadMoreFooter(getActivity());
        // The footer starts in the None state until the activity sends a state.
        loadMoreFooter.setState(LoadMoreFooter.None);
        headerAndFooterRecyclerViewAdapter.addFooterView(loadMoreFooter);
        recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        // blankView must be assigned before setupBlankView, because that method sets its tip text.
        blankView = (BlankView) rootView.findViewById(R.id.empty_view);
        blankView.setImageResource(setupBlankView());
        blankView.setActionGone();
    }


    public int setupBlankView() {
        // blank_share_content is the image for chosen and blog. Goods and user use their own
        // images, and any other type gets nodata_search.
        int res = R.drawable.blank_share_content;
        switch (fragmentType) {
            case 0:
                blankView.setTipText(getString(R.string.no_search_chosen_data));
                break;
            case 1:
                res = R.drawable.blank_car;
                blankView.setTipText(getString(R.string.no_search_goods_data));
                break;
            case 2:
                res = R.drawable.follow_fans_ico;
                blankView.setTipText(getString(R.string.no_search_user_data));
                break;
            case 3:
                blankView.setTipText(getString(R.string.no_search_blog_data));
                break;
            default:
                res = R.drawable.nodata_search;
                blankView.setTipText(getString(R.string.no_search_data));
        }
        return res;
    }


    /**
     * Stores the adapter in the field as well as returning it. For a type outside 0 to 3 it
     * returns whatever the field already holds.
     */
    public RecyclerView.Adapter createAdapter() {
        switch (fragmentType) {
            case 0:
                adapter = new ChosenSearchAdapter(getActivity());
                break;
            case 1:
                adapter = new GoodsSearchAdapter(getActivity());
                break;
            case 2:
                adapter = new UserSearchAdapter(getActivity());
                break;
            case 3:
                adapter = new HomeSearchBlogAdapter(getActivity());
        }
        return adapter;
    }


    /**
     * type is the status passed to the adapter's add method, not the page type. For the blog
     * adapter, -1 replaces and 0 appends. fragmentType decides which adapter and cast are used.
     */
    public void setResultData(int type, Object data) {
        switch (fragmentType) {
            case 0:
                ChosenSearchAdapter chosenSearchAdapter = (ChosenSearchAdapter) adapter;
                chosenSearchAdapter.addChosen(type, (List) data);
                break;
            case 1:
                GoodsSearchAdapter goodsSearchAdapter = (GoodsSearchAdapter) adapter;
                goodsSearchAdapter.addGoods(type, (List) data);
                break;
            case 2:
                // 用户
                UserSearchAdapter userSearchAdapter = (UserSearchAdapter) adapter;
                userSearchAdapter.addMembers(type, (List) data);
                break;
            case 3:
                //博文
                HomeSearchBlogAdapter blogAdapter = (HomeSearchBlogAdapter) adapter;
                blogAdapter.addShares(type, (List) data);
                break;
        }
    }

    public void setLoadMoreState(int state) {
        // loadMoreFooter is created in initViews, so this call needs the view to have been created
        // already.
        loadMoreFooter.setState(state);
    }

    public void setEmptyVisibility(int emptyVisibility) {
        // blankView is likewise only set once the view exists.
        blankView.setVisibility(emptyVisibility);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragmentType == 2) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers events to a method with this name on the main thread. The follow flag is
     * passed to the user adapter, and the type check keeps other pages out.
     */
    public void onEventMainThread(FollowEvent event) {
        if (fragmentType == 2 && event != null) {
            UserSearchAdapter userSearchAdapter = (UserSearchAdapter) adapter;
            userSearchAdapter.updateFollowState(event.isFollow());
        }
    }
}
