/*
 * Provides one clickable city row that shows its text in a TextView inflated from a fixed layout.
 * The two-argument constructor also stores an id; the one-argument form leaves id null.
 */
package com.android.pba.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;

public class CityItem implements CityListItem{
	
	private String index;
	private String id;
	
	public CityItem(String text,String id){
		this.index=text;
		this.id=id;
	}
	public CityItem(String text){
		this.index=text;
	}
	@Override
	public String getTitle() {
		return index;
	}

	@Override
	public boolean isClickable() {
		
		// Every city row is reported as clickable.
		return true;
	}

	@Override
	public int getLayout() {
		
		return R.layout.text_layoutfor_city;
	}

	@Override
	public View getView(Context context, int position, View v,
			LayoutInflater inflater) {
		// Inflates a fresh view on every call with no parent; the passed view and position are not
		// used.
		TextView v1=(TextView) inflater.inflate(getLayout(), null);
		v1.setText(getTitle());
		return v1;
	}
	
	
	public String getId() {
		return id;
	}

}
