/*
 * Binds purchased goods into RecyclerView rows showing an image, name, short description, price,
 * color and comment count, and opens the product info screen for a tapped row. It reads the
 * caller's list directly, so changes to that list appear after a notify call.
 */
package com.android.pba.module.homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.GoodsList;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.util.Navigator;

import java.util.List;

public class UserBuyAdapter extends RecyclerView.Adapter<UserBuyAdapter.UserBuyViewHolder> {

	private Context context;
	private List<GoodsList> goods;

	public UserBuyAdapter(Context context, List<GoodsList> goods) {
		this.context = context;
		this.goods = goods;
	}

	@Override
	public UserBuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_user_buy, null);
		UserBuyViewHolder childViewHolder = new UserBuyViewHolder(view);
		childViewHolder.setIsRecyclable(true);
		return childViewHolder;
	}

	@Override
	public void onBindViewHolder(UserBuyViewHolder holder, final int position) {
		GoodsList item = goods.get(position);
		// Empty or null text fields are shown as an empty string. The price gets a full-width yen
		// sign only when one is present, so a bare sign never appears alone.
		holder.goodsName.setText(TextUtils.isEmpty(item.getGoods_name()) ? "" : item.getGoods_name());
		holder.simpleDesc.setText(TextUtils.isEmpty(item.getSimple_desc()) ? "" : item.getSimple_desc());
		holder.price.setText(TextUtils.isEmpty(item.getShop_price()) ? "" : "￥" + item.getShop_price());
		holder.color.setText(TextUtils.isEmpty(item.getGoods_color()) ? "" : item.getGoods_color());
		holder.commentCount.setText(item.getComment_count());
		ImageLoader.getInstance().displayImage(context, item.getAdvertising_photo(), holder.image);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The goods id is read at click time using the position captured at bind, so it
				// reflects the list's contents when tapped; it is passed under the key goods_id.
				Navigator.startActivityWithExtras(context, ProductInfoActivity.class, "goods_id",
						goods.get(position).getGoods_id());
			}
		});
	}

	@Override
	public int getItemCount() {
		return goods.size();
	}

	/**
	 * Holds the row's views, looked up once per inflated layout so that binds skip repeated
	 * findViewById calls.
	 */
	static class UserBuyViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView goodsName;
		TextView simpleDesc;
		TextView price;
		TextView color;
		TextView commentCount;

		public UserBuyViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.good_image);
			goodsName = (TextView) itemView.findViewById(R.id.name);
			simpleDesc = (TextView) itemView.findViewById(R.id.function);
			price = (TextView) itemView.findViewById(R.id.money);
			color = (TextView) itemView.findViewById(R.id.account_color);
			commentCount = (TextView) itemView.findViewById(R.id.comment_nums);
		}
	}
}
