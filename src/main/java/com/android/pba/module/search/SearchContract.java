/*
 * Defines the three roles of the global search screen. The view shows four result sections (goods,
 * chosen, blog and user), their load-more and empty states, and the history list. The presenter
 * takes user actions and the model's callbacks. The model runs the requests and keeps the history.
 * Results reach the view only through the presenter's show and notify calls.
 */
package com.android.pba.module.search;

import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Member;
import com.android.pba.entity.SearchChosen;
import com.android.pba.entity.SearchEntity;
import com.android.pba.entity.SearchRecordEntity;
import com.android.pba.entity.Share;

import java.util.List;

/**
 * 全局搜索: goods, chosen, blog and user results of one keyword, and the search history.
 */
public interface SearchContract {

    interface SearchView {
        void showOrHideRecordList(int visible);

        /**
         * The position is the record's index in the history as it stood before removal.
         * SearchModelImpl calls this before re-adding the same keyword at the top.
         */
        void removeRecord(int position);

        void addSearchRecord(SearchRecordEntity searchRecord);

        void setSearchRecord(List<SearchRecordEntity> records);

        void showLoadDialog();

        void hideLoadDialog();

        // type -1 replaces the results, 0 appends a page
        void notifySearchResultWithGoods(int type, List<GoodsList> data);

        /**
         * Same type rule as for goods: -1 replaces, 0 appends.
         */
        void notifySearchResultWithChosen(int type, List<SearchChosen> data);

        void notifySearchResultWithBlog(int type, List<Share> data);

        void notifySearchResultWithUser(int type, List<Member> data);

        void setLoadMoreStateForGoods(int state);

        void setLoadMoreStateForChosen(int state);

        void setLoadMoreStateForBlog(int state);

        void setLoadMoreStateForUser(int state);

        void setEmptyForGoods(int emptyVisibility);

        void setEmptyForChosen(int emptyVisibility);

        void setEmptyForBlog(int emptyVisibility);

        void setEmptyForUser(int emptyVisibility);

        void notifyTabCircleVisibility(List<Integer> circleVisibilities);
    }

    interface SearchPresenter {
        void search(String text);

        void loadMoreGoods(String text);

        void loadMoreChosen(String text);

        void loadMoreBlog(String text);

        void loadMoreUser(String text);

        void loadSearchRecord();

        void clearSearchRecord();

        // model callbacks
        void showSearchResult(SearchEntity entity);

        /**
         * SearchModelImpl passes its search request tag when a first search comes back empty or
         * fails.
         */
        void clearLoadState(String tag);

        /**
         * SearchModelImpl calls these once for each answered load-more request.
         */
        void showGoodsResult(List<GoodsList> goodsList);

        void showChosenResult(List<SearchChosen> chosens);

        void showBlogResult(List<Share> blogs);

        void showUserResult(List<Member> users);

        void removeRecord(int position);

        void addSearchRecord(SearchRecordEntity entity);

        void detach();
    }

    interface SearchModel {
        void setPresenter(SearchPresenter presenter);

        void search(String text);

        void loadMoreGoods(String text);

        void loadMoreChosen(String text);

        void loadMoreBlog(String text);

        void loadMoreUser(String text);

        /**
         * Besides returning the stored history, SearchModelImpl rebuilds its in-memory keyword
         * list from it.
         */
        List<SearchRecordEntity> loadSearchRecord();

        void clearSearchRecord();
    }
}
