/*
 * Lists goods for an after-sale request, letting the user select rows and adjust each item's count
 * between 1 and the count it had when first bound. Selection lives in the application-wide
 * UIApplication.mSelectGoods map, keyed by the row position as a string, so it outlives this
 * adapter and other code can read it. Count changes are written back into the GoodsList objects.
 * maxNums remembers each object's first-bind count across row recycling. setTag switches name
 * rendering to keyword highlighting.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.GoodsList;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.TextFormatUtils;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class AfterSaleGoodAdapter extends BaseAdapter {

	private Context context;
	private String key;
	private int type = 0;
	private List<GoodsList> gls;
	/**
	 * Keyed by object identity rather than equals, so each GoodsList instance gets its own
	 * ceiling, and a new instance for the same goods starts a new one.
	 */
	private final Map<GoodsList, Integer> maxNums = new IdentityHashMap<GoodsList, Integer>();

	public AfterSaleGoodAdapter(Context context, List<GoodsList> gls) {
		this.context = context;
		this.gls = gls;
	}
	
	/**
	 * With i equal to 1, getView lowercases keys to highlight names, so keys must be non-null
	 * before the next bind.
	 */
	public void setTag(int i, String keys) {
		System.out.println("---设置数据成功---");
		this.type = i;
		this.key = keys;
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
		AfterSaleGoodViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_aftersale_good, null);
			holder = new AfterSaleGoodViewHolder();
			holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_layout);
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_goods_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.priceText = (TextView) convertView.findViewById(R.id.money);
			holder.addButton=(ImageButton) convertView.findViewById(R.id.add);
			holder.reduceButton=(ImageButton) convertView.findViewById(R.id.reduce);
			holder.numText=(TextView) convertView.findViewById(R.id.num_et);
			convertView.setTag(holder);
		} else {
			holder = (AfterSaleGoodViewHolder) convertView.getTag();
		}
		
		final GoodsList goods = gls.get(position);
		goods.getGoods_id();
		final String positions = String.valueOf(position);
		
		ImageLoader.getInstance().displayImage(context, goods.getAdvertising_photo(), holder.goodsImage);
		// Type 1 highlights the lowercased keyword inside the name, and any other type shows the
		// plain name; an empty name shows an empty string either way.
		if(type==1){
			if(TextUtils.isEmpty(goods.getGoods_name())){
				holder.nameText.setText("");
			}else{
				CharSequence charSequence = TextFormatUtils.highlightKeywords(context, goods.getGoods_name(), key.toLowerCase());
				holder.nameText.setText(charSequence);
			}
		}else{
			holder.nameText.setText(TextUtils.isEmpty(goods.getGoods_name()) ? "" : goods.getGoods_name());
		}
		
		// The price is shown only when present, formatted and prefixed with the yen sign.
		holder.priceText.setText(TextUtils.isEmpty(goods.getShop_price()) ? "" : "￥" + TextFormatUtils.formatPrice(goods.getShop_price()));
		holder.numText.setText(goods.getGoods_num());
		
		// The background is set from the shared selection map at every bind, because a recycled
		// view still carries the previous row's background.
		if (UIApplication.mSelectGoods.get(positions)!= null) {
			holder.mainLayout.setBackgroundResource(R.drawable.btn_goods_highlighted);
		}else {
			holder.mainLayout.setBackgroundResource(R.color.pba_color_white);
		}
		
		final LinearLayout mainLayout = holder.mainLayout;
		holder.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking toggles selection: the position key is removed or mapped to this goods,
				// and the background changes directly without a full refresh.
				if (UIApplication.mSelectGoods.get(positions)!= null) {
					mainLayout.setBackgroundResource(R.color.pba_color_white);
					UIApplication.mSelectGoods.remove(positions);
				}else {
					mainLayout.setBackgroundResource(R.drawable.btn_goods_highlighted);
                    UIApplication.mSelectGoods.put(positions, goods);
				}
			}
		});
		
		final TextView numText = holder.numText;
		// The count at first bind is the ceiling for the add button. Example: bound 3, reduced to
		// 1, add may raise it back to 2 and then 3, never 4. A non-numeric count throws
		// NumberFormatException here.
		Integer maxNum = maxNums.get(goods);
		if (maxNum == null) {
			maxNum = Integer.valueOf(goods.getGoods_num());
			maxNums.put(goods, maxNum);
		}
		final int intValue = maxNum;
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current count is read from the entity at click time, so repeated clicks
				// build on the latest value; the new count goes to both the view and the entity.
				if (intValue>Integer.valueOf(goods.getGoods_num())) {
					int goodNum = Integer.valueOf(goods.getGoods_num())+1;
					String num = String.valueOf(goodNum);
					numText.setText(num);
					goods.setGoods_num(num);
					
					// Only rows that are already selected are put again, which keeps their entry
					// pointing at this goods; unselected rows are not added to the map.
					if (UIApplication.mSelectGoods.get(positions)!= null) {
						UIApplication.mSelectGoods.put(positions, goods);
					}
				}
			}
		});
		
		holder.reduceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count never drops below 1. With a first-bind count of 1, reduce does nothing.
				if (intValue>1) {
					if (Integer.valueOf(goods.getGoods_num())>1) {
						int goodNum = Integer.valueOf(goods.getGoods_num())-1;
						String num = String.valueOf(goodNum);
						numText.setText(num);
						goods.setGoods_num(num);
						
						if (UIApplication.mSelectGoods.get(positions)!= null) {
							UIApplication.mSelectGoods.put(positions, goods);
						}
					}
				}
			}
		});
		
		return convertView;
	}

	//商品
	class AfterSaleGoodViewHolder {
	    LinearLayout mainLayout;
		ImageView goodsImage;
		TextView nameText, priceText;
		ImageButton addButton, reduceButton;
		TextView numText;
	}

}
