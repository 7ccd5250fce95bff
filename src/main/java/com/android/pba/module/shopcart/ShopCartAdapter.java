/*
 * Binds cart rows for a RecyclerView: each row shows a goods item's image, title, a price chosen
 * by its type, color, count and an optional countdown, and lets the user select the item, change
 * its quantity or open its product page. Selection lives in selectedGoods, keyed by bn_goods_id
 * concatenated with type; it survives rebinds and is reported through OnCartChangeListener.
 * Quantity changes go to the server through updateGoodsNum, and on success they update the item,
 * rebind its row and recompute the badge count. Rows of types 2 to 6 whose expiry is still ahead
 * get one ExpireTimer per key, which removes the item when time runs out. The context must be a
 * PBABaseActivity, because updateGoodsNum casts it.
 */
package com.android.pba.module.shopcart;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.dialog.ChangeNumDialog;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.GoodsList;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.AppUtils;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.SmoothCheckBox;
import com.android.pba.view.UnScrollListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartAdapter extends RecyclerView.Adapter<ShopCartAdapter.CartViewHolder> {

    /**
     * When true, rows show the plus/minus controls instead of the ×count label; setEditMode does
     * not notify, so the change shows only on the next bind.
     */
    private boolean editMode;
    private Context context;
    /**
     * Created on the first count tap and reused after that; its goods number and position are set
     * again before each show.
     */
    private ChangeNumDialog changeNumDialog;

    private List<GoodsList> goodsList = new ArrayList<>();
    /**
     * Keys are bn_goods_id followed by type: for example, id "15" with type "3" gives "153". The
     * same key form is used by countDownTimers, the remindTime tags and findPosition.
     */
    private Map<String, GoodsList> selectedGoods = new HashMap<>();
    /**
     * Holds at most one timer per key. onFinish removes entries, while cancelAllTimers stops the
     * timers but leaves them in the map.
     */
    private Map<String, ExpireTimer> countDownTimers = new HashMap<>();
    private OnCartChangeListener changeListener;
    private LoadDialog loadDialog;

    public ShopCartAdapter(Context context) {
        this.context = context;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shop_cart_new, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CartViewHolder holder, int position) {
        GoodsList goods = goodsList.get(position);
        if (goods != null) {
            Log.e("ShopCart", "json = " + new Gson().toJson(goods));
            ImageLoader.getInstance().displayImage(context, goods.getOutside_view(), holder.goodsImage);
            // The title is blank only when type, name and is_point are all empty; otherwise
            // AppUtils.buildLabeledTitle builds it from name and type.
            holder.goodsName.setText(TextUtils.isEmpty(goods.getType())
                    && TextUtils.isEmpty(goods.getGoods_name())
                    && TextUtils.isEmpty(goods.getIs_point()) ? "" : AppUtils.buildLabeledTitle(goods.getGoods_name(), goods.getType()));

            String type = goods.getType();
            // Type "2" passes need_money to multiplyPrice with "1" rather than goods_num, or shows
            // 0 when need_money is empty or "0", and it adds a points line with cost_point.
            if ("2".equals(type)) {
                boolean valid = !TextUtils.isEmpty(goods.getNeed_money())
                        && !goods.getNeed_money().equals("0");
                String goodsPrice = "0";
                if (valid) {
                    goodsPrice = AppUtils.multiplyPrice(goods.getNeed_money(), "1");
                }
                holder.goodsPrice.setText("¥" + goodsPrice);
                holder.integralMoney.setText("积分抵扣" + goods.getCost_point());
                holder.integralMoney.setVisibility(View.VISIBLE);
            } else if ("3".equals(type)) {
                holder.integralMoney.setVisibility(View.GONE);
                holder.goodsPrice.setText("¥" + AppUtils.multiplyPrice(goods.getShop_price(), goods.getGoods_num()));
            } else if ("5".equals(type)) {
                holder.integralMoney.setVisibility(View.GONE);
                String shopPrice = TextUtils.isEmpty(goods.getFinally_pay()) ? goods.getShop_price() : goods.getFinally_pay();
                holder.goodsPrice.setText("¥" + AppUtils.multiplyPrice(shopPrice, goods.getGoods_num()));
            } else if ("6".equals(type)){
                holder.integralMoney.setVisibility(View.GONE);
                holder.goodsPrice.setText("¥" + AppUtils.multiplyPrice(goods.getFinally_pay(), goods.getGoods_num()));
            } else {
                holder.integralMoney.setVisibility(View.GONE);
                holder.goodsPrice.setText("¥" + AppUtils.multiplyPrice(goods.getShop_price(), goods.getGoods_num()));
            }

            // The composed text, ¥ sign included, is read back and restyled by
            // SpanUtil.styleDecimalPrice, so this must come after every price branch above has set
            // it.
            String goodsPriceStr = holder.goodsPrice.getText().toString();
            holder.goodsPrice.setText(SpanUtil.styleDecimalPrice(goodsPriceStr));

            String colorName = goods.getColor_name();
            // Empty text, "0" and the two placeholder strings from resources all display as no
            // color.
            if (TextUtils.isEmpty(colorName) || "0".equals(colorName) || context.getString(R.string.no_color).equals(colorName)
                    || context.getString(R.string.no).equals(colorName)) {
                colorName = "";
            }
            holder.colorText.setText(colorName);
            String number = goods.getGoods_num();
            // A missing count is shown as 1; this same text is parsed below as the base for the
            // plus and minus buttons.
            if (TextUtils.isEmpty(number)) {
                number = "1";
            }
            holder.countText.setText(number);
            holder.shopNumber.setText("×" + number);
            if (editMode) {
                holder.changeNumLayout.setVisibility(View.VISIBLE);
                holder.shopNumber.setVisibility(View.GONE);
            } else {
                holder.changeNumLayout.setVisibility(View.GONE);
                holder.shopNumber.setVisibility(View.VISIBLE);
            }

            final String goodsId = goods.getBn_goods_id();
            // The listener is removed before the state is set, so a recycled holder's old listener
            // cannot change the selection of the item it showed before. The state is set with
            // false as the second argument, whereas row taps pass true.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (selectedGoods.get(goodsId + type) == null) {
                holder.checkBox.setChecked(false, false);
            } else {
                holder.checkBox.setChecked(true, false);
            }
            if ("2".equals(type) || "3".equals(type) || "4".equals(type) || "5".equals(type)
                    || "6".equals(type)) {
                // For these types expires must be a numeric string, since parseLong throws on
                // anything else; it is compared below against the current time in epoch seconds.
                long expire = Long.parseLong(goods.getExpires());
                if (expire > 0) {
                    holder.remindTime.setVisibility(View.VISIBLE);
                    final String tag = goodsId + type;
                    holder.remindTime.setTag(tag);
                    // Remaining milliseconds are expire, minus the current epoch seconds, minus
                    // AppConfig.lastSyncTime, all times 1000. For example, expire 1000, now 940 s
                    // and lastSyncTime 10 give (1000 - 940 - 10) * 1000 = 50000 ms.
                    long donateTime = (expire - System.currentTimeMillis() / 1000 - AppConfig.lastSyncTime) * 1000;
                    if (donateTime > 0) {
                        // There is one timer per key, started only on the first bind. Later binds
                        // only point it at this holder's TextView and tag.
                        ExpireTimer timer = countDownTimers.get(goodsId + type);
                        // A timer already in the map is not restarted, so the text set next is a
                        // fresh estimate that the running timer overwrites on its next tick.
                        if (timer == null) {
                            timer = new ExpireTimer(donateTime, 1000);
                            countDownTimers.put(goodsId + type, timer);
                            timer.start();
                        }

                        holder.remindTime.setText(TimeFormatUtil.formatCountdown(donateTime));
                        // The timer's tag must match the tag just set on remindTime for onTick to
                        // write to this TextView; once a recycled view is retagged for another
                        // row, it stops getting this timer's ticks.
                        timer.setTag(tag);
                        timer.setTimeText(holder.remindTime);
                    } else {
                        holder.remindTime.setVisibility(View.GONE);
                    }
                } else {
                    holder.remindTime.setVisibility(View.GONE);
                }
            } else {
                holder.remindTime.setVisibility(View.GONE);
            }

            // Checking stores the item under its key and unchecking removes it. The listener then
            // gets the whole map and whether its size equals the list size; for example, checking
            // the third of three items reports true.
            holder.checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    if (isChecked) {
                        selectedGoods.put(goodsId + type, goods);
                    } else {
                        selectedGoods.remove(goodsId + type);
                    }
                    if (changeListener != null) {
                        changeListener.onSelectionChanged(selectedGoods);
                        Logger.logWarn("ShopCart", "size = " + selectedGoods.size());
                        changeListener.onAllSelectedChanged(selectedGoods.size() == goodsList.size());
                    }
                }
            });
            final TextView countView = holder.countText;
            // The count is captured once, at bind time, and both buttons compute from it, so a
            // second tap sees the new value only after the row is rebound by notifyItemChanged on
            // a successful update.
            final int intValue = Integer.valueOf(countView.getText().toString());
            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkNumEditable shows a toast and returns true for types "2" to "5", which
                    // blocks the change; every other type passes.
                    if (!checkNumEditable(goods.getType())) {
                        // A count below 2 cannot decrease: from 1 a toast is shown, and from 3 the
                        // value 2 is sent.
                        if (intValue < 2) {
                            ToastUtils.showShortToast("不能再减少了哦");
                        } else {//更新服务器
                            updateGoodsNum(intValue - 1, goods.getBn_goods_id(), position);
                        }
                    }
                }
            });
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkNumEditable(goods.getType())) {
                        // The upper limit is 1000: from 999 the value 1000 is sent, and from 1000
                        // a toast is shown.
                        if (intValue + 1 > 1000) {
                            ToastUtils.showShortToast("亲, 超过最大数量了!");
                        } else {//更新服务器
                            updateGoodsNum(intValue + 1, goods.getBn_goods_id(), position);
                        }

                    }
                }
            });
            holder.countText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkNumEditable(goods.getType())) {
                        // The dialog and its listener are built once, and onSure reads the row
                        // from the position the dialog reports, so it serves whichever row opened
                        // it last; setPosition below supplies that row.
                        if (changeNumDialog == null) {
                            changeNumDialog = new ChangeNumDialog(context,
                                    new ChangeNumDialog.ChangeNumListener() {
                                        @Override
                                        public void onCancel() {
                                            changeNumDialog.cancel();
                                        }

                                        @Override
                                        public void onSure(int count, int dialogPosition) {
                                            // A count under 1 is rejected with a toast and the
                                            // dialog stays open.
                                            if (count < 1) {
                                                ToastUtils.showShortToast("商品数量不能少于1!");
                                            } else {
                                                updateGoodsNum(count, goodsList.get(dialogPosition).getBn_goods_id(), dialogPosition);
                                                changeNumDialog.cancel();
                                            }
                                        }
                                    });
                        }
                        changeNumDialog.setGoodsNum(intValue);
                        changeNumDialog.setPosition(position);
                        changeNumDialog.show();
                        countView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.toggleSoftInput2(context);
                            }
                        }, 300);
                    }
                }
            });

            final SmoothCheckBox box = holder.checkBox;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap takes the new state from selectedGoods rather than from the check
                    // box itself.
                    GoodsList temp = selectedGoods.get(goodsId + type);
                    if (temp == null) {
                        box.setChecked(true, true);
                    } else {
                        box.setChecked(false, true);
                    }
                }
            });

            holder.goodsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product page is opened by goods_id, not by the bn_goods_id used for cart
                    // keys.
                    Navigator.startActivityWithExtras(context, ProductInfoActivity.class, "goods_id", goods.getGoods_id());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    /**
     * Counts down one cart row. A single instance can serve several holders over its life, so its
     * TextView and tag are reset on every bind.
     */
    class ExpireTimer extends CountDownTimer {
        /**
         * The key of the row this timer was last bound to; onFinish uses it to find and remove
         * that row.
         */
        private String tag;
        private TextView timeText;

        public void setTimeText(TextView timeText) {
            this.timeText = timeText;
        }

        public ExpireTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // A tick writes only while the TextView still carries this timer's key, so a view now
            // showing another row is left untouched.
            if (timeText.getTag() != null && timeText.getTag().equals(tag)) {
                timeText.setText(TimeFormatUtil.formatCountdown(millisUntilFinished));
            }
        }

        @Override
        public void onFinish() {
            // On expiry the row's selection is removed first, then its timer entry, then the item
            // itself. The position is looked up by this timer's key.
            int position = findPosition(tag);
            // A key that is no longer in the list only drops the timer entry.
            if (position < 0) {
                countDownTimers.remove(tag);
                return;
            }
            final GoodsList temp = goodsList.get(position);
            if (selectedGoods.get(temp.getBn_goods_id() + temp.getType()) != null) {
                selectedGoods.remove(temp.getBn_goods_id() + temp.getType());
                if (changeListener != null) {
                    changeListener.onSelectionChanged(selectedGoods);
                }
            }
            countDownTimers.remove(temp.getBn_goods_id() + temp.getType());
            goodsList.remove(position);
            notifyItemRemoved(position);
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * A linear search that returns the index of the first item whose key matches, or -1; it is
         * needed because the list can change after the timer starts.
         */
        private int findPosition(String key) {
            for (int i = 0, len = goodsList.size(); i < len; i++) {
                GoodsList item = goodsList.get(i);
                if ((item.getBn_goods_id() + item.getType()).equals(key)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Timers stay in countDownTimers after cancel, and a bind starts a timer only when its key has
     * no entry.
     */
    public void cancelAllTimers() {
        for (String id : countDownTimers.keySet()) {
            countDownTimers.get(id).cancel();
        }
    }

    /**
     * One LoadDialog is created lazily and reused; updateGoodsNum shows it and its callbacks
     * dismiss it.
     */
    private void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new LoadDialog(context);
        }
        loadDialog.show();
    }

    /**
     * 更新数量
     */
    private void updateGoodsNum(final int goodsNum, String goodsId, final int position) {
        showLoadDialog();
        Map<String, String> map = new HashMap<>();
        map.put("bn_goods_id", goodsId);
        map.put("goods_num", "" + goodsNum);

        VolleyManager.getInstance().getWithParams("http://app.shopcart.example/api/cart/updategoodsnum/", map,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Both callbacks cast context to Activity and check isFinishing before
                        // they touch the dialog or the list.
                        if (!((Activity) context).isFinishing()) {
                            loadDialog.dismiss();
                            // position is the one captured when the request was sent, and the list
                            // is read at that index when the response arrives.
                            GoodsList tmp = goodsList.get(position);
                            tmp.setGoods_num("" + goodsNum);
                            String tmpId = tmp.getBn_goods_id();
                            GoodsList temp = selectedGoods.get(tmpId + tmp.getType());
                            // A successful change also selects the item if it was not already
                            // selected.
                            if (temp == null) {
                                selectedGoods.put(tmpId + tmp.getType(), tmp);
                            } else {
                                temp.setGoods_num("" + goodsNum);
                            }
                            if (changeListener != null) {
                                changeListener.onSelectionChanged(selectedGoods);
                                changeListener.onAllSelectedChanged(selectedGoods.size() == goodsList.size());
                            }
                            notifyItemChanged(position);
                            updateTotalCount();
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        if (!((Activity) context).isFinishing()) {
                            if (error != null) {
                                loadDialog.dismiss();
                                ToastUtils.showShortToast("数量修改失败!" + error.getErrMsg());
                            }
                        }
                    }
                }, ((PBABaseActivity) context).TAG);
    }

    /**
     * Sums goods_num over all items, parsing each as an int, and passes the total to CartBadgeUtil
     * as a string; for example, counts "2" and "3" give "5". Each goods_num must be numeric, since
     * a null or empty value makes Integer.valueOf throw.
     */
    private void updateTotalCount() {
        int count = 0;
        for (int i = 0, len = goodsList.size(); i < len; i++) {
            count += Integer.valueOf(goodsList.get(i).getGoods_num());
        }
        CartBadgeUtil.updateCartCount(String.valueOf(count));
    }

    /**
     * Returns true, after a toast, when the quantity is locked, which is the case for types "2",
     * "3", "4" and "5". Any other type, null included, returns false and allows editing.
     */
    public boolean checkNumEditable(String type) {
        boolean result = true;
        if ("2".equals(type)) {
            ToastUtils.showShortToast("积分兑换商品无法修改数量!");
        } else if ("3".equals(type)) {
            ToastUtils.showShortToast("抢购商品无法修改数量!");
        } else if ("4".equals(type)) {
            ToastUtils.showShortToast("豆码购买商品无法修改数量!");
        } else if ("5".equals(type)) {
            ToastUtils.showShortToast("砍价商品无法修改数量!");
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Builds a new list from the map's values, inserting each at index 0, so the order is the
     * reverse of the HashMap's iteration order, not the cart order.
     */
    public List<GoodsList> getSelectedGoods() {
        List<GoodsList> value = new ArrayList<>();
        for (String key : selectedGoods.keySet()) {
            GoodsList good = selectedGoods.get(key);
            if (good != null) {
                value.add(0, good);
            }
        }
        return value;
    }

    /**
     * Returns the live map, so any change a caller makes alters the adapter's selection.
     */
    public Map<String, GoodsList> getSelectedMap() {
        return selectedGoods;
    }

    /**
     * Replaces the contents with the given items and refreshes all rows and the badge.
     * selectedGoods and countDownTimers are not cleared, so an item whose key is still present
     * stays checked.
     */
    public void setGoodsList(int position, List<GoodsList> goodsList) {
        this.goodsList.clear();
        this.goodsList.addAll(goodsList);
        notifyDataSetChanged();
        updateTotalCount();
    }

    /**
     * Selecting all stores every item under its key, and deselecting clears the map; only
     * onSelectionChanged is sent, not onAllSelectedChanged.
     */
    public void selectAll(boolean checked) {
        if (checked) {
            for (int i = 0, len = goodsList.size(); i < len; i++) {
                GoodsList temp = goodsList.get(i);
                Logger.logWarn("ShopCart", "id == " + temp.getBn_goods_id());
                selectedGoods.put(temp.getBn_goods_id() + temp.getType(), temp);
            }
        } else {
            selectedGoods.clear();
        }
        notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onSelectionChanged(selectedGoods);
        }
    }

    /**
     * Clears the selection without notifying the listener or rebinding any rows.
     */
    public void clearSelection() {
        selectedGoods.clear();
    }

    public void setOnCartChangeListener(OnCartChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface OnCartChangeListener {
        void onSelectionChanged(Map<String, GoodsList> selected);

        void onAllSelectedChanged(boolean allSelected);
    }

    /**
     * Holds a row's views, looked up once for each inflated view.
     */
    static class CartViewHolder extends RecyclerView.ViewHolder {

        private final TextView countText;
        private final TextView integralMoney;
        private final TextView colorText;
        private final ImageView minusButton;
        private final ImageView addButton;
        private final TextView remindTime;
        private final ImageView goodsImage;
        private final TextView goodsName;
        private final TextView goodsPrice;
        private final TextView shopNumber;
        private final SmoothCheckBox checkBox;
        private final LinearLayout changeNumLayout;
        private final UnScrollListView promotionList;

        public CartViewHolder(View itemView) {
            super(itemView);
            checkBox = (SmoothCheckBox) itemView.findViewById(R.id.check_box);
            goodsImage = (ImageView) itemView.findViewById(R.id.iv_goods_img);
            goodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            goodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            minusButton = (ImageView) itemView.findViewById(R.id.btn_goods_min);
            countText = (TextView) itemView.findViewById(R.id.tv_goods_count);
            addButton = (ImageView) itemView.findViewById(R.id.btn_goods_add);
            colorText = (TextView) itemView.findViewById(R.id.tv_goods_color);
            remindTime = (TextView) itemView.findViewById(R.id.tv_remind_time);
            integralMoney = (TextView) itemView.findViewById(R.id.tv_integral_money);
            shopNumber = (TextView) itemView.findViewById(R.id.tv_car_shor_number);
            changeNumLayout = (LinearLayout) itemView.findViewById(R.id.ll_car_change_number);
            promotionList = (UnScrollListView) itemView.findViewById(R.id.list_promotion);
        }
    }
}
