/*
 * A list row that can never be clicked and shows a text label. getView inflates
 * text_layoutfor_index and writes getTitle() into it, and getId returns whatever id the
 * constructor received.
 */
package com.android.pba.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;

public class IndexItem implements CityListItem
{
	private String index;
	private String id;
	/**
	 * This form sets both fields. The one-argument form leaves id null, so getId() then returns
	 * null.
	 */
	public IndexItem(String index, String id)
	{
		this.index = index;
		this.id = id;
	}
	
	public IndexItem(String index){
		this.index = index;
	}
	
	@Override
	public String getTitle()
	{
		return index;
	}
	
	@Override
	public boolean isClickable()
	{
		return false;
	}
	
	@Override
	public int getLayout()
	{
		return R.layout.text_layoutfor_index;
	}
	
	@Override
	public View getView(Context context, int position, View convertView, LayoutInflater inflatter)
	{
		// Inflates a new view on each call without reusing convertView, and casts the layout's
		// root to TextView. That layout must have a TextView at its root, or this line throws
		// ClassCastException.
		TextView tv = (TextView) inflatter.inflate(getLayout(),null);
		tv.setText(getTitle());
		return tv;
	}

	@Override
	public String getId() {
		return id;
	}
}
