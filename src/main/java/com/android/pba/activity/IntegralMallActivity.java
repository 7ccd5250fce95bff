/*
 * Shows a points-mall screen: a two-column grid of goods under a full-width header that holds the
 * user's point balance, two shortcut buttons and a banner. onCreate builds the views first, then
 * requests the goods list, then wires the blank view and pull-to-refresh, and both of those hooks
 * re-run the same goods request. Each successful response refills the shared mIntegralGoods list
 * in place, and that list is the one the goods adapter was built with. The balance comes from a
 * "mine" object cached in the application map, and it is fetched over the network only when that
 * entry is absent.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.IntegralMallAdapter;
import com.android.pba.entity.IntegralMallEntity;
import com.android.pba.entity.IntegralMallGoodsEntity;
import com.android.pba.entity.Mine;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.BlankView;
import android.support.v7.widget.LinearLayoutManager;
import com.android.pba.view.DividerItemDecoration2;
import com.android.pba.view.IBannerHeaderView;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城
 */
public class IntegralMallActivity extends PBABaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private IntegralMallAdapter mIntegralMallAdapter;
    private TextView mCredits;

    // 数据
    private IntegralMallEntity mIntegralEntity = new IntegralMallEntity();
    /**
     * Passed to IntegralMallAdapter in initView and, after that, only cleared and refilled by
     * getIntegralGoods, never reassigned.
     */
    private List<IntegralMallGoodsEntity> mIntegralGoods = new ArrayList<>();
    private BlankView mBlankView;
    private LinearLayout mLoadLayout;
    private PBAPtrFrameLayout mPtrFrame;
    /**
     * Assigned in initView from the list header; the lifecycle methods below check it for null
     * before use.
     */
    private IBannerHeaderView mBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_mall);
        // initView has to run before getIntegralGoods, because the response callbacks touch the
        // adapter, banner, loading layout and refresh frame that it creates.
        initView();
        getIntegralGoods();
        setListener();
    }

    /**
     * Blank-view taps and pull-to-refresh both re-issue the goods request, and that request's
     * callbacks end the refresh by calling refreshComplete.
     */
    private void setListener() {
        mBlankView.setOnActionClickListener(mBlankListener);
        mBlankView.setOnBtnClickListener(mBlankListener);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getIntegralGoods();
            }
        });
    }

    /**
     * 获取积分商品列表
     */
    private void getIntegralGoods() {
        // The request is tagged and the same tag is registered with addVolleyTag. On a non-empty
        // body the whole response is parsed into mIntegralEntity, the goods list is replaced and
        // the banner gets the new banner data; an empty body leaves the previous goods in place.
        VolleyManager.getInstance().getSimple("http://app.api.example/api/point/index/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Callbacks can arrive after the activity has started finishing, and in that case
                // the views are left untouched.
                if (!isFinishing()) {
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        Gson gson = new Gson();
                        //解析积分
                        mIntegralEntity = gson.fromJson(response, IntegralMallEntity.class);
                        //添加商品
                        mIntegralGoods.clear();
                        mIntegralGoods.addAll(mIntegralEntity.getGoods());
                        mIntegralMallAdapter.notifyDataSetChanged();
                        mBannerView.notifyDataSetChanged(mIntegralEntity.getBanner());
                    }

                    // This also runs for an empty response, so an empty reply hides the blank view
                    // and leaves the previous grid showing.
                    mLoadLayout.setVisibility(View.GONE);
                    mBlankView.setVisibility(View.GONE);
                    mPtrFrame.refreshComplete();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (!isFinishing()) {
                    // On error the loading layout gives way to the blank view, whose button and
                    // action both retry through mBlankListener.
                    mPtrFrame.refreshComplete();
                    mLoadLayout.setVisibility(View.GONE);
                    mBlankView.setVisibility(View.VISIBLE);
                }
            }
        }, "IntegralMallActivity_getIntegralGoods");
        addVolleyTag("IntegralMallActivity_getIntegralGoods");
    }

    /**
     * The goods adapter is wrapped in a header/footer adapter, with the inflated header added
     * first. The header is therefore adapter position 0 and goods start at position 1, which the
     * span lookup and the spacing decoration both depend on.
     */
    private void initView() {
        initToolbar(getResources().getString(R.string.integral_mall));
        mBlankView = (BlankView) findViewById(R.id.bv_beaty);
        mBlankView.setImageResource(R.drawable.blank_share_content);
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadLayout.setVisibility(View.VISIBLE);
        mPtrFrame = (PBAPtrFrameLayout) findViewById(R.id.pba_ptr_frame);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_integral_mall);
        recycleviewSetManager();

        HeaderAndFooterRecyclerViewAdapter headerAndFooterAdapter = new HeaderAndFooterRecyclerViewAdapter();
        //数据填充
        mIntegralMallAdapter = new IntegralMallAdapter(this, mIntegralGoods);
        //头部视图填充
        View header = LayoutInflater.from(IntegralMallActivity.this).inflate(R.layout.
                header_integrall_mall, null);
        headerAndFooterAdapter.addHeaderView(header);
        headerAndFooterAdapter.setAdapter(mIntegralMallAdapter);
        // Header children are found through header rather than the activity, because the header is
        // inflated with a null parent and lives inside the list.
        mCredits = (TextView) header.findViewById(R.id.tv_integral);
        header.findViewById(R.id.ll_integral_exchange).setOnClickListener(this);
        header.findViewById(R.id.ll_integral_num).setOnClickListener(this);
        mBannerView = (IBannerHeaderView) header.findViewById(R.id.banner);
        mBannerView.setFrom(5);
        //绑定数据
        mRecyclerView.setAdapter(headerAndFooterAdapter);

        // 获取自己的积分
        Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        // The "mine" entry in the application object map serves as a shared profile cache: when it
        // is present its integral is shown at once, otherwise getMineInfo fetches and stores it.
        if (mine == null) {
            getMineInfo();
        } else {
            mCredits.setText(mine.getIntegral() + "");
        }
    }

    /**
     * The grid has two columns. The header at position 0 spans both columns and every other
     * position spans one.
     */
    private void recycleviewSetManager() {
        //设置grid布局管理器
        GridLayoutManager gridManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridManager);
        //设置头部宽占满一行
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: position 0 returns 2, so the header fills a row; positions 1 and 2
                // return 1 each and share the next row.
                return position == 0 ? 2 : 1;
            }
        });
        //设置item装饰
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // The pixel sizes are computed once, when the decoration is created: 10 dp at the
            // outer edges and 3 dp beside the inner edge of each column.
            private int outerSpacing = ViewUtil.dpToPx(getApplication(), 10);
            private int innerSpacing = ViewUtil.dpToPx(getApplication(), 3);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Because the header holds position 0, odd positions fall in the left column and
                // even positions in the right. Example: position 1 gets 10 dp left and 3 dp right,
                // position 2 gets 3 dp left and 10 dp right, which leaves a 6 dp gap between the
                // columns. The header gets no offsets.
                int itemPosition = parent.getChildAdapterPosition(view);
                if (itemPosition != 0) {
                    //头部不设置
                    if (itemPosition % 2 != 0) {
                        //左列
                        outRect.left = outerSpacing;
                        outRect.right = innerSpacing;
                    } else {
                        //右列
                        outRect.left = innerSpacing;
                        outRect.right = outerSpacing;
                    }
                }
            }
        });
        mRecyclerView.addItemDecoration(new DividerItemDecoration2(this, LinearLayoutManager.VERTICAL));
    }

    /**
     * 获取个人信息
     */
    private void getMineInfo() {
        // The parsed Mine is stored under "mine" so that initView finds it on a later visit and
        // skips this request. Its integral is shown in the header, and on error the balance reads
        // "--".
        VolleyManager.getInstance().getSimple("http://app.api.example/api/my/info/v/2/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isFinishing()) {
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        Mine mine = new Gson().fromJson(response, Mine.class);
                        UIApplication.getInstance().getObjMap().put("mine", mine);
                        mCredits.setText(mine.getIntegral() + "");
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (!isFinishing()) {
                    mCredits.setText("--");
                }
            }
        }, "IntegralMallActivity_getMineInfo");
        addVolleyTag("IntegralMallActivity_getMineInfo");
    }

    @Override
    public void onClick(View view) {
        // Only the two header rows registered in initView are handled; any other id falls through
        // to default and does nothing.
        switch (view.getId()){
            case R.id.ll_integral_num:
                jumpActivity(IntegralActivity_.class);
                break;
            case R.id.ll_integral_exchange:
                jumpActivity(IntegralExchangeRecordActivity.class);
                break;

            default:break;
        }
    }

    public void jumpActivity(Class<?> cls) {
        Intent intent = new Intent(IntegralMallActivity.this, cls);
        startActivity(intent);
    }

    /**
     * Both the blank view's button and its action re-run the goods request.
     */
    private View.OnClickListener mBlankListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getIntegralGoods();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBannerView != null) {
            // Releases the banner when the activity is destroyed.
            mBannerView.recycle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBannerView != null) {
            // The banner auto-scrolls only between onResume and onPause.
            mBannerView.setAutoScroll(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBannerView != null) {
            mBannerView.setAutoScroll(false);
        }
    }
}
