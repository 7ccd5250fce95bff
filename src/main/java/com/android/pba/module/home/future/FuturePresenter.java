/*
 * Fetches the data for one section of a home screen, chosen by an int type code, and hands the
 * parsed result to one of two views. Types 4, 5 and 10 ask the data view for a URL and parameters,
 * send a GET or POST through the shared VolleyManager, parse the JSON into a typed list with Gson,
 * and call the matching show method. Type 9 loads share categories from a fixed URL into a global
 * list. Any other type loads shares with the share view's URL and parameters. An empty reply or a
 * Volley error goes back to the view through showError tagged with the same type, or through
 * showMessage for categories.
 */
package com.android.pba.module.home.future;

import android.util.Log;

import com.android.pba.activity.UIApplication;
import com.android.pba.logic.JsonParser;
import com.android.pba.entity.AdvertisementEntity;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.IntegralMallGoodsEntity;
import com.android.pba.entity.Share;
import com.android.pba.entity.ShareCategory;
import com.android.pba.module.base.BasePresenter;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The share view is fixed at construction, while the data view and activity are set later.
 * setDataView must run before load is called with 5, 9 or 10, and setActivity must run before a
 * share or category load, because those paths use the field directly.
 */
public class FuturePresenter implements BasePresenter {
    private FutureContract.FutureShareView shareView;
    private FutureContract.FutureDataView dataView;
    private PBABaseActivity activity;

    private boolean autoRefresh;

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public FuturePresenter(FutureContract.FutureShareView shareView) {
        this.shareView = shareView;
    }

    public void setDataView(FutureContract.FutureDataView dataView) {
        this.dataView = dataView;
    }

    public void setActivity(PBABaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void load(final int type) {
        // With type 4 nothing is sent while dataView is unset.
        if (type == 4) {
            if (dataView != null) {
                VolleyManager.getInstance().getWithParams(dataView.getUrl(type), dataView.getParams(type), new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty reply is reported as a fixed no-data message under the same
                        // type, so the view can tell which section came back empty.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            // The anonymous TypeToken subclass keeps the generic List<FindEntity>
                            // type at runtime, so Gson builds FindEntity elements rather than
                            // plain maps.
                            Type collectionType = new TypeToken<List<FindEntity>>() {
                            }.getType();
                            List<FindEntity> findEntities = new Gson().fromJson(response, collectionType);
                            dataView.showBanners(findEntities);
                        } else {
                            dataView.showError(type, "暂无数据");
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        dataView.showError(type, VolleyManager.getErrorMessage(error));
                    }
                }, "FuturePresenter_getData_REQUEST_BANNER");
            }
        } else if (type == 5) {
            // Hot products go out as a POST, not a GET, using the data view's URL and parameters
            // for type 5.
            VolleyManager.getInstance().post(dataView.getUrl(type), dataView.getParams(type), new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        Type collectionType = new TypeToken<List<AdvertisementEntity>>() {
                        }.getType();
                        List<AdvertisementEntity> findEntities = new Gson().fromJson(response, collectionType);
                        dataView.showHotProducts(findEntities);
                    } else {
                        dataView.showError(type, "暂无数据");
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    dataView.showError(type, VolleyManager.getErrorMessage(error));
                }
            }, "FuturePresenter_getData_REQUEST_HOT_PRODUCT");
        } else if (type == 10) {
            VolleyManager.getInstance().post(dataView.getUrl(type), dataView.getParams(type), new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        Type collectionType = new TypeToken<List<IntegralMallGoodsEntity>>() {
                        }.getType();
                        List<IntegralMallGoodsEntity> list = new Gson().fromJson(response, collectionType);
                        dataView.showIntegralGoods(list);
                    } else {
                        dataView.showError(type, "暂无数据");
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    dataView.showError(type, VolleyManager.getErrorMessage(error));
                }
            }, "FuturePresenter_getData_REQUEST_HOT_PRODUCT");
        } else if (type == 9) {
            // Type 9 ignores the view's getUrl and getParams; loadCategories uses its own fixed
            // URL.
            loadCategories();
        } else {
            // This is the fallback for every type not matched above. The type is not sent; it only
            // comes back through showShares or showError so the view can match the reply to its
            // request.
            VolleyManager.getInstance().getWithParams(shareView.getShareUrl(), shareView.getRequestParams(), new ResponseListener<String>() {
                @Override
                public void onResponse(String re) {
                    if (!VolleyManager.getInstance().isEmptyResponse(re)) {
                        Log.e("jdoe", "re = " + re);
                        Type collectionType = new TypeToken<List<Share>>() {
                        }.getType();
                        List<Share> shares = new Gson().fromJson(re, collectionType);
                        shares = filterShares(type, shares);
                        // The total passed is the size of the list in this reply, not a count
                        // reported by the server.
                        shareView.showShares(type, shares, shares.size());
                    } else {
                        shareView.showError(type, "暂无数据");
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    shareView.showError(type, VolleyManager.getErrorMessage(error));
                }
            }, "FuturePresenter_getData");
            // Only the share path and loadCategories register their tag with the activity; the
            // three data-view requests register none.
            activity.addVolleyTag("FuturePresenter_getData");
        }

    }

    public void loadCategories() {
        // A GET with no parameters, so the category list does not depend on either view.
        VolleyManager.getInstance().getSimple("http://app.vendor.example/api/sharecategory/listleven/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    List<ShareCategory> temps = JsonParser.parseShareCategories(response);
                    // The global UIApplication.shareCategorys is emptied and refilled on each
                    // non-empty reply, so it only holds the latest fetch.
                    if (!UIApplication.shareCategorys.isEmpty()) {
                        UIApplication.shareCategorys.clear();
                    }
                    for (ShareCategory entity : temps) {
                        // An entry is stored only when AppConfig.retryCount is not 2 and its
                        // category id is not "9". When retryCount is 2 the global list stays
                        // empty. getCategory_id must not be null, since equals is called on it.
                        if (AppConfig.retryCount != 2 && !entity.getCategory_id().equals("9")) {
                            UIApplication.shareCategorys.add(entity);
                        }
                    }
                    // The view receives the full parsed list temps, not the filtered global copy.
                    dataView.showCategories(temps);
                } else {
                    // An empty reply is signalled with code "-111" and an empty message.
                    dataView.showMessage("-111", "");
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // The error number and message go to showMessage, as the empty reply's code does.
                dataView.showMessage(VolleyManager.getErrorNo(error), VolleyManager.getErrorMessage(error));
            }
        }, "CircleMainPresenter_doGetCategoryData");
        activity.addVolleyTag("CircleMainPresenter_doGetCategoryData");
    }

    private List<Share> filterShares(int type, List<Share> shares) {
        return shares;
    }

    @Override
    public void detach() {
        activity = null;
        shareView = null;
    }
}
