/*
 * Renders each FitnessItem as an icon and a name in a grid cell. Cells are reused through a view
 * holder kept in the view's tag. The adapter reads the caller's list on every call, so the caller
 * adds items and then calls notifyDataSetChanged.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.view.ImageView;

import java.util.List;

public class BalanceTaskMoreFitnessAdapter extends BaseAdapter{
	private Context mContext;
	private List<FitnessItem> mList;
	public BalanceTaskMoreFitnessAdapter(Context mContext, List<FitnessItem> mList){
		this.mContext = mContext;
		this.mList = mList;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Returns the position as the id, as the grid needs no stable ids.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		MoreFitnessViewHolder viewHolder = null;
        // Inflates only when there is no recycled cell; otherwise it reuses the holder stored in
        // the tag.
        if (convertView == null) {
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_balance_fitness_params, null);
        	viewHolder = new MoreFitnessViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MoreFitnessViewHolder) convertView.getTag();
        }
        FitnessItem entity = mList.get(position);
        // Reads the fields directly, which works because FitnessItem is nested in this adapter.
        viewHolder.iconView.setImageResource(entity.iconRes);
        viewHolder.nameView.setText(entity.name);
        return convertView;
	}
	
	/**
	 * A plain holder with package-visible fields and setters only. Being static, it can be created
	 * without an adapter instance, as the activity does before the adapter exists.
	 */
	static class FitnessItem {
		String name;
		int iconRes;
		public void setName(String name) {
			this.name = name;
		}
		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}
	}
	
	class MoreFitnessViewHolder{
		private ImageView iconView;
		private TextView nameView;
	}
	
}
