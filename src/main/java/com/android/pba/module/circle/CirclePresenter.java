/*
 * Carries out the three loads as GET requests through the shared VolleyManager, parses each string
 * response and reports to the view. A response that isEmptyResponse rejects is reported as a
 * failure with error number "-111" and an empty message. Network errors pass on the number and
 * message that VolleyManager takes from the error. Each request is tagged, and the same tag is
 * registered with the activity through addVolleyTag. Apart from the view and the activity, the
 * presenter holds no state.
 */
package com.android.pba.module.circle;

import com.android.pba.activity.UIApplication;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.Share;
import com.android.pba.entity.ShareCategory;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CirclePresenter implements CircleContract.Presenter {
    private CircleContract.View view;

    private PBABaseActivity activity;

    public CirclePresenter(PBABaseActivity context, CircleContract.View view) {
        activity = context;
        this.view = view;
    }

    @Override
    public void loadBanner() {
        String REQUEST_URL = "http://api.circle.example/api/main/circleindex/";
        VolleyManager.getInstance().getSimple(REQUEST_URL, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!VolleyManager.getInstance().isEmptyResponse(response)){
                            // Gson needs a TypeToken to get the generic List<FindEntity> type,
                            // which a class literal cannot express.
                            Type bannerType = new TypeToken<List<FindEntity>>(){}.getType();
                            List<FindEntity> banners = new Gson().fromJson(response, bannerType);
                            view.showBanner(banners);
                        } else {
                            view.onBannerFailed("-111", "");
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        view.onBannerFailed(VolleyManager.getErrorNo(error), VolleyManager.getErrorMessage(error));
                    }
                },
                (Object) "CircleMainPresenter_doGetBannerData");

        activity.addVolleyTag("CircleMainPresenter_doGetBannerData");
    }

    @Override
    public void loadCategories() {
        String REQUEST_URL = "http://api.circle.example/api/sharecategory/listleven/";
        VolleyManager.getInstance().getSimple(REQUEST_URL, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!VolleyManager.getInstance().isEmptyResponse(response)){
                            List<ShareCategory> categories = JsonParser.parseShareCategories(response);

                            // The categories are also copied into the app-wide
                            // UIApplication.shareCategorys. It is cleared first so a repeated load
                            // does not add duplicates.
                            if(!UIApplication.shareCategorys.isEmpty()){
                                UIApplication.shareCategorys.clear();
                            }
                            for (ShareCategory item : categories){
                                // An entry goes into the app-wide list only when
                                // AppConfig.retryCount is not 2 and the category id is not "9".
                                if(AppConfig.retryCount != 2 && !item.getCategory_id().equals("9")){
                                    UIApplication.shareCategorys.add(item);
                                }
                            }
                            // The view gets the full parsed list, not the filtered copy.
                            view.showCategories(categories);
                        } else {
                            view.onCategoryFailed("-111", "");
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        view.onCategoryFailed(VolleyManager.getErrorNo(error), VolleyManager.getErrorMessage(error));
                    }
                },
                (Object) "CircleMainPresenter_doGetCategoryData");

        activity.addVolleyTag("CircleMainPresenter_doGetCategoryData");
    }

    @Override
    public void loadHotList(final int idType, String page, final String count) {
        String REQUEST_URL = "http://api.circle.example/api/share/hotlist/";

        Map<String, String> parameters = new HashMap<>();
        // Page and count go into the request as parameters.
        parameters.put("page", page);
        parameters.put("count", String.valueOf(count));

        VolleyManager.getInstance().getWithParams(REQUEST_URL, parameters, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!VolleyManager.getInstance().
                                isEmptyResponse(response)){
                            List<Share> shares = JsonParser.parseShareList(response);
                            // idType is returned unchanged so the view can tell an initial load, a
                            // refresh and a load-more apart.
                            view.onShareListLoaded(shares, idType);
                        } else {
                            view.onShareListFailed("-111", "");
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        view.onShareListFailed(VolleyManager.getErrorNo(error), VolleyManager.getErrorMessage(error));
                    }
                },
                "CircleMainPresenter_doGetHotData");

        activity.addVolleyTag("CircleMainPresenter_doGetHotData");
    }
}
