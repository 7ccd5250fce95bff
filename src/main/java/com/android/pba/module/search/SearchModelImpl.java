/*
 * Runs the search requests through VolleyManager and keeps the keyword history in
 * GoodsSearchRecordDao, reporting each outcome to the presenter. setPresenter must come before
 * search, because saveRecord calls the presenter straight away. search resets the four page
 * counters to 1 and fetches one combined answer. Each load-more call raises its section's counter
 * before sending and lowers it again on a network error, so a failed page is asked for again next
 * time. recordNames mirrors the stored history, newest first, and is filled by loadSearchRecord.
 */
package com.android.pba.module.search;

import android.text.TextUtils;

import com.android.pba.db.GoodsSearchRecordDao;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Member;
import com.android.pba.entity.SearchEntity;
import com.android.pba.entity.SearchRecordEntity;
import com.android.pba.entity.Share;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the searches and keeps the search history, reporting to the presenter. Each section pages
 * on from the first page that search/index returned.
 */
public class SearchModelImpl implements SearchContract.SearchModel {

    /**
     * Page size sent with every request: as goods_count and member_count on the first search, and
     * as count on load-more.
     */
    private static final String COUNT = "10";

    private PBABaseActivity activity;
    private SearchContract.SearchPresenter presenter;
    private GoodsSearchRecordDao recordDao;
    /**
     * History keywords in display order, index 0 newest. Its indexes are the positions passed to
     * presenter.removeRecord, so it has to stay in step with the view's list.
     */
    private List<String> recordNames = new ArrayList<>();

    /**
     * Last page requested per section; page 1 is the one that comes with the first search.
     */
    private int goodsPage = 1;
    private int chosenPage = 1;
    private int blogPage = 1;
    private int userPage = 1;

    public SearchModelImpl(PBABaseActivity activity) {
        this.activity = activity;
        recordDao = new GoodsSearchRecordDao(activity);
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void search(String text) {
        // The keyword is saved before the request is sent, so it enters the history even if the
        // request fails.
        saveRecord(text);
        // A new keyword starts every section over. Without this reset, load-more would carry on
        // with the previous keyword's page numbers.
        goodsPage = chosenPage = blogPage = userPage = 1;
        Map<String, String> params = new HashMap<>();
        params.put("keyword", text);
        params.put("goods_count", COUNT);
        params.put("member_count", COUNT);
        VolleyManager.getInstance().getWithParams("http://app.example/api/search/index/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty answer clears the loading state just as a network error does.
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            presenter.clearLoadState("SearchModelImpl_search");
                        } else {
                            presenter.showSearchResult(new Gson().fromJson(response, SearchEntity.class));
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        presenter.clearLoadState("SearchModelImpl_search");
                    }
                }, "SearchModelImpl_search");
        activity.addVolleyTag("SearchModelImpl_search");
    }

    /**
     * The keyword moves to the top of the history.
     */
    private void saveRecord(String text) {
        // Example: with history [b, a, c], searching "a" finds index 1 and removes it from memory,
        // storage and the view. "a" is then inserted at 0, giving [a, b, c]. A new keyword gets -1
        // and is only inserted.
        int position = recordNames.indexOf(text);
        if (position >= 0) {
            recordNames.remove(position);
            recordDao.deleteRecord(text);
            presenter.removeRecord(position);
        }
        SearchRecordEntity entity = new SearchRecordEntity("", text);
        recordDao.saveRecord(entity);
        recordNames.add(0, text);
        presenter.addSearchRecord(entity);
    }

    @Override
    public void loadMoreGoods(String text) {
        // Pre-increment: after search goodsPage is 1, so the first load-more asks for page 2.
        // onFailed drops it back, so the retry asks for page 2 again.
        loadMore("http://app.example/api/search/goods/", text, ++goodsPage, new PageListener() {
            @Override
            public void onPage(String response) {
                presenter.showGoodsResult(VolleyManager.getInstance().parseJson(response,
                        new TypeToken<List<GoodsList>>() {
                        }));
            }

            @Override
            public void onFailed() {
                goodsPage--;
            }
        });
    }

    @Override
    public void loadMoreChosen(String text) {
        // Further chosen pages come from the same index endpoint as the first search, with a page
        // number. Only the essence part of that answer is passed on, or null when the answer could
        // not be parsed.
        loadMore("http://app.example/api/search/index/", text, ++chosenPage, new PageListener() {
            @Override
            public void onPage(String response) {
                SearchEntity entity = VolleyManager.getInstance().parseJson(response, SearchEntity.class);
                presenter.showChosenResult(entity == null ? null : entity.getEssence());
            }

            @Override
            public void onFailed() {
                chosenPage--;
            }
        });
    }

    @Override
    public void loadMoreBlog(String text) {
        loadMore("http://app.example/api/search/share/", text, ++blogPage, new PageListener() {
            @Override
            public void onPage(String response) {
                presenter.showBlogResult(VolleyManager.getInstance().parseJson(response,
                        new TypeToken<List<Share>>() {
                        }));
            }

            @Override
            public void onFailed() {
                blogPage--;
            }
        });
    }

    @Override
    public void loadMoreUser(String text) {
        loadMore("http://app.example/api/search/member/", text, ++userPage, new PageListener() {
            @Override
            public void onPage(String response) {
                presenter.showUserResult(VolleyManager.getInstance().parseJson(response,
                        new TypeToken<List<Member>>() {
                        }));
            }

            @Override
            public void onFailed() {
                userPage--;
            }
        });
    }

    /**
     * onPage receives the response text, or null for an empty answer. onFailed runs only on a
     * network error, so the caller can step its page counter back.
     */
    interface PageListener {
        void onPage(String response);

        void onFailed();
    }

    /**
     * An empty page (null) ends the section; a failed one can be asked for again.
     */
    private void loadMore(String url, String text, int page, final PageListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", text);
        params.put("page", String.valueOf(page));
        params.put("count", COUNT);
        VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty answer still goes to onPage, so the page counter is not stepped back
                // for it.
                listener.onPage(VolleyManager.getInstance().isEmptyResponse(response) ? null : response);
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // The page counter is rolled back first; a toast appears only when the error
                // carries a message.
                listener.onFailed();
                if (!TextUtils.isEmpty(error.getErrMsg())) {
                    ToastUtils.showShortToast(error.getErrMsg());
                }
            }
        }, "SearchModelImpl_loadMore");
        activity.addVolleyTag("SearchModelImpl_loadMore");
    }

    @Override
    public List<SearchRecordEntity> loadSearchRecord() {
        // Until this runs, recordNames is empty, so saveRecord would not find and move a keyword
        // that is already stored. The list is rebuilt in the stored order so its indexes match the
        // list handed to the view.
        List<SearchRecordEntity> records = recordDao.getRecordList();
        recordNames.clear();
        for (SearchRecordEntity record : records) {
            recordNames.add(record.getRecordName());
        }
        return records;
    }

    @Override
    public void clearSearchRecord() {
        // Only storage and the in-memory list are cleared; nothing is reported to the presenter
        // here.
        recordDao.deleteAllRecord();
        recordNames.clear();
    }
}
