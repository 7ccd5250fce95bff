/*
 * Shows recommended goods as image tiles whose heights follow each image's reported aspect ratio.
 * Tapping a tile opens the product page for its goods id.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.HomeNewCommendGoods;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class NewRecommendGoodsAdapter extends RecyclerView.Adapter<NewRecommendGoodsAdapter.GoodsImageViewHolder>{
    private List<HomeNewCommendGoods> goods;
    private Context context;

    public NewRecommendGoodsAdapter(Context context, List<HomeNewCommendGoods> items) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.goods = items == null ? new ArrayList<HomeNewCommendGoods>() : items;
    }

    @Override
    public GoodsImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_new_recomend_goods, viewGroup, false);
        return new GoodsImageViewHolder(item);
    }

    @Override
    public void onBindViewHolder(GoodsImageViewHolder holder, int position) {
        final HomeNewCommendGoods item = goods.get(position);
        String width = item.getWidth();
        String height = item.getHeight();
        ViewGroup.LayoutParams lp = holder.goodsImage.getLayoutParams();
        // If either dimension is missing, the height falls back to WRAP_CONTENT.
        if (TextUtils.isEmpty(height) || TextUtils.isEmpty(width)){
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else {
            // Tile width is half the screen minus 1dp, and the height scales it by height/width.
            // With a 1080px screen and 1dp = 3px the width is 537, so a 400x600 image gets
            // 537*600/400 = 805. Non-numeric text makes parseInt throw, and a width of "0" throws
            // ArithmeticException.
            int tempWidth = UIApplication.ScreenWidth / 2 - ViewUtil.dpToPx(context, 1.0F);
            lp.height = tempWidth * Integer.parseInt(height) / Integer.parseInt(width);
        }
        // Reassigned on every bind because a recycled holder keeps the previous row's height.
        holder.goodsImage.setLayoutParams(lp);
        ImageLoader.getInstance().displayImage(context, item.getImg(), holder.goodsImage);
        holder.goodsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ProductInfoActivity.class);
                intent.putExtra("goods_id", item.getGoods_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    /**
     * Holds only the tile image; the click listener is set per bind so it captures that row's
     * item.
     */
    public static class GoodsImageViewHolder extends RecyclerView.ViewHolder{
        ImageView goodsImage;

        public GoodsImageViewHolder(View itemView) {
            super(itemView);
            goodsImage = (ImageView) itemView.findViewById(R.id.iv_goods_img);
        }
    }
}
