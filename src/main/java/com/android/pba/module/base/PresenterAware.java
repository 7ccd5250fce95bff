/*
 * Lets a view or other object receive its presenter through a setter.
 */
package com.android.pba.module.base;

public interface PresenterAware<T> {

    void setPresenter(T presenter);
}
