/*
 * Shows recommended goods as cards with an image, a name and a price, sized so that three cards
 * fit across the screen width minus a 40 dp margin. setGoods replaces the adapter's own list and
 * redraws it. onCreateViewHolder sizes each card through createGoodsViewHolder, and
 * onBindViewHolder fills it through bindGoods. Tapping a card opens ProductInfoActivity with that
 * item's goods_id.
 */
package com.android.pba.module.pay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.GoodPriceEntity;
import com.android.pba.entity.HomeEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.util.Navigator;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 推荐商品适配器
 */
public class RecommendGoodsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The adapter owns this list. setGoods refills it instead of keeping the caller's list, so
     * later changes to that list are not seen here.
     */
    private List<HomeEntity.LoveGoodsEntity> goodsList = new ArrayList<>();

    public RecommendGoodsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGoodsViewHolder(parent, viewType);
    }

    public GoodsViewHolder createGoodsViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_goods, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            // The card gets a third of the width left after the 40 dp margin. For example, if
            // dpToPx gives 120 for 40, a 1080 wide screen yields (1080 - 120) / 3 = 320 px per
            // card.
            layoutParams.width = (UIApplication.ScreenWidth - ViewUtil.dpToPx(context, 40.0F)) / 3;
        } else {
            // When the inflated view has no layout params, new ones are built with the same width
            // and a wrap-content height.
            layoutParams = new ViewGroup.LayoutParams((UIApplication.ScreenWidth - ViewUtil.dpToPx(context, 40.0F)) / 3,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        view.setLayoutParams(layoutParams);
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGoods((GoodsViewHolder) holder, position);
    }

    public void bindGoods(GoodsViewHolder viewHolder, int position) {
        final HomeEntity.LoveGoodsEntity goods = goodsList.get(position);
        if (goods != null) {
            // The image URL is outside_view with a fixed suffix appended.
            ImageLoader.getInstance().displayImage(context, goods.getOutside_view() + "!240.240", viewHolder.goodsImage);
            viewHolder.goodsName.setText(goods.getGoods_name() == null ? "" : goods.getGoods_name());
            String goodsPrice ;
            // A promotion price, when present, is used instead of shop_price. Either way the yuan
            // sign is prefixed before SpanUtil styles the text.
            GoodPriceEntity promotion = goods.getPromotion();
            if (promotion != null) {
                goodsPrice = "¥" + promotion.getPrice();
            } else {
                goodsPrice = "¥" + goods.getShop_price();
            }
            viewHolder.goodsPrice.setText(goodsPrice);
            viewHolder.goodsPrice.setText(SpanUtil.styleDecimalPrice(goodsPrice));
            // The listener is set again on every bind, so a recycled card opens the goods it now
            // shows. goods is final so the click handler can capture it.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //进入商品详情
                    Navigator.startActivityWithExtras(context, ProductInfoActivity.class, "goods_id",
                            goods.getGoods_id());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        private final ImageView goodsImage;
        private final TextView goodsName;
        private final TextView goodsPrice;

        public GoodsViewHolder(View view) {
            super(view);
            goodsImage = (ImageView) view.findViewById(R.id.iv_goods_img);
            goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            goodsPrice = (TextView) view.findViewById(R.id.tv_goods_price);
        }
    }

    /**
     * goods must not be null, because ArrayList.addAll throws on null. notifyDataSetChanged
     * redraws every card.
     */
    public void setGoods(List<HomeEntity.LoveGoodsEntity> goods) {
        this.goodsList.clear();
        this.goodsList.addAll(goods);
        notifyDataSetChanged();
    }
}
