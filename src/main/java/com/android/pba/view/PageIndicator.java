/*
 * Marks page indicators that listen for ViewPager page changes; it declares nothing more.
 */
package com.android.pba.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

}
