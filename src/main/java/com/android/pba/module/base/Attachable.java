/*
 * Lets an object, such as a page loader, receive its presenter.
 */
package com.android.pba.module.base;

public interface Attachable<T> {

    void attach(T presenter);
}
