/*
 * Lets the user find a product by keyword, or type a product name, and then hands the choice on to
 * SkinEvaluateTestActivity together with the SkinMainEntity that arrived under the "evaluate"
 * extra. Pressing the search button runs loadSearchResults, which POSTs keyword, page and count.
 * Gson parses the reply into the goods list that GoodsAdapter3 displays. The confirm button checks
 * the application-wide UIApplication.goodsCache and the typed name before moving on. A destroyed
 * flag stops late Volley callbacks from touching views after onDestroy.
 */
package com.android.pba.skinsteward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.GoodsAdapter3;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.SkinMainEntity;
import com.android.pba.image.ImageRecycler;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinShopSearchActivity extends BaseFragmentActivity_ implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {

    private EditText searchEdit;
    private EditText goodInputEdit;
    private Button searchButton;
    private Button selectedGoodButton;
    private LoadMoreListView resultList;
    private GoodsAdapter3 adapter;
    /**
     * The adapter is built over this same list, so responses change it in place and then call
     * notifyDataSetChanged rather than swapping lists.
     */
    private List<GoodsList> goods = new ArrayList<GoodsList>();
    /**
     * One-based page number that getParams sends as "page". Only onLoadMore changes it.
     */
    private int page = 1;
    /**
     * Sent as "count". A reply shorter than this is taken as the last page.
     */
    private final int pageSize = 10;
    private BlankView blankView;
    private LinearLayout loadingLayout;
    private RequestQueue requestQueue;
    private TextView titleView;
    /**
     * Set in onDestroy and checked first by both response listeners, because Volley can deliver a
     * reply after the activity is gone.
     */
    private boolean destroyed = false;
    /**
     * Received under the "evaluate" extra and forwarded under the same key when the user confirms.
     */
    private SkinMainEntity evaluateEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_shop_search);
        requestQueue = RequestManager.getQueue();
        evaluateEntity=(SkinMainEntity)getIntent().getSerializableExtra("evaluate");
        // Clearing the application-wide selection and typed name here means nothing left over from
        // an earlier visit counts in the confirm checks in onClick.
        UIApplication.goodsCache.clear();
        UIApplication.mSkinInputShopName=null;
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.header_name);
        findViewById(R.id.sure_text).setVisibility(View.GONE);
        titleView.setText("选择商品");
        searchEdit = (EditText) findViewById(R.id.search_et);
        searchButton = (Button) findViewById(R.id.search_btn);
        resultList = (LoadMoreListView) findViewById(R.id.load_search_list);
        selectedGoodButton = (Button) findViewById(R.id.btn_selected_good);
        selectedGoodButton.setOnClickListener(this);
        goodInputEdit = (EditText) findViewById(R.id.et_input_good);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.GONE);
        blankView = (BlankView) findViewById(R.id.blank_view);
        blankView.setTipText("获取数据失败");
        blankView.setOnActionClickListener(retryListener);
        findViewById(R.id.back_btn).setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // The button starts with a non-search label. onClick finishes the activity for any label
        // other than the search text.
        searchButton.setText("取消");
        adapter = new GoodsAdapter3(this, goods);
        resultList.setAdapter(adapter);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label switches only when the text is non-empty and is never switched back.
                // After the first keystroke the button always searches, and an emptied field then
                // meets the empty-keyword toast in loadSearchResults.
                if (s != null && s.length() > 0) searchButton.setText("搜索");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // handleMessage ignores the message code, so this simply shows the keyboard about 100 ms
        // after setup.
        handler.sendEmptyMessageDelayed(1, 100);

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }
 /**
  * Created with the no-argument Handler constructor on the thread running onCreate, so every
  * message it gets shows the keyboard on that thread.
  */
 Handler handler =new Handler(){



     @Override
     public void handleMessage(Message msg) {
         super.handleMessage(msg);
         showKeyboard();
     }
 };
    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null){
            // toggleSoftInput flips the keyboard state, so it opens the keyboard when it is
            // hidden. requestFocus then puts the caret in the search field.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            searchEdit.requestFocus();
        }
    }
    /**
     * loadType -1 is a new search that replaces the list and shows the blank view when nothing
     * comes back. 0 appends a further page and 1 replaces the list on refresh. An empty keyword
     * returns before any request and hides the loading layout the caller may have just shown.
     */
    private void loadSearchResults(final int loadType) {
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            ToastUtils.showShortToast("请输入搜索关键字");
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        adapter.setKeyword(1,searchEdit.getText().toString());
        String url = "http://service.example/api/evaluate/search/";
        // 1 = POST
        StringRequest request = new StringRequest(1, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!destroyed) {
                            loadingLayout.setVisibility(View.GONE);
                            if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                                Type type = new TypeToken<List<GoodsList>>() {
                                }.getType();
                                List<GoodsList> temp = new Gson().fromJson(response, type);
                                if (temp != null && !temp.isEmpty()) {
                                    resultList.setVisibility(View.VISIBLE);
                                    blankView.setVisibility(View.GONE);
                                    // For example, with pageSize 10 a reply of 7 items is still
                                    // shown, but paging is switched off and the no-more footer
                                    // appears.
                                    if (temp.size() < pageSize) {
                                        resultList.setCanLoadMore(false);
                                        resultList.setAutoLoadMore(false);
                                        resultList.showNoMore();
                                    }
                                    switch (loadType) {
                                        // A new search and a refresh both replace the current
                                        // list. Only load-more appends.
                                        case -1://select
                                        case 1://refresh
                                            resultList.onRefreshComplete();
                                            goods.clear();
                                            goods.addAll(temp);
                                            break;
                                        case 0://loadMore
                                            resultList.onLoadMoreComplete();
                                            goods.addAll(temp);
                                            break;
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // When a non-empty reply parses to no items, only a new search
                                    // changes the view, to the blank view.
                                    if (loadType == -1) {
                                        blankView.setTipText("获取数据为空");
                                        blankView.setVisibility(View.VISIBLE);
                                        resultList.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                            } else {
                                // The reply counts as empty by VolleyManager's test. A new search
                                // shows the blank view, while load-more and refresh switch paging
                                // off and end their indicators.
                                switch (loadType) {
                                    case -1:
                                        blankView.setTipText("获取数据为空");
                                        blankView.setVisibility(View.VISIBLE);
                                        resultList.setVisibility(View.GONE);
                                        break;
                                    case 0:
                                        ToastUtils.showShortToast("无更多数据");
                                        resultList.setCanLoadMore(false);
                                        resultList.setAutoLoadMore(false);
                                        resultList.showNoMore();
                                        resultList.onLoadMoreComplete();
                                        break;
                                    case 1:
                                        resultList.setCanLoadMore(false);
                                        resultList.setAutoLoadMore(false);
                                        resultList.showNoMore();
                                        resultList.onRefreshComplete();
                                        break;
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!destroyed) {
                            loadingLayout.setVisibility(View.GONE);
                            // The toast appears only when the error carries a message. The
                            // per-type view handling below runs either way.
                            if (!TextUtils.isEmpty(error.getErrMsg())) {
                                ToastUtils.showShortToast("获取数据失败");
                            }
                            switch (loadType) {
                                case -1:
                                    blankView.setTipText("获取数据失败");
                                    blankView.setVisibility(View.VISIBLE);
                                    resultList.setVisibility(View.GONE);
                                    break;
                                case 0:
                                    resultList.onLoadMoreComplete();
                                    break;
                                case 1:
                                    resultList.onRefreshComplete();
                                    break;
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("keyword", searchEdit.getText().toString());
                map.put("page", String.valueOf(page));
                map.put("count", String.valueOf(pageSize));
                return map;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Attached to the blank view's action. It repeats the same keyword as a new search.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            loadSearchResults(-1);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            // 选择完毕
            case R.id.btn_selected_good:
                // Nothing chosen and no name typed is refused, and so is one cached product plus a
                // typed name. Every other combination proceeds.
                if((UIApplication.goodsCache.size()==0)&&(goodInputEdit.getText().toString()==null || goodInputEdit.getText().toString().equals(""))){
                    ToastUtils.showShortToast("请选择或输入一款产品");
                }else if((UIApplication.goodsCache.size()==1)&&(goodInputEdit.getText().toString()!=null && !goodInputEdit.getText().toString().equals(""))){
                    ToastUtils.showShortToast("只能输入1款商品，请重新操作");
                }else{

                    if((goodInputEdit.getText().toString()!=null && !goodInputEdit.getText().toString().equals(""))){
                        // The typed name is handed on through UIApplication.mSkinInputShopName, which
                        // onCreate cleared.
                        UIApplication.mSkinInputShopName=goodInputEdit.getText().toString();
                    }

                    // Finishing right after startActivity means back from the next screen skips
                    // this one.
                    Intent intent=new Intent(this,SkinEvaluateTestActivity.class);
                    intent.putExtra("evaluate",evaluateEntity);
                    intent.putExtra("tag","eva");
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.search_btn:
                // The label decides the action, so the button acts as cancel until text has been
                // typed.
                if (searchButton.getText().toString().equals("搜索")) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadSearchResults(-1);
                    hideKeyboard();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With products in goodsCache, the com.upload_good.action broadcast is sent before
        // closing. With none, back behaves normally.
        if (UIApplication.goodsCache.isEmpty()) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent();
            intent.setAction("com.upload_good.action");
            sendBroadcast(intent);
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onLoadMore() {
        // Only advances the page number that getParams reads for the next request.
        page += 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the list is cleared so that pending callbacks skip their view updates.
        destroyed = true;
        if (goods != null) {
            goods.clear();
            goods = null;
        }
        if (adapter != null) {
            ImageRecycler imageRecycler = new ImageRecycler(adapter.getImages());
            imageRecycler.recycle();
        }
        System.gc();
    }


}
