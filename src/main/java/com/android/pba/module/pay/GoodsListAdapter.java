/*
 * Renders a RecyclerView of order goods rows, each showing image, labeled title, price, color,
 * quantity and, for some type values, a live countdown to the item's expiry. setGoodsList copies
 * the caller's list into the adapter's own list, and bindGoods reads from it for each position.
 * Countdown timers live in a map keyed by bn_goods_id plus type, so a timer survives view
 * recycling and is reattached to whichever TextView now shows its item. When a timer finishes, it
 * removes the item and posts it on the EventBus. For type "6", the plus and minus buttons change
 * goods_num in place and post a PresaleEvent instead of redrawing.
 */
package com.android.pba.module.pay;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.event.PresaleEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.util.AppConfig;
import com.android.pba.util.AppUtils;
import com.android.pba.util.Navigator;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.TimeFormatUtil;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.GoodsViewHolder> {
    /**
     * The adapter owns this list: setGoodsList replaces its contents instead of keeping the
     * caller's reference, and GoodsCountdownTimer.onFinish removes entries from it.
     */
    private List<GoodsList> goodsList = new ArrayList<>();
    private Context context;
    /**
     * Holds one timer per mapKey, which is bn_goods_id concatenated with type (for example "12" +
     * "5" gives "125"). Entries are added in bindGoods and removed only when a timer finishes.
     */
    private Map<String, GoodsCountdownTimer> countdownTimers = new HashMap<>();
    private int itemType;

    public GoodsListAdapter(Context context, int itemType) {
        this.context = context;
        this.itemType = itemType;
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGoodsViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position) {
        bindGoods(holder, position);
    }

    /**
     * Caches the row's child views once per inflated layout, so bindGoods does no view lookups.
     */
    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        private final ImageView goodsImage;
        private final TextView goodsName;
        private final TextView integralText;
        private final TextView goodsPrice;
        private final TextView goodsCount;
        private final ImageView minusButton;
        private final TextView remindTimeText;
        private final ImageView addButton;
        private final TextView goodsColor;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            goodsImage = (ImageView) itemView.findViewById(R.id.iv_goods_img);
            goodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            goodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            goodsCount = (TextView) itemView.findViewById(R.id.tv_goods_count);
            goodsColor = (TextView) itemView.findViewById(R.id.tv_goods_color);
            remindTimeText = (TextView) itemView.findViewById(R.id.tv_remind_time);
            minusButton = (ImageView) itemView.findViewById(R.id.btn_goods_min);
            addButton = (ImageView) itemView.findViewById(R.id.btn_goods_add);
            integralText = (TextView) itemView.findViewById(R.id.tv_integral_money);
        }
    }

    public GoodsViewHolder createGoodsViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
        return new GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goods_list, parent, false));
    }

    /**
     * Fills one row from goodsList.get(position). A null entry returns early and leaves the
     * recycled holder showing its previous item. Holders are reused, so the branches below set
     * visibility, styling and listeners explicitly to keep a previous item's state from showing.
     */
    public void bindGoods(final GoodsViewHolder destHolder, final int position) {
        final GoodsList goods = goodsList.get(position);
        if (goods == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(context, goods.getOutside_view(), destHolder.goodsImage);
        // The title is blank only when type, goods_name and is_point are all empty. Otherwise
        // AppUtils.buildLabeledTitle combines the name and the type.
        CharSequence labelName = TextUtils.isEmpty(goods.getType()) && TextUtils.isEmpty(goods.getGoods_name()) && TextUtils.isEmpty(goods.getIs_point()) ? "" :
                AppUtils.buildLabeledTitle(goods.getGoods_name(), goods.getType());
        destHolder.goodsName.setText(labelName);

        String type = goods.getType();
        if ("2".equals(type)) {
            // Type "2" shows need_money as the price, plus the points deduction. An empty or "0"
            // need_money gives "¥0"; any other value goes through multiplyPrice with a factor of
            // "1". The other branches multiply a unit price by goods_num.
            boolean hasMoney = !TextUtils.isEmpty(goods.getNeed_money()) && !goods.getNeed_money().equals("0");
            destHolder.goodsPrice.setText("¥" + (hasMoney ? AppUtils.multiplyPrice(goods.getNeed_money(), "1") : "0"));
            destHolder.integralText.setText("积分抵扣" + goods.getCost_point());
            destHolder.integralText.setVisibility(View.VISIBLE);
        } else if ("3".equals(type)) {
            destHolder.integralText.setVisibility(View.GONE);
            destHolder.goodsPrice.setText("¥" + AppUtils.multiplyPrice(goods.getShop_price(), goods.getGoods_num()));
        } else if ("5".equals(type)) {
            destHolder.integralText.setVisibility(View.GONE);
            // Type "5" prefers finally_pay and falls back to shop_price when finally_pay is empty.
            String figure = TextUtils.isEmpty(goods.getFinally_pay()) ? goods.getShop_price() : goods.getFinally_pay();
            destHolder.goodsPrice.setText("¥" + AppUtils.multiplyPrice(figure, goods.getGoods_num()));
        } else if ("6".equals(type)) {
            destHolder.integralText.setVisibility(View.GONE);
            destHolder.goodsPrice.setText("¥" + AppUtils.multiplyPrice(goods.getFinally_pay(), goods.getGoods_num()));
        } else {
            destHolder.integralText.setVisibility(View.GONE);
            destHolder.goodsPrice.setText("¥" + AppUtils.multiplyPrice(goods.getShop_price(), goods.getGoods_num()));
        }

        // Reads back the text just set, so the ¥-prefixed string from whichever branch ran is
        // restyled in one place by SpanUtil.styleDecimalPrice.
        String price = destHolder.goodsPrice.getText().toString();
        destHolder.goodsPrice.setText(SpanUtil.styleDecimalPrice(price));

        String color = goods.getColor_name();
        // The color label is cleared when it is empty, "0", or equal to the no_color or no string
        // resource, so these placeholder values never show.
        if (!TextUtils.isEmpty(color) && !"0".equals(color)
                && !(context.getString(R.string.no_color)).equals(color) &&
                !(context.getString(R.string.no)).equals(color)) {
            destHolder.goodsColor.setText(color);
        } else {
            destHolder.goodsColor.setText("");
        }

        // The quantity defaults to "1" when goods_num is null or empty.
        String num = goods.getGoods_num() == null || TextUtils.isEmpty(goods.getGoods_num()) ? "1" : goods.getGoods_num();
        if (goods.getType().equals("6")) {
            // Type "6" gets a framed, padded count box of fixed height and visible plus and minus
            // buttons. The else branch restores zero padding, a transparent background and
            // wrap_content height, so a recycled row that last showed a type "6" item does not
            // keep that style.
            int paddings = context.getResources().getDimensionPixelSize(R.dimen.margin_padding_ten);
            applyViewStyle(destHolder.goodsCount, paddings, R.drawable.shape_transparent_tape_frame, context.getResources().getDimensionPixelSize(R.dimen.margin_padding_twenty_six));
            destHolder.minusButton.setVisibility(View.VISIBLE);
            destHolder.addButton.setVisibility(View.VISIBLE);
            destHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increments goods_num on the shared GoodsList object (for example "3" becomes
                    // "4") and posts a PresaleEvent carrying it. The row's text is not changed
                    // here, so the display only updates when the row is bound again.
                    if (!TextUtils.isEmpty(goods.getGoods_num())) {
                        int n = Integer.parseInt(goods.getGoods_num()) + 1;
                        goods.setGoods_num(String.valueOf(n));
                        EventBus.getDefault().post(new PresaleEvent(goods));
                    }
                }
            });

            destHolder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrements only while the count is above 1: "2" becomes "1", but a tap at
                    // "1" does nothing and posts no event.
                    if (!TextUtils.isEmpty(goods.getGoods_num()) && Integer.parseInt(goods.getGoods_num()) > 1) {
                        int n = Integer.parseInt(goods.getGoods_num()) - 1;
                        goods.setGoods_num(String.valueOf(n));
                        EventBus.getDefault().post(new PresaleEvent(goods));
                    }
                }
            });
        } else {
            applyViewStyle(destHolder.goodsCount, 0, R.color.transparent, ViewGroup.LayoutParams.WRAP_CONTENT);
            destHolder.minusButton.setVisibility(View.GONE);
            destHolder.addButton.setVisibility(View.GONE);
        }
        destHolder.goodsCount.setText(num);

        // Countdowns apply only to types "2" through "6". expires is read as seconds, since it is
        // compared with System.currentTimeMillis() / 1000.
        if ("2".equals(type) || "3".equals(type) || "4".equals(type) || "5".equals(type) || "6".equals(type)) {
            long endTime = Long.parseLong(goods.getExpires());
            if (endTime > 0) {
                destHolder.remindTimeText.setVisibility(View.VISIBLE);
                String mapKey = goods.getBn_goods_id() + goods.getType();
                // The tag records which item this TextView currently shows.
                // GoodsCountdownTimer.onTick compares it with its own key before writing.
                destHolder.remindTimeText.setTag(mapKey);
                // Computes the remaining time in seconds after subtracting AppConfig.lastSyncTime,
                // then scales it to milliseconds. With expires 1700, current seconds 1000 and
                // lastSyncTime 100, time is 600 and becomes 600000.
                long time = endTime - System.currentTimeMillis() / 1000 - AppConfig.lastSyncTime;
                time = 1000 * time;
                if (time > 0) {
                    GoodsCountdownTimer countdown;
                    // A timer is created and started only for a key not yet in the map. A rebind
                    // reuses the running timer and points it at this row's TextView, while the
                    // initial text comes from the freshly derived time.
                    countdown = countdownTimers.get(mapKey);
                    if (countdown == null) {
                        countdown = new GoodsCountdownTimer(time, 1000);
                        countdownTimers.put(mapKey, countdown);
                        countdown.start();
                    }
                    destHolder.remindTimeText.setText(TimeFormatUtil.formatCountdown(time));
                    countdown.setKey(mapKey);
                    countdown.setTimeView(destHolder.remindTimeText);
                    destHolder.remindTimeText.setVisibility(View.VISIBLE);
                }
            } else {
                destHolder.remindTimeText.setVisibility(View.GONE);
            }
        } else {
            destHolder.remindTimeText.setVisibility(View.GONE);
        }
        // Opens ProductInfoActivity with the item's goods_id as the "goods_id" extra.
        destHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startActivityWithExtras(context, ProductInfoActivity.class, "goods_id", goods.getGoods_id());
            }
        });
    }

    /**
     * Sets equal left and right padding, a background resource and the layout height. It expects
     * the view to already have layout params.
     */
    private void applyViewStyle(TextView view, int paddings, int resId, int height) {
        view.setPadding(paddings, 0, paddings, 0);
        view.setBackgroundResource(resId);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * This is an inner, non-static class, so onFinish can reach the adapter's map, list and
     * notifyDataSetChanged. bindGoods constructs it to tick every 1000 ms.
     */
    class GoodsCountdownTimer extends CountDownTimer {
        private String key;
        private TextView timeView;

        public void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }

        public GoodsCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (timeView.getTag() != null && timeView.getTag().equals(key)) {// 仅在视图仍绑定当前商品时刷新
                timeView.setText(TimeFormatUtil.formatCountdown(millisUntilFinished));
            }
        }

        @Override
        public void onFinish() {
            // On expiry the timer drops itself from the map. It then removes the first list item
            // whose bn_goods_id plus type equals its key, refreshes the whole list and posts the
            // removed GoodsList on the default EventBus. If no item matches, only the map entry is
            // removed.
            countdownTimers.remove(key);
            for (int i = 0; i < goodsList.size(); i++) {
                GoodsList goods = goodsList.get(i);
                if (goods != null && key.equals(goods.getBn_goods_id() + goods.getType())) {
                    goodsList.remove(i);
                    notifyDataSetChanged();
                    EventBus.getDefault().post(goods);
                    return;
                }
            }
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    public void cancelCountdowns() {
        // Cancels each timer in the map; the entries themselves stay in the map.
        for (String k : countdownTimers.keySet()) {
            countdownTimers.get(k).cancel();
        }
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    /**
     * Replaces the adapter's list contents with the given elements and redraws all rows. Timers
     * already in the map are kept.
     */
    public void setGoodsList(List<GoodsList> goodsList) {
        this.goodsList.clear();
        this.goodsList.addAll(goodsList);
        notifyDataSetChanged();
    }
}
