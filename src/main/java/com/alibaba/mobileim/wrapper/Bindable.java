/*
 * Marker interface with no methods, implemented by PresenterBinding.
 */
package com.alibaba.mobileim.wrapper;

public interface Bindable {
}
