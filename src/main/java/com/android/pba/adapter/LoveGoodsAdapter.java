/*
 * Shows goods in rows with an image, a name and a price, and opens ProductInfoActivity with the
 * goods id on tap. Row views are found through ViewFinder.findViewCached instead of a holder. The
 * image height is worked out once in the constructor from the screen width and applied on every
 * bind.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.util.ViewFinder;
import com.android.pba.util.ViewUtil;
import com.android.pba.entity.GoodPriceEntity;
import com.android.pba.entity.HomeEntity.LoveGoodsEntity;
import com.android.pba.image.ImageLoader;

import java.util.List;

public class LoveGoodsAdapter extends BaseAdapter {

	private Context mContext;
	private List<LoveGoodsEntity> mLoveEntities;
	private int height;

	public LoveGoodsAdapter(Context mContext, List<LoveGoodsEntity> mLoveEntities) {
		this.mContext = mContext;
		this.mLoveEntities = mLoveEntities;
		// Each image gets half the screen width less 5 dp. For example, a 1080 px screen with 5 dp
		// at 15 px gives 540 - 15 = 525. The 370/370 ratio keeps the height equal to that width,
		// so a 525 px width gives a 525 px height.
		int iconWidth = UIApplication.ScreenWidth / 2 - ViewUtil.dpToPx(mContext, 5);
		height = iconWidth * 370 / 370;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.item_home_love_goods, parent, false);
		}
		ImageView mIcon = (ImageView) ViewFinder.findViewCached(v, R.id.iv_goods_img);
		TextView mName = (TextView) ViewFinder.findViewCached(v, R.id.tv_goods_name);
		TextView mPrice = (TextView) ViewFinder.findViewCached(v, R.id.tv_price);
		
		// The height is written into the recycled view's existing layout params on every bind.
		LayoutParams layoutParams = mIcon.getLayoutParams();
		layoutParams.height = height;
		mIcon.setLayoutParams(layoutParams);
		final LoveGoodsEntity goods = getItem(position);
		ImageLoader.getInstance().displayImage(mContext, goods.getOutside_view(), mIcon);
		mName.setText(goods.getGoods_name());
		GoodPriceEntity promotion = goods.getPromotion();
		if (promotion != null) {
			mPrice.setText("\u00A5" + promotion.getPrice());
		} else {
			mPrice.setText("\u00A5" + goods.getShop_price());
		}
		// A new listener on each bind captures this row's goods, so a recycled row opens the item
		// it currently shows.
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ProductInfoActivity.class);
				intent.putExtra("goods_id", goods.getGoods_id());
				mContext.startActivity(intent);
			}
		});
		return v;
	}

	@Override
	public int getCount() {
		return mLoveEntities.size();
	}

	@Override
	public LoveGoodsEntity getItem(int position) {
		return mLoveEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
