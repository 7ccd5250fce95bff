/*
 * Connects the exchange view to a newly created IntegralExchangeModel: the constructor registers
 * itself with both sides. User actions such as load, checkAppointmentStatus, exchange and remind
 * go to the model, and the model's callbacks update the view. Each callback first checks that the
 * view is still set, because detach clears it when the fragment is destroyed while requests may
 * still reply.
 */
package com.android.pba.module.integral;

import android.view.View;

import com.android.pba.entity.IntegrationEntity;
import com.android.pba.module.base.PBABaseActivity;

public class IntegralExchangePresenter implements IntegralContract.ExchangePresenter<IntegrationEntity> {


    private IntegralContract.Model model;

    private IntegralContract.ExchangeView view;

    public IntegralExchangePresenter(PBABaseActivity activity, IntegralContract.ExchangeView view) {
        this.view = view;
        // The view must get its presenter here, before its onCreateView runs, because that method
        // calls load.
        this.view.setPresenter(this);

        model = new IntegralExchangeModel(activity);
        this.model.attach(this);
    }

    @Override
    public void load(int operate) {
        model.loadDetail(operate, view.getPointId());
    }

    @Override
    public void detach() {
        view = null;
    }

    /**
     * A null entity leaves the current content in place; operate -2 then ends the pull-to-refresh
     * and -1 hides the first-load progress, whatever the outcome.
     */
    @Override
    public void onDetailLoaded(int operate, IntegrationEntity entity) {
        if (view != null) {
            if (entity != null) {
                view.showDetail(entity);
            }

            if (operate == -2) {
                view.stopRefresh();
            } else if (operate == -1) {
                view.setLoadingVisibility(View.GONE);
            }
        }
    }

    @Override
    public void checkAppointmentStatus(String activityId) {
        model.checkAppointmentStatus(activityId);
    }

    @Override
    public void onStatusChecked(String message) {
        if (view != null) {
            view.setAppointmentStatus(message);
        }
    }

    @Override
    public void onExchangeSuccess(int pointType) {
        if (view != null) {
            view.toggleLoading(View.GONE);
            view.onExchangeSuccess(pointType);
        }
    }

    @Override
    public void onStatusError(String errorMessage) {
        if (view != null) {
            view.showToast(errorMessage);
        }
    }

    @Override
    public void onRemindSuccess() {
        if (view != null) {
            view.toggleLoading(View.GONE);
            view.showAppointed();
        }
    }

    @Override
    public void onRemindError(String toString) {
        if (view != null) {
            view.toggleLoading(View.GONE);
            view.showToast(toString);
        }
    }

    /**
     * The loading dialog stays up until onExchangeSuccess or showMessage closes it.
     */
    @Override
    public void exchange(String pointId, int pointType, int needPoint) {
        view.toggleLoading(View.VISIBLE);
        model.exchange(pointId, pointType, needPoint);
    }

    @Override
    public void showMessage(String code, String message) {
        if (view != null) {
            view.toggleLoading(View.GONE);
            view.showMessage(code, message);
        }
    }

    /**
     * Same pattern as exchange: the dialog is closed by onRemindSuccess or onRemindError.
     */
    @Override
    public void remind(String activityId) {
        view.toggleLoading(View.VISIBLE);
        model.doRemind(activityId);
    }

    @Override
    public void onDetailError(String exception) {
        if (view != null) {
            view.setLoadingVisibility(View.GONE);
            view.setEmptyVisibility(View.VISIBLE);
        }
    }
}
