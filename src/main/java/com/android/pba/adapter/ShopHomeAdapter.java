/*
 * Shows shop goods grouped into sections, one row per group, each row a LineGridView filled by a
 * GoodsDetailAdapter with that group's goods. It also serves sticky headers through
 * StickyRecyclerHeadersAdapter. Row count is the group count plus one, with the grid hidden on the
 * extra last row. The header at position p takes its name and icon from group p-1, so position 0
 * has no header and each header id is its position. Holders are marked not recyclable, so each
 * holder keeps its own grid adapter, which later binds refill.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.GoodListEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.LineGridView;
import com.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public class ShopHomeAdapter extends RecyclerView.Adapter implements StickyRecyclerHeadersAdapter {
    private Context context;
    /**
     * Public and read directly by every count, bind and header method, so its size sets the row
     * count and header range.
     */
    public List<GoodListEntity> goodList;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindGoodsGrid((GoodsGridViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createGridViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindTagHeader((TagHeaderViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return createTagHeaderViewHolder(viewGroup);
    }


    public ShopHomeAdapter(Context cx, List<GoodListEntity> goodList) {
        this.context = cx;
        this.goodList = goodList;
    }


    public GoodsGridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shop_home_goods, parent, false);
        GoodsGridViewHolder viewHolder = new GoodsGridViewHolder(view);
        // Marked not recyclable so RecyclerView does not reuse this holder for another position
        // and creates new holders instead.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    public void bindGoodsGrid(GoodsGridViewHolder holder, int position) {
        // the extra last position holds no goods
        if (position == goodList.size()) {
            // With 4 groups the count is 5 and position 4 only hides its grid; positions 0 to 3
            // show groups 0 to 3.
            holder.gridView.setVisibility(View.GONE);
        } else {
            holder.gridView.setVisibility(View.VISIBLE);
            GoodListEntity goodListEntity = goodList.get(position);
            // The first group's grid uses 3 columns and every later group uses 2; the count is set
            // on each bind because a holder can be bound again.
            if (position == 0) {
                holder.gridView.setNumColumns(3);
            } else {
                holder.gridView.setNumColumns(2);
            }

            // The first bind creates the grid adapter. Later binds cast the existing adapter to
            // GoodsDetailAdapter, swap in this group's list and call notifyDataSetChanged.
            if (holder.gridView.getAdapter() == null) {
                GoodsDetailAdapter goodsDetailAdapter = new GoodsDetailAdapter(context, goodList.get(position).getGoodslist());
                holder.gridView.setAdapter(goodsDetailAdapter);
            } else {
                GoodsDetailAdapter goodsDetailAdapter = (GoodsDetailAdapter) holder.gridView.getAdapter();
                goodsDetailAdapter.setmGoodsDetails(goodListEntity.getGoodslist());
                goodsDetailAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public long getHeaderId(int position) {
        // -1 is returned for position 0 and for positions past the group count.
        long header = -1;
        if (position != 0 && position <= goodList.size()) {
            GoodListEntity goodListEntity = goodList.get(position - 1);
            String name = goodListEntity.getName();
            // The id is the position, so every group gets its own header id, whatever its name.
            header = position;
        }
        // With 4 groups, positions 1 to 4 return header ids 1 to 4 and position 0 returns -1.
        return header;
    }

    public TagHeaderViewHolder createTagHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.include_item_shop_tag_type, parent, false);
        TagHeaderViewHolder holder = new TagHeaderViewHolder(view);
        return holder;
    }

    public void bindTagHeader(TagHeaderViewHolder holder, int position) {
        // Same bounds as getHeaderId; for position 0, or one past the range, the header holder is
        // left unchanged.
        if (position != 0 && position <= goodList.size()) {
            GoodListEntity goodListEntity = goodList.get(position - 1);
            String name = goodListEntity.getName();
            holder.title.setText(name);

            String icon = goodListEntity.getIcon();
            // A non-empty icon URL from the group is preferred. Otherwise the icon is picked by
            // exact name match, and unmatched names get the makeup icon. This branch calls equals
            // on the name, so it must be non-null.
            if (!TextUtils.isEmpty(icon)) {
                ImageLoader.getInstance().displayImage(context, icon, holder.icon);
            } else {
                if (name.equals("明星产品")) {
                    holder.icon.setImageResource(R.drawable.icon_shop_star);
                } else if (name.equals("新品上架")) {
                    holder.icon.setImageResource(R.drawable.icon_shop_new);
                } else if (name.equals("热门彩妆")) {
                    holder.icon.setImageResource(R.drawable.icon_shop_makeup);
                } else if (name.equals("热门护肤")) {
                    holder.icon.setImageResource(R.drawable.icon_shop_skin);
                } else if (name.equals("香水洗护")) {
                    holder.icon.setImageResource(R.drawable.icon_shop_perfume);
                } else if (name.equals("工具仪器")) {
                    holder.icon.setImageResource(R.drawable.icon_shop_tool);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_shop_makeup);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows, with no trailing row; n groups give n + 1.
        return goodList.size() == 0 ? 0 : goodList.size() + 1;
    }

    /**
     * Holds the one grid per row; its adapter is created on first bind and reused by later binds.
     */
    static class GoodsGridViewHolder extends RecyclerView.ViewHolder {
        LineGridView gridView;

        public GoodsGridViewHolder(View view) {
            super(view);
            gridView = (LineGridView) view.findViewById(R.id.gv_shop_tag);

        }
    }

    /**
     * Header row views for the group title and icon.
     */
    static class TagHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public TagHeaderViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_type_shop_tag);
            icon = (ImageView) view.findViewById(R.id.iv_shop_tag_img);
        }


    }

}
