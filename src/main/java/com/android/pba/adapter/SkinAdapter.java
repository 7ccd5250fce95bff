/*
 * Lists skin-type categories, one name per row from an inflated layout, with a holder caching the
 * name TextView. getItem returns the whole entity, so callers can read more than the name shown.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.QuesiontAdd2Entiy;

import java.util.List;

/**
 * 肤质列表, one name per row
 */
public class SkinAdapter extends BaseAdapter {

	private Context context;
	private List<QuesiontAdd2Entiy> category;

	public SkinAdapter(Context context, List<QuesiontAdd2Entiy> category) {
		this.context = context;
		this.category = category;
	}

	@Override
	public int getCount() {
		return category.size();
	}

	@Override
	public Object getItem(int position) {
		return category.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SkinHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_category, null);
			holder = new SkinHolder();
			holder.nameText = (TextView) view.findViewById(R.id.category_type);
			view.setTag(holder);
		} else {
			holder = (SkinHolder) view.getTag();
		}
		// The name is set as is; a null name leaves the TextView empty, which also clears text
		// left by a recycled row.
		holder.nameText.setText(category.get(position).getName());
		return view;
	}

	class SkinHolder {
		TextView nameText;
	}
}
