/*
 * Renders the goods inside one after-sale record as rows with an image, a name and a price.
 * Tapping any row opens that record's detail screen. All rows share one detailsId, set in the
 * constructor or replaced together with the goods list by update when the owning row is recycled.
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
import com.android.pba.activity.AfterSaleDetailsActivity;
import com.android.pba.entity.AfterSaleGoodsInfoEntity;
import com.android.pba.image.ImageLoader;

import java.util.List;

/**
 * 售后记录中的商品信息
 * 
 */
public class AfterSaleRecordAdapter extends BaseAdapter {

	private Context context;
	private List<AfterSaleGoodsInfoEntity> gls;
	private String detailsId;

	public AfterSaleRecordAdapter(Context context, List<AfterSaleGoodsInfoEntity> gls,String detailsId) {
		this.context = context;
		this.gls = gls;
		this.detailsId=detailsId;
	}
	
	/**
	 * Only swaps the fields; the caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void update(List<AfterSaleGoodsInfoEntity> gls,String detailsId) {
		this.gls = gls;
		this.detailsId=detailsId;
	}

	@Override
	public int getCount() {
		return gls.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AfterSaleRecordViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_aftersale_record_goods, null);
			holder = new AfterSaleRecordViewHolder();
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_goods_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.priceText = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(holder);
		} else {
			holder = (AfterSaleRecordViewHolder) convertView.getTag();
		}
		final AfterSaleGoodsInfoEntity goodsInfoEntity = gls.get(position);
		// An image value of "0" shows a bundled icon and any other non-null value is loaded
		// remotely; null leaves the image view untouched, so a recycled row keeps its old picture.
		if (goodsInfoEntity.getGoods_img()!=null && goodsInfoEntity.getGoods_img().equals("0")) {
			holder.goodsImage.setImageResource(R.drawable.icon_shop_sale);
		}else if(goodsInfoEntity.getGoods_img()!=null){
			ImageLoader.getInstance().displayImage(context, goodsInfoEntity.getGoods_img(), holder.goodsImage);
		}
		holder.nameText.setText(TextUtils.isEmpty(goodsInfoEntity.getGoods_name()) ? "" : goodsInfoEntity.getGoods_name());
		// The price is shown as received, prefixed with the yen sign but not formatted.
		holder.priceText.setText(TextUtils.isEmpty(goodsInfoEntity.getGoods_price()) ? "":"￥"+goodsInfoEntity.getGoods_price());
		
		// detailsId is read at click time, so after update every row opens the new record.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AfterSaleDetailsActivity.class);
				intent.putExtra("details_id", detailsId);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class AfterSaleRecordViewHolder {
		ImageView goodsImage;
		TextView nameText, priceText;
	}

}
