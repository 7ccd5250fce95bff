/*
 * Binds a list of bargain goods to list rows. getView inflates or reuses a row and its cached view
 * holder. initData fills in the text, the image and a status-dependent background, and setProgress
 * sizes a bar to the share of stock remaining. Tapping a row either shows a not-started toast or
 * opens CurMerchantActivity with the item's id under the cut_id extra. The list passed in is held
 * by reference, so its size and contents at draw time decide what shows.
 */
package com.android.pba.module.cutmerchant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.GoodsList;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;

import java.util.List;

/**
 * 砍商品的适配器
 */
public class CutAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing data; getCount reads its size directly, so it must not be null.
     */
    private List<GoodsList> goodsList;

    public CutAdapter(Context context, List<GoodsList> list) {
        this.context = context;
        this.goodsList = list;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups done in
     * initView.
     */
    static class ViewHolder {
        ImageView image;
        TextView goodName;
        TextView money;
        TextView moneyStr;
        TextView seekUpText;
        TextView time;     //商品截至领取的时间
        View bgView;
        View progressView;
    }

    private void initView(View convertView, ViewHolder holder) {
        holder.image = (ImageView) convertView.findViewById(R.id.cut_image);
        holder.goodName = (TextView) convertView.findViewById(R.id.cut_good_name);
        holder.money = (TextView) convertView.findViewById(R.id.cut_money);
        holder.moneyStr = (TextView) convertView.findViewById(R.id.cut_mongey_str);
        holder.seekUpText = (TextView) convertView.findViewById(R.id.cut_seek_upText);
        holder.time = (TextView) convertView.findViewById(R.id.cut_time);
        holder.bgView = convertView.findViewById(R.id.bg_view);
        holder.progressView = convertView.findViewById(R.id.progress_view);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available to recycle, so a new one is inflated and
        // its holder is stored as the tag; otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cut, null);
            holder = new ViewHolder();
            initView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GoodsList goods = goodsList.get(position);
        initData(holder, goods);


        // The listener is replaced on every bind so that it captures the goods at this position,
        // not the item the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 0 matches the not-started state drawn in initData; every other status,
                // including sold out and ended, opens the detail screen.
                if (goods.getStatus() == 0) {
                    ToastUtils.showShortToast("活动尚未开始");
                } else {
                    Intent intent = new Intent(context, CurMerchantActivity.class);
                    intent.putExtra("cut_id", goods.getId());
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * 初始化数据
     */
    private void initData(ViewHolder holder, GoodsList goods) {
        ImageLoader.getInstance().displayImage(context, goods.getGoods_list_pic(), holder.image);
        // OR-ing the strike-through flag is harmless on a reused row, since setting it again
        // changes nothing.
        holder.money.setPaintFlags(holder.money.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
        holder.money.setText("\u00a5" + goods.getGoods_price());
        holder.moneyStr.setText("最多可砍价至" + goods.getBargain_max() + "元");
        holder.goodName.setText(goods.getGoods_name());
        holder.time.setText("结束时间：" + TimeFormatUtil.formatDateMinute(goods.getEffective_end_time()));
        // Each branch sets the background, label, text colour and progress visibility, so a
        // recycled row never keeps the look of its previous item. Status 2 is sold out, 0 is not
        // started and 3 is ended, and any other value is treated as running with a stock count and
        // bar.
        if (goods.getStatus() == 2) {
            holder.bgView.setBackgroundResource(R.drawable.icon_without_pruduct_bg);   //没货
            holder.seekUpText.setText("全部抢光");
            holder.seekUpText.setTextColor(context.getResources().getColor(R.color.pba_color_white));
            holder.progressView.setVisibility(View.GONE);
        } else if (goods.getStatus() == 0) {
            holder.bgView.setBackgroundResource(R.drawable.green_bg_n);     //未开始
            holder.seekUpText.setText("尚未开始");
            holder.seekUpText.setTextColor(context.getResources().getColor(R.color.pba_color_white));
            holder.progressView.setVisibility(View.GONE);
        } else if (goods.getStatus() == 3) {
            holder.bgView.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
            holder.seekUpText.setText("活动结束");
            holder.seekUpText.setTextColor(context.getResources().getColor(R.color.pba_color_white));
            holder.progressView.setVisibility(View.GONE);
        } else {
            holder.bgView.setBackgroundResource(R.drawable.upload_bg);
            holder.seekUpText.setText(goods.getGoods_ramain() + "/" + goods.getGoods_total() + "件");
            holder.seekUpText.setTextColor(context.getResources().getColor(R.color.black));
            //设置进度条
            setProgress(holder, goods);
        }
    }

    /**
     * 设置进度条
     */
    private void setProgress(ViewHolder holder, GoodsList goods) {
        int total = goods.getGoods_total();  //商品总数量
        int remainder = goods.getGoods_ramain(); //商品剩余数量
        // The bar's full width is the screen width minus 158 dp converted to pixels.
        int mFullWidth = UIApplication.ScreenWidth-ViewUtil.dpToPx(context,158.0F);
        System.out.println("---原来得长度 = " + mFullWidth);
        // The integer division truncates before Math.round sees the value, and total must be
        // nonzero. Example: with a full width of 606 px and 3 of 10 left, 3 * 606 = 1818, and 1818
        // / 10 gives 181 px.
        int mCurrentWidth = Math.round(remainder * mFullWidth / total);
        // Caps the bar at full width when the remaining count is larger than the total.
        mCurrentWidth = (mCurrentWidth > mFullWidth ? mFullWidth : mCurrentWidth);
        // The cast requires the progress view's parent in adapter_cut to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.progressView.getLayoutParams();
        layoutParams.width = mCurrentWidth;
        holder.progressView.setLayoutParams(layoutParams);
        holder.progressView.setVisibility(View.VISIBLE);
    }


}
