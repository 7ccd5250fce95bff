/*
 * Shows a paged list of goods for either a category tag or a search keyword, as passed in the
 * launching Intent. The first page is fetched from the server by POST with page and count.
 * Pull-to-refresh resets to page 1 and replaces the list, and scrolling to the end asks for the
 * next page and appends to it. The footer's state decides whether another page may load, and error
 * handling rolls the page back so the same page is asked for again. The cart badge is refreshed on
 * each resume and on every MineEvent received through EventBus, which this screen registers for in
 * onCreate and unregisters from in onDestroy.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.GoodsSearchResultAdapter;
import com.android.pba.entity.GoodsItemEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.ShopTagEntity;
import com.android.pba.entity.event.MineEvent;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreFooter;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.third.widget.BadgeView;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城分类 商品显示页面
 */
public class ShopTagDetailActivity extends PBABaseActivity implements View.OnClickListener {

    private RecyclerView mRecycleView;
    private PBAPtrFrameLayout mPtrFrameLayout;
    private BlankView mBlankView;
    private View mLoadLayout;
    /**
     * Page numbers start at 1. count is the page size: a full page of 10 results means more may
     * follow.
     */
    private int page = 1;
    private int count = 10;
    private GoodsSearchResultAdapter mSpecialDetailsAdapter;
    private HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter;
    private List<GoodsItemEntity> mGoods = new ArrayList<>();
    private String mTagName;
    public static final String SHOP_TAG = "shopTag";
    /**
     * Key for the search keyword; ShopSearchActivity puts the typed text under it.
     */
    public static final String SHOP_TAG_NAME = "shopTagName";
    private ShopTagEntity mShopTagEntity;
    public LoadMoreFooter footerView;
    private BadgeView mGoodsNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_tag_detail);
        // initView reads the Intent extras that getData(0) needs to build its parameters, so it
        // must run first.
        initView();
        getData(0);
        setListener();
        // Registers for onEventMainThread; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 设置statusbar颜色
     */
    @Override
    public void setStatusBarTranslucentLib() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.pba_color_red));
    }

    private void setListener() {
        mBlankView.setOnClickListener(mBlankListener);
        findViewById(R.id.include_search).findViewById(R.id.iv_back_shop_tag).setOnClickListener(this);
        findViewById(R.id.include_search).findViewById(R.id.ll_search_shop).setOnClickListener(this);
        findViewById(R.id.include_search).findViewById(R.id.iv_search_delete).setOnClickListener(this);
        // The customer service entry from the shared search header is hidden here.
        findViewById(R.id.include_search).findViewById(R.id.tv_kefu_shop).setVisibility(View.GONE);
        findViewById(R.id.include_search).findViewById(R.id.tv_shop_cart).setOnClickListener(this);
    }


    private void loadMore() {
        // The page goes up before the request is sent. The error callback takes it back down, so a
        // failed page is retried, not skipped.
        page++;
        getData(1);
    }

    private void refresh() {
        page = 1;
        getData(0);
    }

    // loadType: 0 = refresh, 1 = load more
    private void getData(final int loadType) {
        Map<String, String> params = new HashMap<>();
        // mTagName为空表示是通过分类进入  否则表示通过搜索进入 name为要搜索的内容
        if (TextUtils.isEmpty(mTagName)) {
            // Without a keyword, mShopTagEntity from the SHOP_TAG extra must be non-null, or this
            // call throws a NullPointerException.
            params.put("type", String.valueOf(mShopTagEntity.getType()));
            params.put("link", mShopTagEntity.getLink());
        } else {
            params.put("keyword", mTagName);
        }
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));

        VolleyManager.getInstance().post("http://api.host.example/api/shop/search/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isFinishing()) {
                            if (loadType == 0) {
                                // Only a refresh started the pull indicator, so only a refresh
                                // stops it.
                                mPtrFrameLayout.refreshComplete();

                            }
                            mLoadLayout.setVisibility(View.GONE);
                            mBlankView.setVisibility(View.GONE);
                            if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                                if (loadType == 0) {
                                    // A refresh clears the list before adding, so it replaces the
                                    // results; a load-more only appends.
                                    mGoods.clear();
                                }
                                Type type = new TypeToken<List<GoodsItemEntity>>() {
                                }.getType();
                                Gson gson = new Gson();
                                List<GoodsItemEntity> specialDetails = gson.fromJson(response, type);
                                int resultSize = specialDetails.size();

                                if (resultSize > 0) {
                                    mGoods.addAll(specialDetails);
                                }

                                // With count 10, a reply of 7 items sets None and stops further
                                // paging. A reply of 10 sets Normal, so the next scroll to the end
                                // asks for page + 1.
                                if (resultSize < count) {
                                    footerView.setState(LoadMoreFooter.None);
                                } else {
                                    footerView.setState(LoadMoreFooter.Normal);
                                }
                                mSpecialDetailsAdapter.notifyDataSetChanged();

                            } else if (loadType == 1) {
                                // An empty next page only stops paging; the goods already shown
                                // stay.
                                footerView.setState(LoadMoreFooter.None);
                            } else {
                                // An empty first page shows the blank tip without its action text.
                                // mGoods is not cleared on this path, so earlier items stay in the
                                // list.
                                mBlankView.setVisibility(View.VISIBLE);
                                mBlankView.setTipText("没有搜索到商品数据！");
                                mBlankView.dismissActionText();
                            }
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (!isFinishing()) {
                            if (loadType == 0) {
                                mPtrFrameLayout.refreshComplete();
                            } else {
                                // A failed load-more takes back the page increment and sets the
                                // footer to Normal, so the next scroll to the end sends the same
                                // page again.
                                page--;
                                footerView.setState(LoadMoreFooter.Normal);
                            }
                            mLoadLayout.setVisibility(View.GONE);
                            // The blank view is shown on any error, for a refresh and for a
                            // load-more alike.
                            mBlankView.setVisibility(View.VISIBLE);
                        }
                    }
                }, TAG);
    }

    private void initView() {
        // If this is null, mTagName must be non-empty, or the title line below and getData throw.
        mShopTagEntity = (ShopTagEntity) getIntent()
                .getSerializableExtra(SHOP_TAG);
        mTagName = getIntent().getStringExtra(ShopTagDetailActivity.SHOP_TAG_NAME);
        TextView mTitle = (TextView) findViewById(R.id.include_search)
                .findViewById(R.id.tv_hint);

        // The title shows the category name when entered from a tag, or the keyword when entered
        // from search.
        if (TextUtils.isEmpty(mTagName)) {
            mTitle.setText(""
                    + mShopTagEntity.getName());
        } else {
            mTitle.setText("" + mTagName);
        }
        // 初始化“回退”按钮 并显示
        findViewById(R.id.include_search).findViewById(R.id.iv_back_shop_tag).setVisibility(View.VISIBLE);
        findViewById(R.id.include_search).findViewById(R.id.iv_search_delete).setVisibility(View.VISIBLE);

        mGoodsNum = (BadgeView) findViewById(R.id.include_search).findViewById(R.id.tv_goods_num);


        mPtrFrameLayout = (PBAPtrFrameLayout) findViewById(R.id.pba_ptr_frame);


        initRecycleView();
        mLoadLayout = findViewById(R.id.loading_layout);
        mBlankView = (BlankView) findViewById(R.id.bv_beaty);

    }

    /**
     * 初始化RecycleView
     */
    public void initRecycleView() {
        mRecycleView = (RecyclerView) findViewById(R.id.recycler_view_shop);
        mSpecialDetailsAdapter = new GoodsSearchResultAdapter(this, mGoods);
        headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter();
        // Wraps the goods adapter so the load-more footer is shown as the last row after the
        // goods.
        headerAndFooterRecyclerViewAdapter.setAdapter(mSpecialDetailsAdapter);
        footerView=new LoadMoreFooter(this);
        headerAndFooterRecyclerViewAdapter.addFooterView(footerView);
        mRecycleView.setAdapter(headerAndFooterRecyclerViewAdapter);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));


        // A pull first hides the blank view, then reloads from page 1.
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mBlankView.setVisibility(View.GONE);
                refresh();
            }
        });


        mRecycleView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View currentView) {
                // footer states Loading, TheEnd and None: loading or no more data
                if (footerView.getState() == LoadMoreFooter.Loading
                        || footerView.getState() == LoadMoreFooter.TheEnd
                        || footerView.getState() == LoadMoreFooter.None) {
                    Logger.logError(TAG, "--- RecycleView is Loading or End ---");
                } else {
                    footerView.setState(LoadMoreFooter.Loading);
                    loadMore();
                }

            }
        });
    }


    /**
     * Tapping the blank view shows the loading layout and reloads from page 1.
     */
    private View.OnClickListener mBlankListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mBlankView.setVisibility(View.GONE);
            mLoadLayout.setVisibility(View.VISIBLE);
            refresh();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击“搜索”
            case R.id.iv_search_delete:
            // Both the clear icon and the search box close this screen without animation, going
            // back to whatever opened it.
            case R.id.ll_search_shop:
                this.finish();
                overridePendingTransition(0, 0);
                break;
            // 点击“回退”
            case R.id.iv_back_shop_tag:
                this.finish();
                overridePendingTransition(0, 0);
                break;
            // 点击“购物车”
            case R.id.tv_shop_cart:
                // Opens the shopping cart screen.
                Navigator.startActivity(this, ShopCartActivity.class);
                break;
        }
    }

    @Override
    protected void initTouristLoginUtil() {
        super.initTouristLoginUtil();
        // Puts a TouristLoginManager in place after the base setup, with no second argument.
        setTouristLoginUtil(new TouristLoginManager(this, null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //EventBus回调
    public void onEventMainThread(MineEvent event) {
        // Any non-null MineEvent, whatever it carries, triggers a recount from the cached object.
        if (event != null) {
            setGoodsNum();
        }
    }

    // 设置购物车数量
    public void setGoodsNum() {
        // Reads the cached object stored under "mine". When it is null the badge is left as it
        // was. An empty count string counts as 0, and a non-numeric one makes parseInt throw
        // NumberFormatException.
        Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        int goodsCount;
        if (mine != null) {
            if (TextUtils.isEmpty(mine.getCart_goods_total_num())) {
                goodsCount = 0;
            } else {
                goodsCount = Integer.parseInt(mine.getCart_goods_total_num());
            }
            // The badge shows only for a positive count. Zero or less hides it, though its text is
            // still set.
            if (goodsCount > 0) {
                mGoodsNum.setVisibility(View.VISIBLE);
                mGoodsNum.setText(String.valueOf(goodsCount));
            } else {
                mGoodsNum.setVisibility(View.GONE);
                mGoodsNum.setText(String.valueOf(goodsCount));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on each return to this screen, for example after visiting the cart.
        setGoodsNum();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so closing with the back key also uses no transition animation, like
        // the other exits.
        overridePendingTransition(0, 0);
    }
}
