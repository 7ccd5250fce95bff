/*
 * Declares two hooks: a no-argument refresh signal and a notice carrying a bound View.
 */
package com.alibaba.mobileim.kit.chat.base;

import android.view.View;

public interface ChatViewCallback {

    void onRefresh();
    void onViewBound(View view);
}
