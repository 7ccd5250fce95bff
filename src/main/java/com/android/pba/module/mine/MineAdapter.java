/*
 * Backs the "mine" screen list: each MineListEntity becomes a header row with order-count badges,
 * an icon row, or a row with no holder, chosen by the entity's type. onCreateView builds holders
 * per view type, and onBindView fills them from items and the shared thirdAccountStatus. Icon rows
 * dispatch clicks by their numeric id to activities or to clearing the image cache. The public
 * setters change items or entity text and then notify the row at list index plus one.
 * setThirdAccountInfo needs setThirdAccountStatus to have supplied a non-null status first.
 */
package com.android.pba.module.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.MineBeanCodeActivity;
import com.android.pba.activity.MineOrderJoinActivity;
import com.android.pba.activity.MineShareAndCollectActivity;
import com.android.pba.activity.ServerCenterActivity;
import com.android.pba.activity.SetActivity;
import com.android.pba.activity.ThirdAccountStatusActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.ThirdAccountStatusEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.address.AddressListActivity;
import com.android.pba.module.order.OrderActivity;
import com.android.pba.module.order.OrderRecycleOrAfterSaleActivity;
import com.android.pba.module.red.RedActivity;
import com.android.pba.util.AppUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.ToastUtils;
import com.ecould.pulltozoomview.RecyclerViewHeaderAdapter;
import com.third.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class MineAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * Backing list read by getCount, getViewType and onBindView. Notifications in the setters use
     * a position one higher than the index in this list.
     */
    private List<MineListEntity> items = new ArrayList<>();
    private Context context;
    /**
     * Stays null until setThirdAccountStatus runs. While null, binding the id "6" row shows its
     * account layout but leaves the icons as they were.
     */
    private ThirdAccountStatusEntity thirdAccountStatus;
    /**
     * Last cache text applied to the id "7" row. It is only stored after that row is found.
     */
    private String cacheSize = "";

    public MineAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Counts every entity, including those mapped to view type 1, which get no holder.
        return items.size();
    }

    @Override
    public int getViewType(int position) {
        // Entity type 1 maps to view type 2 (order header), type 0 maps to 3 (icon row), and any
        // other type, e.g. 5, maps to 1.
        return (items.get(position).getType() == 1 ? 2 : items.get(position).getType() == 0 ? 3 : 1);
    }

    /**
     * The parameter named position is the view type from getViewType(). Type 0 wraps zoomView inside the
     * zoom layout, 2 and 3 inflate their own layouts, and type 1 yields a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int position, View zoomView) {
        RecyclerView.ViewHolder holder = null;
        switch (position) {
            case 0: {
                ViewGroup zoom = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_fragment_mine_zoom_layout, parent, false);
                // The supplied zoomView becomes a child of the inflated zoom layout. Android
                // throws IllegalStateException if that view already has a parent.
                zoom.addView(zoomView);
                holder = new MineItemViewHolder(zoom);
                break;
            }
            case 1:
                break;
            case 2: {
                holder = new MineHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fragment_mine_content_header_layout, parent, false));
                break;
            }
            case 3:
                holder = new MineItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fragment_mine_content_layout, parent, false));
                break;
        }
        return holder;
    }


    /**
     * Only the exact string "0" hides the badge. Any other value, e.g. "3" or "00", is written and
     * shown.
     */
    private void setBadgeText(BadgeView badgeView, String s) {
        if ("0".equals(s)) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setText(s);
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, int position) {
        // getViewType() never returns 0 here, so the null-holder check is what skips rows of view type 1.
        int itemViewType = getViewType(position);
        Logger.logInfo("Tarlow", "type-type = " + itemViewType);
        if (itemViewType != 0 && holder != null) {
            switch (itemViewType) {
                case 2:
                    MineHeaderViewHolder mhHolder = (MineHeaderViewHolder) holder;
                    MineListEntity entityOne = items.get(position);
                    // Without order counts, the badges stay hidden as the header holder
                    // constructor left them.
                    if (entityOne.getOrderNumBean() != null) {
                        // Badge order follows the header: unpaid, paid, shipping, finished and
                        // refund counts.
                        setBadgeText(mhHolder.waitBadge , entityOne.getOrderNumBean().getNopay());
                        setBadgeText(mhHolder.shippedBadge , entityOne.getOrderNumBean().getPay());
                        setBadgeText(mhHolder.goodsBadge , entityOne.getOrderNumBean().getShipping());
                        setBadgeText(mhHolder.evaluatedBadge , entityOne.getOrderNumBean().getFinish());
                        setBadgeText(mhHolder.afterSaleBadge , entityOne.getOrderNumBean().getRefund());

                    }
                    break;
                default:
                    MineItemViewHolder mtHolder = (MineItemViewHolder) holder;
                    final MineListEntity entity = items.get(position);
                    Logger.logInfo("Tarlow" , "Tarlow-position = " + position);
                    mtHolder.iconView.setImageResource(entity.getUrl());
                    mtHolder.nameView.setText(entity.getName());
                    String tip = entity.getName();
                    // The name is compared with the localized bean-code and service-center
                    // strings. These two rows show the block spacer instead of the thin line, and
                    // every other row shows the line.
                    if (context.getString(R.string.mine_bean_code).equals(tip) ||
                            context.getString(R.string.mine_server_center).equals(tip)) {
                        mtHolder.lineView.setVisibility(View.GONE);
                        mtHolder.blockView.setVisibility(View.VISIBLE);
                    } else {
                        mtHolder.lineView.setVisibility(View.VISIBLE);
                        mtHolder.blockView.setVisibility(View.GONE);
                    }
                    // Clearing on empty or null text keeps a recycled holder from showing a
                    // previous row's description.
                    if (TextUtils.isEmpty(entity.getText())) {
                        mtHolder.descView.setText("");
                    } else {
                        mtHolder.descView.setText(entity.getText());
                    }

                    final String id = entity.getId();

                    // The id must be a numeric string, or parseInt throws NumberFormatException.
                    // Only id 6 shows the third-account icon strip.
                    if (Integer.parseInt(id) == 6) {
                        mtHolder.thirdAccountLayout.setVisibility(View.VISIBLE);
                        if (thirdAccountStatus != null) {
                            // The logged-in user object is read from the application-wide map
                            // under "mine". An empty mobile number, or no user at all, selects the
                            // unbound phone icon.
                            Mine minetmp = (Mine) UIApplication.getInstance().getObjMap().get("mine");
                            if (minetmp != null) {
                                mtHolder.phoneIcon.setImageResource(TextUtils.isEmpty(minetmp.getMobile()) ? R.drawable.icon_phone_n : R.drawable.icon_phone_p);
                            } else {
                                mtHolder.phoneIcon.setImageResource(R.drawable.icon_phone_n);
                            }
                            // Each account shows its "01" icon variant when its nickname is empty
                            // and the plain icon when it is set.
                            mtHolder.qqIcon.setImageResource(TextUtils.isEmpty(thirdAccountStatus.getQq()) ? R.drawable.icon_acc_qq01 : R.drawable.icon_acc_qq);
                            mtHolder.weixinIcon.setImageResource(TextUtils.isEmpty(thirdAccountStatus.getWeixin()) ? R.drawable.icon_acc_wechat01 : R.drawable.icon_acc_wechat);
                            mtHolder.weiboIcon.setImageResource(TextUtils.isEmpty(thirdAccountStatus.getSina()) ? R.drawable.icon_acc_weibo01 : R.drawable.icon_acc_weibo);
                        }
                    } else {
                        mtHolder.thirdAccountLayout.setVisibility(View.GONE);
                    }
                    // The description view is captured for the click listener so case 7 can read
                    // and clear the text shown on screen.
                    final TextView desc = mtHolder.descView;
                    mtHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ids 0 to 8 each have an action. Any other id ignores the click.
                            switch (Integer.valueOf(id)) {
                                case 0:
                                    //红包
                                    openActivity(RedActivity.class);
                                    break;
                                case 1:
                                    //我的晒单收藏
                                    openActivityWithExtra(MineShareAndCollectActivity.class, "select", 1);
                                    break;
                                case 2:
                                    //我的奶豆
                                    openActivity(MineBeanCodeActivity.class);
                                    break;
                                case 3:
                                    openActivity(MineOrderJoinActivity.class);
                                    break;
                                case 4:
                                    //我的派送地址
                                    openActivity(AddressListActivity.class);
                                    break;
                                case 5:
                                    //客服中心
                                    openActivity(ServerCenterActivity.class);
                                    break;
                                case 6:
                                    //第三方绑定
                                    openActivity(ThirdAccountStatusActivity.class);
                                    break;
                                case 7:
                                    //清除缓存
                                    if ("".equals(desc.getText().toString().trim())) {
                                        ToastUtils.showShortToast(context.getString(R.string.no_cache));
                                        return;
                                    }
                                    entity.setText("");
                                    desc.setText("");
                                    ImageLoader.getInstance().clearCache();
                                    ToastUtils.showShortToast(context.getString(R.string.clear_cache_success));
                                    break;
                                case 8:
                                    //我的设置
                                    openActivity(SetActivity.class);
                                    break;
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Same as openActivityWithExtra with no extra attached.
     */
    private void openActivity(Class clazz) {
        openActivityWithExtra(clazz, null, 0);
    }

    private void openActivityWithExtra(Class clazz, String extraName, int extraValue) {
        // The activity starts only when checkLoggedIn returns true. Otherwise nothing further
        // happens in this method.
        if (AppUtils.checkLoggedIn(context)) {
            Intent intent = new Intent(context, clazz);
            if (extraName != null) {
                intent.putExtra(extraName, extraValue);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Inner (non-static) class because its click handler uses the adapter's context.
     */
    class MineHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BadgeView waitBadge, shippedBadge, goodsBadge, evaluatedBadge,afterSaleBadge;

        public MineHeaderViewHolder(View itemView) {
            super(itemView);

            waitBadge = ((BadgeView) itemView.findViewById(R.id.badge_view_wait_num));
            shippedBadge = ((BadgeView) itemView.findViewById(R.id.badge_view_shipped_num));
            goodsBadge = ((BadgeView) itemView.findViewById(R.id.badge_view_goods_num));
            evaluatedBadge = ((BadgeView) itemView.findViewById(R.id.badge_view_evaluated_num));
            afterSaleBadge= ((BadgeView) itemView.findViewById(R.id.badge_view_after_sale_num));

            // Every badge starts hidden, and onBindView reveals it only for a count other than
            // "0".
            waitBadge.setVisibility(View.GONE);
            shippedBadge.setVisibility(View.GONE);
            goodsBadge.setVisibility(View.GONE);
            evaluatedBadge.setVisibility(View.GONE);
            afterSaleBadge.setVisibility(View.GONE);

            itemView.findViewById(R.id.ll_mine_order).setOnClickListener(this);
            itemView.findViewById(R.id.layout_wait).setOnClickListener(this);
            itemView.findViewById(R.id.layout_shipped).setOnClickListener(this);
            itemView.findViewById(R.id.layout_goods).setOnClickListener(this);
            itemView.findViewById(R.id.layout_evaluated).setOnClickListener(this);
            itemView.findViewById(R.id.layout_after_sacle).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The whole-order row opens OrderActivity directly. The four status rows open it
            // through the network-checked path with the tab in "select_position". The after-sale
            // row opens a different activity with "order_status".
            switch (v.getId()) {
                case R.id.ll_mine_order://我的订单
                    Navigator.startActivity(context, OrderActivity.class);
                    break;
                case R.id.layout_wait://待付款
                    Navigator.startActivityIfNetworkAvailable(context, OrderActivity.class, "select_position", OrderActivity.NO_PAYMENT);
                    break;
                case R.id.layout_shipped://待发货
                    Navigator.startActivityIfNetworkAvailable(context, OrderActivity.class, "select_position", OrderActivity.TO_BE_SHIPPED);
                    break;
                case R.id.layout_goods://待收货
                    Navigator.startActivityIfNetworkAvailable(context, OrderActivity.class, "select_position", OrderActivity.RECEIPT_OF_GOODS);
                    break;
                case R.id.layout_evaluated://待评价
                    Navigator.startActivityIfNetworkAvailable(context, OrderActivity.class, "select_position", OrderActivity.TO_BE_EVALUATED);
                    break;
                case R.id.layout_after_sacle:
                    Navigator.startActivityIfNetworkAvailable(context, OrderRecycleOrAfterSaleActivity.class, "order_status", OrderActivity.AFTER_SALE);
                    break;
            }
        }
    }

    /**
     * Holds the icon-row views, including the third-account strip that only the id "6" row shows.
     */
    static class MineItemViewHolder extends RecyclerView.ViewHolder {
        private final View blockView;
        private final View lineView;
        private final TextView nameView;
        private final ImageView iconView;
        private final TextView descView;
        private final ImageView phoneIcon, qqIcon, weixinIcon, weiboIcon;
        private final LinearLayout thirdAccountLayout;

        public MineItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_mine_item_img);
            nameView = (TextView) itemView.findViewById(R.id.tv_mine_item_text);
            descView = (TextView) itemView.findViewById(R.id.tv_mine_item_dec);
            lineView = itemView.findViewById(R.id.view_line);
            blockView = itemView.findViewById(R.id.view_block);
            thirdAccountLayout = (LinearLayout) itemView.findViewById(R.id.ll_third_account);
            phoneIcon = (ImageView) itemView.findViewById(R.id.iv_phone_icon);
            qqIcon = (ImageView) itemView.findViewById(R.id.iv_qq_icon);
            weixinIcon = (ImageView) itemView.findViewById(R.id.iv_weixin_icon);
            weiboIcon = (ImageView) itemView.findViewById(R.id.iv_weibo_icon);
        }
    }

    /**
     * Type -1 replaces the list, and any other type appends. For example, with 3 items,
     * addItems(0, two) gives 5 and addItems(-1, two) gives 2. A null list throws from addAll, and
     * every change refreshes the whole list.
     */
    public void addItems(int type, List<MineListEntity> chld) {
        if (type == -1) {
            items.clear();
        }
        items.addAll(chld);
        notifyDataSetChanged();
    }

    public void setCacheSize(String cachSize) {
        // Skips only when the list is empty and the value is unchanged. Otherwise the id "7"
        // lookup decides.
        if (items.size() == 0 && this.cacheSize.equals(cachSize)) {
            return;
        }

        int id = indexOfId("7");
        if (id < 0) {
            return;
        }
        // The new text goes into the entity so onBindView shows it. For example, the entity at
        // index 3 is refreshed at position 4.
        items.get(id).setText(cachSize);
        notifyItemChanged(id + 1);
        this.cacheSize = cachSize;

    }

    public void setThirdAccountStatus(ThirdAccountStatusEntity t) {
        this.thirdAccountStatus = t;
        // If no entry has id "6", indexOfId gives -1 and notifyItemChanged() receives 0.
        final int id = indexOfId("6");
        notifyItemChanged(id + 1);
    }

    /**
     * Linear scan returning the first entity whose id equals the argument, or -1. An entity with a
     * null id throws NullPointerException here.
     */
    private int indexOfId(String id) {
        for (int i = 0, size = items.size(); i < size; i++) {
            if (items.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * bd_type 3 sets QQ, 2 sets WeChat and 4 sets Weibo. Any other value changes nothing but still
     * refreshes the id "6" row.
     */
    public void setThirdAccountInfo(int bd_type, String nickname) {
        if (bd_type == 3) {
            thirdAccountStatus.setQq(nickname);
        } else if (bd_type == 2) {
            thirdAccountStatus.setWeixin(nickname);
        } else if (bd_type == 4) {
            thirdAccountStatus.setSina(nickname);
        }
        //更新
        notifyItemChanged(indexOfId("6") + 1);
    }
}
