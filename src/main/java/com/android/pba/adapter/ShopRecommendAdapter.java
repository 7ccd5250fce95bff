/*
 * Shows ShopRecommmedEntity items as picture-only tiles whose size is computed from the screen
 * width, and opens ProductInfoActivity with the goods_id when a tile is tapped. Every tile is half
 * the screen wide. The first tile is as tall as it is wide plus half a dp, and the rest are half
 * as tall as wide. The icon is looked up through ViewFinder.findViewCached on every bind instead
 * of through a view holder.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.ShopRecommmedEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.ImageView;
import com.android.pba.util.ViewFinder;

import java.util.List;

public class ShopRecommendAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShopRecommmedEntity> mRecommmedEntities;

    public ShopRecommendAdapter(Context mContext, List<ShopRecommmedEntity> mRecommmedEntities) {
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
        // Inflate only when the list has no recycled view to offer.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_shop_recommend, null);
        }
        ImageView icon = (ImageView) ViewFinder.findViewCached(convertView, R.id.icon);
        final ShopRecommmedEntity entity = mRecommmedEntities.get(position);
        int radio = 2; //图片宽高比例
        // Integer division: with ScreenWidth 1080, width is 540 and height is 540 / 2 = 270. An
        // odd width such as 1081 also gives 540.
        int width = UIApplication.ScreenWidth / 2;
        int height = width / radio;
        int padding = 0;
        // the first item is as tall as it is wide, plus a thin divider
        if (position == 0) {
            height = width + ViewUtil.dpToPx(mContext, 0.5f) + padding;
        }
        // The cast requires the icon's parent in the row layout to be a LinearLayout. The size is
        // reset on every bind because a row recycled from position 0 would otherwise keep its
        // taller height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
        params.width = width;
        params.height = height;
        icon.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(mContext, entity.getList_picture(), icon);
        // The listener is replaced on each bind so it captures the entity now shown in this
        // recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductInfoActivity.class);
                intent.putExtra("goods_id", entity.getGoods_id());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
