/*
 * Sends one Volley GET request for a script URL when the activity is created. It logs the response
 * body on success or the error message on failure. Caching is switched on before the request is
 * queued.
 */
package org.zenroro.simplecache;

import android.app.Activity;
import android.os.Bundle;

import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class TestHttpCacheActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs with this activity as context, ahead of the getQueue call below.
        RequestManager.init(this);
        StringRequest jsObjRequest = new StringRequest(
                "http://bdimg.share.baidu.com/static/api/js/share/share_api.js?v=226108fe.js",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.logInfo("TestHttpCacheActivity", "---response:  " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logDebug("TestHttpCacheActivity", "---error:  " + error.getErrMsg());
            }
        });

        // Set before add, so the flag is in place when the queue handles the request.
        jsObjRequest.setShouldCache(true);

        // Adding to the queue starts the request; the listeners run after onCreate returns.
        RequestManager.getQueue().add(jsObjRequest);
    }

}
