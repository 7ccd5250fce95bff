/*
 * Binds a list of ShopRecommmedEntity items to rows that show a product picture, name, short
 * description and a price prefixed with "￥". Tapping a row opens ProductInfoActivity for that
 * goods id and logs an analytics event. getView inflates the row layout only when no recycled view
 * is given. It keeps the four child views in a ShopLoveViewHolder stored as the row's tag, so
 * later calls only rebind data. The list is kept by reference, so callers who change it must call
 * notifyDataSetChanged themselves.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.entity.ShopRecommmedEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ShopLoveAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShopRecommmedEntity> mList;

    public ShopLoveAdapter(Context mContext, List<ShopRecommmedEntity> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list simply yields no rows.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopLoveViewHolder holder;
        // A null convertView means no recycled row: inflate and cache the lookups in a holder.
        // Otherwise reuse the holder set as the tag in this branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_shop_love, null);
            holder = new ShopLoveViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.info = (TextView) convertView.findViewById(R.id.txt_info);
            holder.price = (TextView) convertView.findViewById(R.id.txt_price);
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            convertView.setTag(holder);
        } else {
            holder = (ShopLoveViewHolder) convertView.getTag();
        }

        // The entity is final so the click listener below can capture it. A new listener is set on
        // each bind, so a recycled row always opens the goods it currently shows.
        final ShopRecommmedEntity entity = mList.get(position);
        ImageLoader.getInstance().displayImage(mContext, entity.getList_picture(), holder.icon);
        holder.name.setText(entity.getGoods_name());
        holder.info.setText(entity.getSimple_desc());
        // String concatenation, so a shop price of "99" is shown as "￥99".
        holder.price.setText("￥" + entity.getShop_price());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductInfoActivity.class);
                String goods_id = entity.getGoods_id();
                intent.putExtra("goods_id", goods_id);
                mContext.startActivity(intent);
                // The event name carries the goods id; for id "12" it is "shop_love_goods_12".
                MobclickAgent.onEvent(mContext, "shop_love_goods_" + goods_id);
            }
        });

        return convertView;
    }


    /**
     * Static, so holders keep no reference to the adapter; its fields are filled once when the row
     * is inflated.
     */
    static class ShopLoveViewHolder {
        private ImageView icon;
        private TextView info;
        private TextView name;
        private TextView price;

    }
}
