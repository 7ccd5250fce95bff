/*
 * Contract for a list page split three ways: the view asks its presenter to load by type, and the
 * presenter forwards the request to the loader. The loader reports data or errors back to the
 * presenter, which calls the matching view method. Views and loaders receive their presenter
 * through setPresenter or attach.
 */
package com.android.pba.module.base;

/**
 * 以列表页面（刷新、下拉加载更多）  为契约，封装一个MVP通用实现.
 */
public interface PageContract {

    interface PageLoader extends Attachable<PagePresenter> {

        void load(int type);
    }

    interface PageView<T> extends PresenterAware<PagePresenter> {
        //--刷新--//
        void onRefresh(int type, T data);

        void onRefreshError(String error, String msg);

        //--加载更多--//
        void onLoadMore(int type, T data);

        void onLoadMoreError(String error, String msg);

        //--首次加载--//
        void initialize(int type, T data);

        void initializeError(String error, String msg);

        //--设置LoadMore的状态--//
        void setLoadMoreState(int state);

        //--空空如也--//
        void initEmpty();

        //--获取ID，封装一些特殊情况--//
        String getFragmentTag();
    }

    interface PagePresenter<T> extends Presenter {
        void onDataResult(int type, T data);

        void onError(int type, String error, String msg);

        String getFragmentTag2();
    }
}
