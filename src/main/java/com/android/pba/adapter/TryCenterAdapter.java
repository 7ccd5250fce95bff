/*
 * Binds a list of try-out goods to list rows, each showing a picture, goods name, try count, apply
 * count and a status label. Rows are recycled through a CenterItemHolder stored as the view tag.
 * The picture is set to full width once, when its row is first inflated.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.TryGoodsEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.ImageView;

import java.util.List;

/**
 * The list is kept by reference, and each call reads the current entries.
 */
public class TryCenterAdapter extends BaseAdapter {

    private List<TryGoodsEntity> mList;
    private Context mContext;

    public TryCenterAdapter(Context mContext, List<TryGoodsEntity> mList) {
        this.mList = mList;
        this.mContext = mContext;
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
        CenterItemHolder holder = null;
        if (convertView == null) {
            holder = new CenterItemHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_try_center, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image_shop);
            holder.applyNum = (TextView) convertView.findViewById(R.id.txt_receive_addr);
            holder.goodsName = (TextView) convertView.findViewById(R.id.txt_apply_time);
            holder.statusText = (TextView) convertView.findViewById(R.id.txt_shop_name);
            holder.tryNum = (TextView) convertView.findViewById(R.id.txt_receive_name);
            holder.divider = convertView.findViewById(R.id.view_first);
            // Width is adjusted only at inflation; recycled rows reuse the same image view that
            // was already adjusted.
            ViewUtil.setFullWidthImage(holder.image);
            convertView.setTag(holder);
        } else {
            holder = (CenterItemHolder) convertView.getTag();
        }
        // The first row makes its divider INVISIBLE, not GONE, so the divider's space is kept
        // while the line is hidden.
        if (position == 0) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        TryGoodsEntity en = mList.get(position);
        ImageLoader.getInstance().displayImage(mContext, en.getGoods_picture(), holder.image);
        holder.goodsName.setText(en.getGoods_name());
        holder.tryNum.setText(en.getTry_num() + "");
        holder.applyNum.setText(en.getApply_num());
        // The status value chooses one of three branches: 1, 2 or anything else. The else branch
        // covers every other value, so every row sets its label.
        int status = Integer.valueOf(en.getStatus());
        if (status == 1) {
            holder.statusText.setText("");
        } else if (status == 2) {
            holder.statusText.setText("");
        } else {
            holder.statusText.setText("");
        }

        return convertView;
    }

    /**
     * Caches one row's views so getView avoids repeated findViewById calls.
     */
    class CenterItemHolder {
        ImageView image;
        TextView goodsName;
        TextView tryNum;
        TextView applyNum;
        TextView statusText;
        View divider;
    }
}
