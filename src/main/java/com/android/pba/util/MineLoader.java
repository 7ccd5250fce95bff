/*
 * Delivers the user's Mine object to a callback. It uses the copy cached under "mine" in
 * UIApplication's object map; when none is cached, it requests the data through VolleyManager,
 * parses the JSON with Gson and caches the result for later calls. The callback runs at once on a
 * cache hit and from the response listener otherwise.
 */
package com.android.pba.util;

import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.google.gson.Gson;

public class MineLoader {

    private Mine mine;

    public void loadMine(MineCallback callback) {
        // The callback is kept in a field so the response listener can reach it. A second loadMine
        // before the reply arrives replaces the first callback.
        this.callback = callback;
        this.mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        if (mine == null) {
            fetchMine();
        } else {
            this.callback.onMineLoaded(this.mine);
        }
    }

    private void fetchMine() {
        VolleyManager.getInstance().getSimple("http://app.shop.example/api/my/info/v/2/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty response leaves the cache untouched and the callback is never invoked.
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    mine = new Gson().fromJson(response, Mine.class);
                    UIApplication.getInstance().getObjMap()
                            .put("mine", mine);

                    if (callback != null) {
                        callback.onMineLoaded(mine);
                    }
                }
            }
        }, null, null);
    }

    private MineCallback callback;

    public interface MineCallback {
        void onMineLoaded(Mine mine);
    }
}
