/*
 * Lists bargain goods page by page under a configurable header image and above configurable footer
 * text. onCreate requests two config entries (type 1 for the header, type 0 for the footer) and
 * page 1 of goods with type -1, and doGetConfigData and doGetCutGoods route each response by that
 * type. The page counter is shared: load-more advances it before requesting and steps it back on
 * failure, and refresh resets it to 1. A result of fewer than 10 items is taken as the last page
 * and turns off load-more.
 */
package com.android.pba.module.cutmerchant;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.image.ImageLoader;
import com.android.pba.entity.Advertiste;
import com.android.pba.entity.GoodsList;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives CutDao's goods and config callbacks and the list's load-more and refresh events.
 */
public class CutActivity extends PBABaseActivity implements CutDataListener,
        LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

    private CutDao dao;
    private TextView mFooterTextView;
    private View mFooterView;
    private LoadMoreListView mListView;
    private View mHeaderView;
    private LinearLayout mHeaderImageLayout;
    private LinearLayout mHeaderTextLayout;
    private ImageView mHeaderImageView;
    private LinearLayout mLoadLayout;
    private CutAdapter adapter;
    /**
     * Shared with the adapter and changed in place, so each change is followed by
     * notifyDataSetChanged.
     */
    private List<GoodsList> mGoods;
    /**
     * Number of the page most recently requested; it starts at 1 for the first load.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red);

        mGoods = new ArrayList<GoodsList>();

        // 添加header,footer, 配置布局
        initConfigView();
        // 页面控件
        initView();
        dao = new CutDao(this);
        dao.setDataListener(this);
        // The type passed with each id comes back in doGetConfigData: 1 fills or drops the header
        // image, 0 fills or drops the footer text.
        dao.loadConfig("220040", 1);
        dao.loadConfig("220020", 0);
        // Type -1 marks the first load, which replaces the list.
        dao.loadCutGoods(page, -1);

    }

    private void initView() {
        findViewById(R.id.main)
                .setBackgroundResource(R.color.pba_color_white);
        findViewById(R.id.sure_text).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.header_name)).setText("我要砍价");
        mListView = (LoadMoreListView) findViewById(R.id.red_lv);
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setCanRefresh(true);
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);

        // The header sits above the goods and the footer below them.
        mListView.addHeaderView(mHeaderView);

        adapter = new CutAdapter(this, this.mGoods);
        mListView.setAdapter(adapter);

        mListView.addFooterView(mFooterView);

    }

    private void initConfigView() {
        // Header and footer inflate the same layout; the header shows only its image part, and the
        // footer uses only its text view.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.config_layout,
                null);
        // 头布局
        mHeaderImageLayout = (LinearLayout) mHeaderView
                .findViewById(R.id.image_layout_header);
        mHeaderTextLayout = (LinearLayout) mHeaderView
                .findViewById(R.id.text_layout_footer);

        mHeaderImageView = (ImageView) mHeaderView
                .findViewById(R.id.cut_header_image);

        // 顶部图片布局
        mHeaderImageLayout.setVisibility(View.VISIBLE);
        mHeaderTextLayout.setVisibility(View.GONE);

        mFooterView = LayoutInflater.from(this).inflate(R.layout.config_layout,
                null);
        mFooterTextView = (TextView) mFooterView
                .findViewById(R.id.type_content);

    }

    @Override
    public void doGetCutGoods(int type, List<GoodsList> result, VolleyError error) {
        mLoadLayout.setVisibility(View.GONE);

        // Fewer than 10 items ends paging; for example 7 items turns off load-more and removes the
        // footer. A null result, as on an error, leaves load-more on.
        if (result != null && result.size() < 10) {
            mListView.setCanLoadMore(false);
            mListView.setAutoLoadMore(false);
            mListView.removeFooterView();
        } else {
            mListView.setCanLoadMore(true);
            mListView.setAutoLoadMore(true);
        }
        switch (type) {

        case -1:

            // The first load clears the list even on error, leaving it empty.
            mGoods.clear();
            if (error == null) {
                if (!result.isEmpty()) {
                    mGoods.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }

            break;
        case 0:
            // 加载更多
            mListView.onLoadMoreComplete();
            if (error == null) {
                if (!result.isEmpty()) {
                    mGoods.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Undoes the step made in onLoadMore; if page 3 fails, page returns to 2 and the
                // next load-more asks for page 3 again.
                page--;
                ToastUtils
                        .showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您得网络不给力"
                                : error.getErrMsg());
            }

            break;
        case 1:
            // 下拉刷新

            mListView.onRefreshComplete();
            if (error == null) {
                if (!result.isEmpty()) {
                    // A refresh replaces the list only with a non-empty result; an empty or failed
                    // refresh keeps the items already shown.
                    mGoods.clear();
                    mGoods.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils
                        .showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您得网络不给力"
                                : error.getErrMsg());
            }
            break;

        }
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and a failed load steps it back.
        page++;
        dao.loadCutGoods(page, 0);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts paging, so the next load-more asks for page 2.
        page = 1;
        dao.loadCutGoods(page, 1);
    }

    @Override
    public void doGetConfigData(int type, Advertiste result, VolleyError error) {
        Logger.logDebug(TAG, "--- 回调成功 ---");
        switch (type) {
        case 1:
            if (error == null && result != null
                    && !TextUtils.isEmpty(result.getImage_url())) {
                // 头图片布局
                int realWidth = result.getWidth();
                int realHeight = result.getHeight();

                // 根据屏幕宽度, 轮播图片宽度, 轮播图片高度，计算出当前手机图片显示的高度
                int showImageHeight = (realHeight * UIApplication.ScreenWidth)
                        / realWidth;

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderImageView
                        .getLayoutParams();
                params.height = showImageHeight;
                mHeaderImageView.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(this,
                        result.getImage_url(), mHeaderImageView);

            } else {
                // With no usable image the whole header is removed.
                mListView.removeHeaderView(mHeaderView);
            }
            break;
        case 0:
            if (error == null && result != null
                    && !TextUtils.isEmpty(result.getContent())) {
                mFooterTextView.setText(result.getContent());
            } else {
                // With no usable content the footer is removed.
                mListView.removeFooterView(mFooterView);
            }
            break;
        }
    }

}
