/*
 * Renders a classification list whose entity item type picks one of three row forms. Type 12 is a
 * header with icon and name, type 4 is a first-level tag with a bundled icon, and any other type
 * is a second-level tag name. Type 4 and type 3 rows open ShopTagDetailActivity with the entity's
 * shop tag and switch off the transition, which casts the context to FragmentActivity.
 * getItemViewType, onCreateViewHolder and ShopTagViewHolder must agree on the type numbers, since
 * each holder fetches only its own views.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShopTagDetailActivity;
import com.android.pba.entity.ShopClassificationEntity;

import java.util.List;

/**
 * @Description: 商品分类
 */
public class ShopClassificationAdapter extends RecyclerView.Adapter<ShopClassificationAdapter.ShopTagViewHolder> {
    private Context context;
    private List<ShopClassificationEntity> items;

    public ShopClassificationAdapter(Context context, List<ShopClassificationEntity> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public ShopTagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = null;
        // Only types 12, 4 and 3 get a layout. getItemViewType returns 0 only for positions
        // outside the list, and getItemCount excludes those.
        if (viewType == 12) {
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_shop_class_tag_type, viewGroup, false);
        } else if (viewType == 4) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_shop_classification_frist_new, viewGroup, false);
        } else if (viewType == 3) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_shop_classification_second, viewGroup, false);
        }
        return new ShopTagViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(ShopTagViewHolder holder, int position) {
        // Positions outside the list are left unbound.
        if (items.size() <= 0 || position >= items.size())
            return;

        int viewType = getItemViewType(position);
        final ShopClassificationEntity entity = items.get(position);
        if (viewType == 12) {
            holder.typeName.setVisibility(View.VISIBLE);
            holder.typeImage.setVisibility(View.VISIBLE);
            // The name selects the header icon, and any name matching no branch gets
            // icon_hot_shop. A null name throws NullPointerException at equals.
            String name = entity.getName();
            if (name.equals("")) {
                holder.typeImage.setImageResource(R.drawable.icon_hot_shop);
            } else if (name.equals("")) {
                holder.typeImage.setImageResource(R.drawable.icon_shop_brank);
            } else if (name.equals("")) {
                holder.typeImage.setImageResource(R.drawable.icon_shop_effect);
            } else {
                holder.typeImage.setImageResource(R.drawable.icon_hot_shop);
            }
            holder.typeName.setText(name);
        } else if (viewType == 4) {
            // First-level rows read the nested shop tag, so a null shop tag throws
            // NullPointerException here.
            String tagName = entity.getShopTagEntity().getName();
            holder.tagName.setText(tagName);
            // The tag name picks a bundled drawable, and unmatched names fall back to
            // product_makeup.
            if (tagName.equals("")) {
                holder.tagImage.setImageResource(R.drawable.product_makeup);
            } else if (tagName.equals("")) {
                holder.tagImage.setImageResource(R.drawable.product_skin);
            } else if (tagName.equals("")) {
                holder.tagImage.setImageResource(R.drawable.product_perfume);
            } else if (tagName.equals("")) {
                holder.tagImage.setImageResource(R.drawable.product_food);
            } else if (tagName.equals("")) {
                holder.tagImage.setImageResource(R.drawable.product_tool);
            } else if (tagName.equals("")) {
                holder.tagImage.setImageResource(R.drawable.product_mask);
            } else {
                holder.tagImage.setImageResource(R.drawable.product_makeup);
            }

            // Set on each bind so the listener captures this row's entity rather than one from a
            // recycled row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intoDetail = new Intent(context, ShopTagDetailActivity.class);
                    intoDetail.putExtra("shopTag", entity.getShopTagEntity());
                    context.startActivity(intoDetail);
                    ((FragmentActivity) context).overridePendingTransition(0,0);
                }
            });


        } else if (viewType == 3) {
            // Shown on each bind because the holder may come from a recycled row.
            holder.classNameView.setVisibility(View.VISIBLE);
            holder.classNameView.setText(entity.getShopTagEntity().getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intoDetail = new Intent(context, ShopTagDetailActivity.class);
                    intoDetail.putExtra("shopTag", entity.getShopTagEntity());
                    context.startActivity(intoDetail);
                    ((FragmentActivity) context).overridePendingTransition(0,0);
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        if (items.size() <= 0 || position >= items.size())
            return 0;
        ShopClassificationEntity entity = items.get(position);

        // Types 12 and 4 map to themselves and every other value maps to 3, so unknown item types
        // still render as second-level rows.
        if (entity.getItemType() == 12) {
            viewType = 12;
        } else if (entity.getItemType() == 4) {
            viewType = 4;
        } else {
            viewType = 3;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Fields are filled only for the holder's own view type; the others stay null.
     */
    static class ShopTagViewHolder extends RecyclerView.ViewHolder {
        ImageView typeImage;
        TextView typeName;
        TextView classNameView;
        ImageView tagImage;
        TextView tagName;

        public ShopTagViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 12) {
                typeName = (TextView) itemView.findViewById(R.id.tv_type_shop_tag);
                typeImage = (ImageView) itemView.findViewById(R.id.iv_shop_tag_img);

            } else if (viewType == 4) {

                tagImage = (ImageView) itemView.findViewById(R.id.iv_shop_tag);
                tagName = (TextView) itemView.findViewById(R.id.tv_shop_tag);
            } else if (viewType == 3) {
                classNameView = (TextView) itemView.findViewById(R.id.tv_classification_tag);
            }
        }
    }
}
