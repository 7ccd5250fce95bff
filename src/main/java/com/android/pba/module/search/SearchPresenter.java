/*
 * Connects the search screen to its model. Queries and load-more requests go from the view to the
 * model, and the model's results come back through the show methods. Those methods turn the
 * results into list updates, empty states and load-more states for goods, chosen, blog and user
 * results. The model is built here from the view and is handed this presenter for its callbacks.
 * detach clears the view, after which the show methods do nothing.
 */
package com.android.pba.module.search;

import android.view.View;

import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Member;
import com.android.pba.entity.SearchChosen;
import com.android.pba.entity.SearchEntity;
import com.android.pba.entity.SearchRecordEntity;
import com.android.pba.entity.Share;
import com.android.pba.module.base.PBABaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter implements SearchContract.SearchPresenter {
    private SearchContract.SearchView view;
    private SearchContract.SearchModel model;

    public SearchPresenter(SearchContract.SearchView view) {

        this.view = view;
        // The view must be a PBABaseActivity, or this cast throws.
        model = new SearchModelImpl(((PBABaseActivity) view));
        // Gives the model this presenter, so it can reach showSearchResult and the other show
        // methods.
        model.setPresenter(this);
    }

    @Override
    public void search(String text) {
        // The history list is hidden and the loading dialog is shown before the request.
        // showSearchResult or clearLoadState hides the dialog again.
        view.showOrHideRecordList(View.GONE);
        view.showLoadDialog();
        model.search(text);
    }

    @Override
    public void loadMoreGoods(String text) {
        model.loadMoreGoods(text);
    }

    @Override
    public void loadMoreChosen(String text) {
        model.loadMoreChosen(text);
    }

    @Override
    public void loadMoreBlog(String text) {
        model.loadMoreBlog(text);
    }

    @Override
    public void loadMoreUser(String text) {
        model.loadMoreUser(text);
    }

    /**
     * The four categories are handled alike. A null or empty list shows that category's empty
     * state and adds GONE to the tab list. Otherwise the list is pushed with code -1, the
     * load-more state is set to 4 for fewer than 10 items or 1 for 10 or more, and VISIBLE is
     * added. For example, 12 goods, no chosen, 3 blogs and no users give states 1 and 4 and the
     * list VISIBLE, GONE, VISIBLE, GONE.
     */
    @Override
    public void showSearchResult(final SearchEntity entity) {
        if (view != null) {
            view.hideLoadDialog();
            List<Integer> list = new ArrayList<>();
            // A null entity only hides the dialog and leaves every category as it was.
            if (entity != null) {
                List<GoodsList> goods = entity.getGoods();

                if (goods == null || goods.size() == 0) {
                    view.setEmptyForGoods(View.VISIBLE);
                    list.add(View.GONE);
                } else {
                    if (goods.size() < 10) {
                        view.setEmptyForGoods(View.GONE);
                        view.notifySearchResultWithGoods(-1, entity.getGoods());
                        view.setLoadMoreStateForGoods(4);
                        list.add(View.VISIBLE);
                    } else {
                        view.setEmptyForGoods(View.GONE);
                        view.notifySearchResultWithGoods(-1, entity.getGoods());
                        view.setLoadMoreStateForGoods(1);
                        list.add(View.VISIBLE);
                    }
                }

                List<SearchChosen> chosen = entity.getEssence();
                if (chosen == null || chosen.size() == 0) {
                    view.setEmptyForChosen(View.VISIBLE);
                    list.add(View.GONE);
                } else {
                    if (chosen.size() < 10) {
                        view.setEmptyForChosen(View.GONE);
                        view.notifySearchResultWithChosen(-1, entity.getEssence());
                        view.setLoadMoreStateForChosen(4);
                        list.add(View.VISIBLE);
                    } else {
                        view.setEmptyForChosen(View.GONE);
                        view.notifySearchResultWithChosen(-1, entity.getEssence());
                        view.setLoadMoreStateForChosen(1);
                        list.add(View.VISIBLE);
                    }
                }

                List<Share> blog = entity.getShare();

                if (blog == null || blog.size() == 0) {
                    view.setEmptyForBlog(View.VISIBLE);
                    list.add(View.GONE);
                } else {
                    if (blog.size() < 10) {
                        view.setEmptyForBlog(View.GONE);
                        view.notifySearchResultWithBlog(-1, entity.getShare());
                        view.setLoadMoreStateForBlog(4);
                        list.add(View.VISIBLE);
                    } else {
                        view.setEmptyForBlog(View.GONE);
                        view.notifySearchResultWithBlog(-1, entity.getShare());
                        view.setLoadMoreStateForBlog(1);
                        list.add(View.VISIBLE);
                    }
                }

                List<Member> users = entity.getMember();

                if (users == null || users.size() == 0) {
                    view.setEmptyForUser(View.VISIBLE);
                    list.add(View.GONE);
                } else {
                    if (users.size() < 10) {
                        view.setEmptyForUser(View.GONE);
                        view.notifySearchResultWithUser(-1, entity.getMember());
                        view.setLoadMoreStateForUser(4);
                        list.add(View.VISIBLE);
                    } else {
                        view.setEmptyForUser(View.GONE);
                        view.notifySearchResultWithUser(-1, entity.getMember());
                        view.setLoadMoreStateForUser(1);
                        list.add(View.VISIBLE);
                    }
                }
                // The list holds one entry per category, in the order goods, chosen, blog, user.
                view.notifyTabCircleVisibility(list);
            }
        }
    }

    /**
     * Hides the dialog and shows the empty state on all four categories at once.
     */
    @Override
    public void clearLoadState(String tag) {
        if (view != null) {
            view.hideLoadDialog();
            view.setEmptyForGoods(View.VISIBLE);
            view.setEmptyForUser(View.VISIBLE);
            view.setEmptyForBlog(View.VISIBLE);
            view.setEmptyForChosen(View.VISIBLE);
        }
    }

    /**
     * Load-more results are pushed with code 0, not the -1 used for a fresh search. A null list or
     * one with fewer than 10 items sets state 2. With 10 or more items the state is left
     * unchanged.
     */
    @Override
    public void showGoodsResult(List<GoodsList> goodsList) {
        if (view != null) {
            view.notifySearchResultWithGoods(0, goodsList);
            if (goodsList == null || goodsList.size() < 10) {
                view.setLoadMoreStateForGoods(2);
            }
        }
    }

    /**
     * Uses the same rule as showGoodsResult, for the user category.
     */
    @Override
    public void showUserResult(List<Member> users) {
        if (view != null) {
            view.notifySearchResultWithUser(0, users);
            if (users == null || users.size() < 10) {
                view.setLoadMoreStateForUser(2);
            }
        }
    }

    @Override
    public void showBlogResult(List<Share> blogs) {
        if (view != null) {
            view.notifySearchResultWithBlog(0, blogs);
            if (blogs == null || blogs.size() < 10) {
                view.setLoadMoreStateForBlog(2);
            }
        }
    }

    @Override
    public void showChosenResult(List<SearchChosen> chosens) {
        if (view != null) {
            view.notifySearchResultWithChosen(0, chosens);
            if (chosens == null || chosens.size() < 10) {
                view.setLoadMoreStateForChosen(2);
            }
        }
    }

    /**
     * Once the view is cleared, the null checks in the show methods drop any model result that
     * arrives later.
     */
    @Override
    public void detach() {
        view = null;
    }

    /**
     * Reads the stored records from the model in the same call and hands them straight to the
     * view.
     */
    @Override
    public void loadSearchRecord() {
        List<SearchRecordEntity> list = model.loadSearchRecord();
        view.setSearchRecord(list);
    }

    /**
     * Only the model is cleared here; the view is not told.
     */
    @Override
    public void clearSearchRecord() {
        model.clearSearchRecord();
    }

    /**
     * This method and addSearchRecord only forward to the view and leave the model alone.
     */
    @Override
    public void removeRecord(int p) {
        view.removeRecord(p);
    }

    @Override
    public void addSearchRecord(SearchRecordEntity entity) {
        view.addSearchRecord(entity);
    }

}
