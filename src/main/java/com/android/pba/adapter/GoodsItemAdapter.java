/*
 * Binds goods entities into RecyclerView rows that show a picture, a name, a description,
 * promotion tags, an optional arrival time and a cart button. Each row shows either a promotion
 * price beside the struck-through shop price, or the styled shop price alone. onBindViewHolder
 * decides per item whether the cart button adds to the cart directly, after a login check, or
 * opens the product page just as a tap on the row does. Direct adds go through addToCart, which
 * notifies the optional CartListener, sends a request through VolleyManager and updates the cart
 * badge on success. Because holders are recycled, each bind resets every visibility, tag list and
 * listener it touches.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.GoodPriceEntity;
import com.android.pba.entity.GoodsItemEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoodsItemAdapter extends RecyclerView.Adapter<GoodsItemAdapter.GoodsItemHolder> {

    /**
     * Called from addToCart before the cart request is sent, with the bn goods id and the row's
     * picture view.
     */
    public interface CartListener {
        void onCartAdded(String goodsId, ImageView image);
    }

    /**
     * The caller's list is held by reference, so the caller's later changes show only after a
     * notify call on this adapter.
     */
    private final List<GoodsItemEntity> items;
    private Context context;
    private CartListener cartListener;

    public GoodsItemAdapter(Context context, List<GoodsItemEntity> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public GoodsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take layout params from
        // the RecyclerView, which attaches the row itself.
        return new GoodsItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_car_empty, parent, false));
    }


    @Override
    public void onBindViewHolder(GoodsItemHolder holder, int position) {

        // Every branch below sets both states of what it changes, because the holder may still
        // show a previous item.
        final GoodsItemEntity item = items.get(position);
        GoodPriceEntity promotion = item.getPromotion();
        final ImageView imageView;
        ImageLoader.getInstance().displayImage(context, item.getList_picture(), holder.goodsPic);
        holder.goodsName.setText(item.getGoods_name());
        holder.goodsDesc.setText(item.getSimple_desc());
        // With a promotion, the alternate row shows the promotion title followed by a colon, the
        // promotion price and the shop price, which the holder draws struck through. Without one,
        // only the plain row is shown, with the shop price styled by SpanUtil.
        if (promotion != null) {
            holder.promotionLayoutAlt.setVisibility(View.VISIBLE);
            holder.promotionLayout.setVisibility(View.GONE);
            holder.promotionName.setText(promotion.getTitle() + ":");
            holder.promotionPrice.setText("" + promotion.getPrice());
            holder.promotionOriginal.setText("" + item.getShop_price());
        } else {
            holder.promotionLayoutAlt.setVisibility(View.GONE);
            holder.promotionLayout.setVisibility(View.VISIBLE);
            String shop_price = item.getShop_price();
            holder.goodsPrice.setText(SpanUtil.styleDecimalPrice("" + shop_price));
        }

        // Status "10" shows cart_p and "20" shows cart_n. Any other value, null included, makes
        // the button INVISIBLE, so it keeps its space; the constant-first equals call handles
        // null.
        if ("10".equals(item.getColor_status())) {
            holder.cartButton.setVisibility(View.VISIBLE);
            holder.cartButton.setImageResource(R.drawable.cart_p);
        } else if ("20".equals(item.getColor_status())) {
            holder.cartButton.setVisibility(View.VISIBLE);
            holder.cartButton.setImageResource(R.drawable.cart_n);
        } else {
            holder.cartButton.setVisibility(View.INVISIBLE);
        }

        addPromotionTags(holder.flowLayout, item);
        holder.cartButton.setOnClickListener(null);
        // A direct add needs both color_num "1" and status "10". For example, color_num "2" with
        // status "10" still shows cart_p, but a tap opens the product page instead.
        if ("1".equals(item.getColor_num()) && "10".equals(item.getColor_status())) {

            // The picture view is captured as a final local so the anonymous listener can hand it
            // to the CartListener.
            imageView = holder.goodsPic;
            holder.cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The add runs only when checkLoggedIn returns true; otherwise this listener
                    // does nothing more.
                    if (AppUtils.checkLoggedIn(context))
                        addToCart(item.getBn_goods_id(), imageView);
                }
            });
        } else {
            holder.cartButton.setOnClickListener(new GoodsClickListener(context, item.getGoods_id(), item.getSimple_desc()));
        }
        holder.itemView.setOnClickListener(new GoodsClickListener(context, item.getGoods_id(), item.getSimple_desc()));
        // A null or empty arrival time hides the label as INVISIBLE, so the row keeps its height.
        if (!TextUtils.isEmpty(item.getArrival_time())) {
            holder.arrivalTime.setVisibility(View.VISIBLE);
            holder.arrivalTime.setText("" + formatArrivalTime(item.getArrival_time()));
        } else {
            holder.arrivalTime.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //　添加标签
    private void addPromotionTags(LinearLayout layout, GoodsItemEntity product) {
        // Recycled rows still hold the previous item's tags, so they are cleared before new tags
        // are added.
        layout.removeAllViews();
        if (product != null) {
            // The tag row is visible only when at least one flag is set. One tag is then added for
            // each set flag, in the order gifts, reduce, freight, giving zero to three tags.
            if (product.getIs_gifts() || product.getIs_reduce() || product.getIs_freight()) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
            if (product.getIs_gifts()) {
                layout.addView(createTagView(""));
            }
            if (product.getIs_reduce()) {
                layout.addView(createTagView(""));
            }
            if (product.getIs_freight()) {
                layout.addView(createTagView(""));
            }
        }
    }

    private View createTagView(String tag) {
        // With a null root, the tag layout's own root layout attributes are ignored, and addView
        // applies the LinearLayout's default wrap-content params.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_shop_flower, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_promotion_tag);
        textView.setText(tag);
        return view;
    }

    private void addToCart(String bnGoodsId, ImageView image) {

        // The listener is told before the request is made and whatever its result.
        if (cartListener != null) {
            cartListener.onCartAdded(bnGoodsId, image);
        }

        // bn_goods_id is the only request parameter.
        Map<String, String> map = new HashMap<>();
        map.put("bn_goods_id", bnGoodsId);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/cart/autoincr/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // On success a toast says the goods were added and asks the user to check out,
                // then CartBadgeUtil is asked to update the count.
                ToastUtils.showShortToast("已加入购物车了，请及时结算");
                CartBadgeUtil.updateCartCount((String) null);
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // On failure the toast shows the error number and message from the VolleyError.
                ToastUtils.showShortToast("" + error.getErrNo() + " ErrMsg: " + error.getErrMsg());
            }
        }, null);

    }

    private String formatArrivalTime(String arrivalTime) {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between calls.
        SimpleDateFormat format = new SimpleDateFormat("", Locale.CHINA);
        // The value is taken as seconds and parsed as an int, then multiplied by a long 1000, so
        // the product is computed as a long: "3600" gives 3,600,000 ms. Text that is not numeric
        // or lies outside int range throws NumberFormatException, which escapes onBindViewHolder.
        long time = Integer.valueOf(arrivalTime.trim()).intValue() * 1000l;
        String str = format.format(new Date(time));
        return str;
    }


    /**
     * Static, so it holds no adapter reference; each bind creates a fresh instance that carries
     * only the id, the description and the context.
     */
    static class GoodsClickListener implements View.OnClickListener {
        private String goodsId;
        private String description;
        private Context context;

        public GoodsClickListener(Context context, String goodsId, String description) {
            this.description = description;
            this.goodsId = goodsId;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Opens ProductInfoActivity with the extras "goods_id" and "desc", then records an
            // analytics event named "goods_" followed by the id.
            Intent intent = new Intent(context, ProductInfoActivity.class);
            intent.putExtra("goods_id", goodsId);
            intent.putExtra("desc", description);
            context.startActivity(intent);
            com.umeng.analytics.MobclickAgent.onEvent(context, "goods_" + goodsId);
        }
    }

    public class GoodsItemHolder extends RecyclerView.ViewHolder {

        private ImageView goodsPic;
        private TextView goodsName;
        private TextView goodsDesc;
        private TextView goodsPrice;
        private TableRow promotionLayout;
        private TableRow promotionLayoutAlt;
        private TextView promotionName;
        private TextView promotionPrice;
        private TextView promotionOriginal;
        private TextView arrivalTime;

        private LinearLayout flowLayout;
        private ImageView cartButton;

        /**
         * All child views are looked up once per holder, so binds need no findViewById calls.
         */
        public GoodsItemHolder(View view) {
            super(view);
            goodsPic = (ImageView) view.findViewById(R.id.adapterShopv2_img_goodsPic);
            goodsName = (TextView) view.findViewById(R.id.adapterShopv2_tv_goodsName);
            goodsDesc = (TextView) view.findViewById(R.id.adapterShopv2_tv_goodsDescribe);
            goodsPrice = (TextView) view.findViewById(R.id.adapterShopv2_tv_goodsPrice);
            promotionLayout = (TableRow) view.findViewById(R.id.promotion_layout);
            promotionLayoutAlt = (TableRow) view.findViewById(R.id.promotion_layout_);
            promotionName = (TextView) view.findViewById(R.id.promotion_name);
            promotionPrice = (TextView) view.findViewById(R.id.promotion_price);
            promotionOriginal = (TextView) view.findViewById(R.id.promotion_original);
            // ORs the strike-through flag into the paint's existing flags; the paint keeps it
            // across binds, so setting it once per holder is enough.
            promotionOriginal.getPaint().setFlags(promotionOriginal.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            arrivalTime = (TextView) view.findViewById(R.id.txt_arrival_time);
            flowLayout = (LinearLayout) view.findViewById(R.id.flow_layout);
            cartButton = (ImageView) view.findViewById(R.id.adapterShopv2_img_cart);

        }

    }

}
