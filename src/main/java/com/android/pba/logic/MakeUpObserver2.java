package com.android.pba.logic;

/**
 * Observer side of the make-up praise notifications; source is the notifying screen (null when
 * a detail screen notifies) and arg the make-up id.
 */
public interface MakeUpObserver2 {

	void update(MakeUpObserver source, Object arg);
}
