/*
 * Shows points-mall goods in a RecyclerView: name, points needed, icon, an "ended" overlay and an
 * optional "+money" label. onCreateViewHolder and onBindViewHolder hand off to
 * createMallViewHolder and bindMallViewHolder, which passes the entity to fillMallItem. Each
 * holder sizes the icon and overlay to half the screen width less a margin, keeping a fixed ratio.
 * Tapping an item calls openExchange with the goods link, which starts IntegralExchangeActivity.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.IntegralMallGoodsEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.integral.IntegralExchangeActivity;
import com.android.pba.util.AppConfig;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.ViewUtil;

import java.util.List;

public class IntegralMallAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<IntegralMallGoodsEntity> mallGoods;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindMallViewHolder((MallViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createMallViewHolder(viewGroup, i);
    }

    public IntegralMallAdapter(Context context, List<IntegralMallGoodsEntity> mallGoods) {
        this.context = context;
        this.mallGoods = mallGoods;
    }

    public MallViewHolder createMallViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with the adapter's context rather than the parent's; the parent is still passed
        // so the XML layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_integral_mall, viewGroup, false);
        MallViewHolder holder = new MallViewHolder(view);
        return holder;
    }

    public void bindMallViewHolder(MallViewHolder holder, int position) {
        IntegralMallGoodsEntity mallGoods = this.mallGoods.get(position);
        fillMallItem(mallGoods, holder);
    }

    @Override
    public int getItemCount() {
        return mallGoods.size();
    }

    private void fillMallItem(final IntegralMallGoodsEntity goods, MallViewHolder holder) {
        // A null entity sets nothing, so a recycled holder keeps the previous item's content.
        if (goods != null) {
            holder.nameText.setText(goods.getName());
            // The empty-string concatenation hands setText a String; an int passed directly would
            // be taken as a string resource id.
            holder.descText.setText("" + goods.getNeed_point());
            // The fixed "!appsharelist" suffix is appended to every icon URL before loading.
            ImageLoader.getInstance().displayImage(context, goods.getIcon() + "!appsharelist", holder.iconImage);

            long endTime = goods.getEnd_time();
            int num = goods.getRemaining_num();
            // end_time is compared in seconds: current millis / 1000 plus AppConfig.lastSyncTime.
            // With now = 1000, offset 5, end 1010 and 3 left, the overlay is hidden; with end 1004
            // or 0 left it shows. Any non-zero count, negative included, counts as in stock.
            if (endTime > (System.currentTimeMillis() / 1000) + AppConfig.lastSyncTime && num != 0) {
                holder.endImage.setVisibility(View.GONE);
            } else {
                holder.endImage.setVisibility(View.VISIBLE);
            }

            // A new listener per bind captures this entity through the final parameter.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openExchange(goods.getLink());
                }
            });

            // Label is hidden for null, empty, "0.00" or "0"; any other text such as "0.0" still
            // shows as "+0.0元".
            if(TextUtils.isEmpty(goods.getNeed_money()) || goods.getNeed_money().equals("0.00")||goods.getNeed_money().equals("0")){
                holder.moneyText.setVisibility(View.GONE);
            }else{
                holder.moneyText.setVisibility(View.VISIBLE);
                // Money "12.50" becomes "+12.50元" before SpanUtil styles it; visibility is set in
                // both branches because holders are recycled.
                SpannableStringBuilder moneyStyle= SpanUtil.createSmallSizeText("+"+ goods.getNeed_money()+"元", 0, 1, -1, -1);
                holder.moneyText.setText(moneyStyle);
            }
        }
    }

    /**
     * The link is sent under the "point_id" extra; the context must be able to start an activity.
     */
    public void openExchange(String pointId) {
        Intent intent = new Intent(context, IntegralExchangeActivity.class);
        intent.putExtra("point_id", pointId);
        context.startActivity(intent);
    }

    static class MallViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView descText;
        ImageView iconImage;
        LinearLayout container;
        ImageView endImage;
        TextView moneyText;

        public MallViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_integral_name);
            descText = (TextView) view.findViewById(R.id.tv_integral_desc);
            iconImage = (ImageView) view.findViewById(R.id.iv_integral_img);
            container = (LinearLayout) view.findViewById(R.id.ll_integral_goods);
            endImage = (ImageView) view.findViewById(R.id.iv_integral_exchange_end);
            moneyText= (TextView) view.findViewById(R.id.tv_integral_money);

            // two columns; images keep a 350:180 ratio
            int size = (UIApplication.ScreenWidth - ViewUtil.dpToPx(view.getContext().getApplicationContext(), 26.0F)) / 2;
            // Integer math multiplies before dividing to keep precision. For example, with width
            // 1080 and a 26dp margin of 78px, size = (1080-78)/2 = 501 and height = 501*180/350 =
            // 257.
            int height = size * 180 / 350;
            ViewGroup.LayoutParams iconlp = iconImage.getLayoutParams();
            iconlp.width = size;
            iconlp.height = height;
            iconImage.setLayoutParams(iconlp);

            // The overlay gets the same size as the icon so it covers it exactly.
            ViewGroup.LayoutParams endlp = endImage.getLayoutParams();
            endlp.width = size;
            endlp.height = height;
            endImage.setLayoutParams(endlp);
        }
    }
}
