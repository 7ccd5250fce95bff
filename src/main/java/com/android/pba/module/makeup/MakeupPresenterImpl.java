/*
 * Loads the makeup screen's data through VolleyManager and passes each result or failure to the
 * attached MakeupView. Two pieces of state carry over between calls: todayMakeup, the member's own
 * entry that is prepended to list pages, and page, the paging counter. loadMakeup(-1) first
 * fetches today's entry and only then loads the list, so the entry is in place before the page
 * arrives. Each request's tag is registered with the activity through addVolleyTag. attach must
 * have run before any response arrives, because the callbacks dereference view.
 */
package com.android.pba.module.makeup;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.GoodsList;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeupPresenterImpl implements MakeupContract.MakeupPresenter {

    private PBABaseActivity activity;
    private MakeupContract.MakeupView view;
    private DailyMakeUpEntity todayMakeup;
    /**
     * The number of list pages already loaded. The next request asks for page + 1, and the counter
     * grows only when a response succeeds.
     */
    private int page;

    public MakeupPresenterImpl(PBABaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void attach(MakeupContract.MakeupView view) {
        // A null view is ignored, so an earlier attachment stays in effect.
        if (view != null) {
            this.view = view;
        }
    }

    public void loadTodayMakeup(final int mode) {
        VolleyManager.getInstance().getSimple("http://app.makeupshare.example/api/makeup/mytodaymakeup/",
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A non-empty response other than "0" is parsed as a list, and its first
                        // element becomes todayMakeup. A "0" response stores a fresh empty entity
                        // instead.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)
                                && !response.equals("0")) {
                            List<DailyMakeUpEntity> list = VolleyManager.getInstance().parseJson(response,
                                    new TypeToken<List<DailyMakeUpEntity>>() {
                                    });

                            if (list != null && list.size() > 0) {
                                todayMakeup = list.get(0);
                            }
                        } else if (!VolleyManager.getInstance().isEmptyResponse(response) && response.equals("0")) {
                            todayMakeup = new DailyMakeUpEntity();
                        } else {
                            // An empty response leaves todayMakeup unchanged and only logs, using
                            // the view's keyword as the tag.
                            Logger.logDebug(view.getKeyword(), "no makeup,is error or delete by manager");
                        }
                        // The list load runs after today's result is known, whichever branch was
                        // taken above.
                        loadList(mode);
                    }
                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        // Only error number "100103" stores an empty entity. Other errors leave
                        // todayMakeup as it was, and the list load still runs.
                        if (error != null && error.getErrNo() != null
                                && error.getErrNo().equals("100103")) {
                            todayMakeup = new DailyMakeUpEntity();
                        }
                        loadList(mode);
                    }
                }, "MakeupModel_getMineDaily");
        activity.addVolleyTag("MakeupModel_getMineDaily");

    }

    @Override
    public void loadMakeup(int mode) {
        if (mode == -1) {
            loadTodayMakeup(mode);
        } else {
            loadList(mode);
        }
    }

    private void loadList(final int mode) {
        // Mode -2 restarts paging, so this request asks for page 1.
        if (mode == -2) {
            page = 0;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "index");
        params.put("page", String.valueOf(page + 1));
        params.put("count", "10");

        VolleyManager.getInstance().getWithParams("http://app.makeupshare.example/api/makeup/list/v/2/", params,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A successful response counts as a loaded page even if it is empty. The
                        // first successful call moves page from 0 to 1, so the next call requests
                        // page 2.
                        page++;
                        List<DailyMakeUpEntity> list = null;
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            list = VolleyManager.getInstance().parseJson(response,
                                    new TypeToken<List<DailyMakeUpEntity>>() {
                                    });

                        } else {
                            list = new ArrayList<DailyMakeUpEntity>();
                        }
                        // Mode 0 never gets today's entry. Every other mode prepends it at index
                        // 0, where the adapter treats it as its first row.
                        if (todayMakeup != null && mode != 0
                                && list != null) {
                            list.add(0, todayMakeup);
                            Logger.logDebug(view.getKeyword(),""+list.size());
                        }
                        view.showList(mode, list);
                    }
                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        // A null error is reported with empty strings for both the number and the
                        // message.
                        view.showListError(mode, error == null ? "" : error.getErrNo(), error == null ? "" : error.getErrMsg());
                    }
                }, "MakeupModel_getMakeup");
        activity.addVolleyTag("MakeupModel_getMakeup");
    }

    @Override
    public void loadBanner() {
        Map<String, String> params = new HashMap<String, String>();
        // The banner source and position parameters are fixed. With a null error listener, a
        // failure, like an empty response, never calls showBanner.
        params.put("source", "1");
        params.put("position", "8");
        VolleyManager.getInstance().getWithParams("http://app.makeupshare.example/api/discovery/itemlist/", params,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            List<FindEntity> bannerList = VolleyManager
                                    .getInstance().parseJson(
                                            response,
                                            new TypeToken<List<FindEntity>>() {
                                            });
                            view.showBanner(bannerList);
                        }
                    }
                }, null, "MakeupModel_getBannerData");
        activity.addVolleyTag("MakeupModel_getBannerData");
    }

    @Override
    public void clearTodayMakeup() {
        // Later list loads stop prepending today's entry until loadTodayMakeup stores one again.
        todayMakeup = null;
    }

    @Override
    public void openChest() {
        VolleyManager.getInstance().getSimple("http://app.makeupshare.example/api/makeup/openchest/",
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            handleChestResult(response);
                        } else {
                            // An empty response and a request failure both report type -1 with
                            // empty strings, which is the failure signal for the view.
                            view.showChestResult(-1, "", "");
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        view.showChestResult(-1, "", "");
                        ToastUtils.showShortToast(error.getErrMsg());
                    }
                }, "MakeupModel_getChestData");
        activity.addVolleyTag("MakeupModel_getChestData");
    }

    @Override
    public void search(String keyword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "index");
        params.put("page", "1");
        params.put("count", "100");
        params.put("keyword",keyword);

        VolleyManager.getInstance().getWithParams("http://app.makeupshare.example/api/makeup/list/v/2/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<DailyMakeUpEntity> list = null;
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            list = VolleyManager.getInstance().parseJson(response,
                                    new TypeToken<List<DailyMakeUpEntity>>() {});
                            // The parsed list is passed on without a null check. An empty response
                            // shows the empty-search hint from resources instead.
                            view.showSearchResult(list);
                        }else{
                            view.showSearchEmpty(UIApplication.getInstance().getResources().getString(R.string.search_empty_hint));
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        view.showSearchError(UIApplication.getInstance().getResources().getString(R.string.search_error_hint));
                    }
                }, "MakeupModel_searchMakeup");
        activity.addVolleyTag("MakeupModel_searchMakeup");
    }

    /**
     * Reads type, template and data from the JSON response. A non-empty data field is parsed as a
     * GoodsList and its list_picture is passed along. Empty data, or a JSON parsing failure,
     * reports type -1.
     */
    private void handleChestResult(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int model = object.optInt("type");
            String listType = object.optString("template");
            String data = object.optString("data");
            if (!VolleyManager.getInstance().isEmptyResponse(data)) {
                GoodsList list = VolleyManager.getInstance().parseJson(data, GoodsList.class);
                view.showChestResult(model, listType, list.getList_picture());
            } else {
                view.showChestResult(-1, "", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            view.showChestResult(-1, "", "");
        }

    }

}
