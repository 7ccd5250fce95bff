/*
 * Renders a shop tag list in two row forms chosen by item type. Type 12 is a section header with a
 * name, an English name and a top divider hidden on the first row. Every other type is a tag cell
 * with a name and a remotely loaded icon. Tag cells open ShopTagDetailActivity with a shop tag
 * from the list, and their click listener is attached once in the holder constructor rather than
 * on each bind.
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
import com.android.pba.image.ImageLoader;

import java.util.List;

/**
 * @Description: 商店分类
 */
public class ShopTagAdapter extends RecyclerView.Adapter<ShopTagAdapter.ShopClassificationViewHolder> {
    private Context context;
    private List<ShopClassificationEntity> items;

    public ShopTagAdapter(Context context, List<ShopClassificationEntity> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public ShopClassificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        // Every type other than 12 inflates the tag cell layout, including type 0 for out-of-range
        // positions.
        if (viewType == 12) {
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_shop_tag_type, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_shop_classification_frist, viewGroup, false);
        }
        return new ShopClassificationViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(ShopClassificationViewHolder holder, int position) {
        if (items.size() <= 0 || position >= items.size())
            return;

        int viewType = getItemViewType(position);
        ShopClassificationEntity entity = items.get(position);
        if (viewType == 12) {
            holder.typeName.setVisibility(View.VISIBLE);
            String name = entity.getName();
            holder.typeName.setText(name);
            holder.typeNameEn.setText(entity.getTagNameEn());
            // The divider is hidden only at position 0, so the first header sits flush at the top.
            // It is set on every bind because holders are recycled.
            if (position == 0) {
                holder.lineTop.setVisibility(View.GONE);
            } else {
                holder.lineTop.setVisibility(View.VISIBLE);
            }
        } else {
            // A tag row without a shop tag returns early, leaving whatever name and icon the
            // recycled holder showed before.
            if (entity.getShopTagEntity() == null) return;

            String tagName = entity.getShopTagEntity().getName();
            holder.tagName.setText(tagName);

            // Loads the icon from the tag's remote address into the cell image through the shared
            // ImageLoader.
            ImageLoader.getInstance().displayImage(context, entity.getShopTagEntity().getIcon(),
                    holder.tagImage);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (items.size() <= 0 || position >= items.size()) return 0;

        ShopClassificationEntity entity = items.get(position);
        // Type 12 stays 12 and any other type maps to 3, so the holder always binds the tag cell
        // views for non-header rows.
        if (entity.getItemType() == 12) {
            viewType = 12;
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
     * An inner class rather than static, so its click listener can read the adapter's items and
     * context.
     */
    public class ShopClassificationViewHolder extends RecyclerView.ViewHolder {
        TextView typeName;
        TextView typeNameEn;
        View lineTop;
        ImageView tagImage;
        TextView tagName;

        public ShopClassificationViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 12) {
                typeName = (TextView) itemView.findViewById(R.id.tv_type_shop_tag);
                typeNameEn = (TextView) itemView.findViewById(R.id.tv_type_shop_tag_en);
                lineTop = itemView.findViewById(R.id.line_top);

            } else if (viewType == 3) {

                tagImage = (ImageView) itemView.findViewById(R.id.iv_shop_tag);
                tagName = (TextView) itemView.findViewById(R.id.tv_shop_tag);

                // Attached once per holder, the listener looks up the list entry from
                // getAdapterPosition() at click time, so it follows the holder across rebinds.
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intoDetail = new Intent(context, ShopTagDetailActivity.class);
                        intoDetail.putExtra("shopTag", items.get(getAdapterPosition() - 1).getShopTagEntity());
                        context.startActivity(intoDetail);
                        ((FragmentActivity) context).overridePendingTransition(0,0);
                    }
                });

            }
        }
    }
}
