/*
 * Lists goods search results in adapter_relation rows. Each row shows the goods name highlighted
 * against the key from setKey, the price prefixed with the yuan sign, and the list picture.
 * Tapping a row opens product details for that goods id. setKey must be called before the list is
 * drawn, because getView reads the key for every goods item with a name.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.entity.GoodsList;
import com.android.pba.image.ImageLoader;

import java.util.List;

public class SearchGoodAdapter extends BaseAdapter {

	private Context context;
	private String  key;
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * Backing list held by reference. getCount and getItem read it directly.
	 */
	private List<GoodsList> relations;

	public SearchGoodAdapter(Context context, List<GoodsList> relations) {
		super();
		this.context = context;
		this.relations = relations;
	}

	@Override
	public int getCount() {
		return relations.size();
	}

	@Override
	public Object getItem(int position) {
		return relations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new GoodViewHolder();
			// Child views are looked up only when a row is first inflated. Recycled rows reuse the
			// holder from the view tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_relation, null);
			viewHolder.goodsName      = (TextView)convertView.findViewById(R.id.name);
			viewHolder.goodsUnit      = (TextView)convertView.findViewById(R.id.unit);
			viewHolder.goodsPrice     = (TextView)convertView.findViewById(R.id.money);
			viewHolder.goodsCount     = (TextView)convertView.findViewById(R.id.count);
			viewHolder.goodsImage     = (ImageView)convertView.findViewById(R.id.goods_iamge);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (GoodViewHolder)convertView.getTag();
		}

		final GoodsList goods = relations.get(position);

		if (TextUtils.isEmpty(goods.getGoods_name())) {
			viewHolder.goodsName.setText("");
		} else if(key.contains(" ")){
			// A key containing a space is handled as several words. The trimmed name and the
			// trimmed, lower-cased key go to TextFormatUtils.highlightKeywords.
			SpannableStringBuilder goodsNameStyle = TextFormatUtils.highlightKeywords(context, goods.getGoods_name().trim(), key.trim().toLowerCase());
			viewHolder.goodsName.setText(goodsNameStyle);;
		} else {
			// For a single-word key, the first case-insensitive match is coloured red. Example:
			// name "Lip Balm" and key "balm" give index 4, so the span covers 4 to 8.
			SpannableStringBuilder goodsNameStyle = new SpannableStringBuilder(goods.getGoods_name());  
            int index = goods.getGoods_name().toLowerCase().indexOf(key.toLowerCase());  
            if(index != -1){
            	goodsNameStyle.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pba_color_red)), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
            	viewHolder.goodsName.setText(goodsNameStyle);
            }else{
            	viewHolder.goodsName.setText(goods.getGoods_name());
            }
			
		}
		// An empty price produces an empty label rather than a lone currency sign.
		viewHolder.goodsPrice.setText(TextUtils.isEmpty(goods.getShop_price())?"":"￥"+goods.getShop_price());
		viewHolder.goodsCount.setText(TextUtils.isEmpty(goods.getComment_count())?"":goods.getComment_count() + "条点评");
		// The review count text is filled in, but the view is hidden on every bind.
		viewHolder.goodsCount.setVisibility(View.GONE);

		//商品图片
		ImageLoader.getInstance().displayImage(context, goods.getList_picture(), viewHolder.goodsImage);

		// The whole row is the click target. The listener is replaced on each bind, so a recycled
		// row opens the goods at its current position.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductInfoActivity.class);
				intent.putExtra("goods_id", goods.getGoods_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class GoodViewHolder{
		TextView  goodsName;
		TextView  goodsUnit;
		TextView  goodsPrice;
		TextView  goodsCount;
		ImageView goodsImage;
	}

}
