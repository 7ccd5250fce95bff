/*
 * Fetches the mine tab's data from four endpoints and feeds each answer to the view as it arrives,
 * in no fixed order. load first shows the cache size in every case. If no user is signed in, it
 * shows the logged-out state and stops. Otherwise it shows any profile cached in the application's
 * object map, then sends the requests. The profile request refreshes that cache and broadcasts a
 * MineEvent; each request's tag is also registered with the activity.
 */
package com.android.pba.module.mine;

import com.android.pba.entity.Mine;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.OrderList;
import com.android.pba.entity.ThirdAccountStatusEntity;
import com.android.pba.entity.UnreadMsgCountEntity;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.activity.UIApplication;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Loads what the mine tab shows and hands it to the view, which detach() clears.
 */
public class MinePresenterImpl implements MineContract.MinePresenter {

    private PBABaseActivity activity;
    private MineContract.MineView view;

    /**
     * The constructor hands itself to the view, which is how MineFragment receives its presenter.
     */
    public MinePresenterImpl(PBABaseActivity activity, MineContract.MineView view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void load(int type) {
        // After detach(), every load does nothing.
        if (view == null) {
            return;
        }
        view.showCacheSize(ImageLoader.getInstance().getCacheSize());
        if (!activity.isLogined()) {
            view.showLoggedOut();
            return;
        }
        // Shows the last profile at once, so the header is filled before the network answers;
        // loadMine writes this entry.
        Mine cached = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        if (cached != null) {
            view.showMine(cached);
        }
        loadMine();
        loadOrderCount();
        loadThirdAccountStatus();
        loadMessageCount();
    }

    private void loadMine() {
        // None of these requests passes an error listener, so in this class a failed request leads
        // to no view update.
        VolleyManager.getInstance().post("http://app.shopapi.example/api/my/info/v/2/", null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty response is ignored, leaving the cached or current profile on
                        // screen.
                        if (view == null || VolleyManager.getInstance().isEmptyResponse(response)) {
                            return;
                        }
                        Mine mine = new Gson().fromJson(response, Mine.class);
                        // Caching under "mine" lets the next load show the profile immediately.
                        UIApplication.getInstance().getObjMap().put("mine", mine);
                        view.showMine(mine);
                        // Other screens can pick up the new profile from this event; MineFragment
                        // receives it too.
                        EventBus.getDefault().post(new MineEvent(MineEvent.MINE, mine));
                    }
                }, null, "MinePresenterImpl_loadMine");
        activity.addVolleyTag("MinePresenterImpl_loadMine");
    }

    /**
     * Counts the user's orders by status: 10 待付款, 20 待发货, 40 待收货, 50 待评价, 70 售后.
     */
    private void loadOrderCount() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        // Only the first 100 orders are counted; orders beyond that page are missing from the
        // totals.
        params.put("count", "100");
        VolleyManager.getInstance().getWithParams("http://app.shopapi.example/api/order/list/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (view == null) {
                            return;
                        }
                        // Counts start at zero, so an empty response still gives a header with all
                        // five counts "0".
                        int nopay = 0, pay = 0, shipping = 0, finish = 0, refund = 0;
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            List<OrderList> orders = new Gson().fromJson(response, new TypeToken<List<OrderList>>() {
                            }.getType());
                            // Any other status string, or a null one, adds to no count: statuses
                            // 10, 10, 40 and 99 give nopay 2, shipping 1 and 0 for the rest.
                            for (OrderList order : orders) {
                                String status = order.getOrder_status();
                                if ("10".equals(status)) {
                                    nopay++;
                                } else if ("20".equals(status)) {
                                    pay++;
                                } else if ("40".equals(status)) {
                                    shipping++;
                                } else if ("50".equals(status)) {
                                    finish++;
                                } else if ("70".equals(status)) {
                                    refund++;
                                }
                            }
                        }
                        // Counts are stored as strings, as OrderNumBean holds them.
                        MineListEntity.OrderNumBean orderNum = new MineListEntity.OrderNumBean();
                        orderNum.setNopay(String.valueOf(nopay));
                        orderNum.setPay(String.valueOf(pay));
                        orderNum.setShipping(String.valueOf(shipping));
                        orderNum.setFinish(String.valueOf(finish));
                        orderNum.setRefund(String.valueOf(refund));
                        view.showOrderCount(orderNum);
                    }
                }, null, "MinePresenterImpl_loadOrderCount");
        activity.addVolleyTag("MinePresenterImpl_loadOrderCount");
    }

    private void loadThirdAccountStatus() {
        VolleyManager.getInstance().getWithParams("http://app.shopapi.example/api/weixinopenid/memberbind/", null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (view == null || VolleyManager.getInstance().isEmptyResponse(response)) {
                            return;
                        }
                        // Once this status reaches the view, the view applies per-account updates
                        // from MineEvent directly.
                        view.showThirdAccountStatus(new Gson().fromJson(response, ThirdAccountStatusEntity.class));
                    }
                }, null, "MinePresenterImpl_loadThirdAccountStatus");
        activity.addVolleyTag("MinePresenterImpl_loadThirdAccountStatus");
    }

    private void loadMessageCount() {
        VolleyManager.getInstance().getWithParams("http://app.shopapi.example/api/my/messagecount/", null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (view == null || VolleyManager.getInstance().isEmptyResponse(response)) {
                            return;
                        }
                        UnreadMsgCountEntity count = new Gson().fromJson(response, UnreadMsgCountEntity.class);
                        // The total unread count is passed as text; the view ignores it when it is
                        // empty.
                        view.showUnreadCount(count.getUnread_total_count());
                    }
                }, null, "MinePresenterImpl_loadMessageCount");
        activity.addVolleyTag("MinePresenterImpl_loadMessageCount");
    }

    @Override
    public void detach() {
        // Only the reference is dropped; requests already sent still complete, and their handlers
        // return at the view check.
        view = null;
    }
}
