/*
 * Shows a shop's goods in a list. Each row gets the picture, name and short description, then
 * either a promotion price with the struck-through shop price or the plain shop price, an optional
 * arrival date, and a cart icon whose image follows color_status. Tapping a row opens
 * ProductInfoActivity through ProductClickListener. Tapping the cart icon does the same, or calls
 * doPost2Cart for a row with color_num "1" and color_status "10" when the user is logged in.
 * doPost2Cart first informs the optional OnCartClickListener set by setOnCartClick, then sends the
 * add-to-cart GET request and refreshes the cart badge on success.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 店铺商品列表适配器
 *
 */
public class ShopAdapterV2 extends BaseAdapter {
    private final List<GoodsItemEntity> goodLists;

    private final Context mContext;

    public ShopAdapterV2(Context mContext, List<GoodsItemEntity> goodsItemEntitys) {
        this.mContext = mContext;
        this.goodLists = goodsItemEntitys;
    }

    @Override
    public int getCount() {
        return goodLists.size();
    }

    @Override
    public Object getItem(int position) {
        return goodLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_shopv2, null);
            holder.goodsPic = (ImageView) convertView.findViewById(R.id.adapterShopv2_img_goodsPic);
            holder.goodsName = (TextView) convertView.findViewById(R.id.adapterShopv2_tv_goodsName);
            holder.goodsDescribe = (TextView) convertView.findViewById(R.id.adapterShopv2_tv_goodsDescribe);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.adapterShopv2_tv_goodsPrice);
            holder.promotionLayout = (TableRow) convertView.findViewById(R.id.promotion_layout);
            holder.promotionPriceLayout = (TableRow) convertView.findViewById(R.id.promotion_layout_);
            holder.promotionName = (TextView) convertView.findViewById(R.id.promotion_name);
            holder.promotionPrice = (TextView) convertView.findViewById(R.id.promotion_price);
            holder.originalPrice = (TextView) convertView.findViewById(R.id.promotion_original);
            // The strike-through flag is added once, when the row is inflated, and stays on the
            // Paint of the recycled view, so it is not set again on reuse.
            holder.originalPrice.getPaint().setFlags(holder.originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 原价加中划线
            holder.arrivalTime = (TextView) convertView.findViewById(R.id.txt_arrival_time);
            holder.cartIcon = (ImageView) convertView.findViewById(R.id.adapterShopv2_img_cart);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GoodsItemEntity goodsItem = goodLists.get(position);
        GoodPriceEntity promotion = goodsItem.getPromotion();
        ImageLoader.getInstance().displayImage(mContext, goodsItem.getList_picture(), holder.goodsPic);
        holder.goodsName.setText(goodsItem.getGoods_name());
        holder.goodsDescribe.setText(goodsItem.getSimple_desc());
        // With a promotion, the promotion row shows the title, the promotion price and the shop
        // price as the original price. goodsPrice in the hidden plain row keeps whatever text it
        // had.
        if (promotion != null) {
            holder.promotionPriceLayout.setVisibility(View.VISIBLE);
            holder.promotionLayout.setVisibility(View.GONE);
            holder.promotionName.setText(promotion.getTitle() + ":");
            holder.promotionPrice.setText("¥" + promotion.getPrice());
            holder.originalPrice.setText("原价：¥" + goodsItem.getShop_price());
        } else {
            holder.promotionPriceLayout.setVisibility(View.GONE);
            holder.promotionLayout.setVisibility(View.VISIBLE);
            String shop_price = goodsItem.getShop_price();
            holder.goodsPrice.setText("¥" + shop_price);
        }
        // 设立显示加入购物车小图标规则
        if ("10".equals(goodsItem.getColor_status())) {
            holder.cartIcon.setVisibility(View.VISIBLE);
            holder.cartIcon.setImageResource(R.drawable.cart_p);
        } else if ("20".equals(goodsItem.getColor_status())) {
            holder.cartIcon.setVisibility(View.VISIBLE);
            holder.cartIcon.setImageResource(R.drawable.cart_n);
        } else {
            holder.cartIcon.setVisibility(View.INVISIBLE);
        }
        // Clears a listener left from the item this recycled view showed before; one of the
        // branches below then sets the new one.
        holder.cartIcon.setOnClickListener(null);
        // Only color_num "1" together with color_status "10" adds straight to the cart. Every
        // other combination makes the icon open the product page, just as tapping the row does.
        if ("1".equals(goodsItem.getColor_num()) && "10".equals(goodsItem.getColor_status())) {
            // 加入购物车时传给回调的商品图片
            final ImageView goodsPic = holder.goodsPic;
            holder.cartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // AppUtils.checkLoggedIn gates the request; when it returns false, nothing is
                    // added here.
                    if (AppUtils.checkLoggedIn(mContext)) {
                        doPost2Cart(goodsItem.getBn_goods_id(), goodsPic);
                    }
                }
            });
        } else {
            holder.cartIcon.setOnClickListener(new ProductClickListener(mContext, goodLists.get(position).getGoods_id(), goodLists
                    .get(position).getSimple_desc()));
        }
        convertView.setOnClickListener(new ProductClickListener(mContext, goodLists.get(position).getGoods_id(), goodLists.get(position)
                .getSimple_desc()));
        // arrival_time is read as seconds since the epoch by timeFomart; an empty or null value
        // hides the line but keeps its space.
        if (!TextUtils.isEmpty(goodsItem.getArrival_time())) {
            holder.arrivalTime.setVisibility(View.VISIBLE);
            holder.arrivalTime.setText("到货时间:" + timeFomart(goodsItem.getArrival_time()));
        } else {
            holder.arrivalTime.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Starts the product page with goods_id and desc extras and logs an analytics event named
     * "goods_" plus the id, e.g. "goods_42".
     */
    static class ProductClickListener implements View.OnClickListener {

        private Context context;
        private String goodsId;
        private String description;

        public ProductClickListener(Context context, String goodsId, String description) {
            this.description = description;
            this.goodsId = goodsId;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, ProductInfoActivity.class);
            intent.putExtra("goods_id", goodsId);
            intent.putExtra("desc", description);
            context.startActivity(intent);
            com.umeng.analytics.MobclickAgent.onEvent(context, "goods_" + goodsId);
        }

    }

    private static final class ViewHolder {
        private ImageView goodsPic;
        private ImageView cartIcon;
        private TextView goodsName;
        private TextView goodsDescribe;
        private TextView goodsPrice;
        private TableRow promotionLayout;
        private TableRow promotionPriceLayout;
        private TextView originalPrice;
        private TextView promotionName;
        private TextView promotionPrice;
        private TextView arrivalTime;
    }

    /**
     * Parses the seconds with Integer.valueOf, so the string must be an int-sized number or this
     * throws NumberFormatException. Multiplying by 1000L makes the millisecond value a long, so it
     * cannot overflow int. The result is month and day in the device's default time zone.
     */
    private String timeFomart(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        long timestamp = Integer.valueOf(time.trim()) * 1000L;
        String date = sdf.format(new Date(timestamp));
        return date;
    }

    /**
     * Optional observer told about each add-to-cart tap; it stays null until setOnCartClick is
     * called.
     */
    private OnCartClickListener onCartClick;

    public interface OnCartClickListener {
        void onAddToCart(String goodsId, ImageView imageView);
    }

    /**
     * The observer is called before the request, with the row's picture view, so it runs whether
     * or not the request later succeeds.
     */
    private void doPost2Cart(String goodsId, ImageView imageView) {
        if (onCartClick != null) {
            onCartClick.onAddToCart(goodsId, imageView);
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("bn_goods_id", goodsId);
        VolleyManager.getInstance().getWithParams("http://app.shop.example/api/cart/autoincr/", paramsMap, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String s) {
                        ToastUtils.showShortToast("已加入购物车了，请及时结算");
                        // 更新购物车消息
                        CartBadgeUtil.updateCartCount(null);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // The failure toast appends the error number and message carried by the
                        // VolleyError.
                        ToastUtils.showShortToast("加入购物车失败，请重试！ErrNo: " + error.getErrNo() + " ErrMsg: " + error.getErrMsg());
                    }
                }, null);
    }

    public void setOnCartClick(OnCartClickListener onCartClick) {
        this.onCartClick = onCartClick;
    }
}
