/*
 * Renders goods as rows with an image, a name, a price and an optional tag label, and opens
 * ProductInfoActivity for the tapped goods. getView reuses the recycled row and looks up its child
 * views through ViewFinder.findViewCached. It then fills them from the item at that index. The
 * list can be swapped through setmGoodsDetails, after which getCount and getItem read the new
 * list.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ViewFinder;
import com.android.pba.entity.GoodListDetailEntity;
import com.android.pba.entity.GoodPriceEntity;
import com.android.pba.module.productinfo.ProductInfoActivity;

import java.util.List;

public class GoodsDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<GoodListDetailEntity> mGoodsDetails;

    /**
     * Only the list reference is replaced. Rows already on screen keep their content until the
     * adapter binds them again.
     */
    public void setmGoodsDetails(List<GoodListDetailEntity> mGoodsDetails) {
        this.mGoodsDetails = mGoodsDetails;
    }

    public GoodsDetailAdapter(Context mContext, List<GoodListDetailEntity> mGoodsDetails) {
        this.mContext = mContext;
        this.mGoodsDetails = mGoodsDetails;
    }

    @Override
    public int getCount() {
        return mGoodsDetails.size();
    }

    @Override
    public GoodListDetailEntity getItem(int index) {
        return mGoodsDetails.get(index);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        if (null == convertView) {
            // Passing the parent with attachToRoot false lets the row take the parent's layout
            // params, while the list adds the view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_detail, viewGroup, false);
        }
        ImageView mImg = (ImageView) ViewFinder.findViewCached(convertView, R.id.iv_goods_img);

        TextView mIcon = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_goods_icon);
        TextView tv_goods_name = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_goods_name);
        TextView mPrice = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_price);

        final GoodListDetailEntity goods = getItem(index);

        ImageLoader.getInstance().displayImage(mContext, goods.getOutside_view(), mImg);
        tv_goods_name.setText(goods.getGoods_name());
        // A promotion overrides the shop price. When getPromotion returns an object its price is
        // shown, otherwise shop_price is shown, both after the yuan sign.
        GoodPriceEntity promotion = goods.getPromotion();
        if (promotion!=null){
            mPrice.setText("¥" + promotion.getPrice());
        }else {
            mPrice.setText("¥" + goods.getShop_price());
        }
        // 0 means no tag icon
        int stauts = goods.getIconstatus();
        if (stauts == 0) {
            mIcon.setVisibility(View.GONE);
        } else {
            mIcon.setVisibility(View.VISIBLE);
            // Each listed status code sets the label text and a green, red or gray tag background.
            // For example, status 10 gets the gray tag and status 9 the green one.
            switch (stauts) {
                case 9:
                    mIcon.setText("新品");
                    mIcon.setBackgroundResource(R.drawable.icon_shop_tag_bg_green);
                    break;
                case 2:
                    mIcon.setText("热卖");
                    mIcon.setBackgroundResource(R.drawable.icon_shop_tag_bg_red);
                    break;
                case 3:
                    mIcon.setText("推荐");
                    mIcon.setBackgroundResource(R.drawable.icon_shop_tag_bg_red);
                    break;
                case 6:
                    mIcon.setText("预售");
                    mIcon.setBackgroundResource(R.drawable.icon_shop_tag_bg_green);
                    break;
                case 4:
                    mIcon.setText("特价");
                    mIcon.setBackgroundResource(R.drawable.icon_shop_tag_bg_red);
                    break;
                case 7:
                    mIcon.setText("专享");
                    mIcon.setBackgroundResource(R.drawable.icon_shop_tag_bg_red);
                    break;
                case 8:
                    mIcon.setText("买赠");
                    mIcon.setBackgroundResource(R.drawable.icon_shop_tag_bg_red);
                    break;
                case 1:
                    mIcon.setText("包邮");
                    mIcon.setBackgroundResource(R.drawable.icon_shop_tag_bg_red);
                    break;
                case 10:
                    mIcon.setText("缺货");
                    mIcon.setBackgroundResource(R.drawable.icon_shop_tag_bg_gray);
                    break;
                case 5:
                    mIcon.setText("首发");
                    mIcon.setBackgroundResource(R.drawable.icon_shop_tag_bg_green);
                    break;
                default:
                    break;
            }
        }
        // The listener is set again on every bind. A recycled row would otherwise keep a listener
        // holding the goods of its earlier position. The goods id is passed under the "goods_id"
        // extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent productIntent = new Intent(mContext, ProductInfoActivity.class);
                productIntent.putExtra("goods_id",goods.getGoods_id());
                mContext.startActivity(productIntent);
            }
        });
        return convertView;
    }

}
