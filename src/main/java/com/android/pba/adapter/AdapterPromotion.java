/*
 * Lists shopping-cart promotions as rows with a tag label and a title. Tapping a row shows that
 * promotion's description in one shared tip dialog. The list comes from the constructor or from
 * updateData, and getView binds rows through a recycled view holder. mType is read at each bind,
 * so setmType only affects rows bound after the call.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.dialog.TipDialog;
import com.android.pba.entity.ShopCarPromotionEntity;

import java.util.ArrayList;
import java.util.List;

public class AdapterPromotion extends BaseAdapter {

    private List<ShopCarPromotionEntity> mList;
    private Context mContext;
    /**
     * 为1时隐藏箭头且不响应点击
     */
    private int mType;
    private TipDialog mTipDialog;

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public AdapterPromotion(Context context, List<ShopCarPromotionEntity> list) {
        mContext = context;
        // A null list becomes an empty one, so getCount and getView never need a null check.
        mList = list == null ? new ArrayList<ShopCarPromotionEntity>() : list;
    }

    public void updateData(List<ShopCarPromotionEntity> list) {
        // Null or empty input is ignored and the rows already shown stay, so this method cannot
        // clear the list.
        if (list == null || list.size() <= 0) {
            return;
        }
        mList = list;
        notifyDataSetChanged();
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
        PromotionViewHolder holder = null;
        // Each recycled view is inflated once and keeps its child views in a holder stored as its
        // tag, so reused views skip findViewById.
        if (convertView == null) {
            holder = new PromotionViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_promotion, null);
            holder.tagText = (TextView) convertView.findViewById(R.id.tv_promotion_tag);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_promotion_title);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.right_arraw);
            convertView.setTag(holder);
        } else {
            holder = (PromotionViewHolder) convertView.getTag();
        }

        // A method code other than the three handled leaves the tag text unchanged, so a recycled
        // row keeps its previous label; a null method code throws on equals.
        final ShopCarPromotionEntity promotion = mList.get(position);

        /*
        *   1包邮 4满减 5满赠
        */
        if (promotion.getPromotionMethod().equals("1")) {
            holder.tagText.setText("包邮");
        } else if (promotion.getPromotionMethod().equals("4")) {
            holder.tagText.setText("满减");
        } else if (promotion.getPromotionMethod().equals("5")) {
            holder.tagText.setText("满赠");
        }

        holder.titleText.setText(promotion.getTitle());

        // Otherwise every bind attaches a fresh listener that captures this row's promotion, so a
        // recycled view never opens the previous item's description.
        if (mType == 1) {
            holder.arrowImage.setVisibility(View.GONE);
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(promotion);
                }
            });
        }

        return convertView;
    }

    private void showDialog(ShopCarPromotionEntity promotion) {
        // The dialog is created and configured on first use only, then reused; each click only
        // swaps in this promotion's description before showing it.
        if (mTipDialog == null) {
            mTipDialog = new TipDialog(mContext);
            mTipDialog.setType(1);
            mTipDialog.setBtnTip(mContext.getResources().getString(R.string._sure));
        }
        mTipDialog.setTipShow(promotion.getDesc());
        mTipDialog.show();
    }

    private class PromotionViewHolder {

        public TextView tagText;
        public TextView titleText;
        private ImageView arrowImage;
    }
}
