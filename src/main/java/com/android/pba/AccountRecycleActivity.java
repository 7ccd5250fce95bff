/*
 * Shows the cart's recycle bin: loads the recycled goods, lets each row be restored or deleted
 * through CartManager, and can empty the whole bin. The list view, loading layout, blank view and
 * request manager come from HttpRequestBaseFragmentActivity. loadPage queues a request and hands
 * responses to its onResult or onError, while onDataLoaded appends the parsed goods to goodsList,
 * the list the adapter shows. Row operations show the loading dialog; this activity registers as
 * CartManager's listener, and onItemRemoved drops the row and switches to the blank view when
 * nothing is left.
 */
package com.android.pba;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.dialog.ConfirmDialog3;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.RecycleAdapter;
import com.android.pba.cart.CartManager;
import com.android.pba.http.ApiRequest;
import com.android.pba.entity.GoodsList;
import com.android.pba.util.ToastUtil;
import com.android.pba.image.ImageRecycler;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 回收站界面;
 * 
 */
public class AccountRecycleActivity extends HttpRequestBaseFragmentActivity
        implements View.OnClickListener, CartManager.OnConfirmListener {

    /**商品清空**/
    public static boolean isRecycleCleared = false;

    /** 清空 */
    private TextView clearText;

    private RecycleAdapter recycleAdapter;

    /**
     * Backs recycleAdapter: rows are appended by onDataLoaded, removed by position in
     * onItemRemoved, and cleared by refreshList and clearRecycle.
     */
    private  List<GoodsList> goodsList = new ArrayList<GoodsList>();

    private CartManager cartManager;

    private LoadingDialog loadingDialog;

    private ConfirmDialog3 clearConfirmDialog;

    /**
     * Guards onItemRemoved so the list removal and the adapter refresh happen as one step.
     */
    Object lock = new Object();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_recycle;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.header_name)).setText("回收站");
        clearText = (TextView) findViewById(R.id.sure_text);
        clearText.setText("清空");
        clearText.setTextColor(Color.parseColor("#ff498c"));
        clearText.setOnClickListener(this);

        listView = (LoadMoreListView) findViewById(R.id.recycle_lv);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        blankView = (BlankView) findViewById(R.id.blank_view);
        blankView.setTipText("您购物车中没任何商品");
        blankView.showTip();
        blankView.setOnBtnClickListener(blankClickListener);

        recycleAdapter = new RecycleAdapter(this,goodsList);
        listView.setAdapter(recycleAdapter);

        cartManager = new CartManager();
        cartManager.setOnConfirmListener(this);

        setupDialogs();

        // -1 marks the first load; loadPage uses it to decide whether an empty result is reported
        // as an error.
        loadPage(-1);
    }

    private void setupDialogs() {
        loadingDialog = new LoadingDialog(this);
        clearConfirmDialog = new ConfirmDialog3(this);
        clearConfirmDialog.setTip("是否清空回收站?");
        clearConfirmDialog.setOnSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearConfirmDialog.dismiss();
                clearRecycle();
            }
        });
    }

    @Override
    protected void loadPage(final int requestPage) {
        // The URL does not depend on requestPage, so each call fetches the whole list.
        StringRequest request = new StringRequest("http://app.shop.example/api/cart/recyclelist/",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingLayout.setVisibility(View.GONE);
                // An empty result on a later page is ignored silently; only the first load reports
                // it through onError.
                if (ApiRequest.isEmptyResult(response)) {
                    if (requestPage == -1) {
                        onError("回收站商品为空", requestPage);
                    }
                } else {
                    onResult(response, requestPage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                // Uses the error's b() text when non-empty, otherwise a generic network message.
                onError(error != null && !TextUtils.isEmpty(error.b()) ? error.b() : "您的网络不给力", requestPage);
            }
        });
        requestManager.addRequest(request);
    }

    @Override
    protected void onDataLoaded(String result) {
        List<GoodsList> list = null;
        Gson gson = new Gson();
        // TypeToken keeps the generic element type, which Gson needs to build GoodsList objects
        // rather than untyped maps.
        Type type = new TypeToken<List<GoodsList>>() {}.getType();
        list = gson.fromJson(result, type);
        // A null or empty parse leaves the list and adapter as they were.
        if (list != null && !list.isEmpty()) {
            goodsList.addAll(list);
            recycleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void refreshList() {
        // Empties the rows so the next onDataLoaded starts from nothing instead of appending to
        // old rows.
        goodsList.clear();
    }

    /**
     * Sends every identifier of the row plus its numeric type to CartManager; position travels
     * along so onItemRemoved can drop the same row. The type must parse as an int, or parseInt
     * throws NumberFormatException.
     */
    public void deleteItem(int position){
        if (goodsList!=null&&!goodsList.isEmpty()) {
            loadingDialog.show();
            GoodsList goodsItem = goodsList.get(position);
            if (goodsItem!=null) {
                cartManager.deleteFromRecycle(this, goodsItem.getBargain_collect_id(),
                        goodsItem.getPoint_log_id(), goodsItem.getBn_goods_id(),
                        goodsItem.getSnap_up_log_id(), goodsItem.getP_ma_use_id(),
                        position, Integer.parseInt(goodsItem.getType()));
            } else {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Same as deleteItem, but calls restoreFromRecycle.
     */
    public void restoreItem(int position){
        if (goodsList!=null&&!goodsList.isEmpty()) {
            loadingDialog.show();
            GoodsList goodsItem = goodsList.get(position);
            if (goodsItem!=null) {
                cartManager.restoreFromRecycle(this, goodsItem.getBargain_collect_id(),
                        goodsItem.getPoint_log_id(), goodsItem.getBn_goods_id(),
                        goodsItem.getSnap_up_log_id(), goodsItem.getP_ma_use_id(),
                        position, Integer.parseInt(goodsItem.getType()));
            }else{
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recycleAdapter != null) {
            // Frees the adapter's loaded images and cancels its pending load task after the base
            // teardown.
            ImageRecycler imageRecycler = new ImageRecycler(recycleAdapter.getImageList());
            imageRecycler.recycle();
            RecycleAdapter.LoadTask task = recycleAdapter.getLoadTask();
            if (task != null) {
                task.cancel();
            }
        }
        System.gc();
    }

    /**
     * Retry from the blank view: show the loading layout, hide the blank and list views, and
     * reload as a first load.
     */
    private View.OnClickListener blankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            loadPage(-1);
        }
    };

    @Override
    public void onItemRemoved(int operationType, int position) {
        // position is the index passed to deleteItem or restoreItem and must still point at that
        // row.
        synchronized (lock) {
            loadingDialog.dismiss();
            goodsList.remove(position);
            recycleAdapter.notifyDataSetChanged();

            // Type 2 sets the static cleared flag; other types only remove the row.
            if(operationType  == 2){
                isRecycleCleared = true;
            }

            if(goodsList == null || goodsList.isEmpty()){
                blankView.setTipText("回收站已清空");
                blankView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Only clearText uses this listener; an empty list gets a toast instead of the confirm
        // dialog, whose sure button runs clearRecycle.
        if (goodsList.isEmpty()) {
            ToastUtil.show("回收站已为空了");
        } else {
            clearConfirmDialog.show();
        }
    }

    private void clearRecycle() {
        loadingDialog.show();
        // Any successful response clears the local list and shows the blank view without reading
        // the body.
        StringRequest request = new StringRequest("http://app.shop.example/api/cart/clearrecycle/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();

               goodsList.clear();
               recycleAdapter.notifyDataSetChanged();

               blankView.setTipText("回收站已清空");
               blankView.setVisibility(View.VISIBLE);
               listView.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.show(error != null && !TextUtils.isEmpty(error.b()) ? error.b()
                        : "您的网络不给力");
            }
        });
        requestManager.addRequest(request);
    }
}
