package com.android.pba.entity.event;

/**
 * Posted when a daily make-up post at this list position was praised.
 */
public class MakeupPraiseEvent {
	private int position;

	public MakeupPraiseEvent(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
