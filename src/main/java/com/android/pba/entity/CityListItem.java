/*
 * Declares what a city list row must supply: a title, whether it can be tapped, its layout
 * resource, the row view and an id.
 */
package com.android.pba.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface CityListItem {
	String getTitle();
	
	boolean isClickable();
	
	int getLayout();
	
	View getView(Context context, int position, View v, LayoutInflater inflater);
	
	public String getId() ;

}
