/*
 * Fetches special-detail data over HTTP and reports the outcome to a SpecialView. load sends a GET
 * with the view's request parameters. A non-empty response is parsed with Gson into
 * SpecialDetailBean and passed to onSpecialSuccess. An empty response or a network error goes to
 * onSpecialFailed. In every case the id given to load comes back unchanged as the tag. setActivity
 * must be called before load, because load ends by registering the request tag with the activity;
 * detach drops both references.
 */
package com.android.pba.module.special.contract;

import com.android.pba.entity.SpecialDetailBean;
import com.android.pba.module.base.BasePresenter;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

public class SpecialPresenter implements BasePresenter {

    private PBABaseActivity activity;
    private SpecialContract.SpecialView view;

    public SpecialPresenter(SpecialContract.SpecialView view) {
        this.view = view;
    }

    public void setActivity(PBABaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 获取数据
     */
    @Override
    public void load(final int id) {
        // The last argument is the request tag; the same string is registered with the activity at
        // the end of load.
        VolleyManager.getInstance().getWithParams("http://app.example/api/share/special/",
                view.getRequestParams(), new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty response is reported through onSpecialFailed.
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            // 请求无数据
                            view.onSpecialFailed(id, "请求无数据");
                        } else {
                            SpecialDetailBean data =
                                    new Gson().fromJson(response, SpecialDetailBean.class);
                            // The id captured from load is echoed as the tag, so a view issuing
                            // several loads can tell which one answered.
                            view.onSpecialSuccess(id, data);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        view.onSpecialFailed(id, VolleyManager.getErrorMessage(error));
                    }
                }, "SpecialPresenter_getData");

        // Dereferences activity, so setActivity must have been called and detach must not have run
        // yet.
        activity.addVolleyTag("SpecialPresenter_getData");
    }

    @Override
    public void detach() {
        // After detach the presenter holds no screen objects, so load must not be called again.
        activity = null;
        view = null;
    }
}
