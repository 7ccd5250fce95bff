/*
 * Lists the products of the evaluation square, each row showing a picture, name, price and number
 * of evaluations. Rows reuse an inflated layout through a holder. A click passes the whole product
 * entity to SkinShopPostActivity as the "shopinfo" extra, which compiles only because the entity
 * is Serializable or Parcelable.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.SkinSquareShopEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.skinsteward.SkinShopPostActivity;

import java.util.List;

/**
 * 测评广场的商品列表：图片、名称、价格、测评数；点击打开该商品的测评帖
 */
public class SkinSquareShopAdapter extends BaseAdapter {

	private Context context;
	private List<SkinSquareShopEntity> list;

	public SkinSquareShopAdapter(Context context, List<SkinSquareShopEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_skin_square_shop, null);
			holder.shopImage = (ImageView) convertView.findViewById(R.id.shop_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.shop_name);
			holder.priceText = (TextView) convertView.findViewById(R.id.shop_price);
			holder.totalText = (TextView) convertView.findViewById(R.id.shop_total);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SkinSquareShopEntity entity = list.get(position);
		ImageLoader.getInstance().displayImage(context, entity.getList_picture(), holder.shopImage);
		// An empty name becomes "", so a recycled row never keeps the previous product's text.
		holder.nameText.setText(TextUtils.isEmpty(entity.getEvaluate_goods_name()) ? "" : entity.getEvaluate_goods_name());
		// The currency sign is added only when a price is present, so a missing price shows
		// nothing rather than a bare sign.
		holder.priceText.setText(TextUtils.isEmpty(entity.getShop_price()) ? "" : "￥" + entity.getShop_price());
		// A missing total counts as zero: null gives "0人测评", while "12" gives "12人测评".
		holder.totalText.setText((TextUtils.isEmpty(entity.getTotal()) ? "0" : entity.getTotal()) + "人测评");
		// Set on each bind, so the click opens the product currently shown in the row.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SkinShopPostActivity.class);
				intent.putExtra("shopinfo", entity);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	final class ViewHolder {
		ImageView shopImage;
		TextView nameText, priceText, totalText;
	}
}
