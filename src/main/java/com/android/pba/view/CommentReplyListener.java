package com.android.pba.view;

import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.DynomicListEntity;

/**
 * A comment was tapped to be answered. Dynamic lists report the row, its dynamic and the comment
 * (onReply); comment lists report the comment only (onCommentReply). Each listener overrides the
 * form its list reports.
 */
public interface CommentReplyListener {

	default void onReply(int position, DynomicListEntity dynamic, DynamicCommentEntity comment) {
	}

	default void onCommentReply(DynamicCommentEntity comment) {
	}
}
