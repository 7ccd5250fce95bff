/*
 * Binds a list of anniversary-sale entries to rows that take one of two shapes. An entry with a
 * non-empty snap-up list shows a nested non-scrolling list driven by AnualTopAdapter. Any other
 * entry shows a single goods card with picture, name, price and a button. Because rows are
 * recycled between both shapes, each bind sets the visibility of every view rather than relying on
 * the inflated state. Tapping a goods card or its button opens ProductInfoActivity for that
 * entry's goods id.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.AnnulGoodsEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.view.UnScrollListView;

import java.util.List;

public class AnnulAdapter extends BaseAdapter {
	/**
	 * Holds the inner adapter of the most recently bound snap-up row; it is overwritten on each
	 * such bind, so with several snap-up rows it refers only to the last one drawn.
	 */
	private AnualTopAdapter adapter;
	private Context context;
	private List<AnnulGoodsEntity> ages;

	public AnualTopAdapter getAnualTopAdapter() {
		return adapter;
	}

	public AnnulAdapter(Context context, List<AnnulGoodsEntity> ages) {
		this.context = context;
		this.ages = ages;
	}

	@Override
	public int getCount() {
		return ages.size();
	}

	@Override
	public Object getItem(int position) {
		return ages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AnnulViewHolder holder;
		// Inflating only when no recycled view is given, then caching the child lookups in the
		// tag, keeps findViewById off the scroll path.
		if (convertView == null) {
			holder = new AnnulViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_annul_next, null);
			holder.image = (ImageView) convertView.findViewById(R.id.next_image);
			holder.money = (TextView) convertView.findViewById(R.id.next_money);
			holder.name = (TextView) convertView.findViewById(R.id.next_name);
			holder.button = (Button) convertView.findViewById(R.id.next_btn);
			holder.listView = (UnScrollListView) convertView.findViewById(R.id.next_list_view);
			convertView.setTag(holder);
		} else {
			holder = (AnnulViewHolder) convertView.getTag();
		}

		final AnnulGoodsEntity entity = ages.get(position);
		if (null != entity.getSnap_ups() && !entity.getSnap_ups().isEmpty()) {
			holder.listView.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);
			holder.money.setVisibility(View.GONE);
			holder.name.setVisibility(View.GONE);
			holder.button.setVisibility(View.GONE);
			System.out.println("----------------GetView-------------");
			// Reusing the adapter already attached to a recycled inner list lets updateDatas
			// cancel that adapter's running countdowns before swapping the data, instead of
			// leaving them running on an adapter no longer in use.
			adapter = (AnualTopAdapter) holder.listView.getAdapter();
			if (null == adapter) {
				adapter = new AnualTopAdapter(context, entity.getSnap_ups());
			} else {
				adapter.updateDatas(entity.getSnap_ups());
				adapter.notifyDataSetChanged();
			}
			holder.listView.setAdapter(adapter);
		} else {
			holder.listView.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			holder.money.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			holder.button.setVisibility(View.VISIBLE);
			if (null != entity.getPicture() && !entity.getPicture().isEmpty()) {
				// Only the first picture entry is used as the image URL; an absent or empty
				// picture list falls back to the default background drawable.
				final String url = entity.getPicture().get(0);
				ImageLoader.getInstance().displayImage(context, url, holder.image);
			} else {
				holder.image.setImageResource(R.drawable.long_default_bg);
			}
			holder.name.setText(TextUtils.isEmpty(entity.getText()) ? "" : entity.getText());
			// An empty price yields an empty label instead of a bare currency sign.
			holder.money.setText(TextUtils.isEmpty(entity.getShop_price()) ? "" : "￥" + entity.getShop_price());
			// New listeners are set on every bind because the row may have been recycled from
			// another goods entry, whose id the old listeners still hold.
			holder.button.setOnClickListener(new GoodsClickListener(entity.getGoods_id()));
			convertView.setOnClickListener(new GoodsClickListener(entity.getGoods_id()));
		}
		return convertView;
	}

	private static final class AnnulViewHolder {
		public UnScrollListView listView;
		public ImageView image;
		public TextView name;
		public TextView money;
		public Button button;
	}

	/**
	 * Captures the goods id at bind time and opens the product page with that id and special_flag
	 * set to true.
	 */
	class GoodsClickListener implements View.OnClickListener{

		private String goodsId;

		public GoodsClickListener(String goodsId) {
			this.goodsId = goodsId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ProductInfoActivity.class);
			intent.putExtra("goods_id", goodsId);
			intent.putExtra("special_flag", true);
			context.startActivity(intent);
		}

	}

	private Spanned set2Html(String source) {
		String cNextLine = "<font color='#535353'>" + source + "</font>";
		return Html.fromHtml("<font color='#ff498c'>[618周年庆]</font>" + cNextLine);
	}
}
