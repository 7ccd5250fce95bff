/*
 * Builds a goods-picking screen made of two parts. A list header shows the user's previously
 * bought goods, five per page, with a footer that fetches more. Below it sit category tabs, and a
 * scrolling list shows the selected category's goods ten per page, fetching the next page as the
 * user scrolls. Loading runs in a chain: the category request builds the tabs and then loads the
 * first goods page, and each tab tap reloads page one for its category. The selected count is read
 * from UIApplication.selectedGoods, and confirming or leaving sends the "com.upload_good.action"
 * broadcast before the screen closes.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.ProductAdapter;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.MerchantTypeEntity;
import com.android.pba.entity.UploadGoodEntity;
import com.android.pba.image.ImageRecycler;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.LoadMoreListView.OnLoadMoreListener;
import com.android.pba.view.UnScrollListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择商品界面
 */
public class UploadGoodActivity extends BaseFragmentActivity_ implements OnClickListener, OnLoadMoreListener {
    private static final String TAG = UploadGoodActivity.class.getSimpleName();
    private LoadMoreListView goodsListView;
    private UnScrollListView buyListView;
    private LoadingDialog loadingDialog;
    private RequestQueue requestQueue;
    private ProductAdapter buyAdapter;
    private String categoryId;
    /**
     * One-based page of bought goods; the footer raises it before a request and a failed request
     * lowers it again.
     */
    private int page = 1;
    private int pageCount = 5;
    /**
     * One-based page of category goods; a tab tap resets it to 1, scrolling raises it, and a
     * failed page request lowers it.
     */
    private int goodsPage = 1;
    private int goodsCount = 10;
    /**
     * Set in onDestroy so network callbacks that arrive later return before touching views.
     */
    private boolean destroyed = false;
    /**
     * The tab button and underline shown as selected, kept so the next selection can clear them.
     */
    private Button selectedCategoryButton;
    private View selectedCategoryLine;
    private Button selectButton;
    private View headerView;
    /**
     * Backing list shared with buyAdapter, so adding to it and notifying redraws the header list.
     */
    private List<GoodsList> buyGoods = new ArrayList<GoodsList>();
    /**
     * Backing list shared with goodsAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list.
     */
    private final List<GoodsList> goods = new ArrayList<GoodsList>();
    private List<MerchantTypeEntity> categories = new ArrayList<MerchantTypeEntity>();
    private LinearLayout loadMoreLayout, tabLayout;
    private TextView lastBuyText;
    private ProductAdapter goodsAdapter;
    private TextView headerName;
    private LinearLayout searchLayout;
    private LinearLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_good);
        // The queue must exist before initHeaderViews, which sends the bought-goods and category
        // requests.
        requestQueue = RequestManager.getRequestQueue();
        // Runs before initViews because initViews adds headerView to the goods list and would
        // otherwise add null.
        initHeaderViews();
        initViews();
    }

    private void initViews() {
        headerName = (TextView) findViewById(R.id.header_name);
        findViewById(R.id.sure_text).setVisibility(View.GONE);

        searchLayout = (LinearLayout) findViewById(R.id.searLayout_);

        selectButton = (Button) findViewById(R.id.btn_selected_good);
        selectButton.setOnClickListener(this);

        goodsListView = (LoadMoreListView) findViewById(R.id.shop_content_listView);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        goodsListView.setCanLoadMore(true);
        goodsListView.setAutoLoadMore(true);
        goodsListView.setOnLoadListener(this);
        goodsAdapter = new ProductAdapter(this, goods);
        // The header is added before the adapter is set, which older ListView versions require.
        goodsListView.addHeaderView(headerView);
        goodsListView.setAdapter(goodsAdapter);

        findViewById(R.id.back_btn).setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        headerName.setText("选择商品");
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the front, the button label and both lists are redrawn
        // from the shared selection.
        refreshSelectedCount();
        if (null != buyAdapter)
            buyAdapter.notifyDataSetChanged();
        if (null != goodsAdapter)
            goodsAdapter.notifyDataSetChanged();
    }

    private void initHeaderViews() {
        // Inflated without a parent so it can be attached as a list header.
        headerView = LayoutInflater.from(this).inflate(R.layout.fragment_upload_up, null);
        tabLayout = (LinearLayout) headerView.findViewById(R.id.tab_linearlayout);
        buyListView = (UnScrollListView) headerView.findViewById(R.id.buy_list);
        lastBuyText = (TextView) headerView.findViewById(R.id.last_buy_text);
        loadMoreLayout = (LinearLayout) headerView.findViewById(R.id.load_more_layout);

        headerView.findViewById(R.id.foot_layout).setOnClickListener(this);
        headerView.findViewById(R.id.footer_more_text).setOnClickListener(this);
        // Stays hidden until a bought-goods response shows that more items remain than are listed.
        loadMoreLayout.setVisibility(View.GONE);

        buyAdapter = new ProductAdapter(this, buyGoods);
        buyListView.setAdapter(buyAdapter);

        // -1 marks the first load, which hides the whole bought section if nothing comes back.
        loadBuyGoods(-1);
        // Its success handler builds the tabs and starts the first goods load, so goods are never
        // requested before a category is known.
        loadCategories();
    }

    /**
     * 读取商品类别
     */
    private void loadCategories() {
        LogUtil.d(TAG, "====开始读取类别====");
        ApiRequest request = ApiRequest.getInstance();
        request.setUrl("http://app.shop.example/api/goods/categorylist/");
        request.addParam("parent_id", String.valueOf(0));
        // Method 0 is Volley's GET.
        StringRequest stringRequest = new StringRequest(0, request.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (!ApiRequest.isEmptyResult(result)) {
                    Type listType = new TypeToken<List<MerchantTypeEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<MerchantTypeEntity> typeList = gson.fromJson(result, listType);
                    categories.addAll(typeList);
                    // Only a non-empty id from the first category is taken; otherwise categoryId
                    // stays null and loadGoods shows the empty-category message instead of
                    // requesting.
                    if (!categories.isEmpty() && null != categories.get(0) && !TextUtils.isEmpty(categories.get(0).getCategory_id())) {
                        categoryId = categories.get(0).getCategory_id();
                    }
                    addCategoryTabs();
                    loadGoods(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure no tabs are built and no goods are requested; only the loading layout
                // is hidden.
                loadingLayout.setVisibility(View.GONE);
                ToastUtil.show(!TextUtils.isEmpty(error.b()) ? error.b() : "获取数据失败");
            }
        });
        requestQueue.add(stringRequest);
    }

    private void addCategoryTabs() {
        // Runs once per category response and appends a tab for each category in the list.
        int tabCount = categories.size();
        for (int i = 0; i < tabCount; i++) {
            View tabView = LayoutInflater.from(this).inflate(R.layout.upload_good_header, null);
            Button button = (Button) tabView.findViewById(R.id.share_btn);
            final View line = tabView.findViewById(R.id.left_line);
            button.setText(categories.get(i).getCategory_name());
            // The tag carries the category id that CategoryClickListener reads back on a tap.
            button.setTag(categories.get(i).getCategory_id());
            // Each tab gets weight 1 so the tabs share tabLayout evenly, and a height of 40 dp
            // converted to pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40.0F));
            lp.weight = 1;
            tabLayout.addView(tabView, lp);

            // The first tab is marked selected to match the categoryId chosen from the first
            // category.
            if (i == 0) selectCategoryTab(button, line);
            // The listener goes on both the tab view and its button, so a tap on either switches
            // category.
            tabView.setOnClickListener(new CategoryClickListener(tabView, button, line));
            button.setOnClickListener(new CategoryClickListener(tabView, button, line));
        }
    }

    /**
     * Keeps one button selected and one underline visible by clearing the previously stored pair
     * before storing the new one.
     */
    private void selectCategoryTab(Button button, View line) {
        if (null != selectedCategoryButton)
            selectedCategoryButton.setSelected(false);
        button.setSelected(true);
        selectedCategoryButton = button;
        if (null != selectedCategoryLine)
            selectedCategoryLine.setVisibility(View.GONE);
        line.setVisibility(View.VISIBLE);
        selectedCategoryLine = line;
    }

    class CategoryClickListener implements OnClickListener {
        View tabView;
        Button tabButton;
        View tabLine;

        public CategoryClickListener(View tabView, Button tabButton, View tabLine) {
            this.tabView = tabView;
            this.tabButton = tabButton;
            this.tabLine = tabLine;
        }

        @Override
        public void onClick(View v) {
            // Page and categoryId are set before loadGoods builds its URL; changing categoryId
            // also makes loadGoods drop any response still pending for the old category.
            goodsPage = 1;
            categoryId = tabButton.getTag().toString();
            LogUtil.d(TAG, "---category_id is " + categoryId);
            loadingDialog.show();
            loadGoods(-1);

            selectCategoryTab(tabButton, tabLine);
            // Load-more is turned back on because the previous category may have turned it off
            // after a short or empty page.
            goodsListView.setCanLoadMore(true);
            goodsListView.setAutoLoadMore(true);
        }
    }


    /**
     * freshAdd -1 is the first load; any other value appends a page the footer asked for. Results
     * are always added to buyGoods.
     */
    private void loadBuyGoods(final int freshAdd) {
        ApiRequest request = new ApiRequest();
        request.setUrl("http://app.shop.example/api/member/havepaygoods/v/2/");
        request.addParam("page", String.valueOf(page));
        request.addParam("count", String.valueOf(pageCount));
        StringRequest stringRequest = new StringRequest(request.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (destroyed) return;
                if (ApiRequest.isEmptyResult(result)) {
                    // Only the first load hides the section; an empty later page leaves the items
                    // already shown.
                    if (freshAdd == -1) {
                        lastBuyText.setVisibility(View.GONE);
                        buyListView.setVisibility(View.GONE);
                        headerView.findViewById(R.id.first).setVisibility(View.GONE);
                        headerView.findViewById(R.id.second).setVisibility(View.GONE);
                    }
                } else {
                    Gson gson = new Gson();
                    UploadGoodEntity listEntity = gson.fromJson(result, UploadGoodEntity.class);
                    List<GoodsList> buyGoodList = listEntity.getListdata();
                    if (null != buyGoodList && !buyGoodList.isEmpty()) {
                        LogUtil.d(TAG, "get data by request === " + buyGoodList.size() + "/" + listEntity.getCount());
                        lastBuyText.setVisibility(View.VISIBLE);
                        buyListView.setVisibility(View.VISIBLE);
                        headerView.findViewById(R.id.first).setVisibility(View.VISIBLE);
                        headerView.findViewById(R.id.second).setVisibility(View.VISIBLE);
                        buyGoods.addAll(buyGoodList);
                        buyAdapter.notifyDataSetChanged();
                        // Example: with a server count of 12, after page 1 adds 5 items, 12 - 5 =
                        // 7 remain, so the footer shows; once page 3 brings the total to 12, it
                        // hides.
                        if (listEntity.getCount() - buyGoods.size() > 0) {
                            loadMoreLayout.setVisibility(View.VISIBLE);
                        } else {
                            loadMoreLayout.setVisibility(View.GONE);
                        }
                    } else if (freshAdd == -1) {
                        lastBuyText.setVisibility(View.GONE);
                        buyListView.setVisibility(View.GONE);
                        headerView.findViewById(R.id.first).setVisibility(View.GONE);
                        headerView.findViewById(R.id.second).setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (destroyed) return;
                // The footer raised page before this request, so lowering it lets the next tap
                // retry the same page; a failed first load changes nothing and shows no message.
                if (freshAdd != -1) page--;
                if (freshAdd != -1)
                    ToastUtil.show(null != error && !TextUtils.isEmpty(error.b()) ? error.b() : "获取数据失败");
            }
        });
        requestQueue.add(stringRequest);
    }

    private void loadGoods(final int freshAdd) {
        // Without a category there is nothing to request; the list is shown with a message
        // instead.
        if (TextUtils.isEmpty(categoryId)) {
            loadingLayout.setVisibility(View.GONE);
            goodsListView.setVisibility(View.VISIBLE);
            ToastUtil.show("类别数据为空");
            return;
        }
        // Snapshot of the category this request is for, compared against the current categoryId
        // when the answer arrives.
        final String requestCategoryId = categoryId;
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.shop.example/api/goods/list/");
        apiRequest.addParam("category_id", categoryId);
        apiRequest.addParam("page", String.valueOf(goodsPage));
        apiRequest.addParam("count", String.valueOf(goodsCount));
        StringRequest stringRequest = new StringRequest(0, apiRequest.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // An answer for a category that is no longer selected is dropped before the dialog
                // is dismissed, so the dialog stays up until the current category's request
                // answers.
                if (!requestCategoryId.equals(categoryId)) return;
                loadingDialog.dismiss();
                if (destroyed) return;
                loadingLayout.setVisibility(View.GONE);
                goodsListView.setVisibility(View.VISIBLE);
                if (ApiRequest.isEmptyResult(result)) {
                    // An empty first page clears the previous category's goods and turns off
                    // load-more.
                    if (freshAdd == -1) {
                        loadingLayout.setVisibility(View.GONE);
                        goods.clear();
                        goodsAdapter.notifyDataSetChanged();
                        goodsListView.setCanLoadMore(false);
                        goodsListView.setAutoLoadMore(false);
                        goodsListView.onLoadMoreComplete();
                        ToastUtil.show("该分类没有商品");
                    } else {
                        // An empty later page just ends loading more; the goods already shown
                        // stay.
                        goodsListView.onLoadMoreEmpty();
                        goodsListView.setCanLoadMore(false);
                        goodsListView.setAutoLoadMore(false);
                        goodsListView.onLoadMoreComplete();
                    }
                } else {
                    goodsListView.setVisibility(View.VISIBLE);
                    Type listType = new TypeToken<List<GoodsList>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<GoodsList> listData = gson.fromJson(result, listType);
                    if (null != listData) {
                        // A first load replaces the list, while a later page appends to it.
                        if (freshAdd == -1) {
                            goods.clear();
                        }
                        goods.addAll(listData);
                        if (freshAdd == -1 || !listData.isEmpty())
                            goodsAdapter.notifyDataSetChanged();
                        // A page shorter than the requested 10 is taken as the last one; for
                        // example, 7 items turn off further loading.
                        if (listData.size() < 10) {
                            goodsListView.setCanLoadMore(false);
                            goodsListView.setAutoLoadMore(false);
                            goodsListView.onLoadMoreComplete();
                        }
                    } else {
                        ToastUtil.show("获取数据为空");
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!requestCategoryId.equals(categoryId)) return;
                loadingDialog.dismiss();
                if (destroyed) return;
                loadingLayout.setVisibility(View.GONE);
                goodsListView.setVisibility(View.VISIBLE);
                String errorMsg = "获取数据失败";
                if (!TextUtils.isEmpty(error.b()))
                    errorMsg = error.b();
                // A failed first load keeps the list, whose header holds the category tabs, and
                // shows the message. A failed page load also rolls the page back.
                if (freshAdd == -1) {
                    loadingLayout.setVisibility(View.GONE);
                    ToastUtil.show(errorMsg);
                } else {
                    // onLoadMore raised goodsPage before this request, so lowering it makes the
                    // next scroll retry the same page.
                    goodsPage--;
                    goodsListView.onLoadMoreComplete();
                    ToastUtil.show(errorMsg);
                }
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirming and the back button both send the broadcast and close the screen.
            case R.id.btn_selected_good:
            case R.id.back_btn:
                Intent intent = new Intent();
                intent.setAction("com.upload_good.action");
                sendBroadcast(intent);
                finish();
                break;
            case R.id.searLayout_:
                // The search screen is started with request code 456, and onActivityResult closes
                // this screen when that code comes back.
                startActivityForResult(new Intent(this, UpLoadSearchActivity.class), 456);
                break;
            case R.id.footer_more_text:
            case R.id.foot_layout:
                // The page is raised before the request and lowered again by loadBuyGoods if the
                // request fails; 0 makes the result append.
                page++;
                loadBuyGoods(0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for code 456 closes this screen, whatever the result code is.
        if (requestCode == 456) {
            LogUtil.d(TAG, "---close self---");
            finish();
        }
    }

    // 已选商品不为空时，关闭界面前发送广播
    @Override
    public void onBackPressed() {
        // With nothing selected, back behaves normally; otherwise the broadcast is sent first.
        if (UIApplication.selectedGoods.isEmpty()) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent();
            intent.setAction("com.upload_good.action");
            sendBroadcast(intent);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Example: with 3 goods selected the button reads "确定选择(3)"; both adapters are then notified
     * so their rows redraw against the selection.
     */
    public void refreshSelectedCount() {
        if (UIApplication.selectedGoods.size() == 0) {
            selectButton.setText("确定选择");
        } else {
            selectButton.setText("确定选择(" + UIApplication.selectedGoods.size() + ")");
        }
        if (null != buyAdapter)
            buyAdapter.notifyDataSetChanged();
        if (null != goodsAdapter)
            goodsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending request callbacks check this flag and return early.
        destroyed = true;
        if (null != buyAdapter) {
            // The images held by each adapter are passed to ImageRecycler to be recycled.
            ImageRecycler recycler = new ImageRecycler(buyAdapter.getImages());
            recycler.recycle();
        }
        if (null != goodsAdapter) {
            ImageRecycler recycler = new ImageRecycler(goodsAdapter.getImages());
            recycler.recycle();
        }
        System.gc();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; loadGoods lowers it again if the request fails.
        goodsPage++;
        loadGoods(0);
    }
}
