/*
 * Shows home-page goods in a RecyclerView with two view types: an entry whose isLast() is true
 * gets the "more" layout and no data binding, while any other entry gets the goods layout with
 * picture, name and styled price. setGoods replaces the list and redraws every row. A tap on a
 * goods row opens the product page through Navigator, using the goods id and simple description.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.HomeGoodListBean;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.Navigator;
import com.android.pba.util.SpanUtil;

import java.util.List;

public class HomeGoodsAdapter extends RecyclerView.Adapter<HomeGoodsAdapter.HomeGoodsHolder> {

	private List<HomeGoodListBean> goods;

	public HomeGoodsAdapter(List<HomeGoodListBean> goods) {
		this.goods = goods;
	}

	public void setGoods(List<HomeGoodListBean> goodslist) {
		this.goods = goodslist;
		notifyDataSetChanged();
	}

	// 1 marks the trailing "more" item, 2 a regular goods item
	@Override
	public int getItemViewType(int position) {
		// A null entry counts as type 2, so it gets the goods layout, but onBindViewHolder leaves
		// it unfilled.
		if (goods != null && goods.get(position) != null && goods.get(position).isLast())
			return 1;
		else
			return 2;
	}

	@Override
	public HomeGoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Type 2 inflates the goods layout; any other type, meaning 1, inflates the "more" layout.
		int res = viewType==2 ? R.layout.adapter_future_goodlist:R.layout.adapter_future_good_more;
		return new HomeGoodsHolder(LayoutInflater.from(parent.getContext()).inflate(res, parent, false), viewType);
	}

	@Override
	public void onBindViewHolder(HomeGoodsHolder holder, int position) {
		// A "more" holder has no looked-up views, so there is nothing to bind.
		if(getItemViewType(position)==1){
			return;
		}
		
		HomeGoodListBean bean = goods.get(position);
		if (bean != null) {
			ImageLoader.getInstance().displayImage(holder.getContext(), bean.getList_picture(), holder.image);
			holder.name.setText(bean.getGoods_name());
			holder.price.setText(SpanUtil.styleDecimalPrice("" + bean.getShop_price()));
		}
	}

	@Override
	public int getItemCount() {
		return goods.size();
	}

	public class HomeGoodsHolder extends RecyclerView.ViewHolder {

		private ImageView image;
		private TextView name;
		private TextView price;
		private Context context;

		public Context getContext() {
			return context;
		}

		public HomeGoodsHolder(View view, int viewType) {
			super(view);
			context = view.getContext();
			// Only type 2 holders look up their child views; type 1 leaves them null, which is why
			// binding returns early for that type.
			if(viewType ==2){
				image = (ImageView) view.findViewById(R.id.id_image);
				name = (TextView) view.findViewById(R.id.id_name);
				price = (TextView) view.findViewById(R.id.id_price);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is read at click time, so it reflects any moves since the row
					// was bound.
					final int position = getAdapterPosition();
					// Taps on the "more" entry, and on goods rows whose entry is null, do nothing
					// here.
					if (HomeGoodsAdapter.this.getItemViewType(position) != 1) {
						if (HomeGoodsAdapter.this.getItemViewType(position) == 2 && goods.get(position) != null) {
							Navigator.startProductInfo(view.getContext(), goods.get(position).getGoods_id(), goods.get(position).getSimple_desc());
						}
					}
				}
			});
		}
	}
}
