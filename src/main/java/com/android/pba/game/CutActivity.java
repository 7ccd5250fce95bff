/*
 * Shows a list of bargain goods with pull-to-refresh and automatic paging, under an optional
 * banner image and above an optional text footer, both inflated from the same config layout.
 * Start-up sends two config requests (type 1 for the banner, type 0 for the footer text) and the
 * first page request with type -1. Every goods reply comes back through doGetCutGoods, where the
 * type decides whether to replace the list, append a page or replace it after a refresh. The page
 * counter is shared by onLoadMore and onRefresh, and it is rolled back when a load-more fails.
 */
package com.android.pba.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.BaseActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.c.LogUtil;
import com.android.pba.c.ToastUtil;
import com.android.pba.entity.Advertiste;
import com.android.pba.entity.GoodsList;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class CutActivity extends BaseActivity implements ICutBase, LoadMoreListView.OnRefreshListener, LoadMoreListView.OnLoadListener
{
    private LoadMoreListView mListView;
    /**
     * Built over mGoods, which is only cleared and refilled in place, never replaced.
     */
    private CutAdapter adapter;

    //headerview
    private View mHeaderView;
    private LinearLayout mHeaderImageLayout;
    private LinearLayout mHeaderTextLayout;
    private ImageView mHeaderImageView;
    //footerview
    private View mFooterView;
    private TextView mFooterTextView;
    //bg
    private LinearLayout mLoadLayout;
    //page
    private int page = 1;

    //data
    private List<GoodsList> mGoods = new ArrayList<GoodsList>();

    private CutDao dao;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red);
        // initConfigView must run first, because initView adds the header and footer views it
        // inflates.
        initConfigView();
        initView();
        dao = new CutDao();
        dao.setCutBase(this);
        // The number passed with each config code comes back as the type in doGetConfigData: 1 for
        // the banner, 0 for the footer text.
        dao.doGetConfigData("220040", 1);
        dao.doGetConfigData("220020", 0);
        // Type -1 marks the first load, and page starts at 1.
        dao.doGetCutGoodList(page, -1);

    }

    private void initView()
    {
        findViewById(R.id.main).setBackgroundResource(R.color.white);
        findViewById(R.id.sure_text).setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.header_name);
        textView.setText("我要砍价");
        mListView = (LoadMoreListView) findViewById(R.id.red_lv);
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setCanRefresh(true);
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);
        // The header is added before setAdapter and the footer after; both come from config_layout
        // but use different child views.
        mListView.addHeaderView(mHeaderView);
        adapter = new CutAdapter(CutActivity.this, mGoods);
        mListView.setAdapter(adapter);
        mListView.addFooterView(mFooterView);
    }

    private void initConfigView()
    {
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.config_layout, null);
        mHeaderImageLayout = (LinearLayout) mHeaderView.findViewById(R.id.image_layout_header);
        mHeaderTextLayout = (LinearLayout) mHeaderView.findViewById(R.id.text_layout_footer);
        mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.cut_header_image);
        // The header shows only its image part; the second inflation below is a separate instance
        // used only for its text view.
        mHeaderImageLayout.setVisibility(View.VISIBLE);
        mHeaderTextLayout.setVisibility(View.GONE);
        mFooterView = LayoutInflater.from(this).inflate(R.layout.config_layout, null);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.type_content);
    }

    @Override
    public void doGetCutGoods(int type, List<GoodsList> list, VolleyError error)
    {
        mLoadLayout.setVisibility(View.GONE);
        // Fewer than 10 items is taken as the last page, so paging stops and the footer is
        // dropped; a null list takes the else branch and keeps paging on.
        if (list != null && list.size() < 10)
        {
            mListView.setCanLoadMore(false);
            mListView.setAutoLoadMore(false);
            mListView.removeFooterView();
        }
        else
        {
            mListView.setCanLoadMore(true);
            mListView.setAutoLoadMore(true);
        }
        // Type -1 clears old items and fills from the first page, 0 appends a page, and 1 replaces
        // everything after a refresh; in 0 and 1 an empty list with no error leaves the data
        // unchanged.
        switch (type)
        {
            case -1:
                mGoods.clear();
                if (error == null && !list.isEmpty())
                {
                    mGoods.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 0:
                mListView.onLoadMoreComplete();
                if (error == null && !list.isEmpty())
                {
                    mGoods.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                else if (error != null)
                {
                    // Rolls back the increment from onLoadMore, so after page 2 fails the next
                    // load asks for page 2 again.
                    page--;
                    ToastUtil.show(TextUtils.isEmpty(error.getErrMsg()) ? "您得网络不给力" : error.getErrMsg());
                }
                break;
            case 1:
                mListView.onRefreshComplete();
                if (error == null && !list.isEmpty())
                {
                    mGoods.clear();
                    mGoods.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                else if (error != null)
                {
                    ToastUtil.show(TextUtils.isEmpty(error.getErrMsg()) ? "您得网络不给力" : error.getErrMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void doGetConfigData(int type, Advertiste advertiste, VolleyError error)
    {
        LogUtil.info(TAG, "--- 回调成功 ---");
        switch (type)
        {
            case 0:
                // Type 0 is the footer text; when there is no content, the footer is removed from
                // the list.
                if (error == null && advertiste != null && !TextUtils.isEmpty(advertiste.getContent()))
                {
                    mFooterTextView.setText(advertiste.getContent());
                }
                else
                {
                    mListView.removeFooterView(mFooterView);
                }
                break;
            case 1:
                if (error == null && advertiste != null && !TextUtils.isEmpty(advertiste.getImage_url()))
                {
                    int width = advertiste.getWidth();
                    int height = advertiste.getHeight();
                    // Scales the banner to screen width while keeping its aspect ratio,
                    // multiplying before the integer division: a 750 by 300 image on a 1080-wide
                    // screen gets 300 * 1080 / 750 = 432. A width of 0 throws ArithmeticException.
                    int mHeight = height * UIApplication.ScreenWidth / width;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderImageView.getLayoutParams();
                    params.height = mHeight;
                    mHeaderImageView.setLayoutParams(params);
                    ImageLoader.getInstance().display(CutActivity.this, advertiste.getImage_url(), mHeaderImageView);
                }
                else
                {
                    // With no usable banner, the whole header is removed.
                    mListView.removeHeaderView(mHeaderView);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore()
    {
        // page is incremented before the request, and doGetCutGoods decrements it if the request
        // fails.
        page ++;
        dao.doGetCutGoodList(page, 0);
    }

    @Override
    public void onRefresh()
    {
        // A refresh restarts from page 1; type 1 makes doGetCutGoods replace the list only when
        // the reply is non-empty.
        page = 1;
        dao.doGetCutGoodList(page, 1);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        System.gc();
    }
}
