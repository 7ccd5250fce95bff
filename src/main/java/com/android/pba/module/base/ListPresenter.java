/*
 * Routes list-page results from a loader to a view by request type: -1 initial load, 0 load more,
 * -2 refresh. Results pick the matching view method and, from a page size of 10, a load-more
 * footer state. After detach the view is null and late results are dropped.
 */
package com.android.pba.module.base;

import com.android.pba.module.base.PageContract.PageLoader;
import com.android.pba.module.base.PageContract.PagePresenter;
import com.android.pba.module.base.PageContract.PageView;

import java.util.List;

/**
 * 列表页面的通用 Presenter，数据统一为 List<Object>。
 */
public class ListPresenter implements PagePresenter<List<Object>> {

    public PBABaseActivity activity;

    private PageLoader loader;

    private PageView view;

    public ListPresenter(PBABaseActivity activity, PageView view, PageLoader loader) {
        this.activity = activity;

        this.view = view;
        // Both the view and the loader get a reference back to this presenter; the loader reports
        // through onDataResult and onError.
        view.setPresenter(this);

        this.loader = loader;


        this.loader.attach(this);
    }

    @Override
    public void onDataResult(int type, List<Object> data) {
        if (view == null) {
            return;
        }
        switch (type) {
            case -1://初始化加载
                view.initialize(type, data);
                // Example: an initial page of 7 items calls initialize, then state 2. A page of 10
                // leaves the state untouched. An empty or null page calls initEmpty and sets state
                // 4.
                if (data == null || data.size() == 0) {
                    view.initEmpty();
                    view.setLoadMoreState(4);
                } else if (data.size() < 10) {
                    view.setLoadMoreState(2);
                }
                break;
            case 0://加载更多
                view.onLoadMore(type, data);
                // A null page changes no state here, while a page of fewer than 10 items sets
                // state 2.
                if (data != null && data.size() < 10) {
                    view.setLoadMoreState(2);
                }
                break;
            case -2://刷新
                view.onRefresh(type, data);
                // Null counts as a full page here, so a refresh with null data sets state 0.
                if (data == null || data.size() >= 10) {
                    view.setLoadMoreState(0);
                } else {
                    view.setLoadMoreState(2);
                }
                break;
        }
    }

    @Override
    public void onError(int type, String error, String msg) {
        if (view == null) {
            return;
        }
        switch (type) {
            case -1://初始化加载
                view.initializeError(error, msg);
                break;
            case 0://加载更多
                view.onLoadMoreError(error,msg);
                break;
            case -2://刷新
                view.onRefreshError(error,msg);
                break;
        }
    }

    @Override
    public String getFragmentTag2() {
        return view.getFragmentTag();
    }

    @Override
    public void load(int type) {
        loader.load(type);
    }

    @Override
    public void detach() {
        view = null;
    }
}
