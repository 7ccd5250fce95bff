/*
 * Feeds a list that shows either product feature images or related goods two per row, chosen by
 * the isProductInfo mode. The mode decides both getCount, which counts the feature URLs or the
 * goods groups, and getItemViewType, so every row in one mode has the same type. setIsProductInfo
 * switches the mode, and the list must be refreshed for the new count and type to take effect.
 * Tapping a goods cell opens that product's detail screen and finishes the current one when the
 * host is already a product detail screen.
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
import com.android.pba.activity.ProductInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.RelationGoodsEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mGoodStringList = new ArrayList<String>();
	private List<List<RelationGoodsEntity>> mHotGoods = new ArrayList<List<RelationGoodsEntity>>();
	/**
	 * -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so feature images span the parent's width.
	 */
	private int width = -1;
	/**
	 * Keeps a 640:240 shape against the screen width, computed once per adapter. For example, a
	 * width of 1080 gives 1080*240/640 = 405 pixels.
	 */
	private int height = UIApplication.ScreenWidth * 240 / 640;
	private boolean isProductInfo = true;

	public ProductDetailAdapter(Context context, List<String> features,
			List<List<RelationGoodsEntity>> hotsGoods) {
		mContext = context;
		// The passed lists replace the empty defaults and are kept by reference. A null list makes
		// getCount throw in the mode that reads it.
		mGoodStringList = features;
		mHotGoods = hotsGoods;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// There is one layout per view type. Because the list recycles views by type, a view
		// passed in already matches this position's type.
		if (convertView == null) {
			if (type==0) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.product_content_layout, parent, false);
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				params.width = width;
				params.height = height;
				convertView.setLayoutParams(params);
			}else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_goods_detail_double, parent, false);
			}
		}
		
		if (type==0) {
			ImageView priductImg = (ImageView) ViewUtil.findView(convertView,
					R.id.priduct_img);
			String feature = mGoodStringList.get(position);
			// Sizing is applied again on every bind, not only at inflation, so a reused row keeps
			// the computed height.
			ViewGroup.LayoutParams params = priductImg.getLayoutParams();
			params.width = width;
			params.height = height;
			priductImg.setLayoutParams(params);
			ImageLoader.getInstance().display(mContext, feature,
					priductImg);
		}else {
			View rightGoods1 = ViewUtil.findView(convertView, R.id.item_goods_detail1);
			View rightGoods2 = ViewUtil.findView(convertView, R.id.item_goods_detail2);
			ImageView mGoodImg_1 = (ImageView)ViewUtil.findView(rightGoods1, R.id.iv_goods_img);
			TextView mGoodName_1=(TextView)ViewUtil.findView(rightGoods1, R.id.tv_goods_name);
			TextView mGoodPrice_1=(TextView)ViewUtil.findView(rightGoods1, R.id.tv_price);
			
			ImageView mGoodImg_2=(ImageView)ViewUtil.findView(rightGoods2, R.id.iv_goods_img);
			TextView mGoodName_2=(TextView)ViewUtil.findView(rightGoods2, R.id.tv_goods_name);
			TextView mGoodPrice_2=(TextView)ViewUtil.findView(rightGoods2, R.id.tv_price);
			
			// Each group must hold at least one goods entity. Index 0 fills the left cell, and a
			// second entity, if present, fills the right.
			final List<RelationGoodsEntity> goods = mHotGoods.get(position);
			RelationGoodsEntity goodsEntity = goods.get(0);
			// The suffix is appended to the image URL before loading.
			ImageLoader.getInstance().display(mContext, goodsEntity.getOutside_view()+"!appsharelist", mGoodImg_1);
			mGoodName_1.setText(goodsEntity.getGoods_name());
			mGoodPrice_1.setText("￥"+goodsEntity.getShop_price());
			
			rightGoods1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startGoodsDetail(goods.get(0).getGoods_id());
				}
			});
			
			// Only a group of exactly two fills the right cell. A single entry hides it, so a
			// recycled row does not keep an earlier product.
			if (goods.size()==2) {
				rightGoods2.setVisibility(View.VISIBLE);
				RelationGoodsEntity goodsEntity2 = goods.get(1);
				ImageLoader.getInstance().display(mContext, goodsEntity2.getOutside_view()+"!appsharelist", mGoodImg_2);
				mGoodName_2.setText(goodsEntity2.getGoods_name());
				mGoodPrice_2.setText("￥"+goodsEntity2.getShop_price());
				
				rightGoods2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startGoodsDetail(goods.get(1).getGoods_id());
					}
				});
			}else {
				rightGoods2.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public void startGoodsDetail(String goods_id) {
		Intent intent = new Intent(mContext, ProductInfoActivity.class);
		intent.putExtra("goods_id", goods_id);
		mContext.startActivity(intent);
		// When this is launched from a product detail screen, that screen is finished, so the new
		// detail screen replaces it instead of stacking on it.
		if (mContext instanceof ProductInfoActivity) {
			((ProductInfoActivity) mContext).finish();
		}
	}
	
	@Override
	public int getCount() {
		return isProductInfo ?  mGoodStringList.size() : mHotGoods.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, and ids are always 0. Row data comes only from the two lists.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The position is ignored and the type follows the mode alone, which keeps it within the
		// two types declared by getViewTypeCount.
		return isProductInfo ? 0 : 1 ;
	}
    
	public void setIsProductInfo(boolean isProductInfo) {
		this.isProductInfo = isProductInfo;
	}
}
