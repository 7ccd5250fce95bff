/*
 * Backs a list view with BalanceMainEntity rows, each showing an icon, a tip icon, a title and
 * info text inflated from adapter_balance_main. getView reuses recycled rows through the
 * ViewHolder kept in each row's tag, so child views are looked up only when a row is first
 * inflated.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;

import java.util.List;

public class BalanceMainAdapter extends BaseAdapter {
    private List<BalanceMainEntity> mList;
    private Context mContext;

    /**
     * The list is kept by reference, so later changes to it appear once the adapter is told its
     * data changed.
     */
    public BalanceMainAdapter(Context mContext, List<BalanceMainEntity> mList) {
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
        // The row id is just the position, so ids do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating with a null parent means the layout root's own layout params are not
            // applied; the list view assigns its own.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_balance_main, null);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) convertView
                    .findViewById(R.id.imageView_icon);
            viewHolder.tipView = (ImageView) convertView
                    .findViewById(R.id.imageView_tip);
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.txt_title);
            viewHolder.infoView = (TextView) convertView
                    .findViewById(R.id.txt_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BalanceMainEntity mEntity = mList.get(position);
        // A null entry leaves a recycled row showing the previous entry's content.
        if (mEntity != null) {
            viewHolder.infoView.setText(mEntity.getInfo());
            viewHolder.titleView.setText(mEntity.getTitle());
            viewHolder.iconView.setImageResource(mEntity.getIcon_info());
            viewHolder.tipView.setImageResource(mEntity.getIcon_tip());
        }
        return convertView;
    }

    class ViewHolder {
        // 图标
        private ImageView iconView;
        // 提示图标
        private ImageView tipView;
        // 标题
        private TextView titleView;
        // 详细信息
        private TextView infoView;
    }
}
