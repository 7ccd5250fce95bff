/*
 * Runs the requests for the liked-users screen and reports the results to a UserLikeView. Codes 5
 * and 6 send signed follow and unfollow calls that report only failures. Every other code fetches
 * a page of the like list and parses it into a typed list with Gson. The view supplies the URL and
 * parameters for each call, and setActivity must be called before load because request tags are
 * registered on the activity.
 */
package com.android.pba.module.vedio_topic.contract;

import com.android.pba.entity.HomeVedioUserBean;
import com.android.pba.module.base.BasePresenter;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class UserLikePresenter implements BasePresenter {
    private PBABaseActivity activity;
    private ViewContract.UserLikeView view;

    public UserLikePresenter(ViewContract.UserLikeView view) {
        this.view = view;
    }

    public void setActivity(PBABaseActivity activity) {
        this.activity = activity;
    }

    // Action codes: 5 follow, 6 unfollow, anything else loads the like list
    @Override
    public void load(final int action) {
        if (action == 5) {
            // No response listener is given, so only a failure reaches the view, through
            // onFocusFailed, which the activity uses to undo its follow flip.
            VolleyManager.getInstance().getSigned(view.getUrl(action), view.getParams(action), null, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    view.onFocusFailed(VolleyManager.getErrorMessage(error));
                }
            }, "UserLikePresenter_getData_TYPE_LIKE");
            activity.addVolleyTag("UserLikePresenter_getData_TYPE_LIKE");
        } else if (action == 6) {
            // Unfollow uses the same call under its own request tag.
            VolleyManager.getInstance().getSigned(view.getUrl(action), view.getParams(action), null, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    view.onFocusFailed(VolleyManager.getErrorMessage(error));
                }
            }, "UserLikePresenter_getData_TYPE_LIKE_UNFOCUS");
            activity.addVolleyTag("UserLikePresenter_getData_TYPE_LIKE_UNFOCUS");
        } else {
            // Logs the list parameters at warn level before the request is sent.
            Logger.logWarn("devuser", "dd = " + view.getParams(action));


            VolleyManager.getInstance().getWithParams(view.getUrl(action), view.getParams(action), new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        // The TypeToken captures List<HomeVedioUserBean> so Gson can build a typed
                        // list from a JSON array.
                        Type type = new TypeToken<List<HomeVedioUserBean>>() {
                        }.getType();
                        view.onUserLikesSuccess(action, new Gson().fromJson(response, type));
                    } else {
                        // An empty response is reported as a failure with the fixed message that
                        // UserLikeActivity checks on load more to stop paging.
                        view.onUserLikesFailed(action, "暂无数据");
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    view.onUserLikesFailed(action, VolleyManager.getErrorMessage(error));
                }
            }, "UserLikePresenter_getData");
            activity.addVolleyTag("UserLikePresenter_getData");
        }
    }

    @Override
    public void detach() {
        // Clears both references so the presenter stops holding the activity.
        activity = null;
        view = null;
    }
}
