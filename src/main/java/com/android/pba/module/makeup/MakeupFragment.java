/*
 * Shows makeup posts in a two-column staggered list under a banner and search header, with
 * pull-to-refresh, endless paging and an inline search mode. Each list request goes to the
 * presenter as loadList with a type code: -1 for the first load or a retry from the blank view, -2
 * for pull-to-refresh, 0 for the next page. showList and showListError receive the same code and
 * use it to decide which indicator to settle. EventBus events update the first item, likes and
 * comment counts, or open the chest dialog. openSearch and closeSearch share lastLoadState and
 * bannerBottom. The presenter must be bound before onCreateView, which calls it directly.
 */
package com.android.pba.module.makeup;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.MakeupShareActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TreasureDialog;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.event.HomeEvent;
import com.android.pba.entity.event.MakeupEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.util.AnimationUtils2;
import com.android.pba.util.AppUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.DrawableCenterView;
import com.android.pba.view.IBannerHeaderView;
import com.android.pba.view.LoadMoreFooter;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.ExStaggeredGridLayoutManager;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.HeaderSpanSizeLookup;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MakeupFragment extends BaseFragmentWithCount implements View.OnClickListener, MakeupContract.MakeupCallback {

    /**
     * Bundle key under which newInstance stores the type string.
     */
    public static String TYPE_KEY = "type";

    private View rootView;
    private View loadingLayout;
    private BlankView blankView;
    private PBAPtrFrameLayout ptrFrame;
    private RecyclerView recyclerView;
    private ImageView topImage;
    /**
     * The inner list adapter; the header/footer wrapper built in initViews is a local and is
     * reached only through recyclerView.getAdapter().
     */
    private MakeupAdapter adapter;
    private IBannerHeaderView bannerHeader;
    private DrawableCenterView centerView;
    private LoadMoreFooter loadMoreFooter;

    // 搜索view
    private View searchLayout, transparentLayer;
    private EditText searchEdit;
    private TextView searchButton;
    private ImageView deleteButton;
    private View headerView;

    /**
     * Set through setPresenter or bindPresenter; most callbacks call it without a null check.
     */
    private MakeupContract.MakeupView presenter;
    private LoadDialog loadDialog;

    // 上次显示的加载布局状态
    private int lastLoadState;

    /**
     * Banner bottom measured in openSearch; closeSearch scrolls the list by minus this amount, so
     * a close without an earlier open scrolls by 0.
     */
    private int bannerBottom;

    @Override
    public void setPresenter(MakeupContract.MakeupView presenter) {
        bindPresenter(presenter);
    }

    public static MakeupFragment newInstance(String type) {
        MakeupFragment fragment = new MakeupFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null argument keeps the previously bound presenter.
     */
    public void bindPresenter(MakeupContract.MakeupView presenter) {
        if (null != presenter) {
            this.presenter = presenter;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A retained rootView is detached from its old parent before it is returned, because a
        // view that still has a parent cannot be added to the new container.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            // Only the first creation inflates, loads, wires listeners and registers with
            // EventBus, so all of this runs once per fragment instance.
            rootView = inflater.inflate(R.layout.fragment_makeup, container, false);

            initViews();
            presenter.loadList(-1);
            presenter.loadBanner();
            initListeners();
            // Paired with the unregister in onDestroy rather than onDestroyView, since the view
            // and its handlers outlive a view teardown.
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    // 初始化布局
    private void initViews() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.id_toorbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        TextView title = (TextView) rootView.findViewById(R.id.header_name);
        title.setText(getResources().getString(R.string.makeup_hint));
        TextView content = (TextView) rootView.findViewById(R.id.header_menu);
        content.setText("往期教程");
        content.setVisibility(View.GONE);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(activity, MakeupShareActivity.class);
                activity.startActivity(share);
            }
        });
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.blank_view);
        blankView.setImageResource(R.drawable.bg_make_blank_view);
        topImage = (ImageView) rootView.findViewById(R.id.iv_top);
        ptrFrame = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_makeup);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Local wrapper that holds the banner header and the load-more footer; the MakeupAdapter
        // field is plugged into it as the inner adapter.
        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter();
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_banner_with_search, null);
        bannerHeader = (IBannerHeaderView) headerView.findViewById(R.id.banner);
        centerView = (DrawableCenterView) headerView.findViewById(R.id.drawable_center_view);
        bannerHeader.setFrom(2);
        adapter.addHeaderView(headerView);
        loadMoreFooter = new LoadMoreFooter(getActivity());
        adapter.addFooterView(loadMoreFooter);

        // Same id as centerView inside headerView, so this is the same view and only its text is
        // being set.
        DrawableCenterView searchHeader = (DrawableCenterView) headerView.findViewById(R.id.drawable_center_view);
        searchHeader.setText(getResources().getString(R.string.search_photo_master));

        this.adapter = new MakeupAdapter(getActivity());
        adapter.setAdapter(this.adapter);
        recyclerView.setAdapter(adapter);
        // 两列、纵向
        ExStaggeredGridLayoutManager manager = new ExStaggeredGridLayoutManager(2, 1);
        // The span lookup is given the wrapper adapter, so header and footer rows can span both
        // columns instead of filling a single cell.
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup(
                (HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter(), manager.getSpanCount()));
        recyclerView.setLayoutManager(manager);

        searchLayout = rootView.findViewById(R.id.fl_search_makeup);
        searchEdit = (EditText) rootView.findViewById(R.id.ed_search);
        searchButton = (TextView) rootView.findViewById(R.id.tv_search_btn);
        deleteButton = (ImageView) rootView.findViewById(R.id.iv_search_delete);
        transparentLayer = rootView.findViewById(R.id.view_transparent_layer);
        View searchBar = rootView.findViewById(R.id.ll_search);
        searchBar.setBackgroundResource(R.color.pba_color_separate_line_gray);
        searchButton.setTextColor(getResources().getColor(R.color.pba_color_red));

        // One loading dialog is shared by search and the chest flow; showSearchResult, showToast,
        // showSearchError and showChestResult each dismiss it.
        loadDialog = new LoadDialog(getActivity());
    }

    // 初始化监听器
    public void initListeners() {
        blankView.setOnClickListener(this);
        topImage.setOnClickListener(this);
        centerView.setOnClickListener(this);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // -2 tells showList this is a refresh, so it ends the pull indicator and
                // recomputes the footer state.
                presenter.loadList(-2);
                presenter.loadBanner();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is blocked while the search layout is visible, so a refresh
                // cannot replace search results.
                return searchLayout.getVisibility() == View.GONE
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View headView) {
                super.onLoadNextPage(headView);
                // Paging stops once the footer is TheEnd (set when a page returns fewer than 10
                // items) and while search is open.
                if (!loadMoreFooter.isEnd() && searchLayout.getVisibility() == View.GONE) {
                    presenter.loadList(0);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // RecyclerView scroll states: 2 is settling after a fling, where image loading is
                // paused, and 0 is idle, where it resumes; state 1 (dragging) changes nothing.
                switch (newState) {
                    case 0:// 静止
                        ImageLoader.getInstance().resumeRequests(getActivity());
                        break;
                    case 2:// 惯性滑动
                        ImageLoader.getInstance().pauseRequests(getActivity());
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The back-to-top button appears only after the last visible position passes 20
                // and hides again below that.
                if (getLastVisibleItemPosition() > 20) {
                    topImage.setVisibility(View.VISIBLE);
                } else {
                    topImage.setVisibility(View.GONE);
                }
            }
        });

        loadMoreFooter.setRetryClickListener(new LoadMoreFooter.OnRetryClickListener() {
            @Override
            public void onRetry() {
                // Retry asks again for the next page with type 0, after a failure set the footer
                // to Failed.
                presenter.loadList(0);
            }
        });

        deleteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        transparentLayer.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search button doubles as cancel: with text it reads search, when empty it
                // reads cancel, matching the length test in onClick.
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                    searchButton.setText(R.string.search);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    searchButton.setText(R.string.cancel);
                }
            }
        });

        // 搜索回车监听
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is consumed; other actions return false so the
                // editor handles them normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void showList(int type, List<DailyMakeUpEntity> list) {
        // Example: type 0 with 7 items sets TheEnd and updates the list; type -1 with 15 items
        // hides the loading views and returns with the footer untouched; type -1 with 7 items sets
        // TheEnd and breaks to the shared tail below. A null list skips every size check.
        switch (type) {
            case -2:// 下拉刷新
                // Refresh results are handled entirely by the shared tail after the switch.
                break;
            case -1:// 首次加载或loading点击加载更多
                loadingLayout.setVisibility(View.GONE);
                blankView.setVisibility(View.GONE);
                if (null != list && list.size() < 10) {
                    loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                    break;
                }
                adapter.updateList(type, list);
                return;
            case 0:// 上拉加载更多
                if (null != list && list.size() < 10) {
                    loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                }
                adapter.updateList(type, list);
                return;
            default:
                // Any other type code only forwards the list to the adapter.
                adapter.updateList(type, list);
                return;
        }
        // 取消刷新
        ptrFrame.refreshComplete();
        // After a refresh the footer is recomputed: 10 or more items, or a null list, gives Normal
        // and so re-enables paging; fewer than 10 gives TheEnd.
        if (null != list && list.size() < 10) {
            loadMoreFooter.setState(LoadMoreFooter.TheEnd);
        } else {
            loadMoreFooter.setState(LoadMoreFooter.Normal);
        }
        adapter.updateList(type, list);
    }

    @Override
    public void showListError(int type, String msg, String code) {
        // Type codes other than -2, -1 and 0 are ignored.
        switch (type) {
            case -2:// 下拉刷新
                ptrFrame.refreshComplete();
                break;
            case -1:// 首次加载或loading点击加载更多
                loadingLayout.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                // The image is set again because search messages reuse blankView with their own
                // tip text.
                blankView.setImageResource(R.drawable.bg_make_blank_view);
                break;
            case 0:// 上拉加载更多
                loadMoreFooter.setState(LoadMoreFooter.Failed);
                break;
        }
    }

    @Override
    public void showBanner(List<FindEntity> banner) {
        bannerHeader.notifyDataSetChanged(banner);
    }

    /**
     * Only events of type "makeup" are handled; the response is cast to DailyMakeUpEntity,
     * replaces the first list item, and an is_chest of 1 also opens the chest dialog.
     */
    public void onEventMainThread(HomeEvent event) {
        if (null != event) {
            if (null != adapter) {
                if ("makeup".equals(event.getEventType())) {
                    DailyMakeUpEntity entity = (DailyMakeUpEntity) event.getResponse();
                    if (null != entity) {
                        adapter.updateFirstItem(entity);
                        if (1 == entity.getIs_chest()) {
                            showChestDialog();
                        }
                    }
                }
            }
        }
    }

    public void onEventMainThread(MakeupEvent event) {
        if (null != event) {
            // Event type 0 asks the presenter to handle a new post, 1 applies a like and 2 adds a
            // comment, the last two keyed by makeup id; other types are ignored.
            if (event.getEventType() == 0) {// 新的晒妆
                if (null != presenter) {
                    presenter.onNewMakeup();
                }
            } else if (1 == event.getEventType()) {// 点赞
                if (null != adapter) {
                    adapter.praiseById(event.getMakeupId());
                }
            } else if (2 == event.getEventType()) {// 增加评论
                if (null != adapter) {
                    adapter.increaseCommentCount(event.getMakeupId());
                }
            }
        }
    }

    /**
     * 显示宝箱动画
     */
    public void showChestDialog() {
        // The image is a frame animation that starts when the dialog shows and stops when it is
        // dismissed. Tapping it shows the loading dialog, asks the presenter to open the chest and
        // closes this dialog; the outcome arrives in showChestResult.
        final ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.drawable.make_up_drawable);
        // The cast requires make_up_drawable to be an animation-list drawable.
        final AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.dialog_all).setView(imageView).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                drawable.start();
                AnimationUtils2.createEntranceAnimatorSet(imageView).start();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                drawable.stop();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDialog.show();
                presenter.openChest();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void showChestResult(int drawableId, String tip, String rightUrl) {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
        // A result dialog is shown only if the id is not -1 or the tip or URL is non-empty;
        // otherwise only the loading dialog is dismissed.
        if (drawableId != -1 || !TextUtils.isEmpty(tip) || !TextUtils.isEmpty(rightUrl)) {
            TreasureDialog dialog = new TreasureDialog(getActivity());
            dialog.setRightUrl(rightUrl);
            dialog.setDrawableId(drawableId);
            dialog.setTip(tip);
            dialog.show();
        }

    }

    @Override
    public String getKeyword() {
        return tag;
    }

    /**
     * 进行搜索
     */
    public void performSearch() {
        // 先隐藏空白页
        if (blankView.getVisibility() == View.VISIBLE) {
            blankView.setVisibility(View.GONE);
        }
        // 弹出加载dialog
        loadDialog.show();

        // 请求搜索
        presenter.search(searchEdit.getText().toString());

        // 隐藏软键盘
        AppUtils.hideSoftInput(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Visibility of the search layout is the only flag for search mode; refresh, paging and
     * onBlankClick all test it the same way.
     */
    public boolean isSearchShowing() {
        return searchLayout.getVisibility() == View.VISIBLE;
    }

    public void hideSearchLayout() {
        // Hides the layout at once, then closeSearch still runs its fade and the restore steps.
        searchLayout.setVisibility(View.GONE);
        closeSearch();
    }

    /**
     * Scrolls the list by the banner height and fades the search layout in over 300 ms. When the
     * fade ends it focuses the field, shows the keyboard, scrolls back by the banner bottom, and
     * then hides the banner and the search entry view.
     */
    public void openSearch() {
        bannerBottom = bannerHeader.getBottom();
        recyclerView.scrollBy(0, bannerBottom);
        searchLayout.setVisibility(View.VISIBLE);
        transparentLayer.setVisibility(View.VISIBLE);
        AlphaAnimation a = AnimationUtils2.createFadeAnimation(0f, 1f, 300);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchEdit.requestFocus();
                AppUtils.toggleSoftInput2(getActivity());
                // 向上滚动banner的高度
                recyclerView.scrollBy(0, -bannerHeader.getBottom());
                // 隐藏banner
                bannerHeader.setVisibility(View.GONE);
                // 同上
                centerView.setVisibility(View.GONE);
                // The footer's current state is saved before it is set to None, so closeSearch can
                // bring back Normal, TheEnd or Failed.
                lastLoadState = loadMoreFooter.getState();
                loadMoreFooter.setState(LoadMoreFooter.None);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        searchLayout.startAnimation(a);
    }

    /**
     * Setting empty text makes the TextWatcher hide the delete button and label the button cancel.
     * The banner is shown before the 300 ms fade out. When the fade ends, the footer state is
     * restored, the adapter leaves search mode if it was searching, and the list scrolls back by
     * bannerBottom.
     */
    public void closeSearch() {
        AppUtils.hideSoftInput(getActivity());
        searchEdit.clearFocus();
        searchEdit.setText("");
        // 列表下移2px
        recyclerView.scrollBy(0, 2);
        // 显示之前隐藏起来的banner
        bannerHeader.setVisibility(View.VISIBLE);
        // 同上
        centerView.setVisibility(View.VISIBLE);

        AlphaAnimation a = AnimationUtils2.createFadeAnimation(1f, 0f, 300);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clears any "no results" or error message left by the search so it does not cover
                // the list.
                if (blankView.getVisibility() == View.VISIBLE) {
                    blankView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchLayout.setVisibility(View.GONE);
                transparentLayer.setVisibility(View.GONE);
                // 恢复列表底部刷新状态
                loadMoreFooter.setState(lastLoadState);
                // Only resets the adapter when it is still in search mode, to avoid a needless
                // full rebind.
                if (adapter.getSearching()) {
                    refreshAdapter();
                }
                recyclerView.scrollBy(0, -bannerBottom);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        searchLayout.startAnimation(a);
    }

    @Override
    public void showSearchResult(List<DailyMakeUpEntity> list) {
        loadDialog.dismiss();
        // The adapter is switched to search mode before it gets the results; closeSearch later
        // turns it back through refreshAdapter.
        adapter.setSearching(true);
        adapter.setSearchResults(list);
        // Removes the layer whose only click action hides the keyboard, so the results below it
        // receive touches.
        transparentLayer.setVisibility(View.GONE);
    }

    /**
     * Shows the message in the blank view with its action hidden, while the adapter keeps its
     * current data.
     */
    @Override
    public void showToast(String msg) {
        loadDialog.dismiss();
        blankView.setVisibility(View.VISIBLE);
        blankView.setActionGone();
        blankView.setTipText(msg);
    }

    @Override
    public void showSearchError(String msg) {
        loadDialog.dismiss();
        // Replaces the results with an empty list rather than null, then shows the message.
        adapter.setSearchResults(new ArrayList<DailyMakeUpEntity>());
        blankView.setVisibility(View.VISIBLE);
        // With the action hidden, onBlankClick will not retry the search from this message.
        blankView.setActionGone();
        blankView.setTipText(msg);
    }

    /**
     * Leaves search mode and rebinds all rows, so the adapter shows its normal list again.
     */
    public void refreshAdapter() {
        adapter.setSearching(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.blank_view:
                onBlankClick();
                break;
            case R.id.iv_top:
                recyclerView.scrollToPosition(0);
                break;
            case R.id.view_transparent_layer:
                AppUtils.hideSoftInput(getActivity());
                break;
            case R.id.tv_search_btn:// 点击搜索或取消
                if (searchEdit.getText().length() > 0) {
                    performSearch();
                } else {
                    closeSearch();
                }
                break;
            case R.id.iv_search_delete:// 清空字符
                searchEdit.setText("");
                break;
            case R.id.drawable_center_view:// 搜索晒妆
                // A refresh in progress is ended first, because pull-to-refresh is disabled once
                // the search layout is visible.
                if (ptrFrame.isRefreshing()) {
                    ptrFrame.refreshComplete();
                }
                openSearch();
                break;
        }
    }

    /**
     * In search mode with a visible action it retries the search. Outside search it reloads from
     * scratch with type -1, showing the loading layout and resetting the footer to Normal. In
     * search mode with the action hidden, a click does nothing.
     */
    public void onBlankClick() {
        if (searchLayout.getVisibility() == View.VISIBLE && blankView.getActionVisibility() == View.VISIBLE) {
            blankView.setVisibility(View.GONE);
            performSearch();
        } else if (searchLayout.getVisibility() == View.GONE) {
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            loadMoreFooter.setState(LoadMoreFooter.Normal);
            presenter.loadList(-1);
        }
    }

}
