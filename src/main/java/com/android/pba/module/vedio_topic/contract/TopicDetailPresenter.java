/*
 * Sends the network requests behind a topic detail screen and reports the results to a
 * TopicDetailView. load picks a request by action code. Each request asks the view for its URL and
 * parameters, then calls the matching view callback from its response or error listener. Non-empty
 * detail and comment responses are parsed with Gson; empty ones are reported as failures with a
 * fixed message. Volley request tags are registered on the activity, so setActivity must be called
 * before load. detach drops both references.
 */
package com.android.pba.module.vedio_topic.contract;

import com.android.pba.entity.CommentBase;
import com.android.pba.entity.TopicDetailBean;
import com.android.pba.logic.CommentSubmitter;
import com.android.pba.module.base.BasePresenter;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailPresenter implements BasePresenter {

    /**
     * Owning activity. It holds the Volley request tags and is passed to CommentSubmitter.
     */
    private PBABaseActivity activity;
    private ViewContract.TopicDetailView view;

    public TopicDetailPresenter(ViewContract.TopicDetailView view) {
        this.view = view;
    }

    public void setActivity(PBABaseActivity activity) {
        this.activity = activity;
    }

    // Action codes: -1/1 detail, 0/4 comments, 5 send comment, 6 like
    @Override
    public void load(int action) {
        // A code outside the listed cases matches no branch and sends nothing.
        switch (action) {
            case -1:
            case 1:
                doGetTopicDetail(action);
                break;
            case 0:
            case 4:
                doGetComments(action);
                break;
            case 5:
                doSendComment(action);
                break;
            case 6:
                doLike(action);
                break;

        }

    }

    private void doLike(final int action) {
        // Liking uses the signed GET call. The response body is never read, so any successful
        // response counts as a like.
        VolleyManager.getInstance().getSigned(view.getUrl(action), view.getParams(action), new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                view.onLikeSuccess();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                view.onLikeFailed(VolleyManager.getErrorMessage(error));
            }
        }, "TopicDetailPresenter_doLike");
        // The tag registered on the activity is the same name given to the request.
        activity.addVolleyTag("TopicDetailPresenter_doLike");
    }

    private void doSendComment(int action) {
        // Comments go through CommentSubmitter rather than VolleyManager, and only a success
        // listener is given, so this presenter reports no failure to the view.
        new CommentSubmitter(activity, view.getParams(action)).submit(new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString does not throw when comment_id is missing. A body that is not a
                    // JSON object only prints a stack trace and never reaches the view.
                    view.onSendCommentSuccess(jsonObject.optString("comment_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void doGetComments(final int action) {
        // The request is skipped once detach has cleared the view.
        if (view != null) {
            VolleyManager.getInstance().getWithParams(view.getUrl(action), view.getParams(action), new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    // An empty page reaches the view as onTopicCommentFailed with the fixed
                    // message, not as an empty CommentBase.
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        view.onTopicCommentSuccess(action, new Gson().fromJson(response, CommentBase.class));
                    } else {
                        view.onTopicCommentFailed(action, "暂无数据");
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    view.onTopicCommentFailed(action, VolleyManager.getErrorMessage(error));
                }
            }, "TopicDetailPresenter_doGetTopicComments");
            activity.addVolleyTag("TopicDetailPresenter_doGetTopicComments");
        }
    }

    private void doGetTopicDetail(final int action) {
        VolleyManager.getInstance().getWithParams(view.getUrl(action), view.getParams(action), new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    // Both -1 and 1 arrive here, and the action is passed back so the view can
                    // tell the first load from a refresh.
                    view.onTopicDetailSuccess(action, new Gson().fromJson(response, TopicDetailBean.class));
                } else {
                    view.onTopicDetailFailedd(action, "暂无数据");
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                view.onTopicDetailFailedd(action, VolleyManager.getErrorMessage(error));
            }
        }, "TopicDetailPresenter_doGetTopicDetail");
        activity.addVolleyTag("TopicDetailPresenter_doGetTopicDetail");
    }

    @Override
    public void detach() {
        activity = null;
        view = null;
    }
}
