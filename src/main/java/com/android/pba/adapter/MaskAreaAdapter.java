/*
 * Supplies a grid or list with one text cell per body-area name, reading each name straight from
 * the list it was given. The one-argument constructor wraps the five built-in names in a new
 * ArrayList, so that list can be changed without touching the shared array.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 测肤部位格子：每格一个部位名称；不传列表时为五个默认部位
 */
public class MaskAreaAdapter extends BaseAdapter {

	/**
	 * Shared by every instance made with the one-argument constructor; each instance gets its own
	 * copy of it, never the array itself.
	 */
	private static final String[] DEFAULT_AREAS = { "手部", "额头", "脸颊", "鼻部", "颈部" };

	private Context context;
	private List<String> areas;

	public MaskAreaAdapter(Context context) {
		this(context, new ArrayList<String>(Arrays.asList(DEFAULT_AREAS)));
	}

	public MaskAreaAdapter(Context context, List<String> areas) {
		this.context = context;
		this.areas = areas;
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView areaText;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mask_area, null);
			areaText = (TextView) convertView.findViewById(R.id.mask_area_text);
			// The TextView itself is the tag, so a recycled cell gets it back without calling
			// findViewById.
			convertView.setTag(areaText);
		} else {
			areaText = (TextView) convertView.getTag();
		}
		areaText.setText(areas.get(position));
		return convertView;
	}
}
