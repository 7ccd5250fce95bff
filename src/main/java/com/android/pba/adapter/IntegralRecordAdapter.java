/*
 * Lists points-exchange records in a RecyclerView, showing points spent, the exchange time, the
 * icon, a success or failure badge picked from the status code, and an optional "+money" label.
 * onCreateViewHolder and onBindViewHolder hand off to createRecordViewHolder and
 * bindRecordViewHolder, which passes the record to fillRecord.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.IntegralEechangeRecordEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.TimeFormatUtil;

import java.util.List;

public class IntegralRecordAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<IntegralEechangeRecordEntity> records;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindRecordViewHolder((RecordViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRecordViewHolder(viewGroup, i);
    }

    public IntegralRecordAdapter(Context context, List<IntegralEechangeRecordEntity> records) {
        this.context = context;
        this.records = records;
    }

    public RecordViewHolder createRecordViewHolder(ViewGroup viewGroup, int viewType) {
        // Uses the adapter's context for inflation; the parent is passed only so the XML layout
        // params are kept.
        View view = LayoutInflater.from(context).inflate(R.layout.item_integral_change_record, viewGroup, false);
        RecordViewHolder holder = new RecordViewHolder(view);
        return holder;
    }

    public void bindRecordViewHolder(RecordViewHolder holder, int position) {
        IntegralEechangeRecordEntity record = records.get(position);
        fillRecord(record, holder);
    }


    @Override
    public int getItemCount() {
        return records.size();
    }

    private void fillRecord(IntegralEechangeRecordEntity record, RecordViewHolder holder) {
        // A null record sets nothing, so a recycled holder keeps whatever an earlier record
        // showed.
        if (record != null) {
            // Concatenating with "" hands setText a String, so a numeric value is shown as text
            // rather than looked up as a resource id.
            holder.numText.setText("" + record.getNeed_point());
            // The exchange time is turned into a String and formatted by TimeFormatUtil, then
            // placed after the localized label and a space.
            holder.descText.setText(context.getResources().getString(R.string.integral_exchange_time) + " " + TimeFormatUtil.formatFullDateTime(String.valueOf(record.getExchange_time())));
            ImageLoader.getInstance().displayImage(context, record.getIcon(), holder.iconImage);

            // Reset to visible first, because a recycled holder may have been hidden by an earlier
            // record with an unlisted status.
            holder.statusImage.setVisibility(View.VISIBLE);
            // Statuses 1, 3 and 10 show the success badge, 2 and 4 the failure badge; any other
            // value, e.g. 0 or 5, hides the badge.
            if (record.getStatus() == 1 || record.getStatus() == 3 || record.getStatus() == 10) {
                holder.statusImage.setImageResource(R.drawable.icon_integral_exchange_sucess);
            } else if (record.getStatus() == 2 || record.getStatus() == 4) {
                holder.statusImage.setImageResource(R.drawable.icon_integral_exchange_fail);
            } else {
                holder.statusImage.setVisibility(View.GONE);
            }

            // Only null, empty or "0.00" hide the label; "0" would show as "+0元".
            if (TextUtils.isEmpty(record.getNeed_money()) || record.getNeed_money().equals("0.00")) {
                holder.moneyText.setVisibility(View.GONE);
            } else {
                holder.moneyText.setVisibility(View.VISIBLE);
                // Money "5.00" becomes "+5.00元" before SpanUtil styles it; visibility is set in
                // both branches because holders are recycled.
                SpannableStringBuilder moneyStyle = SpanUtil.createSmallSizeText("+" + record.getNeed_money() + "元", 0, 1, -1, -1);
                holder.moneyText.setText(moneyStyle);
            }
        }
    }

    /**
     * Caches the child views found once per inflated row.
     */
    static class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView numText;
        TextView descText;
        ImageView iconImage;
        ImageView statusImage;
        TextView moneyText;

        public RecordViewHolder(View view) {
            super(view);
            numText = (TextView) view.findViewById(R.id.tv_integral_num);
            descText = (TextView) view.findViewById(R.id.tv_integral_desc);
            iconImage = (ImageView) view.findViewById(R.id.iv_integral_img);
            statusImage = (ImageView) view.findViewById(R.id.iv_integral_exchange_status);
            moneyText = (TextView) view.findViewById(R.id.tv_integral_money);
        }
    }
}
