/*
 * Lists share categories in an adapter view, each row showing the category name and, depending on
 * position parity, a vertical divider. Views are cached in a holder tag and reused when a recycled
 * row is offered. Positions 0, 2 and 4 show the vertical line, while 1, 3 and 5 hide it.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.ShareCategory;

import java.util.List;

public class UploadCategoryAdapter extends BaseAdapter{

	private Context context;
	private List<ShareCategory> category;
	
	@Override
	public int getCount() {
		return category.size();
	}
	
	public UploadCategoryAdapter(Context context,List<ShareCategory> categorys){
		this.context = context;
		this.category = categorys;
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
	public View getView(final int position, View view, ViewGroup arg2) {
		
		CategoryHolder holder = null;
		
		// A row is inflated and its holder created only when no recycled view is offered.
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.adapter_category, null);
			holder = new CategoryHolder();
			holder.categoryName = (TextView) view.findViewById(R.id.category_type);
			holder.verticalLine = view.findViewById(R.id.vertical);
			holder.horizontalLine = view.findViewById(R.id.horizontal);
			view.setTag(holder);
		}else{
			holder = (CategoryHolder) view.getTag();
		}
		
		final ShareCategory sc = category.get(position);
		holder.categoryName.setText(sc.getCategory_name());
		// Both branches set visibility, because a recycled row may come from a position of the
		// other parity.
		if(position%2 != 0){
			holder.verticalLine.setVisibility(View.GONE);
		}else{
			holder.verticalLine.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	class CategoryHolder{
		TextView categoryName;
		View verticalLine;
		View horizontalLine;
	}

}
