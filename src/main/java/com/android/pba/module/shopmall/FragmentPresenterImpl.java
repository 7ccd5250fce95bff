/*
 * Fetches the shop home data and hands the parsed result to a BannerPresenter callback. Position
 * -1 marks a full load and routes the result to onBannerLoaded; any other position routes it to
 * onCurrentPageBannerLoaded. The callback must be set through setPresenter or setView before a
 * response arrives, because both listeners call it without a check.
 */
package com.android.pba.module.shopmall;

import com.android.pba.entity.ShopMarkEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;

public class FragmentPresenterImpl implements ShopMallContract.FragmentPresenter {

    /**
     * Receives every result and error; setView ignores null, so an existing callback is never
     * replaced by null.
     */
    private ShopMallContract.BannerPresenter view;
    private PBABaseActivity activity;

    @Override
    public void setPresenter(ShopMallContract.BannerPresenter presenter) {
        setView(presenter);
    }

    public FragmentPresenterImpl(PBABaseActivity activity) {
        this.activity = activity;
    }


    public void setView(ShopMallContract.BannerPresenter view) {
        if (view != null) {
            this.view = view;
        }
    }


    @Override
    public void loadFragmentAndBanner(final int position) {
        VolleyManager.getInstance()
                .postBody("http://app.mall.example/api/shop/shophome/", new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            ShopMarkEntity mShopMarkEntity = VolleyManager.getInstance()
                                    .parseJson(response, ShopMarkEntity.class);
                            // Example: loadFragmentAndBanner(-1) builds the whole screen, while
                            // loadFragmentAndBanner(2) only refreshes the page currently shown. An
                            // empty response produces no callback at all.
                            if (position == -1) {
                                view.onBannerLoaded(mShopMarkEntity);
                            } else {
                                view.onCurrentPageBannerLoaded(mShopMarkEntity);
                            }
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // Errors are reported only for a full load; a failed refresh of the
                        // current page is dropped. A null error yields empty code and message
                        // strings.
                        if (position == -1) {
                            view.onBannerError(position, error == null ? "" : error.getErrNo(), error == null ? "" : error.getErrMsg());
                        }
                    }
                }, "ShopMallModelIml_getFragmentAndBanner");
        // The tag passed to the request is also recorded on the activity under the same string.
        activity.addVolleyTag("ShopMallModelIml_getFragmentAndBanner");
    }
}
