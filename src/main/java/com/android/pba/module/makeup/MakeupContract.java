/*
 * Declares the contract that ties the makeup screen to its presenter. MakeupPresenter takes
 * requests for the banner, list pages, chest and search. MakeupView receives the results, errors
 * and loading state. MakeupCallback repeats a subset of the view's result methods for a
 * PresenterAware holder.
 */
package com.android.pba.module.makeup;

import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.FindEntity;
import com.android.pba.module.base.Attachable;
import com.android.pba.module.base.Presenter;
import com.android.pba.module.base.PresenterAware;

import java.util.List;

public interface MakeupContract {

    /**
     * Implemented by MakeupPresenterImpl, which calls back into the MakeupView given to attach.
     */
    interface MakeupPresenter extends Attachable<MakeupView> {
        void loadBanner();

        /**
         * The mode is passed through to showList and showListError, so the view can tell a refresh
         * from a page append.
         */
        void loadMakeup(int mode);

        void clearTodayMakeup();

        void openChest();

        void search(String keyword);
    }

    /**
     * Supplies the keyword through getKeyword and receives every outcome of the presenter's
     * network calls.
     */
    interface MakeupView extends Presenter {
        void loadList(int mode);

        void loadBanner();

        void onNewMakeup();

        void openChest();

        void search(String keyword);

        String getKeyword();

        void showBanner(List<FindEntity> bannerList);

        void showList(int mode, List<DailyMakeUpEntity> list);

        void showToast(String msg);

        void showListError(int mode, String errNo, String errMsg);

        void showChestResult(int type, String listType, String data);

        void showSearchResult(List<DailyMakeUpEntity> searchResults);

        void showSearchError(String noResultsMsg);

        void onRefreshComplete();

        /**
         * This method has no counterpart in MakeupCallback, unlike the other search result
         * methods.
         */
        void showSearchEmpty(String emptyhint);

        void showLoading();

        void hideLoading();
    }

    /**
     * Mirrors the view's result methods except showSearchEmpty and the loading and refresh hooks.
     */
    interface MakeupCallback extends PresenterAware<MakeupView> {
        String getKeyword();

        void showBanner(List<FindEntity> bannerList);

        void showList(int mode, List<DailyMakeUpEntity> makeupList);

        void showToast(String msg);

        void showListError(int mode, String errNo, String errMsg);

        void showChestResult(int model, String listType, String data);

        void showSearchResult(List<DailyMakeUpEntity> searchResults);

        void showSearchError(String noResultsMsg);
    }

}
