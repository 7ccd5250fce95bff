/*
 * Common presenter calls: load by request type, and detach.
 */
package com.android.pba.module.base;

public interface Presenter {

    void load(int type);

    void detach();
}
