/*
 * Shows a user's try-out applications, each row with a review-status line, tips, goods name,
 * picture and an apply time converted from a seconds timestamp. Rows are recycled through a
 * ScheduleItemHolder kept in the view tag. Approved applications (status 2 or 3) show a select
 * view. Tapping it starts UpLoadActivity with a ShareCategory built from that entry and with
 * selection turned off.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UpLoadActivity;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.TryScheduleEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Deprecated
public class TryScheduleAdapter extends BaseAdapter {

    private Context mContext;
    private List<TryScheduleEntity> mList;

    public TryScheduleAdapter(Context context, List<TryScheduleEntity> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_try_schedule, null);
            holder = new ScheduleItemHolder();
            holder.shopImage = (ImageView) convertView.findViewById(R.id.image_shop);
            holder.statusView = (TextView) convertView.findViewById(R.id.txt_status);
            holder.tipsView = (TextView) convertView.findViewById(R.id.txt_tips);
            holder.shopNameView = (TextView) convertView.findViewById(R.id.txt_shop_name);
            holder.applyTimeView = (TextView) convertView.findViewById(R.id.txt_apply_time);
            holder.receiveNameView = (TextView) convertView.findViewById(R.id.txt_receive_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.txt_phone);
            holder.addressView = (TextView) convertView.findViewById(R.id.txt_receive_addr);
            holder.selectView = convertView.findViewById(R.id.view_select);
            convertView.setTag(holder);
        } else {
            holder = (ScheduleItemHolder) convertView.getTag();
        }
        final TryScheduleEntity entity = mList.get(position);
        // The status decides both the status text and whether the select view appears.
        int status = Integer.valueOf(entity.getStatus());
        switch (status) {
            // Pending (0) and rejected (1) applications hide the select view.
            case 0:
                holder.statusView.setText("\u6211\u7684\u5ba1\u6838\u72b6\u6001\uff1a  \u5f85\u5ba1\u6838");
                holder.selectView.setVisibility(View.GONE);
                break;
            case 1:
                holder.statusView.setText("\u6211\u7684\u5ba1\u6838\u72b6\u6001\uff1a  \u5ba1\u6838\u672a\u901a\u8fc7");
                holder.selectView.setVisibility(View.GONE);
                break;
            case 2:
            // Statuses 2 and 3 fall through to the same text and behaviour.
            case 3:
                holder.statusView.setText("\u6211\u7684\u5ba1\u6838\u72b6\u6001\uff1a  \u5ba1\u6838\u901a\u8fc7");
                holder.selectView.setVisibility(View.VISIBLE);
                // A new listener is attached on every bind, so a recycled row opens the entity of
                // the row it now shows, not the one it showed before.
                holder.selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, UpLoadActivity.class);
                        ShareCategory category = new ShareCategory();
                        category.setCategory_id(entity.getShare_category_id());
                        category.setCategory_name(entity.getShare_category_name());
                        Bundle bundle = new Bundle();
                        // The category goes in as a Serializable extra under "category", and
                        // isAbleSelect false is passed next to it.
                        bundle.putSerializable("category", category);
                        intent.putExtra("isAbleSelect", false);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
                break;
            // Other statuses only hide the select view and leave the status text unchanged, so a
            // recycled row keeps its previous text.
            default:
                holder.selectView.setVisibility(View.GONE);
                break;
        }
        // The apply time is shown with the pattern yyyy-MM-dd HH:mm:ss through TimeStamp2Date.
        holder.applyTimeView.setText("" + TimeStamp2Date(entity.getApply_time(), "yyyy-MM-dd   HH:mm:ss"));
        holder.tipsView.setText(entity.getTips());
        holder.shopNameView.setText("" + entity.getGoods_name());
        ImageLoader.getInstance().display(mContext, entity.getGoods_picture(), holder.shopImage);
        return convertView;
    }

    /**
     * Caches the row's views; all nine are looked up once, when the row is inflated.
     */
    class ScheduleItemHolder {
        private ImageView shopImage;
        private TextView statusView;
        private TextView tipsView;
        private TextView shopNameView;
        private TextView applyTimeView;
        private TextView receiveNameView;
        private TextView phoneView;
        private TextView addressView;
        private View selectView;
    }

    /**
     * Treats the string as Unix seconds and multiplies by 1000 to get milliseconds; e.g. "1"
     * becomes 1000 ms, which is 1970-01-01 00:00:01 UTC, then shifted to the device's default time
     * zone. A null or non-numeric string makes Long.parseLong throw NumberFormatException.
     */
    public String TimeStamp2Date(String timestampString, String formats) {
        Long timestamp = Long.parseLong(timestampString) * 1000;
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }
}
