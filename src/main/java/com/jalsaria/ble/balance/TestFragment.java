/*
 * A fragment that shows an image, a title and a text, all read from the argument Bundle filled by
 * newInstance.
 */
package com.jalsaria.ble.balance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.R;

public final class TestFragment extends Fragment {
	private static final String KEY_CONTENT = "TestFragment:Content";
	public static TestFragment newInstance(
			String title, String info , int R) {
		// Inside this method the int parameter named R hides the generated R class; it is an image
		// resource id stored under key "R".
		TestFragment f = new TestFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("info", info);
		b.putInt("R", R);
		f.setArguments(b);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is no parent to show the view in, so no view is created.
		if (container == null) {
			return null;
		}
		
		View mView=inflater.inflate(R.layout.fragment_balance_params, null);
		com.android.pba.view.ImageView image =(com.android.pba.view.ImageView) mView.findViewById(R.id.imageView);
		TextView title=(TextView) mView.findViewById(R.id.txt_params_title);
		TextView info=(TextView) mView.findViewById(R.id.txt_params_info);
		// The arguments are set only through newInstance; a fragment created another way has null
		// arguments here.
		image.setImageResource(getArguments().getInt("R"));
		title.setText(getArguments().getString("title"));
		info.setText(getArguments().getString("info"));
		return mView;
	}
}
