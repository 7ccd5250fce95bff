/*
 * Passes the context and list straight to BaseListAdapter. Its getView returns null for every
 * position instead of supplying a row view.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.adapter.BaseListAdapter;

import java.util.List;

public class BalanceTipAdapter extends BaseListAdapter{

	public BalanceTipAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
