/*
 * Fragment showing one parameter card made of an image, a title and an info text. newInstance
 * stores all three in the arguments bundle and onCreateView reads them back, so they survive the
 * fragment being recreated.
 */
package com.jalsaria.ble.balance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.Logger;
import com.android.pba.view.ImageView;

public final class BalanceParamsFragment extends Fragment {
	private static final String KEY_CONTENT = "TestFragment:Content";

	public static BalanceParamsFragment newInstance(String title, String info,
			int R) {
		BalanceParamsFragment fragment = new BalanceParamsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("info", info);
		// The int parameter R is a drawable resource id later passed to setImageResource; inside
		// this method R names that parameter, not the resource class.
		bundle.putInt("R", R);
		fragment.setArguments(bundle);
		Logger.logDebug("lee", "title= " + title + "info = " + info + " R = " + R);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = null;
		// Without a container nothing is inflated and null is returned, so the fragment has no
		// view.
		if (container != null) {
			root = inflater.inflate(R.layout.fragment_balance_params, null);
			ImageView imageView = (ImageView) root
					.findViewById(R.id.imageView);
			TextView titleTextView = (TextView) root
					.findViewById(R.id.txt_params_title);
			TextView infoTextView = (TextView) root
					.findViewById(R.id.txt_params_info);

			imageView.setImageResource(getArguments().getInt("R"));
			titleTextView.setText(getArguments().getString("title"));
			infoTextView.setText(getArguments().getString("info"));
		}
		return root;
	}
}
