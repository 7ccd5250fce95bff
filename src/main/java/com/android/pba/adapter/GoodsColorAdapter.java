/*
 * Binds a list of Goods_Color entries to rows that show each color name. The row at the selected
 * index gets a red background, red text and a red leading drawable, and every other row gets gray
 * ones. The selected index is a single field that getView reads, so a value set through
 * setSelectPosition only appears when rows are bound again.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.pba.R;
import com.android.pba.util.ViewFinder;
import com.android.pba.entity.Goods_Color;
import com.android.pba.view.DrawableCenterView;

import java.util.List;

public class GoodsColorAdapter extends BaseAdapter {
    private Context mContext;
    private List<Goods_Color> goodsColors;
    /**
     * Starts at 0, so the first color is drawn as selected until setSelectPosition is called. An
     * index outside the list matches no row, so every row stays gray.
     */
    private int selectPosition;

    public GoodsColorAdapter(Context mContext, List<Goods_Color> goodsColors) {
        this.mContext = mContext;
        this.goodsColors = goodsColors;
    }

    @Override
    public int getCount() {
        return goodsColors.size();
    }

    @Override
    public Goods_Color getItem(int i) {
        return goodsColors.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_goods_color,null);
        }
        DrawableCenterView mColorView = (DrawableCenterView) ViewFinder.findViewCached(view,R.id.tv_goods_color);
        Goods_Color temp = getItem(i);
        // A null color name is shown as empty text.
        mColorView.setText(temp.getColor_name()==null?"":temp.getColor_name());
        if (selectPosition==i){
            mColorView.setBackgroundResource(R.drawable.shape_radius_red);
            mColorView.setTextColor(mContext.getResources().getColor(R.color.pba_color_red));
            mColorView.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.shape_range_red),null,null,null);
        }else {
            mColorView.setBackgroundResource(R.drawable.shape_radius_gray);
            mColorView.setTextColor(mContext.getResources().getColor(R.color.pba_bg_gray));
            mColorView.setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.shape_range_gray),null,null,null);
        }
        return view;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
