package com.android.pba.module.shopcart;

import android.content.Intent;
import android.os.Bundle;

import com.android.pba.R;
import com.android.pba.module.base.PBABaseActivity;

/**
 * Hosts a single CartFragment tagged "cart" inside R.id.frame_content_makeup.
 */
public class ShopCartActivity extends PBABaseActivity {

	private CartFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makeup);
		fragment = (CartFragment) getSupportFragmentManager().findFragmentByTag("cart");
		if (fragment == null) {
			fragment = CartFragment.newInstance("cart");
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frame_content_makeup, fragment, "cart")
					.commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Uses the fragment created or restored in onCreate, so a new intent reloads the existing cart and no
		// second fragment is added.
		fragment.reload();
	}

}
