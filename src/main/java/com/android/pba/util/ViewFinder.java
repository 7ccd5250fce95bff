/*
 * Caches child-view lookups per row view: found views are kept in a SparseArray stored as the
 * row's tag, so repeated calls for one id skip findViewById.
 */
package com.android.pba.util;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

	public static <T extends View> T findViewCached(View convertView, int id){
		// The tag must be unset or already this cache, else the cast fails; ids not found store
		// null and are searched again on the next call.
		SparseArray<View> views = (SparseArray<View>) convertView.getTag();
		if(views==null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View view = views.get(id);
		if(view == null){
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}

}
