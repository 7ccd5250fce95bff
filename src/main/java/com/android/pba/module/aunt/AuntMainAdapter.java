/*
 * Adapter for the aunt home entries. Each AuntItemEntity shows its title, its intro and an icon
 * chosen by its trimmed code. Each row gets a click listener that starts a screen chosen by the
 * same code. Rows are recycled through an ItemViewHolder kept in the view tag, so getView inflates
 * a layout only when no convertView is offered.
 */
package com.android.pba.module.aunt;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.SharePlateDetailsActivity;
import com.android.pba.entity.AuntItemEntity;
import com.android.pba.view.ImageView;

import java.util.List;

public class AuntMainAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Stored by reference; changes to the caller's list appear after notifyDataSetChanged.
	 */
	private List<AuntItemEntity> items;
	public AuntMainAdapter(Context context, List<AuntItemEntity> items) {
		this.context  = context;
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 初始化 view ,给holder 对象设置每一个视图
	 */
	private void initView(ItemViewHolder holder , View view){
		holder.iconView = (ImageView)view.findViewById(R.id.item_image);
		holder.titleView = (TextView)view.findViewById(R.id.item_name);
		holder.descView = (TextView)view.findViewById(R.id.item_desc);
		// The tag keeps the holder, so a recycled convertView returns its looked-up child views
		// without repeating findViewById.
		view.setTag(holder);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null ;
		if(convertView == null){
			holder = new ItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_aunt_main,null);
			initView(holder,convertView);

		}else{
			holder = (ItemViewHolder)convertView.getTag();
		}
		final AuntItemEntity item = items.get(position);
		setData(holder,item,convertView);
		return convertView;
	}
	static class ItemViewHolder{
		TextView titleView ;
		TextView descView;
		ImageView  iconView;

	}
	private void  setData(ItemViewHolder holder, AuntItemEntity item,View view ){
		holder.titleView.setText(item.getTitle());
		holder.descView.setText(item.getIntro());
		// The code is trimmed before each comparison, so surrounding spaces still match. getCode
		// must not return null, because trim is called on it.
		if(item.getCode().trim().equals("gift")){
			holder.iconView.setImageResource(R.drawable.y_icon_present);
		}else	if(item.getCode().trim().equals("record")){
			holder.iconView.setImageResource(R.drawable.y_icon_record);
		}else	if(item.getCode().trim().equals("help")){
			holder.iconView.setImageResource(R.drawable.y_icon_assistant);
		}else	if(item.getCode().trim().equals("community")){
			holder.iconView.setImageResource(R.drawable.y_icon_discuss);
		}else{
			// Resource 0 clears the icon, so a recycled row does not keep the previous item's
			// image.
			holder.iconView.setImageResource(0);
		}
		// A new listener is set on each bind, so a recycled row opens the screen for its current
		// item.
		view.setOnClickListener(new ItemClickListener(item.getCode()));

	}


	class ItemClickListener implements View.OnClickListener{

		private String code;

		public ItemClickListener(String code){
			this.code = code;
		}
		@Override
		public void onClick(View v) {
			Log.i("aunt_log","code = "+code.trim());
			// Taps are handled only for "gift", "analysis", "help" and "community"; any other
			// code, such as "record", does nothing on tap.
			if(code.trim().equals("gift")){

				Intent  intent = new Intent(context,AuntGiftActivity.class);
				context.startActivity(intent);
			}else if(code.trim().equals("analysis")){

				Intent intent = new Intent(context,AuntAnalyzeActivity.class);
				context.startActivity(intent);
			}

			else if(code.trim().equals("help")){
				Intent intent = new Intent(context, AuntHelpActivity.class);
				context.startActivity(intent);
			}
			else if(code.trim().equals("community")){
				Intent intent = new Intent(context, SharePlateDetailsActivity.class);
				intent.putExtra("plateid","15");
				context.startActivity(intent);
			}
		}
	}

}
