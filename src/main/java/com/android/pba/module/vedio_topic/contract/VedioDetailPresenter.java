/*
 * Sends the network requests behind a video detail screen and reports the results to a
 * VedioDetailView. load maps action codes to detail, comment, send-comment, like and add-to-cart
 * requests. Each request takes its URL and parameters from the view and answers through the
 * matching success or failure callback. Non-empty detail and comment responses are parsed with
 * Gson into VedioDetailBean and CommentBase, and empty ones become failures with a fixed message.
 * The activity set by setActivity holds the request tags and must be set before load.
 */
package com.android.pba.module.vedio_topic.contract;

import com.android.pba.entity.CommentBase;
import com.android.pba.entity.VedioDetailBean;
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

public class VedioDetailPresenter implements BasePresenter {
    /**
     * Owning activity. It holds the Volley request tags and is passed to CommentSubmitter.
     */
    private PBABaseActivity activity;
    private ViewContract.VedioDetailView view;

    public VedioDetailPresenter(ViewContract.VedioDetailView view) {
        this.view = view;
    }

    public void setActivity(PBABaseActivity activity) {
        this.activity = activity;
    }

    // Action codes: -1/1 detail, 0/5 comments, 6 send comment, 7 add to cart, 8 like
    @Override
    public void load(int action) {
        // The numbering differs from TopicDetailPresenter: comments are 0 and 5, sending is 6, add
        // to cart is 7 and like is 8. Any other code sends nothing.
        switch (action) {
            case -1:
            case 1:
                doGetVedioDetail(action);
                break;
            case 0:
            case 5:
                doGetComments(action);
                break;
            case 6:
                doSendComment(action);
                break;
            case 8:
                doLike(action);
                break;
            case 7:
                doAddCart(action);
                break;

        }

    }

    private void doLike(final int action) {
        // Liking uses the signed GET call and ignores the response body, so any successful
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
        }, "VedioDetailPresenter_doLike");
        activity.addVolleyTag("VedioDetailPresenter_doLike");
    }

    private void doAddCart(final int action) {
        // Add to cart uses the plain parameter GET, not the signed call, and it also ignores the
        // body.
        VolleyManager.getInstance().getWithParams(view.getUrl(action), view.getParams(action), new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                view.onAddCartSuccess();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                view.onAddCartFailed(VolleyManager.getErrorMessage(error));
            }
        }, "VedioDetailPresenter_doAddCart");
        activity.addVolleyTag("VedioDetailPresenter_doAddCart");
    }

    private void doSendComment(int action) {
        // Only a success listener is given to CommentSubmitter, so no failure callback reaches the
        // view from here.
        new CommentSubmitter(activity, view.getParams(action)).submit(new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing comment_id does not throw with optString. A body that is not a
                    // JSON object only prints a stack trace.
                    view.onSendCommentSuccess(jsonObject.optString("comment_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void doGetComments(final int action) {

        VolleyManager.getInstance().getWithParams(view.getUrl(action), view.getParams(action), new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty page is reported through onVedioCommentFailed with the fixed message,
                // not as an empty CommentBase.
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    view.onVedioCommentSuccess(action, new Gson().fromJson(response, CommentBase.class));
                } else {
                    view.onVedioCommentFailed(action, "暂无数据");
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                view.onVedioCommentFailed(action, VolleyManager.getErrorMessage(error));
            }
        }, "VedioDetailPresenter_doGetComments");
        activity.addVolleyTag("VedioDetailPresenter_doGetComments");
    }

    private void doGetVedioDetail(final int action) {
        VolleyManager.getInstance().getWithParams(view.getUrl(action), view.getParams(action), new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    // Both -1 and 1 arrive here, and the action is passed back so the view can
                    // tell the first load from a refresh.
                    view.onVedioDetailSuccess(action, new Gson().fromJson(response, VedioDetailBean.class));
                } else {
                    view.onVedioDetailFailed(action, "暂无数据");
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                view.onVedioDetailFailed(action, VolleyManager.getErrorMessage(error));
            }
        }, "VedioDetailPresenter_doGetVedioDetail");
        activity.addVolleyTag("VedioDetailPresenter_doGetVedioDetail");
    }

    @Override
    public void detach() {
        // Clears the view and activity references.
        view = null;
        view = null;
        activity = null;
    }
}
