package com.android.pba.entity.event;

/**
 * Posted when a daily make-up post at this list position got a comment.
 */
public class MakeupCommentEvent {
	private int position;

	public MakeupCommentEvent(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
