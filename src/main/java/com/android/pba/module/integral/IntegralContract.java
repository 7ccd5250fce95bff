/*
 * Declares the three roles of the points-exchange screen and how they call one another. The view
 * hands user actions to ExchangePresenter, the presenter asks Model for data, and Model reports
 * back through presenter callbacks such as onDetailLoaded and showMessage, which the presenter
 * passes on to the view. T is the detail type, which is IntegrationEntity in the presenter here.
 */
package com.android.pba.module.integral;

import com.android.pba.module.base.Attachable;
import com.android.pba.module.base.Presenter;
import com.android.pba.module.base.PresenterAware;

public interface IntegralContract {


    interface ExchangePresenter<T> extends Presenter {

        void checkAppointmentStatus(String pointId);

        void exchange(String pointId,int pointType,int needPoint);

        void remind(String activityId);

        void onDetailLoaded(int operate,T entity);

        void onDetailError(String exception);

        void onStatusChecked(String message);

        void onStatusError(String errorMessage);

        void onRemindSuccess();

        void onRemindError(String toString);

        void showMessage(String code,String message);

        void onExchangeSuccess(int pointType);

    }

    /**
     * Tied to the presenter type through PresenterAware; getPointId supplies the id that the
     * presenter sends with each detail load.
     */
    interface ExchangeView<T> extends PresenterAware<ExchangePresenter> {

        String getPointId();

        void setLoadingVisibility(int visibility);

        void setEmptyVisibility(int visibility);

        void stopRefresh();

        void showDetail(T data);

        void setAppointmentStatus(String data);

        void showAppointed();

        void showToast(String msg);

        void showMessage(String code,String msg);

        void onExchangeSuccess(int pointType);

        void toggleLoading(int visibility);

    }

    /**
     * Attachable lets the model receive the presenter it reports every result to.
     */
    interface Model extends Attachable<IntegralContract.ExchangePresenter> {

        void loadDetail(int operate,String pointId);

        void checkAppointmentStatus(String activityId);

        void exchange(String pointId, int pointType, int needPoint);

        void doRemind(String pointId);
    }

}
