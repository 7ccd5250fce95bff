/*
 * Callback contract for passing a MineMsgV2Entity to a comment-event handler.
 */
package com.android.pba.view;

import com.android.pba.entity.MineMsgV2Entity;

public interface CommentListener {
	
	public void onCommentListener(MineMsgV2Entity entity); 

}
