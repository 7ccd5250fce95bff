/*
 * Shows the latest-arrivals list by putting a ShopContentFragment, created with the key "newShop",
 * into the layout container under a header whose back text closes the screen.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.pba.fragment.ShopContentFragment;

/**
 * 最新上架
 *
 */
public class RecommendNewShopActivity extends BaseFragmentActivity_ {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_new_recommend);
		initHeader();
    	FragmentManager fragmentManager = getSupportFragmentManager();
    	FragmentTransaction transaction = fragmentManager.beginTransaction();
    	// replace clears whatever is already in the container, so only one list fragment is shown
    	// at a time.
    	transaction.replace(R.id.layout_fragment, ShopContentFragment.newInstance("newShop"));
		transaction.commit(); 
	}

	/**
	 * 标题
	 */
	void initHeader() {
		this.findViewById(R.id.txt_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RecommendNewShopActivity.this.finish();
			}
		});
		TextView textView = (TextView) this.findViewById(R.id.txt_title);
		textView.setText("最新上架");
	}

}
