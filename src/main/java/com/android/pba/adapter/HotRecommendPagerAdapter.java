/*
 * Pages a list of related goods inside a ViewPager, with three narrow pages per screen width, each
 * showing an image, a name and a price. instantiateItem inflates and adds a page, and destroyItem
 * removes it. Tapping a page runs startProductInfo, which opens ProductInfoActivity for that goods
 * and then finishes the context activity. For that reason the adapter is built with that activity
 * as its context.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.RelationGoodsEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.productinfo.ProductInfoActivity;

import java.util.List;

public class HotRecommendPagerAdapter extends PagerAdapter {

    private Context context;
    private List<RelationGoodsEntity> relationGoods;

    public HotRecommendPagerAdapter(Context context, List<RelationGoodsEntity> relationGoods) {
        this.context = context;
        this.relationGoods = relationGoods;
    }

    @Override
    public int getCount() {
        return relationGoods.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The new detail screen is started before the current one is finished, so the new product page
     * takes the old one's place in the back stack.
     */
    public void startProductInfo(String goods_id) {
        Intent productIntent = new Intent(context, ProductInfoActivity.class);
        productIntent.putExtra("goods_id", goods_id);
        context.startActivity(productIntent);
        ProductInfoActivity parent = ((ProductInfoActivity)context);
        if (parent instanceof ProductInfoActivity){
            parent.finish();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_recommend_goods, null);
        ImageView iv_goods_img = (ImageView) view.findViewById(R.id.iv_goods_img);
        TextView tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        container.addView(view);
        // A null entry still yields a page, just empty and without a click handler, so the page
        // count stays equal to the list size.
        final RelationGoodsEntity goods = relationGoods.get(position);
        if (goods!=null){
            ImageLoader.getInstance().displayImage(context, goods.getOutside_view(), iv_goods_img);
            tv_goods_name.setText(goods.getGoods_name()==null?"":goods.getGoods_name());
            tv_price.setText(goods.getShop_price()==null?"":"¥" + goods.getShop_price());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startProductInfo(goods.getGoods_id());
                }
            });
        }
        return view;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes a third of the pager width, so three goods are visible at once.
        return 0.333F;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page be destroyed and rebuilt on notifyDataSetChanged, so
        // changed list content is always redrawn.
        return POSITION_NONE;
    }
}
