/*
 * Shows goods as cards in a RecyclerView, binding each GoodsItemEntity to a recycled holder:
 * picture, name, description, a promotion row or a plain price row, tag chips, an optional arrival
 * time and a cart icon. updateGoods fills the backing list and either replaces it or appends to
 * it, depending on loadType. The cart icon sends a one-unit add-to-cart request for qualifying
 * items after a login check; otherwise it opens ProductInfoActivity through GoodsClickListener, as
 * tapping the row always does. addToCart calls the optional CartListener before the request and
 * records the request tag with the hosting activity when it is a PBABaseActivity.
 */
package com.android.pba.module.newgoods;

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
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.GoodsViewHolder>{

    private final Context context;
    /**
     * Backing list for the adapter; only updateGoods changes it, and getItemCount reports its
     * size.
     */
    private List<GoodsItemEntity> goodsList = new ArrayList<>();
    /**
     * Optional callback; when it is null, addToCart skips it and still sends the request.
     */
    private CartListener listener;

    public GoodsListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the view itself; the parent is
        // passed only so the layout params from the XML root apply.
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_shopv2, parent,false);
        return new GoodsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final GoodsViewHolder holder, int position) {
        final GoodsItemEntity item =  goodsList.get(position);
        GoodPriceEntity promotion = item.getPromotion();
        ImageLoader.getInstance().displayImage(context, item.getList_picture(), holder.goodsPic);
        holder.nameText.setText(item.getGoods_name());
        holder.describeText.setText(item.getSimple_desc());
        // Both rows are set on every bind because holders are recycled, so a holder that last
        // showed a promotion must have that row hidden again.
        if (promotion != null) {
            holder.promotionRow.setVisibility(View.VISIBLE);
            holder.noPromotionRow.setVisibility(View.GONE);
            holder.promotionName.setText(promotion.getTitle() + ":");
            holder.promotionPrice.setText(promotion.getPrice() + "");
            holder.originalPrice.setText(item.getShop_price() + "");
        } else {
            holder.promotionRow.setVisibility(View.GONE);
            holder.noPromotionRow.setVisibility(View.VISIBLE);
            holder.priceText.setText(item.getShop_price() + "");
        }

        // Status "10" shows cart_p and "20" shows cart_n; any other value hides the icon with
        // INVISIBLE, so it keeps its space in the layout.
        if("10".equals(item.getColor_status())){
            holder.cartImage.setVisibility(View.VISIBLE);
            holder.cartImage.setImageResource(R.drawable.cart_p);
        }else if("20".equals(item.getColor_status())){
            holder.cartImage.setVisibility(View.VISIBLE);
            holder.cartImage.setImageResource(R.drawable.cart_n);
        }else{
            holder.cartImage.setVisibility(View.INVISIBLE);
        }

        addPromotionTags(holder.tagLayout, item);

        // Clears the listener left from the holder's previous item before a new one is chosen
        // below.
        holder.cartImage.setOnClickListener(null);
        // Both conditions must hold for a direct add: an item with color_num "2" and status "10"
        // still shows cart_p, but tapping it opens the detail page.
        if (("1".equals(item.getColor_num())) && ("10".equals(item.getColor_status()))) {
            // add to cart
            final ImageView picture = holder.goodsPic;
            holder.cartImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When checkLoggedIn returns false, no request is sent from here.
                    if(AppUtils.checkLoggedIn(context)){
                        addToCart(item.getBn_goods_id(), picture);
                    }
                }
            });
        } else {
            holder.cartImage.setOnClickListener(new GoodsClickListener(context,
                    goodsList.get(position).getGoods_id(), goodsList.get(position).getSimple_desc()));
        }
        holder.itemView.setOnClickListener(new GoodsClickListener(context,
                goodsList.get(position).getGoods_id(), goodsList.get(position).getSimple_desc()));

        // INVISIBLE rather than GONE keeps the card height the same whether or not an arrival time
        // is shown.
        if (!TextUtils.isEmpty(item.getArrival_time())) {
            holder.arrivalTime.setVisibility(View.VISIBLE);
            holder.arrivalTime.setText(formatArrivalTime(item.getArrival_time()) + "");
        } else {
            holder.arrivalTime.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * loadType -1 or -2 replaces the whole list; any other value appends and notifies only the new
     * range. For example, 10 items plus 10 more gives notifyItemRangeInserted(10, 10). A null or
     * empty list returns early, so an empty refresh leaves the old items on screen.
     */
    public void updateGoods(int loadType, List<GoodsItemEntity> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if(loadType == -1 || loadType == -2){
            goodsList.clear();
            goodsList.addAll(list);
            notifyDataSetChanged();
        }else{
            int start = getItemCount();
            goodsList.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    private void addPromotionTags(LinearLayout tagLayout, GoodsItemEntity item) {
        // Old chips are removed first because the container comes from a recycled holder. One chip
        // is then added per true flag, and the container is hidden when no flag is set.
        tagLayout.removeAllViews();
        if (item != null) {
            if (item.getIs_gifts() || item.getIs_reduce() || item.getIs_freight()) {
                tagLayout.setVisibility(View.VISIBLE);
            } else {
                tagLayout.setVisibility(View.GONE);
            }
            if (item.getIs_gifts()) {
                tagLayout.addView(createTagView(""));
            }
            if (item.getIs_reduce()) {
                tagLayout.addView(createTagView(""));
            }
            if (item.getIs_freight()) {
                tagLayout.addView(createTagView(""));
            }
        }
    }

    private View createTagView(String tag) {
        // Inflated with a null parent, so the root's XML layout params are dropped, and addView
        // gives the chip the LinearLayout's default params.
        View tagView = LayoutInflater.from(context).inflate(R.layout.adapter_shop_flower, null);
        ((TextView)tagView.findViewById(R.id.tv_promotion_tag)).setText(tag);
        return tagView;
    }
    @Override
    public int getItemCount() {
        return goodsList.size();
    }


    /**
     * Looks up each child view once per inflated card, so binding only sets values on cached
     * references.
     */
    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        private ImageView goodsPic;
        private TextView nameText;
        private TextView describeText;
        private TextView priceText;
        private TextView promotionName;
        private TextView promotionPrice;
        private TextView originalPrice;
        private TextView arrivalTime;
        private TableRow noPromotionRow;
        private TableRow promotionRow;
        private ImageView cartImage;
        private LinearLayout tagLayout;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            goodsPic = (ImageView) itemView.findViewById(R.id.adapterShopv2_img_goodsPic);
            nameText = (TextView) itemView.findViewById(R.id.adapterShopv2_tv_goodsName);
            describeText = (TextView) itemView.findViewById(R.id.adapterShopv2_tv_goodsDescribe);
            priceText = (TextView) itemView.findViewById(R.id.adapterShopv2_tv_goodsPrice);
            noPromotionRow = (TableRow) itemView.findViewById(R.id.promotion_layout);
            promotionRow = (TableRow) itemView.findViewById(R.id.promotion_layout_);
            promotionName = (TextView) itemView.findViewById(R.id.promotion_name);
            promotionPrice = (TextView) itemView.findViewById(R.id.promotion_price);
            originalPrice = (TextView) itemView.findViewById(R.id.promotion_original);
            // The strike-through flag is set once per holder, since originalPrice always shows the
            // price before promotion.
            originalPrice.getPaint().setFlags(originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            arrivalTime = (TextView) itemView.findViewById(R.id.txt_arrival_time);
            cartImage = (ImageView) itemView.findViewById(R.id.adapterShopv2_img_cart);
            tagLayout = (LinearLayout) itemView.findViewById(R.id.flow_layout);
        }
    }

    /**
     * Opens ProductInfoActivity with the extras goods_id and desc. It then reports an analytics
     * event named "goods_" followed by the id.
     */
    static class GoodsClickListener implements View.OnClickListener {
        private String description;
        private String goodsId;
        private Context context;
        public GoodsClickListener(Context context,String goodsId, String description) {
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
            com.umeng.analytics.MobclickAgent.onEvent(context,"goods_" + goodsId);
        }
    }

    /**
     * 转换预计到货时间格式
     */
    private String formatArrivalTime(String arrival) {
        // The text is read as seconds and multiplied by 1000L as a long to get milliseconds. For
        // example, "1500000000" becomes 1500000000000. Text that is not a number, or is beyond int
        // range, makes Integer.valueOf throw NumberFormatException.
        SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.CHINA);
        long arrivalLong = Integer.valueOf(arrival.trim()) * 1000L;
        return dateFormat.format(new Date(arrivalLong));
    }

    /**
     * Receives the bn_goods_id and the goods picture view of the tapped card.
     */
    public interface CartListener {
        void onCartAdded(String s, ImageView pic);
    }
    /**
     * 增加一件商品到购物车
     */
    private void addToCart(String bnGoodsId, final ImageView imageView) {
        String url = "http://app.pba.cn/api/cart/autoincr/";

        // The callback fires before the request is sent, so it runs whether or not the request
        // later succeeds.
        if (listener != null) {
            listener.onCartAdded(bnGoodsId, imageView);
        }
        String moudleTag = "GoodsListAdapter_doPost2Cart";
        Map<String, String> params = new HashMap<>();
        params.put("bn_goods_id", bnGoodsId);

        // A GET request with bn_goods_id. On success it shows a toast and refreshes the cart badge
        // count; on error it shows a toast with the error number and message.
        VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                ToastUtils.showShortToast("已加入购物车了，请及时结算");
                CartBadgeUtil.updateCartCount(null);
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                ToastUtils.showShortToast(error.getErrNo() + " ErrMsg: "
                        + error.getErrMsg());
            }
        }, moudleTag);
        // The tag is recorded only when the adapter's context is a PBABaseActivity; other contexts
        // skip this step.
        if (context instanceof PBABaseActivity) {
            ((PBABaseActivity)context).addVolleyTag(moudleTag);
        }
    }
}
