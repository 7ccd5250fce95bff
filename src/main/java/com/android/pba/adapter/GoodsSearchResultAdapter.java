/*
 * Binds a list of goods into search-result rows, each showing an image, name and description, then
 * either a promotion price block or a styled plain price, along with promotion tag chips, an
 * optional arrival time and a cart button. onBindViewHolder decides per row whether the cart
 * button adds straight to the cart or opens the product page, as a tap on the row does. addToCart
 * notifies the optional CartAddListener and then sends the cart request. The goods list is kept by
 * reference, so the caller owns it and must notify the adapter after changing it.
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

public class GoodsSearchResultAdapter extends RecyclerView.Adapter<GoodsSearchResultAdapter.SearchResultViewHolder> {
    /**
     * Stored as given, not copied; the position passed to onBindViewHolder indexes straight into
     * it.
     */
    private final List<GoodsItemEntity> goods;
    private Context context;
    /**
     * Optional; addToCart checks it for null before calling it.
     */
    private CartAddListener cartListener;

    /**
     * Receives the goods id and the row's image view before the cart request is sent.
     */
    public interface CartAddListener {
        void onAddToCart(String goodId, ImageView goodImg);
    }

    public GoodsSearchResultAdapter(Context context, List<GoodsItemEntity> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_shop_search_result, viewGroup, false);
        return new SearchResultViewHolder(item);
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, int position) {
        final GoodsItemEntity itemEntity = goods.get(position);
        // A non-null promotion chooses the promotion price block over the plain price row.
        final GoodPriceEntity promotion = itemEntity.getPromotion();
        ImageLoader.getInstance().displayImage(context, itemEntity.getList_picture(), holder.goodsImage);
        holder.goodsName.setText(itemEntity.getGoods_name());
        holder.goodsDesc.setText(itemEntity.getSimple_desc());

        // With a promotion, the promotion row replaces the plain price row, and the shop price
        // goes into the original-price view that the holder set to strike-through.
        if (promotion != null) {
            holder.promotionLayout.setVisibility(View.VISIBLE);
            holder.priceLayout.setVisibility(View.GONE);
            holder.promotionName.setText(promotion.getTitle() + ":");
            holder.promotionPrice.setText("" + promotion.getPrice());
            holder.originalPrice.setText("" + itemEntity.getShop_price());
        } else {
            holder.promotionLayout.setVisibility(View.GONE);
            holder.priceLayout.setVisibility(View.VISIBLE);
            String price = itemEntity.getShop_price();
            holder.goodsPrice.setText(SpanUtil.styleDecimalPrice("" + price));
        }

        // Colour status "10" shows the cart_p icon and "20" the cart_n icon. Any other value hides
        // the button with INVISIBLE, so it keeps its space in the row.
        if ("10".equals(itemEntity.getColor_status())) {
            holder.cartButton.setVisibility(View.VISIBLE);
            holder.cartButton.setImageResource(R.drawable.cart_p);
        } else if ("20".equals(itemEntity.getColor_status())) {
            holder.cartButton.setVisibility(View.VISIBLE);
            holder.cartButton.setImageResource(R.drawable.cart_n);
        } else {
            holder.cartButton.setVisibility(View.INVISIBLE);
        }
        addPromotionTags(holder.flowLayout, itemEntity);
        // Clears the listener first because a recycled holder still carries the one from its
        // previous row.
        holder.cartButton.setOnClickListener(null);
        // Direct add-to-cart happens only when color_num is "1" and status is "10". For example,
        // color_num "2" with status "10" still shows the cart_p icon, but a tap opens the product
        // page instead.
        if ("1".equals(itemEntity.getColor_num()) && "10".equals(itemEntity.getColor_status())) {
            final ImageView goodImg = holder.goodsImage;
            holder.cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is added when AppUtils.checkLoggedIn returns false.
                    if (AppUtils.checkLoggedIn(context)) {
                        addToCart(itemEntity.getBn_goods_id(), goodImg);
                    }
                }
            });
        } else {
            holder.cartButton.setOnClickListener(new ProductClickListener(context, itemEntity.getGoods_id(), itemEntity.getSimple_desc()));
        }
        holder.itemView.setOnClickListener(new ProductClickListener(context, itemEntity.getGoods_id(), itemEntity.getSimple_desc()));

        // A null or empty arrival_time hides the label with INVISIBLE, so the row height does not
        // change between binds.
        if (!TextUtils.isEmpty(itemEntity.getArrival_time())) {
            holder.arrivalTime.setVisibility(View.VISIBLE);
            holder.arrivalTime.setText("" + formatArrivalTime(itemEntity.getArrival_time()));
        } else {
            holder.arrivalTime.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    /**
     * Rebuilds the chips from scratch, because a recycled row still holds the chips of its
     * previous item. It hides the container when none of the gifts, reduce or freight flags is
     * set, and adds one chip per set flag, giving zero to three chips. A null entity leaves the
     * container empty with its visibility unchanged.
     */
    private void addPromotionTags(LinearLayout tagsLayout, GoodsItemEntity entity) {
        tagsLayout.removeAllViews();
        if (entity != null) {
            if (!entity.getIs_gifts() && !entity.getIs_reduce() && !entity.getIs_freight()) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
            }

            if (entity.getIs_gifts()) {
                tagsLayout.addView(createFlowTag(""));
            }

            if (entity.getIs_reduce()) {
                tagsLayout.addView(createFlowTag(""));
            }

            if (entity.getIs_freight()) {
                tagsLayout.addView(createFlowTag(""));
            }
        }
    }

    /**
     * Inflated with a null parent, so the chip gets its layout params from addView rather than
     * from its XML root.
     */
    private View createFlowTag(String tags) {
        View parent = LayoutInflater.from(context).inflate(R.layout.adapter_shop_flower, null);
        TextView tagView = (TextView) parent.findViewById(R.id.tv_promotion_tag);
        tagView.setText(tags);
        return parent;
    }

    /**
     * The listener is notified before the request is sent, so it fires even when the request later
     * fails. The id goes out as the bn_goods_id parameter of a GET request. Success shows a toast
     * and refreshes the cart badge; failure toasts the error number and message.
     */
    private void addToCart(String id, ImageView imgView) {
        if (cartListener != null) {
            cartListener.onAddToCart(id, imgView);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("bn_goods_id", id);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/cart/autoincr/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String data) {
                ToastUtils.showShortToast("已加入购物车了，请及时结算");
                CartBadgeUtil.updateCartCount((String) null);
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                ToastUtils.showShortToast("" + error.getErrNo() + " ErrMsg: " + error.getErrMsg());
            }
        }, null);
    }

    /**
     * Reads the text as seconds since the epoch: the trimmed value times 1000L gives milliseconds,
     * so "60" becomes 60000 ms. Integer.valueOf throws NumberFormatException on non-numeric text
     * and on values above Integer.MAX_VALUE.
     */
    private String formatArrivalTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.CHINA);
        long deadTime = Integer.valueOf(time.trim()) * 1000L;
        return sdf.format(new Date(deadTime));
    }

    /**
     * Looks up every row view once at creation, so each bind only sets their content.
     */
    public class SearchResultViewHolder extends RecyclerView.ViewHolder {

        private ImageView goodsImage;
        private TextView goodsName;
        private TextView goodsDesc;
        private TextView goodsPrice;
        private TableRow priceLayout;
        private TableRow promotionLayout;
        private TextView promotionName;
        private TextView promotionPrice;
        private TextView originalPrice;
        private TextView arrivalTime;
        private LinearLayout flowLayout;
        private ImageView cartButton;

        public SearchResultViewHolder(View parent) {
            super(parent);
            goodsImage = (ImageView) parent.findViewById(R.id.adapterShopv2_img_goodsPic);
            goodsName = (TextView) parent.findViewById(R.id.adapterShopv2_tv_goodsName);
            goodsDesc = (TextView) parent.findViewById(R.id.adapterShopv2_tv_goodsDescribe);
            goodsPrice = (TextView) parent.findViewById(R.id.adapterShopv2_tv_goodsPrice);
            priceLayout = (TableRow) parent.findViewById(R.id.promotion_layout);
            promotionLayout = (TableRow) parent.findViewById(R.id.promotion_layout_);
            promotionName = (TextView) parent.findViewById(R.id.promotion_name);
            promotionPrice = (TextView) parent.findViewById(R.id.promotion_price);

            originalPrice = (TextView) parent.findViewById(R.id.promotion_original);
            // The strike-through flag is OR-ed into the paint once per holder and stays set across
            // every later bind.
            originalPrice.getPaint().setFlags(originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            arrivalTime = (TextView) parent.findViewById(R.id.txt_arrival_time);
            flowLayout = (LinearLayout) parent.findViewById(R.id.flow_layout);
            cartButton = (ImageView) parent.findViewById(R.id.adapterShopv2_img_cart);
        }
    }
    /**
     * Static, so it holds no adapter reference; each instance captures the context, goods id and
     * description of a single row.
     */
    static class ProductClickListener implements View.OnClickListener {
        private String goodsId,desc;
        private Context context;

        public ProductClickListener(Context context, String goodsId,String desc) {
            this.desc = desc;
            this.goodsId = goodsId;
            this.context = context;
        }

        /**
         * Starts ProductInfoActivity with goods_id and desc extras, then logs an analytics event
         * named "goods_" plus the id, for example "goods_42".
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ProductInfoActivity.class);
            intent.putExtra("goods_id", goodsId);
            intent.putExtra("desc", desc);
            context.startActivity(intent);
            com.umeng.analytics.MobclickAgent.onEvent(context,"goods_"+goodsId);
        }
    }
}
