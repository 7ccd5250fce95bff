/*
 * Loads the task-center category list for a page presenter. load sends a parameterless GET and
 * reports back to the attached presenter with the same what code. An empty response becomes an
 * empty list, and a non-empty one is parsed into List<TaskExlistDataEntity>. A network error
 * passes its number and message, or empty strings if the error is null. The request carries a
 * fixed tag, which for a ListPresenter is also registered with that presenter's activity.
 */
package com.android.pba.module.taskcenter;

import com.android.pba.entity.TaskExlistDataEntity;
import com.android.pba.module.base.ListPresenter;
import com.android.pba.module.base.PageContract;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterModel implements PageContract.PageLoader {
    /**
     * Set by attach; it is read in both callbacks and when load registers the request tag.
     */
    private PageContract.PagePresenter presenter;

    @Override
    public void load(final int what) {
        // getSimple sends no parameters, unlike the getWithParams calls used for the award and
        // special requests.
        VolleyManager.getInstance().getSimple("http://app.example/api/membertask/info/", new
                ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    // An empty response is passed to the presenter as an empty list.
                    if (VolleyManager.getInstance().isEmptyResponse(response)) {
                        // 请求无数据
                        presenter.onDataResult(what, new ArrayList<TaskExlistDataEntity>());
                        return;
                    }
                    // The anonymous TypeToken subclass carries the full List<TaskExlistDataEntity>
                    // type into parseJson.
                    List<TaskExlistDataEntity> entity =
                            VolleyManager.getInstance().parseJson(response,
                                    new TypeToken<List<TaskExlistDataEntity>>(){});
                    presenter.onDataResult(what, entity);
                }
                },
                new ErrorListener() {
                    @Override
                    public void onError(VolleyError arg0) {
                        // A null error still reaches the presenter, with an empty code and
                        // message, so its error path always runs.
                        presenter
                                .onError(what, (arg0 == null ? "" : arg0.getErrNo()),
                                        (arg0 == null ? "" : arg0.getErrMsg()));
                    }
                },
                "TaskCenterModel_getData");
        // The tag is registered only when the presenter is a ListPresenter. attach must be
        // called before load.
        if (presenter instanceof ListPresenter) {
            ((ListPresenter) presenter).activity.addVolleyTag("TaskCenterModel_getData");
        }
    }

    @Override
    public void attach(PageContract.PagePresenter presenter) {
        // Stores the presenter that every later load reports to; calling attach again replaces it.
        this.presenter = presenter;
    }
}
