/*
 * Shows try-center goods as RecyclerView cards with picture, name, status, try count and apply
 * count, and opens TryCenterDetailActivity with the item's try id when a card is tapped.
 * Presenters feed pages through updateItems, which replaces the list for type -1 or -2 and appends
 * for any other type; addItem and findItemById work on the same backing list. Each ViewHolder
 * sizes its image to the screen width at a 640:300 ratio.
 */
package com.android.pba.module.trycenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.TryGoodsEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.SpanUtil;

import java.util.ArrayList;
import java.util.List;

public class TryGoodsAdapter extends RecyclerView.Adapter<TryGoodsAdapter.ViewHolder> {
    /**
     * Backing list read by getItemCount and onBindViewHolder; every change is followed by a notify
     * call so the view stays in step.
     */
    private List<TryGoodsEntity> items = new ArrayList<>();
    private Context context;

    public TryGoodsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_try_center_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TryGoodsEntity entity = items.get(position);
        // A null entry skips all binding, so a recycled holder keeps whatever it showed before.
        if (entity != null) {
            ImageLoader.getInstance().displayImage(this.context, entity.getGoods_picture(),  holder.goodsImage);
            holder.goodsName.setText(entity.getGoods_name() == null ? context.getString(R.string.unknown) : entity.getGoods_name());
            // Status 1 maps to ongoing, 2 to ended, any other number to unknown.
            switch (Integer.valueOf(entity.getStatus())) {
                case 1:
                    holder.statusText.setText(context.getString(R.string.in_ongoing));
                    break;
                case 2:
                    holder.statusText.setText(context.getString(R.string.already_end));
                    break;
                default:
                    holder.statusText.setText(context.getString(R.string.unknown));
                    break;
            }
            holder.tryNumText.setText(String.format(context.getString(R.string.try_num), entity.getTry_num()));

            holder.integralText.setText(String.format(context.getString(R.string.apply_num), entity.getApply_num()));
            // Reformats the apply-count text so characters from index 5 to its end are red,
            // leaving the first five in the default color.
            holder.integralText.setText(SpanUtil.createColoredText(holder.integralText.getText().toString(), context.getResources().getColor(R.color.pba_color_red), 5, holder.integralText.getText().length()));

            // 整块区域
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳到试吃中心详情
                    String tryId = entity.getTry_id();
                    Intent intent = new Intent(context, TryCenterDetailActivity.class);
                    intent.putExtra("tryId", tryId);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateItems(int type, List<TryGoodsEntity> data) {
        // A null or empty page changes nothing, so an empty refresh keeps the old items on screen.
        if (data != null && !data.isEmpty()) {
            if (type == -1 || type == -2) {
                items.clear();
                items.addAll(data);
                notifyDataSetChanged();
            } else {
                // Appending case: with 20 items and a page of 10, rows 20 to 29 are reported
                // inserted.
                int start = getItemCount();
                items.addAll(data);
                notifyItemRangeInserted(start, data.size());
            }
        }
    }

    /**
     * Returns the first item whose try id equals id, or null when none matches.
     */
    public TryGoodsEntity findItemById(String id) {
        for (TryGoodsEntity entity : items) {
            if (entity.getTry_id().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    public void addItem(TryGoodsEntity item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
    	int screenWidth = UIApplication.ScreenWidth;
        /**
         * Height keeps a 640:300 ratio to the width; for a 1080 px screen, 1080 * 300 / 640 = 506
         * after integer division.
         */
        int imageHeight = screenWidth * 300 / 640;
        private final ImageView goodsImage;
        private final TextView goodsName;
        private final TextView statusText;
        private final TextView tryNumText;
        private final TextView integralText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.goodsImage = (ImageView) itemView.findViewById(R.id.iv_try_goods_img);
            this.goodsName = (TextView) itemView.findViewById(R.id.tv_try_goods_name);
            this.statusText = (TextView) itemView.findViewById(R.id.tv_try_goods_status);
            this.tryNumText = (TextView) itemView.findViewById(R.id.tv_try_num);
            this.integralText = (TextView) itemView.findViewById(R.id.tv_try_integral);
            // 图片
            ViewGroup.LayoutParams params = goodsImage.getLayoutParams();
            params.width = screenWidth;
            params.height = imageHeight;
            goodsImage.setLayoutParams(params);
        }
    }
}
