/*
 * Shows a paged list of users who liked an item and lets the user follow or unfollow each one. The
 * activity builds the URL and parameters for each action code, and UserLikePresenter sends the
 * request and calls back into onUserLikesSuccess, onUserLikesFailed or onFocusFailed. Paging uses
 * the inherited index and count fields. The useres list backs the adapter, so each change to it is
 * followed by notifyDataSetChanged. The presenter must be built and given the activity before
 * doGetData runs.
 */
package com.android.pba.module.vedio_topic;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.pba.R;
import com.android.pba.adapter.UserAdapter;
import com.android.pba.entity.HomeVedioUserBean;
import com.android.pba.module.base.PBABaseRecycleActivity;
import com.android.pba.module.vedio_topic.contract.UserLikePresenter;
import com.android.pba.module.vedio_topic.contract.ViewContract;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.DividerItemDecoration2;
import com.android.pba.view.LoadMoreFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLikeActivity extends PBABaseRecycleActivity implements ViewContract.UserLikeView {
    /**
     * Backing list handed to UserAdapter. Refresh clears it, other list loads append to it, and
     * the follow handler changes its items in place.
     */
    private List<HomeVedioUserBean> useres = new ArrayList<>();

    private UserLikePresenter presenter;
    private String type;
    private String id;
    /**
     * Id of the user last tapped for follow or unfollow. getParams sends it, and onFocusFailed
     * uses it to find the row to revert.
     */
    private String select_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar("喜欢");
        // like_type and like_id from the launching intent are sent as type and share_id on list
        // loads.
        type = getIntent().getStringExtra("like_type");
        id = getIntent().getStringExtra("like_id");
        presenter = new UserLikePresenter(this);
        // The presenter registers its request tags on the activity, so setActivity has to come
        // before the first load.
        presenter.setActivity(this);
        // Code -1 marks the first load. On success it hides the loading view and attaches the
        // scroll listener; on failure it shows the blank view.
        doGetData(-1);
    }

    // Action codes: -1 initial load, 0 load more, 1 refresh, 5 follow, 6 unfollow
    @Override
    protected void doGetData(int action) {
        // Only load more (0) advances the page. Follow and unfollow keep the index; every other
        // action resets it to 1.
        if (action == 0) {
            index++;
        } else if (action != 5 && action != 6) {
            index = 1;
        }

        presenter.load(action);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.include_custom_recycle_view;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {

        UserAdapter userAdapter = new UserAdapter(useres);
        userAdapter.setOnUserFocusListener(new UserAdapter.OnUserFocusListener() {
            @Override
            public void onFocusClick(int position) {
                // select_id is stored before doGetData because getParams reads it while the
                // presenter builds the request.
                select_id = useres.get(position).getId();
                // An is_follow of 1 means the user is already followed, so the tap sends unfollow
                // (6); any other value sends follow (5).
                if (useres.get(position).is_follow() == 1) {
                    doGetData(6);
                } else {
                    doGetData(5);
                }
                // The row's follow flag flips as soon as the request is sent. A failed request
                // shows a toast through onFocusFailed and flips it back.
                useres.get(position).setIs_follow(useres.get(position).is_follow() == 1 ? 0 : 1);
                adapter.notifyDataSetChanged();
            }
        });
        return userAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        mRecycleView.addItemDecoration(new DividerItemDecoration2(this, LinearLayoutManager.VERTICAL,
                ViewUtil.dpToPx(this, 0.5f), ContextCompat.getColor(this, R.color.pba_color_separate_line_gray)));
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean isCanLoadMore() {
        // Load more stays possible until a short page or an empty load-more response sets the
        // footer to TheEnd.
        return !loadMoreFooter.isEnd();
    }

    @Override
    protected void onLoadMore() {
        doGetData(0);
    }

    @Override
    protected void onRefresh() {
        doGetData(1);
    }

    @Override
    public String getUrl(int action) {
        // Codes 5 and 6 pick the follow and unfollow endpoints; every other code, including -1, 0
        // and 1, uses the like-list endpoint.
        return action == 5 ? "http://app.example/api/member/follow/" : (action == 6 ? "http://app.example/api/member/unfollow/" : "http://app.example/api/share/memberlist/action/like/");
    }

    @Override
    public Map<String, String> getParams(int action) {
        Map<String, String> params = new HashMap<>();
        if (action == 5 || action == 6) {
            // Follow and unfollow requests carry only the target user's id. List requests carry
            // the share id, type, current page and page size.
            params.put("follow_member_id", select_id);
        } else {
            params.put("share_id", id);
            params.put("type", type);
            params.put("page", String.valueOf(index));
            params.put("count", count);
        }
        return params;
    }

    @Override
    public void onUserLikesSuccess(int action, List<HomeVedioUserBean> list) {
        mLoadingView.setVisibility(View.GONE);
        // Refresh replaces the list, so old rows are cleared before the new page is appended. Load
        // more (0) only appends.
        if (action == 1) {
            useres.clear();
            mPtrFrameLayout.refreshComplete();
        } else if (action == -1) {
            addScrollListener();
        }
        useres.addAll(list);
        // A page shorter than count means there are no more pages. For example, with count "10"
        // and 7 items, state TheEnd ends load more; a full page sets state Normal and keeps it open.
        if (list.size() < Integer.parseInt(count)) {
            loadMoreFooter.setState(LoadMoreFooter.TheEnd);
        } else {
            loadMoreFooter.setState(LoadMoreFooter.Normal);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserLikesFailed(int action, String message) {
        // The first load shows the blank view, and refresh only stops the spinner. Any other code
        // except 0 leaves the screen unchanged.
        if (action == -1) {
            mLoadingView.setVisibility(View.GONE);
            showBlankView(message);
        } else if (action == 1) {
            mPtrFrameLayout.refreshComplete();
        } else if (action == 0) {
            // The presenter's fixed empty-response message means the last page was already shown,
            // so the footer ends and the page index is kept.
            if ("暂无数据".equals(message)) {
                loadMoreFooter.setState(LoadMoreFooter.TheEnd);
            } else {
                // Undoes the increment from doGetData so a retry asks for the same page. For
                // example, a failed page 3 leaves index at 2, and the retry makes it 3 again.
                index--;
                loadMoreFooter.setState(LoadMoreFooter.Failed);
                addFailedClickListener();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFocusFailed(String message) {
        ToastUtils.showShortToast(message);
        // Reverts only the first row whose id matches select_id, undoing the flip made in
        // onFocusClick.
        for (HomeVedioUserBean user : useres) {
            if (select_id != null && select_id.equals(user.getId())) {
                user.setIs_follow(user.is_follow() == 1 ? 0 : 1);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }
        useres.clear();
        super.onDestroy();
    }
}
