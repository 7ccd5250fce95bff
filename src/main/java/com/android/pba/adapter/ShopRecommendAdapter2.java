/*
 * Lays out FindEntity items as the same half-screen-wide picture tiles used by
 * ShopRecommendAdapter, loading each item's icon through ImageLoader.display. Clicks are not fixed
 * to one screen. setLink hands the item's link, type, name and refresh URL to
 * KeyboardUtil.handleLink, which decides where to go, then logs an analytics event. getView calls
 * setLink last on every bind, so the listener always matches the item being shown.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.FindEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.DensityUtils;
import com.android.pba.util.KeyboardUtil;
import com.android.pba.util.ViewFinder;
import com.android.pba.view.ImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ShopRecommendAdapter2 extends BaseAdapter {
    private Context mContext;
    private List<FindEntity> mRecommmedEntities;

    public ShopRecommendAdapter2(Context mContext, List<FindEntity> mRecommmedEntities) {
        this.mContext = mContext;
        this.mRecommmedEntities = mRecommmedEntities;
    }

    @Override
    public int getCount() {
        return mRecommmedEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecommmedEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_shop_recommend, null);
        }
        // The icon is looked up on each bind through ViewFinder.find; no view holder is kept.
        ImageView icon = (ImageView) ViewFinder.find(convertView, R.id.icon);
        final FindEntity entity = mRecommmedEntities.get(position);
        int radio = 2; //图片宽高比例
        // For ScreenWidth 720, width is 360 and other tiles get height 180. Position 0 gets 360
        // plus the pixel value of 0.5 dp.
        int width = UIApplication.ScreenWidth / 2;
        int height = width / radio;
        int padding = 0;
        // the first item is as tall as it is wide, plus a thin divider
        if (position == 0) {
            height = width + DensityUtils.dipToPx(mContext, 0.5f) + padding;
        }
        // The cast requires a LinearLayout parent. Width and height are set on every bind so a
        // recycled first row does not keep its taller size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
        params.width = width;
        params.height = height;
        icon.setLayoutParams(params);
        ImageLoader.getInstance().display(mContext, entity.getIcon(), icon);
        setLink(convertView, entity);
        return convertView;
    }

    /**
     * Protected so a subclass can change what a tap does. It replaces any listener left on a
     * recycled row.
     */
    protected void setLink(View convertView, final FindEntity entity) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = entity.getLink();
                int type = entity.getType();
                String title = entity.getName();
                String refresh_url = entity.getRefresh_url();
                KeyboardUtil.handleLink(mContext, link, type, title, refresh_url);
                // The event name joins type and link; type 3 with link "abc" gives
                // "shop_recommend_type_3_link_abc".
                MobclickAgent.onEvent(mContext, "shop_recommend_type_" + type + "_link_" + link);
            }
        });
    }
}
