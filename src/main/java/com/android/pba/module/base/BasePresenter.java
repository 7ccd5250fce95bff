/*
 * Marker presenter type that adds nothing beyond load and detach.
 */
package com.android.pba.module.base;

public interface BasePresenter extends Presenter {

}
