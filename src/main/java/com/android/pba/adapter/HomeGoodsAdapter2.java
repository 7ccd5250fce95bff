/*
 * Binds a list of MainGoodListBean to RecyclerView rows that all use one layout. Each row shows
 * the picture, name and short description. It then shows either a promotion row (title, promotion
 * price and a struck-through original price) or a plain styled price. A category heading appears
 * only on the first row of each run of equal category ids. onCreateViewHolder and onBindViewHolder
 * hand off to createGoodViewHolder and bindGoodViewHolder; getItemViewType gives 1 or 2 from
 * new_goods, but the same layout is inflated for both. Tapping a row opens ProductInfoActivity
 * with the goods id and description and sends an analytics event.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.GoodPriceEntity;
import com.android.pba.entity.MainGoodListBean;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.util.SpanUtil;

import java.util.List;

public class HomeGoodsAdapter2 extends RecyclerView.Adapter {
    /**
     * Stored as passed in, not copied; getItemCount, getItemViewType and every bind read this
     * list, and bind also reads the previous element for the heading rule.
     */
    private List<MainGoodListBean> goods;
    private Context context;

    public HomeGoodsAdapter2(Context context, List<MainGoodListBean> goods) {
        this.goods = goods;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGoodViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGoodViewHolder((GoodViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 when new_goods is non-null and non-empty, else 2; a bean with an empty new_goods
        // list gets 2.
        if (goods.get(position).getNew_goods() != null && goods.get(position).getNew_goods().size() > 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public GoodViewHolder createGoodViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself; the parent is still
        // passed so the layout params from the XML are kept.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_goods, parent, false);
        return new GoodViewHolder(view, viewType);
    }

    public void bindGoodViewHolder(GoodViewHolder holder, int position) {
        MainGoodListBean goodList = goods.get(position);
        GoodPriceEntity promotion = goodList.getPromotion();
        // The shared ImageLoader singleton loads the list picture on every bind, including
        // rebinding a recycled holder.
        ImageLoader.getInstance().displayImage(context, goodList.getList_picture(), holder.goodsImage);
        holder.nameText.setText(goodList.getGoods_name());
        holder.descText.setText(goodList.getSimple_desc());

        if (promotion != null) {//存在促销
            // Both rows get their visibility set in each branch, because a recycled holder may
            // still show the other row from an earlier item.
            holder.promotionLayoutAlt.setVisibility(View.VISIBLE);
            holder.promotionLayout.setVisibility(View.GONE);
            holder.promotionName.setText(promotion.getTitle() + ":");
            // With promotion title "T" and price "99" this shows "T:" and "¥99"; the original
            // price text gets the strike-through set once in the holder.
            holder.promotionPrice.setText("¥" + promotion.getPrice());
            holder.originalPrice.setText("原价：¥" + goodList.getShop_price());
        } else {// 无促销
            holder.promotionLayoutAlt.setVisibility(View.GONE);
            holder.promotionLayout.setVisibility(View.VISIBLE);
            String price = goodList.getShop_price();
            // With no promotion, the shop price is prefixed with "¥" and passed to SpanUtil for
            // styling before display.
            holder.priceText.setText(SpanUtil.styleDecimalPrice("¥" + price));
        }

        // 如果是连续的同级目录，就不显示标题
        if (position == 0 || !goodList.getCategory_id().equals(goods.get(position - 1).getCategory_id())) {
            // Heading shows at position 0 or when the id differs from the row above; ids 3,3,5
            // give headings at positions 0 and 2 and hide it at 1. equals is called on this row's
            // id, so it must not be null.
            holder.categoryTitle.setVisibility(View.VISIBLE);
            holder.categoryTitle.setText(goodList.getCategory_name());
            // Icon is only set when the heading is visible; hidden headings keep whatever drawable
            // they had.
            setCategoryIcon(holder.categoryTitle, goodList.getCategory_id());
        } else {
            holder.categoryTitle.setVisibility(View.GONE);
        }

        // A new listener is built on each bind so it carries this row's id and description, not
        // those of an earlier item bound to the holder.
        holder.itemView.setOnClickListener(new GoodClickListener(context, goodList.getGoods_id(), goodList.getSimple_desc()));
    }

    /**
     * 设置类型图片
     */
    private void setCategoryIcon(TextView view, String cateId) {
        // Defaults: with a null or empty id, cid stays 2 and the case-2 icon is used. A numeric id
        // outside 1..6, such as "7", matches no case and keeps the same default. A non-numeric id
        // makes Integer.valueOf throw NumberFormatException.
        int id = R.drawable.icon_caiz;
        int cid = 2;
        if (!TextUtils.isEmpty(cateId)) {
            cid = Integer.valueOf(cateId);
        }
        switch (cid) {
            case 1: {
                id = R.drawable.icon_huf;
            }
            break;
            case 2: {
                id = R.drawable.icon_caiz;
            }
            break;
            case 3: {
                id = R.drawable.icon_mianm;
            }
            break;
            case 4: {
                id = R.drawable.icon_gongj;
            }
            break;
            case 5: {
                id = R.drawable.icon_xih;
            }
            break;
            case 6: {
                id = R.drawable.icon_ship;
            }
            break;
        }
        // setCompoundDrawables draws using the drawable's own bounds, so setBounds to its minimum
        // size is needed or the icon would have zero size; it is placed on the left of the text.
        Drawable categoryImage = context.getResources().getDrawable(id);
        categoryImage.setBounds(0, 0, categoryImage.getMinimumWidth(), categoryImage.getMinimumHeight());
        view.setCompoundDrawables(categoryImage, null, null, null);
    }

    /**
     * Looks up every child view once per inflated row so binds only set values.
     */
    public class GoodViewHolder extends RecyclerView.ViewHolder {
        private ImageView goodsImage;
        private TextView nameText;
        private TextView descText;
        private TextView priceText;
        private TextView originalPrice;

        private TableRow promotionLayout;
        private TableRow promotionLayoutAlt;
        private TextView promotionName;
        private TextView promotionPrice;

        private TextView categoryTitle;

        public GoodViewHolder(View view, int viewType) {
            super(view);
            goodsImage = (ImageView) view.findViewById(R.id.adapterShopv2_img_goodsPic);
            nameText = (TextView) view.findViewById(R.id.adapterShopv2_tv_goodsName);
            descText = (TextView) view.findViewById(R.id.adapterShopv2_tv_goodsDescribe);
            priceText = (TextView) view.findViewById(R.id.adapterShopv2_tv_goodsPrice);
            promotionLayout = (TableRow) view.findViewById(R.id.promotion_layout);
            promotionLayoutAlt = (TableRow) view.findViewById(R.id.promotion_layout_);
            promotionName = (TextView) view.findViewById(R.id.promotion_name);
            promotionPrice = (TextView) view.findViewById(R.id.promotion_price);
            originalPrice = (TextView) view.findViewById(R.id.promotion_original);
            // ORs in the strike-through flag, keeping the paint's other flags; done once per
            // holder, so every later bind of originalPrice is struck through.
            originalPrice.getPaint().setFlags(originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            categoryTitle = (TextView) view.findViewById(R.id.tv_caregory_title);
        }
    }

    /**
     * Static, so it holds no adapter reference, only the context, id and description given at bind
     * time.
     */
    static class GoodClickListener implements View.OnClickListener {
        private String description;
        private String goodsId;
        private Context context;

        public GoodClickListener(Context context, String goodsId, String description) {
            this.description = description;
            this.goodsId = goodsId;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ProductInfoActivity.class);
            intent.putExtra("goods_id", goodsId);
            intent.putExtra("desc", description);
            context.startActivity(intent);

            // Event id is "goods_" plus the id, e.g. "goods_123"; it is sent after the activity
            // start is requested.
            com.umeng.analytics.MobclickAgent.onEvent(context, "goods_" + goodsId);
        }
    }


}
