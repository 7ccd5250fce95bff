package com.android.pba.logic;

/**
 * Subject side of the make-up praise notifications: a list screen that tells its observers
 * (MakeUpObserver2) that a make-up was praised; arg is the make-up id.
 */
public interface MakeUpObserver {

	void notifyObservers(Object arg);
}
