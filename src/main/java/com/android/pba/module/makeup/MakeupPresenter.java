/*
 * Sits in the middle of a two-way link: it registers itself with the view through setPresenter and
 * with the model through attach. User actions go down to the model, and results come back up to
 * the view. After detach() clears the view, results that still arrive are dropped, and getKeyword
 * falls back to an empty string.
 */
package com.android.pba.module.makeup;

import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.FindEntity;
import com.android.pba.module.base.PBABaseActivity;

import java.util.List;

/**
 * Joins MakeupFragment to MakeupPresenterImpl, which does the requests and reports back here.
 */
public class MakeupPresenter implements MakeupContract.MakeupView {

    private MakeupContract.MakeupPresenter model;

    private MakeupContract.MakeupCallback view;

    public MakeupPresenter(PBABaseActivity activity, MakeupContract.MakeupCallback view) {
        this.view = view;
        // The view gets this object before model is assigned, so any action the view forwards from
        // inside setPresenter would find model still null.
        this.view.setPresenter(this);

        model = new MakeupPresenterImpl(activity);
        model.attach(this);
    }

    @Override
    public void load(int mode) {
        // load and loadList do the same thing.
        loadList(mode);
    }

    @Override
    public void detach() {
        // Only the view reference is cleared; the model stays attached, and its callbacks keep
        // arriving here, where the null checks discard them.
        view = null;
    }

    @Override
    public void loadList(int mode) {
        model.loadMakeup(mode);
    }

    @Override
    public void loadBanner() {
        model.loadBanner();
    }

    /**
     * A new post of the user's own: today's makeup is dropped and the list loads again from its
     * first page.
     */
    @Override
    public void onNewMakeup() {
        model.clearTodayMakeup();
        model.loadMakeup(-2);
    }

    @Override
    public void openChest() {
        model.openChest();
    }

    @Override
    public void search(String keyword) {
        model.search(keyword);
    }

    @Override
    public String getKeyword() {
        return view != null ? view.getKeyword() : "";
    }

    @Override
    public void showBanner(List<FindEntity> bannerList) {
        if (view != null) {
            view.showBanner(bannerList);
        }
    }

    @Override
    public void showList(int mode, List<DailyMakeUpEntity> list) {
        if (view != null) {
            view.showList(mode, list);
        }
    }

    @Override
    public void showToast(String msg) {
        if (view != null) {
            view.showToast(msg);
        }
    }

    @Override
    public void showListError(int mode, String errNo, String errMsg) {
        if (view != null) {
            view.showListError(mode, errNo, errMsg);
        }
    }

    @Override
    public void showChestResult(int type, String listType, String data) {
        if (view != null) {
            view.showChestResult(type, listType, data);
        }
    }

    @Override
    public void showSearchResult(List<DailyMakeUpEntity> searchResults) {
        if (view != null) {
            view.showSearchResult(searchResults);
        }
    }

    @Override
    public void showSearchError(String noResultsMsg) {
        if (view != null) {
            view.showSearchError(noResultsMsg);
        }
    }

    /**
     * Refresh-complete and loading callbacks are not passed on to the view.
     */
    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void showSearchEmpty(String emptyhint) {
        // An empty search result is shown the same way as a failed search.
        showSearchError(emptyhint);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }
}
