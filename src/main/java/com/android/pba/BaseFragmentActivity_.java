/*
 * Base activity whose subclasses send Volley requests through addRequest. Each request is enqueued
 * on RequestManager's queue and listed in mRequests, and onDestroy runs the superclass teardown
 * first, then cancels every listed request.
 */
package com.android.pba;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Only requests passed through addRequest are tracked. On destroy each tracked request gets cancel()
 * and the list is emptied.
 */
public class BaseFragmentActivity_ extends BaseFragmentActivity {
    public static final String TAG = "BaseFragmentActivity_";
    public List<Request<?>> mRequests = new ArrayList();

    public void addRequest(String tag, Request<?> request) {
        // The tag is set before enqueueing. Each call adds one list entry, so a request passed
        // twice is listed twice.
        request.setTag(tag);
        this.mRequests.add(request);
        RequestManager.getQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!this.mRequests.isEmpty()) {
            Iterator iter = this.mRequests.iterator();
            while (iter.hasNext()) {
                Request<?> next = (Request<?>) iter.next();
                // Null entries are skipped rather than cancelled.
                if (next != null) {
                    next.cancel();
                    Logger.logInfo("BaseFragmentActivity_", "--- cancle an volley request ---");
                }
            }
            this.mRequests.clear();
        }
        System.gc();
    }

    /**
     * Empty default so subclasses need not supply their own.
     */
    public void refreshViewAfterLogin() {

    }

}
