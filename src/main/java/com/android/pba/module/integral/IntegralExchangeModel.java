/*
 * Sends the exchange screen's four GET requests through VolleyManager and hands each result to the
 * presenter given in attach, which must happen before any reply arrives. Each request builds its
 * own parameter map, gets a fixed tag and registers that tag with the owning activity through
 * addVolleyTag. Detail loads carry the caller's operate code so replies can be told apart: -1
 * marks the first load and -2 a pull-to-refresh.
 */
package com.android.pba.module.integral;

import android.text.TextUtils;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.IntegrationEntity;
import com.android.pba.entity.Mine;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class IntegralExchangeModel implements IntegralContract.Model {

    private PBABaseActivity activity;

    private IntegralContract.ExchangePresenter presenter;

    public IntegralExchangeModel(PBABaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void attach(IntegralContract.ExchangePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * A non-empty response is parsed into IntegrationEntity and passed on with the same operate
     * code. A network error shows the empty page for operate -1; for any other code it sends a
     * null detail, so the presenter still ends the refresh.
     */
    @Override
    public void loadDetail(final int operate, String pointId) {

        Map<String, String> params = new HashMap<>();
        params.put("point_id", pointId);
        final String tag = "IntegralExchangeModel_getIntegralDetail";


        VolleyManager.getInstance().getWithParams("http://app.beauty.example/api/point/detail/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    IntegrationEntity data = VolleyManager.getInstance().parseJson(response, IntegrationEntity.class);
                    presenter.onDetailLoaded(operate, data);
                } else {
                    if (operate == -1) {
                        presenter.onDetailError("");
                    }
                }

            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (operate == -1) {
                    presenter.onDetailError(error == null ? "" : error.getErrMsg());
                } else {
                    presenter.onDetailLoaded(operate, null);
                }
            }
        }, tag
        );

        activity.addVolleyTag(tag);

    }

    /**
     * Asks whether a reminder is booked for this item, using log_type 10 with the id as source_id.
     * The raw response text goes to the presenter unparsed, and the view compares it with "true".
     */
    @Override
    public void checkAppointmentStatus(String activityId) {
        Map<String, String> params = new HashMap<>();
        params.put("log_type", "10");
        params.put("source_id", activityId);

        final String tag = "IntegralExchangeModel_getAppointmentStatus";

        VolleyManager.getInstance().getWithParams("http://app.beauty.example/api/getuipush/isreserve/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                presenter.onStatusChecked(response);
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                presenter.onStatusError(error == null ? "" : error.getErrMsg());
            }
        }, tag
        );
        activity.addVolleyTag(tag);
    }

    /**
     * Books a reminder with the same log_type and source_id parameters as checkAppointmentStatus;
     * any successful response counts as booked and its body is not read.
     */
    @Override
    public void doRemind(String pointId) {
        Map<String, String> params = new HashMap<>();
        params.put("log_type", "10");
        params.put("source_id", pointId);

        final String tag = "IntegralExchangeModel_doRemind";
        VolleyManager.getInstance().getWithParams("http://app.beauty.example/api/getuipush/reservelog/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                presenter.onRemindSuccess();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    presenter.onRemindError(error.getErrMsg());
                }
            }
        }, tag);
        activity.addVolleyTag(tag);
    }

    /**
     * Redeems the item by point id. On success the presenter is told first, then the cached user's
     * points are reduced locally and an analytics event is sent with the point id and the current
     * time in milliseconds.
     */
    @Override
    public void exchange(final String pointId, final int pointType, final int needPoint) {
        Map<String, String> params = new HashMap<>();
        params.put("point_id", pointId);

        final String tag = "IntegralExchangeModel_doExchange";
        VolleyManager.getInstance().getWithParams("http://app.beauty.example/api/point/exchange/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                presenter.onExchangeSuccess(pointType);

                Mine user = (Mine) UIApplication.getInstance().getObjMap().get("mine");
                if (user != null && !TextUtils.isEmpty(user.getIntegral())) {
                    // The local deduction keeps the cached balance in step without refetching:
                    // "120" minus 30 becomes "90". The stored value must parse as an int,
                    // otherwise parseInt throws inside the response callback.
                    user.setIntegral(String.valueOf(Integer.parseInt(user.getIntegral()) - needPoint));
                }

                String eventValue = null;
                if (pointType == 1) {
                    eventValue = "";
                } else if (pointType == 2) {
                    eventValue = "";
                } else if (pointType == 3) {
                    eventValue = "";
                }

                ZhugeAnalytics.trackEventWithProps(R.string.zhuge_integral_exchange, "", pointId, "", eventValue, "", System.currentTimeMillis() + "");
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    // Server errors reach the presenter with their code and message; the presenter
                    // then closes the loading dialog and shows the message as a toast.
                    presenter.showMessage(error.getErrNo(), error.getErrMsg());
                }
            }
        }, tag
        );
        activity.addVolleyTag(tag);

    }
}
