/*
 * Declares the callbacks each screen implements for its presenter. Every view builds the URL and
 * parameters for an action code. Load results come back through success or failure callbacks that
 * carry the same code, while like, comment, cart and follow callbacks carry none.
 */
package com.android.pba.module.vedio_topic.contract;

import com.android.pba.entity.CommentBase;
import com.android.pba.entity.HomeVedioUserBean;
import com.android.pba.entity.TopicDetailBean;
import com.android.pba.entity.VedioDetailBean;

import java.util.List;
import java.util.Map;

public interface ViewContract {

    interface TopicDetailView {
        /**
         * Presenters call getUrl and getParams right before each request, so both must reflect the
         * view's current state for that action.
         */
        String getUrl(int action);

        Map<String, String> getParams(int action);

        void onTopicDetailSuccess(int action, TopicDetailBean detailBean);

        /**
         * Receives either the fixed message for an empty response or the message taken from a
         * Volley error.
         */
        void onTopicDetailFailedd(int action, String message);

        void onTopicCommentSuccess(int action, CommentBase commentBase);

        void onTopicCommentFailed(int action, String message);

        void onLikeSuccess();

        void onLikeFailed(String message);

        void onSendCommentSuccess(String commentId);
    }

    interface VedioDetailView {
        String getUrl(int action);

        Map<String, String> getParams(int action);

        void onVedioDetailSuccess(int action, VedioDetailBean detailBean);

        void onVedioDetailFailed(int action, String message);

        void onVedioCommentSuccess(int action, CommentBase commentBase);

        void onVedioCommentFailed(int action, String message);

        void onLikeSuccess();

        void onLikeFailed(String message);

        void onSendCommentSuccess(String commentId);

        void onAddCartSuccess();

        void onAddCartFailed(String message);

    }

    /**
     * This view has no follow success callback; follow and unfollow results reach it only through
     * onFocusFailed.
     */
    interface UserLikeView {
        String getUrl(int action);

        Map<String, String> getParams(int action);

        void onFocusFailed(String message);

        void onUserLikesSuccess(int action, List<HomeVedioUserBean> list);

        void onUserLikesFailed(int action, String message);
    }
}
