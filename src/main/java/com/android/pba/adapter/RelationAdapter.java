/*
 * Lists RelationGood items with name, price and image, reusing row views through a
 * RelationViewHolder kept in the row's tag. The comment-count text is filled in but the view is
 * hidden on every bind.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.RelationGood;
import com.android.pba.image.ImageLoader;

import java.util.List;

public class RelationAdapter extends BaseAdapter {
	private Context context;
	private List<RelationGood> relations;
	/**
	 * The list is stored by reference, and a null list makes getCount throw.
	 */
	public RelationAdapter(Context context, List<RelationGood> relations) {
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
	public long getItemId(int arg0) {
		// The position itself serves as the row id.
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		RelationViewHolder holder;
		if(convertView == null){
			holder = new RelationViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_relation, null);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.unit = (TextView)convertView.findViewById(R.id.unit);
			holder.money = (TextView)convertView.findViewById(R.id.money);
			holder.count = (TextView)convertView.findViewById(R.id.count);
			holder.goodsImage = (ImageView)convertView.findViewById(R.id.goods_iamge);
			convertView.setTag(holder);
		}else{
			holder = (RelationViewHolder)convertView.getTag();
		}
		RelationGood good = relations.get(arg0);
		// Empty or null fields show "" without the prefix or suffix; e.g. price "99" shows "￥99"
		// and comment count "12" shows "12条点评".
		holder.name.setText(TextUtils.isEmpty(good.getGoods_name())? "" : good.getGoods_name());
		holder.money.setText(TextUtils.isEmpty(good.getShop_price()) ? "" : "￥" + good.getShop_price());
		holder.count.setText(TextUtils.isEmpty(good.getComment_count()) ? "" : good.getComment_count() + "条点评");
		// Hidden on every bind, so recycled rows stay hidden too.
		holder.count.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(context, good.getOutside_view(), holder.goodsImage);
		return convertView;
	}

	class RelationViewHolder{
		TextView name,unit,money,count;
		ImageView goodsImage;
	}
}
